/*
 * Holds one ride record as strings: its start, distance, duration and speeds, plus the ordered
 * track of points, each with a latitude, longitude and altitude. Nothing is parsed or converted
 * here, and units follow the field comments. Readers must convert the values themselves; for
 * example, average speed in m/s times 3.6 compares with top speed in km/h.
 */
package com.ellavia.hover1.maputils;

import java.util.List;

/**
 * 骑行纪录：一条纪录（ActivitiesBean）和它的轨迹点（LocationBean）
 */
public class ActivitiesInfo {

    public static class ActivitiesBean {
        private String timeInterval; // 开始时间，秒
        private String distance;     // 米
        private String time;         // 秒
        private String topSpeed;     // km/h
        /**
         * Unlike topSpeed this is in m/s, so 5 m/s is 18 km/h.
         */
        private String avgSpeed;     // m/s
        /**
         * The track points. This is null until set, and toString then prints null.
         */
        private List<LocationBean> location;

        public String getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(String timeInterval) {
            this.timeInterval = timeInterval;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTopSpeed() {
            return topSpeed;
        }

        public void setTopSpeed(String topSpeed) {
            this.topSpeed = topSpeed;
        }

        public String getAvgSpeed() {
            return avgSpeed;
        }

        public void setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        public List<LocationBean> getLocation() {
            return location;
        }

        public void setLocation(List<LocationBean> location) {
            this.location = location;
        }

        @Override
        public String toString() {
            // Prints the whole track through LocationBean.toString, so a long ride gives a long
            // string.
            return "ActivitiesBean{timeInterval=" + timeInterval + ", distance=" + distance + ", time=" + time
                    + ", topSpeed=" + topSpeed + ", avgSpeed=" + avgSpeed + ", location=" + location + "}";
        }

        public static class LocationBean {
            private String altitude;
            private String latitude;
            private String longitude;

            public String getAltitude() {
                return altitude;
            }

            public void setAltitude(String altitude) {
                this.altitude = altitude;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            @Override
            public String toString() {
                // The order is latitude, longitude, altitude, not the field order, as in
                // {31.2,121.5,4}.
                return "{" + latitude + "," + longitude + "," + altitude + "}";
            }
        }
    }
}
