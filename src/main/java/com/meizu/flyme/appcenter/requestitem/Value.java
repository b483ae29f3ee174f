/*
 * Generic response payload in which data and ad share the caller-chosen type T, while blocks stays
 * a raw fastjson object and ad_contents is untyped.
 */
package com.meizu.flyme.appcenter.requestitem;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class Value<T> {
    public Object ad_contents;
    public T data;
    public int checked_num;
    public T ad;
    public JSONObject blocks;
    public String banner;
    public List<String> search_tags;
    public boolean more;
    public String awardImg;
    public String prompt;
    public boolean is_sensitive;
}
