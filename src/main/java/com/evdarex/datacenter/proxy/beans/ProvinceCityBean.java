package com.evdarex.datacenter.proxy.beans;

import java.util.List;

/**
 * A province and its cities, from the bundled datacenter/provinceCity.json.
 */
public class ProvinceCityBean {
    private String name;
    private List<String> cities;

    public String getName() {
        return name;
    }

    public List<String> getCities() {
        return cities;
    }
}
