/*
 * Shows a hotel menu's submenu items as cards in a RecyclerView, offers a search by item name, and
 * opens a popup that adds or changes a basket entry in the local database. Rows are read from
 * filterSubMenuList, which the filter rebuilds from subMenuList. A click goes from
 * onBindViewHolder to itemClickEvent and then to initiateUpdatePopupWindow, and ends in a DBHelper
 * insert, update or delete. Whether the session's user type equals "Seller" decides whether basket
 * rows are looked up by hotel id or by customer id, and the save step passes the same test to the
 * update call. Each basket change sends a local "updateMessage" broadcast.
 */
package com.ixlaren.thanima.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixlaren.thanima.R;
import com.ixlaren.thanima.custom.ExceptionHandler;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.model.Hotel;
import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.session.SessionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableOrderRecyclerViewAdapter extends RecyclerView.Adapter<TableOrderRecyclerViewAdapter.ViewHolder> implements Filterable {
    /**
     * Created on the first getFilter call and reused after that, so every search goes through the
     * same instance.
     */
    private CustomerSubMenuFilter customerSubMenuFilter;
    /**
     * Full source list that each filter pass searches; filterSubMenuList holds the rows actually
     * shown, and adapter positions index that list.
     */
    private List<HotelSubMenu> subMenuList;
    private List<HotelSubMenu> filterSubMenuList;
    private FragmentActivity mActivity;
    private HotelMenu menu;
    private Hotel hotel;
    /**
     * Session values read once in the constructor; only the "userType" and "userId" keys are used
     * below.
     */
    private HashMap<String, String> userData;
    /**
     * Passed on to every popup; when false the add button gets the disabled style and only shows a
     * toast.
     */
    private boolean orderEnabled;

    /**
     * Both lists start as separate copies of subMenus, so filtering never changes the caller's
     * list. Session data is read once here, and the user type and id it holds decide which basket
     * lookup every click uses.
     */
    public TableOrderRecyclerViewAdapter(FragmentActivity mActivity, Hotel hotel, HotelMenu menu, List<HotelSubMenu> subMenus, boolean orderEnabled) {
        this.hotel = hotel;
        this.menu = menu;
        this.subMenuList = new ArrayList<>(subMenus);
        this.filterSubMenuList = new ArrayList<>(subMenus);
        this.mActivity = mActivity;
        this.orderEnabled = orderEnabled;

        SessionManager sessionManager = new SessionManager(mActivity);

        sessionManager.checkLogin();
        this.userData = sessionManager.getUserDetails();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_order_recycler_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Stores the bound item on the holder so the click listener reads the item at this
        // position even after the holder is reused for another row.
        holder.subMenu = filterSubMenuList.get(position);
        holder.title.setText(holder.subMenu.getSubmenuName());
        holder.subTitle.setText(holder.subMenu.getDescription());
        try {
            // The wait time is shown only for a non-blank value other than "0", so "15" becomes
            // "Waiting : 15 Min", while null, "  " or "0" leave a single space.
            if (holder.subMenu.getPrepationTime() != null && !holder.subMenu.getPrepationTime().trim().isEmpty() && !holder.subMenu.getPrepationTime().trim().equals("0")) {
                holder.subTitleTime.setText("Waiting : " + holder.subMenu.getPrepationTime() + " Min");
            } else {
                holder.subTitleTime.setText(" ");
            }
        } catch (Exception e) {
            holder.subTitleTime.setText(" ");
        }
        try {
            // The old price appears, struck through, only when it is non-blank and not "0"; any
            // exception while rounding clears the text.
            if (holder.subMenu.getOldMrp() != null && !holder.subMenu.getOldMrp().trim().isEmpty() && !holder.subMenu.getOldMrp().trim().equals("0")) {
                holder.subTitleStrikeAmount.setText(" ₹ " + Constants.roundStrAmount(holder.subMenu.getOldMrp()).toPlainString());
                holder.subTitleStrikeAmount.setPaintFlags(holder.subTitleStrikeAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.subTitleStrikeAmount.setText("");
            }
        } catch (Exception e) {
            holder.subTitleStrikeAmount.setText("");
        }
        // The current price has no try around it, so it is always rounded and shown as a plain
        // string with no exponent.
        holder.subTitleAmount.setText(" ₹ " + Constants.roundStrAmount(holder.subMenu.getMrp()).toPlainString());
        // A null, empty or "0" food type shows the red leaf; any other value shows the green one.
        if (holder.subMenu.getFoodType() == null || holder.subMenu.getFoodType().isEmpty() || holder.subMenu.getFoodType().equals("0")) {
            holder.foodTypeImage.setImageResource(R.drawable.ic_leaf_red);
        } else {
            holder.foodTypeImage.setImageResource(R.drawable.ic_leaf_green);
        }
        try {
            // A status of 0 shows the sold-out badge. A status that cannot be parsed also shows
            // it, which matches itemClickEvent treating an unreadable status as 0.
            if (Integer.parseInt(holder.subMenu.getStatus()) == 0) {
                holder.soldOutStatus.setVisibility(View.VISIBLE);
            } else {
                holder.soldOutStatus.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.soldOutStatus.setVisibility(View.VISIBLE);
        }

        try {
            // Only an isSpecial value of exactly 1 shows the special-offer badge.
            if (holder.subMenu.getIsSpecial() == 1) {
                holder.specialOfferStatus.setVisibility(View.VISIBLE);
            } else {
                holder.specialOfferStatus.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.specialOfferStatus.setVisibility(View.GONE);
        }

        // The icon path is appended to a fixed base address, and no_image is shown both while
        // loading and when the load fails.
        Glide.with(mActivity).load("https://www.menu-images.example" + holder.subMenu.getIconImage())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.no_image)
                        .error(R.mipmap.no_image))
                .into(holder.menuItemImage);

        // A new listener replaces the old one on each bind. It reads holder.subMenu when clicked,
        // not when bound.
        holder.cardItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickEvent(holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterSubMenuList.size();
    }

    /**
     * Only the shown list changes, so the next filter pass, which starts from subMenuList, brings
     * the removed item back.
     */
    public void removeItem(int position) {
        filterSubMenuList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, filterSubMenuList.size());
    }

    /**
     * subMenuList is kept, so an empty search afterwards fills the rows again.
     */
    public void clear() {
        filterSubMenuList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the shown list only; the items are not added to subMenuList and so disappear on
     * the next filter pass. Items already shown are added again.
     */
    public void addAll(List<HotelSubMenu> list) {
        filterSubMenuList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the displayed rows and subMenuList with list, so a later filter pass finds each item
     * once.
     */
    public void removeAndAddAll(List<HotelSubMenu> list) {
        filterSubMenuList.clear();
        filterSubMenuList.addAll(list);
        subMenuList.clear();
        subMenuList.addAll(filterSubMenuList);
        notifyDataSetChanged();
    }

    public boolean isListEmpty() {
        return (filterSubMenuList == null || filterSubMenuList.size() == 0);
    }

    @Override
    public Filter getFilter() {
        if (customerSubMenuFilter == null) {
            customerSubMenuFilter = new CustomerSubMenuFilter();
        }
        return customerSubMenuFilter;
    }

    private class CustomerSubMenuFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // An empty constraint returns subMenuList itself rather than a copy; publishResults
            // then copies its contents into filterSubMenuList.
            if (constraint == null || constraint.length() == 0 || constraint.toString().isEmpty()) {
                filterResults.values = subMenuList;
            } else {
                List<HotelSubMenu> subMenuFilteredList = new ArrayList<>();

                for (HotelSubMenu subMenu : subMenuList) {
                    // Case-insensitive substring match on the name. Only the constraint is
                    // trimmed, so " pan " matches "Paneer Tikka". A constraint made only of spaces
                    // passes the empty check above, trims to "", and matches every item.
                    if (subMenu.getSubmenuName().toUpperCase().contains(constraint.toString().trim().toUpperCase())) {
                        subMenuFilteredList.add(subMenu);
                    }
                }

                filterResults.values = subMenuFilteredList;
            }
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and refills the existing list object instead of replacing it, so the field
            // the adapter reads stays the same instance. Both branches above produce an ArrayList,
            // which makes the cast hold.
            filterSubMenuList.clear();
            filterSubMenuList.addAll((ArrayList<HotelSubMenu>) results.values);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's views once per inflated layout. subMenu is an empty HotelSubMenu until
     * onBindViewHolder sets it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        HotelSubMenu subMenu;

        CardView cardItemLayout;
        ImageView menuItemImage, foodTypeImage;
        TextView title, subTitle, subTitleTime, subTitleAmount, subTitleStrikeAmount;
        ImageView specialOfferStatus;
        ImageView soldOutStatus;

        private ViewHolder(View itemView) {
            super(itemView);

            subMenu = new HotelSubMenu();

            cardItemLayout = itemView.findViewById(R.id.cardListItem);
            menuItemImage = itemView.findViewById(R.id.menuItemImage);
            foodTypeImage = itemView.findViewById(R.id.foodTypeImage);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
            subTitleTime = itemView.findViewById(R.id.subTitleTime);
            subTitleAmount = itemView.findViewById(R.id.subTitleAmount);
            subTitleStrikeAmount = itemView.findViewById(R.id.subTitleStrikeAmount);
            soldOutStatus = itemView.findViewById(R.id.soldOutStatus);
            specialOfferStatus = itemView.findViewById(R.id.specialOfferStatus);
        }
    }

    /**
     * For a sold-out item (status 0) a click removes that item's basket row if one exists, and
     * otherwise reports sold out. For any other status it finds the existing basket row or builds
     * a new one and opens the edit popup.
     */
    private void itemClickEvent(@NonNull final ViewHolder holder) {
        // Starts at 0, so when parsing fails the item falls into the sold-out branch.
        int status = 0;

        try {
            status = Integer.parseInt(holder.subMenu.getStatus());
        } catch (Exception e) {
            // an unreadable status is handled as sold out
        }

        if (status == 0) {
            // These parses are outside any try, so a non-numeric id throws out of the click
            // handler here.
            int submenuId = Integer.parseInt(holder.subMenu.getSubmenuId());
            int customerId = Integer.parseInt(hotel.getCustomerId());
            int hotelId = Integer.parseInt(hotel.getHotelId());

            CustomerOrder customerOrder;
            // Sellers look up the basket by submenu and hotel id; every other user type looks it
            // up by submenu and the hotel object's customer id.
            if ("Seller".equals(userData.get("userType"))) {
                customerOrder = new DBHelper(mActivity).getOrderBySubmenuIdAndHotelIdNew(submenuId, hotelId);
            } else {
                customerOrder = new DBHelper(mActivity).getOrderBySubmenuIdAndCustomerIdNew(submenuId, customerId);
            }
            // A null result or an id of 0 both mean no basket row exists for this item.
            if (customerOrder == null || customerOrder.getId() == 0) {
                Toast.makeText(mActivity, "Sold Out...", Toast.LENGTH_SHORT).show();
            } else {
                new DBHelper(mActivity).deleteOrder(customerOrder.getId());
                Toast.makeText(mActivity, "Items removed from the Basket...", Toast.LENGTH_SHORT).show();
                // Tells listeners the basket changed after the delete.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("updateMessage"));
            }
        } else {
            // Any exception in this branch is logged and no popup is opened.
            try {
                DBHelper dbHelper = new DBHelper(mActivity);
                int submenuId = Integer.parseInt(holder.subMenu.getSubmenuId());
                int customerId = Integer.parseInt(hotel.getCustomerId());
                int hotelId = Integer.parseInt(hotel.getHotelId());

                CustomerOrder customerOrder;
                if ("Seller".equals(userData.get("userType"))) {
                    customerOrder = dbHelper.getOrderBySubmenuIdAndHotelIdNew(submenuId, hotelId);
                    // A missing row is replaced by a new order with id 0, which the save step
                    // treats as an insert. It starts at quantity 1 with amount equal to the
                    // rounded MRP, remarks empty and status "SAVE", and takes its customer id from
                    // the session's userId.
                    if (customerOrder == null || customerOrder.getId() == 0) {
                        customerOrder = new CustomerOrder();
                        customerOrder.setCustomerId(userData.get("userId"));
                        customerOrder.setType(Constants.getUserTypeValue(userData.get("userType")));
                        customerOrder.setId(0);
                        customerOrder.setHotelId(hotel.getHotelId());
                        customerOrder.setHotelName(hotel.getHotelName());
                        customerOrder.setTableroomId(hotel.getTableroomId());
                        customerOrder.setTableroomNo(hotel.getTableUID());
                        customerOrder.setLocationType(hotel.getLocationType());
                        customerOrder.setTotalAmount(BigDecimal.ZERO);
                        customerOrder.setMenuId(menu.getMenuId());
                        customerOrder.setMenuName(menu.getMenuName());
                        customerOrder.setSubmenuId(holder.subMenu.getSubmenuId());
                        customerOrder.setSubmenuName(holder.subMenu.getSubmenuName());
                        customerOrder.setPreparationTime(holder.subMenu.getPrepationTime());
                        customerOrder.setDescription(holder.subMenu.getDescription());
                        customerOrder.setFoodType(holder.subMenu.getFoodType());
                        customerOrder.setQty(BigDecimal.ONE);
                        customerOrder.setMrp(Constants.roundStrAmount(holder.subMenu.getMrp()));
                        customerOrder.setAmount(Constants.roundStrAmount(holder.subMenu.getMrp()));
                        customerOrder.setRemarks("");
                        customerOrder.setOrderNo("");
                        customerOrder.setStatus("SAVE");
                    }
                    // An existing row goes to the popup with its stored quantity, amount and
                    // remarks, so the popup opens showing what is already in the basket.
                    initiateUpdatePopupWindow(customerOrder, holder.subMenu, orderEnabled);
                } else {
                    // Same as the seller path, except that the lookup is keyed by customer id.
                    customerOrder = dbHelper.getOrderBySubmenuIdAndCustomerIdNew(submenuId, customerId);
                    if (customerOrder == null || customerOrder.getId() == 0) {
                        customerOrder = new CustomerOrder();
                        customerOrder.setCustomerId(userData.get("userId"));
                        customerOrder.setType(Constants.getUserTypeValue(userData.get("userType")));
                        customerOrder.setId(0);
                        customerOrder.setHotelId(hotel.getHotelId());
                        customerOrder.setHotelName(hotel.getHotelName());
                        customerOrder.setTableroomId(hotel.getTableroomId());
                        customerOrder.setTableroomNo(hotel.getTableUID());
                        customerOrder.setLocationType(hotel.getLocationType());
                        customerOrder.setTotalAmount(BigDecimal.ZERO);
                        customerOrder.setMenuId(menu.getMenuId());
                        customerOrder.setMenuName(menu.getMenuName());
                        customerOrder.setSubmenuId(holder.subMenu.getSubmenuId());
                        customerOrder.setSubmenuName(holder.subMenu.getSubmenuName());
                        customerOrder.setPreparationTime(holder.subMenu.getPrepationTime());
                        customerOrder.setDescription(holder.subMenu.getDescription());
                        customerOrder.setFoodType(holder.subMenu.getFoodType());
                        customerOrder.setQty(BigDecimal.ONE);
                        customerOrder.setMrp(Constants.roundStrAmount(holder.subMenu.getMrp()));
                        customerOrder.setAmount(Constants.roundStrAmount(holder.subMenu.getMrp()));
                        customerOrder.setRemarks("");
                        customerOrder.setOrderNo("");
                        customerOrder.setStatus("SAVE");
                    }
                    initiateUpdatePopupWindow(customerOrder, holder.subMenu, orderEnabled);
                }
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage());
            }
        }
    }

    /**
     * Opens a full-screen popup filled from customerOrder and subMenu. The plus and minus buttons
     * change only the quantity text and the displayed total. The order object changes only when
     * the add button validates successfully, so closing or cancelling leaves it as it was.
     */
    @SuppressLint("SetTextI18n")
    private void initiateUpdatePopupWindow(final CustomerOrder customerOrder, final HotelSubMenu subMenu, boolean orderEnabled) {
        try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.table_order_popup_submenu_view, null);
            // create a full-screen focusable PopupWindow
            final PopupWindow updatePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // display the popup in the center
            updatePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
            updatePopup.setOutsideTouchable(true);
            //button
            final Button updateOrderButton = layout.findViewById(R.id.updateOrderButton);
            Button cancelButton = layout.findViewById(R.id.cancelOrderButton);
            Button countIncreaseBtn = layout.findViewById(R.id.countIncreaseBtn);
            Button countDecreaseBtn = layout.findViewById(R.id.countDecreaseBtn);
            //image
            ImageView updatePopupClose = layout.findViewById(R.id.updatePopupClose);
            ImageView menuLargeImage = layout.findViewById(R.id.menuLargeImage);
            ImageView foodTypeImage = layout.findViewById(R.id.foodTypeImage);
            //text
            final TextView changeQty = layout.findViewById(R.id.changeQty);
            TextView displayMenuName = layout.findViewById(R.id.displayMenuName);
            TextView displayDescription = layout.findViewById(R.id.displayDescription);
            TextView displayAmount = layout.findViewById(R.id.displayAmount);
            TextView displayPreparationTime = layout.findViewById(R.id.displayPreparationTime);
            final TextView displayTotalAmount = layout.findViewById(R.id.displayTotalAmount);
            //editText
            final EditText specialInstruction = layout.findViewById(R.id.specialInstruction);
            //Set Data into Views
            Glide.with(layout).load("https://www.menu-images.example" + subMenu.getImage())
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.no_image)
                            .error(R.mipmap.no_image))
                    .into(menuLargeImage);
            displayMenuName.setText(subMenu.getSubmenuName());
            displayDescription.setText(subMenu.getDescription());
            displayAmount.setText(" ₹ " + Constants.roundStrAmount(subMenu.getMrp()).toPlainString());
            // Unlike the list row, this check does not exclude "0", so a preparation time of "0"
            // shows "Waiting : 0 Min".
            if (subMenu.getPrepationTime() != null && !subMenu.getPrepationTime().isEmpty()) {
                displayPreparationTime.setText("Waiting : " + subMenu.getPrepationTime() + " Min");
            } else {
                displayPreparationTime.setText("");
            }
            // For a new order this is the rounded MRP; for an existing row it is the stored
            // amount.
            displayTotalAmount.setText(" ₹ " + customerOrder.getAmount().toPlainString());
            changeQty.setText(customerOrder.getQty().toPlainString());
            specialInstruction.setText(customerOrder.getRemarks());

            if (subMenu.getFoodType() == null || subMenu.getFoodType().isEmpty() || subMenu.getFoodType().equals("0")) {
                foodTypeImage.setImageResource(R.drawable.ic_leaf_red);
            } else {
                foodTypeImage.setImageResource(R.drawable.ic_leaf_green);
            }
            try {
                // A quantity of exactly 1 reads "ADD 1 TO BASKET"; other quantities are shown
                // through Constants.roundNumber. Any exception, such as a null quantity, falls
                // back to 1.
                if (customerOrder.getQty().compareTo(BigDecimal.ONE) == 0) {
                    updateOrderButton.setText("ADD 1 TO BASKET");
                } else {
                    updateOrderButton.setText("ADD " + Constants.roundNumber(customerOrder.getQty()).toPlainString() + " TO BASKET");
                }
            } catch (Exception e) {
                updateOrderButton.setText("ADD 1 TO BASKET");
            }

            countDecreaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onClick(View v) {
                    try {
                        // The quantity floors at 1, so 3 becomes 2 and 1 stays 1. Text that is not
                        // an integer, such as "2.5", fails to parse and resets to 1.
                        int qty = Integer.parseInt(changeQty.getText().toString());
                        changeQty.setText((qty >= 2) ? String.valueOf((qty - 1)) : "1");
                        updateOrderButton.setText("ADD " + changeQty.getText().toString() + " TO BASKET");
                    } catch (Exception ex) {
                        changeQty.setText("1");
                        updateOrderButton.setText("ADD 1 TO BASKET");
                    }
                    try {
                        // The total uses the raw MRP string, not the rounded display value.
                        // BigDecimal keeps the combined scale, so quantity 2 times "120.50" shows
                        // 241.00. An MRP that cannot be parsed shows "MRP not available".
                        BigDecimal totalAmount = new BigDecimal(changeQty.getText().toString()).multiply(new BigDecimal(subMenu.getMrp()));
                        displayTotalAmount.setText(" ₹ " + totalAmount.toPlainString());
                    } catch (Exception ex) {
                        displayTotalAmount.setText("MRP not available");
                    }
                }
            });

            countIncreaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onClick(View v) {
                    try {
                        // Adds one to the parsed quantity; unparsable text resets to 1 in the same
                        // way as the minus button.
                        int qty = Integer.parseInt(changeQty.getText().toString()) + 1;
                        changeQty.setText(String.valueOf(qty));
                        updateOrderButton.setText("ADD " + qty + " TO BASKET");
                    } catch (Exception ex) {
                        changeQty.setText("1");
                        updateOrderButton.setText("ADD 1 TO BASKET");
                    }
                    try {
                        // Recomputed the same way as in the minus handler, so both buttons keep
                        // the total equal to the quantity times the raw MRP.
                        BigDecimal totalAmount = new BigDecimal(changeQty.getText().toString()).multiply(new BigDecimal(subMenu.getMrp()));
                        displayTotalAmount.setText(" ₹ " + totalAmount.toPlainString());
                    } catch (Exception ex) {
                        displayTotalAmount.setText("MRP not available");
                    }
                }
            });

            // Only the look changes here; the click handler below checks orderEnabled again before
            // saving.
            if (orderEnabled) {
                updateOrderButton.setBackgroundResource(R.drawable.add_button_style);
            } else {
                updateOrderButton.setBackgroundResource(R.drawable.add_button_disable_style);
            }
            updateOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the method parameter captured by the listener, which holds the value
                    // passed from the adapter's field.
                    if (orderEnabled) {
                        try {
                            // Validate update.
                            BigDecimal qty;
                            try {
                                // Throwing ExceptionHandler after each toast jumps to the catch
                                // below, so nothing is saved and the popup stays open for
                                // correction.
                                qty = new BigDecimal(changeQty.getText().toString());
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "Please fill the Quantity field...", Toast.LENGTH_SHORT).show();
                                throw new ExceptionHandler("Please fill the Quantity field...");
                            }
                            BigDecimal mrp;
                            try {
                                // The raw MRP string is parsed without rounding, so the saved
                                // price and amount can have more decimals than the price shown in
                                // the popup.
                                mrp = new BigDecimal(subMenu.getMrp());
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "MRP not available...", Toast.LENGTH_SHORT).show();
                                throw new ExceptionHandler("MRP not available...");
                            }

                            BigDecimal amount;
                            try {
                                amount = qty.multiply(mrp);
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "MRP not available...", Toast.LENGTH_SHORT).show();
                                throw new ExceptionHandler("MRP not available...");
                            }

                            DBHelper dbHelper = new DBHelper(mActivity);

                            // The order is changed only after quantity, MRP and amount have all
                            // been parsed, so a failed validation leaves it untouched.
                            customerOrder.setMrp(mrp);
                            customerOrder.setQty(qty);
                            customerOrder.setAmount(amount);
                            customerOrder.setRemarks(specialInstruction.getText().toString());
                            // A non-zero id means the row came from the database, so it is
                            // updated. The flag passed is true for every user type other than
                            // "Seller". Otherwise the new order is inserted.
                            if (customerOrder.getId() != 0) {
                                dbHelper.updateCustomerOrderByLoginTypeNew(customerOrder, !"Seller".equals(userData.get("userType")));
                                Toast.makeText(mActivity, "Items updated in the Basket...", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("updateMessage");
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                                // hide keyboard after success
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Uses the clicked button's window token to close the keyboard
                                // that the special-instruction field may have opened.
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                updatePopup.dismiss();
                            } else {
                                // The insert branch mirrors the update branch: toast, broadcast,
                                // hide the keyboard, dismiss.
                                dbHelper.insertCustomerOrderNew(customerOrder);
                                Toast.makeText(mActivity, "Items added in the Basket...", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("updateMessage");
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                                // hide keyboard after success
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                updatePopup.dismiss();
                            }
                        } catch (ExceptionHandler ex) {
                            // Only validation failures reach this catch; the user has already seen
                            // the matching toast.
                            Log.e("Error in update", ex.getMessage());
                        }
                    } else {
                        // With ordering disabled, the quantity and remarks typed into the popup
                        // are not saved anywhere.
                        Toast.makeText(mActivity, "Order Placing is Not Available for the Selected Outlet...", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Dismisses without saving; edited quantity and remarks are lost because the order was
            // never changed.
            updatePopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatePopup.dismiss();
                }
            });
            // Behaves the same as the close icon.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatePopup.dismiss();
                }
            });
        } catch (Exception ex) {
            // A failure while building or filling the popup is only printed; the caller gets no
            // signal.
            ex.printStackTrace();
        }
    }
}
