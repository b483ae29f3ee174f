/*
 * Base list item with a data type code, set by the constructor over the -1 default, and an item
 * name that stays null until setItemName is called.
 */
package com.meizu.flyme.appcenter.model.base;

public class BaseInfo {
    public int dataType = -1;
    public String itemName = null;

    public BaseInfo(int type) {
        this.dataType = type;
    }

    public int getDataType() {
        return dataType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
