/*
 * Holds one backpack entry as a plain mutable bean, with a getter and setter for each field and no
 * checks, so any value can be set, including null strings.
 */
package com.evdarex.datacenter.repository.beans;

/**
 * num of one gift in the user's backpack; id is the gift's.
 */
public class BagItemBean {
    private long id;
    private String name;
    private String icon;
    private String effect;
    /**
     * Holds how many of this gift the user has. It is a plain int and is not checked against zero
     * or negative.
     */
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
