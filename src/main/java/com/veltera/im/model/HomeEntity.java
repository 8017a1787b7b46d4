/*
 * Builds the home data from a single response object. Three optional arrays are parsed element by
 * element, into plugin entries or banner entries. A missing array leaves its list empty, never
 * null. The class is Serializable, which lets AppData read it back from MsgCache.
 */
package com.veltera.im.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页数据 (plugins/getPluginsListByHome): 插件, 我的插件, 轮播图
 */
public class HomeEntity implements Serializable {
    public List<HomePluginsEntity> homePluginss = new ArrayList<>();
    public List<HomePluginsEntity> myPluginss = new ArrayList<>();
    public List<BannerEntity> banners = new ArrayList<>();

    /**
     * @param json the whole response
     */
    public static HomeEntity getInstanceFromJson(JSONObject json) {
        HomeEntity entity = new HomeEntity();
        JSONArray array = json.optJSONArray("homePluginss");
        // The null check sits in the loop condition, so an absent or non-array "homePluginss"
        // skips the loop.
        for (int i = 0; array != null && i < array.length(); i++) {
            entity.homePluginss.add(HomePluginsEntity.getInstanceFromJson(array.optJSONObject(i)));
        }
        array = json.optJSONArray("myPluginss");
        for (int i = 0; array != null && i < array.length(); i++) {
            entity.myPluginss.add(HomePluginsEntity.getInstanceFromJson(array.optJSONObject(i)));
        }
        array = json.optJSONArray("banners");
        for (int i = 0; array != null && i < array.length(); i++) {
            entity.banners.add(BannerEntity.getInstanceFromJson(array.optJSONObject(i)));
        }
        return entity;
    }
}
