/*
 * Shows the border images in a three-column grid and finishes with the tapped one's image loader
 * URI as the activity result, so the screen that started it gets the choice back. It reuses the
 * sticker screen's asset lister and adapter, and loads a banner ad after the grid is set up.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.hd.fashion.adapter.StickerAdapter;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;

/**
 * Lists the border frames (assets/border_NN.png, transparent inside). The tapped one's image
 * loader URI goes back to the editor as "border_path", which draws it over the picture.
 */
public class BorderActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_border);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_borders);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        StickerAdapter adapter = new StickerAdapter(ImageLoader.getInstance());
        recyclerView.setAdapter(adapter);
        // The list comes from StickerActivity.listAssetImages with an empty folder and the
        // "border_" prefix; the same StickerAdapter that shows stickers renders and reports taps
        // on these borders.
        adapter.setStickers(StickerActivity.listAssetImages(getActivity(), "", "border_"));
        adapter.setClickListener(new StickerAdapter.StickerClickListener() {
            @Override
            public void onStickerClick(String border_path) {
                AppLogger.logDebug(tag, "border_path:" + border_path);
                Intent data = new Intent();
                data.putExtra("border_path", border_path);
                // Only this path sets RESULT_OK with the extra; leaving with back finishes without
                // it, so the caller gets the default canceled result and no path.
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // The banner is requested only when a network is available, so offline users see the grid
        // without an ad request.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
        }
    }
}
