/*
 * Background task that tries each address given to execute, in order: it downloads the key file to
 * a fixed path, then asks the CRegister to activate from that server's base address. The first
 * address where both steps succeed ends the loop with true. onPostExecute, on the main thread,
 * always has the handler dismiss the progress dialog, and adds an alert when no address worked.
 */
package com.telvevan.ui;

import android.os.AsyncTask;
import android.os.Message;

import com.telvevan.net.NetworkUtil;

// Sends the customer's data to each activation server in turn and fetches
// the key file from the first that answers it.
class ActivationTask extends AsyncTask<String, Void, Boolean> {
    private final CRegister register;

    ActivationTask(CRegister register) {
        this.register = register;
    }

    @Override
    protected Boolean doInBackground(String... addresses) {
        for (String address : addresses) {
            if (NetworkUtil.download(address, "/data/data/com.telvevan.ui/nx.info")
                    && register.activateFromServer(address.substring(0, address.indexOf("/act/")))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean activated) {
        register.handler.sendMessage(Message.obtain(register.handler, 1));
        if (!activated) {
            register.handler.sendMessage(Message.obtain(register.handler, 3,
                    "The activation server could not be reached, please try again later."));
        }
    }
}
