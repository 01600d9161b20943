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

import java.util.ArrayList;

/**
 * Lists the text textures: first the "none" entry (assets://border_00.png, which the editor reads
 * as "take the texture off"), then the tiles in assets/textures. The tapped one's image loader URI
 * goes back to the editor as "texture_path".
 */
public class TextureActivity extends LocalBaseActivity {

    /**
     * The entry the editor treats as "no texture".
     */
    static final String NO_TEXTURE_PATH = "assets://border_00.png";

    private String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texture);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ArrayList<String> textures = new ArrayList<>();
        textures.add(NO_TEXTURE_PATH);
        textures.addAll(StickerActivity.listAssetImages(getActivity(), "textures", ""));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_textures);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        StickerAdapter adapter = new StickerAdapter(ImageLoader.getInstance());
        recyclerView.setAdapter(adapter);
        adapter.setStickers(textures);
        adapter.setClickListener(new StickerAdapter.StickerClickListener() {
            @Override
            public void onStickerClick(String texture_path) {
                AppLogger.logDebug(tag, "texture_path:" + texture_path);
                Intent data = new Intent();
                data.putExtra("texture_path", texture_path);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
        }
    }
}
