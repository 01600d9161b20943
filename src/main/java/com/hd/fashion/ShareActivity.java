package com.hd.fashion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;

import java.io.File;
import java.util.Locale;

/**
 * Shows the saved picture (extra "image_uri", a file path). Share sends it through a chooser as a
 * FileProvider URI and ends with RESULT_OK; Delete ends with RESULT_CANCELED carrying "image_uri",
 * so the editor deletes the file; Back ends with RESULT_CANCELED and no data, the file kept.
 */
public class ShareActivity extends LocalBaseActivity {

    /**
     * The authority of the FileProvider in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.t.shirt.photo.editor.fileprovider";

    private String tag = getClass().getSimpleName();

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        imagePath = getIntent().getStringExtra("image_uri");
        AppLogger.logDebug(tag, "image_uri:" + imagePath);
        if (imagePath == null || imagePath.length() == 0) {
            finish();
            return;
        }

        // Not kept in the loader's memory cache: the editor saves again under the same name, and the
        // preview must show the new picture.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).build();
        ImageLoader.getInstance().displayImage("file://" + imagePath,
                (ImageView) findViewById(R.id.img_share_picture), options);

        findViewById(R.id.txt_share_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicture();
            }
        });
        findViewById(R.id.txt_delete_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("image_uri", imagePath);
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });

        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
        }
    }

    /**
     * Opens the chooser with the picture and closes with RESULT_OK; when the file is gone or the
     * provider cannot serve it, a message shows and the screen stays.
     */
    private void sharePicture() {
        try {
            File file = new File(imagePath);
            if (!file.exists()) {
                Toast.makeText(getActivity(), R.string.msg_share_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = FileProvider.getUriForFile(getActivity(), FILE_PROVIDER_AUTHORITY, file);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(imagePath.toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.title_share_picture)));

            Intent data = new Intent();
            data.putExtra("image_uri", imagePath);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            AppLogger.logException(e);
            Toast.makeText(getActivity(), R.string.msg_share_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
