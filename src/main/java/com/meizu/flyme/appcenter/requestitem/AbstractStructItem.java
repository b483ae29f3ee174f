package com.meizu.flyme.appcenter.requestitem;

import com.alibaba.fastjson.JSONObject;

/**
 * Fields shared by every item of a store list.
 */
public abstract class AbstractStructItem {
    public String ab_test;
    public String name;
    public String url;
    public int status;
    public int booking_num;
    public long booking_sale_time;
    public int booking_status;
    public JSONObject content_data;
    public int block_inner_pos;
}
