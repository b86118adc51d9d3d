package com.ixlaren.thanima.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

/**
 * A SearchView that also submits an empty query. The plain SearchView ignores the search action
 * while the text is empty; here the query listener then gets onQueryTextSubmit(""), so a screen
 * can go back to its full list.
 */
public class EmptySubmitSearchView extends SearchView {

    private SearchView.SearchAutoComplete searchSrcTextView;
    private SearchView.OnQueryTextListener queryTextListener;

    public EmptySubmitSearchView(Context context) {
        super(context);
        hookEditorAction();
    }

    public EmptySubmitSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hookEditorAction();
    }

    @Override
    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        queryTextListener = listener;
    }

    /**
     * Replaces the text field's editor action listener that SearchView set. A non-empty query takes
     * SearchView's own submit path (setQuery with submit); an empty one goes to the listener as "".
     */
    private void hookEditorAction() {
        searchSrcTextView = findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchSrcTextView == null) {
            return;
        }
        searchSrcTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // a hardware Enter comes as a key down and a key up; act on the first only
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                CharSequence query = searchSrcTextView.getText();
                if (query == null || TextUtils.getTrimmedLength(query) == 0) {
                    if (queryTextListener != null) {
                        queryTextListener.onQueryTextSubmit("");
                    }
                } else {
                    setQuery(query.toString(), true);
                }
                return true;
            }
        });
    }
}
