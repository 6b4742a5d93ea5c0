/*
 * Mutable holder filled through setters. Nothing is set at construction, so the strings start null
 * and the numbers at zero until the dialog code fills them.
 */
package com.evdarex.sliao.ui.room.model.beans;

/**
 * A cell of the gift dialogs' pagers: a shop gift (price in coins) or a backpack gift (num
 * owned, price 0).
 */
public class RoomGiftKnapsackListBean {
    private long id;
    private String name;
    private String icon;
    private String effect;
    /**
     * A double, so a price need not be a whole number of coins.
     */
    private double price;
    private int num;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
