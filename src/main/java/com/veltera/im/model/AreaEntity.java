/*
 * Turns the area JSON object into a list of City objects, kept in the same order as the cities
 * array.
 */
package com.veltera.im.model;

import com.veltera.im.citypicker.model.City;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * area_second.json: {"cities":[{id, name, pinyin, type, parentId}, ...]}.
 */
public class AreaEntity {

    public List<City> cities = new ArrayList<>();

    public static AreaEntity getInstanceFromJson(JSONObject json) throws JSONException {
        AreaEntity entity = new AreaEntity();
        // A missing "cities" key throws JSONException from here.
        JSONArray array = json.getJSONArray("cities");
        for (int i = 0; i < array.length(); i++) {
            JSONObject city = array.getJSONObject(i);
            // id, name and parentId are required, and getString throws when any is missing. pinyin
            // and type are optional and become "" when absent.
            entity.cities.add(new City(city.getString("id"), city.getString("name"), city.optString("pinyin"),
                    city.optString("type"), city.getString("parentId")));
        }
        return entity;
    }
}
