/*
 * Dialog that shows an analysis report made of a title, a report text and an advice text passed
 * through newInstance. The three strings are kept in the arguments, copied to fields in onCreate
 * and written into the views in initView. onStart then sets the window to most of the screen
 * width, with a height that follows the content.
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

public class AnalyseReportDialog extends DialogFragment {

    private String mTitle;
    private String mReportStr;
    private String mAdviceStr;

    /**
     * Use this factory rather than the constructor: onCreate reads all three keys from the
     * arguments that this factory sets.
     */
    public static AnalyseReportDialog newInstance(String title, String report, String advice) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("report", report);
        args.putString("advice", advice);
        AnalyseReportDialog fragment = new AnalyseReportDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match those written in newInstance. A missing key gives a null string,
        // which a TextView shows as empty.
        Bundle arguments = getArguments();
        mTitle = arguments.getString("title");
        mReportStr = arguments.getString("report");
        mAdviceStr = arguments.getString("advice");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_report, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so its size is changed here rather than in
        // onCreateView.
        Window window = getDialog().getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);//获取设备屏幕大小
        WindowManager.LayoutParams params = window.getAttributes();
        // The cast truncates; for example, a 1080 px screen gives a 972 px wide dialog.
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.9); //设置dialog宽度为屏幕的90%
        // The height follows the report and advice text.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;//设置dialog高度根据内容基本适应当前高度
        window.setAttributes(params);
    }

    private void initView(View v) {
        // The button only dismisses; no result is reported to the caller.
        v.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) v.findViewById(R.id.tv_title)).setText(String.format("%s分析报告", mTitle));
        ((TextView) v.findViewById(R.id.tv_report)).setText(mReportStr);
        ((TextView) v.findViewById(R.id.tv_advice)).setText(mAdviceStr);
    }

}
