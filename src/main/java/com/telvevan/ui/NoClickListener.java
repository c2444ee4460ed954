package com.telvevan.ui;

import android.content.DialogInterface;

// No to the previous product key: the form stays as it is.
class NoClickListener implements DialogInterface.OnClickListener {
    NoClickListener(CRegister register) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
