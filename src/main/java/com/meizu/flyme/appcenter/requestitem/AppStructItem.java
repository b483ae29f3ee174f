/*
 * Carries one app item across Parcel boundaries. writeToParcel flattens the inherited
 * AbstractStructItem fields first and this class's own fields after them. readFromParcel reads
 * them back in exactly that sequence, and both CREATOR and the Parcel constructor go through it.
 * content_data crosses as its JSON text, page_info as an int array and paid as an int. extrasInfo
 * is left out of the parcel, so any copy rebuilt from one has it null.
 */
package com.meizu.flyme.appcenter.requestitem;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * The app item a download works on: the fields of AppItem it is copied from, plus where the
 * recommendation came from and what the download page and payment state are.
 */
public class AppStructItem extends AbstractStructItem implements Parcelable {
    public int id;
    public String icon;
    public String package_name;
    public int version_code;
    public String version_name;
    public String version;
    public long size;
    public double price;
    public int star;
    public int download_count;
    public int evaluate_count;
    public String publisher;
    public String recommend_desc;
    public int category;
    public int category_id;
    public String category_name;
    public int app_type;
    public int block_id;
    public int page_id;
    public int position_id;
    public int rank_id;
    public String request_id;
    public int s_position;
    public int special_id;
    public int tag_id;
    public int unit_id;
    public int topic_id;
    /**
     * Cleared by resetDownloadState; it travels through the parcel like the other strings.
     */
    public String software_file;
    public String kw;
    public long kw_id;
    public int tracker_type;
    public String sourceApkInfo;

    public String recom_source;
    public String recom_type;
    public String recom_ver;
    /**
     * May be null; writeIntArray and createIntArray carry a null array through as null.
     */
    public int[] page_info;
    /**
     * Crosses the parcel as the int 1 or 0.
     */
    public boolean paid;

    /**
     * Also left out of the parcel, so it exists only on the instance it was set on.
     */
    @NotJsonColumn
    public Map<String, String> extrasInfo;

    /**
     * Parcelable needs this public static field to rebuild single items and arrays of them.
     */
    public static final Creator<AppStructItem> CREATOR = new Creator<AppStructItem>() {
        @Override
        public AppStructItem createFromParcel(Parcel source) {
            return new AppStructItem(source);
        }

        @Override
        public AppStructItem[] newArray(int size) {
            return new AppStructItem[size];
        }
    };

    public AppStructItem() {
    }

    /**
     * All state comes from readFromParcel, so a field added there is filled here as well.
     */
    public AppStructItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Drops the download address the item got for its last download.
     */
    public void resetDownloadState() {
        software_file = null;
    }

    /**
     * May be null when nothing was added.
     */
    public Map<String, String> getExtrasInfo() {
        return extrasInfo;
    }

    @Override
    public int describeContents() {
        // 0 because the item writes no file descriptors into the parcel.
        return 0;
    }

    /**
     * Must keep the order of writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        ab_test = in.readString();
        name = in.readString();
        url = in.readString();
        status = in.readInt();
        booking_num = in.readInt();
        booking_sale_time = in.readLong();
        booking_status = in.readInt();
        // Null content_data is written as a null string, which comes back null and skips the
        // parse. Any other text is parsed into a new JSONObject.
        String content = in.readString();
        content_data = content == null ? null : JSON.parseObject(content);
        block_inner_pos = in.readInt();
        id = in.readInt();
        icon = in.readString();
        package_name = in.readString();
        version_code = in.readInt();
        version_name = in.readString();
        version = in.readString();
        size = in.readLong();
        price = in.readDouble();
        star = in.readInt();
        download_count = in.readInt();
        evaluate_count = in.readInt();
        publisher = in.readString();
        recommend_desc = in.readString();
        category = in.readInt();
        category_id = in.readInt();
        category_name = in.readString();
        app_type = in.readInt();
        block_id = in.readInt();
        page_id = in.readInt();
        position_id = in.readInt();
        rank_id = in.readInt();
        request_id = in.readString();
        s_position = in.readInt();
        special_id = in.readInt();
        tag_id = in.readInt();
        unit_id = in.readInt();
        topic_id = in.readInt();
        software_file = in.readString();
        kw = in.readString();
        kw_id = in.readLong();
        tracker_type = in.readInt();
        sourceApkInfo = in.readString();
        recom_source = in.readString();
        recom_type = in.readString();
        recom_ver = in.readString();
        // Reads back the length-prefixed array that writeIntArray wrote, or null.
        page_info = in.createIntArray();
        // Any value other than 1 reads as false.
        paid = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must sit at the same place as its read in readFromParcel. One inserted
        // or moved line shifts every later field and garbles the rebuilt item.
        dest.writeString(ab_test);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeInt(booking_num);
        dest.writeLong(booking_sale_time);
        dest.writeInt(booking_status);
        // Written as JSON text because Parcel has no writer for a JSONObject.
        dest.writeString(content_data == null ? null : content_data.toJSONString());
        dest.writeInt(block_inner_pos);
        dest.writeInt(id);
        dest.writeString(icon);
        dest.writeString(package_name);
        dest.writeInt(version_code);
        dest.writeString(version_name);
        dest.writeString(version);
        dest.writeLong(size);
        // A double written with writeDouble must be read with readDouble; mixing types reads the
        // wrong number of bytes.
        dest.writeDouble(price);
        dest.writeInt(star);
        dest.writeInt(download_count);
        dest.writeInt(evaluate_count);
        dest.writeString(publisher);
        dest.writeString(recommend_desc);
        dest.writeInt(category);
        dest.writeInt(category_id);
        dest.writeString(category_name);
        dest.writeInt(app_type);
        dest.writeInt(block_id);
        dest.writeInt(page_id);
        dest.writeInt(position_id);
        dest.writeInt(rank_id);
        dest.writeString(request_id);
        dest.writeInt(s_position);
        dest.writeInt(special_id);
        dest.writeInt(tag_id);
        dest.writeInt(unit_id);
        dest.writeInt(topic_id);
        dest.writeString(software_file);
        dest.writeString(kw);
        dest.writeLong(kw_id);
        dest.writeInt(tracker_type);
        dest.writeString(sourceApkInfo);
        dest.writeString(recom_source);
        dest.writeString(recom_type);
        dest.writeString(recom_ver);
        // Writes a length before the values, or a marker for null.
        dest.writeIntArray(page_info);
        dest.writeInt(paid ? 1 : 0);
    }
}
