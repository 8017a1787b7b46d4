package com.veltera.im.citypicker.model;

import java.io.Serializable;

/**
 * 城市 (area_second.json): the name carries no "市" (e.g. "深圳"); parentId is the id of its
 * province, the key of that province in area_first.json.
 */
public class City implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id = "";
    public String name = "";
    public String pinyin = "";
    public String type = "";
    public String parentId = "";

    public City() {
    }

    public City(String id, String name, String pinyin, String type, String parentId) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
        this.type = type;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getType() {
        return type;
    }

    public String getParentId() {
        return parentId;
    }
}
