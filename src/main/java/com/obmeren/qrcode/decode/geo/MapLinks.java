package com.obmeren.qrcode.decode.geo;

/**
 * Links that open a map app at a place, or with directions to it.
 */
public class MapLinks {
    /**
     * The point goes in the query too, so map apps drop a pin there instead of only centring on
     * it.
     */
    public static String buildMapLink(double lat, double lng) {
        return "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
    }

    public static String buildDirectionLink(double lat, double lng) {
        return "https://maps.google.com/maps?daddr=" + lat + "," + lng;
    }
}
