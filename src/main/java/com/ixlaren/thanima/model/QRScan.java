/*
 * Wraps a single table UID string that can be both read and replaced.
 */
package com.ixlaren.thanima.model;

public class QRScan {

    private String tableUID;

    public QRScan() {
    }

    public String getTableUID() {
        return tableUID;
    }

    public void setTableUID(String tableUID) {
        this.tableUID = tableUID;
    }
}
