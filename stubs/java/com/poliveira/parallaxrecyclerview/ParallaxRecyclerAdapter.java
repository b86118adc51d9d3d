// Stand-in for the parallax-recyclerview library's ParallaxRecyclerAdapter: an androidx
// RecyclerView adapter whose row 0 is a header view that scrolls at half the list's speed, with
// the data rows after it handled by the subclass's *Impl hooks.
package com.poliveira.parallaxrecyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 2;
    public static final int VIEW_TYPE_ITEM = 1;

    private List<T> data;
    private View header;
    private FrameLayout headerContainer;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;

    public ParallaxRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    public abstract void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<T> adapter, int i);

    public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<T> adapter, int type);

    public abstract int getItemCountImpl(ParallaxRecyclerAdapter<T> adapter);

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Makes the header row 0 and listens to the list's scrolling: while the header is on screen it
     * is moved down by half of the distance its row has scrolled up, so it moves at half speed and
     * the rows below slide over it (its container clips what falls outside the row).
     */
    public void setParallaxHeader(View header, RecyclerView view) {
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        this.header = header;
        this.recyclerView = view;
        this.headerContainer = null;
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                translateHeader();
            }
        };
        view.addOnScrollListener(scrollListener);
        notifyDataSetChanged();
    }

    private void translateHeader() {
        if (header == null || headerContainer == null) return;
        if (headerContainer.getParent() != recyclerView) return;
        float scrolled = -headerContainer.getTop();
        header.setTranslationY(scrolled > 0 ? scrolled / 2f : 0f);
    }

    private int headerCount() {
        return header != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return (header != null && position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            headerContainer = new FrameLayout(parent.getContext());
            headerContainer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            headerContainer.setClipChildren(true);
            headerContainer.addView(header);
            return new RecyclerView.ViewHolder(headerContainer) {
            };
        }
        return onCreateViewHolderImpl(parent, this, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            // The next scroll callback sets the offset for where the row is laid out.
            header.setTranslationY(0f);
            return;
        }
        onBindViewHolderImpl(holder, this, position - headerCount());
    }

    @Override
    public int getItemCount() {
        return getItemCountImpl(this) + headerCount();
    }
}
