/*
 * Holds one point of a location history; latitude and longitude can be set and read, while the id
 * and creation time have setters only.
 */
package com.ellavia.hover1.utils;

import java.util.Date;

/**
 * LocationHistory表中的一个位置
 */
public class LocationItem {

    private int itemId;
    private double latitude;
    private double longitude;
    private Date creationTime;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
}
