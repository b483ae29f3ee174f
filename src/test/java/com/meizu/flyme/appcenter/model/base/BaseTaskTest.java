/*
 * AppTask's parseTaskInfo reads task_id and package_name from the task's JSON data into a
 * BaseAppTaskInfo. The test shows that getTaskInfo is ready right after construction and carries
 * the package given to the constructor. It also shows that isReconizable is false when the id is 0
 * or the package is empty or null.
 */
package com.meizu.flyme.appcenter.model.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {
    /** A task of an app: its data names the package, and the task id is the app's id. */
    static class AppTask extends BaseTask<BaseAppTaskInfo> {
        AppTask(long taskId, String packageName) {
            // The 1 and "store" are the same for every task built here; only id and package vary.
            super(taskId, 1, packageName, "store");
        }

        @Override
        public BaseAppTaskInfo parseTaskInfo(String taskData) {
            JSONObject data = JSON.parseObject(taskData);
            BaseAppTaskInfo info = new BaseAppTaskInfo();
            // getIntValue reads task_id as the app id, which isReconizable requires to be nonzero.
            info.appId = data.getIntValue("task_id");
            info.pkgName = data.getString("package_name");
            return info;
        }
    }

    @Test
    public void taskInfoIsParsedAtConstructionAndRecognizedOnlyWithIdAndPackage() {
        AppTask task = new AppTask(101, "com.example.weather");
        assertEquals("com.example.weather", task.getTaskInfo().pkgName);
        assertTrue(task.getTaskInfo().isReconizable());
        // The package is valid here, so the zero id alone makes the info unrecognizable.
        assertFalse(new AppTask(0, "com.example.weather").getTaskInfo().isReconizable());
        assertFalse(new AppTask(101, "").getTaskInfo().isReconizable());
        assertFalse(new AppTask(101, null).getTaskInfo().isReconizable());
    }
}
