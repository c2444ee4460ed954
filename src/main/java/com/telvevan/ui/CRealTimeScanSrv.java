/*
 * Started service that sends one SMS built from the intent's extras through the default
 * subscription's SmsManager, then stops itself.
 */
package com.telvevan.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;

// Sends the activation request ("sendactmsg") by SMS to "sendactnum".
public class CRealTimeScanSrv extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String number = intent.getStringExtra("sendactnum");
        String message = intent.getStringExtra("sendactmsg");
        SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(
                SmsManager.getDefaultSmsSubscriptionId());
        // divideMessage splits a text too long for one SMS into parts sent as a single multipart
        // message; with no sent or delivery intents, the outcome is not reported back.
        sms.sendMultipartTextMessage(number, null, sms.divideMessage(message), null, null);
        stopSelf(startId);
        // The system does not restart the service after killing it, so an unsent request is not
        // retried.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
