package com.veltera.im.model;

import com.veltera.im.citypicker.model.City;
import com.veltera.im.citypicker.model.CityZoon;
import com.veltera.im.citypicker.model.Provincial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The districts of one city, from area_three.json ({"&lt;city id&gt;":[{id, name}, ...]}); a city
 * that has none gives an empty list.
 */
public class ZoonsEntity {

    public List<CityZoon> cityZoons = new ArrayList<>();

    public static ZoonsEntity getInstanceFromJson(JSONObject json, City city, Provincial provincial) throws JSONException {
        ZoonsEntity entity = new ZoonsEntity();
        JSONArray array = json.optJSONArray(city.getId());
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject zoon = array.getJSONObject(i);
            entity.cityZoons.add(new CityZoon(zoon.getString("id"), zoon.getString("name"), city, provincial));
        }
        return entity;
    }
}
