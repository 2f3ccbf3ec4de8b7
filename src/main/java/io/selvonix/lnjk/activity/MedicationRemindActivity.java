/*
 * Lists the user's medication reminders. getNetData reloads the list from the server on every
 * onResume, so changes made in MedicationRemindAddActivity appear on return. Each row shows the
 * drug name, reminder times, dosage and an on/off switch. Tapping a card opens the editor with
 * that row serialized to JSON, while the bottom button opens it with no extra. The delete button
 * calls deleteNetData and the switch calls switchData; both reload the list to match the server,
 * deleteNetData after a successful reply and switchData after an error.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.hawk.Hawk;
import com.ruffian.library.widget.RTextView;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.RemindListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MedicationRemindActivity extends BaseActivity {


    /**
     * Created in init; convert binds each row and attaches its click and switch listeners.
     */
    private BaseQuickAdapter<RemindListBean.DataBean, BaseViewHolder> mAdapter;
    private RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_medication_remind;
    }

    @Override
    protected void findviews() {
        recyclerView = findViewById(R.id.medicationRecyler);
        recyclerView.setHasFixedSize(true);
        // Opens the editor without a "medicationRemind" extra, unlike a card tap, which passes the
        // row's JSON.
        RTextView tvSubmit = findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MedicationRemindActivity.this, MedicationRemindAddActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setclick() {

    }


    @Override
    public void init() {
        StatusBarUtil.setLightMode(MedicationRemindActivity.this);
        mAdapter = new BaseQuickAdapter<RemindListBean.DataBean, BaseViewHolder>(R.layout.item_remind) {
            @Override
            protected void convert(BaseViewHolder helper, RemindListBean.DataBean item) {
                L.e("========="+item.getDrugName());
                // Each time is followed by a space. For example, ["08:00", "20:00"] becomes "08:00
                // 20:00 ", and a null or empty list leaves the string empty.
                List<String> timeList = item.getTimeList();
                String timeStr = "";
                if (timeList != null && item.getTimeList().size() > 0) {
                    for (String time : item.getTimeList()) {
                        timeStr += time + " ";
                    }
                }
                helper.setText(R.id.tv_medication_name, item.getDrugName());
                helper.setText(R.id.tv_medication_time, "提醒时间：" + timeStr);
                helper.setText(R.id.tv_medication_dosage, "剂量：" + item.getUsage());
                Switch sw_medication_state = helper.getView(R.id.sw_medication_state);
                // A recycled row still holds the listener from the item it showed before. Clearing
                // it first stops the setChecked calls below from sending a switch request for that
                // old item.
                sw_medication_state.setOnCheckedChangeListener(null);
                sw_medication_state.setChecked(false);
                // Status 1 means the reminder is on; any other value shows it as off.
                if (item.getStatus() == 1) {
                    sw_medication_state.setChecked(true);
                } else {
                    sw_medication_state.setChecked(false);
                }
                helper.getView(R.id.cardview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        L.e("=======cardview========");
                        // The position is read when the click happens, not at bind time, so the
                        // item matches where the row sits at that moment.
                        RemindListBean.DataBean itemData = mAdapter.getItem(helper.getAdapterPosition());
                        String beanToJson = GsonUtil.beanToJson(itemData);
                        Intent mIntent = new Intent(MedicationRemindActivity.this, MedicationRemindAddActivity.class);
                        mIntent.putExtra("medicationRemind", beanToJson);
                        startActivity(mIntent);
                    }
                });
                helper.getView(R.id.tv_medication_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemindListBean.DataBean itemData = mAdapter.getItem(helper.getAdapterPosition());
                        deleteNetData(itemData.getRemindId());

                    }
                });

                // Attached only after the checked state is set, so only a user's toggle reaches
                // switchData.
                sw_medication_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        RemindListBean.DataBean itemData = mAdapter.getItem(helper.getAdapterPosition());
                        //1开启0关闭
                        switchData(itemData.getRemindId(),isChecked);
                    }
                });

            }
        };
        recyclerView.setAdapter(mAdapter);
        // Binding gives the adapter its RecyclerView, which the later setEmptyView calls use when
        // they pass only a layout id.
        mAdapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, including after the add/edit screen closes.
        getNetData();
    }

    /**
     * The map stays empty; the remind id and status travel in the query string, with status 1 for
     * on and 0 for off.
     */
    private void switchData(String remindId,boolean isChecked) {
        HashMap<String, String> map = new HashMap<>();
        // Success is ignored, so the switch keeps the state the user set. An error is shown and
        // the list reloaded, so the switch goes back to the state the server has.
        String url = "https://api.health.example/api/drug/switch?remindId=" + remindId+"&status="+ (isChecked?1:0);
        NetCon.getIntance(this).post(url, map, new NetCon.Callback() {
            @Override
            public void success(String json) {

            }

            @Override
            public void error(String errorInfo) {
                showToast(errorInfo);
                getNetData();
            }
        });
    }


    private void deleteNetData(String remindId) {
        Map<String, String> map2 = new HashMap<>();
        // The path is relative, and the base URL is prefixed at the call. The token and uid are
        // added only when Hawk holds them, so a logged-out state sends just remindId.
        StringBuilder url = new StringBuilder("drug/delete?remindId=" + remindId);
        if (Hawk.contains("key.token")) {
            String token = Hawk.get("key.token", "");
            url.append("&token=").append(token);
        }
        if (Hawk.contains("key.uid")) {
            String uid = Hawk.get("key.uid", "");
            url.append("&uid=").append(uid);
        }
        NetCon.getIntance(this).get("https://api.health.example/api/" + url.toString(), new NetCon.Callback() {
            @Override
            public void success(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    // The list is reloaded first, so a reply without "message" still drops the
                    // deleted row; only its toast is missing then.
                    getNetData();
                    String msg = jo.getString("message");
                    showToast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(String errorInfo) {
                showToast(errorInfo);
            }
        });
    }


    private void getNetData() {
        // Sends no parameters and appends no token or uid, unlike deleteNetData.
        NetCon.getIntance(this).post("https://api.health.example/api/drug/remindList", null, new NetCon.Callback() {
            @Override
            public void success(String json) {
                RemindListBean remindListBean = GsonUtils.fromJson(json, RemindListBean.class);
                // Only code 1 with non-null data counts as a list. replaceData swaps in the whole
                // list, and every other outcome, including a network error, sets the empty layout.
                if (remindListBean != null && remindListBean.getCode() == 1 && remindListBean.getData() != null) {
                    mAdapter.replaceData(remindListBean.getData());
                    //为空
                    if (remindListBean.getData().size()==0){
                        mAdapter.setEmptyView(R.layout.medication_remind_empty);
                    }
                } else {
                    mAdapter.setEmptyView(R.layout.medication_remind_empty);
                }
            }

            @Override
            public void error(String errorInfo) {
                mAdapter.setEmptyView(R.layout.medication_remind_empty);
            }
        });
    }

}
