package com.veltera.im.model;

/**
 * A point whose distance the page asks for.
 */
public class MapBean {

    private double longitude;
    private double latitude;

    public MapBean(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
