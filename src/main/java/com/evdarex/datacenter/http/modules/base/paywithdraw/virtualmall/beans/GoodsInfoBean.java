package com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans;

/**
 * A thing on sale in the virtual mall and its price in coins.
 */
public class GoodsInfoBean {
    private long id;
    private double price;

    public long getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }
}
