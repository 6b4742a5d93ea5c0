package com.evdarex.sliao.manager.announce;

/**
 * Something announced to everyone; businessType says what (the push type it came with).
 */
public class BaseAnnouncement {
    private final int businessType;

    public BaseAnnouncement(int businessType) {
        this.businessType = businessType;
    }

    public int getBusinessType() {
        return businessType;
    }
}
