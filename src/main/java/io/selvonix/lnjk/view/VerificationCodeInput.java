/*
 * Builds BOX_COUNT EditTexts in the constructor and links them by child index. Each box's text
 * watcher moves focus forward and checks for a full code. Its key listener handles delete in an
 * empty box by clearing and focusing the box before it. checkComplete joins the texts of every box
 * and calls the listener only when the joined length equals BOX_COUNT. Until setOnCompleteListener
 * is called, complete codes are dropped.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of six single-digit boxes for an SMS code. A digit moves the focus to the next box, delete
 * in an empty box goes back one; when every box holds a digit the listener gets the whole code.
 */
public class VerificationCodeInput extends LinearLayout {

    /**
     * Also the child count; the getChildAt(index ± 1) lookups depend on the boxes being the only
     * children, in order.
     */
    private static final int BOX_COUNT = 6;

    private Listener listener;

    public interface Listener {
        void onComplete(String content);
    }

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < BOX_COUNT; i++) {
            addView(createBox(i));
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The final index lets the listeners find neighbouring boxes through getChildAt.
     */
    private EditText createBox(final int index) {
        final EditText box = new EditText(getContext());
        LayoutParams lp = new LayoutParams(dp(40), dp(48));
        lp.leftMargin = lp.rightMargin = dp(4);
        box.setLayoutParams(lp);
        box.setGravity(Gravity.CENTER);
        box.setPadding(0, 0, 0, 0);
        box.setTextSize(20);
        box.setTextColor(0xFF333333);
        box.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Each box holds at most one character, so the joined length reaches BOX_COUNT only when
        // every box holds one.
        box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setStroke(dp(1), 0xFFCCCCCC);
        background.setCornerRadius(dp(4));
        box.setBackground(background);
        box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing a box, as the delete handler does, also reaches here; returning keeps
                // focus from moving forward.
                if (s.length() == 0) {
                    return;
                }
                // The last box keeps focus.
                if (index < BOX_COUNT - 1) {
                    getChildAt(index + 1).requestFocus();
                }
                // This runs after every entry, so changing a digit once all six are filled reports
                // the code again.
                checkComplete();
            }
        });
        box.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps one delete press from stepping back twice. The
                // first box and non-empty boxes fall through to normal deletion.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && box.length() == 0 && index > 0) {
                    EditText previous = (EditText) getChildAt(index - 1);
                    // This fires the previous box's watcher with empty text, which returns early
                    // without moving focus.
                    previous.setText("");
                    previous.requestFocus();
                    // Consumes the key, so the empty box does not handle it too.
                    return true;
                }
                return false;
            }
        });
        return box;
    }

    private void checkComplete() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < BOX_COUNT; i++) {
            code.append(((EditText) getChildAt(i)).getText());
        }
        // For example, five filled boxes give length 5 and no call.
        if (code.length() == BOX_COUNT && listener != null) {
            listener.onComplete(code.toString());
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
