/*
 * Keeps order lines in one SQLite table on the device and converts between those rows and
 * CustomerOrder objects, each row holding one menu and submenu item with its quantity, prices and
 * owner ids. insertCustomerOrderNew and updateCustomerOrderByLoginTypeNew write rows with status
 * SAVE, and updateAllOrderSendStatus flips a customer's rows at a hotel to SEND. Most reads, sums
 * and counts then look only at SAVE rows, scoped by customer id or by hotel id. Each data method
 * opens the database through the helper, runs one statement or query, and closes it before
 * returning, so no connection is held between calls. Money values are written as rounded plain
 * decimal strings and read back as doubles, and createdDate is rewritten on every insert and
 * update and drives newest-first ordering.
 */
package com.ixlaren.thanima.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.serverUtils.Constants;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DBHelper extends SQLiteOpenHelper {

    private HashMap hp;

    /**
     * Version 3 is passed to SQLiteOpenHelper; a device holding an older version gets onUpgrade on
     * its next open, and a fresh install gets only onCreate.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 3);
    }

    /**
     * Runs only when the database file has no schema yet, so the CREATE statement here builds the
     * full current column set in one step.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createCustomerOrderTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Calling onCreate first creates the table if it is missing, so the ALTER statements below
        // always have a table to work on. When the table already exists, the IF NOT EXISTS clause
        // leaves it untouched.
        onCreate(db);
        if (newVersion > oldVersion) {
            try {
                // Adds a column that createCustomerOrderTable already declares. This step is needed
                // only for tables built before that column existed.
                db.execSQL("ALTER TABLE " + CUSTOMER_ORDER_TABLE + " ADD COLUMN " + PR_COLUMN_LOCATION_TYPE + " TEXT");
            } catch (Exception e) {

            }
        }
        // Like the step above, this adds a column that the CREATE statement already declares. If
        // the column is present, SQLite rejects the duplicate and the empty catch lets the upgrade
        // finish instead of failing the open.
        if (newVersion > oldVersion) {
            try {
                db.execSQL("ALTER TABLE " + CUSTOMER_ORDER_TABLE + " ADD COLUMN " + PR_COLUMN_HOTEL_NAME + " TEXT");
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the CREATE statement by concatenating the column constants, so the strings at the
     * bottom of the class are the on-disk schema. It is called from both onCreate and onUpgrade
     * with the database they are given, rather than opening one itself.
     */
    public void createCustomerOrderTable(SQLiteDatabase db) {
        try {
            // INTEGER PRIMARY KEY makes id the table's rowid, so SQLite assigns it on insert; this
            // is why insertCustomerOrderNew never puts an id.
            String strSql = "CREATE TABLE IF NOT EXISTS " + CUSTOMER_ORDER_TABLE + "("
                    + PR_COLUMN_ID + " INTEGER PRIMARY KEY,";
            strSql += PR_COLUMN_HOTEL_ID + " TEXT,";
            strSql += PR_COLUMN_HOTEL_NAME + " TEXT,";
            strSql += PR_COLUMN_LOCATION_TYPE + " TEXT,";
            strSql += PR_COLUMN_CUSTOMER_ID + " TEXT,";
            strSql += PR_COLUMN_TABLE_ID + " TEXT,";
            strSql += PR_COLUMN_TABLE_NO + " TEXT,";
            strSql += PR_COLUMN_TYPE + " TEXT,";
            // Amount columns are REAL, so the plain decimal strings the insert and update methods
            // store are converted by column affinity into floating values. The reads depend on
            // that when they call getDouble.
            strSql += PR_COLUMN_TOTAL_AMOUNT + " REAL,";
            strSql += PR_COLUMN_MENU_ID + " TEXT,";
            strSql += PR_COLUMN_MENU_NAME + " TEXT,";
            strSql += PR_COLUMN_SUBMENU_ID + " TEXT,";
            strSql += PR_COLUMN_SUBMENU_NAME + " TEXT,";
            strSql += PR_COLUMN_PREPARATION_TIME + " TEXT,";
            strSql += PR_COLUMN_DESCRIPTION + " TEXT,";
            strSql += PR_COLUMN_FOOD_TYPE + " TEXT,";
            strSql += PR_COLUMN_QTY + " REAL,";
            strSql += PR_COLUMN_MRP + " REAL,";
            strSql += PR_COLUMN_AMOUNT + " REAL,";
            strSql += PR_COLUMN_ORDER_NO + " TEXT,";
            strSql += PR_COLUMN_REMARKS + " TEXT,";
            // DATETIME gives the column numeric affinity, but the "yyyy-MM-dd HH:mm:ss" text from
            // getDateTime is not a well-formed number. It is therefore kept as text, and ordering
            // on it compares strings.
            strSql += PR_COLUMN_CREATED + " DATETIME,";
            strSql += PR_COLUMN_STATUS + " TEXT)";

            db.execSQL(strSql);
        } catch (Exception e) {

        }
    }

    /**
     * getReadableDatabase opens the database if it is not already open, so this call may open the
     * file only to close it straight away.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Deletes every row regardless of status, customer or hotel. The table itself and its schema
     * stay in place.
     */
    public void deleteAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(CUSTOMER_ORDER_TABLE, null, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    // Save order
    public boolean insertCustomerOrderNew(CustomerOrder order) {
        // The values map leaves out id so SQLite assigns a new rowid. Each call therefore adds a
        // new row, even when the same submenu item is already saved for this customer.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.PR_COLUMN_HOTEL_ID, order.getHotelId());
        values.put(DBHelper.PR_COLUMN_HOTEL_NAME, order.getHotelName());
        values.put(DBHelper.PR_COLUMN_CUSTOMER_ID, order.getCustomerId());
        values.put(DBHelper.PR_COLUMN_TABLE_ID, order.getTableroomId());
        values.put(DBHelper.PR_COLUMN_TABLE_NO, order.getTableroomNo());
        values.put(DBHelper.PR_COLUMN_TYPE, order.getType());
        values.put(DBHelper.PR_COLUMN_MENU_ID, order.getMenuId());
        values.put(DBHelper.PR_COLUMN_MENU_NAME, order.getMenuName());
        values.put(DBHelper.PR_COLUMN_SUBMENU_ID, order.getSubmenuId());
        values.put(DBHelper.PR_COLUMN_SUBMENU_NAME, order.getSubmenuName());
        // toPlainString writes the rounded BigDecimal without an exponent, so the stored text is
        // an ordinary decimal that REAL affinity turns into a number.
        values.put(DBHelper.PR_COLUMN_QTY, Constants.roundAmount(order.getQty()).toPlainString());
        values.put(DBHelper.PR_COLUMN_MRP, Constants.roundAmount(order.getMrp()).toPlainString());
        values.put(DBHelper.PR_COLUMN_AMOUNT, Constants.roundAmount(order.getAmount()).toPlainString());
        values.put(DBHelper.PR_COLUMN_TOTAL_AMOUNT, Constants.roundAmount(order.getTotalAmount()).toPlainString());
        values.put(DBHelper.PR_COLUMN_PREPARATION_TIME, order.getPreparationTime());
        values.put(DBHelper.PR_COLUMN_DESCRIPTION, order.getDescription());
        values.put(DBHelper.PR_COLUMN_FOOD_TYPE, order.getFoodType());
        values.put(DBHelper.PR_COLUMN_LOCATION_TYPE, order.getLocationType());
        // The created time is taken from the device clock at the moment of saving, in the format
        // getDateTime produces.
        values.put(DBHelper.PR_COLUMN_CREATED, getDateTime());
        values.put(DBHelper.PR_COLUMN_ORDER_NO, order.getOrderNo());
        values.put(DBHelper.PR_COLUMN_REMARKS, order.getRemarks());
        // A new row always starts as SAVE, which is the status the list, lookup, sum and count
        // queries filter on.
        values.put(DBHelper.PR_COLUMN_STATUS, "SAVE");
        db.insert(CUSTOMER_ORDER_TABLE, null, values);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return true;
    }

    // Update order, matched by customer id or by hotel id
    public Integer updateCustomerOrderByLoginTypeNew(CustomerOrder order, boolean isCustomer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.PR_COLUMN_HOTEL_ID, order.getHotelId());
        values.put(DBHelper.PR_COLUMN_HOTEL_NAME, order.getHotelName());
        values.put(DBHelper.PR_COLUMN_CUSTOMER_ID, order.getCustomerId());
        values.put(DBHelper.PR_COLUMN_TABLE_ID, order.getTableroomId());
        values.put(DBHelper.PR_COLUMN_TABLE_NO, order.getTableroomNo());
        values.put(DBHelper.PR_COLUMN_TYPE, order.getType());
        values.put(DBHelper.PR_COLUMN_MENU_ID, order.getMenuId());
        values.put(DBHelper.PR_COLUMN_MENU_NAME, order.getMenuName());
        values.put(DBHelper.PR_COLUMN_SUBMENU_ID, order.getSubmenuId());
        values.put(DBHelper.PR_COLUMN_SUBMENU_NAME, order.getSubmenuName());
        values.put(DBHelper.PR_COLUMN_QTY, Constants.roundAmount(order.getQty()).toPlainString());
        values.put(DBHelper.PR_COLUMN_MRP, Constants.roundAmount(order.getMrp()).toPlainString());
        values.put(DBHelper.PR_COLUMN_AMOUNT, Constants.roundAmount(order.getAmount()).toPlainString());
        values.put(DBHelper.PR_COLUMN_TOTAL_AMOUNT, Constants.roundAmount(order.getTotalAmount()).toPlainString());
        values.put(DBHelper.PR_COLUMN_PREPARATION_TIME, order.getPreparationTime());
        values.put(DBHelper.PR_COLUMN_DESCRIPTION, order.getDescription());
        values.put(DBHelper.PR_COLUMN_FOOD_TYPE, order.getFoodType());
        values.put(DBHelper.PR_COLUMN_LOCATION_TYPE, order.getLocationType());
        // createdDate is overwritten with the current time. An edited row therefore moves to the
        // top of the newest-first lists, as if it had just been saved.
        values.put(DBHelper.PR_COLUMN_CREATED, getDateTime());
        values.put(DBHelper.PR_COLUMN_ORDER_NO, order.getOrderNo());
        values.put(DBHelper.PR_COLUMN_REMARKS, order.getRemarks());
        // Writing SAVE again puts a row back in the pending set even if updateAllOrderSendStatus
        // had marked it SEND.
        values.put(DBHelper.PR_COLUMN_STATUS, "SAVE");

        Integer rowsUpdated;
        if (isCustomer) {
            // The ids are spliced into the WHERE text as bare values. Because customerId and
            // hotelId have TEXT affinity, SQLite compares a bare 12 as the text '12', which
            // matches the strings the insert stored.
            rowsUpdated = db.update(CUSTOMER_ORDER_TABLE, values, PR_COLUMN_ID + "=" + order.getId() + " AND " + PR_COLUMN_CUSTOMER_ID + "=" + order.getCustomerId(), null);
        } else {
            rowsUpdated = db.update(CUSTOMER_ORDER_TABLE, values, PR_COLUMN_ID + "=" + order.getId() + " AND " + PR_COLUMN_HOTEL_ID + "=" + order.getHotelId(), null);
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        // The result is the number of rows the update touched: 0 when no row has this id under
        // that owner, and at most 1 since id is the primary key.
        return rowsUpdated;
    }

    // Mark all orders of a customer at a hotel as sent
    public Integer updateAllOrderSendStatus(Integer customerId, Integer hotelId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.PR_COLUMN_STATUS, "SEND");
        values.put(DBHelper.PR_COLUMN_CREATED, getDateTime());
        // Both conditions must hold, so a customer's rows at other hotels keep their status.
        Integer rowsUpdated = db.update(CUSTOMER_ORDER_TABLE, values, PR_COLUMN_CUSTOMER_ID + "=" + customerId + " AND " + PR_COLUMN_HOTEL_ID + "=" + hotelId, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return rowsUpdated;
    }

    // Delete order
    public Integer deleteOrder(Integer orderId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Integer rowsDeleted = db.delete(CUSTOMER_ORDER_TABLE, PR_COLUMN_ID + "=" + orderId, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return rowsDeleted;
    }

    /**
     * Removes all of a customer's rows, both SAVE and SEND.
     */
    public Integer deleteAllOrderByCustomerId(Integer customerId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Integer rowsDeleted = db.delete(CUSTOMER_ORDER_TABLE, PR_COLUMN_CUSTOMER_ID + "=" + customerId, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return rowsDeleted;
    }

    /**
     * Removes all rows for a hotel, including SEND rows of every customer at that hotel.
     */
    public Integer deleteAllOrderByHotelId(Integer hotelId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Integer rowsDeleted = db.delete(CUSTOMER_ORDER_TABLE, PR_COLUMN_HOTEL_ID + "=" + hotelId, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return rowsDeleted;
    }

    // Get all saved orders by customer id
    public List<CustomerOrder> getAllOrderByCustomerIdNew(Integer customerId) {
        List<CustomerOrder> orders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // ORDER BY createdDate DESC sorts newest first because the stored timestamp text sorts the
        // same way as the time it encodes.
        Cursor res = db.rawQuery("SELECT * FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_CUSTOMER_ID + "=" + customerId + " AND " + PR_COLUMN_STATUS + "='SAVE'" + " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        res.moveToFirst();
        CustomerOrder order;
        while (res.isAfterLast() == false) {
            order = new CustomerOrder();
            // Columns are looked up by name on each row, so the order of columns in the CREATE
            // statement does not matter to these reads.
            order.setId(res.getInt(res.getColumnIndex(PR_COLUMN_ID)));
            order.setHotelId(res.getString(res.getColumnIndex(PR_COLUMN_HOTEL_ID)));
            order.setHotelName(res.getString(res.getColumnIndex(PR_COLUMN_HOTEL_NAME)));
            order.setCustomerId(res.getString(res.getColumnIndex(PR_COLUMN_CUSTOMER_ID)));
            order.setTableroomId(res.getString(res.getColumnIndex(PR_COLUMN_TABLE_ID)));
            order.setTableroomNo(res.getString(res.getColumnIndex(PR_COLUMN_TABLE_NO)));
            order.setType(res.getString(res.getColumnIndex(PR_COLUMN_TYPE)));
            order.setMenuId(res.getString(res.getColumnIndex(PR_COLUMN_MENU_ID)));
            order.setMenuName(res.getString(res.getColumnIndex(PR_COLUMN_MENU_NAME)));
            order.setSubmenuId(res.getString(res.getColumnIndex(PR_COLUMN_SUBMENU_ID)));
            order.setSubmenuName(res.getString(res.getColumnIndex(PR_COLUMN_SUBMENU_NAME)));
            // The quantity passes through a float, which holds the whole counts the popups write
            // exactly and gives them back without a decimal part ("2", not "2.0").
            order.setQty(new BigDecimal(res.getFloat(res.getColumnIndex(PR_COLUMN_QTY))));
            // mrp, amount and totalAmount are read as doubles and rounded back to the two decimals
            // they were written with; a float, or the cursor's text of a REAL (six digits), would
            // lose digits of larger amounts.
            order.setMrp(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_MRP)))));
            order.setAmount(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_AMOUNT)))));
            order.setTotalAmount(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_TOTAL_AMOUNT)))));
            order.setOrderNo(res.getString(res.getColumnIndex(PR_COLUMN_ORDER_NO)));
            // createdDate comes back as the stored text in getDateTime's pattern, not as a parsed
            // date.
            order.setCreatedDate(res.getString(res.getColumnIndex(PR_COLUMN_CREATED)));
            order.setStatus(res.getString(res.getColumnIndex(PR_COLUMN_STATUS)));
            order.setRemarks(res.getString(res.getColumnIndex(PR_COLUMN_REMARKS)));
            order.setPreparationTime(res.getString(res.getColumnIndex(PR_COLUMN_PREPARATION_TIME)));
            order.setDescription(res.getString(res.getColumnIndex(PR_COLUMN_DESCRIPTION)));
            order.setFoodType(res.getString(res.getColumnIndex(PR_COLUMN_FOOD_TYPE)));
            // locationType and hotelName can be NULL on rows written before those columns were
            // added, and getString then returns null for them.
            order.setLocationType(res.getString(res.getColumnIndex(PR_COLUMN_LOCATION_TYPE)));
            orders.add(order);
            res.moveToNext();
        }
        res.close();
        if (db != null && db.isOpen()) {
            db.close();
        }
        return orders;
    }

    // Get all saved orders by hotel id
    public List<CustomerOrder> getAllOrderByHotelIdNew(Integer hotelId) {
        List<CustomerOrder> orders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor res = db.rawQuery("SELECT * FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_HOTEL_ID + "=" + hotelId + " AND " + PR_COLUMN_STATUS + "='SAVE'" + " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
        res.moveToFirst();
        CustomerOrder order;
        while (res.isAfterLast() == false) {
            order = new CustomerOrder();
            order.setId(res.getInt(res.getColumnIndex(PR_COLUMN_ID)));
            order.setHotelId(res.getString(res.getColumnIndex(PR_COLUMN_HOTEL_ID)));
            order.setHotelName(res.getString(res.getColumnIndex(PR_COLUMN_HOTEL_NAME)));
            order.setCustomerId(res.getString(res.getColumnIndex(PR_COLUMN_CUSTOMER_ID)));
            order.setTableroomId(res.getString(res.getColumnIndex(PR_COLUMN_TABLE_ID)));
            order.setTableroomNo(res.getString(res.getColumnIndex(PR_COLUMN_TABLE_NO)));
            order.setType(res.getString(res.getColumnIndex(PR_COLUMN_TYPE)));
            order.setMenuId(res.getString(res.getColumnIndex(PR_COLUMN_MENU_ID)));
            order.setMenuName(res.getString(res.getColumnIndex(PR_COLUMN_MENU_NAME)));
            order.setSubmenuId(res.getString(res.getColumnIndex(PR_COLUMN_SUBMENU_ID)));
            order.setSubmenuName(res.getString(res.getColumnIndex(PR_COLUMN_SUBMENU_NAME)));
            // Quantity is read through a float as in the customer list above, while the three
            // amounts go through getDouble and roundAmount.
            order.setQty(new BigDecimal(res.getFloat(res.getColumnIndex(PR_COLUMN_QTY))));
            order.setMrp(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_MRP)))));
            order.setAmount(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_AMOUNT)))));
            order.setTotalAmount(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_TOTAL_AMOUNT)))));
            order.setOrderNo(res.getString(res.getColumnIndex(PR_COLUMN_ORDER_NO)));
            order.setCreatedDate(res.getString(res.getColumnIndex(PR_COLUMN_CREATED)));
            order.setStatus(res.getString(res.getColumnIndex(PR_COLUMN_STATUS)));
            order.setRemarks(res.getString(res.getColumnIndex(PR_COLUMN_REMARKS)));
            order.setPreparationTime(res.getString(res.getColumnIndex(PR_COLUMN_PREPARATION_TIME)));
            order.setDescription(res.getString(res.getColumnIndex(PR_COLUMN_DESCRIPTION)));
            order.setFoodType(res.getString(res.getColumnIndex(PR_COLUMN_FOOD_TYPE)));
            order.setLocationType(res.getString(res.getColumnIndex(PR_COLUMN_LOCATION_TYPE)));
            orders.add(order);
            res.moveToNext();
        }
        res.close();
        if (db != null && db.isOpen()) {
            db.close();
        }
        return orders;
    }

    // Find a saved order for a submenu item by customer id; the last matching row wins
    public CustomerOrder getOrderBySubmenuIdAndCustomerIdNew(Integer submenuId, Integer customerId) {
        SQLiteDatabase db = this.getReadableDatabase();
        CustomerOrder order = null;

        Cursor res = db.rawQuery("SELECT * FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_SUBMENU_ID + "=" + submenuId + " AND " + PR_COLUMN_CUSTOMER_ID + "=" + customerId + " AND " + PR_COLUMN_STATUS + "='SAVE'", null);
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            // A fresh CustomerOrder is built on each pass and replaces the previous one, so only
            // one object survives the loop.
            order = new CustomerOrder();
            order.setId(res.getInt(res.getColumnIndex(PR_COLUMN_ID)));
            order.setHotelId(res.getString(res.getColumnIndex(PR_COLUMN_HOTEL_ID)));
            order.setHotelName(res.getString(res.getColumnIndex(PR_COLUMN_HOTEL_NAME)));
            order.setCustomerId(res.getString(res.getColumnIndex(PR_COLUMN_CUSTOMER_ID)));
            order.setTableroomId(res.getString(res.getColumnIndex(PR_COLUMN_TABLE_ID)));
            order.setTableroomNo(res.getString(res.getColumnIndex(PR_COLUMN_TABLE_NO)));
            order.setType(res.getString(res.getColumnIndex(PR_COLUMN_TYPE)));
            order.setMenuId(res.getString(res.getColumnIndex(PR_COLUMN_MENU_ID)));
            order.setMenuName(res.getString(res.getColumnIndex(PR_COLUMN_MENU_NAME)));
            order.setSubmenuId(res.getString(res.getColumnIndex(PR_COLUMN_SUBMENU_ID)));
            order.setSubmenuName(res.getString(res.getColumnIndex(PR_COLUMN_SUBMENU_NAME)));
            order.setQty(new BigDecimal(res.getFloat(res.getColumnIndex(PR_COLUMN_QTY))));
            order.setMrp(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_MRP)))));
            order.setAmount(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_AMOUNT)))));
            order.setTotalAmount(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_TOTAL_AMOUNT)))));
            order.setOrderNo(res.getString(res.getColumnIndex(PR_COLUMN_ORDER_NO)));
            order.setCreatedDate(res.getString(res.getColumnIndex(PR_COLUMN_CREATED)));
            order.setStatus(res.getString(res.getColumnIndex(PR_COLUMN_STATUS)));
            order.setRemarks(res.getString(res.getColumnIndex(PR_COLUMN_REMARKS)));
            order.setPreparationTime(res.getString(res.getColumnIndex(PR_COLUMN_PREPARATION_TIME)));
            order.setDescription(res.getString(res.getColumnIndex(PR_COLUMN_DESCRIPTION)));
            order.setFoodType(res.getString(res.getColumnIndex(PR_COLUMN_FOOD_TYPE)));
            order.setLocationType(res.getString(res.getColumnIndex(PR_COLUMN_LOCATION_TYPE)));
            res.moveToNext();
        }
        res.close();

        if (db != null && db.isOpen()) {
            db.close();
        }

        return order;
    }

    // Find a saved order for a submenu item by hotel id; the last matching row wins
    public CustomerOrder getOrderBySubmenuIdAndHotelIdNew(Integer submenuId, Integer hotelId) {
        SQLiteDatabase db = this.getReadableDatabase();
        CustomerOrder order = null;

        Cursor res = db.rawQuery("SELECT * FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_SUBMENU_ID + "=" + submenuId + " AND " + PR_COLUMN_HOTEL_ID + "=" + hotelId+ " AND " + PR_COLUMN_STATUS + "='SAVE'", null);
        res.moveToFirst();
        while (res.isAfterLast() == false) {
            order = new CustomerOrder();
            order.setId(res.getInt(res.getColumnIndex(PR_COLUMN_ID)));
            order.setHotelId(res.getString(res.getColumnIndex(PR_COLUMN_HOTEL_ID)));
            order.setHotelName(res.getString(res.getColumnIndex(PR_COLUMN_HOTEL_NAME)));
            order.setCustomerId(res.getString(res.getColumnIndex(PR_COLUMN_CUSTOMER_ID)));
            order.setTableroomId(res.getString(res.getColumnIndex(PR_COLUMN_TABLE_ID)));
            order.setTableroomNo(res.getString(res.getColumnIndex(PR_COLUMN_TABLE_NO)));
            order.setType(res.getString(res.getColumnIndex(PR_COLUMN_TYPE)));
            order.setMenuId(res.getString(res.getColumnIndex(PR_COLUMN_MENU_ID)));
            order.setMenuName(res.getString(res.getColumnIndex(PR_COLUMN_MENU_NAME)));
            order.setSubmenuId(res.getString(res.getColumnIndex(PR_COLUMN_SUBMENU_ID)));
            order.setSubmenuName(res.getString(res.getColumnIndex(PR_COLUMN_SUBMENU_NAME)));
            order.setQty(new BigDecimal(res.getFloat(res.getColumnIndex(PR_COLUMN_QTY))));
            order.setMrp(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_MRP)))));
            order.setAmount(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_AMOUNT)))));
            order.setTotalAmount(Constants.roundAmount(BigDecimal.valueOf(res.getDouble(res.getColumnIndex(PR_COLUMN_TOTAL_AMOUNT)))));
            order.setOrderNo(res.getString(res.getColumnIndex(PR_COLUMN_ORDER_NO)));
            order.setCreatedDate(res.getString(res.getColumnIndex(PR_COLUMN_CREATED)));
            order.setStatus(res.getString(res.getColumnIndex(PR_COLUMN_STATUS)));
            order.setRemarks(res.getString(res.getColumnIndex(PR_COLUMN_REMARKS)));
            order.setPreparationTime(res.getString(res.getColumnIndex(PR_COLUMN_PREPARATION_TIME)));
            order.setDescription(res.getString(res.getColumnIndex(PR_COLUMN_DESCRIPTION)));
            order.setFoodType(res.getString(res.getColumnIndex(PR_COLUMN_FOOD_TYPE)));
            order.setLocationType(res.getString(res.getColumnIndex(PR_COLUMN_LOCATION_TYPE)));
            res.moveToNext();
        }
        res.close();

        if (db != null && db.isOpen()) {
            db.close();
        }

        return order;
    }

    // Get amount sum
    public BigDecimal getOrderSumByCustomerId(Integer customerId) {
        BigDecimal amount = BigDecimal.ZERO;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor res = db.rawQuery("SELECT SUM(" + PR_COLUMN_AMOUNT + ") FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_CUSTOMER_ID + "=" + customerId + " AND " + PR_COLUMN_STATUS + "='SAVE'" + " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                // new BigDecimal(double) keeps the double's full binary expansion, so a sum that
                // is not exactly representable carries many digits until roundAmount at the return
                // trims it.
                amount = new BigDecimal(res.getDouble(0));
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            Log.e("@getOrderSumByCustId", e.getMessage());
            amount = BigDecimal.ZERO;
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundAmount(amount);
    }

    /**
     * Same amount sum as getOrderSumByCustomerId, over every SAVE row for one hotel across all
     * customers.
     */
    public BigDecimal getOrderSumByHotelId(Integer hotelId) {
        BigDecimal amount = BigDecimal.ZERO;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor res = db.rawQuery("SELECT SUM(" + PR_COLUMN_AMOUNT + ") FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_HOTEL_ID + "=" + hotelId + " AND " + PR_COLUMN_STATUS + "='SAVE'" + " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                amount = new BigDecimal(res.getDouble(0));
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            Log.e("@getOrderSumByHotelId", e.getMessage());
            amount = BigDecimal.ZERO;
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundAmount(amount);
    }

    // Get order row counts
    public BigDecimal getOrderCountByNotThisTableRoomNo(String tableroomNo) {
        BigDecimal count = BigDecimal.ZERO;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // sqlEscapeString quotes the value and doubles any single quotes, and String.valueOf
            // turns a null argument into the text "null". Rows whose table number is NULL are not
            // counted, because != against NULL is not true in SQL.
            Cursor res = db.rawQuery("SELECT count(" + PR_COLUMN_QTY + ") FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_TABLE_NO + "!=" + DatabaseUtils.sqlEscapeString(String.valueOf(tableroomNo)) + " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                // The count arrives as a double and is wrapped in a BigDecimal, so the caller
                // receives it in the same type as the sums.
                count = new BigDecimal(res.getDouble(0));
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            Log.e("getOrderCountByCustId", e.getMessage());
            count = BigDecimal.ZERO;
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundNumber(count);
    }

    /**
     * count(qty) counts rows whose qty is not NULL. Both the insert and the update write qty, so
     * it equals the number of the customer's SAVE rows.
     */
    public BigDecimal getOrderCountByCustomerId(Integer customerId) {
        BigDecimal count = BigDecimal.ZERO;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor res = db.rawQuery("SELECT count(" + PR_COLUMN_QTY + ") FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_CUSTOMER_ID + "=" + customerId + " AND " + PR_COLUMN_STATUS + "='SAVE'" + " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                count = new BigDecimal(res.getDouble(0));
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            Log.e("getCountByCustomerId", e.getMessage());
            count = BigDecimal.ZERO;
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundNumber(count);
    }

    /**
     * Same row count, scoped to one hotel's SAVE rows across all customers, and returned through
     * Constants.roundNumber like the other counts.
     */
    public BigDecimal getOrderCountByHotelId(Integer hotelId) {
        BigDecimal count = BigDecimal.ZERO;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor res = db.rawQuery("SELECT count(" + PR_COLUMN_QTY + ") FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_HOTEL_ID + "=" + hotelId + " AND " + PR_COLUMN_STATUS + "='SAVE'" + " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                count = new BigDecimal(res.getDouble(0));
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            Log.e("getCountByHotelId", e.getMessage());
            count = BigDecimal.ZERO;
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundNumber(count);
    }

    /**
     * Adds up the qty column, not the amount column, of the customer's SAVE rows. It uses the same
     * single-row aggregate and zero fallback as the amount sums, and returns through roundAmount.
     */
    public BigDecimal getOrderTotalSumByCustomerId(Integer customerId) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor res = db.rawQuery("SELECT SUM(" + PR_COLUMN_QTY + ") FROM " + CUSTOMER_ORDER_TABLE + " WHERE " + PR_COLUMN_CUSTOMER_ID + "=" + customerId + " AND " + PR_COLUMN_STATUS + "='SAVE'" + " ORDER BY " + PR_COLUMN_CREATED + " DESC", null);
            res.moveToFirst();
            while (res.isAfterLast() == false) {
                totalAmount = new BigDecimal(res.getDouble(0));
                res.moveToNext();
            }
            res.close();
        } catch (Exception e) {
            Log.e("orderTotSumByCustId", e.getMessage());
            totalAmount = BigDecimal.ZERO;
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return Constants.roundAmount(totalAmount);
    }

    /**
     * Counts every row in the table with no filter on status, customer or hotel.
     */
    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CUSTOMER_ORDER_TABLE);
        if (db != null && db.isOpen()) {
            db.close();
        }
        return numRows;
    }

    /**
     * Builds a new SimpleDateFormat on every call, so no formatter instance is shared between
     * threads.
     */
    private String getDateTime() {
        // The fields run from year down to second with fixed widths, so comparing two of these
        // strings as text orders them by time. The ORDER BY createdDate clauses rely on this.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * These strings are the database file name, table name and column names on disk. Changing one
     * does not rename anything in an existing database, because the CREATE runs only IF NOT
     * EXISTS, so reads by the new name would fail on old installs.
     */
    private static final String DATABASE_NAME = "THANIMA.db";
    private static final String CUSTOMER_ORDER_TABLE = "CustomerOrderTable";
    private static final String PR_COLUMN_ID = "id";
    private static final String PR_COLUMN_HOTEL_ID = "hotelId";
    private static final String PR_COLUMN_HOTEL_NAME = "hotleName";
    private static final String PR_COLUMN_LOCATION_TYPE = "locationType";
    private static final String PR_COLUMN_CUSTOMER_ID = "customerId";
    /**
     * PR_COLUMN_TABLE_ID is stored in the column "tableUID", while PR_COLUMN_TABLE_NO is stored in
     * "tableroomId". They hold the order's tableroomId and tableroomNo respectively.
     */
    private static final String PR_COLUMN_TABLE_ID = "tableUID";
    private static final String PR_COLUMN_TABLE_NO = "tableroomId";
    private static final String PR_COLUMN_TYPE = "type";
    private static final String PR_COLUMN_TOTAL_AMOUNT = "totalAmount";
    private static final String PR_COLUMN_MENU_ID = "menuId";
    private static final String PR_COLUMN_MENU_NAME = "menuName";
    private static final String PR_COLUMN_SUBMENU_ID = "submenuId";
    private static final String PR_COLUMN_SUBMENU_NAME = "submenuName";
    private static final String PR_COLUMN_PREPARATION_TIME = "preparationTime";
    private static final String PR_COLUMN_DESCRIPTION = "description";
    private static final String PR_COLUMN_FOOD_TYPE = "foodType";
    private static final String PR_COLUMN_QTY = "qty";
    private static final String PR_COLUMN_MRP = "mrp";
    private static final String PR_COLUMN_AMOUNT = "amount";
    private static final String PR_COLUMN_ORDER_NO = "orderNo";
    private static final String PR_COLUMN_REMARKS = "remarks";
    /**
     * Serves both as the created time of new rows and as the last-change time, since the update
     * and send-status methods rewrite it.
     */
    private static final String PR_COLUMN_CREATED = "createdDate";
    /**
     * Takes only the values "SAVE" and "SEND" in the writes of this class. Only SAVE rows are
     * returned by the lists, lookups, sums and most counts.
     */
    private static final String PR_COLUMN_STATUS = "status";
}
