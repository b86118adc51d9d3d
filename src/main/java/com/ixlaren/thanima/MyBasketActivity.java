/*
 * Lists the signed-in user's saved basket rows and places them as one order with the server.
 * onCreate builds the session and Retrofit service, then startLoadData fills the list from
 * DBHelper, reading by hotel id when userType is "Seller" and by customer id otherwise. Tapping
 * the basket bar fetches other charges and a disclaimer, then opens a confirmation popup whose
 * spinners write deliveryType and payTerms into activity fields. Confirm calls saveCustomerOrder,
 * which re-reads the basket, posts it, and on success calls deleteAllData and sends the user home.
 * The progress dialog pd and the popup are shared fields that the lifecycle methods cancel and
 * dismiss.
 */
package com.ixlaren.thanima;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlaren.thanima.adapter.MyBasketRecyclerViewAdapter;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.model.CustomerPost;
import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.model.Order;
import com.ixlaren.thanima.model.Search;
import com.ixlaren.thanima.receiver.ConnectivityReceiver;
import com.ixlaren.thanima.receiver.MyApplication;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.CommonResponse;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.serverUtils.HotelRequest;
import com.ixlaren.thanima.serverUtils.NotificationUtils;
import com.ixlaren.thanima.serverUtils.OrderRequest;
import com.ixlaren.thanima.serverUtils.OtherChargeResponse;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the listener for connectivity changes and for basket list events; only the no-argument
 * and CustomerOrder overloads of onListFragmentInteraction do anything here.
 */
public class MyBasketActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener,OnListFragmentInteractionListener {
    private RecyclerView recyclerView;
    private MyBasketRecyclerViewAdapter adapter;
    /**
     * Progress dialog shared by both network calls; each call replaces it with a new
     * non-cancelable instance, and onStop and onDestroy cancel whichever one is current.
     */
    private AlertDialog pd;
    SessionManager session;
    /**
     * Session map read with the keys "userType" and "userId"; userId is parsed with
     * Integer.parseInt wherever the database is queried, so it must hold a decimal integer.
     */
    HashMap<String, String> userData;
    APInterface apiInterface;
    /**
     * Both hold the label last reported by a spinner listener and stay null until one fires; as
     * activity fields they keep their values when the popup is closed and opened again.
     */
    private String deliveryType,payTerms;
    /**
     * Most recently created confirmation popup; it is dismissed by close, cancel, after a saved
     * order, and in onStop and onDestroy.
     */
    PopupWindow saveConfirmPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_basket_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session =new SessionManager(this);
        // checkLogin runs before getUserDetails, so the details are read only after the session
        // has been checked.
        session.checkLogin();
        userData= session.getUserDetails();

        // One Retrofit service instance serves both getOtherCharges and saveCustomerOrder.
        apiInterface = APIClient.getClient().create(APInterface.class);

        startLoadData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow returns to TableOrderActivity and passes back whichever table reference
        // started this screen: the QR code data when isFromQRSCreen is true, otherwise the
        // tableUID extra.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent tableOrderIntent = new Intent(this,TableOrderActivity.class);
                // CLEAR_TOP reuses an existing TableOrderActivity in the back stack and clears the
                // activities above it, so Up does not stack another table screen.
                tableOrderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // A missing extra counts as false, so the intent falls back to the tableUID
                // branch.
                if(getIntent().getBooleanExtra("isFromQRSCreen",false)) {
                    String qrCode = getIntent().getStringExtra("QRCaodeData");

                    tableOrderIntent.putExtra("isFromQRSCreen", true);
                    tableOrderIntent.putExtra("QRCaodeData", qrCode);
                }
                else {
                    String tableUID = getIntent().getStringExtra("tableUID");
                    tableOrderIntent.putExtra("isFromQRSCreen", false);
                    tableOrderIntent.putExtra("tableUID", tableUID);
                }
                startActivity(tableOrderIntent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when R.id.list is a RecyclerView. The adapter starts empty, and
     * loadCustomerOrderData fills it from the database.
     */
    public void startLoadData(){
        if (findViewById(R.id.list) instanceof RecyclerView) {
            Context context = getApplicationContext();
            recyclerView = findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            ArrayList<CustomerOrder> ary= new ArrayList<>();

            // The activity is passed as the listener, so item actions from the adapter reach the
            // onListFragmentInteraction overloads below.
            adapter= new MyBasketRecyclerViewAdapter(this,ary,this);
            recyclerView.setAdapter(adapter);

            loadCustomerOrderData(userData.get("userType"),userData.get("userId"));

            // The tap reads the rows and the sum again from the database instead of the adapter,
            // so deletions made since the list was drawn are reflected.
            findViewById(R.id.showBasketLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<CustomerOrder> list=null;
                    BigDecimal sumTotal=BigDecimal.ZERO;
                    DBHelper db=new DBHelper(getApplicationContext());

                    // Only the exact string "Seller" selects the hotel queries; every other user
                    // type uses the customer queries. The same split is repeated in
                    // saveCustomerOrder and loadCustomerOrderData.
                    if(userData.get("userType").equals("Seller")) {
                        list = db.getAllOrderByHotelIdNew(Integer.parseInt((userData.get("userId"))));
                        sumTotal = new DBHelper(getApplicationContext()).getOrderSumByHotelId(Integer.parseInt(userData.get("userId")));
                    }
                    else {
                        list = db.getAllOrderByCustomerIdNew(Integer.parseInt((userData.get("userId"))));
                        sumTotal = new DBHelper(getApplicationContext()).getOrderSumByCustomerId(Integer.parseInt(userData.get("userId")));
                    }

                    // The list and sum fetched here become the popup's summary; the order itself
                    // is rebuilt from the database when it is confirmed.
                    getDeliveryChargesAndDisclaimer(list,sumTotal,userData.get("userType"),userData.get("userId"));
                }
            });

        }

    }

    /**
     * The label of the selected position is copied into deliveryType. The first two labels match
     * the location types that showSaveConfirmPopup checks when deciding whether the delivery
     * fields apply.
     */
    public void initiateDeliveryTypeSpinner(View v,Context context){
        Spinner spin = v.findViewById(R.id.displayDeliveryType);
        final List<String> list = new ArrayList<>();
        list.add("Home Delivery");
        list.add("Meet at vehicle");
        list.add("Pick Up");

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        spin.setAdapter(dataAdapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = list.get(position);
                deliveryType=item;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Same pattern as the delivery spinner: the selected label, "Cash" or "Card", is written to
     * payTerms, which the confirm button checks before saving.
     */
    public void initiatePaymentModeSpinner(View v,Context context){
        Spinner spin = v.findViewById(R.id.paymentMode);
        final List<String> list = new ArrayList<>();
        list.add("Cash");
        list.add("Card");

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        spin.setAdapter(dataAdapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = list.get(position);
                payTerms=item;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Requests other charges for the hotel of the first basket row, sending the user id, user type
     * and item sum. The list must hold at least one row, because get(0) is read before any request
     * is sent.
     */
    public void getDeliveryChargesAndDisclaimer(final List<CustomerOrder> orderList, final BigDecimal sumTotal,final String userType,final String userId) {
        // The dialog cannot be cancelled, so the screen stays blocked until onResponse or
        // onFailure dismisses it.
        pd = new SpotsDialog(this, R.style.Custom);
        pd.setCancelable(false);
        pd.show();

        HotelRequest request =new HotelRequest(orderList.get(0).getHotelId(),userId,userType,sumTotal);
        Call<OtherChargeResponse> call = apiInterface.getOtherCharges(request);
        call.enqueue(new Callback<OtherChargeResponse>() {
            @Override
            public void onResponse(Call<OtherChargeResponse> call, Response<OtherChargeResponse> response) {
                OtherChargeResponse resp = response.body();
                // Success is a string compared with "true". A null body, which Retrofit gives for
                // non-2xx responses, shows the retry toast instead of the popup.
                if (resp != null && resp.getSuccess().equals("true")) {
                    pd.dismiss();
                    // Defaults used when the server returns no charge entries: a charge of "0.00"
                    // and an empty disclaimer.
                    String charge = "0.00";
                    String disclaimer = "";

                    if (resp.getoList() != null && resp.getoList().size() != 0) {
                        // Only the first entry of the list is used; any further entries are
                        // ignored.
                        charge = resp.getoList().get(0).getOtherCharge();
                        disclaimer = resp.getoList().get(0).getDisclaimer();
                    }

                    // User type and id are read from userData rather than the parameters; on the
                    // basket-bar path both come from the same map.
                    showSaveConfirmPopup(orderList, sumTotal, userData.get("userType"), userData.get("userId"), charge, disclaimer);
                } else {
                    Toast.makeText(MyBasketActivity.this, "Details not loaded. Please try again...", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }

            }

            @Override
            public void onFailure(Call<OtherChargeResponse> call, Throwable t) {
                call.cancel();
                Toast.makeText(MyBasketActivity.this, "Error in Loading data...", Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });

    }

    /**
     * Builds a full-screen focusable popup showing the outlet, item count, item total, other
     * charges and grand total, then wires its buttons. Everything runs inside one try, so an
     * exception is printed and stops the setup wherever it happened.
     */
    public void showSaveConfirmPopup(final List<CustomerOrder> orderList, final BigDecimal sumTotal, String userType, final String userId,
                                     final String otherCharge, final String disclaimer){
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = inflater.inflate(R.layout.my_basket_popup_save_confirmation, findViewById(R.id.confirmOrderPopup));
            saveConfirmPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            // The popup is shown before its fields are filled; the later setText calls update
            // views it is already displaying.
            saveConfirmPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            saveConfirmPopup.setOutsideTouchable(true);

            // The spinners are wired on every popup opening, and each wiring attaches fresh
            // listeners that write the shared fields.
            initiateDeliveryTypeSpinner(popupView,getApplicationContext());
            initiatePaymentModeSpinner(popupView,getApplicationContext());

            Button confirmButton    = popupView.findViewById(R.id.confirmOrderButton);
            Button cancel  = popupView.findViewById(R.id.cancelOrderButton);
            ImageView closeButton= popupView.findViewById(R.id.confirmPopupClose);
            final TextView orderTo=popupView.findViewById(R.id.displayOrderTo);
            final TextView noOfItems=popupView.findViewById(R.id.displayTotalItems);
            final TextView totalAmountView=popupView.findViewById(R.id.displayTotalAmount);
            final TextView itemTotalView=popupView.findViewById(R.id.displayItemTotal);
            final EditText deliveryLocation=popupView.findViewById(R.id.deliveryLocation);
            final TextView displayOtherCharges=popupView.findViewById(R.id.displayOtherCharges);
            final TextView disclaimerText=popupView.findViewById(R.id.disclaimerText);
            final EditText remarks=popupView.findViewById(R.id.remarks);

            // The first row's location type decides the layout. "Home Delivery" or "Meet at
            // vehicle" shows all three location layouts and the address field; any other type
            // leaves only locationLayout2 visible.
            if(orderList.get(0).getLocationType().equals("Home Delivery") || orderList.get(0).getLocationType().equals("Meet at vehicle")){
                popupView.findViewById(R.id.locationLayout1).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.locationLayout2).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.locationLayout3).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.deliveryLocation).setVisibility(View.VISIBLE);
            }
            else{
                popupView.findViewById(R.id.locationLayout1).setVisibility(View.GONE);
                popupView.findViewById(R.id.locationLayout2).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.locationLayout3).setVisibility(View.GONE);
                popupView.findViewById(R.id.deliveryLocation).setVisibility(View.GONE);
            }

            disclaimerText.setText(disclaimer);
            orderTo.setText(orderList.get(0).getHotelName());
            // Counts basket rows, not quantities: two rows with quantities 3 and 1 display "2
            // Items".
            noOfItems.setText(""+orderList.size()+" Items");
            displayOtherCharges.setText(" \u20b9 "+otherCharge);

            try{
                // The grand total adds the server charge string as a BigDecimal, for example
                // 250.00 plus "30.00" gives 280.00 before roundAmount. A non-numeric charge throws
                // NumberFormatException, and the catch then shows the item total in both fields.
                itemTotalView.setText(" \u20b9 "+Constants.roundAmount(sumTotal).toPlainString());
                totalAmountView.setText(" \u20b9 "+Constants.roundAmount(sumTotal.add(new BigDecimal(otherCharge))).toPlainString());
            }
            catch (Exception e){
                itemTotalView.setText(" \u20b9 "+Constants.roundAmount(sumTotal).toPlainString());
                totalAmountView.setText(" \u20b9 "+Constants.roundAmount(sumTotal).toPlainString());
            }

            try{
                // Prefills the address with the session's stored customer address; any exception
                // leaves the field empty.
                deliveryLocation.setText(session.getCustomerAddress());
            }
            catch (Exception e){}


            // Validation depends on the first row's location type. Delivery types check delivery
            // type, then payment, then address, and the first missing value shows a toast and
            // stops. Other types check only payment and send empty strings for delivery type and
            // location.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try{
                        if(orderList.get(0).getLocationType().equals("Home Delivery") || orderList.get(0).getLocationType().equals("Meet at vehicle")){
                            if (deliveryType == null || deliveryType.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please select delivery type...", Toast.LENGTH_SHORT).show();
                            } else if (payTerms == null || payTerms.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please select Payment type...", Toast.LENGTH_SHORT).show();
                            } else if (deliveryLocation.getText() == null || deliveryLocation.getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please select Location details...", Toast.LENGTH_SHORT).show();
                            } else {
                                // otherCharge is forwarded as the server's string, so the saved
                                // order carries the same charge the popup displayed.
                                saveCustomerOrder(userData.get("userType"), userData.get("userId"), deliveryType, payTerms, deliveryLocation.getText().toString(),otherCharge,remarks.getText().toString());
                            }
                        }
                        else {
                            if (payTerms == null || payTerms.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please select Payment type...", Toast.LENGTH_SHORT).show();
                            } else {
                                saveCustomerOrder(userData.get("userType"), userData.get("userId"), "", payTerms, "",otherCharge,remarks.getText().toString());
                            }
                        }

                    }
                    catch (Exception e){
                        Log.e("Error in update",e.getMessage());
                    }
                }
            });


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveConfirmPopup.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveConfirmPopup.dismiss();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the order from the database rows, not from the popup's list: the header fields come
     * from the first row, and each row becomes one line item. The header amount uses roundNumber,
     * while line prices and amounts use roundAmount and quantities use roundNumber.
     */
    public void saveCustomerOrder(String userType, final String userId, String dType, String payTerms, final String location,String otherCharge,String remarks){
        pd = new SpotsDialog(this, R.style.Custom);
        pd.setCancelable(false);
        pd.show();

        //creating request body for post
        List<CustomerOrder> list=null;
        BigDecimal sumTotal=BigDecimal.ZERO;
        DBHelper db=new DBHelper(getApplicationContext());

        if(userType.equals("Seller")) {
            list = db.getAllOrderByHotelIdNew(Integer.parseInt((userId)));
            sumTotal = new DBHelper(getApplicationContext()).getOrderSumByHotelId(Integer.parseInt(userId));
        }
        else {
            list = db.getAllOrderByCustomerIdNew(Integer.parseInt((userId)));
            sumTotal = new DBHelper(getApplicationContext()).getOrderSumByCustomerId(Integer.parseInt(userId));
        }

        // Hotel, customer, table and type come from the first row only, so every row in the basket
        // is expected to share them.
        final HotelMenu saveData = new HotelMenu();
        saveData.setHotelId(list.get(0).getHotelId());
        saveData.setCustomerId(list.get(0).getCustomerId());
        saveData.setTableroomId(list.get(0).getTableroomId());
        // The table UID field is filled from the row's table or room number.
        saveData.setTableUID(list.get(0).getTableroomNo());
        saveData.setType(list.get(0).getType());
        saveData.setAmount(Constants.roundNumber(sumTotal).toPlainString());
        saveData.setRemark(remarks);
        saveData.setDeliveryType(dType);
        saveData.setPaymentMode(payTerms);
        saveData.setLocation(location);
        saveData.setOtherCharge(otherCharge);
        // The version is always sent as the string "1".
        saveData.setVersion("1");

        List<HotelSubMenu> subList= new ArrayList<>();

        // toPlainString writes each BigDecimal without exponent notation, so a value such as 1E+2
        // is sent as "100".
        for(CustomerOrder c:list){
            HotelSubMenu sb=new HotelSubMenu();
            sb.setSubmenuId(c.getSubmenuId());
            sb.setSubmenuName(c.getSubmenuName());
            sb.setMrp(Constants.roundAmount(c.getMrp()).toPlainString());
            sb.setQty(Constants.roundNumber(c.getQty()).toPlainString());
            sb.setAmount(Constants.roundAmount(c.getAmount()).toPlainString());
            sb.setRemark(c.getRemarks());
            subList.add(sb);
        }

        OrderRequest request = new OrderRequest(saveData, subList);


        Call<CommonResponse> call = apiInterface.saveCustomerOrder(request);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse resp = response.body();
                // deleteAllData is called only after the server reports success; on any failure
                // the local rows stay, so the user can confirm again.
                if(resp!=null && resp.getSuccess().equals("true")){
                    DBHelper db = new DBHelper(getApplicationContext());
                    db.deleteAllData();

                    pd.dismiss();
                    showDialogBasedOnHotelOrderDisable(saveData,resp);
                }
                else {
                    // A body with a non-"true" success shows the server's message; a null body
                    // shows the generic error.
                    Toast.makeText(MyBasketActivity.this, resp != null ? resp.getMsg() : "Error in Loading data...", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                call.cancel();
                Toast.makeText(MyBasketActivity.this, "Error in Loading data...", Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });
    }

    /**
     * A missing or unparsable orderEnable leaves it at 0, which means disabled: "1" or "2" take
     * the placed path, while "0", an empty string or null open the blocking dialog. Both paths end
     * by dismissing the popup, notifying, opening HomeActivity and finishing.
     */
    public void showDialogBasedOnHotelOrderDisable(final HotelMenu hotelMenu, final CommonResponse resp){
        int orderEnable=0;

        try {
            orderEnable=Integer.parseInt(resp.getOrderEnable());
        }
        catch (Exception e){
            Log.e("OrderEnable data : ",resp.getOrderEnable()+" --> "+e.getMessage());
        }

        if(orderEnable==0){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(MyBasketActivity.this);
            builder1.setMessage("Order placing facility is not available for the selected Outlet. The order will be just saved in your order list...");
            // The dialog cannot be cancelled, so the user must press OK, and only OK runs the
            // notification and navigation.
            builder1.setCancelable(false);

            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            if(saveConfirmPopup != null) {
                                saveConfirmPopup.dismiss();
                            }

                            // When the server sends no order number, the notification shows "-".
                            showNotification(hotelMenu.getHotelId(),resp.getOrderNo()==null?"-":resp.getOrderNo());

                            Intent homeIntent = new Intent(MyBasketActivity.this,HomeActivity.class);

                            // NEW_TASK with CLEAR_TOP returns to an existing HomeActivity and
                            // drops the screens above it, and finish removes this basket screen as
                            // well.
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(homeIntent);
                            finish();

                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
        else {
            if(saveConfirmPopup != null) {
                saveConfirmPopup.dismiss();
            }

            Toast.makeText(MyBasketActivity.this, "Order Placed...", Toast.LENGTH_SHORT).show();

            showNotification(hotelMenu.getHotelId(),resp.getOrderNo()==null?"-":resp.getOrderNo());
            Intent homeIntent = new Intent(MyBasketActivity.this,HomeActivity.class);

            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * The hotel id is the topic to unsubscribe from. A failed unsubscribe is only logged, so the
     * notification is still shown.
     */
    public void showNotification(String hotelId,String orderNo) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(hotelId);
        }
        catch (Exception e){
            Log.e("FCM Unsubscribe : ",e.getMessage());
        }

        // The same order number goes into both the message text and the notification call.
        String msg="Order number is "+orderNo;

        NotificationUtils nu=new NotificationUtils(getApplicationContext());
        nu.showNotificationMessageOrderPlace("Your Order is placed",msg,orderNo);
    }


    /**
     * Clears the adapter before reading, so repeated reloads replace the rows instead of adding
     * duplicates. When rows exist it shows the basket bar with the rounded total; when none exist
     * it hides the bar. Any exception, such as a non-numeric userId, is only logged, leaving the
     * list cleared.
     */
    @SuppressLint("SetTextI18n")
    public void loadCustomerOrderData(String userType,String userId) {
        try {
            adapter.clear();

            List<CustomerOrder> list=null;
            BigDecimal sumTotal=BigDecimal.ZERO;
            DBHelper db=new DBHelper(getApplicationContext());

            if(userType.equals("Seller")) {
                list = db.getAllOrderByHotelIdNew(Integer.parseInt((userId)));
                sumTotal = new DBHelper(getApplicationContext()).getOrderSumByHotelId(Integer.parseInt(userId));
            }
            else {
                list = db.getAllOrderByCustomerIdNew(Integer.parseInt((userId)));
                sumTotal = new DBHelper(getApplicationContext()).getOrderSumByCustomerId(Integer.parseInt(userId));
            }

            if(list!=null && list.size()!=0) {
                recyclerView.setVisibility(View.VISIBLE);

                adapter.addAll(list);

                findViewById(R.id.showBasketLayout).setVisibility(View.VISIBLE);
                TextView basketTotalView=findViewById(R.id.showItemCount);
                // The bar's total text is written into the view with id showItemCount, which
                // displays the amount rather than a count.
                basketTotalView.setText(" \u20b9 "+Constants.roundAmount(sumTotal).toPlainString());
            }
            else{
                findViewById(R.id.showBasketLayout).setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            Log.e("Load Basket : ", "" + e);
        }

    }

    /**
     * Hiding the screen cancels the current progress dialog and closes the popup, so after
     * returning the user must tap the basket bar again to reopen it.
     */
    @Override
    public void onStop() {
        if (pd != null) {
            pd.cancel();
        }
        if (saveConfirmPopup!= null) {
            saveConfirmPopup.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (pd != null) {
            pd.cancel();
        }
        if (saveConfirmPopup!= null) {
            saveConfirmPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The activity registers itself as the connectivity listener on every resume, then reports the
     * current state once through checkConnection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        checkConnection();
    }

    /**
     * Callback will be triggered when there is change in network connectivity
     *
     * @param isConnected
     */
    @Override
    public void onNetworkConnectionChanged(Context context, boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Uses the receiver's current connectivity reading and shows the same Snackbar as a change
     * event.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        if (!isConnected) {

            Snackbar snackbar
                    = Snackbar
                    .make(findViewById(R.id.app_root),
                            "Sorry! Not connected to internet",
                            Snackbar.LENGTH_LONG);

            snackbar.show();
        }
    }

    /**
     * The no-argument event reloads the list and total from the database.
     */
    @Override
    public void onListFragmentInteraction() {
        loadCustomerOrderData(userData.get("userType"),userData.get("userId"));
    }

    /**
     * Asks for confirmation before removing a basket row. Yes re-reads the session, deletes the
     * row by its id, reloads the list and shows a toast; No only closes the dialog.
     */
    @Override
    public void onListFragmentInteraction(final CustomerOrder item) {
        DialogInterface.OnClickListener dial = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        session =new SessionManager(MyBasketActivity.this);
                        session.checkLogin();
                        // This local map shadows the userData field, which keeps its values from
                        // onCreate.
                        HashMap <String, String>userData= session.getUserDetails();

                        DBHelper db= new DBHelper(MyBasketActivity.this);
                        db.deleteOrder(item.getId());

                        loadCustomerOrderData(userData.get("userType"),userData.get("userId"));
                        Toast.makeText(MyBasketActivity.this,"Item Deleted",Toast.LENGTH_LONG).show();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.cancel();
                        break;
                }

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(MyBasketActivity.this);
        builder.setMessage("Item will be removed from this order. Are you sure?").setPositiveButton("Yes", dial).setNegativeButton("No", dial).show();
    }

    /**
     * The remaining overloads come from the shared listener interface and are left empty, since
     * this screen only handles basket row events.
     */
    @Override
    public void onListFragmentInteraction(HotelMenu item) {

    }

    @Override
    public void onListFragmentInteraction(CustomerPost item, String type) {

    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(HotelSubMenu item) {

    }

    @Override
    public void onListFragmentInteraction(Order item) {

    }

    @Override
    public void onListFragmentInteraction(Search item) {

    }
}
