/*
 * Lets the user photograph both sides of an ID card, shows each picture and uploads it as base64
 * together with a side code (1 front, 2 back). For the front side, the name and number recognized
 * by the server are copied into the two input fields. The user can check or edit those fields.
 * Next sends both values, and a reply with code 1 sets both OCR flags in the login info stored
 * under "key.info". It then moves on to HomeActivity. The side last tapped is kept in isBack so a
 * later camera result knows which view and side code to use.
 */
package io.selvonix.lnjk.certification;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;
import com.wildma.idcardcamera.camera.CameraActivity;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.bean.OcrBean;
import io.selvonix.lnjk.dialog.IDCardFrontDialog;
import io.selvonix.lnjk.dialog.IDCardReverseDialog;
import io.selvonix.lnjk.tools.PageUtils;
import io.selvonix.lnjk.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

public class CertificationActivity extends BaseActivity {

    private TextView mTvFront;
    private TextView mTvReverse;
    private ImageView mIvFront;
    private ImageView mIvBack;
    private EditText mEtName;
    private EditText mEtIdNo;
    private TextView mTvNext;

    /**
     * Each dialog is created once with the activity and shown again on every tap, under the tags
     * "front" and "reverse".
     */
    private IDCardFrontDialog mFrontDialog = new IDCardFrontDialog();
    private IDCardReverseDialog mReverseDialog = new IDCardReverseDialog();
    /**
     * Records which side was chosen last. onActivityResult reads it to pick the image view and the
     * upload type.
     */
    private boolean isBack;
    /**
     * Created in init; upload shows it and both upload callbacks dismiss it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void findviews() {
        mTvFront = findViewById(R.id.tv_id_front);
        mTvReverse = findViewById(R.id.tv_id_reverse);
        mIvFront = findViewById(R.id.iv_front);
        mIvBack = findViewById(R.id.iv_reverse);

        mEtName = findViewById(R.id.et_idcard_name);
        mEtIdNo = findViewById(R.id.et_idcard_no);
        mTvNext = findViewById(R.id.tv_idcard_next);
    }

    @Override
    protected void setclick() {
        mTvFront.setOnClickListener(this);
        mTvReverse.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views are compared by reference with the ones looked up in findviews. isBack is written
        // on each tap, so a camera result that arrives later belongs to the side tapped last.
        if (v == mTvFront) {
            mFrontDialog.show(getSupportFragmentManager(), "front");
            isBack = false;
        } else if (v == mTvReverse) {
            mReverseDialog.show(getSupportFragmentManager(), "reverse");
            isBack = true;
        } else if (v == mTvNext) {
            String name = mEtName.getText().toString().trim();
            String idNo = mEtIdNo.getText().toString().trim();
            // Both values are trimmed first, so input made only of spaces counts as empty: "  "
            // becomes "" and only the toast is shown, with no request.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idNo)) {
                updateIdCardInfo(idNo, name);
            } else {
                ToastUtils.showShort("姓名和身份照不能为空");
            }
        }
    }

    @Override
    public void init() {
        // Keeps the keyboard hidden when the screen opens and pans the window instead of resizing
        // it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.setLightMode(this);
        // Built once here and reused for every upload.
        mProgressDialog = new ProgressDialog(CertificationActivity.this);
        mProgressDialog.setTitle("上传中,请稍后...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code and result code pair is handled; any other result is ignored.
        if (requestCode == 17 && resultCode == 18) {
            String imagePath = CameraActivity.getImagePath(data);
            // An empty or missing path changes nothing: no preview and no upload.
            if (!TextUtils.isEmpty(imagePath)) {
                if (isBack) {
                    // The file is decoded at full size directly into the view for the side chosen
                    // last.
                    mIvBack.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                } else {
                    mIvFront.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                }
                // The side code is passed as a final parameter, so the reply handler tests the
                // side of this upload rather than the current value of isBack.
                upload(imagePath, isBack ? 2 : 1);
            }
        }
    }

    /**
     * Posts the trimmed name and ID number. Only a reply with code 1 updates the stored flags and
     * leaves the screen. Any other code, or a body that does not parse, leaves the screen as it
     * is.
     */
    private void updateIdCardInfo(String idCard, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("idCard", idCard);
        map.put("name", name);
        NetCon.getIntance(this).post("https://health-api.example/api/user/updateUserMsg", map, new NetCon.Callback() {
            @Override
            public void success(String body) {
                BaseBean baseBean = GsonUtil.Json2Bean(body, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    showToast(baseBean.getMessage());
                    // Reads the stored login info, changes it and writes it back under the same
                    // key, so later readers of "key.info" see both flags set to 1.
                    LoginBean loginBean = Hawk.get("key.info");
                    loginBean.getData().setFaceOcr(1);
                    loginBean.getData().setIdOcr(1);
                    Hawk.put("key.info", loginBean);
                    PageUtils.goToActivityFinishOthers(HomeActivity.class);
                }
            }

            @Override
            public void error(String e) {
                ToastUtils.showShort(e);
                mProgressDialog.dismiss();
            }
        });
    }

    private void upload(String path, final int type) {
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
        Map<String, String> map = new HashMap<>();
        // BitmapUtils reads the file at this path into a string. The side code travels as text,
        // "1" or "2".
        map.put("imgBase64", BitmapUtils.bitmapToString(path));
        map.put("type", String.valueOf(type));
        NetCon.getIntance(this).post("https://health-api.example/api/user/uploadIdCard", map, new NetCon.Callback() {
            @Override
            public void success(String body) {
                OcrBean ocrBean = GsonUtils.fromJson(body, OcrBean.class);
                // Dismissed before the reply is checked, so the dialog closes whether or not the
                // reply holds a result.
                mProgressDialog.dismiss();
                if (ocrBean != null && ocrBean.getCode() == 1 && ocrBean.getData() != null) {
                    // The side is the one uploaded (type 1 is the front), even if the other side
                    // was chosen while the reply was on its way.
                    if (ocrBean.getData().getOcrResult() != null && type == 1) {
                        mEtName.setText(ocrBean.getData().getOcrResult().getName());
                        mEtIdNo.setText(ocrBean.getData().getOcrResult().getIdnum());
                    }
                }
            }

            @Override
            public void error(String e) {
                ToastUtils.showShort(e);
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_certification;
    }

}
