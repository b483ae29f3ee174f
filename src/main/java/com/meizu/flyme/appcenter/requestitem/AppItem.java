/*
 * Holds one app entry as the program receives it in JSON, with fastjson mapping JSON keys onto the
 * public fields. Some fields have annotations so that differently named keys land on the same
 * field. The nested PreviewImage type carries preview image data across Android Parcels and Java
 * serialization. Two AppItems count as equal by id, name and package name only.
 */
package com.meizu.flyme.appcenter.requestitem;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class AppItem {
    /**
     * With alternateNames, fastjson fills id from either an "id" key or an "app_id" key; name and
     * icon below work the same way.
     */
    @JSONField(alternateNames = "app_id")
    public int id;
    public int category_id;
    @JSONField(alternateNames = "app_name")
    public String name;
    @JSONField(alternateNames = "app_icon")
    public String icon;
    public String thumbnail;
    public String package_name;
    public int position_id;
    public String category_name;
    public String url;
    public String version;
    public int version_code;
    public String version_name;
    public double price;
    public int size;
    public int download_count;
    public String type;//收费免费币
    public int status;//0：非自用；1：自用
    public int star;
    /**
     * The explicit JSON name maps the snake_case key "gift_count" onto this camelCase field.
     */
    @JSONField(name = "gift_count")
    public int giftCount;
    public int evaluate_count;
    public String publisher;
    public int category;
    public String ab_test;
    public int install_count;
    public long booking_sale_time;
    public int booking_num;
    public int booking_status;
    public int s_position;//位置
    public String kw;//关键字
    public long kw_id;//搜索id
    public String heat;
    public String request_id;
    public String track_url;//推送后上报下载数

    public static class PreviewImage implements Parcelable,Serializable {
        public int height;
        public int width;
        public String image;
        public String small;
        public int x;
        public int y;

        public PreviewImage() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: height, width, x, y, then image and
         * small. This is not the order the fields are declared in, so any change here must be
         * mirrored in writeToParcel and readFromParcel or the values shift into the wrong fields.
         */
        public PreviewImage(Parcel in) {
            height = in.readInt();
            width = in.readInt();
            x = in.readInt();
            y = in.readInt();
            image = in.readString();
            small = in.readString();
        }

        /**
         * Android needs this static CREATOR to rebuild PreviewImage objects and arrays from a
         * Parcel.
         */
        public static final Creator<PreviewImage> CREATOR = new Creator<PreviewImage>() {
            @Override
            public PreviewImage createFromParcel(Parcel in) {
                return new PreviewImage(in);
            }

            @Override
            public PreviewImage[] newArray(int size) {
                return new PreviewImage[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Repeats the constructor's read order so an existing instance can be refilled from a
         * Parcel; keep all three in step.
         */
        public void readFromParcel(Parcel in) {
            height = in.readInt();
            width = in.readInt();
            x = in.readInt();
            y = in.readInt();
            image = in.readString();
            small = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(height);
            dest.writeInt(width);
            dest.writeInt(x);
            dest.writeInt(y);
            dest.writeString(image);
            dest.writeString(small);
        }
    }

    /**
     * The "source_apkinfo" key is mapped to this camelCase field.
     */
    @JSONField(name = "source_apkinfo")
    public String sourceApkInfo; // 0 华为 1 小米;

    public List<PreviewImage> images;

    public boolean show_recommend_desc;

    public String recommend_desc;

    //广告接入的字段
    public String search_id;
    public int special_id;
    public int block_id;
    public int block_inner_pos;
    public int topic_id;
    public int page_id;
    public int tag_id;
    public int unit_id;
    public String style;
    public int app_type;
    public int download7day_count;
    public String software_file;
    public int package_id;
    public int rank_id;//榜单id
    public String bg_color;//背景色
    public String custom_icon;//自定义图标(方正图标)
    public int source;//广告数据来源:1:open活动接口;2:deeplink;3:tag链接
    public int tracker_type;//广告点击监测上传的方式：0：客户端上传;1:服务端上传
    public int ad_type;//广告类型:1：应用 2：游戏  3：专题 4：内嵌专题

    /**
     * Kept as a raw fastjson JSONObject, so its contents stay untyped.
     */
    public JSONObject content_data; //点击应用上报对象

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppItem)) return false;

        AppItem appInfo = (AppItem) o;

        // Only id, name and package_name are compared. An item with id 5, name "A" and package
        // "a.b" equals another with the same three values even if their versions or urls differ. A
        // null name or package matches only another null.
        if (id != appInfo.id) return false;
        if (name != null ? !name.equals(appInfo.name) : appInfo.name != null) return false;
        return package_name != null ? package_name.equals(appInfo.package_name) : appInfo.package_name == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal items get equal hash codes
        // in hash sets and maps.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (package_name != null ? package_name.hashCode() : 0);
        return result;
    }

    public String toString() {
        // Builds newline-separated label and value lines, and prints url under the label
        // "download_address".
        String msg = "icon:" + icon + "\n" + "name:" + name
                + "\n" + "package_name:" + package_name + "\n" + "download_address:"
                + url + "\n" + "version_code" + version_code + "\n" + "version_name" + version_name + "\n" + "size:" + size;
        return msg;
    }
}
