// Stand-in for the Baidu Location SDK's BDLocation: one fix (or the lack of one) as LocationClient made it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkException = 63;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private int locType = TypeNetWorkException;
    // The real SDK reports Double.MIN_VALUE for both when it has no fix.
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private String city;
    private String district;
    private String street;
    private String streetNumber;

    /**
     * Package-private here, so only LocationClient makes instances; the real BDLocation has a
     * public constructor.
     */
    BDLocation() {
    }

    BDLocation(double latitude, double longitude, float radius, String city, String district,
               String street, String streetNumber) {
        this.locType = TypeNetWorkLocation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
