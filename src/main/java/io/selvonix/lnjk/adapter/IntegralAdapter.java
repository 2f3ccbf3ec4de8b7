/*
 * Drives a points page as a multi-type list with three item types: 21 for the sign-in card, 22 for
 * benefits and 23 for missions, each mapped to a layout in the constructor. convert branches on
 * the type. The sign-in card binds the point total, the check-in button's look, a reminder switch
 * and a nested list of daily tags. Benefits bind a nested list whose clicks open
 * DiscoveryActivity, and missions nest two levels of ListView adapters. Toggling the switch posts
 * the switchCheck endpoint. The check-in button posts checkIn, and on success it shows the server
 * message and calls IntegralActivity.getData to reload, so the context must be an
 * IntegralActivity.
 */
package io.selvonix.lnjk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ruffian.library.widget.RTextView;
import com.selredor.adapter.quickadapter.BaseAdapterHelper;
import com.selredor.adapter.quickadapter.QuickAdapter;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.activity.IntegralActivity;
import io.selvonix.lnjk.activity.IntegralDetailActivity;
import io.selvonix.lnjk.bean.IntegralBean;
import io.selvonix.lnjk.bean.ShareBean;
import io.selvonix.lnjk.dialog.SharePopDialog;
import io.selvonix.lnjk.tools.JumpUrltToActivity;
import io.selvonix.lnjk.view.NotScrollableListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralAdapter extends BaseMultiItemQuickAdapter<IntegralBean.DataBean, BaseViewHolder> {

    /**
     * Used for Glide, starting activities, NetCon calls, toasts, and the IntegralActivity cast
     * after a successful check-in.
     */
    private final Context mContext;

    public IntegralAdapter(Context context, List<IntegralBean.DataBean> data) {
        super(data);
        this.mContext = context;
        // addItemType maps each value DataBean.getItemType returns to a layout; convert handles
        // only these three values.
        addItemType(21, R.layout.item_integral_signin);
        addItemType(22, R.layout.item_integral_boon);
        addItemType(23, R.layout.item_integral_mission);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralBean.DataBean dataBean) {
        // The sign-in branch reads child.get(0), so that list must hold at least one element.
        if (dataBean.getItemType() == 21) {
            List<IntegralBean.DataBean.ChildBean> child = dataBean.getChild();
            IntegralBean.DataBean.ChildBean childBean = child.get(0);
            RTextView tvModuleIntegralNow = helper.getView(R.id.tv_module_integral_now);
            // A todayCheck of 0 shows the check-in prompt with one background colour. Any other
            // value shows the already-checked-in label with the other colour.
            if (childBean.getTodayCheck() == 0) {
                tvModuleIntegralNow.setText("立即签到");
                tvModuleIntegralNow.getHelper().setBackgroundColorNormal(Color.parseColor("#44D7B6"));
            } else {
                tvModuleIntegralNow.setText("今日已签到");
                tvModuleIntegralNow.getHelper().setBackgroundColorNormal(Color.parseColor("#eeeeee"));
            }
            // The previous bind's listener is removed and the checked state set before this bind's
            // listener is attached. The listener then reacts only to later toggles, sending 1 for
            // on and 0 for off.
            helper.setText(R.id.tv_module_integral_count, String.valueOf(childBean.getTotalAmount()))
                    .setText(R.id.tv_module_integral_title, childBean.getTitle())
                    .setText(R.id.tv_module_integral_tip, childBean.getSubTitle())
                    .setOnCheckedChangeListener(R.id.tv_module_integral_switcher, null)
                    .setChecked(R.id.tv_module_integral_switcher, childBean.getCheckSwitch() == 1)
                    .setOnCheckedChangeListener(R.id.tv_module_integral_switcher, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            switchCheck(isChecked ? 1 : 0);
                        }
                    })
                    .setOnClickListener(R.id.tv_integral_detail, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(new Intent(mContext, IntegralDetailActivity.class));
                        }
                    })
                    .setOnClickListener(R.id.tv_module_integral_now, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button posts only while the bound bean's todayCheck is 0. After
                            // a successful check-in, the reload from getData rebinds the card with
                            // the new state.
                            if (childBean.getTodayCheck() == 0) {
                                checkIn();
                            }
                        }
                    });
            RecyclerView lvSignInTag = helper.getView(R.id.lv_signin_tag);
            lvSignInTag.setHasFixedSize(true);
            // A new adapter over the checkDetail list is created on every bind of the sign-in
            // card.
            lvSignInTag.setAdapter(new BaseQuickAdapter<IntegralBean.DataBean.ChildBean.CheckDetailBean, BaseViewHolder>(R.layout.item_module_sign_tag
                    , childBean.getCheckDetail()) {
                @Override
                protected void convert(BaseViewHolder helper, IntegralBean.DataBean.ChildBean.CheckDetailBean item) {
                    helper.setText(R.id.tv_module_signin_tag1, item.getAmount())
                            .setText(R.id.tv_module_signin_tag2, item.getDay());
                    RTextView textView = helper.getView(R.id.tv_module_signin_tag1);
                    // A day tag is enabled only when its status is 0. Any other status leaves it
                    // disabled, and RTextView draws that state.
                    textView.setEnabled(item.getStatus() == 0);
                }
            });
        } else if (dataBean.getItemType() == 22) {
            helper.setText(R.id.tv_module_boon_name, dataBean.getModuleName());
            RecyclerView lvModuleBoon = helper.getView(R.id.rv_module_boon);
            lvModuleBoon.setHasFixedSize(true);
            BaseQuickAdapter<IntegralBean.DataBean.ChildBean, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<IntegralBean.DataBean.ChildBean, BaseViewHolder>(R.layout.item_integral_boon_list, dataBean.getChild()) {
                @Override
                protected void convert(BaseViewHolder helper, IntegralBean.DataBean.ChildBean item) {
                    helper.setText(R.id.tv_module_boon_name, item.getTitle())
                            .setText(R.id.tv_module_boon_tip, item.getSubTitle());
                    ImageView boonBg = helper.getView(R.id.iv_module_boon_bg);
                    // If the image fails to load, errorOf shows a light grey ColorDrawable in its
                    // place.
                    Glide.with(mContext)
                            .load(item.getBackImg())
                            .apply(RequestOptions.errorOf(new ColorDrawable(Color.LTGRAY))).into(boonBg);
                }
            };
            lvModuleBoon.setAdapter(baseQuickAdapter);
            baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    // The bean is looked up by position in the child list captured at bind time. A
                    // jumpType of 0 means the click does nothing.
                    IntegralBean.DataBean.ChildBean childBean = dataBean.getChild().get(position);
                    if (childBean.getJumpType() != 0)
                        DiscoveryActivity.start(mContext, childBean.getTitle(), childBean.getJumpUrl());

                }
            });
        } else if (dataBean.getItemType() == 23) {

            helper.setText(R.id.tv_module_mission_name, dataBean.getModuleName());
            NotScrollableListView lvModuleMission = helper.getView(R.id.rv_module_mission);
            // Each ChildBean is a task group showing its task name and an inner list of ListBean
            // rows, with both levels built by QuickAdapter.
            lvModuleMission.setAdapter(new QuickAdapter<IntegralBean.DataBean.ChildBean>(mContext, R.layout.item_integral_mission_boon, dataBean.getChild()) {
                @Override
                protected void convert(BaseAdapterHelper helper,
                                       IntegralBean.DataBean.ChildBean item) {
                    helper.setText(R.id.tv_module_mission_sub_name, item.getTaskName());
                    NotScrollableListView lvMissionSub = helper.getView(R.id.lv_module_mission_sub);
                    lvMissionSub.setAdapter(new QuickAdapter<IntegralBean.DataBean.ChildBean.ListBean>(IntegralAdapter.this.mContext, R.layout.item_integral_mission_boon_sub, item.getList()) {
                        @Override
                        protected void convert(BaseAdapterHelper helper, IntegralBean.DataBean.ChildBean.ListBean list) {
                            View view = helper.getView(R.id.tv_module_mission_btn);
                            // A null button hides the action view. Otherwise the view is shown and
                            // enabled unless taskStatus is 1. The button text falls back to an
                            // empty string when there is no button.
                            if (list.getButton() == null) {
                                view.setVisibility(View.GONE);
                            } else {
                                view.setVisibility(View.VISIBLE);
                                view.setEnabled(list.getTaskStatus() != 1);
                            }

                            helper.setText(R.id.tv_integral_mission_name, list.getTitleX())
                                    .setText(R.id.tv_integral_get, list.getAmountDesc())
                                    .setText(R.id.tv_integral_mission_value, String.format("%s/%s", list.getCompleteNum(), list.getTotalNum()))
                                    .setText(R.id.tv_module_mission_btn, list.getButton() == null ? "" : list.getButton().getText())
                                    .setOnClickListener(R.id.tv_module_mission_btn, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reads getButton without a null check. That is
                                            // reached only when the button is visible, which the
                                            // branch above allows only for a non-null button.
                                            int jumpTypeX = list.getButton().getJumpTypeX();
                                            String jumpUrlX = list.getButton().getJumpUrlX();
                                            if (jumpUrlX.equals("app://jumpSharePK")) {
                                                SharePopDialog shareDialog = new SharePopDialog();
                                                String title = list.getButton().getTitle();
                                                String subTitle = list.getButton().getSubTitle();

                                                ShareBean shareBean = new ShareBean(title, subTitle, jumpUrlX, -1);
                                                shareDialog.showDialog(IntegralAdapter.this.mContext, shareBean);
                                            } else {
                                                // Every other URL goes to JumpUrltToActivity with
                                                // the button's own jump type.
                                                JumpUrltToActivity.startActivity(IntegralAdapter.this.mContext, jumpTypeX, jumpUrlX);
                                            }
                                        }
                                    });


                        }
                    });
                }
            });
        }
    }

    /**
     * 开关签到接口
     */
    private void switchCheck(int status) {
        // The switch keeps whatever state the user set; a failure is shown as a toast.
        NetCon.getIntance(mContext).post("https://health.example/api/activity/switchCheck?status=" + status, null, new NetCon.Callback() {
            @Override
            public void success(String response) {
            }

            @Override
            public void error(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts with no body. On success the JSON "message" is shown as a toast, and then
     * IntegralActivity.getData reloads the page. If the response is not JSON or lacks "message",
     * the JSONException is caught and printed, so neither the toast nor the reload happens.
     */
    private void checkIn() {
        NetCon.getIntance(mContext).post("https://health.example/api/activity/checkIn", null, new NetCon.Callback() {
            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    ((IntegralActivity) mContext).getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void error(String errorMsg) {
                // Logs the error and then tries a toast; any exception while showing the toast is
                // caught and printed.
                L.e("=========errorMsg=======" + errorMsg);
                try {
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
