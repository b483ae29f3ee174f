/*
 * Extends AppStructItem with update-list data: recommendation and parent placement fields, a patch
 * size and a download flag. A three-value recommend state, starting at RECOMMEND_INIT, is read
 * through the isDisplayRecommend, isRecommendClosed and isRecommendInit checks. Parceling runs the
 * superclass first and then appends patchSize and isDownload, so the read and write overrides must
 * keep the same order.
 */
package com.meizu.flyme.appcenter.requestitem;

import android.os.Parcel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpdateStructItem extends AppStructItem {
    @NotJsonColumn
    public String parent_apkname;
    @NotJsonColumn
    public String parent_appname;
    @NotJsonColumn
    public int parent_pos = -1;
    @NotJsonColumn
    public String parent_appid;
    @NotJsonColumn
    public String recommend_type;
    @NotJsonColumn
    public String recommend_pos;
    @NotJsonColumn
    public String recommend_style;
    @NotJsonColumn
    public boolean isShowRecommend;
    @NotJsonColumn
    public String item_type;
    @NotJsonColumn
    public boolean hideDivider;

    public static final Creator<AppUpdateStructItem> CREATOR = new Creator<AppUpdateStructItem>() {
        @Override
        public AppUpdateStructItem createFromParcel(Parcel source) {
            return new AppUpdateStructItem(source);
        }

        @Override
        public AppUpdateStructItem[] newArray(int size) {
            return new AppUpdateStructItem[size];
        }
    };
    @NotJsonColumn
    public String parent_block_id;
    @NotJsonColumn
    public String parent_block_type;
    @NotJsonColumn
    public String parent_block_name;

    @NotJsonColumn
    public int recom_id;

    @NotJsonColumn
    public long patchSize;

    public String style;

    public static class STYLE {
        public static final String DETAIL = "detail";
    }

    @NotJsonColumn
    public Integer index;

    @NotJsonColumn
    public boolean isDownload;

    /**
     * The three recommend states are compared by value against mRecommendState, and each new item
     * starts at RECOMMEND_INIT.
     */
    public static int RECOMMEND_INIT = 1;
    public static int RECOMMEND_DISPLAY = 2;
    public static int RECOMMEND_CLOSED = 3;

    @NotJsonColumn
    public int mRecommendState = RECOMMEND_INIT;

    @NotJsonColumn
    public List<AppUpdateStructItem> recommendList;

    public AppUpdateStructItem() {

    }

    /**
     * Reads nothing itself; what comes from the parcel here depends entirely on the superclass
     * constructor.
     */
    public AppUpdateStructItem(Parcel in) {
        super(in);
    }

    public boolean isDisplayRecommend() {
        return mRecommendState == RECOMMEND_DISPLAY;
    }

    public boolean isRecommendClosed() {
        return mRecommendState == RECOMMEND_CLOSED;
    }

    public boolean isRecommendInit() {
        return mRecommendState == RECOMMEND_INIT;
    }

    @Override
    public Map<String, String> getExtrasInfo() {
        // Never returns null: a missing superclass map is replaced by a new empty HashMap, made
        // afresh on each call, so entries put into it are not kept on the item.
        Map<String, String> extrasInfo = super.getExtrasInfo();
        if (extrasInfo == null) {
            return new HashMap<>();
        }
        return extrasInfo;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Read after the superclass fields and in the same order writeToParcel writes them (long,
        // then int); swapping either side would misalign the values read back.
        patchSize = in.readLong();
        isDownload = in.readInt() == 1 ? true : false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(patchSize);
        // The boolean travels as an int: 1 is read back as true and any other value as false.
        dest.writeInt(isDownload ? 1 : 0);
    }
}
