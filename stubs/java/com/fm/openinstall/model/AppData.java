/* Stand-in for the OpenInstall SDK's AppData (com.fm.openinstall.model), not served by any
 * registry here: the install parameters handed to AppInstallAdapter. */
package com.fm.openinstall.model;

/**
 * Parameters carried by the link the app was installed from.
 */
public class AppData {

    private final String data;

    /**
     * @param data the install parameters as a JSON string, or "" when there are none
     */
    public AppData(String data) {
        this.data = data;
    }

    /** The install parameters as a JSON string, or "" when there are none. */
    public String getData() {
        return data;
    }
}
