/*
 * Click listener that checks only the SMS radio and unchecks the Internet and offline radios, so
 * exactly one activation mode stays selected.
 */
package com.telvevan.ui;

import android.view.View;

class SmsRadioClickListener implements View.OnClickListener {
    private final CRegister register;

    SmsRadioClickListener(CRegister register) {
        this.register = register;
    }

    @Override
    public void onClick(View v) {
        register.smsRadio.setChecked(true);
        register.internetRadio.setChecked(false);
        register.offlineRadio.setChecked(false);
    }
}
