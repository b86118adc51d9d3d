/*
 * Binds a list of Order objects into RecyclerView rows, showing a title, a table line, the order
 * number, the amount, the date and a status icon for each order. The adapter keeps the caller's
 * list by reference, so clear and addAll change that same list and then redraw every row. When the
 * last row binds at a list size not seen before, the load-more listener is asked once for the next
 * page. A click toggles a per-position selected flag and passes the row's Order to the interaction
 * listener. The "userType" entry of the user details read from SessionManager decides which fields
 * fill the title.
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

import com.ixlaren.thanima.R;
import com.ixlaren.thanima.custom.LoadMoreListener;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.model.Order;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class OrderHistoryRecyclerViewAdapter extends RecyclerView.Adapter<OrderHistoryRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the list object the caller passed in, so outside changes to it show up here after
     * the next notify.
     */
    private final List<Order> mValues;
    private final OnListFragmentInteractionListener mListener;
    private LoadMoreListener onLoadMoreListener;
    /**
     * Holds the list size at the last load-more request; 0 means no request yet.
     */
    private int previousSize = 0;
    // positions of the items currently marked as selected
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private FragmentActivity mActivity;
    /**
     * Read once in the constructor. onBindViewHolder calls equals on its "userType" value, so that
     * key must be present.
     */
    private HashMap<String, String> userData;

    public OrderHistoryRecyclerViewAdapter(FragmentActivity mActivity, List<Order> items, OnListFragmentInteractionListener listener) {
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
     * Resetting previousSize to 0 lets the next list ask for more when its last row binds, even if
     * it ends up the same size as before.
     */
    public void clear() {
        mValues.clear();
        previousSize = 0;
        notifyDataSetChanged();
    }

    /**
     * previousSize is left alone, so the larger list's new last row can trigger the next load.
     */
    public void addAll(List<Order> list) {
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
                .inflate(R.layout.order_history_recycler_view, parent, false);

        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // For example, with 20 items, binding position 19 while previousSize is 0 calls
        // onBottomReached(19) and stores 20. Scrolling back and rebinding row 19 does nothing
        // until addAll grows the list. onLoadMoreListener must be set before the last row binds.
        if (position == mValues.size() - 1) {
            if (previousSize != mValues.size()) {
                onLoadMoreListener.onBottomReached(position);
                previousSize = mValues.size();
            }
        }

        holder.mItem = mValues.get(position);
        // A reused view is given this position's selection state, so it doesn't keep the state of
        // the row it showed before.
        holder.mView.setSelected(selectedItems.get(position, false));

        // Customers see the hotel name with the table or room number below it. Any other user type
        // sees the table or room as the title and an empty second line.
        if (userData.get("userType").equals("Customer")) {
            holder.title.setText(holder.mItem.getHotelName());
            holder.tableNumber.setText(holder.mItem.getTableorRoomno());
        } else {
            holder.title.setText(holder.mItem.getTableorRoomno());
            holder.tableNumber.setText("");
        }

        // Each field is built in its own try block, so a failure shows fallback text for that
        // field only and the rest of the row still binds.
        try {
            holder.orderNo.setText(holder.mItem.getOrderType() + "-" + holder.mItem.getOrderNo());
        } catch (Exception e) {
            holder.orderNo.setText("Not available");
        }

        try {
            // toPlainString prints the rounded amount without exponent notation. If roundStrAmount
            // throws, "..." is shown instead.
            holder.amount.setText(" ₹ " + Constants.roundStrAmount(holder.mItem.getAmount()).toPlainString());
        } catch (Exception e) {
            holder.amount.setText("...");
        }

        try {
            holder.orderDate.setText(holder.mItem.getOrderDate());
        } catch (Exception e) {
            holder.orderDate.setText("...");
        }

        // Status text is compared without regard to case. Seven known statuses each get their own
        // mipmap, any other text gets R.mipmap.q, and a null status gets the same icon as "Waiting
        // For Approval".
        if (holder.mItem.getStatus() != null) {
            if (holder.mItem.getStatus().toLowerCase().equals("Waiting For Approval".toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));
            } else if (holder.mItem.getStatus().toLowerCase().equals("Preparing Your Order".toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.p));
            } else if (holder.mItem.getStatus().toLowerCase().equals("Out For Delivery".toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.o));
            } else if (holder.mItem.getStatus().toLowerCase().equals("Waiting For Payment".toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.w));
            } else if (holder.mItem.getStatus().toLowerCase().equals("Order Completed".toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.d));
            } else if (holder.mItem.getStatus().toLowerCase().equals("Order Viewed".toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.v));
            } else if (holder.mItem.getStatus().toLowerCase().equals("Cancelled".toLowerCase())) {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.c));
            } else {
                holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.q));
            }
        } else {
            holder.imgIcon.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.s));
        }

        // The selection key is read from getAdapterPosition when the click happens, not from the
        // position captured at bind time, so it follows the row if items shift.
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
     * Looks up the child views once per inflated row. mItem is replaced on every bind, and it is
     * the item that a click reports.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final TextView title;
        final TextView amount;
        final TextView orderNo;
        final TextView orderDate;
        final ImageView imgIcon;
        final TextView tableNumber;
        Order mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            imgIcon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            amount = view.findViewById(R.id.amount);
            orderNo = view.findViewById(R.id.orderNo);
            orderDate = view.findViewById(R.id.orderDate);
            tableNumber = view.findViewById(R.id.tableNumber);
        }

        @NonNull
        @Override
        public String toString() {
            // Adds the shown title to the default text, which helps tell holders apart in logs.
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
