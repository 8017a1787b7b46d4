package com.veltera.im.citypicker.model;

import java.io.Serializable;

/**
 * Minimal version (issue 5 owns the city picker): the city a pick returns.
 */
public class City implements Serializable {
    public String name;

    public String getName() {
        return name;
    }
}
