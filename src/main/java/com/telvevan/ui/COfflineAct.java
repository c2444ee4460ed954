/*
 * Offline activation screen that shows the "prokey" and "instkey" extras in one padded TextView
 * built in code, without a layout.
 */
package com.telvevan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

// Offline activation: shows the keys that the customer gives to support.
public class COfflineAct extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        // A missing extra appears as the text "null", because string concatenation turns null into
        // that word.
        tv.setText("Product Key: " + getIntent().getStringExtra("prokey")
                + "\nInstallation Key: " + getIntent().getStringExtra("instkey")
                + "\n\nPlease give these keys to the support team to get your activation key.");
        setContentView(tv);
    }
}
