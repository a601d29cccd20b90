/*
 * Walks the campaign screens through the UI against the server: the header, the category list with
 * its three banners and paged rows, campaign lists, the detail page, option and scratch-code
 * questions, sponsor ads paid by shares, the thank-you and the error screen. Lists are found by
 * container: fragment_area for the home tab and big_container for screens opened over it. rows()
 * waits for an exact adapter count, footer included. openCampaign goes from the category list into
 * Electronics and taps one campaign. The key field holds the user's login key so server state such
 * as the bonus and joined campaigns can be read back.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.velnodex.b4umobile.fragments.CampaignListing;
import com.velnodex.b4umobile.fragments.DetailPageFragment;
import com.velnodex.b4umobile.fragments.ErrorFragment;
import com.velnodex.b4umobile.fragments.LatestNewCampaigns;
import com.velnodex.b4umobile.fragments.LoginFragment;
import com.velnodex.b4umobile.fragments.Payment;
import com.velnodex.b4umobile.fragments.ProgramsSchedulesFragmentGrid;
import com.velnodex.b4umobile.fragments.QuestionsFragment;
import com.velnodex.b4umobile.fragments.ReverseBiddingListing;
import com.velnodex.b4umobile.fragments.SocialMedia;
import com.velnodex.b4umobile.fragments.ThankYouFragment;
import com.velnodex.b4umobile.fragments.VideosCategoriesFragmentGrid;
import com.velnodex.b4umobile.models.SocialMediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The header, categories, campaign lists, detail, questions, sponsor ad, thank-you and error screens. */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobsTest {

    // category list: three banners (video, TV, bidding), then Electronics (1), Fashion, Travel, Hot Deals (7), ...
    private static final int ELECTRONICS = 3, HOT = 6;

    /**
     * Set by loggedIn() or from storedUser's reply. serverBonus() and the joined-list checks read
     * it, so a test must set it before calling them.
     */
    private String key;

    private Host loggedIn(String phone, String password) {
        Host host = new Host().loggedIn(phone, password, null);
        key = CampaignApplication._user.getLoginkey();
        return host;
    }

    private static ListView list(Host host, int container) {
        View area = host.activity().findViewById(container);
        // Null when the container isn't in the current activity, so rows() keeps returning null
        // until it appears.
        return area == null ? null : (ListView) area.findViewById(R.id.listView2);
    }

    private static ListView rows(Host host, int container, int count) {
        return host.await(count + " rows", () -> {
            ListView l = list(host, container);
            // Counts come from the adapter, so banners and the footer count too: 14 is three
            // banners, ten categories and the loading footer.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == count ? l : null;
        });
    }

    private static void tapRow(Host host, int container, int position) {
        ListView l = list(host, container);
        // Builds a fresh row view and passes the position as both position and id, then steps so
        // the click's screen change runs.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
        host.step();
    }

    /** Opens Electronics and taps the campaign at that position (101, 102, 103, 104, 105, 106, ...). */
    private static void openCampaign(Host host, int position) {
        rows(host, R.id.fragment_area, 14);
        tapRow(host, R.id.fragment_area, ELECTRONICS);
        // Electronics must show its first page of ten campaigns plus the footer before a row is
        // tapped.
        rows(host, R.id.big_container, 11);
        tapRow(host, R.id.big_container, position);
    }

    private static void back(Host host) {
        host.activity().onBackPressed();
        // The step lets the back press take effect before the test reads the screen.
        host.step();
    }

    private static void offline(Host host) {
        // With no active network info, the ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void answer(Host host, int option) {
        host.item(R.id.listview, option);
        // Picks the option row, then presses Next to send it.
        host.click(R.id.btn_next);
    }

    private String serverBonus() {
        // Reads the bonus from the server profile, independent of what the header shows.
        return Host.post("getProfile", "key", key, "language", "english").get("result").get("bonus").asText();
    }

    /** A Facebook share that succeeds (its dialog can't run here): the callback SocialMedia registered on its ShareButton. */
    @SuppressWarnings("unchecked")
    private static void facebookShareSucceeds() {
        // Reflection pulls the callbacks map from SocialMedia's callback manager and takes its
        // first value, so exactly one registered callback is assumed.
        Object registered = ((Map<Integer, Object>) Host.get(SocialMedia.callbackManager.getClass(), "callbacks", SocialMedia.callbackManager)).values().iterator().next();
        ((FacebookCallback<Sharer.Result>) Host.get(registered.getClass(), "val$callback", registered)).onSuccess(new Sharer.Result(null));
    }

    @Test
    public void headerShowsTheProfileNameBonusAndCredits() {
        Host host = new Host();
        // storedUser returns the user's record, and its loginkey fills key.
        key = host.storedUser("971500000001", "password1").get("loginkey").asText();
        // The name is changed on the server before launch so the header loads it. "Alexandra
        // Montgomery" is cut to its first 14 characters plus "...".
        Host.post("editProfile", "key", key, "name", "Alexandra Montgomery", "language", "english");
        host.launch(null);
        host.awaitText("Alexandra Mont...");
        // The header shows this user's server values, 5.00 bonus and 20.00 credit.
        assertEquals("Bonus: 5.00", host.text(R.id.points));
        assertEquals("Credit: 20.00", host.text(R.id.Cradit));
    }

    @Test
    public void categoryBannersOpenVideosTvAndBiddingAndARowOpensItsCampaigns() {
        Host host = loggedIn("971500000001", "password1");
        rows(host, R.id.fragment_area, 14).setSelection(13);            // 3 banners, 10 categories and the loading footer, scrolled down
        rows(host, R.id.fragment_area, 15);                             // the last 2 categories
        tapRow(host, R.id.fragment_area, 0);
        // Banner 0 opens videos inside the home area. The cat tab returns to the category list
        // before each next banner.
        assertTrue(host.fragment(R.id.fragment_area) instanceof VideosCategoriesFragmentGrid);
        host.awaitText("Movie Trailers");
        host.click(R.id.cat);
        rows(host, R.id.fragment_area, 14);
        tapRow(host, R.id.fragment_area, 1);
        assertTrue(host.fragment(R.id.fragment_area) instanceof ProgramsSchedulesFragmentGrid);
        host.awaitText("Morning Show");
        host.click(R.id.cat);
        rows(host, R.id.fragment_area, 14);
        tapRow(host, R.id.fragment_area, 2);
        assertTrue(host.fragment(R.id.fragment_area) instanceof ReverseBiddingListing);
        // The bidding banner also selects the bidding tab.
        assertTrue(host.view(R.id.tv_reverse_bidding).isSelected());
        host.click(R.id.cat);
        rows(host, R.id.fragment_area, 14);
        tapRow(host, R.id.fragment_area, ELECTRONICS);
        // A category row opens its campaign list over the tabs in big_container, not in
        // fragment_area.
        assertTrue(host.fragment(R.id.big_container) instanceof CampaignListing);
        host.awaitText("Smartphone Quiz");
    }

    @Test
    public void loggedOutBiddingBannerSwitchesTabAndTheVideoBannerOpensOverTheTabs() {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        rows(host, R.id.fragment_area, 14);
        tapRow(host, R.id.fragment_area, 2);
        assertTrue(host.fragment(R.id.fragment_area) instanceof ReverseBiddingListing);
        assertTrue(host.view(R.id.tv_reverse_bidding).isSelected());
        host.click(R.id.cat);
        rows(host, R.id.fragment_area, 14);
        tapRow(host, R.id.fragment_area, 0);
        // Logged out, the video banner opens in big_container and asks for a login.
        assertTrue(host.fragment(R.id.big_container) instanceof VideosCategoriesFragmentGrid);
        host.awaitText("Login required");
    }

    @Test
    public void loggedInCategoryListsItsCampaignsPageByPageUntilTheLast() {
        Host host = loggedIn("971500000001", "password1");
        rows(host, R.id.fragment_area, 14);
        tapRow(host, R.id.fragment_area, ELECTRONICS);
        ListView l = rows(host, R.id.big_container, 11);    // 10 campaigns and the loading footer
        // The logged-in sponsor slider must load exactly this URL.
        assertEquals("https://www.mediaportal.example/ads/show_slider?lang=en&country=AE",
                shadowOf((WebView) host.activity().findViewById(R.id.big_container).findViewById(R.id.show_ad_webView)).getLastLoadedUrl());
        // A one-element array lets the anonymous observer count changes from inside its method.
        int[] changes = {0};
        ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { changes[0]++; }
        });
        l.smoothScrollBy(200, 0);
        host.run(300);
        assertEquals(0, changes[0]);                        // rows bound while scrolling change no data
        tapRow(host, R.id.big_container, 10);               // the loading footer
        assertTrue(host.fragment(R.id.big_container) instanceof CampaignListing);
        host.run(1100);                                     // the next page may be asked a second after the last
        l.setSelection(10);
        rows(host, R.id.big_container, 13);                 // all 13, no footer
        l.setSelection(12);
        host.run(1500);
        // Scrolled to the end and given 1.5 s more, the list stays at 13, so no page is asked for
        // beyond the last.
        assertEquals(13, l.getAdapter().getCount());
    }

    @Test
    public void loggedOutCategoryUsesTheGeoIpCountryAndHotCategorySevenListsHotCampaigns() {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        rows(host, R.id.fragment_area, 14);
        tapRow(host, R.id.fragment_area, ELECTRONICS);
        rows(host, R.id.big_container, 11);
        tapRow(host, R.id.big_container, 10);               // the loading footer
        // Logged out, the country comes from the geo IP lookup and is stored as AE.
        assertEquals("AE", new LocalPreferences(host.app).getNonLogedinUserCountry());
        assertEquals("http://www.adserver.example/ads/show_slider?lang=en&country=AE",
                shadowOf((WebView) host.activity().findViewById(R.id.big_container).findViewById(R.id.show_ad_webView)).getLastLoadedUrl());
        tapRow(host, R.id.big_container, 0);
        // A campaign row tapped while logged out leads to the login screen.
        assertTrue(host.fragment(R.id.big_container) instanceof LoginFragment);
        back(host);
        rows(host, R.id.big_container, 11);                 // the list again, once
        host.click(R.id.cat);
        rows(host, R.id.fragment_area, 14);
        // HOT is position 6: after three banners come Electronics, Fashion, Travel and then Hot
        // Deals, whose category id is 7.
        tapRow(host, R.id.fragment_area, HOT);
        rows(host, R.id.big_container, 3);
        String screen = host.awaitText("Summer Fashion");
        // Hot Deals mixes categories, so Smartphone Quiz from Electronics shows here too.
        assertTrue(screen.contains("Smartphone Quiz") && screen.contains("Tablet Draw"));
    }

    @Test
    public void latestCampaignsShowNewestFirstLoggedOutAndAfterLoggingIn() {
        Host host = new Host().launch(null);
        host.awaitActivity(NonLogedInScreen.class);
        host.click(R.id.camp);
        rows(host, R.id.fragment_area, 11);
        tapRow(host, R.id.fragment_area, 10);               // the loading footer
        host.awaitText("Smartwatch Sprint");
        assertEquals("http://www.ads.example/ads/show_slider?lang=en&country=AE",
                shadowOf((WebView) host.view(R.id.show_ad_webView)).getLastLoadedUrl());
        tapRow(host, R.id.fragment_area, 0);
        assertTrue(host.fragment(R.id.big_container) instanceof LoginFragment);
        // Logging in from this form switches to MainActivity. The test waits for the profile
        // before using the tab again.
        host.type(R.id.et_email, "971500000001").type(R.id.et_pass, "password1").click(R.id.login);
        host.awaitActivity(MainActivity.class);
        host.await("profile", () -> CampaignApplication.profile);
        host.click(R.id.camp);
        assertTrue(host.fragment(R.id.fragment_area) instanceof LatestNewCampaigns);
        rows(host, R.id.fragment_area, 11);
        tapRow(host, R.id.fragment_area, 0);
        host.awaitText("A watch shows the ...?");
        offline(host);                                      // the detail from the list's data gets no bonus reply
        // cam_prev leads from the questions back to the detail page.
        host.click(R.id.cam_prev);
        host.await("the detail", () -> host.fragment(R.id.big_container) instanceof DetailPageFragment);
        host.click(R.id.lets_go);
        assertTrue(host.fragment(R.id.big_container) instanceof QuestionsFragment);
        // Joining from that detail records campaign 113 first in this user's joined list.
        assertEquals(113, (int) new LocalPreferences(host.app).getJoinedCampaignList(CampaignApplication._user.getLoginkey()).get(0).getJoinedCampaignId());
    }

    @Test
    public void latestCampaignsFromTheDrawerShowAgainAfterACampaignsDetail() {
        Host host = loggedIn("971500000001", "password1");
        // Drawer item 3 opens the latest campaigns in big_container.
        host.item(R.id.left_drawer, 3);
        rows(host, R.id.big_container, 11);
        tapRow(host, R.id.big_container, 0);
        host.awaitText("A watch shows the ...?");
        host.click(R.id.cam_prev);
        host.await("the detail", () -> host.fragment(R.id.big_container) instanceof DetailPageFragment);
        // Back from the detail must show the latest list again with its rows.
        back(host);
        rows(host, R.id.big_container, 11);
        host.awaitText("Smartwatch Sprint");
    }

    @Test
    public void detailByIdShowsTheBonusJoiningOpensQuestionsAndTheDetailFromListDataShowsAgain() {
        Host host = loggedIn("971500000001", "password1");
        // Position 0 in Electronics is campaign 101, first opened by its id.
        openCampaign(host, 0);
        host.awaitText("Answer two questions and win a new phone");
        back(host);
        rows(host, R.id.big_container, 11);                 // the list again, once
        tapRow(host, R.id.big_container, 0);
        String detail = host.awaitText("Answer two questions and win a new phone");
        // The detail must show the price and the 2.00 joining bonus.
        assertTrue(detail.contains("AED 1.00") && detail.contains("2.00 bonus credits"));
        // Let's go joins the campaign and opens its first question.
        host.click(R.id.lets_go);
        host.awaitText("Which company makes the Galaxy phones?");
        // Joining stores 101 as this user's first joined campaign.
        assertEquals(101, (int) new LocalPreferences(host.app).getJoinedCampaignList(key).get(0).getJoinedCampaignId());
        host.click(R.id.cat);
        openCampaign(host, 0);                               // joined: straight to the questions, with the list's data
        host.awaitText("Which company makes the Galaxy phones?");
        assertEquals(View.GONE, host.view(R.id.text_tag).getVisibility());   // the hint only shows once
        host.click(R.id.cam_prev);
        // From the questions of a joined campaign, cam_prev still opens the detail, and it must
        // show the bonus.
        assertTrue(host.fragment(R.id.big_container) instanceof DetailPageFragment);
        assertTrue(host.awaitText("Answer two questions and win a new phone").contains("2.00 bonus credits"));
        host.click(R.id.lets_go);
        host.awaitText("Which company makes the Galaxy phones?");
    }

    @Test
    public void questionsPreviousButtonOpensTheDetailBeforeAnyQuestionCouldLoad() {
        Host host = loggedIn("971500000001", "password1");
        openCampaign(host, 0);
        host.awaitText("Answer two questions and win a new phone");
        offline(host);
        host.click(R.id.lets_go);
        // Previous is pressed while offline, right after Let's go, before any question could come
        // back.
        host.click(R.id.cam_prev);
        assertTrue(host.fragment(R.id.big_container) instanceof DetailPageFragment);
    }

    @Test
    public void optionsCampaignShowsAWrongThenARightAnswerAndUpdatesBonusAndCredits() {
        Host host = loggedIn("971500000001", "password1");
        openCampaign(host, 0);
        host.awaitText("2.00 bonus credits");
        host.click(R.id.lets_go);
        host.awaitText("Which company makes the Galaxy phones?");
        host.click(R.id.btn_next);
        // Next with nothing selected only shows a toast.
        assertEquals("Please select an option.", ShadowToast.getTextOfLatestToast());
        answer(host, 0);
        host.awaitText("Wrong answer. The right answer was: Samsung");
        // A wrong answer shows the wrong-answer mark and hides the right one.
        assertEquals(View.VISIBLE, host.view(R.id.ans_wrong).getVisibility());
        assertEquals(View.GONE, host.view(R.id.ans_right).getVisibility());
        assertEquals("Bonus: 6.00", host.text(R.id.points));          // 5.00 + 2.00 for joining - 1.00 for the answer
        assertEquals("Credit: 20.00", host.text(R.id.Cradit));
        answer(host, 1);
        host.await("thank-you", () -> host.fragment(R.id.big_container) instanceof ThankYouFragment);
        assertEquals("Correct answer!", host.text(R.id.tnk_text));
        // The right answer costs 1.00 as well: 6.00 - 1.00 = 5.00.
        assertEquals("Bonus: 5.00", host.text(R.id.points));
    }

    @Test
    public void scratchCampaignTakesACodeOnceAndReportsTheDuplicate() {
        Host host = loggedIn("971500000001", "password1");
        openCampaign(host, 1);
        host.awaitText("1.00 bonus credits");
        host.click(R.id.lets_go);
        host.awaitText("Type the code of your first scratch card");
        host.click(R.id.btn_next);
        // An empty code is refused on the field itself.
        assertEquals("Please enter the scratch code.", ((EditText) host.view(R.id.et_sctach_code)).getError().toString());
        host.type(R.id.et_sctach_code, "TV-1001").click(R.id.btn_next);
        host.awaitText("Type the code of your second scratch card");
        assertEquals("Your code is valid. Good luck in the draw!", host.text(R.id.tv_correct));
        assertEquals(View.VISIBLE, host.view(R.id.ans_right).getVisibility());
        // The same code in lower case counts as a duplicate, so code matching ignores case.
        host.type(R.id.et_sctach_code, "tv-1001").click(R.id.btn_next);
        host.await("thank-you", () -> host.fragment(R.id.big_container) instanceof ThankYouFragment);
        assertEquals("You have already sent this code.", host.text(R.id.tnk_text));
        // The duplicate ends the campaign on the thank-you screen with that message.
        assertEquals("Thank you for taking part!", host.text(R.id.textView3));
    }

    @Test
    public void tooFewCreditsOffersToPurchaseCredit() {
        Host host = loggedIn("971500000002", "password2");
        // Position 5 is campaign 106, and user 2 lacks the credits to answer it.
        openCampaign(host, 5);
        host.awaitText("Smart Speaker");
        host.click(R.id.lets_go);
        host.awaitText("A speaker makes ...?");
        answer(host, 0);
        assertTrue(host.awaitText("Buy credit").contains("You do not have enough credits to answer."));
        host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.fragment(R.id.big_container) instanceof Payment);
        assertEquals("AED 1.00", PurchaseActivity.price);
        // The purchase screen gets the campaign's price and id through PurchaseActivity's static
        // fields.
        assertEquals(106, PurchaseActivity.questionID);
    }

    @Test
    public void sponsorAdPaysForTwitterAndFacebookSharesAndCanBeSkipped() {
        Host host = loggedIn("971500000001", "password1");
        openCampaign(host, 2);
        host.awaitText("Laptop Challenge");
        host.click(R.id.lets_go);
        host.awaitText("What does CPU stand for?");
        answer(host, 0);
        // Answering brings the sponsor ad with social ad id 1, and the bonus header is hidden
        // meanwhile.
        host.await("the next ad", () -> "1".equals(SocialMediaModel.getInstance().getSocialAdId()));
        assertEquals(View.GONE, host.view(R.id.points).getVisibility());
        host.click(R.id.twitter_share_btn);
        // The tweet composer starts outside the app, so it is read as the first intent in
        // host.outside.
        Intent tweet = host.await("the tweet composer", () -> host.outside.isEmpty() ? null : host.outside.get(0));
        assertEquals("Share and earn", tweet.getStringExtra(Intent.EXTRA_TEXT));
        // A cancelled tweet toasts "error" and stays on the ad. The RESULT_OK that follows moves
        // on to the next question.
        shadowOf(host.activity()).receiveResult(tweet, Activity.RESULT_CANCELED, null);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        shadowOf(host.activity()).receiveResult(tweet, Activity.RESULT_OK, null);
        host.awaitText("Which of these is a laptop operating system?");
        // The next question page still shows the previous answer's result.
        assertEquals("Correct answer!", host.text(R.id.tv_correct));
        answer(host, 1);
        host.await("the skip button", () -> host.view(R.id.skip_ad_btn) != null && host.view(R.id.skip_ad_btn).isShown());
        host.click(R.id.skip_ad_btn);
        host.await("the last ad", () -> "2".equals(SocialMediaModel.getInstance().getSocialAdId()));
        // On the last ad the skip button is left invisible, not gone.
        assertEquals(View.INVISIBLE, host.view(R.id.skip_ad_btn).getVisibility());
        // A successful Facebook share on the last ad leads to the thank-you.
        facebookShareSucceeds();
        host.await("thank-you", () -> host.fragment(R.id.big_container) instanceof ThankYouFragment);
        assertEquals("Correct answer!", host.text(R.id.tnk_text));
        assertEquals("5.50", serverBonus());                // 5.00 - 2 x 0.50 answers + 0.50 tweet + 1.00 Facebook
        host.awaitText("Bonus: 5.50");
    }

    @Test
    public void tweetAfterTheLastScratchCodeLeadsToTheThankYouWithTheCodesResult() {
        Host host = new Host();
        host.storedUser("971500000001", "password1");
        host.launch(new Intent().putExtra("id", "202").putExtra("price", "AED 1.00"));   // a campaign push
        host.awaitText("Type the code of your scratch card");
        host.type(R.id.et_sctach_code, "FS-2001").click(R.id.btn_next);
        // After the only scratch code the last ad, id 2, shows.
        host.await("the last ad", () -> "2".equals(SocialMediaModel.getInstance().getSocialAdId()));
        host.click(R.id.twitter_share_btn);
        Intent tweet = host.await("the tweet composer", () -> host.outside.isEmpty() ? null : host.outside.get(0));
        shadowOf(host.activity()).receiveResult(tweet, Activity.RESULT_OK, null);
        host.await("thank-you", () -> host.fragment(R.id.big_container) instanceof ThankYouFragment);
        // The thank-you after the tweet repeats the scratch code's result, not an answer message.
        assertEquals("Your code is valid. Good luck in the draw!", host.text(R.id.tnk_text));
    }

    @Test
    public void thankYouLinksToThePromoSiteTheCampaignAndHome() {
        Host host = new Host();
        key = host.storedUser("971500000001", "password1").get("loginkey").asText();
        host.launch(new Intent().putExtra("id", "104").putExtra("price", "AED 1.00"));   // a campaign push
        host.awaitText("Headphones are for your ...?");
        answer(host, 0);
        host.await("thank-you", () -> host.fragment(R.id.big_container) instanceof ThankYouFragment);
        assertEquals("Correct answer!", host.text(R.id.tnk_text));
        // textView4 starts an outside intent to the promo site.
        host.click(R.id.textView4);
        assertEquals("http://www.promo-site.example", host.outside.get(0).getDataString());
        // preview_campaign reopens campaign 104's detail.
        host.click(R.id.preview_campaign);
        host.awaitText("Win wireless headphones.");
        host.click(R.id.lets_go);                            // all answered: thank-you again
        host.await("thank-you", () -> host.fragment(R.id.big_container) instanceof ThankYouFragment);
        host.click(R.id.viewit);
        // viewit clears big_container, leaving the home category list.
        assertNull(host.fragment(R.id.big_container));
        rows(host, R.id.fragment_area, 14);
    }

    @Test
    public void questionsThatCannotBeLoadedShowTheErrorScreenWithRetry() {
        Host host = new Host();
        key = host.storedUser("971500000001", "password1").get("loginkey").asText();
        host.launch(new Intent().putExtra("id", "999").putExtra("price", "AED 1.00"));  // no such campaign
        // The lambda yields the fragment itself so the retry can be compared by identity.
        Fragment error = host.await("the error screen", () -> host.fragment(R.id.big_container) instanceof ErrorFragment ? host.fragment(R.id.big_container) : null);
        // An unknown campaign must show the internal-server-problem text.
        host.awaitText("We're experiencing an internal server problem.");
        host.click(R.id.try_again);
        Fragment again = host.await("the error screen", () -> host.fragment(R.id.big_container) instanceof ErrorFragment ? host.fragment(R.id.big_container) : null);
        // Try again must put up a new error fragment instance, so the failed load really ran
        // again.
        assertNotSame(error, again);
        host.activity().findViewById(R.id.big_container).findViewById(R.id.cat).performClick();   // its own tab bar
        host.step();
        // The error screen's cat tab clears big_container back to home.
        assertNull(host.fragment(R.id.big_container));
        rows(host, R.id.fragment_area, 14);
    }
}
