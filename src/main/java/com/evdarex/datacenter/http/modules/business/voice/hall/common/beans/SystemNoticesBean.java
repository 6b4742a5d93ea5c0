package com.evdarex.datacenter.http.modules.business.voice.hall.common.beans;

/**
 * The system notices shown in turn, in order.
 */
public class SystemNoticesBean {
    private NoticeBean[] notices;

    public NoticeBean[] getNotices() {
        return notices;
    }

    /**
     * A notice's text, and the room a tap on it enters (0: none).
     */
    public static class NoticeBean {
        private String content;
        private long roomId;

        public String getContent() {
            return content;
        }

        public long getRoomId() {
            return roomId;
        }
    }
}
