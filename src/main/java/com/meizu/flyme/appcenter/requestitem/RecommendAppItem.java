/*
 * Adds recommendation metadata to AppItem. An item counts as recommended only when recom_ver is
 * non-empty.
 */
package com.meizu.flyme.appcenter.requestitem;

import android.text.TextUtils;

public class RecommendAppItem extends AppItem {

    public int recom_type;

    public String recom_source;

    public String recom_ver;

    public boolean isRecommend() {
        return !TextUtils.isEmpty(recom_ver);
    }
}
