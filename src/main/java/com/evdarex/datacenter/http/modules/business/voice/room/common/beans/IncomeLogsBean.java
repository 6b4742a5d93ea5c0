/*
 * Holds an array of income log entries, each recording the sending and receiving users of a gift,
 * the gift id, a count, an income amount and a time. Both classes are plain mutable holders with
 * paired getters and setters and no checks, so the array and the user fields read as null, and the
 * numbers as 0, until set.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class IncomeLogsBean {

    private LogBean[]  logs;

    public void setLogs(LogBean[] logs){
        this.logs = logs;
    }

    public LogBean[] getLogs(){
        return logs;
    }

    public static class LogBean{

        private long id;

        public void setId(long id){
            this.id = id;
        }

        public long getId(){
            return id;
        }

        /**
         * Sender and receiver reuse the TUser database entity rather than a separate bean type.
         */
        private TUser senderInfo;

        public void setSenderInfo(TUser senderInfo){
            this.senderInfo = senderInfo;
        }

        public TUser getSenderInfo(){
            return senderInfo;
        }

        private TUser receiverInfo;

        public void setReceiverInfo(TUser receiverInfo){
            this.receiverInfo = receiverInfo;
        }

        public TUser getReceiverInfo(){
            return receiverInfo;
        }

        private long giftId;

        public void setGiftId(long giftId){
            this.giftId = giftId;
        }

        public long getGiftId(){
            return giftId;
        }

        private long num;

        public void setNum(long num){
            this.num = num;
        }

        public long getNum(){
            return num;
        }

        private long income;

        public void setIncome(long income){
            this.income = income;
        }

        public long getIncome(){
            return income;
        }

        /**
         * Stored as a raw long, with no unit or conversion applied in this class.
         */
        private long time;

        public void setTime(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }
    }
}
