/*
 * Holds one gift aimed at a room seat, identified by a message id and a seat number, and gives it
 * value semantics: two instances built from the same three values are equal and hash alike, so
 * they behave as one key in hash-based collections.
 */
package com.evdarex.sliao.ui.room.model.beans;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.Objects;

public class RoomFlyGift2SeatBean {
    private long messageId;
    private int seatNo;
    private ConfigBean.GiftBean gift;

    public RoomFlyGift2SeatBean(long messageId, int seatNo, ConfigBean.GiftBean gift) {
        this.messageId = messageId;
        this.seatNo = seatNo;
        this.gift = gift;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getSeatNo() {
        return seatNo;
    }

    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoomFlyGift2SeatBean that = (RoomFlyGift2SeatBean) o;
        // Gifts are compared through Objects.equals, so two null gifts count as equal; hashCode
        // uses the same three fields, which keeps equal beans in the same hash bucket.
        return messageId == that.messageId &&
                seatNo == that.seatNo &&
                Objects.equals(gift, that.gift);

    }

    @Override
    public int hashCode() {
        return Objects.hash(messageId, seatNo, gift);
    }
}
