package com.meizu.flyme.appcenter.requestitem;

import com.alibaba.fastjson.annotation.JSONField;
import com.meizu.flyme.appcenter.model.base.BaseServerAppInfo;

/**
 * One entry of the update check's answer: an installed app that has a newer version on the server.
 */
public class ServerUpdateAppInfo extends BaseServerAppInfo {
    public String update_description;

    public transient AppStructItem mAppStructItem;

    /**
     * The item a download of this update works on, made once from this entry's fields.
     */
    @JSONField(serialize = false)
    public AppStructItem getAppStructItem() {
        if (mAppStructItem == null) {
            AppUpdateStructItem structItem = new AppUpdateStructItem();
            structItem.id = id;
            structItem.name = name;
            structItem.package_name = package_name;
            structItem.version_code = version_code;
            structItem.version_name = version_name;
            structItem.size = size;
            structItem.icon = icon;
            mAppStructItem = structItem;
        }
        return mAppStructItem;
    }
}
