package com.telvevan.ui;

import android.view.View;

// OK of the SMS dialog: closes it and the screen.
class OkClickListener implements View.OnClickListener {
    private final CRegister register;

    OkClickListener(CRegister register) {
        this.register = register;
    }

    @Override
    public void onClick(View v) {
        register.smsDialog.dismiss();
        register.finish();
    }
}
