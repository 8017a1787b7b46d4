/*
 * Builds a home-page plugin record from a JSON object. Each field is read with optString, so a
 * missing key yields an empty string instead of throwing.
 */
package com.veltera.im.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 首页插件: 名称, 图标, 打开的网页地址
 */
public class HomePluginsEntity implements Serializable {
    public String id = "";
    public String name = "";
    public String icon = "";
    public String address = "";

    public static HomePluginsEntity getInstanceFromJson(JSONObject json) {
        HomePluginsEntity entity = new HomePluginsEntity();
        entity.id = json.optString("id");
        entity.name = json.optString("name");
        entity.icon = json.optString("icon");
        entity.address = json.optString("address");
        return entity;
    }
}
