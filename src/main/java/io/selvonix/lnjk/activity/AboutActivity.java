/*
 * Shows the about page with a hotline the user can dial. click opens a confirmation dialog, and
 * confirming calls startCallPhone, which stores the number. It then opens the dialer at once or
 * requests the CALL_PHONE permission; in that case onRequestPermissionsResult opens the dialer
 * with the stored number once permission is granted. BaseActivity drives the page through
 * getLayoutId, findviews, init and setclick, and only the layout and the light status bar are set
 * here.
 */
package io.selvonix.lnjk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.selredor.activity.BaseActivity;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;

public class AboutActivity extends BaseActivity {


    /**
     * Request code that ties the CALL_PHONE request to the check in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 12121;
    /**
     * Set before any permission request, so the result callback knows which number to dial.
     */
    private String phoneNuber;

    @Override
    protected void findviews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
    }

    @Override
    protected void setclick() {

    }

    /**
     * Builds a cancelable dialog; both buttons dismiss it first, and only the positive button goes
     * on to place the call.
     */
    public void click(View view) {

        //AlertDialog.Builder是一个建造者
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("拨打健康热线：12320");
        builder.setCancelable(true);


        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                startCallPhone("12320");

            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });


        builder.create().show();
    }

    protected void startCallPhone(String phone) {
        this.phoneNuber = phone;
        // From Android M on, the permission is checked at run time and requested if missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                callPhone(phone);
            }
        } else {
            // Below M, when a rationale would be shown, the user is sent to the app's settings
            // page instead of being asked again.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED) {

                if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)){
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);

                }



            }else{
                callPhone(phone);
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    private void callPhone(String phoneNumber) {
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(phoneIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // Only the first result is read, since one permission was requested; an empty array,
            // as from a cancelled request, counts as a failure.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone(phoneNuber);
            } else {
                showToast("授权失败");
            }
        }
    }
}
