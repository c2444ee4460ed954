package com.telvevan.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: opens CRegister in its host, Robolectric, and prints what the screen holds.
// Not part of the default test run: mvn test -Dtest=StartRegister
@RunWith(RobolectricTestRunner.class)
public class StartRegister {
    @Test
    public void start() {
        CRegister screen = Robolectric.buildActivity(CRegister.class).setup().get();
        System.out.println("Installation key: " + screen.instKey);
        System.out.println("Product key:      " + screen.productKeyField.getText());
        System.out.println("Name:             " + screen.custNameField.getText());
        System.out.println("E-mail:           " + screen.custEmailField.getText());
        System.out.println("Mobile:           " + screen.custMobField.getText());
        System.out.println("Promoter code:    " + screen.promoterField.getText());
        System.out.println("SMS / Internet / Offline: " + screen.smsRadio.isChecked() + " / "
                + screen.internetRadio.isChecked() + " / " + screen.offlineRadio.isChecked());
    }
}
