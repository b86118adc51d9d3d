package com.ixlaren.thanima;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.session.SessionManager;

import java.math.BigDecimal;

/**
 * Scans a table's QR code with the camera and opens that table's order screen; the code's text is
 * the table UID. A cancelled scan just closes this screen.
 */
public class StartScanQRActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // after a re-creation the scanner is already open
        if (savedInstanceState == null) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
            integrator.setOrientationLocked(false);
            integrator.setBeepEnabled(false);
            integrator.setPrompt("Scan the QR code on your table");
            integrator.initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (result.getContents() == null) {
            // cancelled
            finish();
        } else {
            openTable(result.getContents().trim());
        }
    }

    private void openTable(String qr) {
        // Local order rows for any other table are wiped before the new table opens, so a basket
        // never mixes items from two tables.
        DBHelper db = new DBHelper(getApplicationContext());
        if (!db.getOrderCountByNotThisTableRoomNo(qr).equals(BigDecimal.ZERO)) {
            db.deleteAllData();
        }
        // the table screen shows the server's message for this table
        new SessionManager(this).putMessagePopUpNeedToShow(true);
        Intent tableOrder = new Intent(getApplicationContext(), TableOrderActivity.class);
        tableOrder.putExtra("isFromQRSCreen", true);
        tableOrder.putExtra("QRCaodeData", qr);
        startActivity(tableOrder);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
