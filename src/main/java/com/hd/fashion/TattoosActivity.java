/*
 * Shows a three-column grid of the PNG and JPEG files in assets/tattoos and returns the tapped
 * one's URI as the activity result. The paths come from StickerActivity.listAssetImages. The
 * adapter's click listener puts the tapped path under "tattoos_path", sets RESULT_OK and finishes.
 * A banner ad loads only when a network is available.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.hd.fashion.adapter.TattoosAdapter;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;

/**
 * Lists the tattoo pictures in assets/tattoos. The tapped one's image loader URI goes back to the
 * editor as "tattoos_path".
 */
public class TattoosActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tattoos);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_tattoos);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        TattoosAdapter adapter = new TattoosAdapter(ImageLoader.getInstance());
        recyclerView.setAdapter(adapter);
        adapter.setPaths(StickerActivity.listAssetImages(getActivity(), "tattoos", ""));
        adapter.setClickListener(new TattoosAdapter.TattoosClickListener() {
            @Override
            public void onTattooClick(String tattoo_path) {
                AppLogger.logDebug(tag, "tattoos_path:" + tattoo_path);
                Intent data = new Intent();
                data.putExtra("tattoos_path", tattoo_path);
                // setResult has to run before finish, or the caller gets the activity closed
                // without the picked path.
                setResult(RESULT_OK, data);
                finish();
            }
        });

        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
        }
    }
}
