package com.evdarex.sliao.manager.announce;

/**
 * Something announced to everyone; businessType says what (the push type it came with).
 */
public class BaseAnnouncement {
    public BaseAnnouncement(int businessType) {
    }
}
