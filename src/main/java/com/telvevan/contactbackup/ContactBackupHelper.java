/*
 * Reports whether a Wi-Fi or mobile network is connected, looking up the connectivity service
 * through the Context given at construction each time it is asked.
 */
package com.telvevan.contactbackup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ContactBackupHelper {
    private final Context context;

    public ContactBackupHelper(Context context) {
        this.context = context;
    }

    // Whether the Wi-Fi or the mobile network is connected.
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // getNetworkInfo gives null for a network type the device lacks; that type is skipped
            // and the next one is still checked, so a device without mobile radio gets false only
            // after Wi-Fi was tried.
            NetworkInfo info = cm.getNetworkInfo(type);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
