/*
 * Pairs a label string with an int value for one drawer row.
 */
package com.velnodex.b4umobile.models;

public class DrawerItem {
    /**
     * These fields are package-private, so classes in this package can read them directly.
     */
    String ItemName;
    int imgResID;

    public DrawerItem(String itemName, int imgResID) {
        ItemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }
}
