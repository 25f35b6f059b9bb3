package com.TalviMex.android.BetterThink.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of one-digit boxes for a code received by SMS or e-mail. A typed digit moves on to the
 * next box (a whole code typed or pasted into a box is spread over the boxes), Delete in an empty
 * box goes back to the one before, and once every box holds a digit the code is handed on once.
 */
abstract class CodeBoxes extends LinearLayout {
    private final EditText[] boxes;
    private boolean spreading;
    private boolean reported;

    CodeBoxes(Context context, AttributeSet attrs, int count) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        boxes = new EditText[count];
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setGravity(Gravity.CENTER);
            box.setTypeface(Typeface.DEFAULT_BOLD);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
            LayoutParams params = new LayoutParams(size, LayoutParams.WRAP_CONTENT);
            params.setMargins(size / 8, 0, size / 8, 0);
            addView(box, params);
            boxes[i] = box;
            final int index = i;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!spreading) {
                        onBoxChanged(index, s.toString());
                    }
                }
            });
            box.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && boxes[index].length() == 0 && index > 0) {
                    boxes[index - 1].setText("");
                    boxes[index - 1].requestFocus();
                    return true;
                }
                return false;
            });
        }
    }

    /** Called once when every box holds a digit. */
    abstract void onCodeComplete(String code);

    /** The digits typed so far. */
    public String getCode() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            code.append(box.getText());
        }
        return code.toString();
    }

    /** Empties the boxes and puts the cursor in the first one. */
    void clear() {
        spreading = true;
        for (EditText box : boxes) {
            box.setText("");
        }
        spreading = false;
        reported = false;
        boxes[0].requestFocus();
    }

    private void onBoxChanged(int index, String text) {
        String digits = text.replaceAll("[^0-9]", "");
        spreading = true;
        if (digits.length() > 1) {
            // A whole code typed or pasted into one box: one digit per box from here on
            for (int i = 0; i < digits.length() && index + i < boxes.length; i++) {
                boxes[index + i].setText(digits.substring(i, i + 1));
            }
        } else if (!digits.equals(text)) {
            boxes[index].setText(digits);
        }
        spreading = false;
        int next = Math.min(index + Math.max(digits.length(), 0), boxes.length - 1);
        if (!digits.isEmpty()) {
            boxes[next].requestFocus();
            boxes[next].setSelection(boxes[next].length());
        } else {
            reported = false;
        }
        String code = getCode();
        if (code.length() == boxes.length && !reported) {
            reported = true;
            onCodeComplete(code);
        }
    }
}
