// Stand-in for the spots-dialog library's SpotsDialog: an AlertDialog that shows an indeterminate
// ProgressBar and a "Loading..." text as its view, drawn with the theme it is given.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        // getContext() is the dialog's themed context, so the views take the given style.
        Context themed = getContext();
        int pad = dp(themed, 20);

        LinearLayout row = new LinearLayout(themed);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);

        ProgressBar progress = new ProgressBar(themed);
        progress.setIndeterminate(true);
        row.addView(progress, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(themed);
        text.setText("Loading...");
        text.setTextSize(16);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = pad;
        row.addView(text, textParams);

        setView(row);
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
