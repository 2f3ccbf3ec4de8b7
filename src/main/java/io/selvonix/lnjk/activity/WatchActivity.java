/*
 * Shows the device name and MAC address held by NianjiaManager, and offers a button that unbinds
 * that device and closes the screen. findviews gathers the views, setclick wires the button and
 * init fills the text, so the views must exist before init runs.
 */
package io.selvonix.lnjk.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selredor.activity.BaseActivity;
import com.selredor.views.CommonTopBar;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.nianjia.NianjiaManager;

public class WatchActivity extends BaseActivity implements View.OnClickListener {

    private View mStatusbarutilFakeStatusBarView;
    private CommonTopBar mCommonTopBar;
    private View mLineUp;
    private Button mBtn;
    private TextView mTv;
    private View mLineDown;

    @Override
    protected void findviews() {
        initView();
    }

    @Override
    protected void setclick() {
        mBtn.setOnClickListener(this);
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        String name = NianjiaManager.getInstance().getDeviceName();
        String mac = NianjiaManager.getInstance().getDeviceMac();

        // Formatted as name(mac); for example, a name Band with address AA:BB gives Band(AA:BB).
        mTv.setText(name+"("+mac+")");

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_watch;
    }


    public void initView(){
        mStatusbarutilFakeStatusBarView= findViewById(R.id.statusbarutil_fake_status_bar_view);
        mCommonTopBar= findViewById(R.id.commonTopBar);
        mLineUp=  findViewById(R.id.line_up);
        mBtn= findViewById(R.id.btn);
        mTv= findViewById(R.id.tv);
        mLineDown=  findViewById(R.id.line_down);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn:
                // The unbind call runs before finish, so the manager drops the device before the
                // screen closes.
                NianjiaManager.getInstance().unbind();
                finish();
                break;
        }
    }
}
