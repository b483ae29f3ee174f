package com.meizu.flyme.appcenter.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The store server's answer for an app's download: the address, the file size, the space the
 * install needs, and further addresses of the same file.
 */
public class DownloadInfo {
    public String download_url;
    public long size;
    public long usage_size;
    public List<String> download_url_ex;

    /**
     * The further addresses, without empty ones and without download_url itself; never null.
     */
    public List<String> getAllDownloadUrlEx() {
        List<String> urls = new ArrayList<>();
        if (download_url_ex != null) {
            for (String url : download_url_ex) {
                if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, download_url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }
}
