/*
 * Click listener for the Next button that calls onNextClick(false, ""), unlike YesClickListener,
 * which passes true and the saved activation key.
 */
package com.telvevan.ui;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    private final CRegister register;

    NextClickListener(CRegister register) {
        this.register = register;
    }

    @Override
    public void onClick(View v) {
        register.onNextClick(false, "");
    }
}
