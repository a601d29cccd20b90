/*
 * Robolectric tests that drive the app's account flows end to end against StubServer: where launch
 * lands, login, sign-up with SMS verification, password reset and change, logout and session
 * expiry. Each test builds a Host, which launches the app and waits for an activity, a text or a
 * view, types, clicks, presses dialog buttons and delivers SMS messages. Checks cover the screen,
 * the saved preferences in LocalPreferences and the server's own state through Host.post. The
 * helpers capture the forms the app sends, run a sign-up, read a PIN out of an SMS and reach the
 * login page from the logged-out screen.
 */
package com.velnodex.b4umobile;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.networkUtil.JsonNodeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void launchWithoutStoredUserReachesTheLoggedOutScreen() {
        // With no saved user the app lands on the logged-out screen, and the absent password field
        // shows the login page was not opened.
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        host.awaitText("Categories");
        assertNull(host.view(R.id.et_pass));
    }

    @Test
    public void launchOfflineOpensTheLoginPage() {
        Host host = new Host();
        // The network is removed before launch so that the start-up check already sees no
        // connection.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.launch(null);
        // Offline, the logged-out screen is started with key_load_frag set to 1, which opens the
        // login page.
        assertEquals(1, host.awaitActivity(NonLogedInScreen.class).getIntent().getIntExtra("key_load_frag", 0));
        host.await("login page", () -> host.view(R.id.et_pass));
    }

    @Test
    public void launchWithStoredUserReachesMainActivity() {
        Host host = new Host();
        // A user saved before launch sends the app straight to the main screen, where the profile
        // name comes from the server.
        host.storedUser("971500000001", "password1");
        host.launch(null);
        host.awaitActivity(MainActivity.class);
        host.awaitText("Test User");
    }

    @Test
    public void logInFromTheLoggedOutScreen() {
        Host host = openLogin();
        host.type(R.id.et_email, "971500000001").type(R.id.et_pass, "password1").click(R.id.login);
        host.awaitActivity(MainActivity.class);
        host.awaitText("Test User");
        // After login the preferences hold the user, country AE for the 971 number and a
        // registration id equal to the one StubServer recorded for that phone.
        LocalPreferences prefs = new LocalPreferences(host.app);
        assertEquals("Test User", prefs.getUser().getName());
        assertEquals("AE", prefs.getLogedinUserCountry());
        assertFalse(prefs.getRegistrationID().isEmpty());
        assertEquals(prefs.getRegistrationID(), StubServer.deviceId("971500000001"));
    }

    @Test
    public void logInChecksTheFormAndShowsTheServersRefusal() {
        Host host = openLogin();
        // An empty form is refused on the client with an error on the phone field; a
        // five-character password is refused next, also without a request.
        host.click(R.id.login);
        assertEquals("Please enter your phone number.", String.valueOf(((EditText) host.view(R.id.et_email)).getError()));
        host.type(R.id.et_email, "971500000001").type(R.id.et_pass, "short").click(R.id.login);
        assertEquals("The password must have at least 8 characters.", String.valueOf(((EditText) host.view(R.id.et_pass)).getError()));
        // A well-formed but wrong password reaches the server; its refusal is shown and no user is
        // saved.
        host.type(R.id.et_pass, "password9").click(R.id.login);
        host.awaitText("Wrong phone number or password");
        assertNull(new LocalPreferences(host.app).getUser());
        assertTrue(host.activity() instanceof NonLogedInScreen);
    }

    @Test
    public void inactiveUserLoggingInIsVerifiedByTheSmsReader() {
        Host host = openLogin();
        // The account is registered directly at the server and left inactive, so logging in with
        // it opens the code screen instead of the main screen.
        Host.post("signup", "name", "New User", "phone", "971500000009", "npassword", "password9", "repassword", "password9");
        host.type(R.id.et_email, "971500000009").type(R.id.et_pass, "password9").click(R.id.login);
        host.await("code screen", () -> host.view(R.id.et_cnrm));
        // Capture starts here, so only requests sent after the code screen opened are recorded.
        Map<String, Map<String, String>> sent = sent(host);
        // The SMS from sender 101 carries the PIN; the app reads it and activates the account
        // without any typing.
        host.sms("101", StubServer.lastSms("971500000009"));
        host.awaitText("Your account has been verified. Please log in.");
        assertEquals("971500000009", sent.get("signupActive").get("phone"));
        // the SMS text the screen passes on stays inside the app
        assertEquals(host.app.getPackageName(), shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> "SmsMessage.intent.MAIN".equals(i.getAction())).findFirst().get().getPackage());
        // Closing the success dialog returns to the login page, where the same credentials now
        // succeed.
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.et_email, "971500000009").type(R.id.et_pass, "password9").click(R.id.login);
        host.awaitActivity(MainActivity.class);
        host.awaitText("New User");
    }

    @Test
    public void signUpThenTheCodeCaughtMeanwhileVerifiesAtOnce() {
        Host host = openLogin();
        host.click(R.id.signup);
        // The form waits for the country list to load and show 971, because the phone is typed
        // without its dial code.
        host.await("countries", () -> "971".equals(((EditText) host.view(R.id.country_code)).getText().toString()));
        host.type(R.id.et_name, "Sara Ali").type(R.id.et_email, "sara@example.com").type(R.id.et_phone, "500000007")
                .type(R.id.et_pass, "password7").type(R.id.et_pass_re, "password7").click(R.id.btn_signup);
        host.awaitText("Registration successful. A PIN code has been sent by SMS to 971500000007");
        // The SMS arrives while the success dialog is still open; its PIN must be used as soon as
        // the dialog is closed.
        host.sms("101", StubServer.lastSms("971500000007"));
        // Capture is set up before the dialog is closed, because closing it is what sends
        // signupActive.
        Map<String, Map<String, String>> sent = sent(host);
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.awaitText("Your account has been verified. Please log in.");
        assertEquals("971500000007", sent.get("signupActive").get("phone"));
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.et_email, "971500000007").type(R.id.et_pass, "password7").click(R.id.login);
        host.awaitActivity(MainActivity.class);
        host.awaitText("Sara Ali");
    }

    @Test
    public void codeScreenOpenedWithTheSignupCodeStillTakesAnSmsAndASave() {
        Host host = openLogin();
        String sms = signUp(host, "Sara Ali", "500000007", "password7");
        host.sms("101", sms);
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.awaitText("Your account has been verified. Please log in.");
        host.dialog().dismiss(); // the user stays on the code screen, where the SMS comes once more
        // The same PIN a second time is refused because the account is already active, and Save
        // with the field filled from it gets the same refusal.
        host.sms("101", sms);
        host.awaitText("Invalid verification code");
        host.dialog().dismiss();
        host.click(R.id.savechanges);
        host.awaitText("Invalid verification code");
    }

    @Test
    public void typedCodeVerifiesAfterAWrongOneAndAResend() {
        Host host = openLogin();
        String sms = signUp(host, "Omar", "500000008", "password8");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.await("code screen", () -> host.view(R.id.et_cnrm));
        // Picks a code sure to differ from the real PIN, which is the SMS's last four characters:
        // 1111 is typed only when the SMS ends in 0000.
        host.type(R.id.et_cnrm, sms.endsWith("0000") ? "1111" : "0000").click(R.id.savechanges);
        host.awaitText("Invalid verification code");
        host.dialog().dismiss();
        host.click(R.id.resend_sms_btn); // the stand-in sends the pending PIN again
        // The latest SMS for the number is read after the resend, so the typed code is the one the
        // server now expects.
        host.type(R.id.et_cnrm, pin(StubServer.lastSms("971500000008"))).click(R.id.savechanges);
        host.awaitText("Your account has been verified. Please log in.");
    }

    @Test
    public void forgottenPasswordIsResetWithThePinCaughtFromTheSms() {
        Host host = openLogin();
        host.click(R.id.forget_password);
        host.await("countries", () -> "971".equals(((EditText) host.view(R.id.country_code)).getText().toString()));
        // The phone is typed without its dial code; the confirmation shows the app joined it to
        // 971.
        host.type(R.id.et_phone, "500000001").click(R.id.btn_next);
        host.awaitText("A PIN code has been sent by SMS to 971500000001");
        host.sms("101", StubServer.lastSms("971500000001"));
        host.press(DialogInterface.BUTTON_POSITIVE);
        String pin = pin(StubServer.lastSms("971500000001"));
        // The PIN field must already be filled from the SMS, so only the new password is typed.
        host.await("prefilled PIN", () -> pin.equals(((EditText) host.view(R.id.et_sms_code)).getText().toString()));
        host.type(R.id.et_pass, "newpass12").type(R.id.et_pass_re, "newpass12").click(R.id.savechanges);
        host.awaitText("Your password has been changed. Please log in again.");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.et_email, "971500000001").type(R.id.et_pass, "newpass12").click(R.id.login);
        host.awaitActivity(MainActivity.class);
    }

    @Test
    public void changePasswordFromSettingsRefusesMismatchAndWrongPinThenLogsOut() {
        Host host = new Host();
        JsonNode user = host.storedUser("971500000001", "password1");
        host.launch(null);
        host.awaitActivity(MainActivity.class);
        host.awaitText("Test User");
        host.click(R.id.btn_more).click(R.id.change_password);
        // The phone field is prefilled from the logged-in user, without its dial code.
        host.await("phone prefilled", () -> ((EditText) host.view(R.id.et_phone)).getText().toString().startsWith("500000001"));
        host.click(R.id.btn_next);
        host.awaitText("A PIN code has been sent by SMS to 971500000001");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.await("PIN page", () -> host.view(R.id.et_sms_code));
        // Different passwords are caught on the client, with the error on the repeat field, before
        // any request.
        host.type(R.id.et_sms_code, "0000").type(R.id.et_pass, "newpass12").type(R.id.et_pass_re, "newpass13").click(R.id.savechanges);
        assertEquals("The passwords do not match.", String.valueOf(((EditText) host.view(R.id.et_pass_re)).getError()));
        String sms = StubServer.lastSms("971500000001");
        // With the passwords now matching, the wrong PIN reaches the server and is refused.
        host.type(R.id.et_sms_code, sms.endsWith("0000") ? "1111" : "0000").type(R.id.et_pass_re, "newpass12").click(R.id.savechanges);
        host.awaitText("Invalid PIN code");
        host.dialog().dismiss();
        // An SMS arriving on the PIN page fills the code field at once, which is checked without
        // waiting.
        host.sms("101", sms);
        assertEquals(pin(sms), ((EditText) host.view(R.id.et_sms_code)).getText().toString());
        host.click(R.id.savechanges);
        host.awaitText("Your password has been changed. Please log in again.");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.awaitActivity(NonLogedInScreen.class);
        host.await("login page", () -> host.view(R.id.et_pass));
        assertNull(new LocalPreferences(host.app).getUser());
        // The new password works at the server and the old login key now gets code 310, so
        // changing the password ended the session.
        assertEquals(100, Host.post("login", "phone", "971500000001", "password", "newpass12").get("code").asInt());
        assertEquals(310, Host.post("getProfile", "key", user.get("loginkey").asText()).get("code").asInt());
    }

    @Test
    public void changePasswordOfAUserOfAnotherCountrySendsThatCountryAndTheWholeNumber() {
        Host host = new Host();
        // A user with country id 2 is signed up and activated directly at the server before
        // logging in, so the app holds a user outside the 971 country.
        Host.post("signup", "name", "Saudi User", "phone", "966509660003", "country", "2", "npassword", "password3", "repassword", "password3");
        Host.post("signupActive", "smscode", pin(StubServer.lastSms("966509660003")));
        host.loggedIn("966509660003", "password3", null);
        host.click(R.id.btn_more).click(R.id.change_password);
        host.await("phone prefilled", () -> ((EditText) host.view(R.id.et_phone)).getText().toString().startsWith("509660003"));
        Map<String, Map<String, String>> sent = sent(host);
        host.click(R.id.btn_next);
        host.awaitText("A PIN code has been sent by SMS to 966509660003");
        // The first change-password step carried country 2, the id this user signed up with.
        assertEquals("2", sent.get("forgotChangePasswordStep01").get("country"));
    }

    @Test
    public void logOutFromTheDrawerEndsTheKey() {
        Host host = new Host();
        String key = host.storedUser("971500000001", "password1").get("loginkey").asText();
        host.launch(null);
        host.awaitActivity(MainActivity.class);
        host.awaitText("Test User");
        // Position 11 in the drawer list must be the logout entry for this test to reach the
        // confirmation.
        host.item(R.id.left_drawer, 11);
        host.awaitText("Do you want to log out?");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.awaitActivity(NonLogedInScreen.class);
        host.await("login page", () -> host.view(R.id.et_pass));
        assertNull(new LocalPreferences(host.app).getUser());
        // Polled instead of checked once, as the logout request may still be in flight after the
        // screen changes; 310 is the server's answer for an ended key.
        host.await("key ended", () -> Host.post("getProfile", "key", key).get("code").asInt() == 310);
    }

    @Test
    public void keyEndedAtTheServerExpiresTheSession() {
        Host host = new Host();
        String key = host.storedUser("971500000001", "password1").get("loginkey").asText();
        // The key is ended at the server before launch, so the app's first request with the saved
        // key fails and the expiry dialog appears.
        Host.post("logout", "key", key);
        host.launch(null);
        host.awaitActivity(MainActivity.class);
        host.awaitText("Your session has expired, please login again");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.awaitActivity(NonLogedInScreen.class);
        host.await("login page", () -> host.view(R.id.et_pass));
        assertNull(new LocalPreferences(host.app).getUser());
        // Besides clearing the user, the expiry leaves a flag set in preferences.
        assertTrue(LocalPreferences.getSessionExpired(host.app));
    }

    /** The form of each request the app sends from now on, by endpoint (the last of each). */
    private static Map<String, Map<String, String>> sent(Host host) {
        // A concurrent map lets the test read entries while the listener is adding them.
        Map<String, Map<String, String>> sent = new ConcurrentHashMap<>();
        RequestQueue queue = ((CampaignApplication) host.app).instance.getRequestQueue();
        // The listener stays on the queue for the rest of the test; only JsonNodeRequest bodies
        // are decoded, as URL-encoded forms.
        queue.<JsonNode>addRequestFinishedListener(request -> {
            if (!(request instanceof JsonNodeRequest)) return;
            Map<String, String> form = new HashMap<>();
            try {
                for (String pair : new String(request.getBody(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    // A pair without '=' maps to an empty value: the body "phone=971%2B1&x" gives
                    // phone "971+1" and x "".
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            } catch (Exception e) {
                // A body that cannot be decoded fails the test instead of being skipped.
                throw new AssertionError(e);
            }
            // Keyed by the URL's last path segment, so a URL ending in /signupActive is stored
            // under signupActive, and a later request to the same endpoint replaces the earlier
            // form.
            sent.put(request.getUrl().substring(request.getUrl().lastIndexOf('/') + 1), form);
        });
        return sent;
    }

    /** Signs up from the login page with a UAE number; returns the SMS the stand-in sent. */
    private static String signUp(Host host, String name, String phone, String password) {
        host.click(R.id.signup);
        host.await("countries", () -> "971".equals(((EditText) host.view(R.id.country_code)).getText().toString()));
        host.type(R.id.et_name, name).type(R.id.et_phone, phone).type(R.id.et_pass, password)
                .type(R.id.et_pass_re, password).click(R.id.btn_signup);
        host.awaitText("Registration successful");
        // The number is read back with 971 in front, the dial code the form waited for.
        return StubServer.lastSms("971" + phone);
    }

    private static String pin(String sms) {
        // The PIN is the SMS's last four characters, so a text ending in 4821 gives "4821"; a text
        // shorter than four characters throws.
        return sms.substring(sms.length() - 4);
    }

    /** Logged out, the login page is reached from Settings' "please log in" prompt. */
    private static Host openLogin() {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        host.awaitText("Categories");
        // Change password from the settings while logged out asks the user to log in, and
        // confirming that prompt opens the login page.
        host.click(R.id.btn_more).click(R.id.change_password);
        host.awaitText("Please log in to proceed.");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.await("login page", () -> host.view(R.id.et_pass));
        return host;
    }
}
