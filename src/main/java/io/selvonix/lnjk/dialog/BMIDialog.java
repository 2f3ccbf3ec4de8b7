/*
 * Dialog that explains the BMI measure with fixed text and a single dismiss button, set to the
 * full screen width. newInstance stores a BMI value in the arguments and onCreate copies it into
 * the bmi field. The body text comes from getContent.
 */
package io.selvonix.lnjk.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;

import io.selvonix.lnjk.R;

public class BMIDialog extends DialogFragment {

    private float bmi;

    /**
     * Factory that puts the value under the "bmi" key, which onCreate reads back.
     */
    public static BMIDialog newInstance(float bmi) {
        Bundle args = new Bundle();
        args.putFloat("bmi", bmi);
        BMIDialog fragment = new BMIDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Defaults to 0 if the key is absent.
        bmi = arguments.getFloat("bmi", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bmi, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tv)).setText(getContent());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resizing happens in onStart because the dialog window is available there.
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);//获取设备屏幕大小
        WindowManager.LayoutParams params = window.getAttributes();
        // Full screen width; the height fits the text.
        params.width = ScreenUtils.getScreenWidth(); //设置dialog宽度为屏幕宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//设置dialog高度根据内容基本适应当前高度
        window.setAttributes(params);
    }

    /**
     * Returns the same explanatory text on every call, and it is the only source of the dialog
     * body.
     */
    private String getContent() {
        return "BMI指数：" +
                "（身体质量指数，简称体质指数又称体重指数，简称BMI），是用体重公斤数除以身高米数平方得出的数字，是目前国际上常用的衡量人体胖瘦程度以及是否健康的一个标准。";
    }
}
