/*
 * Daemon thread that checks once a second, while register.progressDialog is showing, whether a
 * network is active. On the first check without one it posts message 1 and then 3 with a text to
 * register.handler and ends; it also ends quietly when the dialog closes or the thread is
 * interrupted.
 */
package com.telvevan.ui;

import android.os.Message;

import com.telvevan.net.NetworkUtil;

// Watches the connection while the activation's progress dialog shows.
class InternetCheckThread extends Thread {
    private final CRegister register;

    InternetCheckThread(CRegister register) {
        this.register = register;
        // Daemon, so this polling never keeps the process alive by itself.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (register.progressDialog.isShowing()) {
                Thread.sleep(1000);
                if (!NetworkUtil.isNetworkAvailable(CRegister.appContext)) {
                    register.handler.sendMessage(Message.obtain(register.handler, 1));
                    register.handler.sendMessage(Message.obtain(register.handler, 3,
                            "Please check the internet connection!"));
                    return;
                }
            }
        } catch (InterruptedException e) {
            // the screen is gone
        }
    }
}
