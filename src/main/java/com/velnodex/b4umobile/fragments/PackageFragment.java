/*
 * Shows the packages that can be bought with the payment method chosen earlier, and starts the
 * matching payment when one is tapped. When the view is created it asks ServerUtilities for the
 * package list if a profile exists; otherwise LoginFragment replaces this screen. A tap either
 * opens PurchaseActivity, or sets up an IabHelper that launches the purchase, consumes it and
 * reports it through savePayment. The server replies with SAVE_PAYMENT, which refreshes
 * MainActivity and shows a message. The static isNeedToUpdate flag makes onResume refresh the
 * welcome screen once and may jump back to a question.
 */
package com.velnodex.b4umobile.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.PurchaseActivity;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.PackageAdapter;
import com.velnodex.b4umobile.models.PackageObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class PackageFragment extends Fragment implements ServerUtilities.APIRequestListener {
	private ArrayList<PackageObj> list;
	ServerUtilities serverUtilities;
	public final int RC_REQUEST = 100;
	/**
	 * Payment sets this before creating the fragment. Both onCreateView and the item click compare
	 * it with "nexus" and "google", so any other value loads no list and ignores taps.
	 */
	public static String selectedPaymentMethode;
	
	/**
	 * Every google-method tap replaces this helper, and onDestroy disposes of it and clears it.
	 * The purchase, setup and consume listeners all reach it through this field.
	 */
	public static IabHelper mHelper;
	String base64EncodedPublicKey;
	
	// debug tag, for logging
	static final String TAG = "Purchasetst";
	
	/**
	 * onResume reads this static flag and clears it. It is also reset in onCreate and when the
	 * nexus path starts PurchaseActivity, and set true after a matching in-app purchase.
	 */
	public static boolean isNeedToUpdate = false;
	
	// SKUs of the purchasable packages
	static final String SKU_PREMIUM = "com.velnodex.pm_01";
	static final String SKU_PREMIUM_ELITE = "com.velnodex.pm_02";
	static final String SKU_PREMIUM_PLUS = "com.velnodex.pm_03";
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	private ListView listview;
	TextView error_message;

	
	/**
	 * Holds state for the package being bought by in-app billing. A tap fills it, the purchase
	 * callback adds the order id, and all three values go to savePayment once consumption
	 * succeeds.
	 */
	private Integer pakageId=null;
	private String pakagePrice=null;
	private String transactionId=null;
	public String purchaseItemId=null;
	String country="";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The field is static, so a value left by an earlier instance is cleared here.
		isNeedToUpdate = false;
	}

	@Override
	public View  onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.choose_your_package,
				container, false);

		rootView.findViewById(R.id.send_feedback);
		listview = (ListView) rootView.findViewById(R.id.listview);
		error_message = (TextView) rootView.findViewById(R.id.error_message);

		rootView.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				contactUS();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// For nexus, PurchaseActivity completes the payment. It receives the price as
				// keyAm and the package id as a String under id.
				if(selectedPaymentMethode.equals("nexus")){
					Intent intent = new Intent(getActivity(), PurchaseActivity.class);
					intent.putExtra("keyAm", list.get(position).getPackagePrice());
					intent.putExtra("id", ""+list.get(position).getPackageId());
					isNeedToUpdate = false;
					startActivity(intent);
				}else if(selectedPaymentMethode.equals("google")){
					// The SKU is built from the lower-cased package code. For example, code GOLD
					// gives com.velnodex.gold.
					String purchaseName = list.get(position).getPakageCode().toLowerCase();
					pakagePrice = list.get(position).getPackagePrice();
					pakageId=list.get(position).getPackageId();
					purchaseItemId = "com.velnodex."+purchaseName;
					// Each tap builds a new billing helper, and its setup launches the purchase
					// flow for purchaseItemId.
					initilizeInAppPurchasePakages();
				}
			}
		});

		// Replies come back through OnRequestSuccess and OnRequestError, told apart by request
		// type.
		serverUtilities = new ServerUtilities(getActivity(), PackageFragment.this);
		// Without a profile, no list is requested.
		if (CampaignApplication.profile != null) {

			if(selectedPaymentMethode.equals("nexus")){
				serverUtilities.getPackagesList("nexus");
			}else if(selectedPaymentMethode.equals("google")){
				serverUtilities.getPackagesList("google");
			}

		}else{
			loadFragment(new LoginFragment());
		}

		return rootView;
	}

	/**
	 * Replaces the content of big_container and records the change on the back stack.
	 */
	private void loadFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.addToBackStack("");
		fragmentTransaction.replace(R.id.big_container, fragment).commit();
	}
	

	@Override
	public void OnRequestSuccess(ServerUtilities.APIRequestType apiType, JsonNode result) {

		switch (apiType) {
		case DEFAULT:
			ObjectMapper mapper = new ObjectMapper();
			try {
				// The packages are expected at result.listing. If a node is missing, a
				// NullPointerException is caught and logged, and no adapter is set.
				JsonNode listNode = result.get("result").get("listing");
				// The cast relies on Jackson building an ArrayList for a List type reference.
				list = (ArrayList<PackageObj>) mapper.readValue(listNode.toString(),new TypeReference<List<PackageObj>>(){});
				PackageAdapter adapter = new PackageAdapter(getActivity(), list);
				listview.setAdapter(adapter);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case SAVE_PAYMENT:

			String json = result.toString();
			// The cast assumes the host activity is MainActivity.
			MainActivity ma = (MainActivity) getActivity();
			ma.updateWellcomeScreen();
			
			// Shows the server's message text in a success dialog.
			String message = result.get("message").asText();
			AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
			alertBox.setTitle(getResources().getString(R.string.allert_text_success));
			alertBox.setMessage(message);
			alertBox.show();

			break;
		}
	}

	@Override
	public void OnRequestError(ServerUtilities.APIRequestType apiType, VolleyError error) {

		switch (apiType) {
		case DEFAULT:
			// If loading the list fails, the list is hidden and Volley's error message is shown in
			// its place.
			listview.setVisibility(View.GONE);
			error_message.setVisibility(View.VISIBLE);
			error_message.setText(error.getMessage());
			break;
		case SAVE_PAYMENT:
			serverUtilities.showDefaultErrorPopup(error.toString());

			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs once for each time the flag is set. It refreshes the welcome screen and, if
		// PurchaseActivity asked, reloads the question with its stored id and price, then clears
		// both flags.
		if (isNeedToUpdate == true) {
			((MainActivity) getActivity()).updateWellcomeScreen();
			if(PurchaseActivity.isReloadToQuestion){
				((MainActivity) getActivity()).loadQuestionFragmentDirectly(PurchaseActivity.questionID, PurchaseActivity.price);
			}
			
			PurchaseActivity.isReloadToQuestion = false;
			isNeedToUpdate = false;
		}
		isNeedToUpdate = false;
	}

	/**
	 * Opens a chooser to send mail to the address held by SettingFragment, with an empty subject
	 * and body. If no mail app can handle it, a toast says so.
	 */
	protected void contactUS() {
		Log.i("Send email", "");

		String email = SettingFragment.serverEmailAdress;
		String[] recepients = { email };
		String[] bcc ={""};
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("message/rfc822"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recepients);
		emailIntent.putExtra(Intent.EXTRA_CC, bcc);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");

		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(),
					"There is no email client installed.", Toast.LENGTH_SHORT)
					.show();
		}

	}
	
	/**
	 * Sets up a single purchase of purchaseItemId. Setup launches the flow; a successful purchase
	 * of that SKU stores its order id and is consumed; a successful consumption sends the package
	 * id, price and order id to the server.
	 */
	public void initilizeInAppPurchasePakages(){
		
		String inAppBillingKey = getString(R.string.inAppBillingKey);

		 mHelper = new IabHelper(getActivity(), inAppBillingKey);

		// Callback for when a purchase is finished
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		        // A failed result is only logged, and nothing is saved or consumed.
		        if (result.isFailure()) {
		            Log.d("Purchasetst","Error purchasing: "+result);
		            return;
		        }

		        // Only the SKU chosen on the last tap is consumed and saved.
		        if (purchase.getSku().equals(purchaseItemId)) {
		            // the purchased package is consumed so it can be bought again
		            transactionId = purchase.getOrderId();
		            
		            isNeedToUpdate = true;
		            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		        }
			}
		};
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				List additionalSkuList = new ArrayList();
				additionalSkuList.add(SKU_PREMIUM);
				additionalSkuList.add(SKU_PREMIUM_ELITE);
				additionalSkuList.add(SKU_PREMIUM_PLUS);

				try {
					// Launches the purchase with an empty developer payload.
					mHelper.launchPurchaseFlow(getActivity(), purchaseItemId, 10001,
							mPurchaseFinishedListener, "");
				} catch (Exception e) {
				}
			}
		});
		
		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (result.isSuccess()) {
					serverUtilities.savePayment(pakageId, pakagePrice, transactionId);
				}
			}
		};
		
		mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					return;
				}

				Purchase premiumPurchase = inventory.getPurchase(purchaseItemId);
				if (premiumPurchase != null) {

					mHelper.consumeAsync(premiumPurchase, mConsumeFinishedListener);
				}

				return;
			}
		};
	}
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the billing helper and clears the static reference so a later tap starts from a
		// new helper.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	@Override
	public void OnLoginExpired() {
	}
}
