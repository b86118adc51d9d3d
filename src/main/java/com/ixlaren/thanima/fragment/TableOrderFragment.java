/*
 * Lists the items of one hotel menu. onCreate rebuilds the Hotel and HotelMenu from the fragment
 * arguments, and onCreateView creates an empty adapter and starts the item request for that menu
 * and search text. The reply goes to showData, which either fills the list or shows a no-data
 * message. filterSubMenus forwards text to the adapter's filter, so it only works once
 * onCreateView has created the adapter.
 */
package com.ixlaren.thanima.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;
import com.ixlaren.thanima.R;
import com.ixlaren.thanima.adapter.TableOrderRecyclerViewAdapter;
import com.ixlaren.thanima.model.Hotel;
import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.SubMenuRequest;
import com.ixlaren.thanima.serverUtils.SubMenuResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TableOrderFragment extends Fragment {
    private RecyclerView recyclerView;
    private SpinKitView spinKit;
    private TextView loadingText;
    APInterface apiInterface;
    boolean orderEnabled;
    Hotel hotel;
    HotelMenu menu;
    String searchData;
    private TableOrderRecyclerViewAdapter subMenuAdapter;
    /**
     * Filters the items already loaded in the adapter, without a new request; calling it before
     * onCreateView fails because subMenuAdapter is still null.
     */
    public void filterSubMenus(String menuSearch) {
        subMenuAdapter.getFilter().filter(menuSearch);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Clears Glide's memory cache when the fragment detaches, dropping images the list loaded.
        Glide.get(getContext()).clearMemory();
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle has to be present; a missing string key leaves the matching field
        // null, and a missing orderEnable defaults to false.
        searchData = getArguments().getString("menuSearch");
        menu = new HotelMenu();
        menu.setMenuId(getArguments().getString("menuId"));
        menu.setMenuName(getArguments().getString("menuName"));
        hotel = new Hotel();
        hotel.setHotelId(getArguments().getString("hotelId"));
        hotel.setHotelName(getArguments().getString("hotelName"));
        hotel.setTableUID(getArguments().getString("tableUID"));
        hotel.setTableroomId(getArguments().getString("tableroomId"));
        hotel.setCustomerId(getArguments().getString("custId"));
        hotel.setLocationType(getArguments().getString("locationType"));
        orderEnabled = getArguments().getBoolean("orderEnable", false);
        apiInterface = APIClient.getClient().create(APInterface.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.table_order_fragment, container, false);
        recyclerView = view.findViewById(R.id.scrollableView);
        loadingText = view.findViewById(R.id.loadingText);
        spinKit = view.findViewById(R.id.spin_kit);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list; showData later replaces its contents through
        // removeAndAddAll.
        subMenuAdapter = new TableOrderRecyclerViewAdapter(getActivity(), hotel, menu, new ArrayList<HotelSubMenu>(), orderEnabled);
        recyclerView.setAdapter(subMenuAdapter);
        // The request runs on every view creation, so a view rebuilt from the back stack reloads
        // its items.
        loadSubMenuDataFromServer(hotel, menu, searchData);
        return view;
    }

    /**
     * Shows the loading text and spinner, then requests the items for the menu ID and search text.
     * A reply counts only when its body is present and getSuccess() is exactly "true"; a null
     * body, any other value or a network failure all end in showData(null). The parameters hide
     * the fields of the same name.
     */
    public void loadSubMenuDataFromServer(final Hotel hotel, final HotelMenu menu, String searchData) {
        loadingText.setText("Loading Items...");
        loadingText.setVisibility(View.VISIBLE);
        spinKit.setVisibility(View.VISIBLE);
        SubMenuRequest requestData = new SubMenuRequest(menu.getMenuId(), searchData);
        Call<SubMenuResponse> call = apiInterface.loadSubMenuDataByMenuId(requestData);
        call.enqueue(new Callback<SubMenuResponse>() {
            @Override
            public void onResponse(Call<SubMenuResponse> call, Response<SubMenuResponse> response) {
                SubMenuResponse responseBean = response.body();
                if (responseBean != null && "true".equals(responseBean.getSuccess())) {
                    showData(responseBean.getoList());
                } else {
                    showData(null);
                }
            }

            @Override
            public void onFailure(Call<SubMenuResponse> call, Throwable t) {
                call.cancel();
                showData(null);
            }
        });
    }

    /**
     * A null or empty list shows "No Data available..." and hides the list; for example, a reply
     * with zero items gives the same screen as a failed call. A list with items replaces
     * everything the adapter held.
     */
    public void showData(List<HotelSubMenu> subMenuList) {
        if(subMenuList!=null&& subMenuList.size()>0){
            loadingText.setText("");
            loadingText.setVisibility(View.GONE);
            spinKit.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            subMenuAdapter.removeAndAddAll(subMenuList);
        }else {
            loadingText.setText("No Data available...");
            loadingText.setVisibility(View.VISIBLE);
            spinKit.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for passing the selected search text to a listener.
     */
    public interface OnSearchDataListener {
        void onSearchIsSelected(String searchData);
    }
}
