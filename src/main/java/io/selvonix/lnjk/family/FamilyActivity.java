/*
 * Lists the user's family members and starts adding, editing or deleting them. Each time the
 * screen starts, getData fetches the member list and replaces the adapter's rows. Each row shows
 * the name, a relation label, an urgent marker and a nested strip of health cards built by
 * setSubRecyclerView. Tapping a card opens RecordActivity with a per-metric index and the member's
 * familyUid, while the add and edit buttons open EditFamilyActivity through gotoEdit, which passes
 * a mode and, for edit, the member. Delete asks for confirmation first and, on success, drops the
 * row locally without fetching the list again.
 */
package io.selvonix.lnjk.family;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.RecordActivity;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.bean.MemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 家庭成员界面
 */
public class FamilyActivity extends BaseActivity {

    private TextView mTvAddMember;
    /**
     * Rows come only from getData through replaceData, and deleteMember changes that same list in
     * place.
     */
    private BaseQuickAdapter<MemberBean.DataBean, BaseViewHolder> mAdapter;

    /**
     * Maps each member's relation type string to the label shown in its row; a type with no entry
     * here is formatted as "null" by String.format.
     */
    private HashMap<String, String> relationLabels = new HashMap<>();

    public FamilyActivity() {
        relationLabels.put("1", "爱人");
        relationLabels.put("2", "母亲");
        relationLabels.put("3", "父亲");
        relationLabels.put("4", "女儿");
        relationLabels.put("5", "儿子");
        relationLabels.put("6", "朋友");
        relationLabels.put("99", "其他");
    }

    @Override
    protected void findviews() {
        mTvAddMember = findViewById(R.id.tv_add_member);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseQuickAdapter<MemberBean.DataBean, BaseViewHolder>(R.layout.item_family) {

            @Override
            protected void convert(BaseViewHolder helper, MemberBean.DataBean item) {
                // Child clicks on the delete and edit icons are registered here so that setclick's
                // item-child listener receives them; the closed marker shows only when
                // getUrgentPeople returns "1".
                helper.setText(R.id.item_member_name, item.getName())
                        .setText(R.id.item_member_relationship, String.format("关系：%s", relationLabels.get(item.getRelationType())))
                        .addOnClickListener(R.id.item_member_del)
                        .addOnClickListener(R.id.item_member_edit)
                        .setVisible(R.id.tv_member_closed, item.getUrgentPeople().equals("1"));
                // Each bind builds a fresh nested adapter from this member's data, so a recycled
                // row gets the cards of the member it now shows.
                setSubRecyclerView(helper, item);
            }
        };
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Passes the card's index and the member's familyUid to RecordActivity; the indexes used below
     * are 0 for blood pressure, 1 for heart rate, 2 for blood sugar, 4 for steps and 5 for sleep.
     */
    private void jmpRecord(int index, String uid) {
        Intent intent = new Intent(FamilyActivity.this, RecordActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("familyUid", uid);
        startActivity(intent);
    }

    private void setSubRecyclerView(BaseViewHolder helper, final MemberBean.DataBean item) {

        // SlimAdapter picks an injector by the class of each data item, so heart, blood pressure
        // and blood sugar beans, Integer sleep minutes and String steps each get their own binding
        // while sharing one card layout.
        SlimAdapter slimAdapter = SlimAdapter.create()
                .register(R.layout.item_recycler, new SlimInjector<MemberBean.DataBean.HeartBean>() {

                    @Override
                    public void onInject(MemberBean.DataBean.HeartBean data, IViewInjector injector) {
                        injector.text(R.id.tv_recycler_name, "心率")
                                .text(R.id.tv_recycler_value, data.getValue())
                                .text(R.id.tv_recycler_unit, data.getUnit())
                                .image(R.id.iv_item_recycler, R.drawable.ic_health_heart)
                                .background(R.id.tv_recycler_container, R.drawable.bg_item_health_heart)
                                .clicked(R.id.tv_recycler_container, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // item is the outer row's member, captured as final, so
                                        // each card opens the records of its own member.
                                        jmpRecord(1, item.getFamilyUid());
                                    }
                                });
                    }
                })
                .register(R.layout.item_recycler, new SlimInjector<MemberBean.DataBean.BloodPressureBean>() {

                    @Override
                    public void onInject(MemberBean.DataBean.BloodPressureBean data, IViewInjector injector) {
                        injector.text(R.id.tv_recycler_name, "血压")
                                .text(R.id.tv_recycler_value, data.getValue())
                                .text(R.id.tv_recycler_unit, data.getUnit())
                                .image(R.id.iv_item_recycler, R.drawable.ic_health_pressure)
                                .background(R.id.tv_recycler_container, R.drawable.bg_item_health_pressure)
                                .clicked(R.id.tv_recycler_container, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jmpRecord(0, item.getFamilyUid());
                                    }
                                });
                    }
                })
                .register(R.layout.item_recycler, new SlimInjector<MemberBean.DataBean.BloodSugarBean>() {

                    @Override
                    public void onInject(MemberBean.DataBean.BloodSugarBean data, IViewInjector injector) {

                        injector.text(R.id.tv_recycler_name, "血糖")
                                .text(R.id.tv_recycler_value, data.getValue())
                                .text(R.id.tv_recycler_unit, data.getUnit())
                                .image(R.id.iv_item_recycler, R.drawable.ic_health_glucose)
                                .background(R.id.tv_recycler_container, R.drawable.bg_item_health_glucometer)
                                .clicked(R.id.tv_recycler_container, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jmpRecord(2, item.getFamilyUid());
                                    }
                                });
                    }
                })
                .register(R.layout.item_recycler, new SlimInjector<Integer>() {
                    @Override
                    public void onInject(Integer data, IViewInjector injector) {

                        // Sleep is given in minutes: 135 gives 2 hours and 15 minutes, since 135 /
                        // 60 = 2 and 135 % 60 = 15. "%1s" sets a minimum width of 1 and is not an
                        // argument index.
                        String sleepTime = String.format("%1s小时%2s分钟", data.intValue() / 60, data.intValue() % 60);
                        // Zero minutes shows the no-data text in place of a zero hours and zero
                        // minutes reading.
                        String value = data == 0 ? "暂时没有数据" : sleepTime;

                        injector.text(R.id.tv_recycler_name, "睡眠")
                                .text(R.id.tv_recycler_value, value)
                                .image(R.id.iv_item_recycler, R.drawable.ic_health_sleep)
                                .background(R.id.tv_recycler_container, R.drawable.bg_item_health_sleep)
                                .clicked(R.id.tv_recycler_container, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jmpRecord(5, item.getFamilyUid());
                                    }
                                });
                    }
                })
                .register(R.layout.item_recycler, new SlimInjector<String>() {

                    @Override
                    public void onInject(String data, IViewInjector injector) {
                        injector.text(R.id.tv_recycler_name, "步数")
                                .text(R.id.tv_recycler_value, data)
                                .image(R.id.iv_item_recycler, R.drawable.ic_health_sleep)
                                .background(R.id.tv_recycler_container, R.drawable.bg_item_health_oxygen)
                                .clicked(R.id.tv_recycler_container, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        jmpRecord(4, item.getFamilyUid());
                                    }
                                });
                    }
                });

        RecyclerView recyclerView = helper.getView(R.id.item_recycler);
        List<Object> datas = new ArrayList<>();


        // Only the first entry of each list is shown; an empty or absent list gets a blank bean,
        // so the heart, blood sugar and blood pressure cards always appear, in that order.
        if (null != item.getHeart() && item.getHeart().size() > 0) {
            datas.add(item.getHeart().get(0));
        } else
            datas.add(new MemberBean.DataBean.HeartBean());

        if (null != item.getBloodSugar() && item.getBloodSugar().size() > 0) {
            datas.add(item.getBloodSugar().get(0));
        } else
            datas.add(new MemberBean.DataBean.BloodSugarBean());

        if (null != item.getBloodPressure() && item.getBloodPressure().size() > 0) {
            datas.add(item.getBloodPressure().get(0));
        } else
            datas.add(new MemberBean.DataBean.BloodPressureBean());

        // Sleep and step cards appear only when the server sent those values, and neither gets a
        // placeholder.
        if (null != item.getTotalTime()) {
            datas.add(item.getTotalTime());
        }

        if (null != item.getStep()) {
            datas.add(item.getStep());
        }

        // The nested list always holds three to five items: the three fixed cards plus the
        // optional sleep and step cards.
        slimAdapter.updateData(datas).attachTo(recyclerView);
    }

    @Override
    protected void setclick() {
        mTvAddMember.setOnClickListener(this);
        // Both branches rely on the child ids registered in convert, and position indexes the
        // adapter's current data.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                MemberBean.DataBean dataBean = (MemberBean.DataBean) adapter.getItem(position);
                if (id == R.id.item_member_del) {
                    showDelDialog(dataBean.getName(), dataBean.getMemberId());
                } else if (id == R.id.item_member_edit) {

                    gotoEdit(1, dataBean);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mTvAddMember) {
            // Type 0 with no bean opens the form in add mode.
            gotoEdit(0, null);
        }
    }

    private void showDelDialog(String name, final String memberId) {

        // Because of setCancelable(false), back or a touch outside does not close the dialog; only
        // the two buttons close it, and only the positive one deletes.
        AlertDialog dialog = new AlertDialog.Builder(FamilyActivity.this)
                .setTitle(String.format("确定删除家庭成员%s吗？", name))
                .setCancelable(false)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        deleteMember(memberId);
                    }
                })
                .create();
        if (!dialog.isShowing())
            dialog.show();
    }

    private void deleteMember(String memberId) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        // Sends only memberId to the update endpoint (the server takes it as a delete). On success
        // the row is dropped from the adapter's data.
        NetCon.getIntance(this).post("https://api.example/api/Contact/updateFamilyMember", map, new NetCon.Callback() {
            @Override
            public void success(String result) {
                BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    ToastUtils.showShort("删除成功");
                    // removeIf drops every entry with this id, not just the tapped row, so the
                    // whole list is redrawn; a failed request changes nothing and shows no
                    // message.
                    mAdapter.getData().removeIf(m -> memberId.equals(m.getMemberId()));
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(String msg) {

            }
        });
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getData();
    }

    private void getData() {
        NetCon.getIntance(this).post("https://api.example/api/Contact/familyMemberList", null, new NetCon.Callback() {
            @Override
            public void success(String result) {
                MemberBean memberBean = GsonUtils.fromJson(result, MemberBean.class);
                // A failed or non-1 response keeps whatever rows are already shown; an empty list
                // clears them.
                if (memberBean != null && memberBean.getCode() == 1 && memberBean.getData() != null) {
                    mAdapter.replaceData(memberBean.getData());
                }
            }

            @Override
            public void error(String msg) {

            }
        });
    }

    /**
     * Type 0 with a null bean means add; type 1 with a member means edit, and the member is sent
     * as a Parcelable under the key EditFamilyActivity reads back.
     */
    private void gotoEdit(int type, MemberBean.DataBean dataBean) {
        Intent intent = new Intent(FamilyActivity.this, EditFamilyActivity.class);
        intent.putExtra("key.member.type", type);

        if (null != dataBean) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("key.member.bean", dataBean);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_family;
    }
}
