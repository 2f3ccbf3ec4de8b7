/*
 * Bottom sheet that leads into capturing the front of an ID card. The close icon dismisses it, and
 * the start-capture text opens the ID card camera library's CameraActivity with the value 1 and
 * then dismisses it. Both views share the single onClick, which tells them apart by reference.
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

public class IDCardFrontDialog extends AbsBottomSheetDialog implements View.OnClickListener {

    private static final String KEY_IDCARD_DIALOG_TYPE = "key.idcard.dialog.type";

    private int mDialogType;
    private ImageView mIvClose;
    private TextView mTvStartCapture;

    /**
     * Creating the sheet through this method stores the type in the arguments bundle under the
     * private key.
     */
    public static IDCardFrontDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_IDCARD_DIALOG_TYPE, type);
        IDCardFrontDialog fragment = new IDCardFrontDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去除黑色背景
        View view = inflater.inflate(R.layout.layout_id_front, container, false);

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
        // Reference comparison works because initView registered these exact view objects; a click
        // from any other view matches neither branch and does nothing.
        if (v == mIvClose) {
            dismiss();
        } else if (v == mTvStartCapture) {
            CameraActivity.toCameraActivity(getActivity(), 1);
            // Dismiss follows the launch, so the sheet closes once the camera has been requested.
            dismiss();
        }
    }
}
