/*
 * Lists the orders in the basket with each item's name, quantity and amount. Delete hands the
 * row's order to the listener. Edit opens a full-screen popup where quantity and remarks can be
 * changed, and the total is recomputed from MRP as the quantity changes. Confirming writes the
 * order to the local database through DBHelper, updating it when it has a nonzero id and inserting
 * it otherwise, then calls the listener with no argument so the screen can refresh. The
 * constructor reads the logged-in user's details once, and userType later decides which update
 * path is used.
 */
package com.ixlaren.thanima.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.thanima.R;
import com.ixlaren.thanima.custom.ExceptionHandler;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.session.SessionManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class MyBasketRecyclerViewAdapter extends RecyclerView.Adapter<MyBasketRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the caller's list, not a copy, so clear and addAll also change the caller's list.
     */
    private final List<CustomerOrder> mValues;
    private final OnListFragmentInteractionListener mListener;
    private FragmentActivity mActivity;
    /**
     * Captured once in the constructor. Only "userType" is read, and only when an edit is saved.
     */
    private HashMap<String, String> userData;


    public MyBasketRecyclerViewAdapter(FragmentActivity activity, List<CustomerOrder> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mActivity = activity;
        SessionManager session = new SessionManager(mActivity);
        session.checkLogin();
        userData = session.getUserDetails();
    }

    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<CustomerOrder> list) {
        mValues.addAll(list);
        notifyDataSetChanged();
    }

    public boolean isListEmpty(){
        // Returns true when the list is null or has no entries.
        return this.mValues == null ||  this.mValues.size() == 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_basket_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Each field is guarded on its own, so one bad value does not stop the others from
        // binding. A failure here is ignored and the title keeps its previous text.
        try {
            holder.mItem = mValues.get(position);
            holder.title.setText(holder.mItem.getSubmenuName());
        }catch(Exception e){
        }

        try {
            // Quantity is shown through Constants.roundNumber and amount through
            // Constants.roundAmount with a rupee sign in front. A null value shows "..." instead.
            holder.quantity.setText(Constants.roundNumber(holder.mItem.getQty()).toPlainString());
        }catch(Exception e){
            holder.quantity.setText("...");
        }

        try {
            holder.amount.setText(" \u20B9 "+Constants.roundAmount(holder.mItem.getAmount()).toPlainString());
        }catch(Exception e){
            holder.amount.setText("...");
        }

        // Both click listeners read holder.mItem at click time, so a recycled holder acts on its
        // current order. Delete only reports the order; removing it is left to the listener.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateUpdatePopupWindow(holder.mItem);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @SuppressLint("SetTextI18n")
    private void initiateUpdatePopupWindow(final CustomerOrder customerOrder){
        try {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.my_basket_popup_submenu_view, null);

            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;

            boolean focusable = true;
            final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            popupWindow.setOutsideTouchable(true);

            final Button updateButton = popupView.findViewById(R.id.updateOrderButton);
            final Button cancelButton = popupView.findViewById(R.id.cancelOrderButton);
            final Button countIncreaseButton = popupView.findViewById(R.id.countIncreaseBtn);
            final Button countDecreaseButton = popupView.findViewById(R.id.countDecreaseBtn);
            final ImageView close_imageView = popupView.findViewById(R.id.updatePopupClose);
            final ImageView foodType = popupView.findViewById(R.id.foodTypeImage);
            final TextView qty = popupView.findViewById(R.id.changeQty);
            final TextView display_menu = popupView.findViewById(R.id.displayMenuName);
            final TextView display_description = popupView.findViewById(R.id.displayDescription);
            final TextView display_price = popupView.findViewById(R.id.displayAmount);
            final TextView display_waiting = popupView.findViewById(R.id.displayPreparationTime);
            final TextView display_total_amount = popupView.findViewById(R.id.displayTotalAmount);
            final EditText special_instruction = popupView.findViewById(R.id.specialInstruction);

            display_menu.setText(customerOrder.getSubmenuName());
            display_description.setText(customerOrder.getDescription());
            // The unit price is rounded, while the total shows the stored amount without rounding.
            display_price.setText(" \u20B9 "+ Constants.roundAmount(customerOrder.getMrp()).toPlainString());
            display_waiting.setText("Waiting : "+customerOrder.getPreparationTime()+" Min");
            display_total_amount.setText(" \u20B9 "+customerOrder.getAmount().toPlainString());
            qty.setText(customerOrder.getQty().toPlainString());
            special_instruction.setText(customerOrder.getRemarks());

            // A food type that is null, empty or "0" shows the red leaf; any other value shows the
            // green one.
            if (customerOrder.getFoodType()==null || customerOrder.getFoodType().isEmpty() || customerOrder.getFoodType().equals("0"))
                foodType.setImageResource(R.drawable.ic_leaf_red);
            else foodType.setImageResource(R.drawable.ic_leaf_green);

            try {
                // compareTo ignores scale, so a quantity of 1.00 also counts as 1 here. Any
                // failure, such as a null quantity, falls back to the label for 1.
                if (customerOrder.getQty().compareTo(BigDecimal.ONE)==0) updateButton.setText("ADD 1 TO BASKET");
                else updateButton.setText("ADD "+ Constants.roundNumber(customerOrder.getQty()).toPlainString()+" TO BASKET");
            }catch(Exception e){
                updateButton.setText("ADD 1 TO BASKET");
            }

            countDecreaseButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    try {
                        // Decreasing never goes below 1: "3" becomes "2" and "1" stays "1". Text
                        // that is not a plain integer, such as "2.00", throws and resets the count
                        // to 1.
                        int count = Integer.parseInt(qty.getText().toString());
                        qty.setText((count >= 2 ? String.valueOf(count - 1) : "1"));
                        updateButton.setText("ADD "+qty.getText().toString()+" TO BASKET");
                    }catch(Exception e){
                        qty.setText("1");
                        updateButton.setText("ADD 1 TO BASKET");
                    }

                    try {
                        // The total is the shown quantity times MRP. For example, 2 × 150.50 gives
                        // 301.00. A null MRP throws, and "MRP not available" is shown instead.
                        BigDecimal amount = new BigDecimal(qty.getText().toString()).multiply(customerOrder.getMrp());
                        display_total_amount.setText(" \u20B9 "+amount.toPlainString());
                    }catch(Exception e){
                        display_total_amount.setText("MRP not available");
                    }
                }
            });

            countIncreaseButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    try {
                        // Increasing has no upper bound, so "4" becomes "5". Non-integer text
                        // resets to 1, the same as in the decrease handler.
                        int count = Integer.parseInt(qty.getText().toString())+1;
                        qty.setText(String.valueOf(count));
                        updateButton.setText("ADD "+count+" TO BASKET");
                    }catch(Exception e){
                        qty.setText("1");
                        updateButton.setText("ADD 1 TO BASKET");
                    }

                    try {
                        BigDecimal amount = new BigDecimal(qty.getText().toString()).multiply(customerOrder.getMrp());
                        display_total_amount.setText(" \u20B9 "+amount.toPlainString());
                    }catch(Exception e){
                        display_total_amount.setText("MRP not available");
                    }
                }
            });

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity is parsed as a BigDecimal here, so decimal text is accepted.
                    // Empty or invalid text shows a toast and throws ExceptionHandler, which
                    // aborts the save and leaves the popup open.
                    try {
                        BigDecimal quantity;
                        try {
                            quantity = new BigDecimal(qty.getText().toString());
                        } catch (Exception e) {
                            Toast.makeText(mActivity, "Please fill the Quantity field...", Toast.LENGTH_SHORT).show();
                            throw new ExceptionHandler("Please fill the Quantity field...");
                        }

                        BigDecimal amount;
                        try {
                            // A null MRP makes the multiply throw. The user then sees a toast and
                            // nothing is saved.
                            amount = quantity.multiply(customerOrder.getMrp());
                        } catch (Exception e) {
                            Toast.makeText(mActivity, "MRP not available...", Toast.LENGTH_SHORT).show();
                            throw new ExceptionHandler("MRP not available...");
                        }

                        DBHelper dbHelper = new DBHelper(mActivity);
                        // These setters change the same CustomerOrder object that the list row
                        // holds, so the row shows the new values once it is rebound.
                        customerOrder.setMrp(customerOrder.getMrp());
                        customerOrder.setQty(quantity);
                        customerOrder.setAmount(amount);
                        customerOrder.setRemarks(special_instruction.getText().toString());

                        // A nonzero id means the order is already stored, so it is updated; an id
                        // of 0 means it is inserted as new.
                        if (customerOrder.getId() != 0) {

                            // isCustomer is false only when userType is exactly "Seller". Any
                            // other value, or a missing key, takes the customer path.
                            boolean isCustomer = "Seller".equals(userData.get("userType")) ? false : true;
                            dbHelper.updateCustomerOrderByLoginTypeNew(customerOrder, isCustomer);
                            Toast.makeText(mActivity, "Items updated in the Basket...", Toast.LENGTH_SHORT).show();
                            if (null != mListener) mListener.onListFragmentInteraction();

                            // hide keyboard after update...
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden using the clicked button's window token
                            // before the popup is dismissed.
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            popupWindow.dismiss();

                        } else {

                            dbHelper.insertCustomerOrderNew(customerOrder);
                            Toast.makeText(mActivity, "Items added in the Basket...", Toast.LENGTH_SHORT).show();
                            if (null != mListener) mListener.onListFragmentInteraction();

                            // hide keyboard after add...
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            popupWindow.dismiss();

                        }
                    }catch(ExceptionHandler ex) {
                        // Only ExceptionHandler is caught here. It is logged and the popup stays
                        // open so the input can be corrected.
                        Log.e("Error in update", ex.getMessage());
                    }
                }});

            close_imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing never writes anything, because the order is changed only in the
                    // update handler.
                    popupWindow.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: the popup is dismissed and nothing is saved.
                    popupWindow.dismiss();
                }});

        }catch(Exception e){
            // Any failure while building or showing the popup is only printed.
            e.printStackTrace();
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView amount;
        private final TextView quantity;
        private final ImageView deleteButton;
        private final ImageView editButton;
        private CustomerOrder mItem;

        private ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            amount = view.findViewById(R.id.amount);
            quantity = view.findViewById(R.id.quantity);
            deleteButton = view.findViewById(R.id.deleteButton);
            editButton = view.findViewById(R.id.editButton);

        }

        @Override
        @NonNull
        public String toString() {
            // Appends the row's title text to the default string.
            return super.toString() + " '" + title.getText() + "'";
        }
    }
}
