package com.evdarex.sliao.ui.club.home.widget.clubllist;

/**
 * One club of the user's list: server id, IM group id, name and avatar.
 */
public class ClubInfo {
    private final long id;
    private final String imId;
    private final String name;
    private final String portrait;

    public ClubInfo(long id, String imId, String name, String portrait) {
        this.id = id;
        this.imId = imId;
        this.name = name;
        this.portrait = portrait;
    }

    public long getId() {
        return id;
    }

    public String getImId() {
        return imId;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }
}
