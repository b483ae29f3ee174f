/*
 * Task whose typed info is parsed once, during construction, from the task data string by the
 * subclass's parseTaskInfo, and is then returned by getTaskInfo.
 */
package com.meizu.flyme.appcenter.model.base;

import f.a.a.Task;

/**
 * 基本的任务
 */
public abstract class BaseTask<T> extends Task {
    public T mTaskInfo;

    public BaseTask(long taskId, long fetchId, String packageName, String moduleTag) {
        super(taskId, fetchId, packageName, moduleTag);
        // Runs before subclass field initializers, so parseTaskInfo must not read subclass fields.
        mTaskInfo = parseTaskInfo(getTaskData());
    }

    /**
     * 解析TaskData数据
     */
    public abstract T parseTaskInfo(String taskData);

    /**
     * 获取此次任务包含的信息的对象实例
     */
    public T getTaskInfo() {
        return mTaskInfo;
    }
}
