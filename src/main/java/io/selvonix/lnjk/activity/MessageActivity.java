/*
 * Shows the user's messages from the message list endpoint and marks a message read when it is
 * tapped. Each row shows an unread badge when its status is 0 and stores the message id as that
 * badge's tag. A click reads the id back from the badge and posts it to the set endpoint. A
 * response with code 1 hides that badge locally without reloading the list. findviews creates the
 * adapter that setclick attaches the listener to, so findviews has to run first.
 */
package io.selvonix.lnjk.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.bean.MessageBean;

import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends BaseActivity {
    private BaseQuickAdapter<MessageBean.DataBean, BaseViewHolder> mAdapter;

    @Override
    protected void findviews() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        mAdapter = new BaseQuickAdapter<MessageBean.DataBean, BaseViewHolder>(R.layout.item_message) {
            @Override
            protected void convert(BaseViewHolder helper, MessageBean.DataBean item) {
                // The tag carries msgId, so the click handler gets the id from the view itself
                // instead of looking up data by position.
                helper.setText(R.id.tv_message_time, item.getCreated())
                        .setText(R.id.tv_message_title, item.getTitle())
                        .setText(R.id.tv_message_content, item.getContent())
                        .setVisible(R.id.tv_message_badge, item.getStatus() == 0)
                        .setTag(R.id.tv_message_badge, item.getMsgId());
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setclick() {
        // mAdapter comes from findviews, so this listener is only registered if findviews has
        // already run.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                View badge = view.findViewById(R.id.tv_message_badge);
                // The cast requires the stored msgId to be a String, or it throws
                // ClassCastException.
                String msgId = (String) badge.getTag();
                doRead(badge, msgId);
            }
        });
    }

    private void doRead(final View badge, String msgId) {
        Map<String, String> map = new HashMap<>();
        map.put("msgId", msgId);
        NetCon.getIntance(this).post("https://api.health-app.example/api/message/set", map, new NetCon.Callback() {
            @Override
            public void success(String successMsg) {
                BaseBean bean = GsonUtil.Json2Bean(successMsg, BaseBean.class);
                if (bean != null) {
                    if (bean.getCode() == 1) {
                        // Only the badge view changes; the list data is not fetched again.
                        badge.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void error(String errorMsg) {
                Toast.makeText(MessageActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        // The list is loaded once, when the screen initialises.
        getData();
    }

    private void getData() {
        // The list request sends no parameters.
        HashMap<String, String> map = new HashMap<>();
        NetCon.getIntance(this).post("https://api.health-app.example/api/message/list", map, new NetCon.Callback() {
            @Override
            public void success(String success) {
                L.d(success);
                MessageBean messageBean = GsonUtil.Json2Bean(success, MessageBean.class);
                if (messageBean != null) {
                    // The adapter is replaced only for code 1 with non-null data. Otherwise the
                    // list keeps what it already shows.
                    if (messageBean.getCode() == 1) {
                        if (messageBean.getData() != null) {
                            mAdapter.replaceData(messageBean.getData());
                        }
                    }
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }
}
