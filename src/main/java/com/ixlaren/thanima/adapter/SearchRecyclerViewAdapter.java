/*
 * Shows a list of Search results as rows, each with a hotel name, a location and an image loaded
 * by Glide. The adapter keeps the caller's list by reference and redraws all rows after clear or
 * addAll. Paging works by list size: the first time the last row binds at a given size, the
 * load-more listener is called once, and clear resets that size along with every selection flag. A
 * click toggles a per-position selected flag and passes the row's Search item to the interaction
 * listener.
 */
package com.ixlaren.thanima.adapter;

import android.annotation.SuppressLint;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlaren.thanima.R;
import com.ixlaren.thanima.custom.LoadMoreListener;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.model.Search;
import com.ixlaren.thanima.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the caller's own list, so outside changes to it show up here after the next notify.
     */
    private final List<Search> mValues;
    private final OnListFragmentInteractionListener mListener;
    private LoadMoreListener onLoadMoreListener;
    /**
     * Holds the list size at the last load-more request; 0 means no request has been made since
     * the last clear.
     */
    private int previousSize = 0;
    // positions of the items currently marked as selected
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private FragmentActivity mActivity;
    private HashMap<String, String> userData;

    public SearchRecyclerViewAdapter(FragmentActivity mActivity, List<Search> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.mActivity = mActivity;
        SessionManager session = new SessionManager(this.mActivity);
        session.checkLogin();
        userData = session.getUserDetails();
    }

    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Clearing selectedItems together with the items stops old positions from marking rows of the
     * next result set as selected.
     */
    public void clear() {
        mValues.clear();
        selectedItems.clear();
        previousSize = 0;
        notifyDataSetChanged();
    }

    public void addAll(List<Search> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    public boolean isListEmpty() {
        return mValues == null || mValues.size() == 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hotel_search_recycler_view, parent, false);

        return new SearchRecyclerViewAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final SearchRecyclerViewAdapter.ViewHolder holder, int position) {

        // For example, with 10 results, binding row 9 calls onBottomReached(9) once and stores 10.
        // Later rebinds of row 9 stay silent until the list grows. The listener must be set before
        // the last row binds.
        if (position == mValues.size() - 1) {
            if (previousSize != mValues.size()) {
                onLoadMoreListener.onBottomReached(position);
                previousSize = mValues.size();
            }
        }

        holder.mItem = mValues.get(position);
        // A recycled view takes this row's selection, not that of the row it showed before.
        holder.mView.setSelected(selectedItems.get(position, false));

        holder.sellerName.setText(holder.mItem.getHotelName());
        holder.location.setText(holder.mItem.getLocation());
        // The no_image mipmap shows while the image loads and also when loading fails. Loading
        // into the same ImageView replaces any request left over from the row the view showed
        // before.
        Glide.with(mActivity)
                .load(holder.mItem.getImage())
                .apply(RequestOptions.placeholderOf(R.mipmap.no_image).error(R.mipmap.no_image))
                .into(holder.sellerIcon);
        // The position is read at click time, so the flag lands on the row's current position even
        // after the list shifts.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle the selection state of the clicked item
                if (selectedItems.get(holder.getAdapterPosition(), false)) {
                    selectedItems.delete(holder.getAdapterPosition());
                    v.setSelected(false);
                } else {
                    selectedItems.put(holder.getAdapterPosition(), true);
                    v.setSelected(true);
                }
                if (mListener != null) {
                    // Notify the active callbacks interface that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the three child views found once per inflated row. mItem is set on each bind and is
     * what a click hands to the listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final TextView sellerName;
        final ImageView sellerIcon;
        final TextView location;
        Search mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            sellerIcon = view.findViewById(R.id.sellerIcon);
            sellerName = view.findViewById(R.id.sellerName);
            location = view.findViewById(R.id.location);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " '" + sellerName.getText() + "'";
        }
    }
}
