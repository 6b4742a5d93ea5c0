/* Stand-in for the OpenInstall SDK's AppInstallAdapter (com.fm.openinstall.listener), not served
 * by any registry here: the callback that receives install parameters. */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

/**
 * Receives the result of {@link com.fm.openinstall.OpenInstall#getInstall}.
 */
public abstract class AppInstallAdapter {

    public abstract void onInstall(AppData appData);
}
