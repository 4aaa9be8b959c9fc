/*
 * Map data for one dealer: Body holds a list of warehouses and a list of vehicles. Each warehouse
 * has a position, a location type string and a GeoFenceInfo that describes its fence; each vehicle
 * has a VIN and a position that may be missing. Every coordinate is given longitude first, so code
 * feeding a map API that takes latitude first must swap the two.
 */
package com.accenture.common.domain.entiry.response;

import java.util.List;

/**
 * A dealer's warehouses with their fences, and its vehicles, for the map.
 */
public class VehicleSearchResponse extends BaseResponse {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private List<WarehouseInfo> warehouseList;
        private List<VehicleInfo> vehicleList;

        public List<WarehouseInfo> getWarehouseList() {
            return warehouseList;
        }

        public List<VehicleInfo> getVehicleList() {
            return vehicleList;
        }

        /**
         * location is [lng, lat].
         */
        public static class WarehouseInfo {
            private List<Double> location;
            private String locationType;
            private GeoFenceInfo geoFence;

            public List<Double> getLocation() {
                return location;
            }

            public String getLocationType() {
                return locationType;
            }

            public GeoFenceInfo getGeoFence() {
                return geoFence;
            }
        }

        /**
         * shape RECT, POLYGON or CIRCLE; points are "lng,lat"; center is [lng, lat].
         */
        public static class GeoFenceInfo {
            private String shape;
            /**
             * Each point is one string, so it must be split on the comma and parsed: "116.39,39.9"
             * gives lng 116.39 and lat 39.9.
             */
            private List<String> points;
            private List<Double> center;
            /**
             * Used together with center for a circle; as an int it reads 0 when never set.
             */
            private int radius;

            public String getShape() {
                return shape;
            }

            public List<String> getPoints() {
                return points;
            }

            public List<Double> getCenter() {
                return center;
            }

            public int getRadius() {
                return radius;
            }
        }

        /**
         * location is [lng, lat]; empty when the vehicle has no GPS.
         */
        public static class VehicleInfo {
            private String vin;
            /**
             * Check size() before reading index 0 or 1: with no GPS the list is empty, and get(0)
             * on it throws IndexOutOfBoundsException.
             */
            private List<Double> location;

            public String getVin() {
                return vin;
            }

            public List<Double> getLocation() {
                return location;
            }
        }
    }
}
