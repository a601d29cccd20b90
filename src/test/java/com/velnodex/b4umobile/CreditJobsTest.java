/*
 * These Robolectric tests drive the credit screens end to end through Host. They log in, click
 * tabs, drawer items and settings rows, then compare what the list adapters draw with what
 * getProfile reports. Google Play purchases are faked through IabHelper.answer, which a test may
 * set and the @After method resets, so one test's purchase answer cannot reach the next. The
 * paging tests first post extra payments or answers directly with Host.post, so the history runs
 * past one page before they page, search and filter by dates.
 */
package com.velnodex.b4umobile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnodex.b4umobile.networkUtil.JsonNodeRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {

    @After
    public void unpaid() {
        // A null answer means no purchase comes back, which is the case
        // googlePlayPurchaseCreditsOnlyWhenPaid checks before it sets one.
        IabHelper.answer = null;
    }

    private static String key() {
        // This is the login key of the user Host logged in; credits() and the direct posts need it
        // to act as that same user.
        return CampaignApplication._user.getLoginkey();
    }

    private static String credits() {
        // The balance is read straight from the getProfile reply as text such as "20.00", so the
        // check covers the stored credit, not only the header.
        return Host.post("getProfile", "key", key(), "language", "english").get("result").get("credits").asText();
    }

    /** The rows of the screen's list as the adapter draws them, once it has this many. */
    private static List<String> rows(Host host, int count) {
        // The lambda returns null until the list is shown and its adapter holds exactly count
        // rows. A list that is still loading, or hidden under another screen, is therefore never
        // read early.
        return host.await(count + " rows", () -> {
            ListView list = (ListView) host.view(R.id.listview);
            ListAdapter adapter = list == null || !list.isShown() ? null : list.getAdapter();
            if (adapter == null || adapter.getCount() != count) return null;
            List<String> rows = new ArrayList<>();
            // Every row is built fresh, with no recycled view, then flattened and trimmed to text
            // such as "Silver Pack | google | 10.00/10.00 | 03-03-2024 09:05 |".
            for (int i = 0; i < count; i++) rows.add(texts(adapter.getView(i, null, list), new StringBuilder()).toString().trim());
            return rows;
        });
    }

    private static StringBuilder texts(View v, StringBuilder out) {
        // A hidden view is skipped together with all its children, so invisible or gone fields
        // never enter a row's text.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty texts add nothing. Each non-empty text is followed by " | ", so after the final
        // trim every row ends in "|".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText().toString().trim()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static Host settings(Host host, int row) {
        // This opens the settings tab and waits until the wanted row exists, because clicking it
        // earlier would find no view.
        host.click(R.id.btn_more).await("settings", () -> host.view(row) != null);
        return host.click(row);
    }

    private static void pick(Host host, int field, int year, int month, int day) {
        host.click(field);
        ((DatePickerDialog) host.dialog()).updateDate(year, month, day);
        host.press(DialogInterface.BUTTON_POSITIVE);
    }

    private static Host search(Host host, String name) {
        // Typing an empty name and searching again clears the name filter and reloads the first
        // page.
        return host.type(R.id.et_search_text, name).click(R.id.customeSeaarch);
    }

    private static boolean loadMoreShown(Host host) {
        // The load-more control is the view with id send_feedback, and its visibility tells
        // whether another page can be fetched.
        return host.view(R.id.send_feedback).getVisibility() == View.VISIBLE;
    }

    @Test
    public void paymentMethodFromALowNotificationAndFromSettings() {
        Intent low = new Intent().putExtra("title", "B4U Mobile").putExtra("message", "Your credit is low").putExtra("type", "low");
        Host host = new Host().loggedIn("971500000001", "password1", low);
        host.awaitText("Your credit is low");
        // Confirming the low-credit dialog must lead to the payment method choice.
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.awaitText("Payment method").contains("Google Play\nNexxus"));

        settings(host.click(R.id.cat), R.id.packages);
        assertTrue(host.awaitText("Payment method").contains("Google Play\nNexxus"));
    }

    @Test
    public void googlePlayPurchaseCreditsOnlyWhenPaid() {
        Host host = settings(new Host().loggedIn("971500000001", "password1", null), R.id.packages).click(R.id.pay_google);
        assertEquals(Arrays.asList("10.00 | Silver Pack | 10 credits to answer questions and bid. | 10.00 |",
                "30.00 | Gold Pack | 30 credits, 5 free. | 25.00 |"), rows(host, 2));

        // With no IabHelper answer set, the tap ends without a dialog and the balance stays at
        // 20.00.
        host.item(R.id.listview, 1).run(500);
        assertNull(host.dialog());
        assertEquals("20.00", credits());

        // Only the second package's product gets a purchase back. Its 30 credits plus the existing
        // 20.00 give the 50.00 checked in the header and on the server.
        IabHelper.answer = (sku, payload) -> sku.equals("com.velnodex.pm_02") ? new util.Purchase(sku, "GPA.1", payload) : null;
        host.item(R.id.listview, 1);
        host.awaitText("Payment successful. 30.00 credits have been added.");
        host.awaitText("Credit: 50.00");
        assertEquals("50.00", credits());
    }

    @Test
    public void purchaseStartedFromAQuestionGoesBackToIt() {
        Host host = new Host().loggedIn("971500000002", "password2", new Intent().putExtra("id", "106").putExtra("price", "1.00"));
        host.awaitText("A speaker makes ...?");
        // Answering the first option without enough credit should bring up the buy prompt instead
        // of saving the answer.
        host.item(R.id.listview, 0).click(R.id.btn_next);
        host.awaitText("You do not have enough credits to answer.");
        host.tap("Buy credit").click(R.id.pay_google);
        rows(host, 2);
        IabHelper.answer = (sku, payload) -> new util.Purchase(sku, "GPA.2", payload);
        host.item(R.id.listview, 0);
        host.awaitText("Payment successful. 10.00 credits have been added.");
        // Once the success dialog is dismissed, the flow must land back on the waiting question
        // with the new balance shown and the package list gone.
        host.press(DialogInterface.BUTTON_POSITIVE).coverAndReturn();
        assertTrue(host.awaitText("A speaker makes ...?").contains("Credit: 10.00"));
        assertFalse(host.screen().contains("Choose a package"));
    }

    @Test
    public void cardPurchaseOpensTheGatewayPageWhichDeclines() throws Exception {
        Host host = settings(new Host().loggedIn("971500000001", "password1", null), R.id.packages).click(R.id.pay_credit);
        rows(host, 2);
        host.item(R.id.listview, 1);
        PurchaseActivity purchase = host.awaitActivity(PurchaseActivity.class);
        WebView page = (WebView) ((ViewGroup) purchase.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL carries the second package's price "25.00", its id 2 and the user's login key.
        assertEquals(JsonNodeRequest.BASE_URL + "nexxus?amount=25.00&package_id=2&key=" + key(), url);
        // The gateway page is fetched directly to confirm it declines the payment, so it never
        // reaches NEXUS_SUCCESS and no credit is added.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Payment declined"));
        }

        // Backing out of the declined page must leave the balance at 20.00, both on screen and on
        // the server.
        purchase.onBackPressed();
        host.awaitActivity(MainActivity.class);
        assertTrue(host.screen().contains("Credit: 20.00"));
        assertEquals("20.00", credits());
    }

    @Test
    public void creditHistoryFromDrawerAndSettings() {
        Host host = new Host().loggedIn("971500000001", "password1", null).item(R.id.left_drawer, 5);
        List<String> rows = Arrays.asList("Silver Pack | google | 10.00/10.00 | 03-03-2024 09:05 |",
                "Gold Pack | Nexxus | 25.00/30.00 | 20-02-2024 18:40 |", "Silver Pack | google | 10.00/10.00 | 05-01-2024 10:15 |");
        assertEquals(rows, rows(host, 3));
        // All three payments fit on one page, so load more stays hidden.
        assertFalse(loadMoreShown(host));

        settings(host.click(R.id.cat), R.id.layout_view_history);
        assertEquals(rows, rows(host, 3));
    }

    @Test
    public void creditHistoryFiltersByNameAndDatesAndLoadsTheLastPage() {
        Host host = new Host().loggedIn("971500000001", "password1", null);
        // Eight more payments bring the total to 11. That is one more than a first page of 10, so
        // the last page holds only the oldest payment.
        for (int i = 1; i <= 8; i++) {
            Host.post("payment_save", "key", key(), "language", "english", "amount", "10.00", "payment_package_id", "1",
                    "payment_type", "google", "transactionId", "GPA.T" + i);
        }
        host.item(R.id.left_drawer, 5);
        rows(host, 10);
        assertTrue(loadMoreShown(host));
        host.view(R.id.send_feedback).performClick();
        // A name search replaces the list with its filtered first page; clearing the search brings
        // back the unfiltered 10 before paging on.
        assertTrue(rows(search(host, "gold"), 1).get(0).startsWith("Gold Pack"));
        rows(search(host, ""), 10);
        host.click(R.id.send_feedback);
        // The 11th row is the oldest original payment, and once it is loaded no further page is
        // offered.
        assertTrue(rows(host, 11).get(10).startsWith("Silver Pack | google | 10.00/10.00 | 05-01-2024"));
        assertFalse(loadMoreShown(host));

        search(host, "gold");
        assertTrue(rows(host, 1).get(0).startsWith("Gold Pack"));
        // Picking all of January 2024 with an empty name leaves only the 05-01-2024 payment.
        pick(host, R.id.start, 2024, 0, 1);
        pick(host, R.id.end, 2024, 0, 31);
        search(host, "");
        assertEquals("Silver Pack | google | 10.00/10.00 | 05-01-2024 10:15 |", rows(host, 1).get(0));
        assertEquals("01-01-2024", ((TextView) host.view(R.id.start)).getText().toString());
    }

    @Test
    public void usageHistoryFromDrawerAndSettings() {
        Host host = new Host().loggedIn("971500000001", "password1", null).item(R.id.left_drawer, 8);
        List<String> rows = Arrays.asList("1 | Spring Scratch Card | 21-02-2024 19:30 | 2.00 Credits |",
                "2 | Winter Quiz 2023 | 06-01-2024 11:02 | 1.00 Partial |", "3 | Winter Quiz 2023 | 06-01-2024 11:00 | 1.00 Bonus |");
        assertEquals(rows, rows(host, 3));

        settings(host.click(R.id.cat), R.id.layout_view_usage_history);
        assertEquals(rows, rows(host, 3));
    }

    @Test
    public void usageHistoryFiltersByNameAndDatesAndLoadsTheLastPage() {
        Host host = new Host().loggedIn("971500000001", "password1", null);
        // Eight answers, to campaigns 104 to 111 with question ids such as "1041", add to the
        // three existing usage rows to make 11.
        for (int c = 104; c <= 111; c++) {
            Host.post("campaignAnswers", "key", key(), "language", "english", "campaignid", "" + c, "questionid", c + "1", "question_answer", "1");
        }
        host.item(R.id.left_drawer, 8);
        rows(host, 10);
        assertTrue(loadMoreShown(host));
        host.view(R.id.send_feedback).performClick();
        // Two of the existing usage rows belong to Winter Quiz 2023, and the search must return
        // exactly those two.
        assertEquals(2, rows(search(host, "winter"), 2).size());
        rows(search(host, ""), 10);
        host.click(R.id.send_feedback);
        // The first column numbers the rows, so the oldest usage appears as number 11 on the last
        // page.
        assertEquals("11 | Winter Quiz 2023 | 06-01-2024 11:00 | 1.00 Bonus |", rows(host, 11).get(10));
        assertFalse(loadMoreShown(host));

        search(host, "winter");
        assertEquals(2, rows(host, 2).size());
        // Month index 1 is February, so this picks 1 to 29 February 2024, and the first row left
        // is the 21-02-2024 usage.
        pick(host, R.id.start, 2024, 1, 1);
        pick(host, R.id.end, 2024, 1, 29);
        search(host, "");
        assertEquals("1 | Spring Scratch Card | 21-02-2024 19:30 | 2.00 Credits |", rows(host, 1).get(0));
    }
}
