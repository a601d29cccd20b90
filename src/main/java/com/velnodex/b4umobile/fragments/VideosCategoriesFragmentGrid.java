/*
 * Shows video categories in a grid fetched page by page. onCreateView requests page 0 for the
 * current tab, OnRequestSuccess appends each page to list and updates totalcount and
 * nextPagePosition, and the scroll listener asks for the next page when the grid's end is reached
 * and loadmorebool allows it. Because list lives on the fragment instance, recreating the view
 * reuses the items already loaded instead of fetching again. aflamClicked and b4uClicked switch
 * the tab, empty the list and request page 0. Tapping a category opens its details above this
 * screen, and request errors show in the empty view, with a login prompt for one specific message.
 */
package com.velnodex.b4umobile.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.CategoryAdapterVideoGrid;
import com.velnodex.b4umobile.models.CategoriesObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import pl.tajchert.sample.DotsTextView;

public class VideosCategoriesFragmentGrid extends Fragment implements ServerUtilities.APIRequestListener {
	CategoryAdapterVideoGrid categoryAdapterVideoGrid;
	GridView gridView; List<CategoriesObj> list = new ArrayList<CategoriesObj>();
	private ListView listView;
	TextView empty;
	private static final ScheduledExecutorService worker =
			Executors.newSingleThreadScheduledExecutor();
	/**
	 * Item count reported by the server; paging stops once list holds this many.
	 */
	private int totalcount = 0;
	/**
	 * Page number for the next request, taken from the response's nextpage field.
	 */
	private int nextPagePosition = 1;
	LinearLayout linearLayoutProgressbar;
	private View list_loading_footer;
	private LinearLayout loading_more;
	private DotsTextView loading_more_animation;
	boolean loadmorebool;
	/**
	 * Set when a page request fails. Once the grid is scrolled away from its end, reaching the end
	 * asks for that page again.
	 */
	boolean pageFailed;
	private ServerUtilities serverUtilities;
	public static boolean isComingFromVideoCatagoriesFrag = false;
	/**
	 * Tab name sent with each category request; starts on b4u.
	 */
	String currentTab = "b4u";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		SettingFragment.isComeFromSetting = false;
		View rootView = inflater.inflate(
				R.layout.layout_videos_category_grid, container, false);
		isComingFromVideoCatagoriesFrag = true;
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		empty = (TextView) rootView
				.findViewById(R.id.empty);
		linearLayoutProgressbar = (LinearLayout) rootView.findViewById(R.id.loading_more);
		serverUtilities = new ServerUtilities(getActivity(),
				VideosCategoriesFragmentGrid.this);
		// A list kept from an earlier view is shown at once; otherwise the first page is fetched.
		if (list.isEmpty()) {
			serverUtilities.getVideosCategories(0, currentTab);
		} else {
			categoryAdapterVideoGrid = new CategoryAdapterVideoGrid(
					getActivity(), R.layout.list_item_videos_category_grid, list);
			gridView.setAdapter(categoryAdapterVideoGrid);
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				Fragment fragment = new VideosDetailsFragmentGrid();
				Bundle args = new Bundle();
				// position indexes list directly because the adapter is built over that same list.
				args.putInt("id", list.get(position).getId());
				args.putString("category", list.get(position).getCategoryName());
				Log.i("debug", "id " + list.get(position).getId());
				fragment.setArguments(args);
				addFragment(fragment);

			}
		});


		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.i("debug", "onscrool");
				Log.i("debug", "onscrool 1stvsibleitem " + firstVisibleItem);
				Log.i("debug", "onscrool visibleItemCount " + visibleItemCount);
				Log.i("debug", "onscrool totalItemCount " + totalItemCount);
				Log.i("debug", firstVisibleItem + " " + visibleItemCount + "==" + totalItemCount);
				// reached the end of the grid: request the next page if more items remain
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
					Log.i("debug", firstVisibleItem + " " + visibleItemCount + "==" + totalItemCount);
					// loadmorebool is set true only after a page arrives with items still missing,
					// or when the grid leaves its end after a failed page, which stops repeated
					// scroll callbacks from sending duplicate requests. For example, with total 50
					// and 20 items held, one request for nextPagePosition is sent.
					if (list.size() < totalcount && loadmorebool) {
						loadmorebool = false;
						Log.i("debug", "show bottom progress");
						showBottomProgress();
						Log.i("debug", "sendnextpge " + nextPagePosition);

						serverUtilities.getVideosCategories(
								nextPagePosition, currentTab);
					}
				} else if (pageFailed) {
					pageFailed = false;
					loadmorebool = true;
				}
			}


		});
		return rootView;
	}

	public void aflamClicked() {
		currentTab = "aflam";
		empty.setVisibility(View.GONE);
		// The list is emptied before page 0 is requested; the existing adapter still wraps it, so
		// the next success refreshes the grid through notifyDataSetChanged.
		list.clear();
		if (list.isEmpty()) {
			serverUtilities.getVideosCategories(0, currentTab);
		} else {
			categoryAdapterVideoGrid = new CategoryAdapterVideoGrid(
					getActivity(), R.layout.list_item_videos_category, list);
			gridView.setAdapter(categoryAdapterVideoGrid);
		}
	}

	public void b4uClicked() {
		currentTab = "b4u";
		empty.setVisibility(View.GONE);
		list.clear();
		if (list.isEmpty()) {
			serverUtilities.getVideosCategories(0, currentTab);
		} else {
			categoryAdapterVideoGrid = new CategoryAdapterVideoGrid(
					getActivity(), R.layout.list_item_videos_category, list);
			gridView.setAdapter(categoryAdapterVideoGrid);
		}
	}

	private void loadFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.addToBackStack("");
		// Replaces the fragment in fragment_area and keeps a back-stack entry so Back restores
		// this screen.
		fragmentTransaction.replace(R.id.fragment_area, fragment).commit();
	}

	private void addFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.addToBackStack("");
		// Adds the details fragment in big_container on top of this one rather than replacing it,
		// so the grid and its loaded list stay underneath and Back returns to them.
		fragmentTransaction.add(R.id.big_container, fragment)
				.commit();
	}

	@Override
	public void OnRequestSuccess(ServerUtilities.APIRequestType apiRequestType, JsonNode jsonResponse) {
		try {
			hideBottomProgress();
			// Clearing the failure flag stops a later scroll away from the end from re-arming
			// loading.
			pageFailed = false;
			Log.i("debug", "on success jsonNode " + jsonResponse.toString());

			totalcount = jsonResponse.get("total").asInt();

			JsonNode jsonNode = jsonResponse.get("result");
			jsonNode = jsonNode.get("listing");
			ObjectMapper objectMapper = new ObjectMapper();


			// An empty nextpage leaves nextPagePosition unchanged.
			if (!jsonResponse.get("nextpage").asText().isEmpty()) {
				nextPagePosition = Integer.parseInt(jsonResponse.get("nextpage").asText());
			}

			// Items from result.listing are appended, so pages accumulate in the order they
			// arrive.
			ArrayList<CategoriesObj> categoriesObjs = (ArrayList<CategoriesObj>) objectMapper.readValue(jsonNode.toString(), new TypeReference<List<CategoriesObj>>() {
			});
			list.addAll(categoriesObjs);


			// loadmorebool is re-armed only while items remain; for example, total 50 with 40 held
			// allows one more request.
			if (list.size() < totalcount) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				list_loading_footer = inflater.inflate(
						R.layout.list_loading_footer, null, false);
				loadmorebool = true;
			} else {
				loadmorebool = false;
				hideBottomProgress();
			}

			// The adapter wraps list itself, so after the first page a notify is enough to show
			// appended items.
			if (categoryAdapterVideoGrid == null) {
				categoryAdapterVideoGrid = new CategoryAdapterVideoGrid(
						getActivity(), R.layout.list_item_videos_category_grid, list);
				gridView.setAdapter(categoryAdapterVideoGrid);
			} else {
				categoryAdapterVideoGrid.notifyDataSetChanged();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.i("debug", "null " + e);
		}

	}

	@Override
	public void OnRequestError(ServerUtilities.APIRequestType apiRequestType, VolleyError volleyError) {

		hideBottomProgress();
		// Marks the failure so the scroll listener can retry after the grid leaves its end.
		pageFailed = true;
		{
			try {
				hideBottomProgress();
			} catch (Exception e) {
				Log.i("debug", "err " + e);
				e.printStackTrace();
			}


			// The error message replaces the empty text; only a message equal to
			// login_error_detail also brings up the login prompt.
			empty.setText(volleyError.getMessage());
			empty.setVisibility(View.VISIBLE);
			if (volleyError.getMessage() != null) {

				if (volleyError.getMessage().equals(getResources().getString(R.string.login_error_detail))) showAlert();
			}
		}
	}

	public void showAlert() {
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.login_error))
				.setMessage(
						getResources().getString(
								R.string.login_error_detail))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.login_ok_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {

								loadFragmentLogin(new LoginFragment());

							}
						}).setCancelable(false).show();
	}

	/**
	 * Adds the login screen without a back-stack entry, so Back does not remove it.
	 */
	private void loadFragmentLogin(Fragment fragment) {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		fragmentTransaction.add(R.id.big_container, fragment)
				.commit();
	}

	@Override
	public void OnLoginExpired() {

	}

	/**
	 * Clears every screen first, then puts the fragment in big_container with no back-stack entry.
	 */
	public void loadFullFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		clearAllScreens();
		fragmentTransaction.replace(R.id.big_container, fragment)
				.commit();
	}

	public void clearAllScreens() {

		// Pops the whole back stack, then removes whatever still sits in big_container and
		// fragment_area; any exception from these steps is ignored.
		getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		try

		{

			if (getFragmentManager().findFragmentById(R.id.big_container) != null)

			{

				getFragmentManager().beginTransaction()
						.remove(getFragmentManager().findFragmentById(R.id.big_container)).commit();

			}


			if (getFragmentManager().findFragmentById(R.id.fragment_area) != null)

			{

				getFragmentManager().beginTransaction()
						.remove(getFragmentManager().findFragmentById(R.id.fragment_area)).commit();

			}

		} catch (Exception e)

		{

		}

	}

	private void hideBottomProgress() {
		linearLayoutProgressbar.setVisibility(View.GONE);

	}

	private void showBottomProgress() {
		linearLayoutProgressbar.setVisibility(View.VISIBLE);

	}

}
