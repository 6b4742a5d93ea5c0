package com.evdarex.datacenter;

/**
 * What the data layer needs to know of the app that hosts it.
 */
public class AppInfo {
    private final String mAlbumName;

    /**
     * @param albumName the DCIM folder that saved images and videos go to
     */
    public AppInfo(String albumName) {
        mAlbumName = albumName;
    }

    public String getAlbumName() {
        return mAlbumName;
    }
}
