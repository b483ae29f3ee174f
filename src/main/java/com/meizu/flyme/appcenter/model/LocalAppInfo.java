/*
 * AppInfo subclass for an app package on the device: it stores the package file path and an
 * installed flag, and reports its size in megabytes with two decimal places.
 */
package com.meizu.flyme.appcenter.model;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class LocalAppInfo extends AppInfo {

    public String appPath = null;
    public boolean isInstall = false;

    public LocalAppInfo() {
        super(1);
    }

    public String getAppPath() {
        return appPath;
    }

    @Override
    public String getAppSize(Object item) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Bytes are divided by 1,048,576: 5,242,880 bytes gives "5.00MB".
        float apk_size = ((float) appSize) / (1024 * 1024);// 转换为MB
        return df.format(apk_size) + "MB";
    }

    @Override
    public String getApp_name() {
        return app_name;
    }

    @Override
    public String getPackagename() {
        return packagename;
    }

    public boolean isInstall() {
        return isInstall;

    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public void setInstall(String isInstall) {
        // Only the exact string "true" sets the flag; null or "TRUE" gives false.
        this.isInstall = TextUtils.equals(isInstall, "true");
    }
}
