/*
 * Holds one app download task: four Gson-exposed objects (app item, task property, download info,
 * update info) that toJsonString serializes, plus state, error, retry and timing fields that are
 * kept only in memory. The constructors set the state to NOT_INSTALL and the error type to NONE.
 * The AppInfo constructor builds mItem from a recommend item or from a server update entry.
 * changeState and resetState set mIsStateChange. refreshDownloadTimeStamp opens and closes timing
 * intervals, and refreshAveDownloadSpe adds them up into a speed. Many getters read mItem
 * directly, so it must be set before they are called.
 */
package com.meizu.flyme.appcenter.model;

import app.download.helper.DownloadSource;
import app.download.helper.DownloadStates;
import app.download.helper.TaskProperty;
import app.device.StringUtil;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.meizu.flyme.appcenter.requestitem.AbstractStructItem;
import com.meizu.flyme.appcenter.requestitem.AppItem;
import com.meizu.flyme.appcenter.requestitem.AppStructItem;
import com.meizu.flyme.appcenter.requestitem.AppUpdateStructItem;
import com.meizu.flyme.appcenter.requestitem.RecommendAppItem;
import com.meizu.flyme.appcenter.requestitem.ServerUpdateAppInfo;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;

public final class DownloadWrapper
        implements Cloneable {
    public static final int DOWNLOAD_FAIL_RETRY = 3;

    public final String TAG = "DownloadWrapper";

    @Expose
    @SerializedName("AppStructItem")
    public AppStructItem mItem;

    @Expose
    @SerializedName("TaskProperty")
    public TaskProperty mTaskProperty;

    @Expose
    @SerializedName("DownloadInfo")
    public DownloadInfo mDownloadInfo;

    @Expose
    @SerializedName("ServerUpdateAppInfo")
    public ServerUpdateAppInfo mUpdateInfo;
    /**
     * Set to true by the no-argument constructor, so mobile download is allowed unless a caller
     * turns it off.
     */
    public boolean allowMobileDownload;
    // app状态
    public DownloadStates.DownloadState mState;
    // 上一次出现错误的类型
    public DownloadSource mErrorType;
    public String mErrorMsg;
    public String mErrorDes;
    public DownloadResult downloadResult;
    public boolean mIsStateChange;
    public boolean mIsTry;
    //已重试的次数
    public int retryCount;
    public AppInfo mAppInfo;
    public String mDestFile;
    public String mRawPackageName;
    public boolean mIsReported;
    /**
     * Milliseconds from closed download intervals; refreshDownloadTimeStamp(true) adds to it and
     * refreshAveDownloadSpe sets it back to 0.
     */
    public long mLastDownloadDur;
    public long mTotalDownloadDur;
    /**
     * Start time of the open download interval in epoch milliseconds; 0 means no interval is open.
     */
    public long mDownloadStartTimes;
    /**
     * Kilobytes per second, as computed by refreshAveDownloadSpe.
     */
    public float mAveDownloadSpe;
    public String mCurDownloadUrl;
    public long mCompleteTime;
    /**
     * Starts well below any real percentage, so the first printProgress call always records a
     * value: 0 - (-100) = 100 > 10.
     */
    public int mLastProgress = -100;

    public String mDownloadIpRemote;
    public String mDownloadServerDns;
    public String mCenterSdkVersionCode;
    public int mErrorCode;

    /**
     * mErrorCode keeps its default of 0 here, while eraseErrorInfo sets Integer.MIN_VALUE and
     * resetState sets -1, so the code after clearing depends on which path ran.
     */
    public DownloadWrapper() {

        mState = DownloadStates.InstallStatus.NOT_INSTALL;
        mErrorType = DownloadSource.NONE;
        mErrorMsg = null;
        mErrorDes = null;
        allowMobileDownload = true;
        retryCount = 0;
        mAppInfo = null;
    }

    public DownloadWrapper(AppInfo appInfo) {
        this();
        this.mAppInfo = appInfo;
        // appInfo must not be null; mItem stays null when appInfo has neither a recommend item nor
        // server update info.
        setAppStructItem(appInfo);

    }

    /**
     * Copies the recommend item's fields and fills the block and position fields with fixed
     * values. recom_type is kept only when it is positive: 5 becomes "5", and 0 becomes null.
     */
    private AppUpdateStructItem createStructItem(AppInfo appInfo) {

        AppUpdateStructItem structItem = new AppUpdateStructItem();
        RecommendAppItem recommendAppItem = appInfo.getRecommendAppItem();
        structItem.recom_source = recommendAppItem.recom_source;
        structItem.item_type = recommendAppItem.type;
        structItem.recom_type = recommendAppItem.recom_type > 0 ? String.valueOf(recommendAppItem.recom_type) : null;
        structItem.software_file = recommendAppItem.software_file;
        structItem.recom_ver = recommendAppItem.recom_ver;
        structItem.parent_appid = String.valueOf(recommendAppItem.source);
        structItem.recom_id = recommendAppItem.id;
        structItem.parent_appid = "-1";
        // The chained assignment gives parent_appname and parent_apkname the same recommend item
        // name.
        structItem.parent_appname = structItem.parent_apkname = recommendAppItem.name;

        structItem.parent_block_id = "" + 1;
        structItem.parent_block_name = "" + 1;

        structItem.parent_block_type = "" + 1;
        structItem.parent_pos = 1;
        structItem.recommend_type = "1";
        return structItem;
    }

    public final static String toJsonString(DownloadWrapper downloadWrapper) {

        GsonBuilder gson = new GsonBuilder();
        // Without this call Gson would also write every non-exposed public field, such as state
        // and timings.
        gson.excludeFieldsWithoutExposeAnnotation();
        return gson.create().toJson(downloadWrapper);
    }

    // AppItem 转换为 AbStractStructItem
    public static void transformFieldAppItemToAbStractStructItem(AppItem appItem, AbstractStructItem structItem) {
        // The position goes up by one, so an AppItem at 0 is stored as 1 in the struct item.
        structItem.ab_test = appItem.ab_test;
        structItem.name = appItem.name;
        structItem.url = appItem.url;
        structItem.status = appItem.status;
        structItem.booking_num = appItem.booking_num;
        structItem.booking_sale_time = appItem.booking_sale_time;
        structItem.booking_status = appItem.booking_status;
        structItem.content_data = appItem.content_data;
        structItem.block_inner_pos = appItem.block_inner_pos + 1;

    }

    // 把AppItem 转换为 AppStructItem
    public static void transformFieldAppItemToAppStructItem(AppItem appItem, AppStructItem structItem) {

        // The shared AbstractStructItem fields are copied first; the AppStructItem-only fields
        // follow.
        transformFieldAppItemToAbStractStructItem(appItem, structItem);
        structItem.download_count = appItem.download_count;
        structItem.evaluate_count = appItem.evaluate_count;
        structItem.icon = appItem.icon;
        structItem.id = appItem.id;
        structItem.package_name = appItem.package_name;
        structItem.price = appItem.price;
        structItem.publisher = appItem.publisher;
        structItem.recommend_desc = appItem.recommend_desc;
        structItem.size = appItem.size;
        structItem.star = appItem.star;
        structItem.version_code = appItem.version_code;
        structItem.version_name = appItem.version_name;
        structItem.category = appItem.category;
        structItem.category_name = appItem.category_name;
        structItem.app_type = appItem.app_type;
        structItem.block_id = appItem.block_id;
        structItem.category_id = appItem.category_id;
        structItem.page_id = appItem.page_id;
        structItem.position_id = appItem.position_id;
        structItem.rank_id = appItem.rank_id;
        structItem.request_id = appItem.request_id;
        structItem.s_position = appItem.s_position;
        structItem.special_id = appItem.special_id;
        structItem.tag_id = appItem.tag_id;
        structItem.unit_id = appItem.unit_id;
        structItem.version = appItem.version;
        structItem.topic_id = appItem.topic_id;
        structItem.software_file = appItem.software_file;

        structItem.booking_sale_time = appItem.booking_sale_time;
        structItem.booking_num = appItem.booking_num;
        structItem.booking_status = appItem.booking_status;

        structItem.kw = appItem.kw;
        structItem.kw_id = appItem.kw_id;
        structItem.tracker_type = appItem.tracker_type;

        structItem.sourceApkInfo = appItem.sourceApkInfo;

    }

    public void addRetryCount() {
        retryCount++;

    }

    /**
     * A null state does not clear the state field; it runs a full resetState instead. Either way
     * the change flag ends up true.
     */
    public void changeState(DownloadStates.DownloadState state) {
        if (state != null) {
            mState = state;
        } else {
            resetState();
        }
        mIsStateChange = true;

    }

    @Override
    public DownloadWrapper clone()
            throws CloneNotSupportedException {

        // super.clone already makes a shallow copy of every field; copyValue then copies the
        // state, error, file and exposed fields again while holding the source's lock.
        DownloadWrapper objCloned = (DownloadWrapper) super.clone();
        objCloned.copyValue(this);

        return objCloned;
    }

    public void copyValue(DownloadWrapper other) {
        if (other == null) {
            return;
        }
        // This locks the source object, the same monitor that its synchronized getCurrentState and
        // setState use, so those calls cannot run on it during the copy.
        synchronized (other) {
            if (other == null) {
                return;
            }
            mState = other.mState;
            mErrorCode = other.mErrorCode;
            mErrorMsg = other.mErrorMsg;
            mErrorDes = other.mErrorDes;
            mCompleteTime = other.mCompleteTime;
            mRawPackageName = other.mRawPackageName;
            mDestFile = other.mDestFile;
            mIsTry = other.mIsTry;
            // References are shared, not deep-copied, so the copy and the source point to the same
            // item, property, update and download info objects.
            mTaskProperty = other.mTaskProperty;
            mItem = other.mItem;
            mUpdateInfo = other.mUpdateInfo;
            mDownloadInfo = other.mDownloadInfo;
        }
    }

    /**
     * Checks identity, null and exact class; two distinct wrappers never compare equal, which
     * keeps equals consistent with the inherited hashCode.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            // 自反性

            return true;
        }
        if (obj == null) // 确保 非 null
        {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        return false;

    }

    /**
     * Clears the download URL in the item as well as the DownloadInfo, so getSoftwareUrl returns
     * null afterwards.
     */
    public void eraseDownloadInfo() {
        if (mItem != null) {
            mItem.software_file = null;
        }
        mDownloadInfo = null;
    }

    public void eraseErrorInfo() {
        // Integer.MIN_VALUE is the value this method leaves in place; resetState uses -1 instead.
        mErrorCode = Integer.MIN_VALUE;
        mErrorMsg = null;
        mErrorDes = null;
        mErrorType = DownloadSource.NONE;
    }

    public AppStructItem getAppStructItem() {

        return mItem;
    }

    //获取平均下载速度
    public float getAveDownloadSpe() {
        return mAveDownloadSpe;
    }

    //获取sdk版本
    public String getCenterSdkVersionCode() {
        return mCenterSdkVersionCode;
    }

    public long getCompleteTime() {
        return mCompleteTime;
    }

    //获取当前正在下载的url
    public String getCurDownloadUrl() {
        return mCurDownloadUrl;
    }

    public long getCurrentNeedSpace() {
        return -1;
    }

    //获取当前任务的状态
    public synchronized DownloadStates.DownloadState getCurrentState() {

        return mState;
    }

    public String getDetailUrl() {
        // Requires mItem. When no item was set this throws NullPointerException, as the other
        // mItem getters do.
        return mItem.url;
    }

    public final DownloadInfo getDownloadInfo() {

        return mDownloadInfo;
    }

    //获取下载地址ip
    public String getDownloadIpRemote() {
        return mDownloadIpRemote;
    }

    public int[] getDownloadPageInfo() {
        return mItem.page_info;
    }

    public DownloadResult getDownloadResult() {
        return downloadResult;
    }

    //获取下载服务器dns
    public String getDownloadServerDns() {

        return mDownloadServerDns;
    }

    public long getDownloadedSize() {
        return 0;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDes() {
        return mErrorDes;
    }

    public String getErrorMsg() {
        // Never returns null: a missing message becomes an empty string.
        return mErrorMsg == null ? "" : mErrorMsg;
    }

    public String getErrorType() {
        // A null error type is reported with the NONE label.
        return mErrorType != null ? mErrorType.getLabel() : DownloadSource.NONE.getLabel();
    }

    public String getIcon() {
        return mItem.icon;
    }

    public double getPrice() {

        return mItem.price;
    }

    //获取进度条的百分比
    public final int getProgress() {

        // A missing result or a total of zero gives 0, which avoids dividing by zero. Multiplying
        // before dividing keeps precision: 512 of 2048 gives 51200 / 2048 = 25.
        if (downloadResult != null && downloadResult.getTotalSize() != 0) {
            return (int) (downloadResult.getDownloadedSize() * 100 / downloadResult.getTotalSize());
        }

        return 0;
    }

    public String getPublisher() {
        return mItem.publisher;
    }

    public long getRemainMillisec() {

        return 0;
    }

    public int getReportErrorCode() {
        // A null error type is reported with the NONE level.
        return mErrorType != null ? mErrorType.getLevel() : DownloadSource.NONE.getLevel();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public final String getSoftwareUrl() {

        return mItem.software_file;
    }

    public long getSpeedBps() {
        return 0;
    }

    public long getTaskId() {
        // Returns -1 while no DownloadResult is attached.
        return downloadResult != null ? downloadResult.getId() : -1;
    }

    public TaskProperty getTaskProperty() {
        return mTaskProperty;
    }

    //获取任务的临时文件目录
    public String getTempFile() {

        return "";
    }

    public long getTotalDownloadDur() {
        return mTotalDownloadDur;
    }

    public long getTotalDownloadedSize() {
        return getDownloadedSize();
    }


    //获取任务的类型  true 为收费应用
    public boolean isFeeApp() {
        return false;
    }

    public boolean isFromExternal() {
        // True exactly when mItem is set.
        return getAppStructItem() != null;
    }

    public boolean isNeedReport() {

        // Only error types whose isRemote is true need a report; a null type never does.
        return mErrorType != null ? mErrorType.isRemote() : false;
    }

    public boolean isPaid() {
        return mItem.paid;
    }

    public boolean isAllowMobileDownload() {
        return allowMobileDownload;
    }

    public boolean isReported() {
        return mIsReported;
    }

    public final boolean isStateChange() {
        return mIsStateChange;
    }

    public boolean isTry() {
        return mIsTry;
    }

    public boolean isUpdateTask() {
        return mUpdateInfo != null;
    }

    //task是否需要从db中删除
    public boolean needRemoveFromDB() {

        // A task leaves the database once it is removed or installed successfully.
        return getCurrentState() == DownloadStates.TaskState.TASK_REMOVED
                || getCurrentState() == DownloadStates.InstallState.INSTALL_SUCCESS;
    }

    //task是否需要保持到db中
    public boolean needSaveToDB() {
        // getTaskProperty must not be null here. Even when the property asks for saving,
        // installed, started and removed tasks are not saved.
        return getTaskProperty().isNeedSaveToDB()
                && getCurrentState() != DownloadStates.InstallState.INSTALL_SUCCESS
                && getCurrentState() != DownloadStates.TaskState.TASK_STARTED
                && getCurrentState() != DownloadStates.TaskState.TASK_REMOVED;
    }

    public void printProgress() {
        int progress = getProgress();
        // Records progress at 0, at 100, or after a gain of more than 10 points: from 20, a value
        // of 31 is recorded but 30 is not.
        if (progress - mLastProgress > 10 || progress == 0 || progress == 100) {
            mLastProgress = progress;

        }
    }

    //计算平均速度
    public void refreshAveDownloadSpe() {
        // Adds the time since mDownloadStartTimes to the closed intervals; if no time has passed,
        // only the closed intervals count.
        long dur = System.currentTimeMillis() - mDownloadStartTimes;
        if (dur > 0) {
            mTotalDownloadDur = dur + mLastDownloadDur;
        } else {
            mTotalDownloadDur = mLastDownloadDur;
        }
        long downloadedSize = getDownloadedSize();
        // Bytes times 1000 over milliseconds times 1024 gives KB/s. For 2,048,000 bytes over 2,000
        // ms: 2,048,000,000 / 2,048,000 = 1000. The division is on whole numbers, so any fraction
        // is dropped before the float conversion.
        mAveDownloadSpe = mTotalDownloadDur > 0 ? (downloadedSize * 1000) / (mTotalDownloadDur * 1024) : 0;
        // Both timing counters go back to zero after being added into the total, so the next
        // measurement starts fresh.
        mLastDownloadDur = 0;
        mDownloadStartTimes = 0;
    }

    //刷新当前时间戳
    public void refreshCompleteTime() {
        mCompleteTime = System.currentTimeMillis();
    }

    //记录下载开始时间或累计已下载时长
    public void refreshDownloadTimeStamp(boolean start) {
        // true closes an open interval and adds its length to mLastDownloadDur, and a negative
        // length from a clock step backwards is ignored. false opens an interval and keeps the
        // later of now and any existing start.
        if (start) {
            if (mDownloadStartTimes > 0) {
                long dur = System.currentTimeMillis() - mDownloadStartTimes;
                mLastDownloadDur = dur > 0 ? mLastDownloadDur + dur : mLastDownloadDur;
                mDownloadStartTimes = 0;
            }
        } else {
            long time = System.currentTimeMillis();
            mDownloadStartTimes = time > mDownloadStartTimes ? time : mDownloadStartTimes;
        }
    }

    //重置完成时间
    public void resetCompleteTime() {
        mCompleteTime = 0;
    }

    public void resetDownloadedMark() {
        // Requires mItem to be set.
        mItem.resetDownloadState();
    }

    /**
     * Returns the task to NOT_INSTALL: it drops the item's URL, the error data, the download info
     * and the result, and marks the state as changed. mItem must not be null.
     */
    public final void resetState() {
        mState = DownloadStates.InstallStatus.NOT_INSTALL;

        mItem.software_file = null;
        mErrorCode = -1;
        mErrorMsg = null;
        mErrorDes = null;
        mDownloadInfo = null;
        downloadResult = null;
        mIsStateChange = true;


    }

    /**
     * A recommend item takes priority over server update info. If neither exists, the method
     * returns early and leaves mItem as it was.
     */
    public void setAppStructItem(AppInfo appInfo) {
        AppStructItem structItem;
        if (appInfo.getRecommendAppItem() != null) {
            structItem = createStructItem(appInfo);


        } else {
            if (appInfo.getServerUpdateAppInfo() != null) {
                structItem = appInfo.getServerUpdateAppInfo().getAppStructItem();
            } else {
                return;
            }
        }

        mItem = structItem;
    }

    public void setCenterSdkVersionCode(String sdkVersionCode) {
        mCenterSdkVersionCode = sdkVersionCode;
    }

    public final void setDownloadInfo(DownloadInfo downloadInfo) {
        // downloadInfo must not be null; whitespace is taken out of its URL before it is stored.
        downloadInfo.download_url = StringUtil.removeWhitespace(downloadInfo.download_url);
        mDownloadInfo = downloadInfo;
    }

    public void setDownloadResult(DownloadResult result) {
        downloadResult = result;

    }

    public void setDownloadServerInfo() {

    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setErrorDes(String errorDes) {
        mErrorDes = errorDes;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }


    public void setErrorType(DownloadSource errorType) {
        // null becomes NONE, so mErrorType is never set to null through this setter.
        mErrorType = errorType != null ? errorType : DownloadSource.NONE;

    }

    public void setIsReported(boolean isReported) {
        mIsReported = isReported;
    }

    public void setIsTry(boolean isTry) {
        mIsTry = isTry;
    }

    public void setPaid(boolean isPaid) {
        // Requires mItem to be set.
        mItem.paid = isPaid;
    }

    public final synchronized boolean setState(DownloadStates.DownloadState st) {
        boolean changed = false;

        return changed;
    }

    public void setTaskProperty(TaskProperty taskProperty) {
        // A null argument is ignored and the previous property is kept.
        if (taskProperty != null) {
            this.mTaskProperty = taskProperty;
        }
    }
}
