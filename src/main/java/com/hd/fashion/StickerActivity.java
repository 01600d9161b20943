package com.hd.fashion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.objects.StickerCategoryData;
import com.hd.fashion.adapter.StickerAdapter;
import com.hd.fashion.adapter.StickerCategoryAdapter;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Lists the sticker categories (the folders under assets/stickers), then the stickers of the
 * tapped category. The tapped sticker's image loader URI goes back to the editor as
 * "sticker_path". Back from the stickers shows the categories again.
 */
public class StickerActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();

    private TextView titleText;
    private RecyclerView categoryList;
    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        titleText = (TextView) findViewById(R.id.txt_sticker_title);

        categoryList = (RecyclerView) findViewById(R.id.list_sticker_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        StickerCategoryAdapter categoryAdapter = new StickerCategoryAdapter(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(loadCategories(getActivity()));
        categoryAdapter.setClickListener(new StickerCategoryAdapter.StickerCategoryClickListener() {
            @Override
            public void onCategoryClick(StickerCategoryData category) {
                showStickers(category);
            }
        });

        stickerList = (RecyclerView) findViewById(R.id.list_stickers);
        stickerList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        stickerAdapter = new StickerAdapter(ImageLoader.getInstance());
        stickerList.setAdapter(stickerAdapter);
        stickerAdapter.setClickListener(new StickerAdapter.StickerClickListener() {
            @Override
            public void onStickerClick(String sticker_path) {
                AppLogger.logDebug(tag, "sticker_path:" + sticker_path);
                Intent data = new Intent();
                data.putExtra("sticker_path", sticker_path);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
        }
    }

    /**
     * Swaps the category list for the grid of the category's stickers.
     */
    private void showStickers(StickerCategoryData category) {
        if (category == null) {
            return;
        }
        titleText.setText(category.category_name);
        stickerAdapter.setStickers(category.stickers);
        categoryList.setVisibility(View.GONE);
        stickerList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back from a category's stickers returns to the categories; from the categories it
        // closes the screen with nothing picked.
        if (stickerList.getVisibility() == View.VISIBLE) {
            stickerList.setVisibility(View.GONE);
            stickerAdapter.clear();
            categoryList.setVisibility(View.VISIBLE);
            titleText.setText(R.string.title_stickers);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One category per folder under assets/stickers that holds at least one picture, in name
     * order.
     */
    static ArrayList<StickerCategoryData> loadCategories(Context context) {
        ArrayList<StickerCategoryData> categories = new ArrayList<>();
        try {
            String[] names = context.getAssets().list("stickers");
            if (names != null) {
                // Some asset managers list the files of the subfolders ("circles/a.png") instead
                // of the subfolders, so each name is cut to its first segment.
                TreeSet<String> folders = new TreeSet<>();
                for (String name : names) {
                    folders.add(name.split("/")[0]);
                }
                for (String folder : folders) {
                    StickerCategoryData category = new StickerCategoryData();
                    category.category_name = folder;
                    category.stickers = listAssetImages(context, "stickers/" + folder, "");
                    if (!category.stickers.isEmpty()) {
                        categories.add(category);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return categories;
    }

    /**
     * The image loader URIs ("assets://...") of the PNG and JPEG files in an asset folder ("" is
     * the assets root) whose names start with the prefix, in name order.
     */
    static ArrayList<String> listAssetImages(Context context, String folder, String prefix) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(folder);
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    String lower = name.toLowerCase(Locale.US);
                    // Names with a "/" lie in subfolders, listed by some asset managers.
                    if (!name.contains("/") && lower.startsWith(prefix)
                            && (lower.endsWith(".png") || lower.endsWith(".jpg"))) {
                        paths.add("assets://" + (folder.length() == 0 ? "" : folder + "/") + name);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return paths;
    }
}
