/*
 * Progress and outcome report for one download or install task, as returned by the app service
 * calls. It holds the package, version, session state, sizes, speed and error details. Fields are
 * public and also reachable through plain getters and setters. Only getProgress and toString
 * derive anything. toString prints a compact one-line form with short keys and includes the
 * derived percentage.
 */
package com.meizu.flyme.appstore.appmanager.install;

public final class DownloadResult {
    /**
     * Bytes downloaded so far, divided by totalSize in getProgress.
     */
    public long downloadedSize;
    public int errorCode;
    public String errorDes;
    public String errorMsg;
    public int id;
    /**
     * Current phase of the task. SessionState.isTerminated tells whether it has stopped.
     */
    public SessionState mState;
    public String md5;
    public String name;
    public long occupancySize;
    public String pkg;
    public int speed;
    public long totalSize;
    public long version;
    public String versionName;

    /**
     * Only package, version and state are set here. Sizes, id and error fields start at 0 or null
     * until set.
     */
    public DownloadResult(String pkg, long version, SessionState mState) {
        this.pkg = pkg;
        this.version = version;
        this.mState = mState;
    }

    public final long getDownloadedSize() {
        return this.downloadedSize;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getErrorDes() {
        return this.errorDes;
    }

    public final String getErrorMsg() {
        return this.errorMsg;
    }

    public final int getId() {
        return this.id;
    }

    public final SessionState getMState() {
        return this.mState;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final String getName() {
        return this.name;
    }

    public final long getOccupancySize() {
        return this.occupancySize;
    }

    public final String getPkg() {
        return this.pkg;
    }

    public final int getProgress() {
        // Truncated integer percentage: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99. A
        // total of 0 or less gives 0 instead of dividing by zero. Nothing clamps the result, so a
        // downloaded size above the total gives more than 100.
        return this.totalSize > 0L ? (int) (this.downloadedSize * 100 / this.totalSize) : 0;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final long getTotalSize() {
        return this.totalSize;
    }

    public final long getVersion() {
        return this.version;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public final void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    public final void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setMState(SessionState mState) {
        this.mState = mState;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOccupancySize(long occupancySize) {
        this.occupancySize = occupancySize;
    }

    public final void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public final void setVersion(long version) {
        this.version = version;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The short keys n, p, v, vn, dl and ocp label the fields appended right after each of
        // them.
        builder.append("DownloadResult{n='");
        builder.append(this.name);
        builder.append("\', p='");
        builder.append(this.pkg);
        builder.append("\', v=");
        builder.append(this.version);
        builder.append(", vn=");
        builder.append(this.versionName);
        builder.append(", id=");
        builder.append(this.id);
        builder.append(", state=");
        builder.append(this.mState);
        builder.append(", dl=");
        builder.append(this.downloadedSize);
        builder.append(", total=");
        builder.append(this.totalSize);
        builder.append(", ocp=");
        builder.append(this.occupancySize);
        builder.append(", speed=");
        builder.append(this.speed);
        builder.append(", progress=");
        // Printed from getProgress, so it reflects the current sizes rather than a stored value.
        builder.append(this.getProgress());
        builder.append(", md5=");
        builder.append(this.md5);
        builder.append(", erCode=");
        builder.append(this.errorCode);
        builder.append(", erMsg=\'");
        builder.append(this.errorMsg);
        builder.append("\', erDes=\'");
        builder.append(this.errorDes);
        builder.append("\'}");
        return builder.toString();
    }
}
