/*
 * Dialog fragment that asks about syncing and saves the user's choice as the string "1" or "0"
 * under key_user_switch in Hawk. The switch keeps isCheckedFlag in step with its state, the manual
 * button forces the flag to 0, and the known button leaves it as it is. Both buttons save and then
 * dismiss. Any dismissal also saves through onDismiss, so the last flag value is what ends up
 * stored.
 */
package io.selvonix.lnjk.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.orhanobut.hawk.Hawk;
import com.selredor.tools.L;

import io.selvonix.lnjk.R;

public class SyncDialog extends DialogFragment implements View.OnClickListener {

    private Switch mSwitch;
    private TextView mTvSyncManual;
    private TextView mTvSyncKnown;
    /**
     * Starts at 1, so closing without touching the switch or the manual button stores "1".
     */
    private int isCheckedFlag = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sync, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Window window = getDialog().getWindow();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //设置dialog宽度
        WindowManager.LayoutParams params = window.getAttributes();
        // 90% of the screen width, for example 972 px on a 1080 px screen, with the height
        // following the content.
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.9);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        mSwitch = view.findViewById(R.id.switchBtn);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckedFlag = isChecked ? 1 : 0;
            }
        });

        mTvSyncManual = view.findViewById(R.id.tv_sync_manual);
        mTvSyncManual.setOnClickListener(this);
        mTvSyncKnown = view.findViewById(R.id.tv_sync_known);
        mTvSyncKnown.setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        L.e("======setOnDismissListener======");
        close();
    }

    @Override
    public void onClick(View v) {
        if (v == mTvSyncManual) {
            // Manual sync overrides the switch and stores "0" whatever the switch shows.
            isCheckedFlag = 0;
            close();
            dismiss();
        } else if (v == mTvSyncKnown) {
            close();
            dismiss();
        }
    }

    private void close() {
        L.e("======SyncDialog====close() ==" + isCheckedFlag);
        // Stored as a string, so readers must compare against "1" or "0" rather than read an int.
        Hawk.put("key_user_switch", "" + isCheckedFlag);
    }
}
