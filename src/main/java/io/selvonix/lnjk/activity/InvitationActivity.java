/*
 * Loads invitation entries from a server and shows them in a RecyclerView with a footer, opening
 * an AdDialog when the adapter reports a button. init sets a light status bar and calls initData.
 * initData posts to the invite endpoint and, on a parsed reply with code 1 and a non-empty list,
 * builds the adapter in initListView. setmMenuJumperUrl lets the top bar menu open
 * DiscoveryActivity with a given title and url.
 */
package io.selvonix.lnjk.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.adapter.InvitationAdapter;
import io.selvonix.lnjk.bean.InvitationBean;
import io.selvonix.lnjk.dialog.AdDialog;
import io.selvonix.lnjk.view.InvitationFooterView;

import java.util.List;

public class InvitationActivity extends BaseActivity implements InvitationAdapter.OnShowDialogListener {

    private RecyclerView mRecyclerView;
    private TextView mMenu;

    @Override
    protected void findviews() {
        mMenu = findViewById(R.id.topBarMenu);
        mRecyclerView = findViewById(R.id.recyclerView);
        // The layout manager is set up front so rows can be laid out as soon as initListView
        // attaches an adapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invitation;
    }

    @Override
    protected void setclick() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    /**
     * The parameters are final because the click listener captures them; each call replaces the
     * previous text and listener.
     */
    public void setmMenuJumperUrl(final String url, final String title){


        mMenu.setText(title);
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoveryActivity.start(InvitationActivity.this,title,url);
            }
        });
    }

    @Override
    public void init() {

        StatusBarUtil.setLightMode(this);

        initData();
    }

    private void initData() {
        // No body is sent. An error is shown as a toast; the list then stays without an adapter.
        NetCon.getIntance(this).post("https://health.example/api/invite/index", null, new NetCon.Callback() {
            @Override
            public void success(String data) {
                // If parsing yields null, the code is anything other than 1, or the list is empty,
                // nothing is shown and no message appears.
                final InvitationBean bean = GsonUtils.fromJson(data, InvitationBean.class);

                if (bean != null && bean.getCode() == 1) {
                    if (bean.getData() != null && bean.getData().size() > 0) {
                        initListView(bean.getData());
                    }

                }


            }

            @Override
            public void error(String err) {
                showToast(err);
            }
        });

    }

    private void initListView(List<InvitationBean.DataBean> data) {
        InvitationAdapter adapter = new InvitationAdapter(this, data);
        adapter.setOnShowDialogListener(this);
        // The footer is added before the adapter is attached to the RecyclerView.
        adapter.addFooterView(new InvitationFooterView(this));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onShowDialog(InvitationBean.DataBean.ChildBean.ReachButton button) {
        AdDialog dialog = new AdDialog();
        dialog.setData(button);
        dialog.show(getSupportFragmentManager(),"InviteDialog");
    }
}
