/*
 * A plain holder of one room cell, filled through its setters. The id, cover, hot, PK flag and
 * name can be read back, but column and topic have setters and no getters here.
 */
package com.evdarex.sliao.ui.party.bean;

import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ListV2Bean;

/**
 * A room cell of the room home: its column, cover, name, topic, hot and PK badge.
 */
public class HomeRoomBean {
    private long id;
    private ListV2Bean.ColumnBean column;
    private String cover;
    private long hot;
    private boolean pk;
    private String topic;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setColumn(ListV2Bean.ColumnBean column) {
        this.column = column;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getHot() {
        return hot;
    }

    public void setHot(long hot) {
        this.hot = hot;
    }

    public boolean isPk() {
        return pk;
    }

    public void setPk(boolean pk) {
        this.pk = pk;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
