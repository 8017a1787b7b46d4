/*
 * Holds one district together with the ids and names of its city and province, copied out of the
 * City and Provincial objects when it is built, so later readers need no lookups.
 */
package com.veltera.im.citypicker.model;

import java.io.Serializable;

/**
 * 区县 (area_three.json), with the ids and names of its city (parent) and province.
 */
public class CityZoon implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id = "";
    public String name = "";
    public String parentId = "";
    public String parentName = "";
    public String provincialId = "";
    public String provincialName = "";

    /**
     * Both city and provincial must be non-null. The province id is read from city.getParentId(),
     * while the province name comes from the provincial argument.
     */
    public CityZoon(String id, String name, City city, Provincial provincial) {
        this.id = id;
        this.name = name;
        this.parentId = city.getId();
        this.parentName = city.getName();
        this.provincialId = city.getParentId();
        this.provincialName = provincial.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getProvincialId() {
        return provincialId;
    }

    public String getProvincialName() {
        return provincialName;
    }
}
