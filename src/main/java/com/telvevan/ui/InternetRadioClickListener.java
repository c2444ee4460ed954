/*
 * Click listener that checks only the Internet radio and unchecks the SMS and offline radios, so
 * exactly one activation mode stays selected.
 */
package com.telvevan.ui;

import android.view.View;

class InternetRadioClickListener implements View.OnClickListener {
    private final CRegister register;

    InternetRadioClickListener(CRegister register) {
        this.register = register;
    }

    @Override
    public void onClick(View v) {
        register.smsRadio.setChecked(false);
        register.internetRadio.setChecked(true);
        register.offlineRadio.setChecked(false);
    }
}
