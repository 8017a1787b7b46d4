package com.veltera.im.citypicker.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 省份 (one object of area_first.json). A missing object gives a province with empty id and name.
 */
public class Provincial implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id = "";
    public String name = "";

    public static Provincial getInstanceFromJson(JSONObject json) {
        Provincial provincial = new Provincial();
        if (json != null) {
            provincial.id = json.optString("id");
            provincial.name = json.optString("name");
        }
        return provincial;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
