/*
 * Declares a player that reports whether it is busy and plays announcements, then reports
 * completion back to AnnouncementManager's singleton.
 */
package com.evdarex.sliao.manager.announce;

public interface IAnnouncementPlayer {
    boolean isAnnouncementPlaying();
    void playAnnouncement(BaseAnnouncement announcement);
    default void onAnnouncementPlayed() {
        AnnouncementManager.getInstance().onAnnouncementPlayed(this);
    }
}
