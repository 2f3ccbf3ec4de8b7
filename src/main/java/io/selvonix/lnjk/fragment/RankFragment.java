/*
 * Shows a step-count leaderboard for one period and ranking type, both passed as arguments.
 * newInstance stores them in the bundle, getLayoutId reads the type, and initView reads the
 * location and sends the request before building the list. A successful reply fills three parts:
 * the header with the first three entries, the adapter with the entries from the fourth on, and a
 * bottom row with the user's own rank, using the name and avatar from cached login info. getData
 * is public and can be called again with other values to reload the same views.
 */
package io.selvonix.lnjk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.hawk.Hawk;
import com.selredor.fragment.BaseFragment;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.bean.StepBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankFragment extends BaseFragment {

    private static final String KEY_TYPE = "RANK_TYPE";
    private static final String KEY_LOCATION = "RANK_LOCATION";
    /**
     * Read from the arguments in getLayoutId, defaulting to 0; used only for the first request in
     * initView.
     */
    private int mType;
    /**
     * Defaults to 1 when the argument is missing; getData overwrites it with each loc it is given.
     */
    private int mLocation;
    /**
     * Holds the entries from the fourth one on; it is cleared and refilled on each successful
     * reply and then handed to the adapter.
     */
    private List<StepBean.DataBean.RankingBean> mData = new ArrayList<>();
    private BaseQuickAdapter<StepBean.DataBean.RankingBean, BaseViewHolder> mAdapter;
    private RecyclerView mRecyclerView;
    private View mBottomItem;
    private View mHeaderView;
    /**
     * Captured in initView; used for the request and for the Glide loads in initSelfView and in
     * the first two header slots.
     */
    private Context context;
    /**
     * The user's own entry from the latest successful reply; initSelfView renders it in the bottom
     * row.
     */
    private StepBean.DataBean.SelfBean mSelfBean;
    private int mPosition;

    public static RankFragment newInstance(int type, int loc) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putInt(KEY_LOCATION, loc);
        RankFragment fragment = new RankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        mType = getArguments().getInt(KEY_TYPE, 0);
        return R.layout.fragment_rank;
    }

    @Override
    public void initView(@NonNull View view) {
        context = getContext();
        mLocation = getArguments().getInt(KEY_LOCATION, 1);
        // The request is sent before the views and adapter below are set up. Its callback uses
        // mBottomItem, mHeaderView and mAdapter, so they must be assigned by the time a reply is
        // handled.
        getData(mType, mLocation);
        mBottomItem = view.findViewById(R.id.bottom_item);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each row shows the nickname, the rank number from getTop as text, the total as returned,
        // and the avatar with a placeholder while it loads.
        mAdapter = new BaseQuickAdapter<StepBean.DataBean.RankingBean, BaseViewHolder>(R.layout.item_step_rank) {
            @Override
            protected void convert(BaseViewHolder helper, StepBean.DataBean.RankingBean item) {
                helper.setText(R.id.tv_item_rank_name, item.getNickName())
                        .setText(R.id.tv_item_rank_index, String.valueOf(item.getTop()))
                        .setText(R.id.tv_item_rank_num, item.getTotal());
                Glide.with(RankFragment.this.getContext())
                        .load(item.getIcon())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                        .into((ImageView) helper.getView(R.id.iv_item_rank_avatar));
            }
        };
        // Inflated without a parent and added as the adapter's header, so it scrolls as the first
        // item. initTop3 fills it and shows or hides it.
        mHeaderView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_rank_header, null);
        mAdapter.addHeaderView(mHeaderView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    /**
     * type is sent as isWeek and loc as rankType, both as decimal strings. loc is also kept in
     * mLocation.
     */
    public void getData(int type, int loc) {
        mLocation = loc;
        Map<String, String> params = new HashMap<>();
        params.put("isWeek",type + "");
        params.put("rankType", loc + "");
        NetCon.getIntance(context)
                .post("https://health.example/api/data/getStepTop", params, new NetCon.Callback() {
                    @Override
                    public void error(String str) {

                    }

                    @Override
                    public void success(String data) {
                        StepBean stepBean = GsonUtil.Json2Bean(data, StepBean.class);
                        // Any failure here hides the header and empties the list. The bottom row
                        // keeps its previous content, because initSelfView runs only on success.
                        if (null != stepBean
                                && stepBean.getCode() == 1
                                && null != stepBean.getData()
                                && null != stepBean.getData().getRanking()
                                && stepBean.getData().getRanking().size() > 0) {
                            // Expected to be non-null on success; both the loop below and
                            // initSelfView dereference it.
                            mSelfBean = stepBean.getData().getSelf();
                            List<StepBean.DataBean.RankingBean> ranking = stepBean.getData().getRanking();
                            // mPosition gets the matching rank number (getTop), not an index into
                            // ranking. If no entry matches, it keeps its previous value.
                            for (StepBean.DataBean.RankingBean bean : ranking) {
                                if (mSelfBean.getTop() == bean.getTop()) {
                                    mPosition = bean.getTop();
                                    break;
                                }
                            }
                            initSelfView(mSelfBean);
                            initTop3(ranking);
                            // The first three entries go to the header only. For example, 5
                            // entries put indexes 0 to 2 in the header and subList(3, 5), two
                            // rows, in the list; with 3 or fewer the list is empty.
                            if (ranking.size() > 3) {
                                mData.clear();
                                mData.addAll(ranking.subList(3, stepBean.getData().getRanking().size()));
                            } else {
                                mData.clear();
                            }
                            mAdapter.replaceData(mData);
                        } else {
                            initTop3(null);
                            mAdapter.replaceData(new ArrayList<StepBean.DataBean.RankingBean>());
                        }
                    }
                });
    }

    /**
     * The rank shows as a number only below 100; for example, 42 shows "42" and 150 shows the
     * off-list text. Name and avatar come from the LoginBean cached under "key.info", not from the
     * self bean; when that is missing, both stay empty strings. The total is turned into text by
     * string concatenation.
     */
    private void initSelfView(StepBean.DataBean.SelfBean bean) {
        TextView tvRankIndex = mBottomItem.findViewById(R.id.tv_item_rank_index);
        tvRankIndex.setText((bean.getTop() < 100) ? "" + bean.getTop() : "未登榜单");
        ImageView ivItemRankAvatar = mBottomItem.findViewById(R.id.iv_item_rank_avatar);
        LoginBean loginBean = Hawk.get("key.info");
        String head_img = "";
        String nickName = "";
        if (null != loginBean && null != loginBean.getData()) {
            head_img = loginBean.getData().getHeadImg();
            nickName = loginBean.getData().getNickname();
        }
        L.e("head image === " + head_img);
        Glide.with(context)
                .load(head_img)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                .into(ivItemRankAvatar);
        TextView tvItemRankName = mBottomItem.findViewById(R.id.tv_item_rank_name);
        tvItemRankName.setText(nickName);
        TextView tvItemRankNum = mBottomItem.findViewById(R.id.tv_item_rank_num);
        tvItemRankNum.setText("" + bean.getTotal());
    }

    /**
     * Hides every slot first, so a shorter list never leaves entries from an earlier load on
     * screen. A null or empty list then hides the whole header. Otherwise each slot is shown only
     * when the list reaches it; for example, 2 entries show first and second while the third stays
     * invisible. INVISIBLE keeps the slots' layout space.
     */
    private void initTop3(List<StepBean.DataBean.RankingBean> list) {
        TextView tv1stName = mHeaderView.findViewById(R.id.tv_1st_name);
        TextView tv1stStep = mHeaderView.findViewById(R.id.tv_1st_step);
        ImageView iv1st = mHeaderView.findViewById(R.id.iv_first);
        TextView iv1st_tx = mHeaderView.findViewById(R.id.tv1);
        TextView tv2ndName = mHeaderView.findViewById(R.id.tv_2nd_name);
        TextView tv2ndStep = mHeaderView.findViewById(R.id.tv_2nd_step);
        ImageView iv2nd = mHeaderView.findViewById(R.id.iv_second);
        TextView iv2nd_tx = mHeaderView.findViewById(R.id.tv2);
        TextView tv3rdName = mHeaderView.findViewById(R.id.tv_3rd_name);
        TextView tv3rdStep = mHeaderView.findViewById(R.id.tv_3rd_step);
        ImageView iv3rd = mHeaderView.findViewById(R.id.iv_third);
        TextView tx0 = mHeaderView.findViewById(R.id.textView33);
        TextView tx1 = mHeaderView.findViewById(R.id.textView32);
        TextView tx2 = mHeaderView.findViewById(R.id.textView34);
        TextView iv3rd_tx = mHeaderView.findViewById(R.id.tv3);
        tv1stName.setVisibility(View.INVISIBLE);
        tv1stStep.setVisibility(View.INVISIBLE);
        iv1st.setVisibility(View.INVISIBLE);
        tx0.setVisibility(View.INVISIBLE);
        iv1st_tx.setVisibility(View.INVISIBLE);
        tv2ndName.setVisibility(View.INVISIBLE);
        tv2ndStep.setVisibility(View.INVISIBLE);
        iv2nd.setVisibility(View.INVISIBLE);
        tx1.setVisibility(View.INVISIBLE);
        iv2nd_tx.setVisibility(View.INVISIBLE);
        tv3rdName.setVisibility(View.INVISIBLE);
        tv3rdStep.setVisibility(View.INVISIBLE);
        iv3rd.setVisibility(View.INVISIBLE);
        tx2.setVisibility(View.INVISIBLE);
        iv3rd_tx.setVisibility(View.INVISIBLE);
        if (null == list || list.size() == 0) {
            mHeaderView.setVisibility(View.INVISIBLE);
            return;
        } else {
            mHeaderView.setVisibility(View.VISIBLE);
        }
        // Always true at this point, because the empty case returned above. The checks that follow
        // each add one more slot.
        if (list.size() > 0) {
            tv1stName.setVisibility(View.VISIBLE);
            tv1stStep.setVisibility(View.VISIBLE);
            iv1st.setVisibility(View.VISIBLE);
            tx0.setVisibility(View.VISIBLE);
            iv1st_tx.setVisibility(View.VISIBLE);
            tv1stName.setText((list.get(0).getNickName()));
            tv1stStep.setText((list.get(0).getTotal()));
            Glide.with(context)
                    .load(list.get(0).getIcon())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                    .into(iv1st);
        }
        if (list.size() > 1) {
            tv2ndName.setVisibility(View.VISIBLE);
            tv2ndStep.setVisibility(View.VISIBLE);
            iv2nd.setVisibility(View.VISIBLE);
            tx1.setVisibility(View.VISIBLE);
            iv2nd_tx.setVisibility(View.VISIBLE);
            tv2ndName.setText((list.get(1).getNickName()));
            tv2ndStep.setText((list.get(1).getTotal()));
            Glide.with(context)
                    .load(list.get(1).getIcon())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                    .into(iv2nd);
        }
        if (list.size() > 2) {
            tv3rdName.setVisibility(View.VISIBLE);
            tv3rdStep.setVisibility(View.VISIBLE);
            iv3rd.setVisibility(View.VISIBLE);
            tx2.setVisibility(View.VISIBLE);
            iv3rd_tx.setVisibility(View.VISIBLE);
            tv3rdName.setText(list.get(2).getNickName());
            tv3rdStep.setText((list.get(2).getTotal()));
            Glide.with(getContext())
                    .load(list.get(2).getIcon())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                    .into(iv3rd);
        }
    }

}
