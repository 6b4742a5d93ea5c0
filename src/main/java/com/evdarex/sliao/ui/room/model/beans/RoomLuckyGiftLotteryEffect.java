package com.evdarex.sliao.ui.room.model.beans;

/**
 * A lucky gift the user sent that won: the gift and how many times its price came back.
 */
public class RoomLuckyGiftLotteryEffect {
    private final long giftId;
    private final int lottery;

    public RoomLuckyGiftLotteryEffect(long giftId, int lottery) {
        this.giftId = giftId;
        this.lottery = lottery;
    }

    public long getGiftId() {
        return giftId;
    }

    public int getLottery() {
        return lottery;
    }
}
