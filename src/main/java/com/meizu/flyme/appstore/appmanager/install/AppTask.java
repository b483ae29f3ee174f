/*
 * Description of one download or install job sent to the app service: package, version, source URL
 * or APK file, mode, and optional checks such as expected MD5, content length and usage size. Each
 * constructor picks the mode from the arguments it receives, and the fluent check methods and
 * setters fill in the rest. Every constructor starts the string fields as empty rather than null.
 * However, setAppName, setVersionN and setBackupUrls can later store null; setName cannot.
 */
package com.meizu.flyme.appstore.appmanager.install;

import java.io.File;
import java.util.List;

public final class AppTask {
/**
 * Values for mode, chosen by whichever constructor is used.
 */
public
static final int MODE_DOWNLOAD = 0;
public
static final int MODE_INSTALL_URL = 1;
public
static final int MODE_INSTALL_FILE = 2;
public
boolean allowMobileData;
public
List<String> backupUrls;
/**
 * Expected content length. It is 0 when not given, since checkContentLength maps null to 0.
 */
public
long checkContentLength;
public
long checkUsageSize;
public
String filePath;
public
String url;
public
String appName;
public
String versionN;
public
String checkMd5;
public
String packageName;
public
long version;
public
int mode;

/**
 * Leaves url and filePath empty and mode at its default 0, which is the value of MODE_DOWNLOAD.
 */
public
    AppTask(String packageName, int version) {
        this.filePath = "";
        this.url = "";
        this.appName = "";
        this.versionN = "";
        this.checkMd5 = "";
        this.packageName = packageName;
        this.version = version;
    }

/**
 * apkFile must not be null, because its absolute path replaces the empty filePath set above.
 */
public
    AppTask(String packageName, int version, File apkFile) {
        this.filePath = "";
        this.url = "";
        this.appName = "";
        this.versionN = "";
        this.checkMd5 = "";
        this.packageName = packageName;
        this.version = version;
        this.filePath = apkFile.getAbsolutePath();
        this.mode = MODE_INSTALL_FILE;
    }

public
    AppTask(String packageName, int version, String url) {
        this.filePath = "";
        this.url = "";
        this.appName = "";
        this.versionN = "";
        this.checkMd5 = "";
        this.packageName = packageName;
        this.version = version;
        this.url = url;
        this.mode = MODE_INSTALL_URL;
    }

/**
 * Download mode: fromUrl is the source and desFile is the destination path. The first argument is
 * stored as the package name, not the app name.
 */
public
    AppTask(String name, int version, String fromUrl, File desFile) {
        this.filePath = "";
        this.url = "";
        this.appName = "";
        this.versionN = "";
        this.checkMd5 = "";
        this.packageName = name;
        this.version = version;
        this.url = fromUrl;
        this.filePath = desFile.getAbsolutePath();
        this.mode = MODE_DOWNLOAD;
    }

    /**
     * Returns "" when there are no backup URLs. Otherwise it returns a form like [a,b,], with a
     * trailing comma before the closing bracket.
     */
    private
    final String getBackUrlString() {
        StringBuffer buffer = new StringBuffer();
        List<String> urls = this.backupUrls;
        if (urls != null && !urls.isEmpty()) {
            buffer.append("[");
            for (String backupUrl : urls) {
                buffer.append(backupUrl);
                buffer.append(",");
            }
            buffer.append("]");
        }

        return buffer.toString();
    }

    public
    final AppTask checkContentLength(Long contentLength) {
        // Null becomes 0, so an unset length and an explicit null look the same.
        this.checkContentLength = contentLength != null?contentLength.longValue():0L;
        return this;
    }

    public
    final AppTask checkMd5(String md5) {
        // Null becomes an empty string, so this field is never null.
        this.checkMd5 = md5 != null?md5:"";
        return this;
    }

    public
    final AppTask checkUsageSize(Long usageSize) {
        this.checkUsageSize = usageSize != null?usageSize.longValue():0L;
        return this;
    }

    public
    final boolean getAllowMobileData() {
        return this.allowMobileData;
    }

    public
    final String getAppName() {
        return this.appName;
    }

    public
    final List<String> getBackupUrls() {
        return this.backupUrls;
    }

    public
    final long getCheckContentLength() {
        return this.checkContentLength;
    }

    public
    final String getCheckMd5() {
        return this.checkMd5;
    }

    public
    final long getCheckUsageSize() {
        return this.checkUsageSize;
    }

    public
    final String getFilePath() {
        return this.filePath;
    }

    public
    final int getMode() {
        return this.mode;
    }

    /**
     * Reads the same field as getAppName.
     */
    public
    final String getName() {
        return this.appName;
    }

    public
    final String getPackageName() {
        return this.packageName;
    }

    public
    final String getUrl() {
        return this.url;
    }

    public
    final long getVersion() {
        return this.version;
    }

    public
    final String getVersionN() {
        return this.versionN;
    }

    /**
     * Reads the same field as getVersionN.
     */
    public
    final String getVersionName() {
        return this.versionN;
    }

    public
    final void setAllowMobileData(boolean allowMobileData) {
        this.allowMobileData = allowMobileData;
    }

    public
    final void setAppName(String appName) {
        this.appName = appName;
    }

    public
    final AppTask setBackupUrls(List<String> backupUrls) {
        this.backupUrls = backupUrls;
        return this;
    }

    /**
     * Unlike setAppName, this turns null into an empty string and returns this for chaining.
     */
    public
    final AppTask setName(String name) {
        if (name == null) {
            name = "";
        }

        this.appName = name;
        return this;
    }

    public
    final void setVersionN(String versionN) {
        this.versionN = versionN;
    }

    @Override
    public
    String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AppTask{packageName='");
        builder.append(this.packageName);
        builder.append("', version=");
        // The version label prints versionN, not the numeric version.
        builder.append(this.versionN);
        builder.append(", appName='");
        builder.append(this.appName);
        builder.append("\', mode=");
        builder.append(this.mode);
        builder.append(", url='");
        builder.append(this.url);
        builder.append("\', bkUrl='");
        builder.append(this.getBackUrlString());
        builder.append("\', md5=");
        builder.append(this.checkMd5);
        builder.append(", size=");
        builder.append(this.checkContentLength);
        builder.append("}");
        return builder.toString();
    }
}
