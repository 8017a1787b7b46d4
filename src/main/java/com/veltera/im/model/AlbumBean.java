package com.veltera.im.model;

/**
 * 相册图片: imageUrl is a remote URL when type is "UploadAlbum", otherwise ("") a local file not
 * uploaded yet.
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
