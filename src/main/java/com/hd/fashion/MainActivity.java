/*
 * Runs the main editing screen, where a background picture is shown in a frame sized to fit the
 * screen and the user lays image stickers, text stickers and one snap text view over it, adds a
 * border, a background colour or a filter, then saves and shares the result. Toolbar listeners
 * open picker activities through startActivityForResultWithAd, each with its own request code, and
 * onActivityResult dispatches on that code to load the returned path or text. Loaded images arrive
 * through ImageLoader listeners that show and hide the shared progress dialog before handing the
 * bitmap on. The field currentView holds the selected overlay: touches and snap text clicks set
 * it, updateEditPanels and clearSelection open or close the edit panels from it, and every edit
 * button acts on whatever it holds at that moment. The background passes from originalBitmap to
 * scaledBitmap, sized to the frame, and then to workingBitmap, a copy that filters are drawn into.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.multitouch.TouchCallback;
import com.android.objects.FilterEffectItem;
import com.android.objects.MetaDataCategory;
import com.android.snapTextView.SnapTextListener;
import com.android.snapTextView.SnapTextView;
import com.google.gson.Gson;
import com.hd.fashion.adapter.FilterAdapter;
import com.hd.fashion.adapter.FontAdapter;
import com.hd.fashion.colordialog.ColorPickerCallback;
import com.hd.fashion.colordialog.ColorPickerDialog;
import com.hd.fashion.colorpicker.ColorPickerShape;
import com.hd.fashion.colorpicker.ColorSelectListener;
import com.hd.fashion.entity.ImageEntityView;
import com.hd.fashion.entity.TextEntityView;
import com.hd.fashion.filters.FilterProvider;
import com.hd.fashion.helper.MessageHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.drawable.ProgressDrawable;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.util.AdCallback;
import com.hd.fashion.util.AppConstants;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.hd.fashion.util.FontManager;
import com.hd.fashion.util.PathHelper;
import com.t.shirt.photo.editor.R;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Helpers called here but not defined here (getActivity, hasStoragePermissions,
 * requestStoragePermissions, startActivityForResultWithAd, checkForProcessAd,
 * scheduleProcessAdCheck, loadNativeAd) come from LocalBaseActivity or its ancestors.
 */
public class MainActivity extends LocalBaseActivity {

    /**
     * The simple class name, used as the tag for every debug log in this screen.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Shows the message when a picked gallery file cannot be found.
     */
    private MessageHelper messageHelper = new MessageHelper();
    private String imagePath;
    private String cropPath;
    private String textPath;
    private ImageLoader imageLoader;
    /**
     * Set to true by filters, background colour, added stickers, a newly loaded background and
     * even by selecting an overlay; onBackPressed reads it to choose between the save prompt and a
     * plain exit.
     */
    private boolean hasUnsavedChanges = false;
    private FrameLayout photoFrame;
    private ImageView bgImage;
    private RecyclerView filterList;
    private FilterAdapter filterAdapter;
    private LinearLayout effectDrawer;

    static {
        // A static initializer runs once, when the class is loaded, so the native image processing
        // code is in place before any Filter from the filter list is applied.
        System.loadLibrary("NativeImageProcessor");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The screen uses its own row of icon buttons, so the support action bar is hidden if one
        // exists.
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        // Get Intent Data.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            // Each of the three extras is optional; a missing key leaves its field null, which
            // loadImageFromPaths and the text check in bindViews treat as absent.
            imagePath = getIntent().getExtras().getString("image_path");
            AppLogger.logDebug(tag, "image_path::" + imagePath);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path")) {
            cropPath = getIntent().getExtras().getString("crop_path");
            AppLogger.logDebug(tag, "crop_path::" + cropPath);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("text_path")) {
            textPath = getIntent().getExtras().getString("text_path");
            AppLogger.logDebug(tag, "text_path::" + textPath);
        }

        // Initialize ImageLoader
        initImageLoader();
        // bind views
        bindViews();

        // Ads are requested only while a network is available; offline, neither the native ad nor
        // the scheduled process-ad check is started here.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadNativeAd();
            scheduleProcessAdCheck();
        }
    }

    /**
     * Initialize ImageLoader
     */
    private void initImageLoader() {
        // getInstance only returns the shared loader singleton; it must already be initialised
        // with a configuration elsewhere for the loadImage calls in this class to work. If the
        // call throws, imageLoader stays null.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Bind views
     */
    private void bindViews() {

        // Views are found in a fixed order: the panels, seek bars, frame, background view and
        // sticker buttons must all be bound before loadImageFromPaths at the end, because the
        // loader listeners and selection logic write into them.
        ImageView mIvSaveImage = (ImageView) findViewById(R.id.imagesave);
        mIvSaveImage.setOnClickListener(saveClickListener);

        ImageView mAddPhotoIconImageView = (ImageView) findViewById(R.id.img_add_phoho);
        mAddPhotoIconImageView.setOnClickListener(addPhotoClickListener);

        ImageView mBgImageButton = (ImageView) findViewById(R.id.img_add_bg_background);
        mBgImageButton.setOnClickListener(bgPickClickListener);

        ImageView mBgColorImageButton = (ImageView) findViewById(R.id.img_add_bg_color);
        mBgColorImageButton.setOnClickListener(bgColorClickListener);

        ImageView mTattoosImageButton = (ImageView) findViewById(R.id.img_add_tattoos);
        mTattoosImageButton.setOnClickListener(tattoosClickListener);

        ImageView mStickerImageButton = (ImageView) findViewById(R.id.img_add_sticker);
        mStickerImageButton.setOnClickListener(stickerClickListener);

        ImageView mBorderIconImageView = (ImageView) findViewById(R.id.img_add_border);
        mBorderIconImageView.setOnClickListener(borderClickListener);

        ImageView mTextIconImageView = (ImageView) findViewById(R.id.img_add_text);
        mTextIconImageView.setOnClickListener(textClickListener);

        ImageView mShayariIconImageView = (ImageView) findViewById(R.id.img_add_shayari);
        mShayariIconImageView.setOnClickListener(shayariClickListener);

        // One FontManager serves the whole screen; addTextSticker takes the default font name from
        // it and changeFont lists its names and turns a name into a Typeface.
        fontManager = new FontManager(getResources());

        // Holds every ImageEntityView and TextEntityView added at run time; deleting a sticker
        // removes it from here, and setupBackground resizes it to match the picture.
        stickerContainer = (FrameLayout) findViewById(R.id.main_sticker_view);

        // For Text
        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        // textEditPanel serves text stickers and the snap text; imageEditPanel serves image
        // stickers. At most one of them is left visible by updateEditPanels.
        imageEditPanel = findViewById(R.id.main_motion_image_entity_edit_panel);

        opacitySeek = (SeekBar) findViewById(R.id.opacity_seek);
        // Both seek bars share seekBarListener, which tells them apart by view id: opacity_seek
        // drives text overlays and sb_alpha drives image stickers.
        opacitySeek.setOnSeekBarChangeListener(seekBarListener);

        alphaSeek = (SeekBar) findViewById(R.id.sb_alpha);
        alphaSeek.setOnSeekBarChangeListener(seekBarListener);

        // Wires the buttons inside the two edit panels; each one acts on currentView when clicked.
        bindTextEntityButtons();

        // photoFrame is the view captured on save and the one that carries the border as its
        // foreground, so anything drawn into it ends up in the saved image.
        photoFrame = (FrameLayout) findViewById(R.id.frm_main);
        bgImage = (ImageView) findViewById(R.id.img_bg);

        ImageView mFilterEffectImageButton = (ImageView) findViewById(R.id.img_main_effects);
        mFilterEffectImageButton.setOnClickListener(effectsClickListener);

        effectDrawer = (LinearLayout) findViewById(R.id.effect_drawer);
        // The drawer starts hidden; effectsClickListener toggles it and the close button, back
        // press and hideAllViews hide it.
        effectDrawer.setVisibility(View.GONE);

        ImageView mCloseEffectImageView = (ImageView) findViewById(R.id.img_close_effect);
        mCloseEffectImageView.setOnClickListener(closeEffectClickListener);

        filterList = (RecyclerView) findViewById(R.id.list_filters);
        // A horizontal list of filter thumbnails that scrolls sideways under the picture.
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter is created empty; loadFilters fills it the first time the drawer is opened.
        filterAdapter = new FilterAdapter(getActivity(), imageLoader);
        // set adapter to recycler view
        filterList.setAdapter(filterAdapter);
        // notify filter click listener to adapter
        filterAdapter.setFilterClickListener(new FilterAdapter.OnFilterClickListener() {
            @Override
            public void onFilterClick(Filter filter) {
                // Each tap starts again from scaledBitmap, so filters never stack: choosing filter
                // A and then filter B shows B on the unfiltered picture, not B on top of A. With
                // no background loaded yet, scaledBitmap is null and the copy throws, which the
                // catch below logs.
                if (filter != null) {
                    try {

                        // Marked as a change even when the normal entry is picked, since the
                        // displayed bitmap is replaced either way.
                        hasUnsavedChanges = true;

                        // The normal entry is matched by its display name, ignoring case, against
                        // the same string resource loadFilters uses to build it, and shows a plain
                        // copy with no filter.
                        if (filter.getName().equalsIgnoreCase(getString(R.string.filter_normal))) {

                            // set filtered image to background
                            workingBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            // workingBitmap is kept in a field so onDestroy can recycle whatever
                            // copy is on screen.
                            bgImage.setImageBitmap(workingBitmap);

                        } else {

                            // copy bitmap
                            workingBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);

                            // apply filter to bitmap and set it to background
                            bgImage.setImageBitmap(filter.processFilter(workingBitmap));
                        }

                    } catch (Exception e) {
                        // A failed filter is only logged; the image that was already showing stays
                        // in place.
                        AppLogger.logException(e);
                    }
                }
            }
        });

        ImageView mAddSnapTextIMageView = (ImageView) findViewById(R.id.img_main_photo_snap_text);
        mAddSnapTextIMageView.setOnClickListener(snapTextClickListener);

        // The snap text view is a single view from the layout, reused for every snap text: it
        // starts empty and invisible and becomes visible only when text comes back for request
        // code 555.
        snapTextView = (SnapTextView) findViewById(R.id.drag_snap_txt_view);
        snapTextView.setTextAndAddView("");
        snapTextView.setVisibility(View.INVISIBLE);
        snapTextView.setSnapListener(snapTextListener);

        // The delete, visibility and close buttons share stickerActionListener, which tells them
        // apart by comparing the clicked view with these fields.
        deleteButton = (ImageView) findViewById(R.id.img_sticker_delete);
        deleteButton.setOnClickListener(stickerActionListener);
        visibleButton = (ImageView) findViewById(R.id.img_sticker_visible);
        visibleButton.setOnClickListener(stickerActionListener);
        closeStickerButton = (ImageView) findViewById(R.id.img_close_sticker);
        closeStickerButton.setOnClickListener(stickerActionListener);
        // The bar holding those three buttons starts hidden; updateEditPanels shows it when an
        // overlay is selected.
        stickerEditPanel = (LinearLayout) findViewById(R.id.lay_edit_sticker);
        stickerEditPanel.setVisibility(View.GONE);

        // Load Image
        loadImageFromPaths();

        // A text passed in with the launch intent is added as a text sticker after 1500 ms, the
        // same delay setupBackground waits before it sizes the frame and the sticker container to
        // the picture. The Handler is made on the UI thread here, so the delayed call runs there
        // too.
        try {
            // Load Text From Path
            if (textPath != null && textPath.length() != 0) {
                try {
                    AppLogger.logDebug(tag, "text_path::" + textPath);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addTextSticker(textPath);
                        }
                    }, 1500);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Effects Click Listener
     */
    View.OnClickListener effectsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any selected overlay is released first; the drawer itself is passed as the excluded
            // view, so hideAllViews leaves it alone and the toggle below decides its state.
            clearSelection();
            hideAllViews(effectDrawer);
            // The filter list is built only when the drawer is opened for the first time; the flag
            // is set as the load starts, so a later tap never starts a second one.
            if (!filtersLoaded) {
                filtersLoaded = true;
                loadFilters();
            }
            // The same button opens and closes the drawer.
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            } else {
                effectDrawer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Load Image From Paths
     */
    private void loadImageFromPaths() {

        // Both paths must be non-empty, but only cropPath is loaded; imagePath only takes part in
        // the check. If either is missing, the bundled default background is shown instead.
        if (cropPath != null && cropPath.length() != 0 && imagePath != null && imagePath.length() != 0) {

            AppLogger.logDebug(tag, "crop_path::" + cropPath);
            AppLogger.logDebug(tag, "image_path::" + imagePath);

            try {
                if (cropPath.startsWith("https://") || cropPath.startsWith("http://")) {
                    loadBackgroundImage(cropPath);
                } else {
                    loadBackgroundImage("file:///" + cropPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            loadBackgroundImage("drawable://" + R.drawable.default_background);
        }
    }

    /**
     * Progress Dialog
     */
    private Dialog progressDialog;

    /**
     * Show or hide the progress dialog
     */
    private void showProgress(boolean isShow) {
        // Showing builds the dialog only once and calls show only when it is not already up, so
        // nested loads do not stack dialogs. Hiding leaves the object in place for the next call.
        // The dialog cannot be cancelled by the user, so every path that shows it must also hide
        // it; each loader listener below does this in its started and its finished callbacks.
        try {
            // Show Progress Dialog
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView tvProgress = (TextView) window.findViewById(R.id.txt_message);
                        tvProgress.setText(getString(R.string.loading));
                        ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
                        // ProgressDrawable replaces the bar's default spinner.
                        progressBar.setIndeterminateDrawable(new ProgressDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Border ImageLoader Listener
     */
    private ImageLoadingListener borderLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            AppLogger.logDebug(tag, "onLoadingStarted");
            showProgress(true);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            AppLogger.logDebug(tag, "onLoadingFailed");
            showProgress(false);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            AppLogger.logDebug(tag, "Image Loaded");
            showProgress(false);
            setBorderDrawable(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            AppLogger.logDebug(tag, "onLoadingCancelled");
            showProgress(false);
        }
    };

    /**
     * Load Border
     */
    private void loadBorder(String file_path) {
        // Loading is asynchronous; this returns at once and the border appears when
        // borderLoadingListener receives the bitmap.
        AppLogger.logDebug(tag, "file_path:" + file_path);
        imageLoader.loadImage(file_path, borderLoadingListener);
    }

    /**
     * Set Border Drawable
     */
    private void setBorderDrawable(final Bitmap bitmap) {
        // The border is set as the frame's foreground, so it is drawn above the background and
        // every sticker and is included when the frame is captured. A new border replaces the old
        // one; a null bitmap leaves the current one in place.
        if (bitmap != null) {
            try {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                photoFrame.setForeground(bitmapDrawable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Alert Dialog
     */
    private AlertDialog alertDialog;

    /**
     * Delete Snap Text
     */
    public void showDeleteSnapTextDialog() {
        // The snap text view is never removed from the layout: a confirmed delete empties its text
        // and makes it invisible, so the next text returned under request code 555 can reuse it.
        // The dialog cannot be dismissed by touching outside; only its two buttons close it.
        try {

            // Dismiss Alert Dialog
            dismissAlertDialog();

            // Get Alert Dialog Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
            // Set Message
            builder.setMessage(R.string.msg_delete_snap_text_view);
            // Set Cancelable Status
            builder.setCancelable(false);
            // Set Positive Button
            builder.setPositiveButton(R.string.btn_del, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            // Dismiss the dialog
                            dialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
                        snapTextView.setTextAndAddView("");
                        if (snapTextView.getVisibility() == View.VISIBLE) {
                            snapTextView.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
            // Set Negative Button
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            // Dismiss the dialog
                            dialog.dismiss();
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                }
            });

            // Create Alert Dialog From Builder
            alertDialog = builder.create();
            // Show Alert Dialog
            alertDialog.show();

            // AlertDialog only creates its buttons when it is shown, so they can be recoloured
            // only after show().
            Button pBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            Button cBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Dismiss Alert Dialog
     */
    private void dismissAlertDialog() {
        // Dismisses the dialog if it is showing, cancels it and empties the slot, so the next
        // dialog starts from a fresh builder.
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    // Dismiss the dialog
                    alertDialog.dismiss();
                }
                // Cancel the dialog
                alertDialog.cancel();
                // Assign alert dialog null
                alertDialog = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Open Shayari Categories, requesting storage permission first
     */
    public void openShayariCategories() {

        // Without storage permission the request is made with REQUEST_PERMISSION_SHAYARI, and
        // onRequestPermissionsResult calls this method again once permission is granted. With
        // permission, the categories screen opens and its result comes back under 888, where it
        // becomes a text sticker.
        if (!hasStoragePermissions()) {
            requestStoragePermissions(AppConstants.REQUEST_PERMISSION_SHAYARI);
        } else {
            try {
                Intent mInIntent = new Intent(getActivity(), ShayariMainCategoryActivity.class);
                startActivityForResultWithAd(getActivity(), mInIntent, 888);
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    }

    /**
     * Pick Photo From Gallery, requesting storage permission first
     */
    public void pickPhoto() {

        // Same permission pattern as openShayariCategories, with REQUEST_PERMISSION_PHOTO; the
        // gallery result comes back under 292.
        if (!hasStoragePermissions()) {
            requestStoragePermissions(AppConstants.REQUEST_PERMISSION_PHOTO);
        } else {
            pickImageFromGallery();
        }
    }

    /**
     * Pick Background, from shayari backgrounds when available, else from gallery
     */
    public void pickBackground() {

        // The background source is chosen in steps. A stored meta_data preference that is
        // non-empty, together with a network, leads to JSON parsing; if the JSON has a non-null
        // shayari_gallery key and the parsed MetaDataCategory has a non-empty background list, the
        // shayari background screen opens under request code 315. Every other case falls back to
        // the gallery picker. A parse error is only logged and opens nothing.
        if (!hasStoragePermissions()) {
            requestStoragePermissions(AppConstants.REQUEST_PERMISSION_BACKGROUND);
        } else {

            String data = AppUtils.getPreferenceString(getActivity(), "meta_data", "");

            if (data.length() != 0 && AppUtils.isNetworkAvailable(getActivity())) {

                String json = AppUtils.getPreferenceString(getActivity(), "meta_data", "");
                AppLogger.logDebug(tag, "meta_data:" + json);

                try {

                    JSONObject jsonObj = new JSONObject(json);

                    if (!jsonObj.isNull("shayari_gallery")) {

                        // TypeToken captures MetaDataCategory as a reflective Type so Gson can
                        // fill an object of that class from the same JSON text.
                        Type type = new TypeToken<MetaDataCategory>() {
                        }.getType();
                        Gson gson = new Gson();

                        MetaDataCategory metaDataCategory = gson.fromJson(json, type);

                        if (metaDataCategory != null && metaDataCategory.shayariBackgroundDataArrayList != null && !metaDataCategory.shayariBackgroundDataArrayList.isEmpty()) {
                            Intent mInIntent = new Intent(getActivity(), ShayariBackgroundActivity.class);
                            // The current paths are handed on when present, so the background
                            // screen can start from the picture already loaded.
                            if (imagePath != null && imagePath.length() != 0) {
                                mInIntent.putExtra("image_path", imagePath);
                            }
                            if (cropPath != null && cropPath.length() != 0) {
                                mInIntent.putExtra("crop_path", cropPath);
                            }
                            startActivityForResultWithAd(getActivity(), mInIntent, 315);
                        } else {
                            pickImageFromGallery();
                        }

                    } else {
                        pickImageFromGallery();
                    }

                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            } else {
                pickImageFromGallery();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer: first the sticker edit bar, then the effect drawer,
        // then the save prompt when there are unsaved changes, and only then the activity closes
        // with RESULT_CANCELED.
        if (stickerEditPanel.getVisibility() == View.VISIBLE) {
            clearSelection();
        } else if (effectDrawer.getVisibility() == View.VISIBLE) {
            effectDrawer.setVisibility(View.GONE);
        } else if (hasUnsavedChanges) {
            clearSelection();
            showSaveChangesDialog();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Ask whether to save or discard the changes
     */
    public void showSaveChangesDialog() {
        // Unlike the delete dialogs, this one can be cancelled by back or an outside touch, which
        // leaves the user on the editor. Save runs the same save-and-share task as the save
        // button; Discard finishes the activity without writing anything.
        try {

            // Dismiss Alert Dialog
            dismissAlertDialog();

            // Get Alert Dialog Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        new SaveAndShareTask().execute(photoFrame);
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        getActivity().finish();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });

            alertDialog = builder.create();
            alertDialog.show();

            Button pBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            Button cBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Call Border Click Listener
     */
    View.OnClickListener borderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Borders come back under request code 312 and are applied by loadBorder.
                hideAllViews(null);
                clearSelection();
                Intent i = new Intent(getActivity(), BorderActivity.class);
                startActivityForResultWithAd(getActivity(), i, 312);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Call Snap Text Listener
     */
    SnapTextListener snapTextListener = new SnapTextListener() {
        // A click and a long click select the snap text in the same way, opening the text edit
        // panel for it.
        @Override
        public void onSnapTextClick(SnapTextView textView) {
            currentView = textView;
            updateEditPanels();
        }

        @Override
        public void onSnapTextLongClick(SnapTextView textView) {
            currentView = textView;
            updateEditPanels();
        }
    };

    /**
     * Call Snap Text Button Click Listener
     */
    View.OnClickListener snapTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current snap text is handed to the keyboard screen so it is edited rather than
            // retyped; the result comes back under 555.
            try {
                hideAllViews(null);
                clearSelection();
                Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
                intent.putExtra("editor_text_arg", snapTextView.getSnapText());
                startActivityForResultWithAd(getActivity(), intent, 555);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Call Shayari Text Button Click Listener
     */
    View.OnClickListener shayariClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                clearSelection();
                openShayariCategories();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Call Texts Button Click Listener
     */
    View.OnClickListener textClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                clearSelection();
                // No starting text is passed, so the keyboard opens empty; the result comes back
                // under 444 and becomes a new text sticker.
                Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
                startActivityForResultWithAd(getActivity(), intent, 444);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Call Add Photo Button Click Listener
     */
    View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                clearSelection();
                pickPhoto();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Call Background Color Click Listener
     */
    View.OnClickListener bgColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                hideAllViews(null);
                clearSelection();
                // The picker opens whether or not the process ad loaded; when it did not, another
                // check is scheduled for a later action.
                checkForProcessAd(new AdCallback() {
                    @Override
                    public void onComplete(boolean isAdLoaded) {
                        if (!isAdLoaded) {
                            scheduleProcessAdCheck();
                        }
                        showColorPicker();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The last background colour chosen, kept so the picker opens on it next time; it starts at
     * the image layer default colour.
     */
    private int selectedColor = ImageEntityView.DEFAULT_LAYER_COLOR;

    /**
     * Show Color Picker For Background Color
     */
    private void showColorPicker() {
        try {
            // Only the OK button applies a colour; a selection inside the grid changes nothing
            // until OK is pressed.
            ColorPickerDialog.create(getActivity())
                    .setTitle(R.string.title_choose_color)
                    .setInitialColor(selectedColor)
                    .setShape(ColorPickerShape.ShapeType.CIRCLE)
                    .setColumns(5)
                    .setOnColorSelectedListener(new ColorSelectListener() {
                        @Override
                        public void onColorSelected(int color) {
                        }
                    })
                    .setPositiveButton(R.string.btn_ok, new ColorPickerCallback() {
                        @Override
                        public void onColorPicked(DialogInterface dialog, int color, Integer[] selectedColors) {
                            dialog.dismiss();
                            // Stored before it is applied so the next picker starts from this
                            // colour even if applying fails.
                            selectedColor = color;
                            AppLogger.logDebug("check", "in textcolor text" + selectedColor);
                            try {
                                hasUnsavedChanges = true;
                                // The picked colour shows through the transparent parts of the
                                // picture.
                                bgImage.setBackgroundColor(selectedColor);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .build()
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Call Background Click Listener
     */
    View.OnClickListener bgPickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                clearSelection();
                pickBackground();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Call Save Button Click Listener
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The selection is cleared before capture so the edit bars and panels are closed
                // when the frame is drawn into the bitmap.
                hideAllViews(null);
                clearSelection();
                // Start Async Task For Save And Share.
                new SaveAndShareTask().execute(photoFrame);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Save Image File Name
     */
    private String saveFileName = "TShirt Photo Editor_" + System.currentTimeMillis() / 1000;

    /**
     * Save And Share Task
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveAndShareTask extends AsyncTask<FrameLayout, Void, String> {
        // Image Quality
        private int quality = 100;
        // Image Format
        private String imageFormat = "jpg";

        @Override
        protected String doInBackground(FrameLayout... frameLayouts) {

            // Save FrameLayout As Bitmap File and return its path.
            return saveLayoutAsImage(frameLayouts);
        }

        @Override
        protected void onPostExecute(String imagePath) {
            // Share Saved Image.
            shareSavedImage(imagePath);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        /**
         * Save FrameLayout As Bitmap
         */
        protected String saveLayoutAsImage(FrameLayout... frameLayouts) {

            // Initialize Image Path String Storage.
            String imagePath = null;

            try {

                // Capture FrameLayout As Bitmap
                Bitmap bitmap = AppUtils.captureLayout(frameLayouts[0]);

                // Check If Bitmap is not null or not.
                if (bitmap != null) {

                    // Save Bitmap In Phone Directory, & Get File Path.
                    imagePath = AppUtils.saveBitmap(getActivity(), bitmap, saveFileName, quality, imageFormat);

                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }

            // return file path
            return imagePath;
        }

        /**
         * Share Saved Image File
         */
        protected void shareSavedImage(String imagePath) {

            super.onPostExecute(imagePath);

            try {

                showProgress(false);

                // The share screen is opened only with a non-empty path; it reports back under
                // 666, where anything but RESULT_OK makes onActivityResult delete the saved file.
                if (imagePath != null && imagePath.length() != 0) {

                    Intent mInIntent = new Intent(getActivity(), ShareActivity.class);
                    mInIntent.putExtra("image_uri", imagePath);
                    mInIntent.putExtra("from_main", true);
                    startActivityForResultWithAd(getActivity(), mInIntent, 666);

                }

            } catch (Exception e) {
                // This message is shown only when opening the share screen throws; an empty path
                // shows no message.
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                AppLogger.logException(e);
            }

        }
    }

    /**
     * Call Tattoos Button Click Listener
     */
    View.OnClickListener tattoosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                clearSelection();
                hideAllViews(null);
                Intent mInIntent = new Intent(getActivity(), TattoosActivity.class);
                // Tattoos come back under 316 and, like stickers, are added as image stickers
                // through addStickerFromPath.
                startActivityForResultWithAd(getActivity(), mInIntent, 316);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Call Sticker Button Click Listener
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                clearSelection();
                Intent i = new Intent(getActivity(), StickerActivity.class);
                // Stickers come back under 311.
                startActivityForResultWithAd(getActivity(), i, 311);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Sticker Container
     */
    protected FrameLayout stickerContainer;

    /**
     * Sticker Action Listener
     */
    View.OnClickListener stickerActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The snap text gets its own dialog because it is emptied and hidden rather than
            // removed; every other selected overlay is removed from stickerContainer.
            if (v == deleteButton) {

                if (currentView != null && currentView instanceof SnapTextView) {
                    showDeleteSnapTextDialog();
                } else if (currentView != null) {
                    showDeleteStickerDialog(getActivity());
                }

            } else if (v == visibleButton) {

                // For each overlay type the button flips the edit panel and the overlay's stored
                // view visibility together and sets the matching eye icon, then makes sure the
                // other panel is hidden. updateEditPanels reads that stored visibility on the next
                // selection. With no selection, or an unknown type, the selection is cleared
                // instead.
                if (currentView != null) {

                    if (currentView instanceof TextEntityView) {

                        TextEntityView textEntityView = ((TextEntityView) currentView);

                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            textEntityView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            visibleButton.setImageResource(R.drawable.ic_menu_visible);
                            textEntityView.setViewVisibility(View.VISIBLE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);

                        }
                    } else if (currentView instanceof ImageEntityView) {

                        ImageEntityView imageEntityView = ((ImageEntityView) currentView);

                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                            visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            imageEntityView.setViewVisibility(View.GONE);
                        } else {
                            imageEditPanel.setVisibility(View.VISIBLE);
                            visibleButton.setImageResource(R.drawable.ic_menu_visible);
                            imageEntityView.setViewVisibility(View.VISIBLE);
                        }
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                        }
                    } else if (currentView instanceof SnapTextView) {

                        SnapTextView mTextStickerView = ((SnapTextView) currentView);

                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                            mTextStickerView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            visibleButton.setImageResource(R.drawable.ic_menu_visible);
                            mTextStickerView.setViewVisibility(View.VISIBLE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);

                        }
                    } else {
                        clearSelection();
                    }
                } else {
                    clearSelection();
                }

            } else if (v == closeStickerButton) {
                clearSelection();
            }
        }
    };

    /**
     * Opacity Seek Change Listener
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean changedByUser) {
            // Progress is turned into a view alpha by dividing the stored layer alpha by 255, so
            // 255 gives full opacity and 128 gives 128 / 255, about 0.50. Only changes made by the
            // user are applied, so the setProgress calls in updateEditPanels, which load an
            // overlay's stored alpha into the bar, do not write it back.
            switch (seekBar.getId()) {
                case R.id.opacity_seek:

                    if (changedByUser) {

                        if (currentView != null && currentView instanceof TextEntityView) {

                            TextEntityView mTextStickerView = (TextEntityView) currentView;
                            mTextStickerView.setLayerAlpha(progress);
                            mTextStickerView.setAlpha(mTextStickerView.getLayerAlpha() / 255f);

                        } else if (currentView != null && currentView instanceof SnapTextView) {

                            SnapTextView mTextStickerView = (SnapTextView) currentView;
                            mTextStickerView.setLayerAlpha(progress);
                            mTextStickerView.setAlpha(mTextStickerView.getLayerAlpha() / 255f);

                        }

                    }

                    break;
                case R.id.sb_alpha:

                    if (changedByUser) {
                        // sb_alpha acts only on image stickers; with a text overlay selected it
                        // does nothing.
                        if (currentView != null && currentView instanceof ImageEntityView) {
                            ImageEntityView mStickerView = (ImageEntityView) currentView;
                            mStickerView.setLayerAlpha(progress);
                            mStickerView.setAlpha(mStickerView.getLayerAlpha() / 255f);
                        }
                    }

                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Touch Listener
     */
    TouchCallback touchListener = new TouchCallback() {

        @Override
        public void onViewTouched(View v, MotionEvent event) {

            AppLogger.logDebug(tag, "::myTouchListener :: " + event.getAction());

            currentView = v;

            switch (event.getAction() & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    updateEditPanels();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Close Effect Draw Button Listener
     */
    View.OnClickListener closeEffectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only hides the drawer; the filter list and the chosen filter stay as they are.
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Update Edit Panels
     */
    private void updateEditPanels() {

        // Selecting an overlay counts as a change, so back after a selection always shows the save
        // prompt.
        hasUnsavedChanges = true;

        // The effect drawer is closed whenever an overlay is selected.
        hideAllViews(null);

        // For each of the three overlay types the matching edit panel opens unless the overlay's
        // stored visibility is GONE, the other panel is hidden, the sticker edit bar is shown and
        // the matching seek bar is set to the overlay's layer alpha. A selected view of any other
        // type, or none, clears the selection and hides every panel.
        if (currentView != null) {

            if (currentView instanceof TextEntityView) {

                TextEntityView mTextStickerView = (TextEntityView) currentView;

                // The entity's stored view visibility, which clearSelection and the visible button
                // set, decides whether its edit panel opens and which eye icon is shown.
                if (mTextStickerView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    visibleButton.setImageResource(R.drawable.ic_menu_visible);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE)
                    imageEditPanel.setVisibility(View.GONE);

                if (stickerEditPanel.getVisibility() == View.GONE)
                    stickerEditPanel.setVisibility(View.VISIBLE);

                // The seek bar is set from the overlay, not the other way round; seekBarListener
                // ignores this change because it is not made by the user.
                opacitySeek.setProgress(mTextStickerView.getLayerAlpha());

            } else if (currentView instanceof ImageEntityView) {

                ImageEntityView mStickerView = (ImageEntityView) currentView;

                if (mStickerView.getViewVisibility() == View.GONE) {
                    imageEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    imageEditPanel.setVisibility(View.VISIBLE);
                    visibleButton.setImageResource(R.drawable.ic_menu_visible);
                }

                if (textEditPanel.getVisibility() == View.VISIBLE)
                    textEditPanel.setVisibility(View.GONE);

                if (stickerEditPanel.getVisibility() == View.GONE)
                    stickerEditPanel.setVisibility(View.VISIBLE);

                alphaSeek.setProgress(mStickerView.getLayerAlpha());

            } else if (currentView instanceof SnapTextView) {

                SnapTextView mTextStickerView = (SnapTextView) currentView;

                if (mTextStickerView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    visibleButton.setImageResource(R.drawable.ic_menu_visible);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE)
                    imageEditPanel.setVisibility(View.GONE);

                if (stickerEditPanel.getVisibility() == View.GONE)
                    stickerEditPanel.setVisibility(View.VISIBLE);

                opacitySeek.setProgress(mTextStickerView.getLayerAlpha());

            } else {

                // Views of other types cannot be edited, so the selection is dropped.
                currentView = null;
                visibleButton.setImageResource(R.drawable.ic_menu_visible);

                if (textEditPanel.getVisibility() == View.VISIBLE)
                    textEditPanel.setVisibility(View.GONE);

                if (imageEditPanel.getVisibility() == View.VISIBLE)
                    imageEditPanel.setVisibility(View.GONE);

                if (stickerEditPanel.getVisibility() == View.VISIBLE)
                    stickerEditPanel.setVisibility(View.GONE);

            }

        } else {

            currentView = null;
            visibleButton.setImageResource(R.drawable.ic_menu_visible);

            if (textEditPanel.getVisibility() == View.VISIBLE)
                textEditPanel.setVisibility(View.GONE);

            if (imageEditPanel.getVisibility() == View.VISIBLE)
                imageEditPanel.setVisibility(View.GONE);

            if (stickerEditPanel.getVisibility() == View.VISIBLE)
                stickerEditPanel.setVisibility(View.GONE);

        }

    }

    /**
     * Shown for text stickers and the snap text; its buttons are wired in bindTextEntityButtons.
     */
    protected View textEditPanel;
    /**
     * Image Entity Edit Panel
     */
    protected View imageEditPanel;
    /**
     * Drives the alpha of text stickers and the snap text.
     */
    protected SeekBar opacitySeek;
    protected FontManager fontManager;
    /**
     * The overlay being edited, or null; touches, snap text clicks and the 555 result set it,
     * clearSelection and the delete dialog clear it, and every edit action checks its type before
     * acting.
     */
    protected View currentView;
    /**
     * Drives the alpha of image stickers.
     */
    private SeekBar alphaSeek;
    private SnapTextView snapTextView;
    private LinearLayout stickerEditPanel;
    private ImageView deleteButton;
    private ImageView visibleButton;
    private ImageView closeStickerButton;

    /**
     * Hide the effect drawer unless it is the given view
     */
    public void hideAllViews(View exclude) {

        // Only the effect drawer is managed here; with an excluded view it is hidden unless it is
        // that view, and with null it is always hidden when visible.
        if (exclude != null) {

            if (exclude != effectDrawer) {
                if (effectDrawer.getVisibility() == View.VISIBLE) {
                    effectDrawer.setVisibility(View.GONE);
                }
            }
        } else {

            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Delete Selected Sticker
     */
    public void showDeleteStickerDialog(Activity activity) {
        // A confirmed delete removes the selected view from stickerContainer, drops the selection
        // and closes the edit bars; Cancel leaves everything in place. The activity argument
        // supplies the dialog context and button colours.
        try {

            // Dismiss Alert Dialog
            dismissAlertDialog();

            // Get Alert Dialog Builder
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity));
            // Set Message
            builder.setMessage(R.string.msg_delete_sticker_text_view);
            // Set Cancelable Status
            builder.setCancelable(false);
            // Set Positive Button
            builder.setPositiveButton(R.string.btn_del, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            // Dismiss the dialog
                            dialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
                        if (currentView != null) {
                            stickerContainer.removeView(currentView);
                            currentView = null;
                        }
                        clearSelection();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
            // Set Negative Button
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            // Dismiss the dialog
                            dialog.dismiss();
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                }
            });

            // Create Alert Dialog From Builder
            alertDialog = builder.create();
            // Show Alert Dialog
            alertDialog.show();

            Button pBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pBtn.setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
            Button cBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cBtn.setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Add Sticker
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addImageSticker(final Bitmap imageBitmap) {

        // The change is marked before the view exists, since the creation below only runs later.
        hasUnsavedChanges = true;

        // Posting queues the view's creation on the container's UI thread message queue, after
        // work already waiting there.
        stickerContainer.post(new Runnable() {
            @Override
            public void run() {

                // The sticker is centred in the container at its natural size, and its touch
                // listener reports to touchListener so touching it selects it.
                final ImageEntityView stickerImage = new ImageEntityView(getActivity());
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                stickerImage.setLayoutParams(lp);
                stickerImage.setImageBitmap(imageBitmap);

                stickerImage.setOnTouchListener(stickerImage.createTouchListener(touchListener));

                stickerContainer.addView(stickerImage);

            }
        });
    }

    /**
     * Add Text Sticker
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void addTextSticker(final String font_text) {

        // font_text is the text itself, not a file: it goes straight into the sticker. Empty or
        // null input adds nothing. Each font setter stores a value on the entity and the TextView
        // setter that follows applies it; later edits read the stored values, so the defaults set
        // here (the theme text colour, 20 dip, the default font) are their starting point.
        if (font_text != null && font_text.length() != 0) {

            hasUnsavedChanges = true;

            stickerContainer.post(new Runnable() {
                @Override
                public void run() {

                    final TextEntityView mTextStickerView = new TextEntityView(getActivity());
                    FrameLayout.LayoutParams lp =
                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    mTextStickerView.setLayoutParams(lp);
                    mTextStickerView.setFontText(font_text);
                    mTextStickerView.setText(mTextStickerView.getFontText());
                    // The padding is in pixels, as TextView.setPadding takes it.
                    mTextStickerView.setPadding(5, 5, 5, 5);
                    mTextStickerView.setFontColor(ContextCompat.getColor(getActivity(), R.color.txt_clr_splash));
                    mTextStickerView.setTextColor(mTextStickerView.getFontColor());
                    mTextStickerView.setFontSize(20);
                    mTextStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextStickerView.getFontSize());
                    mTextStickerView.setFontTypeface(fontManager.getDefaultFontName());
                    mTextStickerView.setTypeface(fontManager.getTypeface(mTextStickerView.getFontTypeface()));

                    mTextStickerView.setOnTouchListener(mTextStickerView.createTouchListener(touchListener));

                    stickerContainer.addView(mTextStickerView);

                }
            });

        }
    }

    /**
     * Bind Text Entity Buttons
     */
    private void bindTextEntityButtons() {

        // Each panel button only forwards to a method that checks currentView's type itself, so a
        // button pressed with the wrong kind of selection does nothing.
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseFontSize();
            }
        });

        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseFontSize();
            }
        });

        findViewById(R.id.text_entity_color_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextColor();
            }
        });

        findViewById(R.id.text_entity_font_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFont();
            }
        });

        findViewById(R.id.text_entity_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText();
            }
        });

        findViewById(R.id.text_entity_font_texture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTexture();
            }
        });

        findViewById(R.id.text_entity_bring_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bringTextToFront();
            }
        });

        // For Sticker
        findViewById(R.id.image_entity_color_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeImageColor();
            }
        });

        findViewById(R.id.image_entity_bring_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bringImageToFront();
            }
        });

        findViewById(R.id.image_entity_color_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetImageColor();
            }
        });
    }

    /**
     * Increase Text Size
     */
    private void increaseFontSize() {
        // Grows by a step of 2 and reapplies the size in dip. Text stickers go through
        // setTextSize, while the snap text has its own size setter.
        if (currentView != null && currentView instanceof TextEntityView) {
            TextEntityView mTextStickerView = ((TextEntityView) currentView);
            mTextStickerView.increaseFontSize(2);
            mTextStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextStickerView.getFontSize());
            AppLogger.logDebug(tag, "TextSize::" + mTextStickerView.getTextSize());
        } else if (currentView != null && currentView instanceof SnapTextView) {
            SnapTextView mTextStickerView = ((SnapTextView) currentView);
            mTextStickerView.increaseFontSize(2);
            mTextStickerView.setSnapTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextStickerView.getFontSize());
            AppLogger.logDebug(tag, "TextSize::" + mTextStickerView.getSnapTextSize());
        }
    }

    /**
     * Decrease Text Size
     */
    private void decreaseFontSize() {
        // Mirror of increaseFontSize with a step of 2 downward; any lower limit is left to the
        // entity's decreaseFontSize.
        if (currentView != null && currentView instanceof TextEntityView) {
            TextEntityView mTextStickerView = ((TextEntityView) currentView);
            mTextStickerView.decreaseFontSize(2);
            mTextStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextStickerView.getFontSize());
            AppLogger.logDebug(tag, "TextSize::" + mTextStickerView.getTextSize());
        } else if (currentView != null && currentView instanceof SnapTextView) {
            SnapTextView mTextStickerView = ((SnapTextView) currentView);
            mTextStickerView.decreaseFontSize(2);
            mTextStickerView.setSnapTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextStickerView.getFontSize());
            AppLogger.logDebug(tag, "TextSize::" + mTextStickerView.getSnapTextSize());
        }
    }

    /**
     * Change Text Color
     */
    private void changeTextColor() {
        // The picker opens after the ad check and starts on the selected text's colour, or on the
        // image layer default when nothing fitting is selected. currentView is read again when OK
        // is pressed, so the colour goes to whatever is selected then.
        checkForProcessAd(new AdCallback() {
            @Override
            public void onComplete(boolean isAdLoaded) {

                if (!isAdLoaded) {
                    scheduleProcessAdCheck();
                }

                int initColor = ImageEntityView.DEFAULT_LAYER_COLOR;

                try {
                    if (currentView != null && currentView instanceof TextEntityView) {
                        TextEntityView mTextStickerView = ((TextEntityView) currentView);
                        initColor = mTextStickerView.getFontColor();
                    } else if (currentView != null && currentView instanceof SnapTextView) {
                        SnapTextView mTextStickerView = ((SnapTextView) currentView);
                        initColor = mTextStickerView.getSnapTextColor();
                    }

                    ColorPickerDialog.create(getActivity())
                            .setTitle(R.string.select_color)
                            .setInitialColor(initColor)
                            .setShape(ColorPickerShape.ShapeType.CIRCLE)
                            .setColumns(5)
                            .setPositiveButton(R.string.btn_ok, new ColorPickerCallback() {
                                @Override
                                public void onColorPicked(DialogInterface dialog, int color, Integer[] selectedColors) {
                                    try {
                                        if (currentView != null && currentView instanceof TextEntityView) {
                                            TextEntityView mTextStickerView = ((TextEntityView) currentView);
                                            mTextStickerView.setFontColor(color);
                                            // Stored on the entity first so a later picker and the
                                            // texture reset in loadTextureFromPath start from this
                                            // colour.
                                            mTextStickerView.setTextColor(mTextStickerView.getFontColor());
                                        } else if (currentView != null && currentView instanceof SnapTextView) {
                                            SnapTextView mTextStickerView = ((SnapTextView) currentView);
                                            mTextStickerView.setSnapTextColor(color);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .build()
                            .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });
    }

    /**
     * Change Font of Text
     */
    private void changeFont() {
        // The dialog lists the font names from fontManager; the tapped position indexes the same
        // list, so position 2 sets the third name in fontNames.
        checkForProcessAd(new AdCallback() {
            @Override
            public void onComplete(boolean isAdLoaded) {

                if (!isAdLoaded) {
                    scheduleProcessAdCheck();
                }

                try {
                    final List<String> fontNames = fontManager.getFontNames();
                    final FontAdapter adapter = new FontAdapter(getActivity(), fontNames, fontManager);
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
                    builder.setTitle(R.string.select_font);
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentView != null && currentView instanceof TextEntityView) {
                                TextEntityView mTextStickerView = ((TextEntityView) currentView);
                                mTextStickerView.setFontTypeface(fontNames.get(which));
                                mTextStickerView.setTypeface(fontManager.getTypeface(mTextStickerView.getFontTypeface()));
                            } else if (currentView != null && currentView instanceof SnapTextView) {
                                SnapTextView mTextStickerView = ((SnapTextView) currentView);
                                mTextStickerView.setSnapTextTypeface(fontNames.get(which));
                                mTextStickerView.setSnapTextTypeface(fontManager.getTypeface(mTextStickerView.getFontTypeface()));
                            }
                        }
                    });
                    builder.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Edit Text
     */
    private void editText() {
        // Text stickers are edited under 777, where the result replaces their text; the snap text
        // uses 555, the same code as adding it.
        if (currentView != null && currentView instanceof TextEntityView) {
            TextEntityView mTextStickerView = ((TextEntityView) currentView);
            Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
            intent.putExtra("editor_text_arg", mTextStickerView.getFontText());
            startActivityForResultWithAd(getActivity(), intent, 777);
        } else if (currentView != null && currentView instanceof SnapTextView) {
            SnapTextView mTextStickerView = ((SnapTextView) currentView);
            Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
            intent.putExtra("editor_text_arg", mTextStickerView.getSnapText());
            startActivityForResultWithAd(getActivity(), intent, 555);
        }
    }

    /**
     * Change Texture
     */
    private void changeTexture() {
        // Both text types open the same texture screen under 317; the texture is later applied to
        // whatever is selected when the result arrives.
        if (currentView != null && currentView instanceof TextEntityView) {
            Intent i = new Intent(getActivity(), TextureActivity.class);
            startActivityForResultWithAd(getActivity(), i, 317);
        } else if (currentView != null && currentView instanceof SnapTextView) {
            Intent i = new Intent(getActivity(), TextureActivity.class);
            startActivityForResultWithAd(getActivity(), i, 317);
        }
    }

    /**
     * Bring text sticker to front, or change the snap text background color
     */
    private void bringTextToFront() {
        // For a text sticker the button raises it above its siblings in stickerContainer and
        // redraws the container; for the snap text, which is not in that container, the same
        // button opens its background colour picker instead.
        if (currentView != null && currentView instanceof TextEntityView) {
            ((TextEntityView) currentView).bringToFront();
            stickerContainer.invalidate();
        } else if (currentView != null && currentView instanceof SnapTextView) {
            changeTextBackgroundColor();
        }
    }

    /**
     * Change Text Background Color
     */
    private void changeTextBackgroundColor() {
        // The picker starts on the snap text's current background colour and applies the picked
        // colour only if the snap text is still selected on OK.
        checkForProcessAd(new AdCallback() {
            @Override
            public void onComplete(boolean isAdLoaded) {

                if (!isAdLoaded) {
                    scheduleProcessAdCheck();
                }

                int initialColor = ImageEntityView.DEFAULT_LAYER_COLOR;

                try {

                    if (currentView != null && currentView instanceof SnapTextView) {
                        SnapTextView mTextStickerView = ((SnapTextView) currentView);
                        initialColor = mTextStickerView.getSnapTextBackgroundColor();
                    }

                    ColorPickerDialog.create(getActivity())
                            .setTitle(R.string.select_color)
                            .setInitialColor(initialColor)
                            .setShape(ColorPickerShape.ShapeType.CIRCLE)
                            .setColumns(5)
                            .setPositiveButton(R.string.btn_ok, new ColorPickerCallback() {
                                @Override
                                public void onColorPicked(DialogInterface dialog, int color, Integer[] selectedColors) {

                                    try {
                                        if (currentView != null && currentView instanceof SnapTextView) {
                                            SnapTextView mTextStickerView = ((SnapTextView) currentView);
                                            mTextStickerView.setSnapTextBackgroundColor(color);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .build()
                            .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Load Texture
     */
    private void loadTextureFromPath(String texture_path) {

        // Any other texture path is loaded asynchronously, with the progress dialog up while it
        // loads, and then applied by applyTextTexture to the text selected at that moment.
        if (texture_path != null && texture_path.length() != 0) {

            AppLogger.logDebug(tag, "image_path:" + texture_path);

            // This one asset is the "none" entry: it takes the texture off the selected text, which
            // shows its font colour again.
            if (texture_path.equalsIgnoreCase("assets://border_00.png")) {

                try {

                    if (currentView != null && currentView instanceof TextEntityView) {
                        TextEntityView mTextStickerView = ((TextEntityView) currentView);
                        // Removing the shader and setting the stored font colour again brings back
                        // plain coloured text.
                        mTextStickerView.getPaint().setShader(null);
                        mTextStickerView.setTextColor(mTextStickerView.getFontColor());
                        mTextStickerView.invalidate();
                    } else if (currentView != null && currentView instanceof SnapTextView) {
                        ((SnapTextView) currentView).setSnapTextBitmapShader(null);

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {

                imageLoader.loadImage(texture_path, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        AppLogger.logDebug(tag, "onLoadingStarted");
                        showProgress(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        AppLogger.logDebug(tag, "onLoadingFailed");
                        showProgress(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        AppLogger.logDebug(tag, "Image Loaded");
                        showProgress(false);
                        applyTextTexture(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        AppLogger.logDebug(tag, "onLoadingCancelled");
                        showProgress(false);
                    }
                });
            }
        }
    }

    /**
     * Raises the selected image sticker above the other children of stickerContainer and redraws
     * the container.
     */
    private void bringImageToFront() {
        if (currentView != null && currentView instanceof ImageEntityView) {
            ((ImageEntityView) currentView).bringToFront();
            stickerContainer.invalidate();
        }
    }

    /**
     * Reset Color Filter
     */
    private void resetImageColor() {
        // Clears the tint and stores the default colour again, so the next colour picker opens on
        // the default.
        if (currentView != null && currentView instanceof ImageEntityView) {
            ImageEntityView mStickerView = (ImageEntityView) currentView;
            mStickerView.setColorFilter(null);
            mStickerView.setLayerColor(ImageEntityView.DEFAULT_LAYER_COLOR);
        }
    }

    /**
     * Change Color Filter
     */
    private void changeImageColor() {
        // Opens the picker only when an image sticker is selected, starting on its stored layer
        // colour; OK hands the colour to applyImageColorFilter.
        checkForProcessAd(new AdCallback() {
            @Override
            public void onComplete(boolean isAdLoaded) {

                if (!isAdLoaded) {
                    scheduleProcessAdCheck();
                }

                try {
                    if (currentView != null && currentView instanceof ImageEntityView) {
                        ImageEntityView mStickerView = ((ImageEntityView) currentView);
                        int initialColor = mStickerView.getLayerColor();
                        ColorPickerDialog.create(getActivity())
                                .setTitle(R.string.select_color)
                                .setInitialColor(initialColor)
                                .setShape(ColorPickerShape.ShapeType.CIRCLE)
                                .setColumns(5)
                                .setPositiveButton(R.string.btn_ok, new ColorPickerCallback() {
                                    @Override
                                    public void onColorPicked(DialogInterface dialog, int color, Integer[] selectedColors) {
                                        try {
                                            applyImageColorFilter(color);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .build()
                                .show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Update Color Filter
     */
    public void applyImageColorFilter(int color) {
        // SRC_ATOP paints the colour only where the sticker has pixels, so its outline and
        // transparent areas are kept. The colour is also stored as the layer colour for the next
        // picker. The cast expects an image sticker; anything else throws, which is caught and
        // printed.
        try {

            if (currentView != null) {

                AppLogger.logDebug(tag, "updateStickerImageColorFilter currentStickerView != null");
                ImageEntityView mStickerView = (ImageEntityView) currentView;
                mStickerView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                mStickerView.setLayerColor(color);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Apply Text Texture
     */
    private void applyTextTexture(Bitmap bitmap) {
        // REPEAT tiles the texture in both directions across the text. The view is moved to a
        // software layer before the shader is set on its paint, and the shader then replaces the
        // font colour until the none texture takes it off again. A null bitmap changes nothing.
        if (bitmap != null) {
            try {

                if (currentView != null && currentView instanceof TextEntityView) {
                    TextEntityView mTextStickerView = ((TextEntityView) currentView);
                    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mTextStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    mTextStickerView.getPaint().setShader(bitmapShader);
                    mTextStickerView.invalidate();
                } else if (currentView != null && currentView instanceof SnapTextView) {
                    SnapTextView mTextStickerView = ((SnapTextView) currentView);
                    mTextStickerView.setSnapTextBitmapShader(bitmap);
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Hide Edit Panels And Clear The Selected View
     */
    public void clearSelection() {

        // Every branch hides all three panels and every path ends with currentView set to null.
        // When a text or image sticker's own panel was still open, its stored visibility is also
        // set to GONE and the invisible icon shown, which updateEditPanels reads on the next
        // selection.
        if (currentView != null) {

            if (currentView instanceof TextEntityView) {

                TextEntityView mTextStickerView = ((TextEntityView) currentView);

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                    mTextStickerView.setViewVisibility(View.GONE);
                }

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);

                }

                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }

            } else if (currentView instanceof ImageEntityView) {

                ImageEntityView mStickerView = ((ImageEntityView) currentView);

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                    visibleButton.setImageResource(R.drawable.ic_menu_invisible);
                    mStickerView.setViewVisibility(View.GONE);
                }

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }

                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }

            } else {

                // The snap text and any other view get only the icon change; their stored
                // visibility is left alone.
                visibleButton.setImageResource(R.drawable.ic_menu_invisible);

                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);

                }

                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);

                }

                if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                    stickerEditPanel.setVisibility(View.GONE);
                }
            }

        } else {


            visibleButton.setImageResource(R.drawable.ic_menu_invisible);

            if (textEditPanel.getVisibility() == View.VISIBLE) {
                textEditPanel.setVisibility(View.GONE);

            }

            if (imageEditPanel.getVisibility() == View.VISIBLE) {
                imageEditPanel.setVisibility(View.GONE);

            }

            if (stickerEditPanel.getVisibility() == View.VISIBLE) {
                stickerEditPanel.setVisibility(View.GONE);
            }

        }

        currentView = null;
    }

    /**
     * Add Sticker From Sticker Path
     */
    public void addStickerFromPath(String sticker_path) {

        // Serves both stickers and tattoos; the progress dialog covers the load and only a
        // non-null bitmap is added.
        AppLogger.logDebug(tag, "sticker_path:" + sticker_path);

        imageLoader.loadImage(sticker_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showProgress(false);
                if (loadedImage != null) {
                    AppLogger.logDebug(tag, " photoImg.getHeight():" + loadedImage.getHeight());
                    AppLogger.logDebug(tag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addImageSticker(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }
        });
    }

    /**
     * Load Background Image
     */
    private void loadBackgroundImage(String file_path) {

        AppLogger.logDebug(tag, "file_path:" + file_path);

        // The target size is the display size in pixels, for example 1080 by 1920, so the loader
        // decodes a bitmap that fits the screen instead of the full-size file.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float maxHeight = metrics.heightPixels;
        float maxWidth = metrics.widthPixels;

        AppLogger.logDebug(tag, "maxWidth:" + Math.round(maxWidth));
        AppLogger.logDebug(tag, "maxHeight:" + Math.round(maxHeight));

        ImageSize targetSize = new ImageSize(Math.round(maxWidth), Math.round(maxHeight)); // result Bitmap will be fit to this size

        imageLoader.loadImage(file_path, targetSize, backgroundLoadingListener);

    }

    /**
     * Setup Background
     */
    private void setupBackground(final Bitmap bitmap) {

        // The bitmap is kept as originalBitmap at once, but scaling, resizing the frame and
        // display wait 1500 ms with the progress dialog up. scaleBitmapToFit takes the frame size
        // from photoFrame on its first call, which is zero until the frame has been laid out. A
        // null bitmap only shows the failure message.
        if (bitmap != null) {
            try {

                AppLogger.logDebug(tag, "bitmapWidth:" + bitmap.getWidth());
                AppLogger.logDebug(tag, "bitmapHeight:" + bitmap.getHeight());

                // Set unsaved changes boolean true
                hasUnsavedChanges = true;

                // Set original bitmap
                originalBitmap = bitmap;
                showProgress(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        showProgress(false);

                        // Falls back to the unscaled bitmap when scaling gives nothing.
                        scaledBitmap = scaleBitmapToFit();

                        if (scaledBitmap == null) {
                            scaledBitmap = originalBitmap;
                        }

                        // The frame, the sticker container and the background view all take the
                        // scaled bitmap's size and are centred, so stickers sit on exactly the
                        // area that is captured when saving.
                        FrameLayout.LayoutParams lp =
                                new FrameLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
                        lp.gravity = Gravity.CENTER;
                        photoFrame.setLayoutParams(lp);
                        stickerContainer.setLayoutParams(lp);
                        bgImage.setLayoutParams(lp);

                        // copy bitmap
                        workingBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        bgImage.setImageBitmap(workingBitmap);

                        if (filterAdapter != null) {
                            // A new background is shown unfiltered, so the filter list's selection
                            // is moved back to its first entry, the normal one.
                            filterAdapter.setSelectedPosition(0);
                        }

                        bgImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));

                    }
                }, 1500);


            } catch (Exception ex) {
                showProgress(false);
                ex.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        } else {
            showProgress(false);
            Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Background ImageLoader Listener
     */
    private ImageLoadingListener backgroundLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            AppLogger.logDebug(tag, "onLoadingStarted");
            showProgress(true);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            AppLogger.logDebug(tag, "onLoadingFailed");
            showProgress(false);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            AppLogger.logDebug(tag, "Image Loaded");
            showProgress(false);
            setupBackground(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            AppLogger.logDebug(tag, "onLoadingCancelled");
            showProgress(false);
        }
    };

    /**
     * Original loaded bitmap
     */
    private Bitmap originalBitmap;
    /**
     * Bitmap scale to Fit
     */
    private Bitmap scaledBitmap;
    /**
     * Bitmap working, bitmap to display for filter
     */
    private Bitmap workingBitmap;

    /**
     * Scale Bitmap To Fit Image Frame
     */
    public Bitmap scaleBitmapToFit() {

        // The frame size is read from photoFrame only while the cached value is zero.
        // setupBackground later shrinks photoFrame to each picture, so caching keeps the first
        // measured area as the limit for later backgrounds.
        int imageHeight = originalBitmap.getHeight();
        int imageWidth = originalBitmap.getWidth();

        if (frameHeight == 0) {
            frameHeight = photoFrame.getHeight();
        }

        if (frameWidth == 0) {
            frameWidth = photoFrame.getWidth();
        }

        int maxHeight = frameHeight;
        int maxWidth = frameWidth;

        // The picture keeps its proportions and grows or shrinks until one side meets the limit,
        // using integer division. In a 1000 by 1500 frame, a 2000 by 1000 image gets height 1000 *
        // 1000 / 2000 = 500, which fits, so it becomes 1000 by 500. A 1200 by 1000 image in a 1000
        // by 800 frame gets height 833, which is over 800, so width becomes 800 * 1000 / 833 = 960
        // and the result is 960 by 800.
        if (imageWidth >= imageHeight) {

            int newHeight = imageHeight * maxWidth / imageWidth;

            if (newHeight > maxHeight) {
                maxWidth = maxHeight * maxWidth / newHeight;
            } else {
                maxHeight = newHeight;
            }
        } else {

            // Portrait case, the same rule with the sides swapped: a 1000 by 3000 image in a 1000
            // by 1500 frame gets width 1000 * 1500 / 3000 = 500 and becomes 500 by 1500.
            int newWidth = imageWidth * maxHeight / imageHeight;

            if (newWidth > maxWidth) {
                maxHeight = maxWidth * maxHeight / newWidth;
            } else {
                maxWidth = newWidth;
            }
        }

        // Passing false skips bilinear filtering during the resize.
        return Bitmap.createScaledBitmap(originalBitmap, maxWidth, maxHeight, false);

    }

    /**
     * Frame Size
     */
    private int frameWidth, frameHeight;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The permission is checked again instead of reading grantResults, and the original action
        // is repeated only when it is now held; a refusal does nothing.
        if (requestCode == AppConstants.REQUEST_PERMISSION_SHAYARI) {
            if (hasStoragePermissions()) {
                openShayariCategories();
            }
        } else if (requestCode == AppConstants.REQUEST_PERMISSION_BACKGROUND) {
            if (hasStoragePermissions()) {
                pickBackground();
            }
        } else if (requestCode == AppConstants.REQUEST_PERMISSION_PHOTO) {
            if (hasStoragePermissions()) {
                pickPhoto();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 666 is the share screen: RESULT_OK closes this editor with RESULT_OK too;
        // any other result deletes the image file that was saved for sharing, when its path comes
        // back.
        if (requestCode == 666) {

            if (resultCode == RESULT_OK) {

                setResult(RESULT_OK);
                finish();

            } else {

                try {
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_uri")) {

                        String image_path = data.getStringExtra("image_uri");

                        if (image_path != null && image_path.length() != 0) {
                            File imageFile = new File(image_path);
                            AppUtils.deleteImageFile(getActivity(), imageFile);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if (requestCode == 888) {

            // The shayari text returned from the category screen becomes a new text sticker.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                String shayari_path = data.getStringExtra("shayari_path");
                if (shayari_path != null && shayari_path.length() != 0) {
                    try {
                        AppLogger.logDebug(tag, "shayari_path:" + shayari_path);
                        addTextSticker(shayari_path);
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            }

        } else if (requestCode == 444) {

            // Text typed in the empty keyboard opened by the text button becomes a new text
            // sticker.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
                String image_path = data.getStringExtra("edit_text_path");
                if (image_path != null && image_path.length() != 0) {
                    try {
                        AppLogger.logDebug(tag, "edit_text_path:" + image_path);
                        addTextSticker(image_path);
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            }

        } else if (requestCode == 777) {

            // The edited text replaces the text of whatever text sticker is selected when the
            // result arrives; with none selected it is dropped.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
                String image_path = data.getStringExtra("edit_text_path");
                if (image_path != null && image_path.length() != 0) {
                    try {
                        if (currentView != null && currentView instanceof TextEntityView) {
                            TextEntityView mTextStickerView = ((TextEntityView) currentView);
                            mTextStickerView.setFontText(image_path);
                            mTextStickerView.setText(mTextStickerView.getFontText());
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            }

        } else if (requestCode == 317) {

            // Texture paths go to loadTextureFromPath, which also handles the none entry.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("texture_path")) {
                String image_path = data.getStringExtra("texture_path");
                if (image_path != null && image_path.length() != 0) {
                    AppLogger.logDebug(tag, "texture_path::" + image_path);
                    loadTextureFromPath(image_path);
                }
            }

        } else if (requestCode == 292) {
            // the progress dialog shown before picking is not cancelable, so hide it on any result
            showProgress(false);

            // check for result code
            if (resultCode == RESULT_OK) {

                // pickedFile is replaced only when the returned content resolves to a path;
                // otherwise cropPickedImage sees the earlier value, or null, which makes it show
                // the missing-file message.
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    AppLogger.logDebug(tag, "tmp_fileUri : " + tmp_fileUri.getPath());

                    String selectedImagePath = PathHelper.getPathFromUri(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        AppLogger.logDebug(tag, "selectedImagePath : " + selectedImagePath);
                        pickedFile = new File(selectedImagePath);
                        AppLogger.logDebug(tag, "fileUri : " + pickedFile.getAbsolutePath());
                    }
                }

                cropPickedImage();
            }

        } else if (requestCode == 393) {

            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path")
                    && data.getExtras().containsKey("image_path")) {
                // The cropped result replaces both paths and reloads the background through the
                // same checks as at start-up.
                cropPath = data.getStringExtra("crop_path");
                imagePath = data.getStringExtra("image_path");
                loadImageFromPaths();
            }

        } else if (requestCode == 315) {

            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {

                if (data.getExtras().containsKey("shayari_background_path")) {
                    // A shayari background has one path, so it is stored in both fields to pass
                    // loadImageFromPaths' check that both are non-empty.
                    imagePath = data.getStringExtra("shayari_background_path");
                    cropPath = imagePath;
                    loadImageFromPaths();
                } else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    cropPath = data.getStringExtra("crop_path");
                    imagePath = data.getStringExtra("image_path");
                    loadImageFromPaths();
                }
            }
        } else if (requestCode == 555) {

            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
                String image_path = data.getStringExtra("edit_text_path");

                try {
                    // Non-empty text shows the snap text with that text and selects it so its
                    // panel opens; empty text hides it and clears the selection.
                    if (image_path != null && image_path.length() != 0) {

                        Toast.makeText(getActivity(), "Long Press to Edit Snap Text.", Toast.LENGTH_SHORT).show();

                        if (snapTextView.getVisibility() == View.INVISIBLE) {
                            snapTextView.setVisibility(View.VISIBLE);
                        }

                        snapTextView.setSnapText(image_path);
                        currentView = snapTextView;
                        updateEditPanels();

                    } else {
                        snapTextView.setVisibility(View.INVISIBLE);
                        clearSelection();
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }

        } else if (requestCode == 311) {

            // Sticker and tattoo results are loaded the same way and added as image stickers.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("sticker_path")) {
                String image_path = data.getStringExtra("sticker_path");
                if (image_path != null && image_path.length() != 0) {
                    AppLogger.logDebug(tag, "sticker_path::" + image_path);
                    addStickerFromPath(image_path);

                }
            }

        } else if (requestCode == 316) {

            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("tattoos_path")) {
                String image_path = data.getStringExtra("tattoos_path");
                if (image_path != null && image_path.length() != 0) {
                    AppLogger.logDebug(tag, "tattoos_path::" + image_path);
                    addStickerFromPath(image_path);

                }
            }

        } else if (requestCode == 312) {

            // A returned border path is loaded and set as the frame foreground.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("border_path")) {
                String border_path = data.getStringExtra("border_path");
                if (border_path != null && border_path.length() != 0) {
                    AppLogger.logDebug(tag, "border_path::" + border_path);
                    loadBorder(border_path);
                }
            }

        }
    }

    /**
     * Image file picked from gallery
     */
    private File pickedFile;

    /**
     * Pick Image from gallery
     */
    public void pickImageFromGallery() {

        try {

            // The progress dialog stays up while the gallery is open and is hidden by the 292
            // result, whatever its code.
            showProgress(true);

            // Set Action For Image Gallery Pick.
            Intent mInIntent = new Intent();
            mInIntent.setType("image/*");
            mInIntent.setAction(Intent.ACTION_GET_CONTENT);
            mInIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Started directly, without the ad wrapper the other screens use.
            startActivityForResult(mInIntent, 292);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The picked file must still exist; its absolute path goes to the crop screen, whose result
     * under 393 sets both paths and reloads the background.
     */
    public void cropPickedImage() {

        // Check If File Exist or Not.
        if (pickedFile != null && pickedFile.exists()) {

            // Get Picked File Path String.
            String file_path = pickedFile.getAbsolutePath();
            AppLogger.logDebug(tag, "file_path::" + file_path);

            try {
                Intent mInIntent = new Intent(getActivity(), CropActivity.class);
                mInIntent.putExtra("image_uri", file_path);
                startActivityForResultWithAd(getActivity(), mInIntent, 393);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        } else {
            messageHelper.showMessage(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Filter list for Effects
     */
    private ArrayList<FilterEffectItem> filterItems = new ArrayList<>();
    /**
     * Whether the filters are loaded or loading
     */
    private boolean filtersLoaded = false;

    /**
     * Load Filter Options
     */
    private void loadFilters() {

        // The filter list is built on a worker thread. The adapter update is made on the UI
        // thread, after the whole list is ready.
        Runnable run = new Runnable() {
            @Override
            public void run() {

                filterItems.clear();

                FilterEffectItem filterNone = new FilterEffectItem();
                filterNone.image = "assets://Filters/" + getString(R.string.filter_normal) + ".jpg";
                filterNone.filterName = getString(R.string.filter_normal);
                filterItems.add(filterNone);

                for (Filter filter : FilterProvider.getFilters(getActivity())) {
                    FilterEffectItem f = new FilterEffectItem();
                    f.image = "assets://Filters/" + filter.getName() + ".jpg";
                    f.filter = filter;
                    f.filterName = filter.getName();
                    filterItems.add(f);
                }

                // getString and the list building run on the worker thread, but the adapter is
                // touched only on the UI thread, once every item is in the list.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        filterAdapter.setItems(filterItems);

                    }
                });

            }
        };

        Thread thread = new Thread(run);
        thread.start();
    }

    @Override
    public void onDestroy() {

        // The filter list and adapter are released and detached from the RecyclerView, then the
        // three background bitmaps are recycled; super.onDestroy runs last, even if a step throws.
        try {

            filterItems.clear();
            filterAdapter.release();

            // remove all views from recycler view
            filterList.removeAllViewsInLayout();
            // set adapter null
            filterList.setAdapter(null);

            // recycle bitmap
            if (originalBitmap != null) {
                originalBitmap.recycle();
            }
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            if (workingBitmap != null) {
                workingBitmap.recycle();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }
}
