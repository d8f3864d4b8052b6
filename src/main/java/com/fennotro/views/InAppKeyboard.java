/*
 * Builds a keypad from keyboard_layout and sends every key through one onClick. Digits are
 * committed as text, and delete removes the selection or the character before the cursor, both
 * through the InputConnection given to setInputConnection. With no connection set, these keys do
 * nothing. Enter works without one and reports whether getCurrentText found any text.
 */
package com.fennotro.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.fennotro.R;

/**
 * Numeric keypad drawn inside the screen (layout keyboard_layout). Digits and delete go to the
 * field through the InputConnection the screen hands in; enter calls the OnSubmitListener.
 */
public class InAppKeyboard extends LinearLayout implements View.OnClickListener {

    private InputConnection inputConnection;
    private OnSubmitListener submitListener;

    /**
     * Order matters: each key's index in this array is the digit it types, so button_3 sits at
     * index 3.
     */
    private static final int[] DIGIT_KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    public InAppKeyboard(Context context) {
        // Every constructor passes through the three-argument one, so init runs exactly once
        // whichever constructor is called.
        this(context, null, 0);
    }

    public InAppKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Attaching the inflated keys to this layout lets the findViewById calls below find them
        // among its children.
        LayoutInflater.from(context).inflate(R.layout.keyboard_layout, this, true);
        for (int id : DIGIT_KEYS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.button_delete).setOnClickListener(this);
        findViewById(R.id.button_enter).setOnClickListener(this);
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void setSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_enter) {
            if (submitListener != null) {
                // Handled before the null check on inputConnection, so enter still reaches the
                // listener; with no connection, getCurrentText returns empty and the listener gets
                // false.
                submitListener.onSubmitClick(!TextUtils.isEmpty(getCurrentText()));
            }
            return;
        }
        if (inputConnection == null) {
            return;
        }
        if (id == R.id.button_delete) {
            // With a selection, committing empty text replaces it; without one, the character
            // before the cursor goes, and nothing changes at the start of the field.
            CharSequence selected = inputConnection.getSelectedText(0);
            if (TextUtils.isEmpty(selected)) {
                inputConnection.deleteSurroundingText(1, 0);
            } else {
                inputConnection.commitText("", 1);
            }
            return;
        }
        for (int i = 0; i < DIGIT_KEYS.length; i++) {
            if (DIGIT_KEYS[i] == id) {
                // The index is the digit, so button_7 at index 7 commits "7"; the 1 puts the
                // cursor after it.
                inputConnection.commitText(String.valueOf(i), 1);
                return;
            }
        }
    }

    private CharSequence getCurrentText() {
        if (inputConnection == null) {
            return "";
        }
        // A plain request with flags 0 asks once for the field's text without monitoring it; a
        // null result, or null text, counts as empty.
        ExtractedText extracted = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
        return extracted != null && extracted.text != null ? extracted.text : "";
    }
}
