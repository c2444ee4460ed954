package com.telvevan.ui;

import android.content.DialogInterface;

// Yes to the previous product key: refills the form and hands the saved key on.
class YesClickListener implements DialogInterface.OnClickListener {
    private final CRegister register;

    YesClickListener(CRegister register) {
        this.register = register;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        register.productKeyField.setText(register.savedProKey);
        register.custNameField.setText(register.savedCustName);
        register.custEmailField.setText(register.savedCustEmail);
        register.custMobField.setText(register.savedCustMob);
        register.onNextClick(true, register.savedActKey);
    }
}
