/*
 * Shows the settings menu. The password item opens ResetActivity, the phone item opens
 * ModifyPhoneActivity, and the about item opens AboutActivity. Logging out first asks for
 * confirmation and then posts to the quit endpoint. A successful reply clears three Hawk keys and,
 * if its code is 1, moves to LoginSelectActivity through PageUtils. A network error clears only
 * key.uid, opens LoginSelectActivity and finishes this screen.
 */
package io.selvonix.lnjk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.allen.library.SuperTextView;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.tools.PageUtils;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private SuperTextView mItemModifyPassword;
    private SuperTextView mItemModifyPhone;
    private SuperTextView mItemAbout;
    private View mTvLogout;

    @Override
    protected void findviews() {
        mItemModifyPassword = findViewById(R.id.item_password);
        mItemModifyPhone = findViewById(R.id.item_phone);
        mItemAbout = findViewById(R.id.item_about);
        mTvLogout = findViewById(R.id.tv_logout);
    }

    @Override
    protected void setclick() {
        mItemModifyPassword.setOnClickListener(this);
        mItemModifyPhone.setOnClickListener(this);
        mItemAbout.setOnClickListener(this);
        mTvLogout.setOnClickListener(this);
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Left null only on the logout path, which returns before startActivity.
        Intent intent = null;
        if (v == mItemModifyPassword) {
            intent = new Intent(v.getContext(), ResetActivity.class);
        } else if (v == mItemModifyPhone) {
            intent = new Intent(v.getContext(), ModifyPhoneActivity.class);
        } else if (v == mItemAbout) {
            intent = new Intent(v.getContext(), AboutActivity.class);
        } else if (v == mTvLogout) {
            logout();
            return;
        }
        startActivity(intent);
    }

    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否确定退出?");
        // Because the dialog is cancelable, back or an outside tap closes it without logging out.
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doLogout();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void doLogout() {
        HashMap<String, String> map = new HashMap<>();
        NetCon.getIntance(this).post("https://api.service.example/api/user/quit", map, new NetCon.Callback() {
            @Override
            public void success(String response) {
                // The keys are cleared before the response is checked, so they are gone even when
                // the code is not 1 and the screen stays open.
                Hawk.delete("key.uid");
                Hawk.delete("key_user_totalAmount");
                Hawk.delete("key_user_urgentPeopl");
                BaseBean baseBean = GsonUtil.Json2Bean(response, BaseBean.class);
                // A code of 1 is the only reply that moves to LoginSelectActivity. Any other code
                // leaves the user on this screen.
                if (baseBean.getCode() == 1) PageUtils.goToActivityFinishOthers(LoginSelectActivity.class);
            }

            @Override
            public void error(String msg) {
                // On the error path only key.uid is removed. key_user_totalAmount and
                // key_user_urgentPeopl keep their values.
                Hawk.delete("key.uid");
                startActivity(new Intent(SettingsActivity.this, LoginSelectActivity.class));
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }
}
