/*
 * Handler on the main looper, so messages posted from ActivationTask or InternetCheckThread run on
 * the UI thread, where dialogs may be touched. Any message code other than 1 or 3 is ignored.
 */
package com.telvevan.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Messages to the screen from the activation's threads:
// 1 dismisses the progress dialog, 3 also shows msg.obj to the user.
class MessageHandler extends Handler {
    private final CRegister register;

    MessageHandler(CRegister register) {
        // Bound to the main looper instead of the current thread's looper, so it works even when
        // built off the UI thread.
        super(Looper.getMainLooper());
        this.register = register;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            register.progressDialog.dismiss();
            break;
        case 3:
            register.progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(register);
            // String.valueOf turns a null msg.obj into "null" instead of failing.
            builder.setMessage(String.valueOf(msg.obj));
            builder.setTitle("Alert!");
            // No listener is given, so OK only closes the alert.
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
            break;
        }
    }
}
