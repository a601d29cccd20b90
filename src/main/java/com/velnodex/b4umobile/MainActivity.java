/*
 * Hosts the logged-in home screen: a bottom tab bar, a right-side navigation drawer and two
 * fragment containers. The big_container holds full-screen pages and fragment_area holds tab
 * content. onCreate restores the stored user, wires the tabs and drawer, picks the first fragment
 * from the launch intent and requests the profile through ServerUtilities, whose success and error
 * callbacks fill the header or send the user to the logged-out screen. Public static flags record
 * which page is showing, and onBackPressed reads them in a fixed order to choose between a confirm
 * dialog, a return to the first tab or the default back behavior. Fragments call the activity's
 * public methods to swap screens, refresh the bonus and credit labels or open the thank-you page.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.adapters.CustomDrawerAdapter;
import com.velnodex.b4umobile.adapters.ReverseBiddingAdapter;
import com.velnodex.b4umobile.fragments.AboutUs;
import com.velnodex.b4umobile.fragments.Categories;
import com.velnodex.b4umobile.fragments.CreditHistoryFragment;
import com.velnodex.b4umobile.fragments.CreditUsageHistory;
import com.velnodex.b4umobile.fragments.DetailPageFragment;
import com.velnodex.b4umobile.fragments.EditProfileFragment;
import com.velnodex.b4umobile.fragments.LatestNewCampaigns;
import com.velnodex.b4umobile.fragments.LoginFragment;
import com.velnodex.b4umobile.fragments.PackageFragment;
import com.velnodex.b4umobile.fragments.PlayVideoFragment;
import com.velnodex.b4umobile.fragments.ProgramsSchedulesFragmentGrid;
import com.velnodex.b4umobile.fragments.QuestionsFragment;
import com.velnodex.b4umobile.fragments.ReverseBiddingDetail;
import com.velnodex.b4umobile.fragments.ReverseBiddingListing;
import com.velnodex.b4umobile.fragments.SettingFragment;
import com.velnodex.b4umobile.fragments.SocialMedia;
import com.velnodex.b4umobile.fragments.ThankYouFragment;
import com.velnodex.b4umobile.fragments.VideosCategoriesFragmentGrid;
import com.velnodex.b4umobile.fragments.VideosDetailsFragmentGrid;
import com.velnodex.b4umobile.models.BiddingObj;
import com.velnodex.b4umobile.models.DrawerItem;
import com.velnodex.b4umobile.models.FavoriteCampaignModel;
import com.velnodex.b4umobile.models.JoinedCampaign;
import com.velnodex.b4umobile.models.Profile;
import com.velnodex.b4umobile.models.ThankyouFragmentObj;
import com.velnodex.b4umobile.models.User;
import com.velnodex.b4umobile.networkUtil.JsonNodeRequest;
import com.velnodex.b4umobile.networkUtil.JsonResponseListener;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.Utility;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Implements four listener interfaces so ServerUtilities, the reverse bidding list adapter and the
 * bidding detail page call back into this activity. Network results arrive as OnRequestSuccess or
 * OnRequestError, told apart by their request type.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, ServerUtilities.APIRequestListener, ReverseBiddingAdapter.ReverseBiddingListener, ReverseBiddingDetail.OnBidCampaignSelectedListener {

    /**
     * Header profile picture, filled from the profile image URL when the PROFILE_GET request
     * succeeds.
     */
    NetworkImageView circle_img;
    private ImageView img_cate, img_reverse_bidding, img_campaign, img_more;
    private TextView tv_cate, tv_reverse_bidding, tv_campaign, tv_more;
    /**
     * Header bonus label; it and the credit label below are written by OnRequestSuccess,
     * updateBonusCredit and updateBonus, and are shown or hidden together.
     */
    private TextView points;
    private TextView cradit;

    /**
     * Drawer list and its entries, built in onCreate by pairing two resource arrays index by
     * index.
     */
    private ListView mDrawerList;
    private List<DrawerItem> dataList;

    public Boolean shouldReloadImage = true;

    /**
     * Static, so every instance of the activity shares this one thread. The delayed logout in
     * onCreate runs on it rather than on the UI thread.
     */
    private static final ScheduledExecutorService worker =  Executors.newSingleThreadScheduledExecutor();
    private TextView wellcome_name;
    LinearLayout menu;
    /**
     * Notification text taken from the launch intent; when a message is present, onCreate ends by
     * showing it in a dialog.
     */
    String title, msg;
    /**
     * The id from the intent chooses the question page at startup, and type changes the
     * notification title and the OK button action in showNotificationMessage.
     */
    private String id, type;
    private String price;
    ServerUtilities serverUtilities;
    /**
     * Campaigns consulted by isCampaignJoined; it starts empty in onCreate.
     */
    List<JoinedCampaign> joinedList;
    /**
     * Page flags read by onBackPressed. They are public static, so they outlive a single activity
     * instance and other classes can set or clear them.
     */
    public static boolean isQuestionShowing = false;
    public static boolean isSocialMediaShowing = false;
    public static boolean isReverseBiddingShowing = false;
    public static boolean isReverseBiddingDetailShowing=false;
    public static boolean isReverseBiddingDetailCampaignShowing = false;
    public static boolean isVideoFrag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
         // This activity is both the context and the listener, so every request made through
         // serverUtilities reports back to OnRequestSuccess or OnRequestError here.
         serverUtilities = new ServerUtilities(this, this);
        // Reset because the static flag would otherwise keep a true value left by an earlier
        // instance and make the first Back press show the question dialog.
        isQuestionShowing = false;

        // All five extras may be null; each later use either checks for null or sits behind such a
        // check.
        title = getIntent().getStringExtra("title");
        msg = getIntent().getStringExtra("message");
         id = getIntent().getStringExtra("id");
         price = getIntent().getStringExtra("price");
         type = getIntent().getStringExtra("type");

        // The returned hash is discarded; the call only writes the package name and key hashes to
        // the log.
        printKeyHash(this);

        joinedList = new ArrayList<>();


        // without a stored logged-in user, log out after a short delay
        LocalPreferences prefs = new LocalPreferences(this);
        User u = prefs.getUser();
        // A stored user counts only when it has a login key; a user object without one takes the
        // delayed-logout branch.
        if (null != u && u.getLoginkey() != null) {
            CampaignApplication._user = u;
        }else{
            Runnable gotToAccountTask = new Runnable() {
                @Override
                public void run() {

                    logOut();
                }
            };
            // The task runs once, one second after scheduling, on the worker thread.
            worker.schedule(gotToAccountTask, 1, TimeUnit.SECONDS);
        }


        Typeface tf = Typeface.createFromAsset(getAssets(), "Galaxie.ttf");

        menu = (LinearLayout) findViewById(R.id.menu);
        tv_cate = (TextView) findViewById(R.id.tv_cate);
        tv_reverse_bidding = (TextView) findViewById(R.id.tv_reverse_bidding);
        tv_campaign = (TextView) findViewById(R.id.tv_camp);
        tv_more = (TextView) findViewById(R.id.tv_more);
        img_cate = (ImageView) findViewById(R.id.img_cate);
        img_reverse_bidding = (ImageView) findViewById(R.id.img_reverse_bidding);
        img_campaign = (ImageView) findViewById(R.id.img_camp);
        img_more = (ImageView) findViewById(R.id.img_more);
        circle_img = (NetworkImageView) findViewById(R.id.circle_img);


        points = (TextView) findViewById(R.id.points);
        cradit = (TextView) findViewById(R.id.Cradit);

        // The four tab buttons map to tab indices 0 to 3 in setTabSelected; the drawer's first two
        // entries reuse indices 0 and 1.
        findViewById(R.id.cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(0);
            }
        });
        // reverse bidding click.
        findViewById(R.id.reverse_bidding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(1);
            }
        });

        findViewById(R.id.camp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(2);
            }
        });

        findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(3);
            }
        });

        // With no id the categories tab is shown first.
        if (id == null){
            Log.i("debug","main actvty id null");
            setTabSelected(0);
            // A deep link (see SplashScreen) opens its campaign over the tabs.
            if (FavoriteCampaignModel.getInstance().getLaunchfromUrl())
                loadFullFragment(new DetailPageFragment(), true, false);
        }
        else{
            // get the id for loading the question in qwestion frag.
            try {
                Log.i("debug","loadQuestionFrag");
                // Integer.parseInt throws on a non-numeric id, for example "abc"; the catch
                // swallows it, so in that case no fragment is loaded by this branch. The question
                // page goes on the back stack in big_container.
                loadFullFragment(QuestionsFragment.getInstance(Integer.parseInt(id), price, true), true , false);
            }catch (Exception e){
                e.toString();
            }
        }

        // profile get call
        serverUtilities.getaProfile();

        wellcome_name = (TextView) findViewById(R.id.wellcome_name);
        // Without a stored user the delayed logout above is still to run.
        String usname = CampaignApplication._user != null ? CampaignApplication._user.getName() : null;

        // The listener does nothing, but setting one makes the menu bar clickable, so taps on it
        // are consumed there and do not reach views behind it.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
// navigatin right
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // One button both opens and closes the end-side drawer, depending on its current state.
        ImageView menuRight = (ImageView) findViewById(R.id.menuRight);
        menuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //toggle the right nav drawer
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    drawer.openDrawer(GravityCompat.END);
                }
            }
        });

        // right drawer
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The header is added as not selectable and takes list position 0, so the first menu
        // string is position 1 in the click handler below.
        View header = getLayoutInflater().inflate(R.layout.nav_header_main, mDrawerList,false);
        mDrawerList.addHeaderView(header, null, false);

        // Strings and icons are matched by index. getResourceId returns -1 for an index with no
        // icon, so the icon array must be at least as long as the string array for every entry to
        // get an icon.
        TypedArray icons = getResources().obtainTypedArray(R.array.drawer_icons);
        String[] osArray = getResources().getStringArray(R.array.login_option_menu_list);
        dataList = new ArrayList<DrawerItem>();
        for(int i=0;i<osArray.length;i++) {
            dataList.add(new DrawerItem(osArray[i],icons.getResourceId
                    (i, -1)));
        }
        CustomDrawerAdapter adapter = new CustomDrawerAdapter(this,
                R.layout.nav_layout_item, dataList);
        mDrawerList.setAdapter(adapter);

        // Positions come from the header-shifted list. Entries that load a page build a fragment,
        // and one load at the end puts it into big_container after clearing both containers.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Cleared on every drawer tap; only position 2, through setTabSelected(1), sets it
                // again.
                isReverseBiddingShowing = false;

                LocalPreferences prefs = new LocalPreferences(MainActivity.this);
                User u = prefs.getUser();

                Fragment frag = null;
                boolean shouldCloseDrawer = true;

                // Positions 1 and 2 behave like tapping the first two tabs. Positions 3 to 10 pick
                // a full-screen page, and 11 asks to log out.
                switch (position){
                    case 1:
                        setTabSelected(0);
                        break;

                    case 2:
                        setTabSelected(1);
                        break;

                    // Shows the same campaigns page as tab 2 with the same id argument 7, but full
                    // screen through loadFullFragment, and the tab highlight is not changed.
                    case 3:
                        frag = new LatestNewCampaigns();
                        Bundle b = new Bundle();
                        b.putInt("id", 7);
                        frag.setArguments(b);
                        break;

                    // Profile editing needs a logged-in user with a login key; without one frag
                    // becomes null, nothing loads and the drawer still closes.
                    case 4:
                        frag = new EditProfileFragment();
                        if (null == CampaignApplication._user || null == CampaignApplication._user.getLoginkey()) {
                            frag = null;
                        }

                        break;

                    case 5:
                        frag = new CreditHistoryFragment();
                        break;

                    case 6:
                        frag = new ProgramsSchedulesFragmentGrid();
                        break;

                    case 7:
                        frag = new VideosCategoriesFragmentGrid();
                        break;

                    case 8:
                        frag = new CreditUsageHistory();
                        if (null == CampaignApplication._user || null == CampaignApplication._user.getLoginkey()) {
                            frag = null;
                        }
                        break;

                    case 9:
                        frag = new AboutUs();
                        break;

                    case 10:
                        frag = new SettingFragment();
                        break;
                    // The drawer stays open behind the confirm dialog; choosing No just dismisses
                    // it.
                    case 11:

                        shouldCloseDrawer = false;


                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                        alertDialog.setTitle(getResources().getString(R.string.homescreen_confirm_logout_title));
                        alertDialog.setMessage(getResources().getString(R.string.homescreen_confirm_logout_message));

                        // On pressing No button
                        alertDialog.setNegativeButton(getResources().getString(R.string.allert_text_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        // On pressing Yes button
                        alertDialog.setPositiveButton(getResources().getString(R.string.allert_text_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The sign-out request is queued only when a network check passes,
                                // and logOut runs in either case without waiting for the server's
                                // answer.
                                if (serverUtilities.checkInternetServices())
                                    callSignoutApi();

                                logOut();
                            }
                        });

                        // Showing Alert Message
                        alertDialog.show();

                        break;

                    default:
                        break;
                }

                // Cases 1, 2, 11, any unlisted position, and case 4 or 8 without a login key leave
                // frag null, so nothing is loaded here.
                if (null != frag)
                    loadFullFragment(frag);

                if (shouldCloseDrawer) {
                    // Close the drawer
                    drawer.closeDrawer(GravityCompat.END);
                }
            }
        });
        // Ensures the drawer starts closed when the activity is created.
        drawer.closeDrawer(GravityCompat.END);

        // title is not checked here; showNotificationMessage calls equalsIgnoreCase on it, so it
        // needs a non-null title whenever a message is present.
        if (msg != null)
            showNotificationMessage(title, msg);

    }

    /**
     * Removes whatever fragment sits in either container, each in its own commit, then adds the
     * new fragment to fragment_area in a transaction recorded on the back stack, so Back can undo
     * that add. Exceptions from the removals are swallowed.
     */
    public void loadFragmentInSmallWithAddBackStack(Fragment fragment) {

        try {
            if (getSupportFragmentManager().findFragmentById(R.id.big_container) != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.big_container)).commit();
            }
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_area) != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_area)).commit();
            }
        }catch (Exception e){}
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack("");
        ft.add(R.id.fragment_area, fragment).commit();
    }

    /**
     * Only starts the request; the header updates when the PROFILE_GET response reaches
     * OnRequestSuccess.
     */
    public void  getProfile(){
        // profile get call
        serverUtilities.getaProfile();
    }

    /**
     * The flags are checked top to bottom and the first true one decides. The question, social
     * media and thank-you pages ask for confirmation before going to the first tab. The reverse
     * bidding list, settings and the video and schedule grids go to the first tab or pop the back
     * stack. Anything else closes an open drawer or falls to the default back behavior.
     */
    @Override
    public void onBackPressed() {
         // isFinishing guards against showing a dialog for an activity that is closing. Choosing
         // Yes brings the bonus and credit labels back and reloads the categories tab.
         if (isQuestionShowing) {
            if (isFinishing()) {
                return;
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.homescreen_confirm_logout_title));
            alertDialog.setMessage(getResources().getString(R.string.homescreen_confirm_message));

            // On pressing No button
            alertDialog.setNegativeButton(getResources().getString(R.string.allert_text_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // On pressing Yes button
            alertDialog.setPositiveButton(getResources().getString(R.string.allert_text_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setBonusCreditsVisible();

                    setTabSelected(0);
                }
            });

            // Showing Alert Message
            alertDialog.show();
            return;
        }else if (isSocialMediaShowing) {
             if (isFinishing()) {
                 return;
             }

             AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
             alertDialog.setTitle(getResources().getString(R.string.homescreen_confirm_logout_title));
             alertDialog.setMessage(getResources().getString(R.string.homescreen_confirm_message));

             // On pressing No button
             alertDialog.setNegativeButton(getResources().getString(R.string.allert_text_no), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                 }
             });

             // On pressing Yes button
             alertDialog.setPositiveButton(getResources().getString(R.string.allert_text_yes), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     setBonusCreditsVisible();

                     clearAllScreens();

                     setTabSelected(0);
                 }
             });

             // Showing Alert Message
             alertDialog.show();
             return;
         }
        else if(isReverseBiddingDetailCampaignShowing){
            isReverseBiddingDetailCampaignShowing=false;
        }
        else if(isReverseBiddingDetailShowing){
            isReverseBiddingDetailShowing=false;
        }
        else if(isReverseBiddingShowing){
            isReverseBiddingShowing=false;
             if(isFinishing()){
                 return;
             }
            clearAllScreens();
            setTabSelected(0);
            return;
        }
        else if (SettingFragment.isComeFromSetting == true ) {
            SettingFragment.isComeFromSetting = false;
            if(isFinishing()){
                return;
            }
            clearAllScreens();
            setTabSelected(0);
            return;
        }
        else if (ThankYouFragment.isComeFromThankyouFragment) {
            if(isFinishing()){
                return;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.homescreen_confirm_logout_title));
            alertDialog.setMessage(getResources().getString(R.string.homescreen_confirm_message));

            // On pressing No button
            alertDialog.setNegativeButton(getResources().getString(R.string.allert_text_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // On pressing Yes button
            alertDialog.setPositiveButton(getResources().getString(R.string.allert_text_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ThankYouFragment.isComeFromThankyouFragment = false;
                    clearAllScreens();
                    setTabSelected(0);
                }
            });

            // Showing Alert Message
            alertDialog.show();
            return;

        }

        // Reached when no dialog or tab case has returned; an open drawer is closed before any
        // page is popped.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
        else if (SettingFragment.isComeFromSetting){
            clearAllScreens();
            setTabSelected(0);
            SettingFragment.isComeFromSetting = false;
        }
        // for video
        else if(PlayVideoFragment.isComingFromPlayVideoFrag){
            PlayVideoFragment.isComingFromPlayVideoFrag=false;
            super.onBackPressed();
        }
        else if(VideosDetailsFragmentGrid.isComingFromVideoDetailsFrag){
            VideosDetailsFragmentGrid.isComingFromVideoDetailsFrag=false;
            super.onBackPressed();
        } else if(VideosCategoriesFragmentGrid.isComingFromVideoCatagoriesFrag){
            VideosCategoriesFragmentGrid.isComingFromVideoCatagoriesFrag=false;
            clearAllScreens();
            setTabSelected(0);
        }
        // for programs and schedules
        else if(ProgramsSchedulesFragmentGrid.isCommingFromProgramsAndSchedules){
            ProgramsSchedulesFragmentGrid.isCommingFromProgramsAndSchedules=false;
            clearAllScreens();
            setTabSelected(0);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the NavigationView menu: the home item loads SettingFragment into fragment_area, and
     * the other two known items start new activities. The end-side drawer is closed for every
     * item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            loadFragment(new SettingFragment());
        } else if (id == R.id.nav_bar) {
            Intent i = new Intent(MainActivity.this, PurchaseActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_pool) {
            Intent i = new Intent(MainActivity.this, com.velnodex.b4umobile.fragments.BillingInfo.class);
            startActivity(i);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * Clears both containers in separate commits before committing the replace into big_container.
     * No back stack entry is recorded, so Back does not return to the previous page.
     */
    public void loadFullFragment(Fragment fragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        clearAllScreens();
        ft.replace(R.id.big_container, fragment).commit();
    }

    /**
     * With addToBackStack the fragment replaces big_container and the change is recorded, so Back
     * pops it; the screen underneath is only cleared when clearFirst is true. Without it, both
     * containers are cleared and the fragment goes into fragment_area with nothing recorded. For
     * example, loadFullFragment(page, true, false) keeps the current tab content and lays page
     * over it until Back.
     */
    public void loadFullFragment(Fragment fragment, boolean addToBackStack, boolean clearFirst){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (clearFirst)
            clearAllScreens();

        if (addToBackStack){
            ft.addToBackStack("");
            ft.replace(R.id.big_container, fragment).commit();
        }else{
            clearAllScreens();
            ft.replace(R.id.fragment_area, fragment).commit();
        }
    }

    /**
     * Replaces only the tab area; big_container and the back stack are left as they are.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_area, fragment).commit();
    }

    /**
     * Each container's fragment is removed in its own commit. The back stack is not popped, and
     * any exception, such as a commit the fragment manager rejects, is swallowed.
     */
    public void clearAllScreens(){

        try{
            if (getSupportFragmentManager().findFragmentById(R.id.big_container) != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.big_container)).commit();
            }
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_area) != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_area)).commit();
            }
        }catch (Exception e){}
    }

    /**
     * Same as clearAllScreens but only for fragment_area, so a full-screen page stays.
     */
    public void clearAllScreensSmall(){
        try{
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_area) != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_area)).commit();
            }
        }catch (Exception e){}
    }

    /**
     * Deselects all eight tab views first, so exactly one label and icon pair ends up selected for
     * ids 0 to 3. Any other id leaves every tab unselected and loads nothing.
     */
    public void setTabSelected(int id) {
        tv_cate.setSelected(false);
        tv_reverse_bidding.setSelected(false);
        tv_campaign.setSelected(false);
        tv_more.setSelected(false);
        img_cate.setSelected(false);
        img_reverse_bidding.setSelected(false);
        img_campaign.setSelected(false);
        img_more.setSelected(false);
        // Tabs 0 and 1 clear both containers before loading, while tabs 2 and 3 only replace
        // fragment_area, so a page in big_container stays over them.
        switch (id) {
            case 0:
                clearAllScreens();
                loadFragment(Categories.CategoriesWithBanner());
                tv_cate.setSelected(true);
                img_cate.setSelected(true);
                break;

            case 1:
                clearAllScreens();
                loadFragment(new ReverseBiddingListing());
                tv_reverse_bidding.setSelected(true);
                img_reverse_bidding.setSelected(true);
                // Lets onBackPressed send the user to the first tab when leaving the bidding list.
                isReverseBiddingShowing=true;
                break;

            case 2:

                Fragment frag = new LatestNewCampaigns();
                Bundle b = new Bundle();
                b.putInt("id", 7);
                frag.setArguments(b);
                loadFragment(frag);

                tv_campaign.setSelected(true);
                img_campaign.setSelected(true);
                break;

            case 3:
                loadFragment(new SettingFragment());
                tv_more.setSelected(true);
                img_more.setSelected(true);
                break;
        }
    }

    /**
     * Only the four listed request types are handled; other types fall out of the switch with no
     * effect.
     */
    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType type, JsonNode response) {
        switch (type) {
            case PROFILE_GET:

                // The profile is the "result" member of the response, turned back into JSON text
                // and mapped with Jackson into Profile, which is then shared through
                // CampaignApplication.profile.
                String profileJson = response.get("result").toString();
                Log.i("debug", "response " + profileJson);
                try {
                    ObjectMapper map = new ObjectMapper();
                    Profile profile = map.readValue(profileJson, Profile.class);
                    CampaignApplication.profile = profile;


                    // user name, image, bonus.
                    points.setText(getResources().getString(R.string.homescreen_text_bonus) + " " +  profile.getBonus());
                    cradit.setText(getResources().getString(R.string.homescreen_text_credit) + " " +  profile.getCredits());


                    String usname = profile.getName();
                    // Names over 15 characters are cut to their first 14 and given "...". A
                    // 20-character name shows as 17 characters, while a 15-character name is shown
                    // whole.
                    if (usname.length()> 15){
                        wellcome_name.setText(usname.substring(0, 14) + "...");
                        usname = usname.substring(0, 14) + "...";
                        wellcome_name.setText(usname);
                    }else{
                        wellcome_name.setText(usname);
                    }

                    Date d = new Date();
                    // The current millisecond time is appended as a query value so each profile
                    // load asks for a new URL, and a changed picture is not served from an earlier
                    // cached copy.
                    Utility.loadImage(this, profile.getImage() + "?id=" + d.getTime(), circle_img,R.drawable.loading_image);

                }  catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("ssss",profileJson);

                break;

            // A saved bonus triggers a new profile request so the labels show the new totals, and
            // the bonus sound plays at once, before that response arrives.
            case SAVE_BONUS:

                updateWellcomeScreen();
                MainActivity.this.playGetBonusSound();
                break;


            case SAVE_SKIP:
                updateWellcomeScreen();
                break;

            // Nothing to do when this request succeeds; only its failure is reported, in
            // OnRequestError.
            case FAVORITECAMPAIGN_VIEWED:
                break;
        }

    }

    /**
     * Login problems on the profile request end the session; failures of the other three request
     * types are shown as a short toast.
     */
    @Override
    public void OnRequestError(ServerUtilities.APIRequestType type, VolleyError error) {

        switch (type) {
            case PROFILE_GET:

                // Only an error whose message contains "login" is acted on; any other profile
                // error leaves the screen as it is.
                if (error.getMessage().contains("login")) {
                    Log.i("debug","login error profile get case");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(error.getMessage());
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user goes back to the logged-out screen, the stored user is
                            // cleared and this activity finishes.
                            Intent i = new Intent(MainActivity.this, NonLogedInScreen.class);
                            // The same extra is sent by logOut, so both ways out open the
                            // logged-out screen in the same state.
                            i.putExtra("key_load_frag", 1);
                            startActivity(i);

                            // clear the saved user
                            LocalPreferences prefs = new LocalPreferences(MainActivity.this);
                            prefs.clearUser();
                            finish();
                            }
                    });
                    alertDialog.show();

                }
                break;


            case SAVE_BONUS:
                // The toast shows the error object's string form.
                Toast.makeText(this, error + "", Toast.LENGTH_SHORT).show();
                break;

            case SAVE_SKIP:
                Toast.makeText(this, error + "", Toast.LENGTH_SHORT).show();
                break;

            case FAVORITECAMPAIGN_VIEWED:
                Toast.makeText(this, error + "", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * finish runs before the logged-out screen starts. The stored user is cleared through the
     * application context.
     */
    private void logOut(){

        finish();
        Intent i = new Intent(this, NonLogedInScreen.class);
        i.putExtra("key_load_frag", 1);
        startActivity(i);

        // clear the saved user
        LocalPreferences prefs = new LocalPreferences(getApplicationContext());
        prefs.clearUser();
    }
    /**
     * Uses the framework dialog with cancel turned off, so the user can only close it with OK,
     * which puts LoginFragment into the tab area.
     */
    public void showLogin() {
        new android.app.AlertDialog.Builder(this)

                .setTitle(getResources().getString(R.string.login_error))
                .setMessage(getResources().getString(R.string.login_error_detail))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.login_ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadFragment(new LoginFragment());
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Refreshes the header through a new profile request rather than editing the labels directly.
     */
    public void updateWellcomeScreen() {
        serverUtilities.getaProfile();
    }


    /**
     * Both values are normalized the same way before display: null or "0" becomes "0.00", and a
     * leading dot gets a zero. For example, null gives "0.00", ".5" gives "0.5", and "12.30" or
     * "0.0" stays as it is.
     */
    public void updateBonusCredit(String bns, String crd) {
        if (bns == null){
            bns = "0.00";
        }
        if (bns.equals("0")){
            bns = "0.00";
        }
        if (bns.startsWith(".")){
            bns = "0" + bns;
        }

        if (crd == null){
            crd = "0.00";
        }

        if (crd.equals("0")){
            crd = "0.00";
        }

        if (crd.startsWith(".")){
            crd = "0" + crd;
        }

        points.setText(getResources().getString(R.string.homescreen_text_bonus) + " " +  bns);
        cradit.setText(getResources().getString(R.string.homescreen_text_credit) + " " +  crd);

    }
    public void setBonusCreditsInVisible(){
        points.setVisibility(View.GONE);
        cradit.setVisibility(View.GONE);
    }

    public void setBonusCreditsVisible(){
        points.setVisibility(View.VISIBLE);
        cradit.setVisibility(View.VISIBLE);
    }

    /**
     * Same normalization as updateBonusCredit but for the bonus label alone; the credit label
     * keeps its text.
     */
    public void updateBonus(String bns) {


        if (bns == null){
            bns = "0.00";
        }
        if (bns.equals("0")){
            bns = "0.00";
        }
        if (bns.startsWith(".")){
            bns = "0" + bns;
        }

        points.setText(getResources().getString(R.string.homescreen_text_bonus) + " " +  bns);

    }

    /**
     * A title equal to "B4U Mobile", in any case, is replaced by the app name resource. Type "4"
     * plays the bonus sound and uses the bonus title, type "2" uses the low-balance title, and any
     * other type keeps the given title.
     */
    private void showNotificationMessage(String title, String message) {

        if (title.equalsIgnoreCase("B4U Mobile")){
            title = getResources().getString(R.string.app_name);
        }
        if ( type != null){
            if (type.equals("4")){
                playGetBonusSound();
                title = getResources().getString(R.string.bonus_notif_title);
            }
            else if (type.equals("2")){
                title = getResources().getString(R.string.low_notif_title);
            }
        }

        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The dialog cannot be cancelled, so the OK handler below always runs to close it.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.allert_text_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An expired session loads the login page full screen first. The type check below
                // then still runs, so with type "low" the Payment page is also put into
                // fragment_area.
                Boolean sessionExpired =  LocalPreferences.getSessionExpired(getApplicationContext());

                Log.i("debug","session expired " +sessionExpired);

                if (sessionExpired){
                    loadFullFragment(new LoginFragment());
                }


                if (type != null) {
                    if (type.equals("low")) {
                        loadFragment(new com.velnodex.b4umobile.fragments.Payment());
                    } else {
                        dialog.dismiss();
                    }
                }else{
                    dialog.dismiss();
                }
            }
        });
        // Showing Alert Message
        alertDialog.show();

    }

   private void callSignoutApi() {

       // Sends the login key with a fixed language value, and only when a user with a key is
       // present; otherwise nothing is sent.
       if (null != CampaignApplication._user && null != CampaignApplication._user.getLoginkey()) {
           HashMap<String, String> params = new HashMap<String, String>();
           params.put("language", "english");
           params.put("key", "" + CampaignApplication._user.getLoginkey());

           // The sign-out call goes on the app's one request queue.
           ((CampaignApplication) getApplication()).addToRequestQueue(request_on_server("logout", params));

       }
    }
    /**
     * Both callbacks only log, so the result of the call never changes what the app does next.
     */
    private JsonNodeRequest request_on_server(String api, HashMap<String, String> params){
        return new JsonNodeRequest(api,params, new JsonResponseListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("value from server", error.toString());
            }

            @Override
            public void onResponse(JsonNode response) {
                Log.i("value from server", response.toString());
            }
        });
    }

    // loads the question fragment directly
    public void loadQuestionFragmentDirectly(int id, String price) {
        // Opens the question page the same way onCreate does for a launch id: over the current
        // screen and on the back stack. Any exception while building it is swallowed.
        try {
            loadFullFragment(QuestionsFragment.getInstance(id, price, true), true , false);
        }catch (Exception e){
            e.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Each call creates its own player and releases it in its completion callback, so overlapping
     * calls play separate copies of the sound.
     */
    public void playGetBonusSound() {
        MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.bonus_sound);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayer.release();
            }
        });
        mPlayer.start();
    }

    /**
     * Sleeps three seconds off the UI thread, then finishes with no further work.
     */
    class asynDelay extends  AsyncTask<Void, Void, Void>{

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


        // logs the base64 SHA hash of each signing certificate and returns the last one
        public static String printKeyHash(Activity context) {
            // The lookup asks for signatures, and each one is hashed on its own below.
            PackageInfo packageInfo;
            String key = null;
            try {
                //get the package info
                packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);

                Log.e("Package Name=", context.getApplicationContext().getPackageName());

                // Each pass overwrites key, so with several signing certificates the method
                // returns the hash of the last one, and it returns null when the lookup or hashing
                // fails before any hash is made.
                for (Signature signature : packageInfo.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // Base64.DEFAULT appends a line break. A 20-byte SHA-1 digest
                    // becomes 28 characters, ending in one "=", plus the newline.
                    key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                    Log.e("Key Hash=", key);
                }

            }
        catch (PackageManager.NameNotFoundException e1) {
                Log.e("Name not found", e1.toString());
            }

            catch (NoSuchAlgorithmException e) {
                Log.e("No such an algorithm", e.toString());
            }

            catch (Exception e) {
                Log.e("Exception", e.toString());
            }

            return key;
        }

    /* Forwards activity results to the social media callback and the package helper */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are handed on in order: the social media callback manager, the request-code-100
        // share handling, then the package helper. Each stage runs only if its object is present
        // or its code matches.
        super.onActivityResult(requestCode, resultCode, data);

        if (SocialMedia.callbackManager != null)
            SocialMedia.callbackManager.onActivityResult(requestCode, resultCode, data);

        // With RESULT_OK the bonus for the share is saved, the labels are shown and
        // QuestionsFragment is told through its static flags that it is returning from social
        // media; RESULT_CANCELED only shows a toast.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                serverUtilities.saveBonusAfterShare();
                setBonusCreditsVisible();
                QuestionsFragment.isLoadFromSocialMedia = true;
                QuestionsFragment.isLoadFromLastSocialPop = true;
                QuestionsFragment.comeFromSocialMedia = true;

                // launch the thank you screen only if it is a scratch card.
                if (ThankyouFragmentObj.getInstance().getScratch()) {
                    launchThankyouFragment();
                }else{
                    loadFullFragment(new QuestionsFragment());
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "error" , Toast.LENGTH_SHORT).show();
            }
        }

        // The helper reports whether it consumed the result; if not, the result goes to the
        // superclass handler again.
        if (PackageFragment.mHelper != null) {

            // Pass on the activity result to the helper for handling
            if (!PackageFragment.mHelper.handleActivityResult(requestCode, resultCode, data)) {

                // not handled by the helper, so pass it on
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Scans the whole list without stopping at the first match and returns true if any joined
     * campaign id equals id; an empty list gives false.
     */
    public Boolean isCampaignJoined(int id){
        Boolean isJoined = false;
        for (int i=0; i<joinedList.size(); i++){
            JoinedCampaign j = joinedList.get(i);
            if (j.getJoinedCampaignId() == id){
                isJoined = true;
            }
        }

        return isJoined;
    }


    /**
     * ThankyouFragmentObj decides the form: when it holds a server result, the answer flag, last
     * answer and question result are passed as well; otherwise only scratch, id, price and data
     * are. Either way the page replaces big_container with no back stack entry.
     */
    public void launchThankyouFragment(){

        if (ThankyouFragmentObj.getInstance().getWithserverResult()){
            Boolean value = ThankyouFragmentObj.getInstance().getAnswerRight();
            String lastAns = ThankyouFragmentObj.getInstance().getLastAns();
            Boolean scrt = ThankyouFragmentObj.getInstance().getScratch();
            String id = ThankyouFragmentObj.getInstance().getId();
            String price = ThankyouFragmentObj.getInstance().getPrice();
            String data = ThankyouFragmentObj.getInstance().getData();
            String res = ThankyouFragmentObj.getInstance().getQuestionResult();

            loadFullFragment(ThankYouFragment.getInstance(value, scrt, id, price,data ,lastAns, res));
        }else{
            Boolean scrt = ThankyouFragmentObj.getInstance().getScratch();
            String id = ThankyouFragmentObj.getInstance().getId();
            String price = ThankyouFragmentObj.getInstance().getPrice();
            String data = ThankyouFragmentObj.getInstance().getData();
            loadFullFragment(ThankYouFragment.getInstance(scrt,id,price,data));
        }
    }

    @Override
    public void OnLoginExpired() {

    }

    @Override
    public void onBidNowClicked(BiddingObj obj) {
        // The detail page goes on the back stack, and the flag makes the next Back press clear it
        // before popping back to the list.
        ReverseBiddingDetail frag =  ReverseBiddingDetail.newInstance(obj);
        isReverseBiddingDetailShowing=true;
        loadFullFragment(frag, true , false);
    }
    @Override
    public void OnBidCampaingSelected(@NotNull String id, @NotNull String price, String campaignColor) {
        // The bid's campaign is opened with its id, price and color under the keys "id", "price"
        // and "data", plus comingFromBid set to true. The flag set afterwards lets onBackPressed
        // clear it before popping back to the bid detail.
        Bundle bun = new Bundle();
        bun.putString("id" , id);
        bun.putString("price" , price);
        bun.putString("data" , campaignColor);
        bun.putBoolean("comingFromBid",true);
        Fragment frag=new DetailPageFragment();
        frag.setArguments(bun);
        loadFullFragment(frag , true , false);
        isReverseBiddingDetailCampaignShowing=true;
    }
}
