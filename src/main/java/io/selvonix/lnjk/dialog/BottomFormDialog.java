/*
 * One bottom-sheet form with two modes chosen by the type argument: type 0 asks for a nickname in
 * a text field, and any other type asks for a gender through two radio buttons. newInstance puts
 * the type, and optionally the current gender, into the arguments, and onCreate reads them.
 * initView hides the unused group and fills in starting values. The confirm button sends the
 * result to the inherited listener and closes the sheet.
 */
package io.selvonix.lnjk.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.selvonix.lnjk.R;

public class BottomFormDialog extends AbsBottomSheetDialog {

    public static final String KEY_TYPE = "key.type";
    public static final String KEY_GENDER = "key.gender";
    private View mTvConfirm;
    private RadioGroup mRadioGroup;
    /**
     * 0 means nickname input; every other value means gender choice.
     */
    private int mType;
    /**
     * Current gender, used to preselect a radio button; null leaves both buttons unchecked.
     */
    private String mGender;
    /**
     * Last confirmed value, kept across confirms within one instance.
     */
    private String mValue;
    private EditText mEtDialogInput;
    private TextView tv_dialog_title;
    /**
     * Set through setValue and read once in initView; it is held only in this field and not in the
     * arguments.
     */
    private String mInitialValue;


    public static BottomFormDialog newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        BottomFormDialog fragment = new BottomFormDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gender variant: pass the current gender string so the matching button starts checked.
     */
    public static BottomFormDialog newInstance(int type, String gender) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_GENDER, gender);
        BottomFormDialog fragment = new BottomFormDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = getArguments().getInt(KEY_TYPE);
        // Null when the one-argument factory was used.
        mGender = getArguments().getString(KEY_GENDER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.layout_bottom_dialog_gender, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTvConfirm = view.findViewById(R.id.tv_dialog_confirm);
        mRadioGroup = view.findViewById(R.id.rg_gender);
        mEtDialogInput = view.findViewById(R.id.et_dialog_input);
        tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
        Group mGroupGender = view.findViewById(R.id.group_gender);
        Group mGroupInput = view.findViewById(R.id.group_input);
        // The initial text is applied in both modes, although the input group is visible only for
        // type 0.
        if (!TextUtils.isEmpty(mInitialValue)) {
            mEtDialogInput.setText(mInitialValue);
        }
        if (mType == 0) {
            tv_dialog_title.setText("设置昵称");
            mGroupGender.setVisibility(View.GONE);
        } else {
            tv_dialog_title.setText("选择性别");
            mGroupInput.setVisibility(View.GONE);
            // Any non-null value other than the male string checks the female button.
            if (mGender != null) {
                if (mGender.equalsIgnoreCase("男"))
                    mRadioGroup.check(R.id.rb_gender_male);
                else
                    mRadioGroup.check(R.id.rb_gender_female);
            }
        }


        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    // The nickname is trimmed but may be empty, and an empty string is still
                    // passed to the listener.
                    mValue = mEtDialogInput.getText().toString().trim();
                } else
                    switch (mRadioGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_gender_male:
                            mValue = "男";
                            break;
                        case R.id.rb_gender_female:
                            mValue = "女";
                            break;
                    }
                if (mOnSelectListener != null)
                    mOnSelectListener.onSelected(mValue);
                dismiss();
            }
        });
    }

    /**
     * Call this before the view is created: initView reads the value once, so later calls do not
     * change a dialog already on screen.
     */
    public void setValue(String value) {
        mInitialValue = value;
    }
}
