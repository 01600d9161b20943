/*
 * Two RecyclerViews share one screen, and their visibility records which level is showing. The
 * gallery list is filled once in onCreate from loadGalleries. A tap on a gallery runs
 * showBackgrounds, which loads that gallery's pictures into the grid adapter and hides the list. A
 * tap on a picture sets the result and finishes the screen. onBackPressed checks the grid's
 * visibility to decide whether to go back to the list or close the screen.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariBackgroundCategoryData;
import com.google.gson.Gson;
import com.hd.fashion.adapter.ShayariBackgroundAdapter;
import com.hd.fashion.adapter.ShayariBackgroundCategoryAdapter;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;

/**
 * Lists the background galleries of the cached meta data ("meta_data" preference, key
 * "shayari_gallery"), then the pictures of the tapped gallery, loaded from their URLs. The tapped
 * picture's URL goes back to the editor as "shayari_background_path". Back from the pictures shows
 * the galleries again.
 */
public class ShayariBackgroundActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();

    private TextView titleText;
    private RecyclerView categoryList;
    private RecyclerView backgroundList;
    private ShayariBackgroundAdapter backgroundAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayari_background);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        titleText = (TextView) findViewById(R.id.txt_background_title);

        categoryList = (RecyclerView) findViewById(R.id.list_background_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        ShayariBackgroundCategoryAdapter categoryAdapter = new ShayariBackgroundCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        // Galleries are read only here, so a meta data answer stored while this screen is open
        // appears only the next time the screen opens.
        categoryAdapter.setCategories(loadGalleries());
        categoryAdapter.setClickListener(new ShayariBackgroundCategoryAdapter.BackgroundCategoryClickListener() {
            @Override
            public void onCategoryClick(ShayariBackgroundCategoryData category) {
                showBackgrounds(category);
            }
        });

        backgroundList = (RecyclerView) findViewById(R.id.list_backgrounds);
        // The pictures show two to a row.
        backgroundList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter uses the shared ImageLoader instance to fetch each picture from its URL.
        backgroundAdapter = new ShayariBackgroundAdapter(ImageLoader.getInstance());
        backgroundList.setAdapter(backgroundAdapter);
        backgroundAdapter.setClickListener(new ShayariBackgroundAdapter.BackgroundClickListener() {
            @Override
            public void onBackgroundClick(String background_path) {
                AppLogger.logDebug(tag, "shayari_background_path:" + background_path);
                Intent data = new Intent();
                // The editor gets the picture's URL as the adapter passes it, not a local file.
                data.putExtra("shayari_background_path", background_path);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
        }
    }

    /**
     * The galleries of the cached meta data; none when it is missing or unreadable.
     */
    private ArrayList<ShayariBackgroundCategoryData> loadGalleries() {
        ArrayList<ShayariBackgroundCategoryData> galleries = new ArrayList<>();
        try {
            // A missing preference gives "", and Gson turns empty input into null, which the check
            // below handles.
            String json = AppUtils.getPreferenceString(getActivity(), "meta_data", "");
            MetaDataCategory metaData = new Gson().fromJson(json, MetaDataCategory.class);
            // Both checks are needed: a missing preference gives null meta data, and JSON without
            // the gallery field leaves the list null.
            if (metaData != null && metaData.shayariBackgroundDataArrayList != null) {
                galleries.addAll(metaData.shayariBackgroundDataArrayList);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return galleries;
    }

    /**
     * Swaps the gallery list for the grid of the gallery's pictures.
     */
    private void showBackgrounds(ShayariBackgroundCategoryData category) {
        if (category == null) {
            return;
        }
        titleText.setText(category.category_name);
        // A gallery without an images field gives an empty grid, so the adapter never receives
        // null.
        backgroundAdapter.setPaths(category.images != null ? category.images : new ArrayList<String>());
        categoryList.setVisibility(View.GONE);
        backgroundList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Grid visibility is the only record of the level shown, so this branch runs exactly while
        // a gallery's pictures are on screen.
        if (backgroundList.getVisibility() == View.VISIBLE) {
            backgroundList.setVisibility(View.GONE);
            // The last gallery's paths are dropped so they don't linger behind the list.
            backgroundAdapter.clear();
            categoryList.setVisibility(View.VISIBLE);
            // The title is reset because showBackgrounds replaced it with the gallery name.
            titleText.setText(R.string.title_backgrounds);
        } else {
            super.onBackPressed();
        }
    }
}
