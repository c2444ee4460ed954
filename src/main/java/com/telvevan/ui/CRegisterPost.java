/*
 * Takes the activation key from the "smsbody" extra and stores it in preferences. When external
 * storage is mounted, it also writes a KEY=VALUE backup file that combines the product and
 * installation keys from preferences with the customer fields from the app's config file. It then
 * shows a toast and finishes at once, without a layout.
 */
package com.telvevan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import com.telvevan.util.ConfigFile;
import com.telvevan.util.FileUtil;
import com.telvevan.util.PreferenceStore;
import com.telvevan.util.StorageUtil;

// Records the activation key handed on in "smsbody" ("nxmobsecactivation #nxactkey:KEY")
// and backs it up on the SD card, where CRegister finds it again.
public class CRegisterPost extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String body = getIntent().getStringExtra("smsbody");
        // Everything after the marker is the key: "nxmobsecactivation #nxactkey:ABC" gives "ABC";
        // if the marker is absent, indexOf is -1 and the key is the body from index 9 on.
        String actKey = body.substring(body.indexOf("#nxactkey:") + "#nxactkey:".length());
        PreferenceStore.putString("ActKey", actKey, this);

        File sdCard = StorageUtil.getSdCardDir();
        if (sdCard != null) {
            // Loaded only to read the customer fields; it is never saved here.
            ConfigFile cfg = new ConfigFile("/data/data/com.telvevan.ui/data/nxmslupdt.config");
            cfg.load();
            // mkdirs returns false when the folder already exists; the result is not needed, only
            // that the folder is there.
            FileUtil.createDirectory(sdCard + "/Android/data");
            // The backup is not loaded first, so save rewrites it with just the six keys set
            // below, in that order.
            ConfigFile backup = new ConfigFile(sdCard + "/Android/data/nxandsec.key");
            backup.set("ProKey", PreferenceStore.getString("ProKey", this));
            backup.set("InstKey", PreferenceStore.getString("InstKey", this));
            backup.set("ActKey", actKey);
            // A field absent from the config gives null, which save writes as "CustName=null".
            backup.set("CustName", cfg.get("TCUSTOMERNAME"));
            backup.set("CustEmail", cfg.get("TCUSTOMEREMAIL"));
            backup.set("CustMob", cfg.get("TCUSTOMERMOB"));
            backup.save();
        }
        Toast.makeText(getApplicationContext(), "Activation key received.", Toast.LENGTH_LONG).show();
        finish();
    }
}
