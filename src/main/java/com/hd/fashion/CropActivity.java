package com.hd.fashion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import java.io.File;

/**
 * Shows the picked picture (extra "image_uri", a file path) under a crop frame the user moves by
 * dragging inside it and resizes by dragging a corner. Done saves the framed part as a JPEG in the
 * app's pictures folder and returns its path as "crop_path", with the original as "image_path".
 */
public class CropActivity extends LocalBaseActivity {

    /**
     * Longest side the picture is decoded to, to keep large photos in memory bounds.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    private String tag = getClass().getSimpleName();

    private String imagePath;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        imagePath = getIntent().getStringExtra("image_uri");
        Bitmap bitmap = imagePath != null ? decodePicture(imagePath) : null;
        if (bitmap == null) {
            Toast.makeText(getActivity(), R.string.msg_crop_no_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        cropView = new CropView(getActivity(), bitmap);
        ((FrameLayout) findViewById(R.id.frm_crop)).addView(cropView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.txt_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });

        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
        }
    }

    /**
     * Decodes the file, sampled down by powers of two until its longest side fits
     * MAX_DECODE_SIZE; null when it is no picture.
     */
    private Bitmap decodePicture(String path) {
        try {
            if (!new File(path).isFile()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            return bitmap;
        } catch (Throwable e) {
            AppLogger.logException(e);
            return null;
        }
    }

    /**
     * Saves the framed part and returns both paths to the editor; stays open with a message when
     * the file cannot be written.
     */
    private void saveCrop() {
        String cropPath = null;
        try {
            cropPath = AppUtils.saveBitmap(getActivity(), cropView.getCroppedBitmap(),
                    "crop_" + System.currentTimeMillis(), 95, "jpg");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        AppLogger.logDebug(tag, "crop_path:" + cropPath);
        if (cropPath == null) {
            Toast.makeText(getActivity(), R.string.msg_crop_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("crop_path", cropPath);
        data.putExtra("image_path", imagePath);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Draws the picture fitted into the view and a crop frame over it. A touch near a corner
     * drags that corner, a touch inside the frame moves it; the frame stays on the picture and
     * no smaller than MIN_SIZE_DP (or the picture, if that is smaller).
     */
    static class CropView extends View {

        private static final float MIN_SIZE_DP = 48;
        private static final float HANDLE_DP = 24;

        private final Bitmap bitmap;
        /** Where the picture is drawn, in view pixels. */
        private final RectF imageRect = new RectF();
        /** The crop frame, in view pixels, always inside imageRect. */
        private final RectF cropRect = new RectF();
        private final Paint shadePaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        /** -1 none, 0 move, 1..4 the corner dragged (top-left, top-right, bottom-right, bottom-left). */
        private int mode = -1;
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            density = context.getResources().getDisplayMetrics().density;
            shadePaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale;
            float ih = bitmap.getHeight() * scale;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // The frame starts a tenth in from each side of the picture.
            cropRect.set(imageRect);
            cropRect.inset(iw / 10, ih / 10);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
            canvas.drawRect(cropRect, framePaint);
            float r = HANDLE_DP * density / 3;
            canvas.drawCircle(cropRect.left, cropRect.top, r, framePaint);
            canvas.drawCircle(cropRect.right, cropRect.top, r, framePaint);
            canvas.drawCircle(cropRect.right, cropRect.bottom, r, framePaint);
            canvas.drawCircle(cropRect.left, cropRect.bottom, r, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mode = findMode(x, y);
                    lastX = x;
                    lastY = y;
                    return mode != -1;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 0) {
                        moveFrame(x - lastX, y - lastY);
                    } else if (mode > 0) {
                        dragCorner(x, y);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                default:
                    mode = -1;
                    return true;
            }
        }

        /** Which corner lies within the handle distance of the touch, else move when inside. */
        private int findMode(float x, float y) {
            float handle = HANDLE_DP * density;
            float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                    {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
            for (int i = 0; i < corners.length; i++) {
                if (Math.abs(x - corners[i][0]) <= handle && Math.abs(y - corners[i][1]) <= handle) {
                    return i + 1;
                }
            }
            return cropRect.contains(x, y) ? 0 : -1;
        }

        /** Moves the whole frame, stopped at the picture's edges. */
        private void moveFrame(float dx, float dy) {
            dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
            cropRect.offset(dx, dy);
        }

        /** Moves the dragged corner to the touch, kept on the picture and at the minimum size. */
        private void dragCorner(float x, float y) {
            float minW = Math.min(MIN_SIZE_DP * density, imageRect.width());
            float minH = Math.min(MIN_SIZE_DP * density, imageRect.height());
            x = Math.max(imageRect.left, Math.min(x, imageRect.right));
            y = Math.max(imageRect.top, Math.min(y, imageRect.bottom));
            if (mode == 1 || mode == 4) {
                cropRect.left = Math.min(x, cropRect.right - minW);
            } else {
                cropRect.right = Math.max(x, cropRect.left + minW);
            }
            if (mode == 1 || mode == 2) {
                cropRect.top = Math.min(y, cropRect.bottom - minH);
            } else {
                cropRect.bottom = Math.max(y, cropRect.top + minH);
            }
        }

        /** The part of the picture under the frame, in the decoded picture's pixels. */
        Bitmap getCroppedBitmap() {
            if (imageRect.width() <= 0) {
                return bitmap;
            }
            float scale = bitmap.getWidth() / imageRect.width();
            int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
            int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
            int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(cropRect.width() * scale)));
            int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(cropRect.height() * scale)));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
