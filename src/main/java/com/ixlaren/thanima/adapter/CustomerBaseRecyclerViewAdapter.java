/*
 * Shows a paged feed of customer posts in a RecyclerView, with a trailing placeholder row whose
 * shimmer runs while more posts load. The caller appends pages with addAll, shows and hides the
 * placeholder with addPlaceHolder and removePlaceHolder, and is told through onLoadMoreListener
 * when binding reaches the last real post. getItemViewType returns 0 for a placeholder and 1 for a
 * post, and onCreateViewHolder inflates the matching layout for each. Taps on a post's map, like,
 * menu and hotel name reach the interaction listener with an action string, and updateLikedImage
 * marks posts as liked later and refreshes their rows.
 */
package com.ixlaren.thanima.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.ixlaren.thanima.R;
import com.ixlaren.thanima.custom.LoadMoreListener;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.model.CustomerPost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomerBaseRecyclerViewAdapter extends RecyclerView.Adapter<CustomerBaseRecyclerViewAdapter.ViewHolder> {

    /**
     * The list passed in is kept by reference, not copied, so the adds and removals below also
     * change the caller's list.
     */
    private final List<CustomerPost> mValues;
    private final OnListFragmentInteractionListener mListener;

    /**
     * List size at which the bottom-reached callback last fired; 0 means it has not fired since
     * construction or the last clear.
     */
    private int previousSize = 0;
    /**
     * Static, so all instances share one counter, and each constructor resets it to 1;
     * placeholders use numbers from it as well as posts.
     */
    private static int rowId = 1;
    private LoadMoreListener onLoadMoreListener;

    private FragmentActivity mActivity;
    private Context mContext;

    public CustomerBaseRecyclerViewAdapter(FragmentActivity activity, Context context, List<CustomerPost> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mActivity = activity;
        mContext = context;
        // After construction, a placeholder added first gets row id 1 and a page of three posts
        // added next gets 2, 3 and 4.
        rowId = 1;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        onLoadMoreListener = loadMoreListener;
    }

    private CustomerPost getItem(int position) {
        return mValues.get(position);
    }

    /**
     * The list is emptied and the RecyclerView told at once, so no layout pass sees the old rows
     * over the emptied list.
     */
    public void clear(RecyclerView recyclerView) {
        // The size is read before clearing because the removal notice needs the count of rows that
        // were shown.
        final int size = mValues.size();
        mValues.clear();
        // Resetting lets the bottom callback fire again for the new list, even when it grows back
        // to the old size.
        previousSize = 0;
        notifyItemRangeRemoved(0, size);
    }
    public void addAll(RecyclerView recyclerView, final List<CustomerPost> list) {
        for (CustomerPost item : list) {
            // Row ids continue from the shared counter, so a second page numbers on from where the
            // first page or placeholder stopped.
            item.setRowId(rowId++);
        }
        // The notice names the positions the new items hold, so 10 items and 5 added send 10..14.
        final int startSize = mValues.size();
        mValues.addAll(list);
        notifyItemRangeInserted(startSize, list.size());
    }
    public void addPlaceHolder(RecyclerView recyclerView) {
        // isListEmpty is tested first, so get(size - 1) never runs on an empty list, and an empty
        // list can take a placeholder.
        if (isListEmpty() || !mValues.get(mValues.size() - 1).isShowShimmer()) {/* this will avoid multiple append of place holders */
            // The placeholder uses up a row id from the shared counter, just as a real post does.
            CustomerPost item = new CustomerPost(rowId++, true);
            mValues.add(item);
            notifyItemInserted(mValues.size() - 1);
        }
    }
    /**
     * Removes only a trailing placeholder; an empty list or a real last item is left alone. The
     * removal notice is sent at once for the position the placeholder held.
     */
    public void removePlaceHolder(RecyclerView recyclerView) {
        if (mValues.size() == 0) {
        } else if (mValues.get(mValues.size() - 1).isShowShimmer()) {
            final int position = mValues.size() - 1;
            mValues.remove(position);
            notifyItemRemoved(position);
        }
    }
    /**
     * Marks every post whose id appears in likedPostIds as liked ("S") without touching like counts,
     * then refreshes one range from the lowest to the highest matched position.
     */
    public void updateLikedImage(RecyclerView recyclerView, final List<String> likedPostIds) {
        // Positions of posts that matched any id; a post is changed in place and its position
        // noted.
        final List<Integer> posList = new ArrayList<>();
        for (int i = 0; i < mValues.size(); i++) {
            CustomerPost item = mValues.get(i);
            // A duplicate id in likedPostIds adds the same position twice, which leaves the lowest
            // and highest positions unchanged.
            for(String likedPostId : likedPostIds){
                // The post id is turned into a string for the comparison, so the ids passed in
                // must be in the same decimal text form.
                if(likedPostId.equals(""+item.getPostId())){
                    item.setPostIsLiked("S");
                    posList.add(i);
                }
            }
        }
        // The notice is posted to the RecyclerView, so it runs after the current pass instead of
        // inside it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(!posList.isEmpty()){
                    Collections.sort(posList);
                    // Matches at 7, 2 and 5 sort to 2, 5, 7 and send notifyItemRangeChanged(2, 6),
                    // which also rebinds the unmatched rows 3, 4 and 6.
                    notifyItemRangeChanged(posList.get(0),posList.get(posList.size()-1)-posList.get(0)+1);
                }
            }
        });
    }

    /**
     * Marks the posts with this id as liked and adds one to their like count, but only for a post
     * not already marked "S".
     */
    public void updateLikedImage(RecyclerView recyclerView, final String postId) {
        final List<Integer> posList = new ArrayList<>();
        for (int i = 0; i < mValues.size(); i++) {
            CustomerPost item = mValues.get(i);
            if(postId.equals(""+item.getPostId())){
                try{
                    // A null like flag counts as not liked, so the post is marked and its count
                    // raised.
                    if(item.getPostIsLiked()==null){
                        item.setPostIsLiked("S");
                        // A count of "4" becomes "5"; the count is kept as text, so it is parsed
                        // and written back.
                        int likeCount = Integer.parseInt(item.getTotalLikes())+1;
                        item.setTotalLikes(""+likeCount);
                        // A post already marked "S" is not added here, so calling this again for
                        // the same post does not raise the count a second time.
                        posList.add(i);
                    }else if(!item.getPostIsLiked().equals("S")){
                        item.setPostIsLiked("S");
                        int likeCount = Integer.parseInt(item.getTotalLikes())+1;
                        item.setTotalLikes(""+likeCount);
                        posList.add(i);
                    }
                }catch (Exception ignored){
                    // Integer.parseInt throws on a null or non-numeric count, so such a post is
                    // still marked liked and noted for refresh while its count text stays as it
                    // was.
                    item.setPostIsLiked("S");
                    item.setTotalLikes(item.getTotalLikes());
                    posList.add(i);
                }
            }
        }
        // Same posted range refresh as the list version, covering the lowest to the highest
        // matched position.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(!posList.isEmpty()){
                    Collections.sort(posList);
                    notifyItemRangeChanged(posList.get(0),posList.get(posList.size()-1)-posList.get(0)+1);
                }
            }
        });
    }

    public boolean isListEmpty(){
        // A null list is treated as empty as well as a list with no items.
        return mValues == null || mValues.size() == 0;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {

        // Stopping the shimmer keeps a recycled placeholder from animating while unused; the null
        // check covers holders whose layout has no shimmer container.
        if (holder.shimmerFrameLayout != null && holder.shimmerFrameLayout.isShimmerStarted()) {
            holder.shimmerFrameLayout.stopShimmer();
        }

        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;
        switch (viewType) {
            case 0: /* this is for shimmer view */
                View view0 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.customer_base_recycler_view_shimmer, parent, false);
                viewHolder = new ViewHolder(view0);
                // The shimmer starts once at creation; onBindViewHolder starts it again when a
                // recycled placeholder holder is reused.
                viewHolder.shimmerFrameLayout.startShimmer();
                break;

            case 1: /* this is for real data */
                View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.customer_base_recycler_view, parent, false);
                viewHolder = new ViewHolder(view1);
                // Listeners are set once per holder and look up the item by the holder's current
                // adapter position when clicked, so they follow the holder across rebinds; a row
                // being removed has no position and ignores the tap.
                final ViewHolder holder = viewHolder;

                viewHolder.mapImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mListener.onListFragmentInteraction(getItem(holder.getAdapterPosition()),"MAP_CLICK");
                        }
                    }
                });
                viewHolder.likeImgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mListener.onListFragmentInteraction(getItem(holder.getAdapterPosition()),"LIKE_CLICK");
                        }
                    }
                });
                viewHolder.viewMenuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mListener.onListFragmentInteraction(getItem(holder.getAdapterPosition()),"MENU_CLICK");
                        }
                    }
                });
                viewHolder.hotelName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            mListener.onListFragmentInteraction(getItem(holder.getAdapterPosition()),"HOTEL_CLICK");
                        }
                    }
                });
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A row's type comes only from its item's shimmer flag, so a placeholder at any position
        // gets the shimmer layout.
        if (mValues.get(position).isShowShimmer()) {
            return 0; // This is for Place-Holder View
        } else {
            return 1; // This is for Normal View
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The bottom-reached callback fires only when the last row is a real post, never the
        // placeholder; onLoadMoreListener must be set before binding reaches the end. It is posted,
        // so the rows it adds never change the list during this layout pass.
        if (position == mValues.size() - 1) {
            // With 10 posts, binding position 9 while previousSize is 0 posts the callback and
            // sets previousSize to 10; binding position 9 again does not fire until the size
            // changes.
            if (previousSize != mValues.size()) {
                // If the last row is a placeholder, previousSize is left as it was, so the
                // callback can still fire once the placeholder is removed and the last real row is
                // bound.
                if (!mValues.get(position).isShowShimmer()) {
                    final int bottom = position;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadMoreListener.onBottomReached(bottom);
                        }
                    });
                    previousSize = mValues.size();
                }
            }
        }

        // The bound item is stored on the holder, and every field below is read from it.
        holder.mItem = mValues.get(position);

        if (!holder.mItem.isShowShimmer()) {
            holder.hotelName.setText(holder.mItem.getHotelName());
            holder.postDate.setText(holder.mItem.getPostDate());
            holder.postDescription.setText(holder.mItem.getDescription());
            holder.likedCount.setText(holder.mItem.getTotalLikes());

            // A null, empty or whitespace-only location is shown as the fallback text.
            if(holder.mItem.getLocation()!=null && !holder.mItem.getLocation().trim().isEmpty()){
                holder.hotelLocation.setText(holder.mItem.getLocation());
            }else{
                holder.hotelLocation.setText("Location not available");
            }

            // "S" is the liked mark set by updateLikedImage; any other value or null shows the
            // black icon.
            if(holder.mItem.getPostIsLiked()!=null && holder.mItem.getPostIsLiked().equals("S")){
                holder.likeImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_up_green));
            }else{
                holder.likeImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_thumb_up_black));
            }

            // The menu button is shown only for posts with a non-empty table uid.
            if(holder.mItem.getTableUID() !=null && !holder.mItem.getTableUID().isEmpty()){
                holder.viewMenuLayout.setVisibility(View.VISIBLE);
            }else{
                holder.viewMenuLayout.setVisibility(View.GONE);
            }

            // The map icon needs both latitude and longitude to be non-empty; if either is missing
            // the icon is removed from the layout.
            if(holder.mItem.getLatitude() != null && !holder.mItem.getLatitude().isEmpty() &&
                    holder.mItem.getLongitude() != null && !holder.mItem.getLongitude().isEmpty()){
                holder.mapImg.setVisibility(View.VISIBLE);
            }else{
                holder.mapImg.setVisibility(View.GONE);
            }

            // Clearing the Glide request on the reused view cancels any pending load for an
            // earlier post, so its logo cannot arrive after the fallback image is set.
            if (holder.mItem.getHotelLogo().isEmpty()) {
                Glide.with(mContext).clear(holder.hotelIcon);
                holder.hotelIcon.setImageResource(R.mipmap.no_image);
            } else {
                Glide.with(mContext)
                        .load(holder.mItem.getHotelLogo())
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.no_image)
                                .error(R.mipmap.no_image))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .into(holder.hotelIcon);
            }

            if (holder.mItem.getPostImage().isEmpty()) {
                // Same clear as for the logo, so a late load for an earlier post cannot replace
                // the fallback.
                Glide.with(mContext).clear(holder.postImage);
                holder.postImage.setImageResource(R.mipmap.no_image);
            } else {
                // The post image caches both the source and the decoded result on disk, and
                // RGB_565 decoding uses two bytes per pixel instead of four.
                Glide
                        .with(mContext)
                        .load(holder.mItem.getPostImage())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.postImage.setImageResource(R.mipmap.no_image);
                                // Returning false lets Glide still apply its error drawable to the
                                // target after this listener has run.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.postImage.setImageDrawable(resource);
                                // Returning false lets Glide still deliver the image to the target
                                // as well.
                                return false;
                            }
                        })
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.no_image)
                                .error(R.mipmap.no_image))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .apply(new RequestOptions()
                                .format(DecodeFormat.PREFER_RGB_565))
                        .into(holder.postImage);
            }
        } else {
            // A reused placeholder's shimmer was stopped when it was recycled.
            holder.shimmerFrameLayout.startShimmer();
        }
    }

    /**
     * One holder class serves both layouts; findViewById returns null for an id the inflated
     * layout lacks, so a placeholder holder may hold null post views and a post holder a null
     * shimmer container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final ImageView postImage;

        final TextView hotelName;
        final TextView hotelLocation;
        final TextView postDate;
        final TextView postDescription;
        final TextView likedCount;

        final LinearLayout likeImgLayout;
        final ImageView likeImg;
        final ImageView mapImg;

        final LinearLayout viewMenuLayout;
        final ImageView hotelIcon;

        final ShimmerFrameLayout shimmerFrameLayout;
        final LinearLayout dataLayout;

        /**
         * Item last bound to this holder; it is replaced on every bind.
         */
        CustomerPost mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            hotelIcon =  view.findViewById(R.id.hotelIcon);
            mapImg =  view.findViewById(R.id.mapImg);

            likeImg =  view.findViewById(R.id.likeImg);

            viewMenuLayout =  view.findViewById(R.id.viewMenuLayout);
            likeImgLayout =  view.findViewById(R.id.likeImgLayout);

            postImage =  view.findViewById(R.id.postImage);
            hotelName =  view.findViewById(R.id.hotelName);
            hotelLocation =  view.findViewById(R.id.hotelLocation);
            likedCount =  view.findViewById(R.id.likedCount);
            postDate =  view.findViewById(R.id.postDate);
            postDescription =  view.findViewById(R.id.postDescription);

            shimmerFrameLayout = view.findViewById(R.id.shimmer_view_container);
            dataLayout = view.findViewById(R.id.dataLayout);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " '";
        }
    }
}
