/*
 * Static network helpers: one checks that the active network is connected, the other copies the
 * body of an HTTP GET into a local file. download returns false on a non-200 status or an
 * IOException, and its finally block disconnects whenever a connection was opened.
 */
package com.telvevan.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    // Whether the active network is connected.
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // HTTP GET of address; the body is written to path only when the server answers 200.
    public static boolean download(String address, String path) {
        HttpURLConnection conn = null;
        try {
            // Customer names hold spaces, which would cut the query.
            conn = (HttpURLConnection) new URL(address.replace(" ", "%20")).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode sends the request, so a non-200 answer returns false before any file
            // at path is opened or overwritten.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(path)) {
                byte[] buf = new byte[1024];
                int nLen;
                // Each pass writes only the nLen bytes just read, so a short final chunk adds no
                // stale bytes from the 1024-byte buffer.
                while ((nLen = in.read(buf)) > 0) {
                    out.write(buf, 0, nLen);
                }
            }
            // Reached only after the whole body was copied and both streams were closed by the
            // try-with-resources.
            return true;
        } catch (IOException e) {
            // An IOException during the copy still returns false, but any bytes already written
            // stay in the file at path.
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
