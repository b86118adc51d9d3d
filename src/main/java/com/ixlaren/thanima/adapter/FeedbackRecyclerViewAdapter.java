/*
 * Lists sub-menu items, each with thumbs up and thumbs down buttons so the user can rate it. A tap
 * writes the choice into the HotelSubMenu item itself and recolours both icons at once, with no
 * notify. On bind, the item's reviewed flag and rating decide which icon is green: when not
 * reviewed both are black, a rating of 0 makes thumbs down green, and any other rating makes
 * thumbs up green. clear and addAll change the list and redraw every row.
 */
package com.ixlaren.thanima.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.thanima.R;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.session.SessionManager;

import java.util.HashMap;
import java.util.List;

public class FeedbackRecyclerViewAdapter extends RecyclerView.Adapter<FeedbackRecyclerViewAdapter.ViewHolder> {

    /**
     * The list is kept by reference, so ratings set by taps can be read by the caller from the
     * same HotelSubMenu objects.
     */
    private final List<HotelSubMenu> mValues;
    private final OnListFragmentInteractionListener mListener;
    private FragmentActivity mActivity;
    private HashMap<String, String> userData;

    public FeedbackRecyclerViewAdapter(FragmentActivity activity, List<HotelSubMenu> items,OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mActivity = activity;
        // The login check and the reading of user details happen once, when the adapter is built.
        SessionManager sessionManager = new SessionManager(mActivity);
        sessionManager.checkLogin();
        userData = sessionManager.getUserDetails();
    }

    public void clear() {
        mValues.clear();
        // notifyDataSetChanged rebinds all rows, so no positions have to be tracked here or in
        // addAll.
        notifyDataSetChanged();
    }

    public void addAll(List<HotelSubMenu> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    public boolean isListEmpty(){
        return mValues == null || mValues.size() == 0;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_details_feedback_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            holder.mItem = mValues.get(position);
            holder.title.setText(holder.mItem.getSubmenuName());
        } catch (Exception e) {
        }

        // A reviewed value of 0 wins over any rating; for example, reviewed 1 with rating 0 shows
        // thumbs down green and thumbs up black.
        if(holder.mItem.isReviewed()== 0){
            holder.thumpUpButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_up_black));
            holder.thumpDownButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_down_black));
        }else{
            if(holder.mItem.getRating() == 0){
                holder.thumpUpButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_up_black));
                holder.thumpDownButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_down_green));
            }else{
                holder.thumpUpButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_up_green));
                holder.thumpDownButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_down_black));
            }
        }

         // Listeners are set again on every bind and read holder.mItem when tapped, so a tap
         // always acts on the item bound at that moment.
         holder.thumpUpButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 holder.mItem.setIsReviewed(1);
                 holder.mItem.setRating(1);

                 // The icons are set here because no notify follows; a later bind draws the same
                 // colours from the flags just stored.
                 holder.thumpUpButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_up_green));
                 holder.thumpDownButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_down_black));
             }
         });

        holder.thumpDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.mItem.setIsReviewed(1);
                holder.mItem.setRating(0);

                holder.thumpUpButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_up_black));
                holder.thumpDownButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_down_green));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private HotelSubMenu mItem;
        private final TextView title;
        private final ImageView thumpUpButton;
        private final ImageView thumpDownButton;
        /**
         * Only the title and the two thumb buttons are looked up, and the click handlers are
         * attached in onBindViewHolder rather than here.
         */
        private ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            thumpUpButton = view.findViewById(R.id.thumpUpButton);
            thumpDownButton = view.findViewById(R.id.thumpDownButton);
        }
        @NonNull
        @Override
        public String toString() {
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
