/*
 * Task info that names one app by id and package name; isReconizable holds only for a positive id
 * with a non-empty name, so an instance left at its defaults fails.
 */
package com.meizu.flyme.appcenter.model.base;

import android.text.TextUtils;

import com.meizu.flyme.appcenter.model.TaskInfo;

/**
 * 任务中携带的应用信息
 */
public class BaseAppTaskInfo extends TaskInfo {
    // 应用id
    public int appId;
    // 应用包名
    public String pkgName = "";

    /**
     * @return 该任务是否能被识别
     */
    @Override
    public boolean isReconizable() {
        return appId > 0 && !TextUtils.isEmpty(pkgName);
    }
}
