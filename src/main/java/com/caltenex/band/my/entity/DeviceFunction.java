package com.caltenex.band.my.entity;

/**
 * The band's function list as reported by the band, stored under one fixed key.
 */
public class DeviceFunction {

    private Long id;
    private String functions;

    public DeviceFunction(Long id, String functions) {
        this.id = id;
        this.functions = functions;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFunctions() {
        return functions;
    }

    public void setFunctions(String functions) {
        this.functions = functions;
    }
}
