/*
 * Runs the screen that creates or edits a medication reminder. An optional JSON extra fills the
 * form and switches saving from the add endpoint to the update endpoint. listTimes holds the
 * chosen times as "HH:mm" strings followed by a "添加时间" entry, and the list shows that entry as an
 * add button. Tapping it opens the hour/minute options picker built in timePicker(), and each pick
 * is inserted before that entry. Tapping the image icon starts photo capture through TakePhoto,
 * and the compressed image is sent to an OCR endpoint whose returned text fills the drug name.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.JsonArray;
import com.ruffian.library.widget.RTextView;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.Constants;
import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.ProvinceBean;
import io.selvonix.lnjk.bean.RemindListBean;
import io.selvonix.lnjk.utils.BitmapUtils;
import io.selvonix.lnjk.utils.CustomHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药提醒-添加页面
 */
public class MedicationRemindAddActivity extends BaseActivity implements View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    private TextView medicationSaveTv;
    private EditText medicationNameTv, medicationDosageTv, medicationCommentEt;
    private TimePickerView pvCustomTime;
    /**
     * Rule: the last element is always the "添加时间" entry, after any real times. uploadData() drops
     * the last element before sending, and the picker callback removes it and appends it again, so
     * both depend on this order.
     */
    private List<String> listTimes = new ArrayList<>();
    private BaseQuickAdapter<String, BaseViewHolder> mAdapter;
    /**
     * Non-null only when the intent carried reminder JSON. It puts the screen in edit mode: the
     * form is prefilled, drug/updateRemind is called and remindId is added.
     */
    private RemindListBean.DataBean remindBean;
    private CustomHelper customHelper;
    private TakePhoto takePhoto;
    /**
     * Saved when a permission check returns WAIT, so onRequestPermissionsResult can resume that
     * TakePhoto call after the user answers.
     */
    private InvokeParam invokeParam;
    private OptionsPickerView pvOptions;
    /**
     * One entry per hour of the day, with ids 0 to 23, filled by timePicker().
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    /**
     * Parallel to options1Items: one minute-label list per hour, each holding the same six labels.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();

    @Override
    protected void findviews() {
        medicationSaveTv = findViewById(R.id.medicationSaveTv);
        medicationSaveTv.setOnClickListener(this);
        medicationNameTv = findViewById(R.id.medicationNameTv);
        medicationDosageTv = findViewById(R.id.medicationDosageTv);
        medicationCommentEt = findViewById(R.id.medicationCommentEt);
        ImageView namePicIV = findViewById(R.id.namePicIV);
        namePicIV.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_remind;
    }

    @Override
    protected void setclick() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.medicationSaveTv:
                uploadData();
                break;
            case R.id.namePicIV:
                // getTakePhoto() lazily builds the proxied TakePhoto instance, and customHelper
                // (created in init) drives it. The outcome returns through takeSuccess, takeFail
                // or takeCancel.
                customHelper.onClick(getTakePhoto());
                break;
        }
    }

    @Override
    public void getIntentData(Intent intent) {
        super.getIntentData(intent);
        String data = intent.getStringExtra("medicationRemind");
        // A missing or empty extra leaves remindBean null, so the screen stays in add mode.
        if (StringUtils.isNotEmpty(data)) {
            remindBean = GsonUtil.Json2Bean(data, RemindListBean.DataBean.class);
        }
    }

    @Override
    public void init() {
        // ADJUST_PAN shifts the window so the focused EditText stays visible above the keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Builds pvOptions, which the item click handler below calls show() on, so it has to exist
        // before any list item can be tapped.
        timePicker();

        RecyclerView medicationTimeRv = findViewById(R.id.medicationTimeRv);
        medicationTimeRv.setHasFixedSize(true);
        customHelper = new CustomHelper();

        mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_medication_time) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                RTextView rTextView = helper.getView(R.id.RTextView);
                ImageView delIv = helper.getView(R.id.delIv);

                helper.setText(R.id.RTextView, item);

                // The add-time entry gets an outlined white style and no delete icon, so it can't
                // be removed from the list. Real times get a filled grey style and a visible
                // delete icon.
                boolean isAddTime = item.equals("添加时间");
                if (isAddTime) {
                    rTextView.getHelper().setBorderColorNormal(ColorTemplate.rgb("#666666"));
                    rTextView.getHelper().setBorderWidthNormal(2);
                    rTextView.getHelper().setBackgroundColorNormal(ColorTemplate.rgb("#ffffff"));
                    rTextView.getHelper().setTextColorNormal(ColorTemplate.rgb("#666666"));
                    delIv.setVisibility(View.GONE);
                } else {
                    rTextView.getHelper().setBorderWidthNormal(0);
                    rTextView.getHelper().setBackgroundColorNormal(ColorTemplate.rgb("#F5F5F5"));
                    rTextView.getHelper().setTextColorNormal(ColorTemplate.rgb("#333333"));
                    delIv.setVisibility(View.VISIBLE);
                }

                delIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter shows listTimes, so the adapter position is also the index
                        // into listTimes.
                        listTimes.remove(helper.getAdapterPosition());
                        mAdapter.replaceData(listTimes);
                    }
                });
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                L.e("=== position == " + position);
                // Only the add-time entry opens the picker; tapping an existing time does nothing.
                if (listTimes.get(position).equals("添加时间")) {
                    pvOptions.show();
                }
            }
        });
        medicationTimeRv.setAdapter(mAdapter);

        if (remindBean != null) {
            medicationNameTv.setText(remindBean.getDrugName());
            medicationDosageTv.setText(remindBean.getUsage());
            medicationCommentEt.setText(remindBean.getRemark());
            // Saved times are copied ahead of the add-time entry. For example, ["08:00","20:30"]
            // becomes ["08:00","20:30","添加时间"].
            if (remindBean.getTimeList() != null && remindBean.getTimeList().size() > 0) {
                for (String time : remindBean.getTimeList()) {
                    listTimes.add(time);
                }
            }
        }
        // Appended in both add and edit mode, which sets up the last-element rule on listTimes.
        listTimes.add("添加时间");
        mAdapter.replaceData(listTimes);
    }

    /**
     * 提交添加的用药提醒
     * 接口：添加或编辑提醒通用
     */
    private void uploadData() {
        String drugName = medicationNameTv.getText().toString();
        String usage = medicationDosageTv.getText().toString();
        String remarkStr = medicationCommentEt.getText().toString();
        // isEmpty rejects only zero-length text, so text made only of spaces passes this check.
        if (StringUtils.isEmpty(drugName)) {
            showToast("请填写药品名称");
            return;
        }
        if (StringUtils.isEmpty(usage)) {
            showToast("请填写用药剂量");
            return;
        }
        // A size of 1 means only the add-time entry is present, with no real time chosen.
        if (listTimes.size() <= 1) {
            showToast("请添加用药时间");
            return;
        }
        JsonArray jsonArray = new JsonArray();
        // Stops one short of the end to leave out the add-time entry. For example,
        // ["08:00","12:30","添加时间"] yields ["08:00","12:30"].
        for (int i = 0; i < listTimes.size() - 1; i++) {
            jsonArray.add(listTimes.get(i));
        }
        // The times travel as one JSON-array string inside the form map, such as ["08:00"], not as
        // a nested structure.
        String timeList = jsonArray.toString();

        String api = "";
        Map map = new HashMap<>();
        map.put("usage", usage);
        map.put("drugName", drugName);
        map.put("timeList", timeList);
        map.put("remark", remarkStr);
        if (remindBean != null) {
            api = "drug/updateRemind";
            map.put("remindId", remindBean.getRemindId());
        } else {
            api = "drug/addRemind";
        }
        NetCon.getIntance(this).post("https://api.health-app.example/api/" + api, map, new NetCon.Callback() {
            @Override
            public void success(String successMsg) {
                try {
                    // On a parsed response the server's message is shown and the screen closes. If
                    // the response lacks "message" or isn't JSON, the exception is only logged and
                    // the screen stays open.
                    JSONObject jsonObject = new JSONObject(successMsg);
                    String errMsg = jsonObject.getString("message");
                    showToast(errMsg);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorMsg) {
                // On failure the error text is shown and the form is kept, so the user can retry.
                showToast(errorMsg);
            }
        });
    }

    private void timePicker() {
        int i;
        // Builds 24 hour labels whose ids equal the hour of day. Hour 0 has its own label. Hours
        // 13 to 23 are shown with 12 subtracted, so id 20 becomes "晚上8点".
        for (i = 0; i < 5; i++) {
            if (i == 0) {
                options1Items.add(new ProvinceBean(i, "凌晨", "描述部分", "其他数据"));
            } else {
                options1Items.add(new ProvinceBean(i, "凌晨" + i + "点", "描述部分", "其他数据"));
            }
        }
        for (i = 5; i < 13; i++) {
            options1Items.add(new ProvinceBean(i, "上午" + i + "点", "描述部分", "其他数据"));
        }
        for (i = 13; i < 19; i++) {
            options1Items.add(new ProvinceBean(i, "下午" + (i - 12) + "点", "描述部分", "其他数据"));
        }
        for (i = 19; i < 24; i++) {
            options1Items.add(new ProvinceBean(i, "晚上" + (i - 12) + "点", "描述部分", "其他数据"));
        }

        ArrayList<String> list;
        for (int j = 0; j < options1Items.size(); j++) {
            list = new ArrayList<>();
            // Minutes 0 to 50 in steps of 10 give six labels. Zero is written "00分", so stripping
            // the last character later still gives two digits.
            for (i = 0; i < 60; i += 10) {
                if (i == 0) {
                    list.add("00分");
                } else {
                    list.add(i + "分");
                }
            }
            options2Items.add(list);
        }

        // Confirming rebuilds the time from the hour id and the minute label. Initial selection
        // (0,1) is hour 0 with "10分". isRestoreItem resets the minute wheel to its first item when
        // the hour changes.
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Worked example: options1=8, options2=3 gives id 8, padded to "08", and "30分"
                // stripped of its last character to "30", so the time is "08:30".
                long id = options1Items.get(options1).getId();
                String time = id + "";
                String minutes = options2Items.get(options1).get(options2).substring(0,
                        options2Items.get(options1).get(options2).length() - 1);
                if (id < 10) {
                    time = "0" + id;
                }
                time = time + ":" + minutes;
                // Duplicates are rejected with a toast and the list is left unchanged.
                if (listTimes.contains(time)) {
                    showToast(time + "已存在");
                    return;
                }
                // Takes the add-time entry off, appends the new time, then puts the entry back
                // last. Times stay in insertion order and are not sorted.
                listTimes.remove(listTimes.size() - 1);
                listTimes.add(time);
                listTimes.add("添加时间");
                mAdapter.replaceData(listTimes);
            }
        }).setTitleText("用药提醒")
                .setContentTextSize(20)
                .setDividerColor(0xff24ad9d)
                .setSelectOptions(0, 1)
                .setBgColor(0xffffffff)
                .setTitleBgColor(0xffffffff)
                .setTitleColor(0xff000000)
                .setCancelColor(0xff32d9c0)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(0xff32d9c0)
                .setTextColorCenter(0xff000000)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .build();

        // Links each hour index to its minute list by position, which is why options2Items has one
        // list per hour.
        pvOptions.setPicker(options1Items, options2Items);
    }

    /**
     * Builds a TimePickerView showing only the hour and minute wheels in a custom dialog layout. A
     * confirmed time is formatted with Constants.HHmm and appended to the end of listTimes.
     */
    private void initCustomTimePicker() {
        Calendar calendar = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months start at zero, so month 1 is February. The range runs from 1 February
        // 1900 to the current moment.
        startDate.set(1900, 1, 1);
        Calendar endDate = Calendar.getInstance();

        //时间选择器
        pvCustomTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = Constants.HHmm.format(date);
                listTimes.add(time);
                mAdapter.replaceData(listTimes);
            }
        }).setDate(calendar)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLayoutRes(R.layout.dialog_hklib_birthday, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        //自定义布局中的控件初始化及事件处理
                        Button btn = v.findViewById(R.id.btnHklibBirthdaySure);
                        TextView titleTv = v.findViewById(R.id.titleTv);
                        titleTv.setText("用药时间");
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData() fires onTimeSelect with the current wheel values,
                                // and then the dialog is closed.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });

                    }
                })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        L.e("date -- " + date.toString());
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(2)
                .setTextXOffset(0, 0, 0, 40, 10, -40)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(0xff24ad9d)
                .build();
    }


    @Override
    public void takeSuccess(TResult result) {
        L.e("takeSuccess：" + result.getImage().getCompressPath());
        Map<String, String> map = new HashMap<>();
        // The compressed image is converted to a string by BitmapUtils and sent under the key
        // imgBase64.
        map.put("imgBase64", BitmapUtils.bitmapToString(result.getImage().getCompressPath()));
        NetCon.getIntance(this).post("https://api.health-app.example/api/ocr/imgToString", map, new NetCon.Callback() {
            @Override
            public void success(String successMsg) {
                L.e("successMsg == " + successMsg);
                try {
                    JSONObject jsonObject = new JSONObject(successMsg);
                    //code为1表示成功
                    if (jsonObject.getInt("code") == 1) {
                        String name = jsonObject.getJSONObject("data").getString("text");
                        medicationNameTv.setText(name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorMsg) {
                L.e("errorMsg == " + errorMsg);
                ToastUtils.showShort(errorMsg);
            }
        });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        L.e("失败==" + msg);
    }

    @Override
    public void takeCancel() {
        L.e("取消");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means a runtime permission request is in flight. The param is kept so
        // handlePermissionsResult can finish the call afterwards.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The invocation handler wraps TakePhotoImpl in a proxy that checks permissions
            // through invoke() before calls. It is created once and then reused.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed to TakePhoto first, so a camera or gallery result reaches takeSuccess, takeFail
        // or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Converts the raw grant results into a permission type, then resumes or reports the saved
        // invokeParam through this activity's callbacks.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

}
