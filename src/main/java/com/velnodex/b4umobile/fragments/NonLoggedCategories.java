/*
 * Lists campaign categories for a visitor without a profile. The first view creation asks
 * ServerUtilities for page 0 of the categories; later view creations reuse the cached list and
 * make no request. Tapping a category opens NonLogedCampaigns with that category's id under "id",
 * replacing fragment_area and adding the change to the back stack.
 */
package com.velnodex.b4umobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.adapters.CategoryAdapter;
import com.velnodex.b4umobile.models.CategoriesObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.io.IOException;
import java.util.List;

public class NonLoggedCategories extends Fragment implements ServerUtilities.APIRequestListener {

    private ListView listView;
    private ServerUtilities serverUtilities;
    /**
     * Null until the first successful response, then kept for as long as this fragment instance
     * lives, so a view rebuilt from the back stack shows it at once.
     */
    List<CategoriesObj> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_more, container, false);
        listView = (ListView) view.findViewById(R.id.listView2);
        listView.setDividerHeight(0);
        serverUtilities = new ServerUtilities(getActivity(), this);

        if (list == null) {
            serverUtilities.getCampaignCategories(0);
        } else {
            CategoryAdapter adapter_category = new CategoryAdapter(getActivity(), R.layout.list_item_camp_cate, list);
            listView.setAdapter(adapter_category);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NonLogedCampaigns campaigns = new NonLogedCampaigns();
                Bundle bundle = new Bundle();
                // Row position equals list index because the list has no header views.
                bundle.putInt("id", list.get(i).getId());
                campaigns.setArguments(bundle);
                loadFragment(campaigns);
            }
        });
        return view;
    }

    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.fragment_area, fragment).commit();
    }

    /**
     * Maps "result.listing" to CategoriesObj items, replaces the cached list and sets a new
     * adapter. A missing key is caught as NullPointerException, and the previous list and adapter
     * then stay in place.
     */
    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode jsonObject) {
        try {
            JsonNode jsonNode = jsonObject.get("result").get("listing");
            ObjectMapper mapper = new ObjectMapper();
            list = mapper.readValue(jsonNode.toString(), new TypeReference<List<CategoriesObj>>() {});
            CategoryAdapter adapter_category = new CategoryAdapter(getActivity(), R.layout.list_item_camp_cate, list);
            listView.setAdapter(adapter_category);
            Log.i("size", list.size() + "");
            for (CategoriesObj obj : list) {
                Log.i("bbq", obj.getCategoryName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the default error popup with the Volley error's message.
     */
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError error) {
        serverUtilities.showDefaultErrorPopup(error.getMessage());
    }

    @Override
    public void OnLoginExpired() {

    }

}
