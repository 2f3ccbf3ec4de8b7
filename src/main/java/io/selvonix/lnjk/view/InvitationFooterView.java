/*
 * Shows a tabbed invitation list. On construction it inflates its layout, requests the title list
 * and hands the titles to a MenuGroupView, then loads rows for the selected tab into a
 * RecyclerView. Selecting a tab, including the automatic selection of the first title, runs
 * initData, which posts the tab's type and row count and replaces the adapter's whole list with
 * the reply. The more view raises the row count by 20 and reloads the same tab, so pages are
 * refetched as one longer list rather than appended. Both requests use NetCon callbacks, and on
 * error nothing on screen changes.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.DiscoveryActivity;
import io.selvonix.lnjk.bean.InvitationFooterBean;
import io.selvonix.lnjk.bean.InviteDetailTitleBean;

import org.apache.commons.lang3.StringUtils;

public class InvitationFooterView extends FrameLayout implements View.OnClickListener {
    private MenuGroupView mRadioGroup;
    private RecyclerView mRecyclerView;
    private BaseQuickAdapter<InvitationFooterBean.DataBean, BaseViewHolder> mAdapter;
    private TextView mTvMore;
    private int index = 0; //请求类型
    /**
     * Grows in steps of 20 on each more click and goes back to 20 when a different tab object is
     * selected.
     */
    private int pageNum = 20; //请求条数
    /**
     * Tab last requested; it stays null until the first selection, and until then the more click
     * does nothing.
     */
    private InviteDetailTitleBean.DataBean currentDataBean;
    private Context context;

    public InvitationFooterView(@NonNull Context context) {
        this(context, null);
    }

    public InvitationFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InvitationFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Passing this as the root attaches the inflated layout to this FrameLayout, so the
        // lookups below find its children.
        View view = inflate(context, R.layout.item_invitation_footer, this);
        //标题
        mRadioGroup = view.findViewById(R.id.cl_radio_checked);
        // Runs before the adapter and menu listener are set up; the first tab's list loads only if
        // the title callback calls select after the listener below is registered.
        initTitle();
        //底部recycleview
        mRecyclerView = view.findViewById(R.id.rv_invitation_footer);
        mTvMore = view.findViewById(R.id.rv_invitation_more);
        mTvMore.setOnClickListener(this);
        // Each row fills its two left columns from col1 and col2 and builds its right column from
        // desc. Non-empty text shows the text view in desc's color or a fixed default and hides
        // the button. Otherwise a non-empty button label shows the button and hides the text.
        mAdapter = new BaseQuickAdapter<InvitationFooterBean.DataBean, BaseViewHolder>(R.layout.item_invitation_footer_item) {
            @Override
            protected void convert(BaseViewHolder helper, InvitationFooterBean.DataBean item) {
                helper.setText(R.id.tv_item_left, item.getCol1());
                helper.setText(R.id.tv_item_center, item.getCol2());
                View text = helper.getView(R.id.tv_item_right);
                View button = helper.getView(R.id.tv_item_right2);
                if (item.getDesc() != null) {
                    if (StringUtils.isNotEmpty(item.getDesc().getText())) {
                        helper.setText(R.id.tv_item_right, item.getDesc().getText());
                        text.setVisibility(VISIBLE);
                        button.setVisibility(GONE);
                        if (StringUtils.isNotEmpty(item.getDesc().getTextColor())) {
                            // ColorTemplate.rgb parses the color string carried in desc into a
                            // color int.
                            helper.setTextColor(R.id.tv_item_right, ColorTemplate.rgb(item.getDesc().getTextColor()));
                        } else {
                            helper.setTextColor(R.id.tv_item_right, ColorTemplate.rgb("#604510"));
                        }
                    } else if (StringUtils.isNotEmpty(item.getDesc().getButton())) {
                        helper.setVisible(R.id.tv_item_right, false);
                        helper.setVisible(R.id.tv_item_right2, true);
                        text.setVisibility(GONE);
                        button.setVisibility(VISIBLE);
                        helper.setText(R.id.tv_item_right2, item.getDesc().getButton());
                        helper.setTextColor(R.id.tv_item_right2, ColorTemplate.rgb("#49443A"));
                        // The listener is replaced on every bind, so a recycled row acts on its
                        // current item. It opens DiscoveryActivity with the button label and jump
                        // URL only when jumpType is 1.
                        helper.getView(R.id.tv_item_right2).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (item.getDesc().getJumpType() == 1) {
                                    DiscoveryActivity.start(context, item.getDesc().getButton(), item.getDesc().getJumpUrl());
                                }
                            }
                        });
                    }
                } else {
                    // Without desc only the two texts are cleared; the views keep whatever
                    // visibility the holder last had.
                    helper.setText(R.id.tv_item_right, "");
                    helper.setText(R.id.tv_item_right2, "");
                }

            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // Every tab selection, by click or by a select call, reloads the list through initData.
        mRadioGroup.setOnMenuClieckListener(new MenuGroupView.OnMenuClieckListener() {
            @Override
            public void menuClieckListener(InviteDetailTitleBean.DataBean dataBean) {
                L.e("==================" + dataBean.getTitleName());
                initData(dataBean);
            }
        });

    }

    private void initTitle() {
        NetCon.getIntance(context).post("https://health.example/api/invite/detailTitle", null, new NetCon.Callback() {
            @Override
            public void success(String json) {
                L.e("detailTitle ============" + json);
                InviteDetailTitleBean bean = GsonUtils.fromJson(json, InviteDetailTitleBean.class);
                // A reply counts only with code 1 and at least one title; otherwise the menu stays
                // empty and no list is requested.
                if (bean != null && bean.getCode() == 1 && bean.getData() != null && bean.getData().size() > 0) {
                    //初始化MenuGroupView 的标题内容
                    mRadioGroup.initialzeData(bean.getData());
                    //初始化触发触发 后台数据加载
                    mRadioGroup.select(bean.getData().get(0));
                }

            }

            @Override
            public void error(String errMsg) {

            }
        });
    }

    private void initData(InviteDetailTitleBean.DataBean dataBean) {
        this.index = dataBean.getTitleType();
        // The check is by reference. Selecting a different title object restarts at 20 rows, while
        // reselecting the same object keeps the grown count; after two more clicks pageNum is 60,
        // and tapping another tab sets it back to 20.
        if (this.currentDataBean != dataBean) {
            pageNum = 20;
        }
        this.currentDataBean = dataBean;
        L.e("https://health.example/api/invite/detailList?type=" + index + "&pageNum=" + pageNum);
        NetCon.getIntance(getContext()).post("https://health.example/api/invite/detailList?type=" + index + "&pageNum=" + pageNum, null, new NetCon.Callback() {
            @Override
            public void success(String json) {
                L.e("==========tailList?type= =====" + json);
                InvitationFooterBean bean = GsonUtils.fromJson(json, InvitationFooterBean.class);
                // A null bean, a code other than 1 or null data leave the list as it was; an empty
                // list clears it and hides the more view.
                if (bean != null && bean.getCode() == 1 && bean.getData() != null) {
                    mAdapter.replaceData(bean.getData());
                    // A full reply means more rows may exist. With pageNum 40, a reply of 40 rows
                    // shows the more view and a reply of 33 hides it.
                    if (bean.getData().size() >= pageNum) {
                        mTvMore.setVisibility(View.VISIBLE);
                    } else {
                        mTvMore.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void error(String errMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rv_invitation_more) {
            // Ignored until some tab has been selected.
            if (currentDataBean == null) return;
            // Raises the request size, for example from 20 to 40, and refetches the same tab;
            // initData keeps the new count because the tab object is unchanged.
            pageNum += 20;
            initData(currentDataBean);
        }
    }
}
