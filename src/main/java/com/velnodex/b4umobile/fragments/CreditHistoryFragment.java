/*
 * Lists the user's credit purchases, page by page, with an optional text search and a start and
 * end date. onCreateView wires the date pickers, the search button and the load-more button, then
 * requests page 0 without filters. Every OnRequestSuccess appends the parsed payments to list and
 * rebuilds four parallel string lists (name, type, date, price/credit) from the whole of list for
 * CreditHistoryAdapter. It also uses totalItems to show or hide the load-more button. A search
 * clears list and drops the adapter, so the results that come back start a fresh display, while
 * searchMore reuses the current filters for the next page.
 */
package com.velnodex.b4umobile.fragments;

import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.velnodex.b4umobile.models.PaymentHistoryObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreditHistoryFragment extends Fragment implements ServerUtilities.APIRequestListener {

    ListView listView;
    LinearLayout menu;
    private TextView error_message;
    private EditText et_search_text,start, end;
    private View btnLoadMore;
    private CreditHistoryAdapter creditHistoryAdapter;
    private String startDate,endDate;
    ServerUtilities serverUtilities;
    List<PaymentHistoryObj> list = new ArrayList<>();
    /**
     * These four lists are filled at the same indexes, one entry per payment, and the adapter is
     * built over them, so they must always stay the same length.
     */
    ArrayList<String> Listitem = new ArrayList<>();
    ArrayList<String> Liststatus = new ArrayList<>();
    ArrayList<String> Listdetail = new ArrayList<>();
    ArrayList<String> Listdesc = new ArrayList<>();
    /**
     * Tells the shared date listener which field to fill: true for the start field, false for the
     * end field.
     */
    private boolean isStart = true;
    private int nextPagePosition = 1;
    private int totalItems = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cradit_history, container, false);
        // Sets a static flag shared with SettingFragment each time this view is built.
        SettingFragment.isComeFromSetting = true;
        btnLoadMore = view.findViewById(R.id.send_feedback);
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMore(nextPagePosition);
            }
        });
        View bg = view.findViewById(R.id.bg);
        // A click listener, even an empty one, makes the background clickable, so taps on it are
        // consumed instead of reaching the views behind it.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Typeface.createFromAsset(getActivity().getAssets(), "Galaxie.ttf");
        listView = (ListView) view.findViewById(R.id.listview);
        menu = (LinearLayout) view.findViewById(R.id.menu);
        start = (EditText) view.findViewById(R.id.start);
        end = (EditText) view.findViewById(R.id.end);
        et_search_text = (EditText) view.findViewById(R.id.et_search_text);
        error_message = (TextView) view.findViewById(R.id.error_message);
        View btncustomeSeaarch = view.findViewById(R.id.customeSeaarch);
        btncustomeSeaarch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a page of the earlier search may still be on its way: it must not join the new results
                VolleySingleton.getInstance(getActivity()).cancelRequests("payment_history");
                // The first three branches make the same filtered call with the search text and
                // both date fields, so either dates or text is enough to send filters. Only the
                // last branch, with neither, asks for the unfiltered history.
                if (startDate != null && endDate != null && !et_search_text.getText().toString().isEmpty()) {
                    ArrayList<String> emptyList = new ArrayList<>();
                    // A throwaway empty adapter blanks the list straight away while the new first
                    // page is loading.
                    listView.setAdapter(new CreditHistoryAdapter(getActivity(), emptyList, emptyList, emptyList, emptyList));
                    serverUtilities.getCreditHistory(0, et_search_text.getText().toString(), start.getText().toString(), end.getText().toString());
                } else if (startDate != null && endDate != null) {
                    ArrayList<String> emptyList = new ArrayList<>();
                    listView.setAdapter(new CreditHistoryAdapter(getActivity(), emptyList, emptyList, emptyList, emptyList));
                    serverUtilities.getCreditHistory(0, et_search_text.getText().toString(), start.getText().toString(), end.getText().toString());
                } else if (!et_search_text.getText().toString().isEmpty()) {
                    ArrayList<String> emptyList = new ArrayList<>();
                    listView.setAdapter(new CreditHistoryAdapter(getActivity(), emptyList, emptyList, emptyList, emptyList));
                    serverUtilities.getCreditHistory(0, et_search_text.getText().toString(), start.getText().toString(), end.getText().toString());
                } else {
                    ArrayList<String> emptyList = new ArrayList<>();
                    listView.setAdapter(new CreditHistoryAdapter(getActivity(), emptyList, emptyList, emptyList, emptyList));
                    serverUtilities.getCreditHistory(0);
                }
                list.clear();
                // With the adapter set to null, the next OnRequestSuccess builds a new one over
                // the rebuilt lists instead of refreshing the temporary empty adapter.
                creditHistoryAdapter=null;
                btnLoadMore.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                error_message.setVisibility(View.GONE);
            }
        });
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(myCalendar);
            }

        };
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start field and its background set isStart to true; any other view with this
                // listener, which means the end field or its background, sets it to false.
                switch (v.getId()) {
                    case R.id.start_bg:
                    case R.id.start:
                        isStart=true;
                        break;
                    default:
                        isStart=false;
                        break;
                }
                Calendar c = Calendar.getInstance();
                // The picker always opens on today's date, not on the date already in the field.
                DatePickerDialog datePicker = new DatePickerDialog(getActivity(), date, c
                        .get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                datePicker.show();

            }


        };
        view.findViewById(R.id.start_bg).setOnClickListener(listener);
        view.findViewById(R.id.end_bg).setOnClickListener(listener);
        start.setOnClickListener(listener);
        end.setOnClickListener(listener);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        serverUtilities = new ServerUtilities(getActivity(), this);
        serverUtilities.getCreditHistory(0);
        return view;
    }




    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.big_container, fragment).commit();

    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode result) {

        // Read before the try block, so a response without "result" throws here without being
        // caught.
        JsonNode listing = result.get("result").get("listing");
        try {
            // totalItems holds the item count and is compared with list.size().
            // If "total" is absent, the previous value stays.
            if (result.has("total"))
                totalItems = result.get("total").asInt();

            // An empty "nextpage" leaves nextPagePosition unchanged, so load-more would request
            // that same page again.
            if (!result.get("nextpage").asText().isEmpty())
                nextPagePosition=Integer.parseInt(result.get("nextpage").asText());

            ObjectMapper mapper = new ObjectMapper();
            // The string lists are cleared and then filled again from all accumulated payments,
            // not just the new page, so the adapter always shows every row fetched so far.
            Listitem.clear();
            Liststatus.clear();
            Listdetail.clear();
            Listdesc.clear();
            List<PaymentHistoryObj> payments = mapper.readValue(listing.toString(), new TypeReference<List<PaymentHistoryObj>>() {
            });
            list.addAll(payments);
            // For example, with a total of 25 and 20 rows held, the button stays visible; once 25
            // rows are held it is hidden.
            if (list.size() >= totalItems) {
                btnLoadMore.setVisibility(View.GONE);
            } else {
                btnLoadMore.setVisibility(View.VISIBLE);
            }
            for (PaymentHistoryObj obj : list) {
                Listitem.add(obj.getPackageName());
                Liststatus.add(obj.getPaymentDate());
                // Shown as price and credit joined by a slash, for example 10 and 50 give "10/50".
                Listdetail.add(obj.getPaymentPrice() + "/" + obj.getPaymentCredit());
                // The type "nexxus" is replaced by a localized string resource; any other type is
                // shown as it is. A null type would throw here and be caught below, so that page
                // adds no rows.
                if (obj.getPayemtType().equals("nexxus"))
                    Listdesc.add(getActivity().getResources().getString(R.string.credit_history_type_nexus));
                else
                    Listdesc.add(obj.getPayemtType());
            }
            if (creditHistoryAdapter == null) {


                creditHistoryAdapter = new CreditHistoryAdapter(getActivity(), Listitem, Listdesc, Liststatus, Listdetail);
                listView.setAdapter(creditHistoryAdapter);

            } else {
                // The existing adapter already refers to the four lists that were just rebuilt, so
                // a refresh is enough.
                creditHistoryAdapter.notifyDataSetChanged();
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError error) {
        // Any failure hides both the list and the load-more button and shows the error text
        // instead, until a new search makes the list visible again.
        btnLoadMore.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        error_message.setVisibility(View.VISIBLE);
        error_message.setText(error.getMessage());
    }

    @Override
    public void OnLoginExpired() {

    }
    private void updateLabel(Calendar myCalendar) {
        // Gives day-month-year with dashes. The fixed US locale keeps the digits in ASCII,
        // whatever language the device uses.
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        if(isStart){
            // The visible field and the stored date are given the same string; the null checks on
            // startDate and endDate decide whether filters apply, while the requests send the
            // field text.
            start.setText(sdf.format(myCalendar.getTime()));
            startDate= sdf.format(myCalendar.getTime());
        }else {
            end.setText(sdf.format(myCalendar.getTime()));
            endDate = sdf.format(myCalendar.getTime());
        }
    }
    /**
     * Uses the same choice of filtered or unfiltered call as the search button, but asks for the
     * given page and leaves the list in place so the new rows are appended.
     */
    private void searchMore(int position) {

         if (startDate != null && endDate != null && !et_search_text.getText().toString().isEmpty()) {
            serverUtilities.getCreditHistory(position, et_search_text.getText().toString(), start.getText().toString(), end.getText().toString());
        } else if (startDate != null && endDate != null) {
            serverUtilities.getCreditHistory(position, et_search_text.getText().toString(), start.getText().toString(), end.getText().toString());
        } else if (!et_search_text.getText().toString().isEmpty()) {
            serverUtilities.getCreditHistory(position, et_search_text.getText().toString(), start.getText().toString(), end.getText().toString());
        } else{
             serverUtilities.getCreditHistory(position);
         }
        // The button stays hidden until OnRequestSuccess decides again from totalItems, which
        // prevents a second tap while the page is loading.
        btnLoadMore.setVisibility(View.GONE);
    }
}
