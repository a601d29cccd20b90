package com.velnodex.b4umobile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.fragments.CreditHistoryFragment;
import com.velnodex.b4umobile.fragments.CreditUsageHistory;
import com.velnodex.b4umobile.fragments.EditProfileFragment;
import com.velnodex.b4umobile.fragments.ForgotPass1;
import com.velnodex.b4umobile.fragments.LoginFragment;
import com.velnodex.b4umobile.fragments.Payment;
import com.velnodex.b4umobile.fragments.SettingFragment;
import com.velnodex.b4umobile.models.CategoriesObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.Permission;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Captured when JUnit creates the instance for each test, so restoreLocale puts back the
     * default in effect before that test and a changed default does not leak into the next test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private Host loggedIn() {
        return new Host().loggedIn("971500000001", "password1", null);
    }

    @Test
    public void editProfileShowsTheProfileAndSavesIt() {
        Host host = loggedIn();
        // Drawer position 4 is expected to open the edit-profile screen, as the fields asserted
        // below show.
        host.item(R.id.left_drawer, 4);
        // The country list arrives later than the screen, so the test waits for the spinner text
        // before reading the other fields and the dialog.
        host.await("countries", () -> host.text(R.id.spinner).equals("United Arab Emirates"));
        assertEquals("Test User", host.text(R.id.et_name));
        assertEquals("test.user@example.com", host.text(R.id.et_email));
        assertEquals("971500000001", host.text(R.id.tv_phone));
        assertEquals("1990-01-15", host.text(R.id.tv_dob));
        assertEquals("United Arab Emirates", host.text(R.id.tv_nationality));
        assertTrue(((RadioButton) host.view(R.id.rb_male)).isChecked());

        ListView countries = ((AlertDialog) host.click(R.id.ll_select_cntry).dialog()).getListView();
        // List position 2 is Egypt, which the server stores as country "3", as the last assertion
        // checks.
        countries.performItemClick(null, 2, 2);
        assertEquals("Egypt", host.text(R.id.spinner));
        host.type(R.id.et_name, "Renamed User").click(R.id.savechanges);
        host.awaitText("Your profile has been updated");
        // The drawer header shows the name too; waiting for it proves the saved name reached the
        // rest of the app, not just the form.
        host.await("header", () -> host.text(R.id.wellcome_name).equals("Renamed User"));
        assertEquals("3", profileAtServer().get("country").asText());
    }

    @Test
    public void editProfileShowsTheServerRefusal() {
        Host host = loggedIn();
        host.item(R.id.left_drawer, 4);
        host.type(R.id.et_email, "second.user@example.com").click(R.id.savechanges);
        host.awaitText("This e-mail is already registered");
        assertEquals("test.user@example.com", profileAtServer().get("email").asText());
    }

    /**
     * Logs in again by a direct request and reads getProfile with the returned loginkey, so
     * assertions see what the backend stored rather than what the screen shows.
     */
    private static JsonNode profileAtServer() {
        JsonNode user = Host.post("login", "phone", "971500000001", "password", "password1", "language", "english").get("result");
        return Host.post("getProfile", "key", user.get("loginkey").asText(), "language", "english").get("result");
    }

    @Test
    public void editProfileSavesAPickedPicture() throws Exception {
        Host host = loggedIn();
        // Granted up front so the tap on the picture can start the picker; the test expects the
        // next activity started for a result to be ACTION_GET_CONTENT.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.item(R.id.left_drawer, 4);
        host.click(R.id.img_profile);
        ShadowActivity.IntentForResult pick = shadowOf(host.activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        byte[] picture = "a picked picture".getBytes();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver must serve these bytes for the URI before the result is delivered,
        // because the app reads the picked picture through it.
        shadowOf(host.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(host.activity()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Lets the app handle the delivered result before saving.
        host.step();
        host.click(R.id.savechanges).awaitText("Your profile has been updated");

        // The saved image URL must point under /images/avatar-1-, and downloading it must give
        // back exactly the picked bytes.
        String image = profileAtServer().get("image").asText();
        assertTrue(image, image.contains("/images/avatar-1-"));
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        Host host = loggedIn();
        host.click(R.id.btn_more);
        // rows[i] must open screens[i], so both arrays keep the same order and length.
        int[] rows = {R.id.layout_editprofile, R.id.change_password, R.id.layout_view_history, R.id.layout_view_usage_history, R.id.packages};
        Class<?>[] screens = {EditProfileFragment.class, ForgotPass1.class, CreditHistoryFragment.class, CreditUsageHistory.class, Payment.class};
        for (int i = 0; i < rows.length; i++) {
            host.click(rows[i]);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(host.fragment(R.id.big_container)));
            // Drawer position 10 brings back the settings screen, so the next row can be clicked.
            host.item(R.id.left_drawer, 10);
        }
    }

    @Test
    public void settingsAskALoggedOutUserToLogIn() {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        host.click(R.id.btn_more);
        // The edit-profile row comes last: its login dialog stays open, so BUTTON_POSITIVE below
        // presses its login button and LoginFragment must follow.
        for (int row : new int[]{R.id.change_password, R.id.layout_view_history, R.id.layout_view_usage_history, R.id.packages, R.id.layout_editprofile}) {
            host.click(row).awaitText("Please log in to proceed.");
            if (row != R.id.layout_editprofile) host.dialog().dismiss();
        }
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.fragment(R.id.big_container) instanceof LoginFragment);
    }

    @Test
    public void tellAFriendSharesTheStoreLink() {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        host.click(R.id.btn_more).click(R.id.tell_friend);
        // host.outside collects the intents the app sends out; the share is the last one.
        Intent share = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.velnodex.b4umobile"));
    }

    @Test
    public void feedbackMailsTheServerAddress() {
        Host host = loggedIn();
        host.click(R.id.btn_more);
        // The recipient is the contact address from the server, so the test waits until the static
        // field is filled before tapping feedback.
        host.await("contact info", () -> !SettingFragment.serverEmailAdress.isEmpty());
        host.click(R.id.feedback);
        assertArrayEquals(new String[]{"support@example.com"}, mailTo(host));
        // The Google payment screen offers a second mail path, and it must use the same address.
        host.click(R.id.packages).click(R.id.pay_google).click(R.id.bg);
        assertArrayEquals(new String[]{"support@example.com"}, mailTo(host));
    }

    /**
     * Takes the last outgoing intent, which must be a chooser wrapping an ACTION_SEND mail, and
     * returns that mail's recipients.
     */
    private static String[] mailTo(Host host) {
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
    }

    @Test
    public void aboutUsShowsTheContentPage() {
        Host host = loggedIn();
        host.item(R.id.left_drawer, 9).awaitText("About Us");
        // The page is loaded from Host.SERVER, so the WebView's last URL must be the about-us path
        // on it.
        assertEquals(Host.SERVER + "/pages/about-us", shadowOf((WebView) host.view(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void programsShowTodayAndTomorrow() {
        Host host = loggedIn();
        host.item(R.id.left_drawer, 6);
        String today = host.awaitText("Morning Show");
        // Today's list must hold the 08:00 and Movie Night entries and nothing from the other day.
        assertTrue(today, today.contains("08:00") && today.contains("Movie Night") && !today.contains("Classic Cinema"));
        RadioGroup days = (RadioGroup) host.view(R.id.radioGroup);
        ((RadioButton) days.getChildAt(1)).performClick();
        String tomorrow = host.awaitText("Quiz Hour");
        assertFalse(tomorrow, tomorrow.contains("Morning Show"));
        ((RadioButton) days.getChildAt(0)).performClick();
        assertFalse(host.awaitText("Morning Show").contains("Quiz Hour"));
        // while a day is on its way, the grid can be scrolled; days left before their programmes arrive add none of them
        ((RadioButton) days.getChildAt(1)).performClick();
        ((GridView) host.view(R.id.gridview)).scrollListBy(300);
        ((RadioButton) days.getChildAt(0)).performClick();
        ((RadioButton) days.getChildAt(1)).performClick();
        // Only the last chosen day may show; programmes of the day left while loading must not be
        // mixed in.
        String only = host.awaitText("Quiz Hour");
        assertFalse(only, only.contains("Morning Show"));
    }

    @Test
    public void aProgrammePageThatFailedIsAskedForAgain() {
        Host host = loggedIn();
        host.item(R.id.left_drawer, 6).awaitText("Morning Show");
        GridView grid = (GridView) host.view(R.id.gridview);
        // Selection 9 reaches the end of the grid and asks for the next page while the server is
        // down, so Programme 35 must not appear.
        offline(host, () -> grid.setSelection(9));
        assertFalse(host.awaitText("Network Error").contains("Programme 35"));
        // scrolled away from the end and back, the page is asked for again
        grid.setSelection(0);
        // Lets the grid settle at the top before returning to the end, which asks for the page
        // again.
        host.step();
        grid.setSelection(9);
        host.awaitText("Programme 35");
    }

    @Test
    public void programmesAskALoggedOutUserAgainWhenShownAgain() {
        // Banner 1 opens the programmes, which ask for a login.
        Host host = loggedOutAt(1);
        // Opening login and then going back shows the programmes again, and they must ask for a
        // login once more.
        host.press(DialogInterface.BUTTON_POSITIVE).click(R.id.forget_password);
        host.activity().onBackPressed();
        host.awaitText("Login required");
    }

    /** Runs the steps with the backend stand-in down, so that each request ends in a network error; the stand-in comes back anew, where the user logs in again. */
    private static void offline(Host host, Runnable steps) {
        // The port follows the last colon of SERVER; a SERVER ending in ":8080" gives 8080.
        int port = Integer.parseInt(Host.SERVER.substring(Host.SERVER.lastIndexOf(':') + 1));
        StubServer.start(port).stop();
        try {
            steps.run();
            // Lets the failing requests finish while the server is still down.
            host.step();
        } finally {
            StubServer.start(port);
            host.storedUser("971500000001", "password1");
        }
    }

    @Test
    public void videoBannerListsTheVideoCategories() {
        Host host = loggedIn();
        banner(host, 0);
        String screen = host.awaitText("Movie Trailers");
        // Banner 0 lists the video categories, which must include Music and leave out Arabic
        // Films.
        assertTrue(screen, screen.contains("Music") && !screen.contains("Arabic Films"));
    }

    @Test
    public void aCategoryListsItsVideosAndAVideoPlaysInTheVimeoPlayer() {
        Host host = loggedIn();
        host.item(R.id.left_drawer, 7).awaitText("Movie Trailers");
        host.item(R.id.gridview, 0);
        String videos = host.awaitText("Trailer One");
        assertTrue(videos, videos.contains("02:10") && videos.contains("Trailer Two") && !videos.contains("Live Concert"));
        // Clicks the grid's first child with that position's item id, as a real tap would report
        // it.
        AdapterView<?> grid = host.fragment(R.id.big_container).getView().findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        // The player WebView appears only after the click is handled, so it is awaited rather than
        // looked up at once.
        WebView player = host.await("player", () -> (WebView) host.view(R.id.web));
        assertTrue(shadowOf(player).getLastLoadedUrl().startsWith("http://player.vimeo.com/video/76979871?"));
    }

    @Test
    public void videosAskALoggedOutUserToLogIn() {
        Host host = loggedOutAt(0);
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.fragment(R.id.big_container) instanceof LoginFragment);
    }

    /** A logged-out user taps a banner of the categories, and the screen it opens asks for a login. */
    private static Host loggedOutAt(int banner) {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        banner(host, banner);
        host.awaitText("Login required");
        return host;
    }

    private static void banner(Host host, int position) {
        host.await("banners", () -> {
            // Waits until the list exists, holds more than two items and its first item has a
            // category type, so positions 0 and 1 can be tapped.
            ListView list = (ListView) host.view(R.id.listView2);
            return list != null && list.getCount() > 2 && ((CategoriesObj) list.getItemAtPosition(0)).getCategoryType() != null;
        });
        host.item(R.id.listView2, position);
    }

    @Test
    public void languageRowSwitchesToArabicAndRestartsTheApp() {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        host.click(R.id.btn_more);
        // A checked toggle stands for English on entry.
        assertTrue(((ToggleButton) host.view(R.id.togg)).isChecked());
        Intent restart = switchLanguage(host, R.id.change_lan);
        assertEquals("ar", new LocalPreferences(host.app).getAppLanguage());
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // The restart intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());

        // A new Host launch stands for the restarted app; it must come up with Arabic texts, as
        // the stored preference now says.
        Host restarted = new Host().launch(null);
        restarted.awaitActivity(NonLogedInScreen.class);
        restarted.awaitText("المزيد");
        banner(restarted, 1);
        restarted.awaitText("تسجيل الدخول مطلوب");
    }

    @Test
    public void toggleSwitchesBackToEnglishAndEndsTheSession() {
        Host host = new Host();
        // The stored user and the "ar" preference are set before launch, so the app starts logged
        // in and in Arabic.
        host.storedUser("971500000001", "password1");
        new LocalPreferences(host.app).saveAppLanguage("ar");
        host.launch(null).awaitActivity(MainActivity.class);
        host.click(R.id.btn_more).awaitText("اللغة");
        assertFalse(((ToggleButton) host.view(R.id.togg)).isChecked());
        Intent restart = switchLanguage(host, R.id.togg);
        assertEquals("en", new LocalPreferences(host.app).getAppLanguage());
        // Switching back to English ends the session, so both static fields must be cleared.
        assertNull(CampaignApplication._user);
        assertNull(CampaignApplication.profile);

        Host restarted = new Host().launch(null);
        restarted.awaitActivity(MainActivity.class);
        restarted.awaitText("More");
    }

    /** Taps the view that switches the language; the app then ends its process, which the test keeps alive. */
    private static Intent switchLanguage(Host host, int id) {
        // Kept so the finally block can reinstall it, even when the click throws something else.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every permission check, so installing this manager and the rest of the test
            // run unhindered.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            host.click(id);
            fail("the app went on after switching the language");
        } catch (SecurityException exit) {
            // The app must exit with status 0.
            assertEquals("System.exit(0)", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity the app started before exiting, read from the application's shadow, which
        // is the restart intent.
        return shadowOf(host.app).getNextStartedActivity();
    }
}
