/*
 * Wraps one city name for the indexed city list.
 */
package com.caltenex.band.my.model.bean;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * One entry of the city list.
 */
public class CityInfo implements IndexableEntity {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list indexes and groups entries by the string returned here, which is the name itself.
     */
    @Override
    public String getFieldIndexBy() {
        return name;
    }
}
