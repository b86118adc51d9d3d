/*
 * Turns each connectivity broadcast into a yes or no by asking ConnectivityManager for the active
 * network, then passes the answer to whatever listener sits in the static field. The no-argument
 * isConnected goes through MyApplication's instance, so it works only after MyApplication.onCreate
 * has stored it.
 */
package com.ixlaren.thanima.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the screen in front (registered through MyApplication.setConnectivityListener) when the
 * network connection comes or goes, and answers whether the device is connected now.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * One shared slot: a new listener replaces the old one, and while it is null, broadcasts are
     * checked but reported to no one.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isConnected(context);
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(context, isConnected);
        }
    }

    public static boolean isConnected() {
        return isConnected(MyApplication.getInstance().getApplicationContext());
    }

    /**
     * Both a missing ConnectivityManager and the absence of an active network count as offline.
     */
    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // An active network that exists but is not yet connected also yields false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(Context context, boolean isConnected);
    }
}
