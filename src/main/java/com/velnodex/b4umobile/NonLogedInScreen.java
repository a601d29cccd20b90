package com.velnodex.b4umobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velnodex.b4umobile.adapters.ReverseBiddingAdapter;
import com.velnodex.b4umobile.fragments.Categories;
import com.velnodex.b4umobile.fragments.DetailPageFragment;
import com.velnodex.b4umobile.fragments.LatestNewCampaigns;
import com.velnodex.b4umobile.fragments.LoginFragment;
import com.velnodex.b4umobile.fragments.ReverseBiddingListing;
import com.velnodex.b4umobile.fragments.SettingFragment;
import com.velnodex.b4umobile.models.BiddingObj;
import com.velnodex.b4umobile.models.FavoriteCampaignModel;

/**
 * Screen for a user who is not logged in: the tab bar of MainActivity, without profile header and drawer.
 * Started with "key_load_frag" = 1 after a log out, an expired session or without network, it opens the login
 * over the categories; a deep link opens its campaign; a notification's message is shown.
 */
public class NonLogedInScreen extends AppCompatActivity implements ReverseBiddingAdapter.ReverseBiddingListener {

    private static final int[] TABS = {R.id.cat, R.id.reverse_bidding, R.id.camp, R.id.btn_more};
    private static final int[] TAB_TEXTS = {R.id.tv_cate, R.id.tv_reverse_bidding, R.id.tv_camp, R.id.tv_more};
    private static final int[] TAB_ICONS = {R.id.img_cate, R.id.img_reverse_bidding, R.id.img_camp, R.id.img_more};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.non_loged_in_screen);

        for (int i = 0; i < TABS.length; i++) {
            final int tab = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabSelected(tab);
                }
            });
        }
        setTabSelected(0);

        if (FavoriteCampaignModel.getInstance().getLaunchfromUrl()) {
            loadFragmentWithBack(new DetailPageFragment());
        } else if (getIntent().getIntExtra("key_load_frag", 0) == 1) {
            loadFragmentWithBack(new LoginFragment());
        }

        String message = getIntent().getStringExtra("message");
        if (message != null) {
            new AlertDialog.Builder(this)
                    .setTitle(getIntent().getStringExtra("title"))
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.allert_text_ok), null)
                    .show();
        }
    }

    /**
     * Shows a tab's screen in fragment_area and closes any page over it. 0 categories, 1 reverse bidding,
     * 2 latest campaigns, 3 settings.
     */
    public void setTabSelected(int id) {
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TAB_TEXTS[i]).setSelected(i == id);
            findViewById(TAB_ICONS[i]).setSelected(i == id);
        }
        Fragment frag;
        switch (id) {
            case 0:
                frag = Categories.CategoriesWithBanner();
                break;
            case 1:
                frag = new ReverseBiddingListing();
                break;
            case 2:
                frag = new LatestNewCampaigns();
                Bundle b = new Bundle();
                b.putInt("id", 7);
                frag.setArguments(b);
                break;
            default:
                frag = new SettingFragment();
                break;
        }
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_area, frag).commit();
    }

    /**
     * Shows a page over the tabs in big_container; back returns from it.
     */
    public void loadFragmentWithBack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().addToBackStack("").replace(R.id.big_container, fragment).commit();
    }

    /**
     * Bidding needs a logged-in user, so a bid opens the login.
     */
    @Override
    public void onBidNowClicked(BiddingObj obj) {
        loadFragmentWithBack(new LoginFragment());
    }
}
