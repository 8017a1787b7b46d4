package com.veltera.im.model;

import java.io.Serializable;

/**
 * 相册图片 (minimal version for the friends screens; the profile issue owns this class)
 */
public class AlbumBean implements Serializable {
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
