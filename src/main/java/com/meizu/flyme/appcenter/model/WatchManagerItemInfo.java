/*
 * BaseInfo subclass that passes its constructor type to BaseInfo and keeps a separate itemType,
 * which stays -1 until it is set.
 */
package com.meizu.flyme.appcenter.model;

import com.meizu.flyme.appcenter.model.base.BaseInfo;

public class WatchManagerItemInfo extends BaseInfo {
    public int itemType = -1;
    public WatchManagerItemInfo(int type) {
        super(type);
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
