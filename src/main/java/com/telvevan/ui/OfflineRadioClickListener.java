/*
 * Click listener that checks only the offline radio and unchecks the SMS and Internet radios, so
 * exactly one activation mode stays selected.
 */
package com.telvevan.ui;

import android.view.View;

class OfflineRadioClickListener implements View.OnClickListener {
    private final CRegister register;

    OfflineRadioClickListener(CRegister register) {
        this.register = register;
    }

    @Override
    public void onClick(View v) {
        register.smsRadio.setChecked(false);
        register.internetRadio.setChecked(false);
        register.offlineRadio.setChecked(true);
    }
}
