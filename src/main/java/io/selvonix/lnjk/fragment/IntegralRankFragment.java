/*
 * Shows a points leaderboard of one of two kinds, chosen by the boolean passed to newInstance.
 * getLayoutId turns that flag into type 1 or 2 and initView reads it, so getLayoutId must run
 * first. initView posts the request and then builds the list, its header and the bottom row. The
 * reply handler uses all three, so it relies on them being set by then. A good reply is split
 * three ways: the current user's own entry goes to the bottom row, the first three entries go to
 * the header, and the rest go to the list.
 */
package io.selvonix.lnjk.fragment;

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
import io.selvonix.lnjk.bean.IntegralRankBean;
import io.selvonix.lnjk.bean.LoginBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralRankFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the ranking kind flag and getLayoutId reads it
     * back.
     */
    private static  final String KEY="RANK_TYPE";

    /**
     * Ranking kind sent as the type request parameter: 1 when the flag was true, 2 when it was
     * false.
     */
    private int mType;

    private View mHeaderView;
    private View mBottomItem;
    private RecyclerView mRecyclerView;
    private BaseQuickAdapter<IntegralRankBean.DataBean.RankingBean,BaseViewHolder>mAdapter;
    /**
     * Holds entries from the fourth onward; the first three are shown only in the header view.
     */
    private List<IntegralRankBean.DataBean.RankingBean> mData=new ArrayList<>();
    /**
     * The current user's entry from the last accepted reply; when a reply carries none, the bottom
     * row is hidden.
     */
    private IntegralRankBean.DataBean.SelfBean mSelfBean;
    private int mPosition;

    /**
     * Putting the flag in the arguments lets it survive the system recreating the fragment, where
     * constructor fields would be lost.
     */
    public static IntegralRankFragment newInstance(boolean type){

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY, type);
        IntegralRankFragment instance=new IntegralRankFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public int getLayoutId() {
        // The fragment must be created through newInstance, since getArguments() is otherwise
        // null. A true flag becomes 1 and a false flag becomes 2.
        mType = getArguments().getBoolean(KEY) ? 1:2;

        return R.layout.fragment_rank;
    }

    @Override
    public void initView(@NonNull View view) {

        // The request starts before the views below are assigned; the reply handler writes to
        // mBottomItem, mHeaderView and mAdapter, so it relies on arriving after this method
        // returns.
        getData(mType);

        //底部个人item布局
        mBottomItem = view.findViewById(R.id.bottom_item);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each row binds the name, rank number, total and unit label; the avatar shows the male
        // placeholder until its icon loads.
        mAdapter = new BaseQuickAdapter<IntegralRankBean.DataBean.RankingBean, BaseViewHolder>(R.layout.item_step_rank) {
            @Override
            protected void convert(BaseViewHolder helper, IntegralRankBean.DataBean.RankingBean item) {
                helper.setText(R.id.tv_item_rank_name,item.getName())
                        .setText(R.id.tv_item_rank_index,String.valueOf(item.getTop()))
                        .setText(R.id.tv_item_rank_num,item.getTotal())
                        .setText(R.id.tv_item_rank_unit,"分");

                Glide.with(IntegralRankFragment.this.getContext())
                        .load(item.getIcon())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                        .into((ImageView) helper.getView(R.id.iv_item_rank_avatar));
            }
        };

        // Inflated with no parent, so the layout size attributes on the XML root are not applied
        // here. Added as the adapter header, it sits above every ranking row and scrolls with
        // them.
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
     * Posts the type and, on an accepted reply, fills the bottom row, then the header, then the
     * list; the error callback does nothing, so the views keep their initial state.
     */
    private void getData(int type) {

        Map<String,String> params = new HashMap<>();
        params.put("type",String.valueOf(type));
        NetCon.getIntance(getContext()).post("https://health.example/api/event/top", params, new NetCon.Callback() {
            @Override
            public void success(String response) {
                IntegralRankBean rankBean = GsonUtil.Json2Bean(response, IntegralRankBean.class);
                // Only code 1 counts as success. Any other code, an empty or missing ranking, or a
                // reply that comes after the page is left leaves every view as it was.
                if (isAdded() && rankBean!=null && rankBean.getCode()==1){

                    //填充Adapter
                    if (rankBean.getData()!=null && rankBean.getData().getRanking()!=null&& rankBean.getData().getRanking().size()>0){

                        mSelfBean = rankBean.getData().getSelf();
                        List<IntegralRankBean.DataBean.RankingBean> list = rankBean.getData().getRanking();

                        initSelfView(mSelfBean);
                        initTop3(list);

                        // With a ranking of 5 entries, the header takes entries 0 to 2 and
                        // subList(3, 5) adds entries 3 and 4 to the list. With 3 or fewer entries,
                        // the header holds them all and the list is emptied.
                        if (list.size()>3){
                            mData.addAll(list.subList(3,rankBean.getData().getRanking().size()));
                        }else {
                            mData.clear();
                        }
                        mAdapter.replaceData(mData);

                    }
                }
            }

            @Override
            public void error(String msg) {

            }
        });
    }

    //填充下面自己item布局
    private void initSelfView(IntegralRankBean.DataBean.SelfBean bean){

        // A reply without a self entry hides the whole bottom row rather than showing blank
        // fields.
        if (bean==null){
            mBottomItem.setVisibility(View.GONE);
            return;
        }
        TextView tv_index = mBottomItem.findViewById(R.id.tv_item_rank_index);
        ImageView imageView = mBottomItem.findViewById(R.id.iv_item_rank_avatar);
        TextView tv_name = mBottomItem.findViewById(R.id.tv_item_rank_name);
        TextView tv_step = mBottomItem.findViewById(R.id.tv_item_rank_num);
        TextView unit = mBottomItem.findViewById(R.id.tv_item_rank_unit);


        // A rank below 100 shows as its number, so 42 shows "42"; 100 and above show the
        // not-ranked label instead.
        tv_index.setText(bean.getTop()<100?""+bean.getTop():"未登榜单");

        // The name and avatar come from the login info stored with Hawk, not from the self entry;
        // only the rank and total come from the ranking reply. If nothing is stored, both stay
        // empty strings.
        LoginBean userInfo = (LoginBean) Hawk.get("key.info");
        String name = "";
        String headPhoto = "";
        if (userInfo!= null && userInfo.getData()!=null){
            headPhoto = userInfo.getData().getHeadImg();
            name = userInfo.getData().getNickname();
        }
        L.e("head image === "+headPhoto);
        Glide.with(getContext())
                .load(headPhoto)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                .into(imageView);


        tv_name.setText(name);
        unit.setText("分");
        tv_step.setText(""+bean.getTotal());
    }

    //前三排名
    private void initTop3(List<IntegralRankBean.DataBean.RankingBean> listData){

        // An empty list makes the header invisible, but it still takes up its space, because
        // INVISIBLE views keep their place in layout.
        if (listData == null || listData.size()==0){
            mHeaderView.setVisibility(View.INVISIBLE);
        }else {
            //xml布局控件
            TextView tv_first_name = mHeaderView.findViewById(R.id.tv_1st_name);
            TextView tv_first_step = mHeaderView.findViewById(R.id.tv_1st_step);
            ImageView iv_first = mHeaderView.findViewById(R.id.iv_first);
            TextView tv_second_name = mHeaderView.findViewById(R.id.tv_2nd_name);
            TextView tv_second_step = mHeaderView.findViewById(R.id.tv_2nd_step);
            ImageView iv_second = mHeaderView.findViewById(R.id.iv_second);
            TextView unit1 = mHeaderView.findViewById(R.id.tv2);

            TextView tv_third_name = mHeaderView.findViewById(R.id.tv_3rd_name);
            TextView tv_third_step = mHeaderView.findViewById(R.id.tv_3rd_step);
            ImageView iv_third = mHeaderView.findViewById(R.id.iv_third);
            TextView unit2 = mHeaderView.findViewById(R.id.textView33);
            TextView unit3 = mHeaderView.findViewById(R.id.textView32);
            TextView unit4 = mHeaderView.findViewById(R.id.textView34);
            TextView unit5 = mHeaderView.findViewById(R.id.tv3);

            // Slots two and three are hidden first and shown again only when the list is long
            // enough. For example, two entries show first and second and keep third hidden, so no
            // empty or stale slot is left visible.
            tv_second_name.setVisibility(View.INVISIBLE);
            tv_second_step.setVisibility(View.INVISIBLE);
            iv_second.setVisibility(View.INVISIBLE);
            unit3.setVisibility(View.INVISIBLE);
            unit1.setVisibility(View.INVISIBLE);

            tv_third_name.setVisibility(View.INVISIBLE);
            tv_third_step.setVisibility(View.INVISIBLE);
            iv_third.setVisibility(View.INVISIBLE);
            unit4.setVisibility(View.INVISIBLE);
            unit5.setVisibility(View.INVISIBLE);

            // The first slot is filled whenever the list is not empty.
            tv_first_name.setText(listData.get(0).getName());
            tv_first_step.setText(listData.get(0).getTotal());
            Glide.with(getContext())
                    .load(listData.get(0).getIcon())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                    .into(iv_first);
            unit2.setText(" 分");
            //第二名
            if (listData.size()>1){
                tv_second_name.setVisibility(View.VISIBLE);
                tv_second_step.setVisibility(View.VISIBLE);
                iv_second.setVisibility(View.VISIBLE);
                unit3.setVisibility(View.VISIBLE);
                unit1.setVisibility(View.VISIBLE);

                tv_second_name.setText(listData.get(1).getName());
                tv_second_step.setText(listData.get(1).getTotal());
                Glide.with(getContext())
                        .load(listData.get(1).getIcon())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                        .into(iv_second);
                unit3.setText(" 分");
            }
            //第三名
            if (listData.size()>2){
                tv_third_name.setVisibility(View.VISIBLE);
                tv_third_step.setVisibility(View.VISIBLE);
                iv_third.setVisibility(View.VISIBLE);
                unit4.setVisibility(View.VISIBLE);
                unit5.setVisibility(View.VISIBLE);

                tv_third_name.setText(listData.get(2).getName());
                tv_third_step.setText(listData.get(2).getTotal());
                Glide.with(getContext())
                        .load(listData.get(2).getIcon())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                        .into(iv_third);
                unit4.setText(" 分");
            }
        }
    }



}
