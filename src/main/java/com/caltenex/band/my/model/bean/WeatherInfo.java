/*
 * Maps the weather reply for one city into nested beans: current conditions in sk, the city name
 * in today and a forecast list in future. Reading any value goes through getWeather() first, so a
 * reply without weather leaves every nested value out of reach.
 */
package com.caltenex.band.my.model.bean;

import java.util.List;

/**
 * health/weather result for one city.
 */
public class WeatherInfo {
    private int code;
    private WeatherBean weather;

    public int getCode() {
        return code;
    }

    public WeatherBean getWeather() {
        return weather;
    }

    public static class WeatherBean {
        private SkBean sk;
        private TodayBean today;
        private List<FutureBean> future;

        public SkBean getSk() {
            return sk;
        }

        public TodayBean getToday() {
            return today;
        }

        public List<FutureBean> getFuture() {
            return future;
        }

        /**
         * Current conditions: temp is whole degrees Celsius as text, weather_id the weather code
         * WeatherUtils maps, pm25 0 when unknown.
         */
        public static class SkBean {
            /**
             * Text, not a number: a value such as "23" must be parsed before any arithmetic, while
             * pm25 beside it is already an int.
             */
            private String temp;
            private String weather_id;
            private int pm25;
            private String pm25_quality;
            private String lunar;
            private String festival;

            public String getTemp() {
                return temp;
            }

            public String getWeather_id() {
                return weather_id;
            }

            public int getPm25() {
                return pm25;
            }

            public String getPm25_quality() {
                return pm25_quality;
            }

            public String getLunar() {
                return lunar;
            }

            public String getFestival() {
                return festival;
            }
        }

        /**
         * Only city is mapped, so any other keys under today are dropped when the reply is parsed.
         */
        public static class TodayBean {
            private String city;

            public String getCity() {
                return city;
            }
        }

        /**
         * One forecast day, today first: weather_id as in SkBean, low and high in whole degrees
         * Celsius.
         */
        public static class FutureBean {
            private String weather_id;
            /**
             * These are ints, unlike SkBean.temp, so a forecast range such as low 18 and high 26
             * needs no parsing.
             */
            private int low;
            private int high;

            public String getWeather_id() {
                return weather_id;
            }

            public int getLow() {
                return low;
            }

            public int getHigh() {
                return high;
            }
        }
    }
}
