/*
 * Holds a jump target (id, action, uri, package and class names, extra bundle parameters, type,
 * sale flag and end time) and carries it between components as a Parcel or through Java
 * serialization. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. CREATOR routes unparcelling to that constructor.
 */
package com.meizu.flyme.appcenter.requestitem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JumpInfo implements Parcelable, Serializable {
    @Expose
    public long jump_id;
    public String action;
    @Expose
    public String uri;
    @Expose
    public String package_name;
    @Expose
    public String app_name;
    @Expose
    public String class_name;
    @Expose
    public List<BundleParam> bundle_params;
    @Expose
    public String type;
    @Expose
    public boolean for_sale;
    @Expose
    public String end_time;
    //是否在安装后跳转，默认跳转
    public boolean jumpAfterInstall = true;

    /**
     * Parses end_time as a long. Null or empty text returns 0 at once; non-numeric text such as
     * "abc" prints the stack trace and also returns 0.
     */
    public long getEndTime() {
        if (TextUtils.isEmpty(this.end_time)) {
            return 0;
        } else {
            try {
                return Long.parseLong(this.end_time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.jump_id);
        dest.writeString(this.action);
        dest.writeString(this.uri);
        dest.writeString(this.package_name);
        dest.writeString(this.app_name);
        dest.writeString(this.class_name);
        // The list is written as a count followed by each BundleParam in turn. The constructor
        // reads that count and rebuilds the same number of entries.
        if (this.bundle_params != null) {
            dest.writeInt(this.bundle_params.size());
            for (int i = 0; i < this.bundle_params.size(); i++) {
                this.bundle_params.get(i).writeToParcel(dest, flags);
            }
        } else {
            // A null list is written as count 0, so after unparcelling it comes back as an empty
            // list rather than null.
            dest.writeInt(0);
        }
        dest.writeString(this.type);
        // The boolean travels as the int 1 or 0, and the constructor treats only 1 as true.
        dest.writeInt(this.for_sale ? 1 : 0);
        dest.writeString(this.end_time);
    }

    public JumpInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so a change to either side must
     * be mirrored in the other or every later field is misread. jumpAfterInstall is not in the
     * parcel, so it keeps its default of true.
     */
    public JumpInfo(Parcel in) {
        this.jump_id = in.readLong();
        this.action = in.readString();
        this.uri = in.readString();
        this.package_name = in.readString();
        this.app_name = in.readString();
        this.class_name = in.readString();
        int numOfParms = in.readInt();
        this.bundle_params = new ArrayList<BundleParam>();
        for (int i = 0; i < numOfParms; i++) {
            BundleParam parm = new BundleParam(in);
            this.bundle_params.add(parm);
        }
        this.type = in.readString();
        this.for_sale = in.readInt() == 1 ? true : false;
        this.end_time = in.readString();
    }

    /**
     * Lets Android rebuild single JumpInfo objects and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<JumpInfo> CREATOR = new Parcelable.Creator<JumpInfo>() {
        @Override
        public JumpInfo createFromParcel(Parcel source) {
            return new JumpInfo(source);
        }

        @Override
        public JumpInfo[] newArray(int size) {
            return new JumpInfo[size];
        }
    };
}
