/*
 * Bottom sheet for the back of the ID card. It is built like the front-side sheet but with its own
 * layout and no arguments. The close icon dismisses it, and the start-capture text opens the
 * library's CameraActivity with the value 2 instead of 1 and then dismisses it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.wildma.idcardcamera.camera.CameraActivity;

import io.selvonix.lnjk.R;

public class IDCardReverseDialog extends AbsBottomSheetDialog implements View.OnClickListener {

    private ImageView mIvClose;
    private TextView mTvStartCapture;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去除黑色背景
        View view = inflater.inflate(R.layout.layout_id_reverse, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        mIvClose = view.findViewById(R.id.iv_close_dialog);
        mIvClose.setOnClickListener(this);

        mTvStartCapture = view.findViewById(R.id.tv_start_capture);
        mTvStartCapture.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view reference, so only the two views registered in initView
        // trigger an action.
        if (v == mIvClose) {
            dismiss();
        } else if (v == mTvStartCapture) {
            CameraActivity.toCameraActivity(getActivity(), 2);
            dismiss();
        }
    }
}
