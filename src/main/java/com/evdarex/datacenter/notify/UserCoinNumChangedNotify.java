package com.evdarex.datacenter.notify;

/**
 * The user's balance of a coin changed (type 1018): coin 1 the coins, 1000 the red packet in
 * cents.
 */
public class UserCoinNumChangedNotify extends BaseNotify<UserCoinNumChangedNotify.Data> {

    public static class Data {
        private int coinId;
        private long num;

        public int getCoinId() {
            return coinId;
        }

        public long getNum() {
            return num;
        }
    }
}
