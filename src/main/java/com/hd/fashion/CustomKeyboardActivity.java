package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

/**
 * Text entry for the editor's text stickers and snap text. The field starts with the extra
 * "editor_text_arg" (the text being edited, if any). Done returns RESULT_OK with the text under
 * "edit_text_path"; empty text is returned too (the snap text takes it as "remove"). Back returns
 * RESULT_CANCELED.
 */
public class CustomKeyboardActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_keyboard);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        textInput = (EditText) findViewById(R.id.edt_keyboard_text);
        String text = getIntent() != null ? getIntent().getStringExtra("editor_text_arg") : null;
        if (text != null) {
            textInput.setText(text);
            textInput.setSelection(text.length());
        }
        textInput.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        findViewById(R.id.txt_keyboard_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnText();
            }
        });

        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
        }
    }

    /**
     * Hands the typed text back to the editor and closes.
     */
    private void returnText() {
        try {
            String text = textInput.getText().toString();
            AppLogger.logDebug(tag, "edit_text_path:" + text);
            Intent data = new Intent();
            data.putExtra("edit_text_path", text);
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        finish();
    }
}
