package com.veltera.im.citypicker.model;

import java.io.Serializable;

/**
 * Minimal version (issue 5 owns the city picker): the district a pick returns; its parent is
 * the city.
 */
public class CityZoon implements Serializable {
    public String id;
    public String name;
    public String parentId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }
}
