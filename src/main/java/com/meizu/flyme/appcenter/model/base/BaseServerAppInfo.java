package com.meizu.flyme.appcenter.model.base;

/**
 * An app as the store server describes it. size is in bytes.
 */
public class BaseServerAppInfo {
    public int id;
    public String name;
    public String package_name;
    public int version_code;
    public String version_name;
    public long size;
    public String icon;
}
