/*
 * Behaves exactly like a vertical LinearLayoutManager, since it only passes the context to the
 * superclass.
 */
package com.ixlaren.thanima.serverUtils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLayoutManager extends LinearLayoutManager {

    public CustomLayoutManager(Context context) {
        super(context);
    }
}
