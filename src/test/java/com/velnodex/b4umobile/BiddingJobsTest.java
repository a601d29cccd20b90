/*
 * Exercises the reverse-bidding screens against the server: the three-row bid list reached from
 * the tab, the drawer and the category banners, and the bid detail with its countdown, amount
 * checks and confirm dialog. It covers the replies for success, too few credits, an expired
 * session and a reply that arrives after leaving. Helpers open a row's detail, type into the
 * detail's own amount field and read visibility inside big_container. leaveBeforeTheReply pauses
 * the Volley queue so a bid can be left before its reply. IabHelper.answer is static and is
 * cleared after every test, so a purchase answer never carries into the next.
 */
package com.velnodex.b4umobile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.networkUtil.IndeterminateTransparentProgressDialog;
import com.velnodex.b4umobile.networkUtil.VolleySingleton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;

import util.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BiddingJobsTest {

    @After
    public void unpaid() {
        IabHelper.answer = null;
    }

    private static RecyclerView bids(Host host) {
        // The lambda yields null until the list is on screen with exactly three children, so the
        // caller gets a filled list rather than one still loading.
        return host.await("bids", () -> {
            RecyclerView r = (RecyclerView) host.view(R.id.recyclerViewReverseBidding);
            return r != null && r.isShown() && r.getChildCount() == 3 ? r : null;
        });
    }

    private static String row(RecyclerView bids, int i) {
        View v = bids.getChildAt(i);
        // Joins the row's amount and button text, e.g. "AED 4999 Bid now" for an open bid or "AED
        // 1999 Closed".
        return ((TextView) v.findViewById(R.id.txtAmount)).getText() + " " + ((TextView) v.findViewById(R.id.btnBid)).getText();
    }

    /** Opens the bid at this row of the list from tab 1. */
    private static Host openBid(Host host, int i) {
        host.click(R.id.reverse_bidding);
        bids(host).getChildAt(i).findViewById(R.id.btnBid).performClick();
        host.step();
        return host;
    }

    /** Types the bid amount (the list's rows below the detail have a txtAmount too). */
    private static Host amount(Host host, String amount) {
        ((EditText) host.activity().findViewById(R.id.big_container).findViewById(R.id.txtAmount)).setText(amount);
        // Returns the host so a call can chain, as in amount(host, "17").click(R.id.btnSubmit).
        return host;
    }

    private static boolean shown(Host host, int id) {
        // Searches only inside big_container, so rows of the list below the detail with the same
        // ids don't count.
        return host.activity().findViewById(R.id.big_container).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Places a bid and goes back from the bid before the reply comes (a slow network). */
    private static void leaveBeforeTheReply(Host host, String amount) {
        RequestQueue network = VolleySingleton.getInstance(host.app).getRequestQueue();
        // Stopping the queue keeps the bid request from being dispatched until start() below.
        network.stop();
        amount(host, amount).click(R.id.btnSubmit);
        ((android.app.AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the confirm click's work, so the request is queued before
        // the bid is left.
        shadowOf(Looper.getMainLooper()).idle();
        host.activity().onBackPressed();
        // Restarting only after onBackPressed makes the reply land once the detail is gone.
        network.start();
    }

    @Test
    public void bidListShowsOpenAndClosedBidsFromTabDrawerAndBanner() {
        Host host = new Host().loggedIn("971500000001", "password1", null);
        host.click(R.id.reverse_bidding);
        RecyclerView list = bids(host);
        assertEquals("AED 4999 Bid now", row(list, 0));
        assertEquals("AED 1299 Bid now", row(list, 1));
        assertEquals("AED 1999 Closed", row(list, 2));
        Dialog loading = null;
        // The last progress dialog of that class is the list's loading indicator. Back can cancel
        // it, but a touch outside it can't.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof IndeterminateTransparentProgressDialog) loading = d;
        assertTrue(shadowOf(loading).isCancelable());
        assertFalse(shadowOf(loading).isCancelableOnTouchOutside());

        host.click(R.id.cat).item(R.id.left_drawer, 2);
        assertEquals("AED 1999 Closed", row(bids(host), 2));

        // The category list is complete at 14 entries, and its item 2 is the bidding banner.
        host.click(R.id.cat).await("the banners", () -> ((ListView) host.view(R.id.listView2)).getCount() == 14);
        host.item(R.id.listView2, 2);
        assertEquals("AED 4999 Bid now", row(bids(host), 0));
    }

    @Test
    public void loggedOutBidListLeadsToTheLogin() {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        host.click(R.id.reverse_bidding);
        RecyclerView list = bids(host);
        assertEquals("AED 1299 Bid now", row(list, 1));
        list.getChildAt(1).findViewById(R.id.btnBid).performClick();
        host.step();
        assertTrue(host.view(R.id.et_pass).isShown());
    }

    @Test
    public void bidDetailCountsDownPlacesABidAndBidsAgain() {
        Host host = openBid(new Host().loggedIn("971500000001", "password1", null), 0);
        // Reads the first listing from the server to get the end date and time the countdown is
        // measured against.
        JsonNode bid = Host.post("reverse-bidding", "language", "english").get("result").get("listing").get(0);
        LocalDateTime end = LocalDateTime.parse(bid.get("end_date").asText() + "T" + bid.get("end_time").asText());
        // toDays truncates: an end 3 days and 5 hours away must show "3".
        assertEquals(String.valueOf(Duration.between(LocalDateTime.now(), end).toDays()), host.text(R.id.txtDays));
        String seconds = host.text(R.id.txtSeconds);
        // 1.5 s of looper time must move the seconds field on.
        host.run(1500);
        assertNotEquals(seconds, host.text(R.id.txtSeconds));

        amount(host, "17").click(R.id.btnSubmit);
        assertTrue(host.screen().contains("Do you want to place this bid?"));
        host.press(DialogInterface.BUTTON_POSITIVE);
        host.awaitText("Your bid of 17 has been placed");
        // For this user the server reports 20.00 credits before any bid, and the header must read
        // 19.00 after this one.
        host.awaitText("Credit: 19.00");
        assertTrue(shown(host, R.id.btnBidAgain));
        // A placed bid hides the submit button and the amount field and offers Bid again, which
        // restores them.
        assertFalse(shown(host, R.id.btnSubmit) || shown(host, R.id.txtAmount));

        host.click(R.id.btnBidAgain);
        assertTrue(shown(host, R.id.btnSubmit) && shown(host, R.id.txtAmount) && shown(host, R.id.txtDays));
        assertFalse(shown(host, R.id.btnBidAgain));
        assertEquals("Bid ends in", host.text(R.id.bidDescription));

        // Leaving a second bid before its reply must bring back the unchanged list.
        leaveBeforeTheReply(host, "18");
        host.run(500);
        assertEquals("AED 4999 Bid now", row(bids(host), 0));
    }

    @Test
    public void emptyOrZeroAmountIsRefusedAndAClosedBidShowsItsClosingAmount() {
        Host host = openBid(new Host().loggedIn("971500000001", "password1", null), 1);
        // An empty amount and then 0 are each refused with their own dialog before any confirm.
        host.click(R.id.btnSubmit);
        assertTrue(host.screen().contains("Please enter an amount."));
        host.press(DialogInterface.BUTTON_POSITIVE);
        amount(host, "0").click(R.id.btnSubmit);
        assertTrue(host.screen().contains("The amount must be more than 0."));
        host.press(DialogInterface.BUTTON_POSITIVE);
        // An eleven-digit amount passes the checks and reaches the confirm dialog. After it is
        // cancelled the server's credits must still be 20.00.
        amount(host, "12345678901").click(R.id.btnSubmit);
        assertTrue(host.screen().contains("Do you want to place this bid?"));
        host.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("20.00", Host.post("getProfile", "key", CampaignApplication._user.getLoginkey(), "language", "english")
                .get("result").get("credits").asText());

        host.click(R.id.btnBack);
        // Row 2 is the closed bid. Its detail shows the closing figure instead of a countdown, and
        // its button reads Back.
        bids(host).getChildAt(2).findViewById(R.id.btnBid).performClick();
        host.step();
        assertEquals("137", host.text(R.id.txtDays));
        assertTrue(host.text(R.id.bidDescription).startsWith("This bid is closed."));
        assertFalse(shown(host, R.id.txtAmount) || shown(host, R.id.txtHours));
        assertEquals("Back", host.text(R.id.btnSubmit));
    }

    @Test
    public void aReplyAfterLeavingTheBidIsDroppedAndItsCountdownStops() {
        Host host = openBid(new Host().loggedIn("971500000002", "password2", null), 0);
        TextView seconds = (TextView) host.view(R.id.txtSeconds);
        // The seconds view is kept from the detail before leaving, to check later that it stops.
        leaveBeforeTheReply(host, "5");
        String shown = seconds.getText().toString();
        host.run(1500);
        // The late reply must open no dialog, and the kept seconds text must not move in 1.5 s.
        assertNull(host.dialog());
        assertEquals(shown, seconds.getText().toString());
        assertEquals("AED 4999 Bid now", row(bids(host), 0));
    }

    @Test
    public void headerOpensTheBidAsACampaign() {
        Host host = openBid(new Host().loggedIn("971500000001", "password1", null), 0);
        host.click(R.id.headerLayout);
        // Tapping the header opens the bid as a campaign page with its title, price and bonus.
        String screen = host.awaitText("iPhone 15 Pro");
        assertTrue(screen.contains("AED 4999"));
        assertTrue(screen.contains("0.50 bonus credits"));
    }

    @Test
    public void tooFewCreditsOfferToBuyCreditWithoutReloadingAQuestion() {
        Host host = openBid(new Host().loggedIn("971500000002", "password2", null), 0);
        // User 2 has too few credits for this bid, so the reply offers Buy credit, which leads to
        // the payment methods.
        amount(host, "5").click(R.id.btnSubmit).press(DialogInterface.BUTTON_POSITIVE);
        host.awaitText("You do not have enough credits to place this bid");
        host.tap("Buy credit");
        assertTrue(host.awaitText("Payment method").contains("Google Play\nNexxus"));

        // From here on the billing helper answers any purchase with a Purchase for the asked sku,
        // keeping the given payload.
        IabHelper.answer = (sku, payload) -> new util.Purchase(sku, "GPA.3", payload);
        host.click(R.id.pay_google).await("packages", () -> host.screen().contains("Gold Pack"));
        host.item(R.id.listview, 0);
        host.awaitText("Payment successful. 10.00 credits have been added.");
        host.press(DialogInterface.BUTTON_POSITIVE).coverAndReturn();
        String screen = host.run(500).screen();
        // After the purchase the header shows 10.00 and the package chooser stays, with no
        // question loaded over it.
        assertTrue(screen.contains("Credit: 10.00") && screen.contains("Choose a package"));
    }

    @Test
    public void expiredSessionHandsToTheLogin() {
        Host host = openBid(new Host().loggedIn("971500000001", "password1", null), 0);
        // Logging out on the server voids the key the app holds, so the next bid gets the
        // session-expired reply.
        Host.post("logout", "key", CampaignApplication._user.getLoginkey(), "language", "english");
        amount(host, "5").click(R.id.btnSubmit).press(DialogInterface.BUTTON_POSITIVE);
        host.awaitText("Please log in to continue.");
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.view(R.id.et_pass).isShown());
    }
}
