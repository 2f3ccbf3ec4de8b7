// Stand-in for the Android-PickerView library (not served by the registry): only what this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * A dialog at the bottom of the screen holding the picker's views (root, top to bottom).
 */
public class BasePickerView {
    protected final PickerOptions mOptions;
    protected final LinearLayout root;
    protected final LinearLayout wheels;
    private final Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mOptions = options;
        Context context = options.context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColorWheel);
        wheels = new LinearLayout(context);
        // This stub always puts the picker in a Dialog pinned to the bottom of the window; the
        // library by default adds its picker view to the activity's decor view and only uses a
        // Dialog when set up as one.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * Here the dialog closes at once, while the library's dismiss plays an exit animation before
     * removing the picker.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Adds the bar with cancel (closes), title and submit (runs onSubmit, then closes).
     */
    protected void addTitleBar(final View.OnClickListener onSubmit) {
        Context context = mOptions.context;
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(mOptions.bgColorTitle);
        TextView cancel = barText(mOptions.textCancel, mOptions.colorCancel, pad);
        TextView title = barText(mOptions.textTitle, mOptions.colorTitle, pad);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText(mOptions.textSubmit, mOptions.colorSubmit, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit.onClick(v);
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
    }

    private TextView barText(String text, int color, int pad) {
        TextView tv = new TextView(mOptions.context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** A new wheel, added to the wheels row with an equal share of its width. */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(mOptions.context);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }
}
