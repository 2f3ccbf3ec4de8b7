/*
 * Shows a bottom sheet with a ruler for picking one whole number, set up by an int type passed in
 * the arguments. Type 0 gives a cm ruler from 80 to 240 starting at 170, and any other type gives
 * a kg ruler from 10 to 120 starting at 70. The type is read in onCreate, then onCreateView
 * inflates the layout and initView wires up the ruler and the confirm button. Each ruler movement
 * rounds the value and keeps it as text in mValue, and confirm hands that text to the base class's
 * select listener and closes the sheet.
 */
package io.selvonix.lnjk.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zjun.widget.RuleView;

import io.selvonix.lnjk.R;

public class BottomRulerDialog extends AbsBottomSheetDialog {

    public static final String KEY_TYPE = "key.type";

    private int mType;
    private TextView mTvTitle;
    private RuleView mRuleView;
    private TextView mTvValue;
    private TextView mTvUnit;
    private View mTvConfirm;
    private String mValue;


    /**
     * Instances must be built here, because onCreate reads the type from the arguments this method
     * puts in place.
     */
    public static BottomRulerDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        BottomRulerDialog fragment = new BottomRulerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt(KEY_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去除黑色背景
        View view = inflater.inflate(R.layout.layout_bottom_dialog, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTvTitle = view.findViewById(R.id.tv_dialog_title);
        mRuleView = view.findViewById(R.id.rulerView);
        mTvValue = view.findViewById(R.id.tv_dialog_value);
        mTvUnit = view.findViewById(R.id.tv_dialog_unit);
        mTvConfirm = view.findViewById(R.id.tv_dialog_confirm);
        mRuleView.setOnValueChangedListener(new RuleView.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                //更新数据
                mValue = String.valueOf(Math.round(value));
                mTvValue.setText(mValue);
            }
        });

        if (mType == 0) {
            mTvTitle.setText("身高选择");
            mTvUnit.setText("cm");
            mRuleView.setValue(80, 240, 170, 1, 10);
        } else {
            mTvTitle.setText("体重选择");
            mTvUnit.setText("kg");
            mRuleView.setValue(10, 120, 70, 1, 10);
        }

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the button only closes the sheet.
                if (null != mOnSelectListener) {
                    mOnSelectListener.onSelected(mValue);
                }
                dismiss();
            }
        });
    }

}
