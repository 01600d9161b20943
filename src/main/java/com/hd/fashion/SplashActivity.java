package com.hd.fashion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.objects.MetaDataCategory;
import com.android.objects.SponsoredAppData;
import com.google.gson.Gson;
import com.hd.fashion.adapter.SponsoredAppAdapter;
import com.hd.fashion.api.RequestHelper;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;

import cz.msebera.android.httpclient.Header;

/**
 * The home screen, opened by StartActivity. Online, it fetches the meta data (shayari categories,
 * background galleries, sponsored apps) and stores it under the "meta_data" preference for the
 * other screens; it lists the sponsored apps, and a tap opens the app's store page. Its button
 * opens the editor, online or not.
 */
public class SplashActivity extends LocalBaseActivity {

    private static final int REQUEST_EDITOR = 1001;

    private String logTag = getClass().getSimpleName();
    private SponsoredAppAdapter adapter;
    private AsyncHttpClient apiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_sponsored_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new SponsoredAppAdapter(ImageLoader.getInstance());
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new SponsoredAppAdapter.SponsoredAppClickListener() {
            @Override
            public void onAppClick(SponsoredAppData app) {
                openAppLink(app);
            }
        });

        findViewById(R.id.btn_start_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResultWithAd(getActivity(), new Intent(getActivity(), MainActivity.class), REQUEST_EDITOR);
            }
        });

        // The apps of an earlier visit show at once, also offline; a fresh answer replaces them.
        showSponsoredApps(parseMetaData(AppUtils.getPreferenceString(getActivity(), "meta_data", "")));

        if (AppUtils.isNetworkAvailable(getActivity())) {
            requestMetaData();
        }
    }

    /** Asks the server for the meta data; MetaDataResponseHandler stores and shows it. */
    private void requestMetaData() {
        try {
            apiRequest = new AsyncHttpClient();
            AppUtils.configureHttpClient(getActivity(), apiRequest, true);
            apiRequest.post(getActivity(), RequestHelper.getMetaDataUrl(getActivity()),
                    RequestHelper.getMetaDataParams(getActivity()), new MetaDataResponseHandler());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** The meta data in json, or null when it is empty or not valid JSON. */
    private MetaDataCategory parseMetaData(String json) {
        try {
            if (json != null && json.length() > 0) {
                return new Gson().fromJson(json, MetaDataCategory.class);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    private void showSponsoredApps(MetaDataCategory metaData) {
        if (metaData != null && metaData.sponsoredAppDataArrayList != null) {
            adapter.setApps(metaData.sponsoredAppDataArrayList);
        }
    }

    /** Opens the app's store page; a missing link or no app to open it only logs. */
    private void openAppLink(SponsoredAppData app) {
        try {
            if (app != null && app.app_link != null && app.app_link.length() > 0) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.app_link)));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (apiRequest != null) {
                apiRequest.cancelRequests(getActivity(), true);
            }
            adapter.clear();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Only an answer with statuscode 1 is stored and shown; anything else keeps the stored meta
     * data of an earlier visit.
     */
    private class MetaDataResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String json = new String(responseBody, "UTF-8");
                AppLogger.logDebug(logTag, "meta data:" + json);
                MetaDataCategory metaData = parseMetaData(json);
                if (metaData != null && metaData.statuscode == 1) {
                    AppUtils.setPreference(getActivity(), "meta_data", json);
                    showSponsoredApps(metaData);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            AppLogger.logDebug(logTag, "meta data failed:" + statusCode + " " + error);
        }
    }
}
