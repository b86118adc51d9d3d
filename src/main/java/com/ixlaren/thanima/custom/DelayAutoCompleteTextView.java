package com.ixlaren.thanima.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An AutoCompleteTextView that waits for a pause in typing before it filters, so a server backed
 * adapter is asked once per pause instead of once per key. An optional progress bar shows while a
 * filter is pending or running.
 */
public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

    private ProgressBar loadingIndicator;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MESSAGE_TEXT_CHANGED) {
                return;
            }
            // the text may have become too short while waiting
            if (enoughToFilter()) {
                DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
            } else {
                hideLoadingIndicator();
            }
        }
    };

    public DelayAutoCompleteTextView(Context context) {
        super(context);
    }

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        loadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // a new key restarts the pause
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), DEFAULT_AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        hideLoadingIndicator();
        super.onFilterComplete(count);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        hideLoadingIndicator();
        super.onDetachedFromWindow();
    }

    private void hideLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
    }
}
