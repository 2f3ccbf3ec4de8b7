/*
 * Shows the user's profile (avatar, nickname, gender, birthday, height, weight) loaded from
 * refreshInfo, and lets it be edited. One flag switches between view and edit mode: row clicks are
 * ignored until the edit button sets it, and the button then reads "保存". Each row opens a
 * bottom-sheet dialog whose choice is written back as that row's right-hand text. Those visible
 * strings are the only store of edits, so updateData parses them back into form fields, posts
 * them, and closes the screen when the server returns code 1. Avatar changes take their own path:
 * the picker result for request 188 is cropped, shown at once, and uploaded as multipart with
 * token and uid headers from Hawk; on success the returned URL is saved into the cached login
 * info.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.library.SuperTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.bean.InfoBean;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.bean.UploadImgBean;
import io.selvonix.lnjk.dialog.AbsBottomSheetDialog;
import io.selvonix.lnjk.dialog.BottomDatePickerDialog;
import io.selvonix.lnjk.dialog.BottomFormDialog;
import io.selvonix.lnjk.dialog.BottomRulerDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class InfoActivity extends BaseActivity {

    //修改信息
    private boolean isInEditMode = false;

    /**
     * The right-hand text of these rows holds both loaded and edited values, and updateData reads
     * it directly. The formats written here ("男"/"女", a "cm" or "kg" suffix) must therefore stay
     * in step with the parsing there.
     */
    private SuperTextView
            mItemAvatar,         // 头像
            mItemName,           // 昵称
            mItemSex,            // 性别
            mItemBirthday,       // 出生日期
            mItemHeight,         // 身高
            mItemWeight;         // 体重

    private ImageView mIvAvatar;

    private TextView mTvEditInfo;

    /**
     * Filled from the picker result in onActivityResult; updateAvatar reads only its first
     * element.
     */
    private List<LocalMedia> mLocalMedia;//选择头像图片集合

    @Override
    public int getLayoutId() {
        return R.layout.activity_info;
    }

    @Override
    protected void findviews() {
        mItemAvatar = findViewById(R.id.item_avatar);
        mItemName = findViewById(R.id.item_nickname);
        mItemSex = findViewById(R.id.item_sex);
        mItemBirthday = findViewById(R.id.item_birthday);
        mItemHeight = findViewById(R.id.item_height);
        mItemWeight = findViewById(R.id.item_weight);

        mIvAvatar = findViewById(R.id.iv_info_avatar);

        mTvEditInfo = findViewById(R.id.tv_edit_info);
    }

    /**
     * Posts an empty form to refreshInfo and fills the rows only when the code is 1 and data is
     * present. Any other code, or a body that does not parse, leaves the rows as laid out and
     * shows no message; only the error callback shows a toast.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        NetCon.getIntance(this).post("https://app.example/api/user/refreshInfo", map, new NetCon.Callback() {
            @Override
            public void success(String result) {
                InfoBean info = GsonUtil.Json2Bean(result, InfoBean.class);
                if (info != null) {
                    if (info.getCode() == 1) {
                        if (info.getData() != null) {
                            InfoBean.DataBean data = info.getData();
                            mItemName.setRightString(data.getNickname());
                            // Only gender 1 shows "男"; any other value shows "女", which updateData
                            // later sends back as "2".
                            mItemSex.setRightString(data.getGender() == 1 ? "男" : "女");
                            mItemBirthday.setRightString(data.getBirthday());
                            // The unit is appended here and stripped again by updateData; for
                            // example, height 170 is shown as "170cm".
                            mItemHeight.setRightString(String.format("%scm", data.getHeight()));
                            mItemWeight.setRightString(String.format("%skg", data.getWeight()));
                            // The same male icon serves as both placeholder and error image, and
                            // circleCrop gives the avatar its round shape.
                            Glide.with(InfoActivity.this)
                                    .load(data.getHeadImg())
                                    .apply(RequestOptions.placeholderOf(R.drawable.ic_male).error(R.drawable.ic_male).circleCrop())
                                    .into(mIvAvatar);
                        }
                    }
                }
            }

            @Override
            public void error(String e) {
                Toast.makeText(InfoActivity.this, e, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Acts as a toggle. In view mode it only enters edit mode. In edit mode it rebuilds the form
     * from the row texts and posts it. The edit button already handles view mode itself, so from
     * there this runs only in edit mode.
     */
    private void updateData() {
        if (isInEditMode) {

            String nickname = mItemName.getRightString();
            //性别：男传1，女传2
            String gender = mItemSex.getRightString().equalsIgnoreCase("男") ? "1":"2";
            String birthday = mItemBirthday.getRightString();
            // Drops the unit written by getData or showRulerDialog. For example, "170cm" gives
            // "170" and "65kg" gives "65"; a row left empty by a failed load is sent empty.
            String height = mItemHeight.getRightString().replace("cm", "");
            String weight = mItemWeight.getRightString().replace("kg", "");

            Map<String, String> map = new HashMap<>();
            map.put("nickname", nickname);
            // Turns the picker's text into dashes; for example, "1990年5月3日" becomes "1990-5-3".
            // Text without these characters, such as a date loaded from the server, passes through
            // unchanged.
            map.put("birthday", birthday.replace("年", "-").replace("月", "-").replace("日", ""));
            map.put("height", height);
            map.put("weight", weight);
            map.put("gender", gender);

            NetCon.getIntance(this).post("https://app.example/api/user/updateUserMsg", map, new NetCon.Callback() {
                @Override
                public void success(String result) {
                    L.d(result);
                    BaseBean bean = GsonUtil.Json2Bean(result, BaseBean.class);
                    // Only code 1 counts as success: it toasts, leaves edit mode, relabels the
                    // button and closes the screen. Any other code keeps edit mode on, with the
                    // result only written to the log.
                    if (bean != null && bean.getCode() == 1) {
                        Toast.makeText(InfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        isInEditMode = false;
                        updateEditButton();
                        finish();
                    }
                }

                @Override
                public void error(String e) {
                    Toast.makeText(InfoActivity.this, e, Toast.LENGTH_SHORT).show();

                }
            });


        } else {
            isInEditMode = true;
            updateEditButton();
        }

    }

    @Override
    protected void setclick() {

        mItemAvatar.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClickListener(SuperTextView superTextView) {
                if (!isInEditMode) {
                    return;
                }
                //头像
                PictureSelector.create(InfoActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .imageFormat(".JPEG")
                        .isCamera(true)
                        .compress(true)
                        .enableCrop(true)
                        .showCropGrid(true)
                        .scaleEnabled(true)
                        .rotateEnabled(true)
                        .withAspectRatio(1, 1)
                        .forResult(188);
            }
        });

        mItemName.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClickListener(SuperTextView superTextView) {
                if (!isInEditMode) {
                    return;
                }
                //昵称
                BottomFormDialog dialog = BottomFormDialog.newInstance(0);
                dialog.setValue(mItemName.getRightString());
                dialog.setOnSelectListener(new AbsBottomSheetDialog.OnSelectListener() {
                    @Override
                    public void onSelected(String value) {
                        mItemName.setRightString(value);
                    }
                });
                dialog.show(getSupportFragmentManager(), "Input");
            }
        });

        mItemSex.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClickListener(SuperTextView superTextView) {
                if (!isInEditMode) {
                    return;
                }
                //性别
                BottomFormDialog dialog = BottomFormDialog.newInstance(1, mItemSex.getRightString());
                dialog.setOnSelectListener(new AbsBottomSheetDialog.OnSelectListener() {
                    @Override
                    public void onSelected(String value) {
                        mItemSex.setRightString(value);
                    }
                });
                dialog.show(getSupportFragmentManager(), "Gender");
            }
        });

        mItemBirthday.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClickListener(SuperTextView superTextView) {
                if (!isInEditMode) {
                    return;
                }
                //出生日期
                BottomDatePickerDialog dialog = BottomDatePickerDialog.newInstance();
                dialog.setOnSelectListener(new AbsBottomSheetDialog.OnSelectListener() {
                    @Override
                    public void onSelected(String value) {
                        mItemBirthday.setRightString(value);
                    }
                });
                dialog.show(getSupportFragmentManager(), "date");
            }
        });

        mItemHeight.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClickListener(SuperTextView superTextView) {
                if (!isInEditMode) {
                    return;
                }
                //身高
                showRulerDialog(0);
            }
        });

        mItemWeight.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClickListener(SuperTextView superTextView) {
                if (!isInEditMode) {
                    return;
                }
                //体重
                showRulerDialog(1);
            }
        });

        mTvEditInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the button saves. Otherwise it only enters edit mode and relabels
                // itself "保存".
                if (isInEditMode) {
                    updateData();
                } else {
                    isInEditMode = true;
                    updateEditButton();
                }

            }
        });
    }

    /**
     * The type picks both the ruler variant and the row that receives the value. Type 0 writes
     * height with "cm"; any other type writes weight with "kg". For example, value "65" with type
     * 1 becomes "65kg".
     */
    private void showRulerDialog(final int type) {
        BottomRulerDialog dialog = BottomRulerDialog.newInstance(type);
        dialog.setOnSelectListener(new AbsBottomSheetDialog.OnSelectListener() {
            @Override
            public void onSelected(String value) {
                if (type == 0) {
                    mItemHeight.setRightString(String.format("%scm", value));
                } else {
                    mItemWeight.setRightString(String.format("%skg", value));
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "Ruler");
    }


    @Override
    public void init() {

        StatusBarUtil.setLightMode(this);
        // The profile is loaded once here; returning to the screen does not reload it.
        getData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, and of the request codes only 188 is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    //修改头像
                    mLocalMedia = PictureSelector.obtainMultipleResult(data);
                    //提交更新头像请求
                    updateAvatar();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Uses only the first selected item and uploads it only if it was cropped, sending the crop's
     * path; an uncropped pick changes nothing. The preview is set before the upload, so it stays
     * even if the upload fails.
     */
    private void updateAvatar() {
        LocalMedia media = mLocalMedia.get(0);
        if (media.isCut()) {
            String cutPath = media.getCutPath();
            mIvAvatar.setImageURI(Uri.parse(cutPath));
            //上传图片
            uploadImage(cutPath);

        }
    }

    /**
     * Builds a new OkHttpClient and enqueues the request. Both callbacks run on OkHttp's
     * background thread, so the result is parsed on the main looper.
     */
    private void uploadImage(final String path) {
        showLoading("上传中...");
        File f = new File(path);
        String name = f.getName();
        L.e("dev", "pic name === " + name);
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Sends one form part named "file", carrying the file's own name and an octet-stream body.
        builder.addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), f));
        MultipartBody body = builder.build();

        Request request = new Request.Builder()
                .url("https://app.example/api/user/uploadFile")
                .header("TOKEN", Hawk.get("key.token", ""))
                .header("UID", Hawk.get("key.uid", ""))
                .header("MACADDRESS", "PHONE")
                .header("FROM", "App")
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the loading indicator is closed and the message logged; no
                // toast is shown.
                Log.e("xxx", "1、连接的消息" + e.getLocalizedMessage());
                closeLoading();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeLoading();
                // The body is read once into msg before posting to the main thread. Non-2xx
                // responses are only logged.
                final String msg = response.body().string();
                Log.i("xxx", "1、连接的消息" + response.message());
                if (response.isSuccessful()) {
                    Log.i("xxx", "2、连接成功获取的内容" + msg);
                    // Posts to the main looper so that parsing and the toasts run on the UI
                    // thread, not on OkHttp's callback thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UploadImgBean bean = GsonUtil.Json2Bean(msg, UploadImgBean.class);
                            if (bean != null) {
                                if (bean.getCode() == 1) {
                                    if (bean.getData() != null && bean.getData().size() > 0) {
                                        //上传成功，取图片地址
                                        String domainImagUrl = bean.getData().get(0);
                                        // Keeps the cached login record's avatar in step with the
                                        // server by storing the first returned URL. The on-screen
                                        // preview was already set in updateAvatar.
                                        LoginBean info = Hawk.get("key.info");
                                        //更新本地保存的头像地址
                                        info.getData().setHeadImg(domainImagUrl);
                                        Hawk.put("key.info", info);

                                    } else {
                                        showToast("上传失败");
                                    }
                                } else {
                                    showToast(bean.getMessage());
                                }
                            } else {
                                showToast("上传失败");
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Keeps the label in step with the flag: "保存" in edit mode, "编辑" otherwise. Call it after
     * every change to isInEditMode.
     */
    private void updateEditButton() {
        if (isInEditMode) {
            mTvEditInfo.setText("保存");
        } else {
            mTvEditInfo.setText("编辑");
        }
    }
}
