/*
 * Carries one shop gift through an Android Parcel. writeToParcel writes the five fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 * Setters make every field mutable.
 */
package com.evdarex.datacenter.repository.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift of the shop: its price in coins; effect is the animation shown when it is sent.
 */
public class GiftShopItemBean implements Parcelable {
    private long id;
    private String name;
    private String icon;
    /**
     * The price is a double, so a value such as 0.1 coins is held in binary floating point and may
     * not add up exactly in sums.
     */
    private double price;
    private String effect;

    public GiftShopItemBean() {
    }

    /**
     * Reads id, name, icon, price, effect, in exactly writeToParcel's order. A Parcel holds no
     * field names, so one swapped read would misread every later value.
     */
    protected GiftShopItemBean(Parcel in) {
        id = in.readLong();
        name = in.readString();
        icon = in.readString();
        price = in.readDouble();
        effect = in.readString();
    }

    public static final Creator<GiftShopItemBean> CREATOR = new Creator<GiftShopItemBean>() {
        @Override
        public GiftShopItemBean createFromParcel(Parcel in) {
            return new GiftShopItemBean(in);
        }

        @Override
        public GiftShopItemBean[] newArray(int size) {
            return new GiftShopItemBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeDouble(price);
        dest.writeString(effect);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }
}
