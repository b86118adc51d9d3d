/*
 * Posts a notification for a placed order that opens OrderDetailsActivity when tapped. On Android
 * 8 and later the channel is created on every call; creating an existing channel id again does not
 * add a second channel. The order number's hash is used as both the PendingIntent request code and
 * the notification id. So orders with different hashes keep separate notifications and tap
 * targets, while a repeat for the same order replaces its earlier notification.
 */
package com.ixlaren.thanima.serverUtils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixlaren.thanima.OrderDetailsActivity;
import com.ixlaren.thanima.R;

public class NotificationUtils {

    private static final String ORDER_CHANNEL_ID = "thanima_orders";
    private static final String ORDER_CHANNEL_NAME = "Orders";

    private Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Posts the "order placed" notification; a tap opens OrderDetailsActivity for that order.
     * Each order number gets its own request code and notification id.
     */
    public void showNotificationMessageOrderPlace(String title, String message, String orderNo) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service the method returns quietly and posts nothing.
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ORDER_CHANNEL_ID, ORDER_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(mContext, OrderDetailsActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("isFromNotification", true);
        // NEW_TASK is required because mContext may be any Context, not only an Activity.
        // CLEAR_TOP drops screens above an OrderDetailsActivity that is already open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null order number falls back to 0, so every such notification shares one slot and one
        // pending intent.
        int requestCode = orderNo == null ? 0 : orderNo.hashCode();
        // FLAG_UPDATE_CURRENT makes a reused request code carry the new extras. FLAG_IMMUTABLE is
        // required by Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, ORDER_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_receipt_green)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The notification id equals the request code, for example the same hash for order "42" in
        // both places.
        notificationManager.notify(requestCode, builder.build());
    }
}
