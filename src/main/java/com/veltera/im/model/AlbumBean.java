package com.veltera.im.model;

/**
 * Minimal version so the screens of issue 4 compile (issue 8 owns it and replaces this): an album picture.
 */
public class AlbumBean {
    private String imageUrl;
    private String type;

    public AlbumBean(String imageUrl, String type) {
        this.imageUrl = imageUrl;
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }
}
