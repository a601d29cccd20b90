/*
 * Shows one campaign's detail page: title, short text, price, bonus credits, an HTML description,
 * an image, and a button that leads on to the campaign's questions. The campaign arrives either as
 * JSON in the "data" argument, which is parsed at once, or by id through a CAMPAIGN_DETAIL
 * request. That id comes from the "id" argument, or from FavoriteCampaignModel when there are no
 * arguments, and the response fills campaignObj in OnRequestSuccess. A DEFAULT reply is read as a
 * bonus-credit answer and is also passed to MainActivity. The lets_go button records the campaign
 * in a joined list kept per user in LocalPreferences, then opens QuestionsFragment, or
 * LoginFragment when no profile exists.
 */
package com.velnodex.b4umobile.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.SplashScreen;
import com.velnodex.b4umobile.models.CampaignObj;
import com.velnodex.b4umobile.models.FavoriteCampaignModel;
import com.velnodex.b4umobile.models.JoinedCampaign;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.Utility;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * The Class DetailPageFragment.
 */
public class DetailPageFragment extends Fragment implements ServerUtilities.APIRequestListener {

	/** The tv_detail_desc. */
	private HtmlTextView tv_detail_desc;

	/** The img_camp. */
	NetworkImageView img_camp;

	/** The price. */
	TextView price;

	/** The campaign obj. */
	private CampaignObj campaignObj;

	private TextView tv_bonus, tv_short_desc;

	TextView tv_title;

	/** The list view. */
	ListView listView;

	/** The lets_go. */
	LinearLayout lets_go;

	/** The data. */
	private String data;

	/** The server utilities. */
	ServerUtilities serverUtilities;

	/** The joined list. */
	List<JoinedCampaign> joinedList;

	/** The bonus credit. */
	String bonusCredit;

	/** The is loged. */
	private boolean isLoged = true;

	/** The coming from bid. */
	private boolean comingFromBid = false;

	/** The preferences. */
	LocalPreferences preferences;

	/**
	 * Creates a DetailPageFragment for the given campaign id.
	 * 
	 * @param campaignId
	 *            the campaign id
	 * @return a new DetailPageFragment
	 */
	public static DetailPageFragment getInstance(String campaignId) {
		// With only "id" in the arguments, data is null in onCreateView, so the details are
		// fetched from the server.
		DetailPageFragment detailPageFragment = new DetailPageFragment();
		Bundle bunle = new Bundle();
		bunle.putString("id", campaignId);
		detailPageFragment.setArguments(bunle);
		return detailPageFragment;
	}

	/**
	 * Creates a DetailPageFragment for the given campaign JSON data.
	 * 
	 * @param strData
	 *            the campaign JSON data
	 * @return a new DetailPageFragment
	 */
	public static DetailPageFragment getInstanceData(String strData) {
		// The text must be JSON that Jackson can map to CampaignObj. If it can't, onCreateView
		// returns with the fields still empty.
		DetailPageFragment detailPageFragment = new DetailPageFragment();
		Bundle bunle = new Bundle();
		bunle.putString("data", strData);
		detailPageFragment.setArguments(bunle);
		return detailPageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.detail_description, container,
				false);
		tv_detail_desc = (HtmlTextView) view.findViewById(R.id.tv_detail_desc);
		img_camp = (NetworkImageView) view.findViewById(R.id.img_camp);
		price = (TextView) view.findViewById(R.id.price);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_short_desc = (TextView) view.findViewById(R.id.tv_short_desc);
		tv_bonus = (TextView) view.findViewById(R.id.tv_bonus);
		joinedList = new ArrayList<>();
		serverUtilities = new ServerUtilities(getActivity(), this);
		preferences = new LocalPreferences(getActivity());

		// The empty listener makes the parent clickable, so taps don't fall through to views
		// beneath.
		view.findViewById(R.id.parent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		lets_go = (LinearLayout) view.findViewById(R.id.lets_go);
		lets_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (comingFromBid) {
					getActivity().onBackPressed();
				} else {
					// While campaignObj is null, because the detail reply has not arrived or
					// failed, the button does nothing.
					if (campaignObj != null) {

						if (CampaignApplication.profile != null) {
							String userAuthKEy = preferences.getUser()
									.getLoginkey();
							int campaignId;
							campaignId = campaignObj.getId();
							// When launched from a URL, the favourite's id replaces campaignObj's
							// id, but only for the joined record. QuestionsFragment below still
							// gets campaignObj.getId(). Text that is not a number throws
							// NumberFormatException.
							if (SplashScreen.launchFromUrl) {
								if (FavoriteCampaignModel.getInstance()
										.getCampaignId() != null) {
									campaignId = Integer
											.parseInt(FavoriteCampaignModel
													.getInstance()
													.getCampaignId());
								}

							}
							JoinedCampaign joinedCampaign = new JoinedCampaign();
							joinedCampaign.setJoinedCampaignId(campaignId);
							// The list is reloaded from preferences just before the check, so
							// isCampaignJoined sees what is stored and not a stale copy.
							joinedList = preferences
									.getJoinedCampaignList(userAuthKEy);
							// Joined campaigns are stored per login key, so each user keeps a
							// separate list. The sound plays only the first time a campaign is
							// joined, and only when bonusCredit is known and not exactly "0.00".
							if (!isCampaignJoined(campaignId)) {

								if (bonusCredit != null && !bonusCredit.equals("0.00")) {
									playGetBonusSound();
								}
								joinedList.add(joinedCampaign);
								preferences.saveJoinedCampaignList(joinedList,
										userAuthKEy);
							}
							if (!SplashScreen.launchFromUrl) {
								if (FavoriteCampaignModel.getInstance()
										.getHasFavouriteCampaign() != null) {
								}
							}
							// data is passed on as is, so it is null when the campaign was loaded
							// by id.
							loadFragment(QuestionsFragment.getInstance(
									campaignObj.getId(),
									campaignObj.getPrice_show(), data));
						} else {
							loadFragment(new LoginFragment());
						}
					}
				}
			}
		});

		Bundle bundle = getArguments();
		if (bundle != null) {
			data = bundle.getString("data");
			String strId = bundle.getString("id");
			// Loading by id returns at once. Every visible field is then filled when the
			// CAMPAIGN_DETAIL reply arrives.
			if (data == null) {
				serverUtilities.getCampaignDetail(strId);
				return view;
			} else {
				isLoged = bundle.getBoolean("isLoggedIn", true);
				comingFromBid = bundle.getBoolean("comingFromBid", false);
				ObjectMapper mapper = new ObjectMapper();
				try {
					campaignObj = mapper.readValue(data, CampaignObj.class);
					String price_show = campaignObj.getPrice_show();
					// A non-empty price_show wins; otherwise the numeric price is shown as text.
					if (price_show != null && !price_show.isEmpty()) {
						price.setText(price_show);
					} else {
						LocalPreferences preferences = new LocalPreferences(
								getActivity());
						String lang = preferences.getAppLanguage();
						if (lang.equalsIgnoreCase("AR")) {
							price.setText(campaignObj.getPrice().toString());
						} else {
							price.setText(campaignObj.getPrice().toString());
						}
					}
					tv_title.setText(campaignObj.getCampaigntitle());
					tv_short_desc.setText(campaignObj.getShortDescapp());
					// A null bonus shows "0.00" followed by the bonus-credits label.
					if (campaignObj.getCampaignBonus() != null) {
						tv_bonus.setText(campaignObj.getCampaignBonus()
								.toString()
								+ " "
								+ getResources()
										.getString(
												R.string.campaign_detail_text_bonus_credits));
					} else {
						tv_bonus.setText("0.00"
								+ " "
								+ getResources()
										.getString(
												R.string.campaign_detail_text_bonus_credits));
					}
					tv_detail_desc.setHtmlFromString(
							campaignObj.getDescriptiondetail(),
							new HtmlTextView.RemoteImageGetter());
					Utility.loadImage(getActivity(),
							campaignObj.getCampaignImage(), img_camp);
					if (CampaignApplication._user != null && !comingFromBid) {
						serverUtilities.getBonusCredit(""
								+ campaignObj.getId());
					}			
				} catch (Exception e) {
					return view;
				}
			}

		} else {
			// With no arguments at all, the campaign id comes from FavoriteCampaignModel, but only
			// when launched from a URL or when a favourite is set. Otherwise the page stays empty.
			if (FavoriteCampaignModel.getInstance().getLaunchfromUrl()
					|| FavoriteCampaignModel.getInstance()
							.getHasFavouriteCampaign() != null) {
				serverUtilities.getCampaignDetail(FavoriteCampaignModel
						.getInstance().getCampaignId());
				return view;
			}
		}
		return view;
	}

	/**
	 * Checks if is campaign joined.
	 * 
	 * @param campaign_id
	 *            the campaign_id
	 * @return the boolean
	 */
	public Boolean isCampaignJoined(int campaign_id) {

		Boolean isJoined = false;
		for (int i = 0; i < joinedList.size(); i++) {
			JoinedCampaign joinedCampaign = joinedList.get(i);
			if (joinedCampaign.getJoinedCampaignId() == campaign_id) {
				isJoined = true;
			}
		}
		return isJoined;
	}

	/**
	 * Load fragment.
	 * 
	 * @param fragment
	 *            the fragment
	 */
	private void loadFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.addToBackStack("");
		fragmentTransaction.replace(R.id.big_container, fragment).commit();
	}

	@Override
	public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode response) {

		switch (requestType) {
		case CAMPAIGN_DETAIL:
			String value = response.toString();
			Log.i("value", value);

			try {
				// Each field is read by key. A missing key throws NullPointerException, which the
				// catch absorbs, leaving campaignObj partly filled.
				JsonNode objInner = response.get("result");
				campaignObj = new CampaignObj();
				campaignObj.setId(objInner.get("id").asInt());
				campaignObj.setCampaigntitle(objInner.get("campaigntitle")
						.asText());
				campaignObj.setShortDescapp(objInner.get("shortDescapp")
						.asText());
				campaignObj.setDescriptiondetail(objInner.get("descriptiondetail").asText());
				campaignObj.setPrice(objInner.get("price").asText());
				campaignObj.setPrice_show(objInner.get("price_show").asText());
				campaignObj.setCampaignImage(objInner.get("campaignImage")
						.asText());
				campaignObj.setCampaignBonus(objInner.get("campaign_bonus")
						.asText());
				// Stored so that lets_go can decide whether the first join plays the bonus sound.
				bonusCredit = campaignObj.getCampaignBonus();
				LocalPreferences preferences = new LocalPreferences(
						getActivity());
				String lang = preferences.getAppLanguage();
				if (lang.equalsIgnoreCase("AR")) {
					price.setText(campaignObj.getPrice_show().toString());
				} else {
					price.setText(campaignObj.getPrice_show().toString());
				}
				tv_title.setText(campaignObj.getCampaigntitle());
				tv_short_desc.setText(campaignObj.getShortDescapp());

				tv_detail_desc.setHtmlFromString(
						campaignObj.getDescriptiondetail(),
						new HtmlTextView.RemoteImageGetter());
			} catch (Exception e) {
				value = e.toString();
			}
			// This runs outside the try, so an image load is tried even after a parse failure,
			// using whatever campaignObj holds.
			Utility.loadImage(getActivity(), campaignObj.getCampaignImage(),
					img_camp);
			// For a user who already joined, the server is asked for the bonus. Otherwise the
			// campaign's own bonus value is shown.
			if (CampaignApplication._user != null) {
				String userAuthKEy = preferences.getUser().getLoginkey();
				joinedList = preferences.getJoinedCampaignList(userAuthKEy);
				if (isCampaignJoined(campaignObj.getId())) {
					serverUtilities.getBonusCredit("" + campaignObj.getId());
				} else {
					if (!isCampaignJoined(campaignObj.getId())) {
						if (campaignObj.getCampaignBonus() != null) {
							tv_bonus.setText(campaignObj.getCampaignBonus()
									+ " "
									+ getResources()
											.getString(
													R.string.campaign_detail_text_bonus_credits));
						} else {
							tv_bonus.setText("0.00"
									+ " "
									+ getResources()
											.getString(
													R.string.campaign_detail_text_bonus_credits));
						}
						// A bonus of exactly "0" is shown as "0.00" plus the label; for example
						// "0" becomes "0.00 " followed by the resource text.
						if ("0".equals(campaignObj.getCampaignBonus())) {
							tv_bonus.setText("0.00"
									+ " "
									+ getResources()
											.getString(
													R.string.campaign_detail_text_bonus_credits));
						}
					}
				}
			}
			break;
		// The bonus text is formatted by Utility.convertNumberToDecimalNumber, and result.bonus
		// goes to MainActivity.updateBonus. If the host is not a MainActivity, or a key is
		// missing, the exception is caught and the method returns.
		case DEFAULT:
			String strJson = response.toString();
			try {
				strJson = response.get("result").get("campaign_bonus").asText();
				bonusCredit = strJson;
				tv_bonus.setText(Utility.convertNumberToDecimalNumber(strJson)
						+ " "
						+ getResources().getString(
								R.string.campaign_detail_text_bonus_credits));
				if (strJson != null) {
					tv_bonus.setText(Utility.convertNumberToDecimalNumber(strJson)
							+ " "
							+ getResources()
									.getString(
											R.string.campaign_detail_text_bonus_credits));
				} else if (strJson.equals("0")) {
					tv_bonus.setText("0.00"
							+ " "
							+ getResources()
									.getString(
											R.string.campaign_detail_text_bonus_credits));
				} else {
					tv_bonus.setText("0.00"
							+ " "
							+ getResources()
									.getString(
											R.string.campaign_detail_text_bonus_credits));
				}

				MainActivity activity = (MainActivity) getActivity();
				activity.updateBonus(response.get("result").get("bonus")
						.asText());
			} catch (Exception e) {
				return;
			}
			break;
		// A FAVORITECAMPAIGN_VIEWED reply changes nothing on screen.
		case FAVORITECAMPAIGN_VIEWED:
			strJson = response.toString();
			break;
		}

	}

	@Override
	public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError error) {
		switch (requestType) {
		case CAMPAIGN_DETAIL:
			serverUtilities.showDefaultErrorPopup(error.getMessage());
			break;
		case FAVORITECAMPAIGN_VIEWED:
			serverUtilities.showDefaultErrorPopup(error.getMessage());
			break;
		}
	}

	@Override
	public void OnLoginExpired() {

	}

	/**
	 * Play get bonus sound.
	 */
	public void playGetBonusSound() {
		MediaPlayer mPlayer = MediaPlayer.create(getActivity(),
				R.raw.bonus_sound);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayer.release();
			}
		});
		mPlayer.start();
	}
}
