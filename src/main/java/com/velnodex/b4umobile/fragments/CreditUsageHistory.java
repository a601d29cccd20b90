/*
 * Shows a paged list of credit usage records, filtered by a date range chosen in two date dialogs
 * and by an optional search text. The first page is requested as soon as the view is built. Each
 * success response is parsed with Jackson and appended to the shared list. The UsageHistoryAdapter
 * is created on the first response after a reset and is only notified after that. The search
 * button clears the list and adapter, and the load-more button asks for the page number last
 * reported in "nextpage". A request error hides the list and shows the error text in its place.
 */
package com.velnodex.b4umobile.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.CreditHistoryAdapter;
import com.velnodex.b4umobile.adapters.UsageHistoryAdapter;
import com.velnodex.b4umobile.models.CreditUsageObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.VolleySingleton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreditUsageHistory extends Fragment implements ServerUtilities.APIRequestListener {

	ServerUtilities serverUtilities;
	List<CreditUsageObj> list = new ArrayList<CreditUsageObj>();
	private UsageHistoryAdapter usageHistoryAdapter;
	ListView listView;
	LinearLayout menu;
	/**
	 * Picks which field the next date from the dialog fills. The shared picker listener sets it
	 * before the dialog opens, and updateLabel reads it once a date is chosen.
	 */
	private boolean isStart = true;
	/**
	 * Hold the last dates picked, in the same dd-MM-yyyy text that updateLabel writes into the
	 * start and end fields.
	 */
	private String startDate = "", endDate = "";
	private EditText start, end;
	private View btnLoadMore;
	/**
	 * Page number sent by the load-more button. It starts at 1 and is replaced only when a
	 * response carries a non-empty "nextpage".
	 */
	int nextPagePosition = 1;
	/**
	 * Row count the server reports in "total". It keeps its old value when a response has no
	 * "total" key.
	 */
	private int totalItems = 0;
	private EditText et_search_text;
	private TextView error_message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.usage_history, container, false);
		SettingFragment.isComeFromSetting = true;
		btnLoadMore = view.findViewById(R.id.send_feedback);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchMore(nextPagePosition);
			}
		});
		// An empty listener makes the background clickable, so taps stop here instead of reaching
		// views under the fragment.
		view.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		listView = (ListView) view.findViewById(R.id.listview);
		btnLoadMore = view.findViewById(R.id.send_feedback);
		menu = (LinearLayout) view.findViewById(R.id.menu);
		start = (EditText) view.findViewById(R.id.start);
		end = (EditText) view.findViewById(R.id.end);
		et_search_text = (EditText) view.findViewById(R.id.et_search_text);
		error_message = (TextView) view.findViewById(R.id.error_message);
		view.findViewById(R.id.customeSeaarch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// a page of the earlier search may still be on its way: it must not join the new results
						VolleySingleton.getInstance(getActivity()).cancelRequests("question_historyapps");
						// The first three branches send the same filtered request for page 0,
						// passing the search text and the text shown in the start and end fields.
						// The last branch uses the unfiltered overload.
						if (startDate != null && endDate != null && !et_search_text.getText().toString().isEmpty()) {
							ArrayList<String> listCredit = new ArrayList<String>();
							// An adapter over empty lists blanks the rows on screen at once, while
							// the new request is still outstanding.
							listView.setAdapter(new CreditHistoryAdapter(getActivity(),listCredit,listCredit,listCredit,listCredit));
							serverUtilities.getCreditUsageHistory(0,
									et_search_text.getText().toString(),
									start.getText().toString(), end.getText().toString());
						} else if (startDate != null && endDate != null) {
							ArrayList<String> listCredit = new ArrayList<String>();
							listView.setAdapter(new CreditHistoryAdapter(getActivity(),listCredit,listCredit,listCredit,listCredit));
							serverUtilities.getCreditUsageHistory(0,et_search_text.getText().toString(),
									start.getText().toString(), end.getText().toString());
						} else if(!et_search_text.getText().toString().isEmpty()){
							ArrayList<String> listCredit = new ArrayList<String>();
							listView.setAdapter(new CreditHistoryAdapter(getActivity(),listCredit,listCredit,listCredit,listCredit));
							serverUtilities.getCreditUsageHistory(0,
									et_search_text.getText().toString(),
									start.getText().toString(), end.getText().toString());
						}
						else {
							serverUtilities.getCreditUsageHistory(0);
							ArrayList<String> listCredit = new ArrayList<String>();
							listView.setAdapter(new CreditHistoryAdapter(getActivity(),listCredit,listCredit,listCredit,listCredit));
						}
						// Clearing the list and nulling the adapter in the same click makes the
						// next OnRequestSuccess build a fresh adapter over only the new rows,
						// instead of appending them to the old ones.
						list.clear();
						usageHistoryAdapter = null;
						// The load-more button stays hidden until a response shows more rows
						// remain. Showing the list and hiding the message undoes an earlier
						// OnRequestError.
						btnLoadMore.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						error_message.setVisibility(View.GONE);
					}
				});
		// monthOfYear is zero-based, as Calendar.MONTH expects, so March arrives as 2 and is
		// stored unchanged. The time of day stays at the current time, but the dd-MM-yyyy format
		// drops it.
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar myCalendar = Calendar.getInstance();
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel(myCalendar);
			}
		};

		// One listener serves the background and the text field on each side, and both map to the
		// same isStart value. The dialog always opens on today's date, not on the date already in
		// the field.
		View.OnClickListener datePicker = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.start_bg:
				case R.id.start:
					isStart = true;
					break;
				case R.id.end_bg:
				case R.id.end:
					isStart = false;
				}
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(getActivity(), date,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)).show();
			}
		};
		view.findViewById(R.id.start_bg).setOnClickListener(datePicker);
		view.findViewById(R.id.end_bg).setOnClickListener(datePicker);
		start.setOnClickListener(datePicker);
		end.setOnClickListener(datePicker);
		// serverUtilities has to exist before the first request below. Passing this fragment as
		// the listener routes every reply to OnRequestSuccess or OnRequestError.
		serverUtilities = new ServerUtilities(getActivity(), this);
		serverUtilities.getCreditUsageHistory(0);

		return view;
	}

	/**
	 * Replaces whatever fills big_container and adds the change to the back stack, so Back returns
	 * to this list.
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
		String strJson = response.toString();
		try {
			JsonNode result = response.get("result");
			JsonNode listing = result.get("listing");
			String pagesLinks = response.get("pageLinks").toString();
			if (response.has("total")) {
				totalItems = response.get("total").asInt();
			}
			// An empty "nextpage" leaves the previous page number in place. A value of "3" sets it
			// to 3. Text that is not a number throws NumberFormatException, which the generic
			// catch absorbs.
			if (!response.get("nextpage").asText().isEmpty()) {
				nextPagePosition = Integer.parseInt(response.get("nextpage")
						.asText());
			}
			List<CreditUsageObj> lst;
			ObjectMapper mapper = new ObjectMapper();
			// The TypeReference keeps the element type, so Jackson builds CreditUsageObj items
			// rather than plain maps.
			lst = mapper.readValue(listing.toString(),
					new TypeReference<List<CreditUsageObj>>() {
					});
			list.addAll(lst);
			// The load-more button stays visible only while the rows gathered so far are fewer
			// than "total". With total 45 and 20 rows it shows; at 45 rows it hides. While
			// totalItems is 0 it is always hidden.
			if (list.size() >= totalItems) {
				btnLoadMore.setVisibility(View.GONE);
			} else {
				btnLoadMore.setVisibility(View.VISIBLE);
			}
			// The adapter holds this same list instance, so later pages only need
			// notifyDataSetChanged after addAll.
			if (usageHistoryAdapter == null) {
				usageHistoryAdapter = new UsageHistoryAdapter(getActivity(),
						list);
				listView.setAdapter(usageHistoryAdapter);
			} else {
				usageHistoryAdapter.notifyDataSetChanged();
			}
		} catch (IOException e) {
			e.printStackTrace();
			strJson = e.toString();
		} catch (Exception e) {
			e.printStackTrace();
			strJson = e.toString();
		}
	}

	@Override
	public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError error) {
		btnLoadMore.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		error_message.setVisibility(View.VISIBLE);
		error_message.setText(error.getMessage());
	}

	@Override
	public void OnLoginExpired() {
	}

	/**
	 * Locale.US keeps the digits ASCII whatever the device language. Day 5 with month index 2
	 * gives "05-03-" followed by the four-digit year.
	 */
	private void updateLabel(Calendar myCalendar) {
		String myFormat = "dd-MM-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
		if (isStart) {
			start.setText(sdf.format(myCalendar.getTime()));
			startDate = sdf.format(myCalendar.getTime());
		} else {
			end.setText(sdf.format(myCalendar.getTime()));
			endDate = sdf.format(myCalendar.getTime());
		}

	}
	/**
	 * Uses the same branch choice as the search button, but with the page number passed in. It
	 * also hides the button so it can't be pressed again before the reply, and OnRequestSuccess
	 * shows it again if rows remain.
	 */
	private void searchMore(int pageNo) {
		if (startDate != null && endDate != null && !et_search_text.getText().toString().isEmpty()) {
			serverUtilities.getCreditUsageHistory(pageNo, et_search_text.getText()
					.toString(), start.getText().toString(), end.getText()
					.toString());
		}else if (startDate != null && endDate != null) {
			serverUtilities.getCreditUsageHistory(pageNo, et_search_text.getText()
					.toString(), start.getText().toString(), end.getText()
					.toString());
		} else if(!et_search_text.getText().toString().isEmpty()){
			serverUtilities.getCreditUsageHistory(pageNo, et_search_text.getText()
					.toString(), start.getText().toString(), end.getText()
					.toString());
		} else {
			serverUtilities.getCreditUsageHistory(pageNo);
		}
		btnLoadMore.setVisibility(View.GONE);
	}

}
