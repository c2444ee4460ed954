/*
 * Drives product registration and activation. onCreate builds a 24-character device ID from the
 * first usable hardware identifier, turns it into instKey through the native getInstKey, refills
 * the form from the private config file and offers a key found on external storage. onNextClick
 * cleans and checks the form, saves it to that config file and to preferences, then activates in
 * one of three ways: by SMS through a service, by Internet through ActivationTask with three
 * server URLs, or by handing off to COfflineAct. activateFromServer downloads the response file
 * for the current key pair and passes a valid activation key on to CRegisterPost. All three static
 * helpers use the same config path, and onCreate must set the static appContext before
 * prepareConfigFile can copy the asset.
 */
package com.telvevan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.telvevan.util.ConfigFile;
import com.telvevan.util.FileUtil;
import com.telvevan.util.PreferenceStore;
import com.telvevan.util.StorageUtil;
import com.telvevan.net.NetworkUtil;
import com.telvevan.contactbackup.ContactBackupHelper;

/**
 * Registration screen whose state flows one way: onCreate fills instKey and the form, onNextClick
 * copies the form into the plain String fields, and activateFromServer reads productKey and
 * instKey from those fields, so it is only meaningful after a successful onNextClick.
 */
public class CRegister extends Activity {
    EditText productKeyField;
    EditText custNameField;
    EditText custEmailField;
    EditText custMobField;
    EditText promoterField;
    RadioButton smsRadio;
    RadioButton internetRadio;
    RadioButton offlineRadio;
    Dialog smsDialog;
    /**
     * Set to this activity in onCreate; the static helpers and the SMS and alert dialogs depend on
     * it, so it is null until the first onCreate runs.
     */
    static Context appContext;
    /**
     * Shown while the Internet path checks connectivity; this class only creates it.
     */
    ProgressDialog progressDialog;

    // These fields are for saved data needed during activation.
    String savedProKey, savedCustName, savedCustEmail, savedCustMob, savedActKey, savedPromoterCode ;

    // Common fields needed for Activation by SMS and Internet Which will be updated from text fields.
    String productKey = "";
    /**
     * InstKey read from the external-storage key file; onCreate compares it with the freshly
     * derived instKey to decide whether to offer the stored product key.
     */
    private String savedInstKey;
    /**
     * Stays empty when onCreate cannot build a 24-character device ID, and onNextClick then stops
     * with the support message.
     */
    String instKey = ""; // Special Case, this will not be updated from text Fields, but common across for sending SMS / posting to Server
    /**
     * Holds AKEY from the downloaded response file; at 24 or more characters it is treated as the
     * activation key, and shorter values mean the file carries an error MSG instead.
     */
    String actKey = "";
    String custName = "";
    String custEmail = "";
    String custMob = "";
    String promoterCode = "";

    // These fields are extra parameters sent while activation by SMS and Internet.
    String res1 = "";
    String res2 = "";
    String res3 = "";

    // Cell Information
    TelephonyManager telephonyManager;
    PhoneStateListener phoneListener;
    int cellIdType = 0;
    int lacType = 0;
    int pscType = 0;
    int rssiType = 0;
    String lastCellId = "";

    /**
     * Receives message 1 when no network is found and message 3 carrying the server's error text
     * from activateFromServer.
     */
    final Handler handler = new MessageHandler(this);

    static {
        // Must load before getInstKey is first called in onCreate, otherwise the native call
        // fails.
        System.loadLibrary("ndkfoo");
    }

    /**
     * Native derivation of the installation key from a 24-character device ID and the source code
     * nType (1 to 5); onNextClick later requires its result to be exactly 24 characters.
     */
    public native String getInstKey(String deviceID, int src);

    // Copies the default config from the assets if it does not exist yet.
    private static void prepareConfigFile() {
        // Runs the copy only when the config file is missing, so values saved earlier are not
        // overwritten by the asset defaults.
        try {
            if (!FileUtil.exists("/data/data/com.telvevan.ui/data/nxmslupdt.config")) {
                InputStream is = CRegister.appContext.getAssets().open("nxmslupdt.config");
                FileUtil.createDirectory("/data/data/com.telvevan.ui/data");

                FileOutputStream fs = new FileOutputStream(
                        "/data/data/com.telvevan.ui/data/nxmslupdt.config");
                // Streams the asset in 1024-byte chunks; the loop stops at end of stream, when
                // read returns -1.
                byte[] buf = new byte[1024];
                int nLen = 0;
                while((nLen = is.read(buf)) > 0) {
                    fs.write(buf, 0, nLen);
                }
                fs.flush();
                fs.close();
                is.close();
          }
            } catch (IOException e) {
            // Failures are only printed, so callers go on to load whatever file exists, possibly
            // none.
            e.printStackTrace();
        }
    }

  //===========================================================
  // Start Cell Monitoring
  private boolean startCellMonitoring()
  {
    // Returns true only if the listener is registered and the neighbouring-cell scan that follows
    // also completes; an exception in the scan returns false even though the listener stays
    // registered.
    boolean bService=false;
    
    try
    {
      this.telephonyManager =
          (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

      
      phoneListener = new CellStateListener(this);
      // The CellStateListener receives cell location, data connection and signal strength changes
      // until onDestroy unregisters it with LISTEN_NONE.
      telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CELL_LOCATION
          | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
          | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
      
      bService=true;
      
      // Each neighbouring cell is only written to the debug log; a null list throws inside the
      // enhanced for loop and is caught below.
      List<NeighboringCellInfo> neibInfos = telephonyManager.getNeighboringCellInfo();
      for (NeighboringCellInfo neip:neibInfos)
      {
        int cid = neip.getCid();
        int lac = neip.getLac();
        int psc = neip.getPsc();
        int ntype = neip.getNetworkType();
        int rssi = neip.getRssi();
        Log.d("CellInfo_NeighboringCellInfo", neip.toString());
      }
    }
    catch (Exception ex)
    {
      bService=false;
      ex.printStackTrace();
    }

    return bService;
  }


  //===========================================================
  // Save Cell Information
 
  public static boolean saveCellId(String cellid)
  {
    // Stores the cell ID under TCELLID, which loadCellId later reads into the cc field of both SMS
    // and Internet requests; the result is true whenever no exception escapes.
    boolean bStored=false;
    
    // If the config file is still missing, the copy uses appContext, so onCreate must have run
    // first.
    prepareConfigFile();
    
    ConfigFile cf = new ConfigFile(
      "/data/data/com.telvevan.ui/data/nxmslupdt.config");
    cf.load();
    cf.set("TCELLID", cellid);
    cf.save();
    bStored=true;
    
    return bStored;
  }

  //===========================================================
  // Load Cell Information 
  private static String loadCellId() {
    // Returns the TCELLID value or "NA" when no cell ID has been saved yet, so request strings
    // never contain the text null.
    String celId;

    prepareConfigFile();

    ConfigFile cf = new ConfigFile(
            "/data/data/com.telvevan.ui/data/nxmslupdt.config");
    cf.load();
    celId = cf.get("TCELLID");

    if(celId == null) {
      celId = "NA";
    }
    return celId;
  }

  // Hand the Activation Key to CRegisterPost

   private boolean sendActivationKey(String key) {
        // Wraps the key in the fixed activation text and starts CRegisterPost with it in the
        // smsbody extra; the return value is true in every case.
        String strMessage = "nxmobsecactivation #nxactkey:" + key;

        Intent i = new Intent(getApplicationContext(), CRegisterPost.class);
        i.putExtra("smsbody", strMessage);
        startActivity(i);
        return true;
    }

  /**
   * On Click of Next button from product key
   */
    public final void onNextClick(boolean useSavedKey, String activationKey) {
        // useSavedKey true skips the activation method choice and forwards activationKey directly
        // once the form has passed validation and been saved.
        Button btnOk;
        TextView tv;
        Log.v("CRegister", "OnNextClick()");
        try {
            productKey = productKeyField.getText().toString();
            // Keeps only hex digits, so dashes, spaces, quotes, line breaks and any letter past f
            // are dropped from what was typed.
            StringBuilder hexDigits = new StringBuilder(productKey.length());
            for (int i = 0; i < productKey.length(); i++) {
                char c = productKey.charAt(i);
                if ((c < 'a' || c > 'f') && (c < 'A' || c > 'F')
                        && (c < '0' || c > '9')) {
                    continue;
                } else {
                    hexDigits.append(c);
                }
            }
            // Example: "1a2B-3c4d 5e6f-7081" becomes "1a2B3c4d5e6f7081", which is 16 characters
            // and passes the length check below.
            productKey = hexDigits.toString();

            productKey = productKey
                    .replace("-", "");
            productKey = productKey
                    .replace("_", "");
            productKey = productKey
                    .replace("o", "0");
            productKey = productKey
                    .replace("O", "0");
            productKey = productKey
                    .replace("'", "");
            productKey = productKey
                    .replace(" ", "");
            productKey = productKey
                    .replace("\r", "");
            productKey = productKey
                    .replace("\n", "");

            // Writing the cleaned key back to the field means the offline path, which reads the
            // field again, receives the same cleaned value.
            productKeyField.setText(productKey);
            // Each check sets nErr to 0 on failure and returns at once, so only the first failing
            // field is reported.
            int nErr = 0;
            if (productKey.length() != 16) {
                Toast.makeText(getApplicationContext(),
                        "Please type valid Product Key, there must be typo error.", Toast.LENGTH_SHORT)
                        .show();
                nErr = 0;
            } else
                nErr = 1;
            if (nErr == 0)
                return;

            // An instKey of any length other than 24, including the empty string left when
            // onCreate cannot derive it, stops activation here.
            if (instKey.length() != 24) {
                Toast.makeText(getApplicationContext(), "Contact Support team.", Toast.LENGTH_SHORT)
                        .show();
                nErr = 0;
            } else
                nErr = 1;
            if (nErr == 0)
                return;

            custName = custNameField.getText().toString();
            custEmail = custEmailField.getText().toString();
            custMob = custMobField.getText().toString();
            promoterCode = promoterField.getText().toString();
            nErr = 0;
            // A name must be 1 to 50 characters.
            if (custName.length() == 0 || custName.length() > 50) {
                Toast.makeText(getApplicationContext(),
                        "Please enter valid customer name.", Toast.LENGTH_SHORT).show();
                nErr = 0;
            } else
                nErr = 1;
            if (nErr == 0)
                return;
            if (custEmail.length() == 0 || custEmail.length() > 50
                    || custEmail.length() < 5 || !custEmail.contains("@")
                    || !custEmail.contains(".")) {
                Toast
                        .makeText(getApplicationContext(),
                                "Please enter valid email id.", Toast.LENGTH_SHORT).show();
                nErr = 0;
            } else
                nErr = 1;
            if (nErr == 0)
                return;
            // Only the length of the mobile number is checked, 10 to 50 characters, so any
            // characters are accepted.
            if (custMob.length() > 50 || custMob.length() < 10) {

                Toast.makeText(getApplicationContext(),
                        "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                nErr = 0;
            } else
                nErr = 1;
            if (nErr == 0)
                return;

            // The form is saved before any activation attempt, so onCreate refills it the next
            // time the screen opens, even if activation fails.
            prepareConfigFile();

            ConfigFile cf = new ConfigFile(
                    "/data/data/com.telvevan.ui/data/nxmslupdt.config");
            cf.load();
            cf.set("TPRODUCTKEY", productKey);
            cf.set("TCUSTOMERNAME", custName);
            cf.set("TCUSTOMEREMAIL", custEmail);
            cf.set("TCUSTOMERMOB", custMob);
            cf.set("TPROMOTERCODE", promoterCode);
            cf.save();

            // instKey and the cleaned product key also go to shared preferences under InstKey and
            // ProKey.
            PreferenceStore.putString("InstKey", instKey,
                    CRegister.appContext);
            PreferenceStore.putString("ProKey", productKey,
                    CRegister.appContext);

            if (useSavedKey) {
                sendActivationKey(activationKey);
                
                Log.v("CRegister", "Activation request completed successfully.");
                finish();
                return;
            }
            // Activation by SMS
            if (smsRadio.isChecked()) {
                // SMS activation sends every form field, the saved cell ID and res1 to res3 as one
                // "#"-separated KEY=value string.
                String inst = instKey;
                String prod = productKey;

                String msg1 = "PK=" + prod + "#IK=" + inst + "#CN="+ custName + "#CE=" + custEmail 
                        + "#CM=" + custMob + "#PC=" + promoterCode + "#CC=" + loadCellId()+"#RES1=" +res1
                        + "#RES2=" + res2 + "#RES3=" + res3;

                String msg = "ExampleMobileSecurity: " + msg1;

                TelephonyManager tMgr = (TelephonyManager) this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // An empty or null SIM serial is treated as "no SMS provider", and no service is
                // started.
                String simSerial = tMgr.getSimSerialNumber();
                if (simSerial == null)
                    simSerial = "";
                boolean bSmsSent = false;

                if (simSerial.length() == 0) {
                    Toast.makeText(getApplicationContext(),
                            "SMS Provider is not available", Toast.LENGTH_LONG).show();

                } else {
                    // The SMS is not sent from here; the intent targets this package's service
                    // action, with the destination number and text passed as extras.
                    Intent i = new Intent();
                    i.setAction("com.telvevan.ui.CRealTimeScanSrv");
                    i.setPackage(getPackageName());
                    i.putExtra("sendactnum", "+10000000000");
                    i.putExtra("sendactmsg", msg);
                    CRegister.appContext.startService(i);
                    bSmsSent = true;
                }
                if (bSmsSent) {
                    // The confirmation dialog appears only once the service has been started; its
                    // OK button is handled by OkClickListener.
                    smsDialog = new Dialog(CRegister.appContext);
                    smsDialog.setContentView(R.layout.cust_dlg_act_sent);
                    smsDialog.setTitle("Sending SMS to Server...");

                    tv = (TextView) smsDialog.findViewById(R.id.text);
                    tv
                            .setText("Activation request is in process, shortly you will recieve the update of SMS delivery.");

                    btnOk = (Button) smsDialog.findViewById(R.id.btnOk);
                    btnOk.setOnClickListener(new OkClickListener(this));

                    smsDialog.show();
                }
                return;
            } else if (internetRadio.isChecked()) {
                // The progress dialog is shown before the connectivity check, so it is visible in
                // both branches below.
                progressDialog = ProgressDialog
                        .show(this, "Online Activation",
                                "Checking internet connectivity...",
                                true);
                // Either the general network check or ContactBackupHelper's own connectivity test
                // is enough to go online.
                if (NetworkUtil.isNetworkAvailable(CRegister.appContext)
                        || new ContactBackupHelper(getApplicationContext())
                                .isConnected()) {
                    String deviceNumber = "";
                    TelephonyManager tMgr = (TelephonyManager) this
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // The device number falls back to the typed mobile number when the SIM reports
                    // none.
                    deviceNumber = tMgr.getLine1Number();

                    if (deviceNumber == null)
                        deviceNumber = "";
                    if (deviceNumber.length() == 0)
                        deviceNumber = custMobField.getText().toString();
                    // The three URLs carry the same query and differ only in host; each one calls
                    // loadCellId again, so each re-reads TCELLID from the config file.
                    String[] serverAddrs = {
                            "http://activation1.example/act/infoup.php?"
                                    + "reqprodtype="
                                    + "NXMSB"
                                    + "&pkey="
                                    + productKey
                                    + "&ikey="
                                    + instKey
                                    + "&cuname="
                                    + custName
                                    + "&cuemail="
                                    + custEmail
                                    + "&cuno="
                                    + custMob + "&deno="
                                    + deviceNumber + "&decode="
                                    + promoterCode + "&cc=" + loadCellId() 
                                    + "&res1=" + res1 + "&res2=" + res2+ "&res3=" + res3,
                            "http://activation2.example/act/infoup.php?"
                                    + "reqprodtype="
                                    + "NXMSB"
                                    + "&pkey="
                                    + productKey
                                    + "&ikey="
                                    + instKey
                                    + "&cuname="
                                    + custName
                                    + "&cuemail="
                                    + custEmail
                                    + "&cuno="
                                    + custMob
                                    + "&deno="
                                    + deviceNumber
                                    + "&decode="
                                    + promoterCode
                                    + "&cc="
                                    + loadCellId()
                                    + "&res1="
                                    + res1
                                    + "&res2="
                                    + res2 + "&res3=" + res3,
                            "http://activation3.example/act/infoup.php?"
                                    + "reqprodtype="
                                    + "NXMSB"
                                    + "&pkey="
                                    + productKey
                                    + "&ikey="
                                    + instKey
                                    + "&cuname="
                                    + custName
                                    + "&cuemail="
                                    + custEmail
                                    + "&cuno="
                                    + custMob + "&deno="
                                    + deviceNumber + "&decode="
                                    + promoterCode + "&cc=" + loadCellId() + "&res1="
                                    + res1 + "&res2=" + res2 + "&res3=" + res3 };
                    // The URLs are passed as varargs to ActivationTask, and InternetCheckThread is
                    // started next to it.
                    new ActivationTask(this)
                            .execute(serverAddrs);
                    new InternetCheckThread(this)
                            .start();
                } else {
                    // Without connectivity, message 1 is posted to the handler and then the alert
                    // is shown.
                    handler.sendMessage(Message.obtain(handler, 1));
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            CRegister.appContext);
                    builder.setMessage("Please check the internet connection!");
                    builder.setTitle("Alert!");
                    builder.setPositiveButton("OK", null);
                    builder.setCancelable(true);
                    AlertDialog errDialog = builder.create();
                    errDialog.show();
                }
            } else if (offlineRadio.isChecked()) {

                // Offline activation passes the product key and instKey to COfflineAct and closes
                // this screen.
                Log.v("CRegister", "ActivateOffline()");
                Intent i = new Intent(getApplicationContext(), COfflineAct.class);
                String pk = productKeyField.getText().toString();
                i.putExtra("prokey", pk);
                i.putExtra("instkey", instKey);
                startActivity(i);
                finish();

            }
        } catch (Exception e) {
            // Any exception in validation or activation is only logged, leaving the screen open as
            // it was.
            e.printStackTrace();
            Log.v("CRegister", String.valueOf(e.getMessage()));

        }
    }

    public final boolean activateFromServer(String serverAddr) {
        boolean valActivation = false;
        try {
            String keyFileAddr = serverAddr + "/act/OUT/"
                    + productKey + "_" + instKey;
            // Deleting first means a failed download leaves no file, so a response left by an
            // earlier attempt cannot be mistaken for this one.
            FileUtil.delete("/data/data/com.telvevan.ui/nx.key");

            NetworkUtil.download(keyFileAddr,
                            "/data/data/com.telvevan.ui/nx.key");

            if (FileUtil.exists("/data/data/com.telvevan.ui/nx.key")) {
                ConfigFile cfg = new ConfigFile(
                        "/data/data/com.telvevan.ui/nx.key");
                cfg.load();
                actKey = cfg.get("AKEY");

                // A missing AKEY leaves the result false, so the caller sees the same outcome as a
                // failed download.
                if (actKey != null) {
                    if (actKey == null || actKey.length() >= 24) {
                        // A key of 24 or more characters is handed to CRegisterPost and this
                        // screen is closed.
                        sendActivationKey(actKey);
                        
                        Log.v("CRegister",
                                "Activation request completed successfully.");
                        finish();
                        valActivation = true;
                    } else {
                        // if length of actkey < 24, then actKey contains the
                        // error message. Show this message to the user.
                        String ErrorMsg = cfg.get("MSG");
                        // The error text is passed on only when the response contains MSG; either
                        // way the server has answered, so the result is true.
                        if (ErrorMsg != null) {
                            handler.sendMessage(Message.obtain(handler, 3, ErrorMsg));
                        }
                        valActivation = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False means no response file, no AKEY, or an exception; true means the server gave
        // either a key or an error.
        return valActivation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("CRegister", "onActivityResult");
        // Only request code 0 with RESULT_OK is acted on; every other code or result is ignored.
        switch (requestCode) {
        case 0:
            switch (resultCode) {
            case Activity.RESULT_OK:
                // When hosted inside a parent activity, the result is set on the parent so it
                // reaches the parent's caller, then this screen closes.
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, data);
                } else {
                    getParent().setResult(Activity.RESULT_OK, data);
                }
                finish();
                break;
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // telephonyManager stays null if startCellMonitoring never got as far as assigning it, so
        // the check avoids unregistering a listener that was never set.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            Log.v("CRegister", "onCreate()");
            super.onCreate(savedInstanceState);
  
            // Window features must be requested before setContentView, so this call has to come
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.register_now);
            // Assigned before any helper that may need it, in particular prepareConfigFile further
            // down.
            appContext = CRegister.this;

            productKeyField = (EditText) findViewById(R.id.editTextProKey);
            custNameField = (EditText) findViewById(R.id.editTextCustName);
            custEmailField = (EditText) findViewById(R.id.editTextCustEmailID);
            custMobField = (EditText) findViewById(R.id.editTextCustMobNo);
            promoterField = (EditText) findViewById(R.id.editTextPromoterCode);

            smsRadio = (RadioButton) findViewById(R.id.rdoSMS);
            smsRadio.setOnClickListener(new SmsRadioClickListener(this));

            internetRadio = (RadioButton) findViewById(R.id.rdoInternet);
            internetRadio.setOnClickListener(new InternetRadioClickListener(this));

            offlineRadio = (RadioButton) findViewById(R.id.rdoOffline);
            offlineRadio.setOnClickListener(new OfflineRadioClickListener(this));
            // Internet activation is the preselected method.
            smsRadio.setChecked(false);
            internetRadio.setChecked(true);
            offlineRadio.setChecked(false);

            Button btnNext = (Button) findViewById(R.id.btnNext);
            btnNext.setOnClickListener(new NextClickListener(this));

            String custid = "";
            TelephonyManager mtelephoneMgr = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Device ID sources are tried in order, and the first one that pads to exactly 24
            // characters wins; nType records the source: 1 device ID, 2 Wi-Fi MAC, 3 Android ID, 4
            // SIM serial, 5 filler.
            custid = mtelephoneMgr.getDeviceId();

            if (custid == null) {
                custid = "";
            }
            // An all-zero device ID is rejected; otherwise 9 zeros are appended, so a 15-character
            // ID becomes 24.
            if (custid.contentEquals("000000000000000")) {
                custid = "";
            } else
                custid += "000000000";
            int nType = 1;
            if (custid.length() != 24) {
                nType = 0;
                WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
                boolean restoreWifi = false;
                // Wi-Fi is switched on briefly to read the MAC and switched off again only if it
                // was off before.
                if (!wifiMgr.isWifiEnabled()) {
                    wifiMgr.setWifiEnabled(true);
                    restoreWifi = true;
                }
                String wifiMAC = wifiMgr.getConnectionInfo().getMacAddress();
                if (restoreWifi) {
                    wifiMgr.setWifiEnabled(false);
                }

                if (wifiMAC == null) {
                    wifiMAC = "";
                } else {
                    wifiMAC = wifiMAC.replace(":", "");
                    // A 12-character MAC without colons plus 12 zeros gives 24; a null MAC stays
                    // empty and fails the next check.
                    wifiMAC += "000000000000";
                }

                nType = 2;
                custid = wifiMAC;
            }

            if (custid.length() != 24) {
                // Fall back to the Android ID
                nType = 0;
                // The Android ID is padded with 8 zeros, so a 16-character ID gives 24.
                custid = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (custid == null) {
                    custid = "";
                } else {
                    custid = custid + "00000000";
                }

                nType = 3;
            }

            if (custid.length() != 24) {
                nType = 0;
                TelephonyManager tMgr = (TelephonyManager) this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String simSerial = tMgr.getSimSerialNumber();
                if (simSerial == null) {
                    simSerial = "";
                } else {
                    // The SIM serial is padded with 4 zeros, so a 20-character serial gives 24.
                    simSerial = simSerial + "0000";

                }
                nType = 4;
                custid = simSerial;
            }

            // The filler only yields 24 characters when custid is empty at this point; a leftover
            // non-empty value makes it longer, and instKey then stays empty.
            if (custid.length() != 24) {
                nType = 0;
                custid += "555555555555555555555555";
                nType = 5;
            }
            // Example: a device ID "123456789012345" becomes "123456789012345000000000" with nType
            // 1, and that string is what the native derivation receives.
            if (custid.length() == 24) {
                instKey = getInstKey(custid, nType);
            }

            // Fields saved by an earlier onNextClick are restored; keys with no stored value leave
            // their field unchanged.
            prepareConfigFile();

            ConfigFile cf = new ConfigFile(
                    "/data/data/com.telvevan.ui/data/nxmslupdt.config");
            cf.load();
            String prodKey = cf.get("TPRODUCTKEY");
            String custName = cf.get("TCUSTOMERNAME");
            String custEmail = cf.get("TCUSTOMEREMAIL");
            String custMob = cf.get("TCUSTOMERMOB");
            String promoterCode = cf.get("TPROMOTERCODE");

            if (prodKey != null) {
                productKeyField.setText(prodKey);
            }

            if (custName != null) {
                custNameField.setText(custName);
            }

            if (custEmail != null) {
                custEmailField.setText(custEmail);
            }

            if (custMob != null) {
                custMobField.setText(custMob);
            }

            if (promoterCode != null) {
                promoterField.setText(promoterCode);
            }

            String dData = "";
            // With external storage available, a key file under Android/data is checked for an
            // earlier registration of this device.
            File dFile = StorageUtil.getSdCardDir();
            if (dFile == null) {
                Log.v("CRegister", "SD Card Not available");
            } else {
                dData = dFile.toString() + "/Android/data/";
                dData += "nxandsec.key";

                if (FileUtil.exists(dData)) {
                    ConfigFile cfx = new ConfigFile(dData);
                    cfx.load();
                    savedProKey = cfx.get("ProKey");
                    savedInstKey = cfx.get("InstKey");
                    savedActKey = cfx.get("ActKey");
                    savedCustName = cfx.get("CustName");
                    savedCustEmail = cfx.get("CustEmail");
                    savedCustMob = cfx.get("CustMob");
                    // The stored product key is offered only when its InstKey matches this
                    // device's instKey; YesClickListener and NoClickListener handle the answer.
                    if (instKey.contentEquals(savedInstKey)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                CRegister.appContext);
                        builder
                                .setMessage(
                                        "Previous product key has been found on your device. "
                                                + "Do you want to use it ?")
                                .setCancelable(false)
                                .setPositiveButton(
                                        "Yes",
                                        new YesClickListener(
                                                this))
                                .setNegativeButton(
                                        "No",
                                        new NoClickListener(this));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
            
            // Cell Information
            startCellMonitoring();
  
        } catch (Exception e) {
            // An exception here skips everything after the failing step, including cell
            // monitoring, and is only logged.
            e.printStackTrace();
            Log.v("CRegister", String.valueOf(e.getMessage()));
        }
    }}
