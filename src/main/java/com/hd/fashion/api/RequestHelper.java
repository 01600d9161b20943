package com.hd.fashion.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.t.shirt.photo.editor.R;

/**
 * URLs and form parameters of the shayari server's requests. The server's address is the string
 * resource server_url; each request appends its path to it.
 */
public class RequestHelper {

    private static String url(Context context, String path) {
        return context.getString(R.string.server_url) + path;
    }

    /** The meta data: top categories, background galleries and sponsored apps. */
    public static String getMetaDataUrl(Context context) {
        return url(context, "api/meta_data");
    }

    public static RequestParams getMetaDataParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        return params;
    }

    /** The sub categories of one category. */
    public static String getSubCategoryUrl(Context context) {
        return url(context, "api/sub_categories");
    }

    public static RequestParams getSubCategoryParams(Context context, String parentId) {
        RequestParams params = new RequestParams();
        params.put("parent_id", parentId);
        return params;
    }

    /** The shayari of one category. */
    public static String getShayariListUrl(Context context) {
        return url(context, "api/shayari_list");
    }

    public static RequestParams getShayariListParams(Context context, String categoryId) {
        RequestParams params = new RequestParams();
        params.put("category_id", categoryId);
        return params;
    }
}
