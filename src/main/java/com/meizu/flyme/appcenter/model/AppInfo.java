/*
 * Describes one app entry for list display and downloading, backed by either a recommendation item
 * or a server update record. Getters for name, version, id and package name read from the
 * recommendation item first, then the update record, and copy the value into the matching field.
 * With neither item attached they return whatever the field already holds, so locally set values
 * are kept only while no item is attached. Attaching either item also switches downloadMode, and
 * getDestFile and containsAppItem build on those getters.
 */
package com.meizu.flyme.appcenter.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.device.AppSettings;
import app.download.helper.DownloadHelper;

import com.meizu.flyme.appcenter.model.base.BaseInfo;
import com.meizu.flyme.appcenter.model.base.BaseServerAppInfo;
import com.meizu.flyme.appcenter.requestitem.AppItem;
import com.meizu.flyme.appcenter.requestitem.RecommendAppItem;
import com.meizu.flyme.appcenter.requestitem.ServerUpdateAppInfo;

import java.io.Serializable;
import java.text.DecimalFormat;

public class AppInfo extends BaseInfo implements Serializable {

    public String app_name;
    public Drawable app_icon;
    public int versionCode = 0;
    public String versionName = "";
    public String packagename;
    public int appId = 0;
    /**
     * Starts at 1 and is changed only by the two item setters; passing null to them detaches the
     * item but keeps the previous mode.
     */
    public int downloadMode = 1;

    public RecommendAppItem mRecommendAppItem = null;
    public ServerUpdateAppInfo mServerUpdateAppInfo = null;
    public double appSize = 0;
    public String mDestFile;

    public DownloadWrapper wrapper;  //download

    public boolean containsAppItem(int appId) {
        // Goes through getAppId, so the comparison uses the attached item's id whenever one is
        // present.
        return appId == getAppId();
    }


    public DownloadWrapper getDownloadWrapper() {
        return wrapper;
    }


    public void setDownloadWrapper(DownloadWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public String getApp_name() {
        if (mRecommendAppItem != null) {
            app_name = mRecommendAppItem.name;
        } else {
            if (getServerUpdateAppInfo() != null) {
                app_name = getServerUpdateAppInfo().name;
            }
        }
        return app_name;
    }

    public AppInfo() {
        // Passes type 1 to BaseInfo.
        this(1);
    }

    public AppInfo(int type) {
        super(type);
    }

    public RecommendAppItem getRecommendAppItem() {
        return mRecommendAppItem;
    }

    public void setRecommendAppItem(RecommendAppItem mRecommendAppItem) {
        if (mRecommendAppItem != null) {
            downloadMode = AppSettings.DOWNLOAD_MODE_RECOMMEND;
        }
        this.mRecommendAppItem = mRecommendAppItem;
    }

    public ServerUpdateAppInfo getServerUpdateAppInfo() {
        return mServerUpdateAppInfo;
    }

    public void setServerUpdateAppInfo(ServerUpdateAppInfo mUpdateAppInfo) {
        if (mUpdateAppInfo != null) {
            downloadMode = AppSettings.DOWNLOAD_MODE_UPDATE;
        }
        this.mServerUpdateAppInfo = mUpdateAppInfo;
    }

    public String getAppSize(Object object) {
        String appSize = "";
        DecimalFormat format = new DecimalFormat("0.0");
        float byteByMB = 1024 * 1024.0f;
        double size;
        if (object instanceof RecommendAppItem) {
            // The argument only chooses the branch: the size is read from the stored
            // mRecommendAppItem or mServerUpdateAppInfo, not from object itself, and is divided by
            // 1048576 to turn bytes into MB.
            size = mRecommendAppItem.size / byteByMB;
        } else {
            if (object instanceof BaseServerAppInfo){
                size = mServerUpdateAppInfo.size / byteByMB;
            }else {
                // The local appSize is formatted as it is, with no byte-to-MB division.
                size = this.appSize;
            }
        }
        // Whole numbers drop the decimal: 5242880 bytes gives 5.0 and prints "5MB", while 1572864
        // bytes gives 1.5 and prints "1.5MB".
        if (size - Math.floor(size) == 0) {
            format = new DecimalFormat("#");
        }
        appSize = format.format(size) + "MB";
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public int getVersionCode() {
        if (mRecommendAppItem != null) {
            versionCode = mRecommendAppItem.version_code;
        } else {
            if (getServerUpdateAppInfo() != null) {
                versionCode = getServerUpdateAppInfo().version_code;
            }
        }
        return versionCode;
    }

    public String getVersionName() {
        if (mRecommendAppItem != null) {
            versionName = mRecommendAppItem.version_name;
        } else {
            if (getServerUpdateAppInfo() != null) {
                versionName = getServerUpdateAppInfo().version_name;
            }
        }
        return versionName;
    }

    public int getAppId() {
        if (mRecommendAppItem != null) {
            appId = mRecommendAppItem.id;
        } else {
            if (getServerUpdateAppInfo() != null) {
                appId = getServerUpdateAppInfo().id;
            }
        }
        return appId;
    }

    public String getPackagename() {
        if (mRecommendAppItem != null) {
            packagename = mRecommendAppItem.package_name;
        } else {
            if (getServerUpdateAppInfo() != null) {
                packagename = getServerUpdateAppInfo().package_name;
            }
        }
        return packagename;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public Drawable getApp_icon() {
        return app_icon;
    }

    public String getDestFile(Context context) {
        // TextUtils.isEmpty treats null and empty alike, so when no destination was set the path
        // is built from the current package name and version name.
        if (TextUtils.isEmpty(mDestFile)) {
            return DownloadHelper.apkFilePath(context, getPackagename(), getVersionName());
        }
        return mDestFile;
    }

    public void setApp_name(String appName) {
        this.app_name = appName;
    }

    public void setIcon(Drawable icon) {
        this.app_icon = icon;
    }

    public void setPackageName(String packagename) {
        this.packagename = packagename;
    }

    public void setDestFile(String destFile) {
        this.mDestFile = destFile;
    }

    public int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        // Prints the stored fields directly, so app_name and packagename show whatever was last
        // cached, not a fresh lookup from the attached items.
        return "AppInfo [app_icon=" + app_icon + ", app_name=" + app_name + ", item_type=" + viewType + ", packagename="
                + packagename + "]";
    }
}
