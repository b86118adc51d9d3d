/*
 * Shows hotel submenu items as rows with a name and an on/off switch, and filters them by name.
 * Two lists are kept: subMenuList is the full set the filter searches, and filterSubMenuList is
 * what the rows actually show. clear and addAll change both lists together, and the filter
 * rebuilds the shown list from the full one. Flipping a switch writes "1" or "0" into that item's
 * status and hands the item to the listener.
 */
package com.ixlaren.thanima.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.thanima.R;
import com.ixlaren.thanima.custom.LoadMoreListener;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.model.HotelSubMenu;

import java.util.ArrayList;
import java.util.List;

public class HotelSettingRecyclerViewAdapter extends RecyclerView.Adapter<HotelSettingRecyclerViewAdapter.ViewHolder> implements Filterable {

    /**
     * Full, unfiltered set of items. The filter always searches this list, never the shown one.
     */
    private List<HotelSubMenu> subMenuList;
    /**
     * Items currently shown. getItemCount and onBindViewHolder read this list, and publishResults
     * replaces its contents.
     */
    private List<HotelSubMenu> filterSubMenuList;
    private LoadMoreListener onLoadMoreListener;
    private HotelSubMenuFilter hotelSubMenuFilter;
    private int previousSize = 0;

    private final OnListFragmentInteractionListener mListener;
    private FragmentActivity mActivity;

    public HotelSettingRecyclerViewAdapter(FragmentActivity activity, List<HotelSubMenu> list, OnListFragmentInteractionListener listener) {
        // Each list gets its own ArrayList copy, so clearing one inside the adapter leaves the
        // caller's list and the other copy alone. The HotelSubMenu objects themselves are shared
        // by all three lists.
        this.subMenuList = new ArrayList<HotelSubMenu>(list);
        this.filterSubMenuList = new ArrayList<HotelSubMenu>(list);
        this.mListener = listener;
        this.mActivity = activity;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.onLoadMoreListener = loadMoreListener;
    }

    public void clear() {
        this.filterSubMenuList.clear();
        synchronized (this.subMenuList) {
            this.subMenuList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * New items are added to the shown list even while a filter is active, so they appear whether
     * or not they match until the filter runs again.
     */
    public void addAll(List<HotelSubMenu> subMenuList) {
        this.filterSubMenuList.addAll(subMenuList);
        synchronized (this.subMenuList) {
            this.subMenuList.addAll(subMenuList);
        }
        notifyDataSetChanged();
    }

    public boolean isListEmpty() {
        // Checks the shown list, so this is also true when a filter matches nothing.
        return this.filterSubMenuList == null || this.filterSubMenuList.size() == 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hotel_setting_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.mItem = filterSubMenuList.get(position);

        holder.submenuName.setText(holder.mItem.getSubmenuName());

        // The listener is detached before setChecked because a recycled holder still carries the
        // previous row's listener. Otherwise binding would rewrite the old item's status and
        // notify the listener.
        holder.toggleStatusButton.setOnCheckedChangeListener(null);

        // The switch is on when the trimmed status is non-empty and not "0". For example, " 0 "
        // gives off, "" gives off and "2" gives on.
        if(holder.mItem.getStatus()!=null && !holder.mItem.getStatus().trim().isEmpty() && !holder.mItem.getStatus().trim().equals("0") )
            holder.toggleStatusButton.setChecked(true);
        else
            holder.toggleStatusButton.setChecked(false);

        holder.toggleStatusButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This changes the item object shared by both lists, so the new status survives
                // later filtering.
                if (isChecked) holder.mItem.setStatus("1");
                else holder.mItem.setStatus("0");

                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }




    @Override
    public int getItemCount() {
        return filterSubMenuList.size();
    }

    @Override
    public android.widget.Filter getFilter() {

        // Created once on first request and reused after that.
        if (hotelSubMenuFilter == null) {
            hotelSubMenuFilter = new HotelSubMenuFilter();
        }

        return hotelSubMenuFilter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final Switch toggleStatusButton;
        final TextView submenuName;
        HotelSubMenu mItem;

        /**
         * mItem is reassigned on every bind. The switch listener reads holder.mItem when it fires,
         * so it acts on the row's current item.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            toggleStatusButton = view.findViewById(R.id.toggleStatusButton);
            submenuName = view.findViewById(R.id.submenuName);
        }
    }


    private class HotelSubMenuFilter extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint restores the full list. Matching is a case-insensitive
            // substring test on the trimmed query, so " pan" matches "Paneer Tikka". A query of
            // only spaces trims to "", which every name contains.
            if (charSequence != null && charSequence.length() != 0 && !charSequence.toString().isEmpty()) {
                List<HotelSubMenu> compareList = new ArrayList<>();
                synchronized (subMenuList) {
                    for (HotelSubMenu subMenu : subMenuList) {
                        if (subMenu.getSubmenuName().toUpperCase().contains(charSequence.toString().trim().toUpperCase())) {
                            compareList.add(subMenu);
                        }
                    }
                }
                filterResults.values = compareList;
            } else {
                // The full list itself is returned here. publishResults copies its contents into
                // the shown list, so the two lists stay separate objects.
                filterResults.values = subMenuList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filterSubMenuList.clear();
            // Both branches of performFiltering produce an ArrayList, which is what makes this
            // cast hold.
            filterSubMenuList.addAll((ArrayList<HotelSubMenu>) filterResults.values);
            notifyDataSetChanged();
        }
    }
}
