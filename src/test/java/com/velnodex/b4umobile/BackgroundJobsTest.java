/*
 * Drives the app's background entry points under Robolectric: GCM pushes handed to
 * PushNotificationService, a token refresh through MyInstanceIDListenerService, and launch intents
 * that carry a campaign id. Each test builds a fresh Host, usually with a stored user, then
 * follows the notification or intent to the screen it opens. push() starts the listener service
 * with the message data and returns the notification posted under id 11. tap() fires that
 * notification's content intent and steps the host, so tests chain push, tap and then wait for the
 * activity or text.
 */
package com.velnodex.b4umobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gms.iid.InstanceID;
import com.velnodex.b4umobile.gcm_notification.MyInstanceIDListenerService;
import com.velnodex.b4umobile.gcm_notification.PushNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @Test
    public void campaignPushOpensTheCampaignsQuestionsFromItsNotification() {
        Host host = new Host();
        host.storedUser("971500000001", "password1");
        Notification n = push(host, "campaignid", "101", "campaignprice", "AED 1.00", "msg_title", "B4U Mobile",
                "message", "New questions in Smartphone Quiz");
        assertEquals("New questions in Smartphone Quiz", n.extras.getString(Notification.EXTRA_TEXT));
        // The latest wake lock created must still be held right after the notification is posted.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Advancing the main looper by a minute runs any delayed work, after which the same lock
        // must be free.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse("the screen is let go", lock.isHeld());
        tap(host, n);
        host.awaitActivity(MainActivity.class);
        host.awaitText("Which company makes the Galaxy phones?");
        host.awaitText("New questions in Smartphone Quiz");
    }

    @Test
    public void plainPushShowsItsDialogByType() {
        Host host = new Host();
        host.storedUser("971500000001", "password1");
        // Each plain push picks its dialog through the type extra. "4" gives the bonus dialog and
        // "2" the low-credit one, while the non-numeric "low" shows the message itself, and its
        // positive button leads to the payment page.
        tap(host, push(host, "msg_title", "B4U Mobile", "message", "You got 2.00 bonus", "type", "4"));
        host.awaitActivity(MainActivity.class);
        host.awaitText("Bonus credits");
        host.press(DialogInterface.BUTTON_POSITIVE);
        tap(host, push(host, "msg_title", "B4U Mobile", "message", "Your credit is low", "type", "2"));
        host.awaitText("Low credit");
        host.press(DialogInterface.BUTTON_POSITIVE);
        tap(host, push(host, "msg_title", "B4U Mobile", "message", "Buy credits now", "type", "low"));
        host.awaitText("Buy credits now");
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.await("payment page", () -> host.view(R.id.pay_google));
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() {
        Host host = new Host();
        // request codes are drawn from 1 to 100, so sixty messages draw some code twice
        for (int i = 0; i < 60; i++) {
            Notification n = push(host, "msg_title", "B4U Mobile", "message", "Message " + i);
            // The saved intent is read right after each post, so a notification whose request code
            // repeats must still carry its own message.
            assertEquals("Message " + i, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("message"));
        }
    }

    @Test
    public void tokenRefreshSendsTheNewTokenForTheLoggedInUser() {
        Host host = new Host();
        host.storedUser("971500000001", "password1");
        host.launch(null);
        host.awaitActivity(MainActivity.class);
        // Logging in at launch registers a token first. The refresh must then send a different one
        // to the server's update_device record for this number, equal to what InstanceID now
        // returns.
        String registered = host.await("registration", () -> new LocalPreferences(host.app).getRegistrationID());
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        String token = host.await("update_device", () -> StubServer.deviceId("971500000001"));
        assertNotEquals(registered, token);
        assertEquals(token, tokenOf(host));
    }

    @Test
    public void deepLinkLaunchShowsThatCampaign() {
        Host host = new Host();
        Intent link = new Intent().putExtra("msisdn", "971500000001").putExtra("cid", "102");
        host.launch(link);
        // Without a stored login the deep link opens the logged-out screen, which must still show
        // campaign 102.
        host.awaitActivity(NonLogedInScreen.class);
        host.awaitText("Scratch and Win a TV");
    }

    @Test
    public void deepLinkLaunchOfALoggedInUserShowsThatCampaign() {
        Host host = new Host();
        host.storedUser("971500000001", "password1");
        host.launch(new Intent().putExtra("msisdn", "971500000001").putExtra("cid", "102"));
        host.awaitActivity(MainActivity.class);
        host.awaitText("Scratch and Win a TV");
    }

    private static String tokenOf(Host host) {
        try {
            return InstanceID.getInstance(host.app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        } catch (java.io.IOException e) {
            // A failed token fetch becomes an AssertionError, so the test fails without declaring
            // IOException.
            throw new AssertionError(e);
        }
    }

    /** A GCM message with this data reaches the app's listener service; returns the notification it posted. */
    private static Notification push(Host host, String... data) {
        Intent message = new Intent();
        // The varargs are read as key/value pairs: ("type", "4") puts one extra type=4, and an odd
        // count throws at data[i + 1].
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(PushNotificationService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 11 is looked up, so each push is expected on that id and a missing notification
        // fails here.
        Notification n = shadowOf(manager).getNotification(11);
        assertNotNull(n);
        return n;
    }

    /** Taps the notification. */
    private static void tap(Host host, Notification n) {
        try {
            n.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The host step follows the send so the intent's target can run before the caller checks
        // the screen.
        host.step();
    }
}
