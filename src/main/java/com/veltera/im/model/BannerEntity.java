/*
 * Reads one banner's image and link from a JSON object into a Serializable holder.
 */
package com.veltera.im.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 首页轮播图: 图片地址和点击打开的网页地址
 */
public class BannerEntity implements Serializable {
    public String image = "";
    public String url = "";

    public static BannerEntity getInstanceFromJson(JSONObject json) {
        BannerEntity entity = new BannerEntity();
        // optString gives "" for a missing key, so an absent image or url leaves an empty string.
        entity.image = json.optString("image");
        entity.url = json.optString("url");
        return entity;
    }
}
