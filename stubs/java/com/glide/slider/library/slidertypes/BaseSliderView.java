// Stand-in for the GlideSlider library's slidertypes.BaseSliderView: one slide's data (image url,
// description, Glide options, extra bundle, click listener); subclasses build its view and load
// the image into it with Glide.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public abstract class BaseSliderView {

    /** Tag of the description view inside a slide's view (read by DescriptionAnimation). */
    public static final String DESCRIPTION_TAG = "slider_description";

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context context;
    private String url;
    private String description;
    private RequestOptions requestOptions;
    private boolean progressBarVisible;
    private OnSliderClickListener onSliderClickListener;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    public BaseSliderView setProgressBarVisible(boolean progressBarVisible) {
        this.progressBarVisible = progressBarVisible;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getDescription() {
        return description;
    }

    /** Builds a new view for this slide. */
    public abstract View getView();

    /**
     * Makes a click on the slide call the listener and loads the image url into the ImageView,
     * with the given progress view shown until the load ends (either way).
     */
    protected void bindEventAndShow(View slideView, ImageView target, final View progress) {
        slideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSliderClickListener != null) onSliderClickListener.onSliderClick(BaseSliderView.this);
            }
        });
        if (progress != null) progress.setVisibility(progressBarVisible ? View.VISIBLE : View.GONE);
        RequestOptions options = requestOptions != null ? requestOptions : new RequestOptions();
        Glide.with(context).load(url).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> t, boolean isFirstResource) {
                if (progress != null) progress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> t, @NonNull DataSource dataSource, boolean isFirstResource) {
                if (progress != null) progress.setVisibility(View.GONE);
                return false;
            }
        }).into(target);
    }
}
