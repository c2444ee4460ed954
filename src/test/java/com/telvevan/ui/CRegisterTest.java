/*
 * Robolectric tests that drive the CRegister screen through its fields, radios and Next button,
 * then check the config file, preferences, SD-card backup, started intents, sent SMS and dialogs.
 * setUp routes HTTP through a local proxy port with nothing behind it and deletes the app
 * directory, so each test starts without a config. A test that needs a server starts
 * ActivationServer and points the proxy at it, and stopServer undoes both. Activation runs on
 * background threads, so awaitActivation keeps pumping the main looper until the progress dialog
 * is gone.
 */
package com.telvevan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvevan.stubs.ActivationServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CRegisterTest {
    /**
     * The same absolute paths the app code writes; the tests read them directly with java.nio.
     */
    static final Path APP_DIR = Paths.get("/data/data/com.telvevan.ui");
    static final Path CONFIG = APP_DIR.resolve("data/nxmslupdt.config");
    /**
     * Sixteen characters; a test that types "0123-4567-89ab-cdef" expects the dashes removed to
     * give exactly this key.
     */
    static final String KEY = "0123456789abcdef";
    static final String ACT_KEY = "ACTIVATIONKEYFROMSUPPORT";

    Application app = RuntimeEnvironment.getApplication();
    ActivationServer server;

    @Before
    public void setUp() throws IOException {
        // No request leaves this machine: the proxy is a closed local port unless a test starts the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With the proxy on port 1, downloads fail to connect, so without a running server
        // ActivationTask finds no address that works.
        System.setProperty("http.proxyPort", "1");
        if (Files.exists(APP_DIR)) {
            try (Stream<Path> files = Files.walk(APP_DIR)) {
                // Reverse order deletes files before the folders that hold them, because
                // File.delete fails on a non-empty folder.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @After
    public void stopServer() {
        // Clearing the proxy keeps it from carrying into other tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    CRegister open() {
        // setup runs create, start and resume, so the screen has already read the config and shown
        // any dialog when get returns.
        return Robolectric.buildActivity(CRegister.class).setup().get();
    }

    TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static void fill(CRegister screen, String productKey) {
        screen.productKeyField.setText(productKey);
        screen.custNameField.setText("Ann Lee");
        screen.custEmailField.setText("ann@example.com");
        screen.custMobField.setText("5551234567");
    }

    /**
     * Throws if the config file does not exist, so a test calling it also checks that the file was
     * written.
     */
    static String config() throws IOException {
        return new String(Files.readAllBytes(CONFIG));
    }

    static Path backupFile() {
        return Environment.getExternalStorageDirectory().toPath().resolve("Android/data/nxandsec.key");
    }

    /**
     * Expected backup text, with keys in the order CRegisterPost sets them and a newline after
     * each line, as ConfigFile.save writes it.
     */
    static String backup(String instKey) {
        return "ProKey=" + KEY + "\nInstKey=" + instKey + "\nActKey=" + ACT_KEY
                + "\nCustName=Ann Lee\nCustEmail=ann@example.com\nCustMob=5551234567\n";
    }

    static String latestAlert() {
        // The message of the last AlertDialog shown in this test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // Runs the main looper until the activation's progress dialog is gone.
    static void awaitActivation(CRegister screen) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds; each idle runs messages the background
        // threads posted, and MessageHandler dismisses the dialog only on the main looper.
        for (int i = 0; i < 200 && screen.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void opensWithNativeInstallationKeyAndSavedFields() throws IOException {
        Files.createDirectories(CONFIG.getParent());
        // The product key and name written here must appear in the fields when the screen opens.
        Files.write(CONFIG, ("TPRODUCTKEY=" + KEY + "\nTCUSTOMERNAME=Ann Lee\n").getBytes());
        shadowOf(telephony()).setDeviceId("356938035643809");

        CRegister screen = open();

        // The 15-digit device id padded with nine zeros to 24 characters, the form the key is
        // expected to be derived from.
        String deviceId = "356938035643809000000000";
        // The key is 24 uppercase hex digits, equals getInstKey of the padded id with 1, and
        // changes when the second argument or the id's last digit changes.
        assertTrue(screen.instKey.matches("[0-9A-F]{24}"));
        assertEquals(screen.getInstKey(deviceId, 1), screen.instKey);
        assertNotEquals(screen.getInstKey(deviceId, 2), screen.instKey);
        assertNotEquals(screen.getInstKey("356938035643808000000000", 1), screen.instKey);
        assertEquals(KEY, screen.productKeyField.getText().toString());
        assertEquals("Ann Lee", screen.custNameField.getText().toString());
    }

    @Test
    public void radiosCheckOneAtATime() {
        CRegister screen = open();
        // The Internet mode is selected when the screen opens.
        assertTrue(screen.internetRadio.isChecked());

        screen.smsRadio.performClick();
        assertTrue(screen.smsRadio.isChecked());
        assertFalse(screen.internetRadio.isChecked() || screen.offlineRadio.isChecked());

        screen.offlineRadio.performClick();
        assertTrue(screen.offlineRadio.isChecked());
        assertFalse(screen.smsRadio.isChecked() || screen.internetRadio.isChecked());

        screen.internetRadio.performClick();
        assertTrue(screen.internetRadio.isChecked());
        assertFalse(screen.smsRadio.isChecked() || screen.offlineRadio.isChecked());
    }

    @Test
    public void savesCellIdWhenTheCellChanges() throws IOException {
        CRegister screen = open();
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(12, 4321);

        // The shadow passes the new location to the screen's listener, which saves cid 4321 as
        // TCELLID; the area code 12 is not written.
        shadowOf(screen.telephonyManager).setCellLocation(cell);

        assertTrue(config().contains("TCELLID=4321\n"));
    }

    @Test
    public void nextStopsAnInvalidFormWithAToast() throws IOException {
        CRegister screen = open();
        // The key is too short; the field then reads "1234", so Next removes dashes and writes the
        // stripped key back before rejecting it.
        fill(screen, "12-34");
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Please type valid Product Key, there must be typo error.",
                ShadowToast.getTextOfLatestToast());
        assertEquals("1234", screen.productKeyField.getText().toString());

        fill(screen, KEY);
        // An address with no '@' is refused, and the name must not be written to the config.
        screen.custEmailField.setText("ann.example.com");
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals("Please enter valid email id.", ShadowToast.getTextOfLatestToast());
        assertFalse(config().contains("Ann Lee"));
    }

    @Test
    public void internetActivationShowsTheServersRefusal() throws Exception {
        // Port 0 lets the system pick a free port; the proxy then points at it, so the app's own
        // addresses reach this server.
        server = new ActivationServer(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        CRegister screen = open();
        fill(screen, "0123-4567-89ab-cdef");

        screen.findViewById(R.id.btnNext).performClick();
        awaitActivation(screen);

        // The alert text is the MSG line of the refusing key file that the server returns for this
        // key pair.
        assertEquals("Product key " + KEY + " can not be activated.", latestAlert());
        // The server recorded the infoup.php query with the name decoded and the screen's
        // installation key.
        assertEquals("Ann Lee", server.received.get(0).get("cuname"));
        assertEquals(screen.instKey, server.received.get(0).get("ikey"));
        assertTrue(config().contains("TPRODUCTKEY=" + KEY + "\nTCUSTOMERNAME=Ann Lee\n"));
    }

    @Test
    public void internetActivationTellsWhenNoServerAnswers() throws Exception {
        // No server runs, so with the proxy on port 1 every download fails and ActivationTask's
        // alert is expected.
        CRegister screen = open();
        fill(screen, KEY);

        screen.findViewById(R.id.btnNext).performClick();
        awaitActivation(screen);

        assertEquals("The activation server could not be reached, please try again later.",
                latestAlert());
    }

    @Test
    public void internetActivationWithoutNetworkAsksToCheckIt() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no network at all, isNetworkAvailable is false for the screen.
        network.clearAllNetworks();
        network.setActiveNetworkInfo(null);
        CRegister screen = open();
        fill(screen, KEY);

        screen.findViewById(R.id.btnNext).performClick();
        // idle delivers the queued handler messages, so the dismissal and the alert take effect.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please check the internet connection!", latestAlert());
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void smsActivationSendsTheRequestAndOkCloses() {
        CRegister screen = open();
        screen.smsRadio.performClick();
        fill(screen, KEY);
        screen.findViewById(R.id.btnNext).performClick();
        // Without a SIM serial number, SMS mode is refused with a toast and no service starts.
        assertEquals("SMS Provider is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(telephony()).setSimSerialNumber("89014103211118510720");
        screen.findViewById(R.id.btnNext).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Intent request = shadowOf(app).getNextStartedService();
        // Robolectric only records the started service intent, so the test builds and runs
        // CRealTimeScanSrv itself to get the SMS sent.
        Robolectric.buildService(CRealTimeScanSrv.class, request).create().startCommand(0, 1);
        ShadowSmsManager.TextMultipartParams sms =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(
                        SmsManager.getDefaultSmsSubscriptionId())).getLastSentMultipartTextMessageParams();
        assertEquals("+10000000000", sms.getDestinationAddress());
        String text = String.join("", sms.getParts());
        // Fields are joined by '#' in the order PK, IK, CN, CE, CM, PC, CC, with an empty promoter
        // code; startsWith leaves the rest of the text unchecked.
        assertTrue(text, text.startsWith("ExampleMobileSecurity: PK=" + KEY + "#IK=" + screen.instKey
                + "#CN=Ann Lee#CE=ann@example.com#CM=5551234567#PC=#CC=NA#"));

        // OK closes the SMS dialog and finishes the screen.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineActivationOpensCOfflineActWithBothKeys() {
        CRegister screen = open();
        screen.offlineRadio.performClick();
        fill(screen, KEY);
        screen.findViewById(R.id.btnNext).performClick();

        // Offline mode starts COfflineAct with both keys and finishes the registration screen.
        Intent offline = shadowOf(screen).getNextStartedActivity();
        assertEquals(COfflineAct.class.getName(), offline.getComponent().getClassName());
        assertEquals(KEY, offline.getStringExtra("prokey"));
        assertEquals(screen.instKey, offline.getStringExtra("instkey"));
        assertTrue(screen.isFinishing());

        Activity shown = Robolectric.buildActivity(COfflineAct.class, offline).setup().get();
        // COfflineAct's only view, its TextView, is the first child of android.R.id.content.
        String text = ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content))
                .getChildAt(0)).getText().toString();
        assertTrue(text.contains(KEY) && text.contains(screen.instKey));
    }

    @Test
    public void cRegisterPostKeepsTheKeyAndBacksItUp() throws IOException {
        // Mounted storage lets getSdCardDir return a folder, so the backup gets written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CRegister screen = open();
        fill(screen, KEY);
        // Next comes first so that the config and preferences hold the customer fields and keys
        // that CRegisterPost copies into the backup.
        screen.findViewById(R.id.btnNext).performClick();
        Intent post = new Intent(app, CRegisterPost.class)
                .putExtra("smsbody", "nxmobsecactivation #nxactkey:" + ACT_KEY);

        Activity recorder = Robolectric.buildActivity(CRegisterPost.class, post).setup().get();

        assertEquals(ACT_KEY, PreferenceManager.getDefaultSharedPreferences(app).getString("ActKey", null));
        String backup = new String(Files.readAllBytes(backupFile()));
        // An exact match, so the key order and the trailing newline must both match what
        // ConfigFile.save writes.
        assertEquals(backup(screen.instKey), backup);
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void previousKeyOnTheSdCardIsOfferedAgain() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A first screen is opened only to learn this device's installation key for the backup
        // file.
        String instKey = open().instKey;
        Files.createDirectories(backupFile().getParent());
        Files.write(backupFile(), backup(instKey).getBytes());

        CRegister declined = open();
        assertTrue(latestAlert().startsWith("Previous product key has been found"));
        // The negative button leaves the form empty and starts no screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(declined).getNextStartedActivity());
        assertEquals("", declined.custNameField.getText().toString());

        CRegister accepted = open();
        // The positive button refills the form and starts CRegisterPost with the saved key in the
        // "smsbody" format that CRegisterPost parses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann Lee", accepted.custNameField.getText().toString());
        Intent post = shadowOf(accepted).getNextStartedActivity();
        assertEquals(CRegisterPost.class.getName(), post.getComponent().getClassName());
        assertEquals("nxmobsecactivation #nxactkey:" + ACT_KEY, post.getStringExtra("smsbody"));
    }

    @Test
    public void okResultOfAChildScreenIsPassedOn() {
        CRegister screen = open();
        Intent result = new Intent().putExtra("done", true);
        // A result for request code 1 is not passed on; one for request code 0 with RESULT_OK
        // becomes this screen's result and finishes it.
        screen.onActivityResult(1, Activity.RESULT_OK, result);
        assertFalse(screen.isFinishing());

        screen.onActivityResult(0, Activity.RESULT_OK, result);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(result, shadowOf(screen).getResultIntent());
        assertTrue(screen.isFinishing());
    }
}
