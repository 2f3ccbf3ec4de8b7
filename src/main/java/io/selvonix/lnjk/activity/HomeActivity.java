/*
 * Runs the app's main four-tab screen, a ViewPager of fragments tied to a TabLayout whose tabs use
 * custom icon-and-label views, and switches the status bar between dark and light modes by
 * selected tab. init builds the tabs, then registers for push, fetches tab badge data, checks GPS
 * and starts periodic location updates. Each fix is written into a static address object that
 * other code reads through getBaiDuAddress. The first fix with country, city and district is
 * posted to the server once, and is retried on a later fix only if that post fails. On every
 * resume the stored uid decides between opening login and checking the profile, which either sends
 * the user to complete missing details or, when a device is bonded, goes through location
 * permission and Bluetooth enabling.
 */
package io.selvonix.lnjk.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.GsonUtils;
import com.clj.fastble.BleManager;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.tools.NetUtils;
import com.selredor.views.StatusBarUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.adapter.ViewPagerAdapter;
import io.selvonix.lnjk.bean.BaiDuAddress;
import io.selvonix.lnjk.bean.CheckUserInfo;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.bean.TabBean;
import io.selvonix.lnjk.fragment.DiscoveryFragment;
import io.selvonix.lnjk.fragment.NewHomeFragment;
import io.selvonix.lnjk.fragment.ProfileFragment;
import io.selvonix.lnjk.fragment.SportFragment;
import io.selvonix.lnjk.nianjia.HeartRateBeanList;
import io.selvonix.lnjk.nianjia.NianjiaManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class HomeActivity extends BaseActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the location permission reply.
     */
    private static final int LOCATION_PERMISSION_CODE = 111;

    private ViewPager            viewPager;
    private TabLayout            tabLayout;
    /**
     * The three arrays are parallel: index i of each describes tab i, and the position checks in
     * onTabSelected and setTabInfo rely on this order.
     */
    private String[]             mTabTexts    = new String[]{"首页", "健康", "发现", "我"};
    private int[]                mIconResIds  = new int[]{R.drawable.home, R.drawable.health, R.drawable.discover, R.drawable.me};
    private Fragment[]           mFragments   = new Fragment[]{new NewHomeFragment(), new SportFragment(), new DiscoveryFragment(), new ProfileFragment()};
    /**
     * Set on the first back press and cleared by a timer thread two seconds later.
     */
    private boolean              bExitting;
    private LocationManager      lm;
    private boolean              initializedFlag = false;
    public LocationClient        mLocationClient = null;
    private MyLocationListener    myListener = new MyLocationListener();
    /**
     * Static, so it outlives any single activity instance, and each location callback overwrites
     * its fields in place rather than replacing the object.
     */
    private static BaiDuAddress baiDuAddress = new BaiDuAddress();
    private Date mStartDate, mEndDate;
    /**
     * mTask and mTimer are created together and cleared together, so startTime and stopTime test
     * both.
     */
    private TimerTask mTask;
    private Timer mTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void findviews() {
        viewPager=findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        //状态栏图标颜色设置
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 1 and 3 are the health and "me" tabs, which use dark status-bar mode;
                // the other two use light mode.
                if(tab.getPosition() == 1 || tab.getPosition() == 3){
                    StatusBarUtil.setDarkMode(HomeActivity.this);
                }else{
                    StatusBarUtil.setLightMode(HomeActivity.this);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    @Override
    protected void setclick() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra is expected to hold a decimal integer string; a missing or empty extra selects
        // tab 0, and for example "2" selects the discovery tab.
        String indexStr = intent.getStringExtra("index");
        int index=0;
        if(StringUtils.isNoneEmpty(indexStr)){
            index = Integer.valueOf(indexStr);
        }
        L.e("=========indexStr======" + indexStr);
        getViewPager().setCurrentItem(index);
    }

    /**
     * Guards the one-time address upload; uploadAddress sets it before posting, so fixes that
     * arrive while the request is pending do not post again.
     */
    private boolean isUploadAddress;

    @Override
    public void init() {
        isUploadAddress = false;
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(),mFragments,mTabTexts);
        viewPager.setAdapter(adapter);
        // The loop below relies on this having created a tab for each index of mFragments, since
        // it calls getTabAt(i) without a null check.
        tabLayout.setupWithViewPager(viewPager);

        for (int i=0;i<mFragments.length;i++){
            // Inflated against tabLayout for layout parameters but not attached, because
            // setCustomView hands the view to the tab.
            View view= LayoutInflater.from(this).inflate(R.layout.item_tab,tabLayout,false);
            ImageView img_tab_icon = view.findViewById(R.id.tab_icon);
            img_tab_icon.setImageResource(mIconResIds[i]);
            TextView txt_tab_text = view.findViewById(R.id.tab_text);
            txt_tab_text.setText(mTabTexts[i]);
            // The custom view is kept on the tab so that setTabInfo can later find its tab_badge
            // child.
            tabLayout.getTabAt(i).setCustomView(view);
        }
        // Runs after the tabs are built, because the getTabInfo callback writes badges into their
        // custom views.
        xgInfo();
        getTabInfo();
        checkGPS();
        initBaiduMap();
    }

    /**
     * Schedules a task with no initial delay that repeats every 1000 ms and logs a random number
     * on the UI thread; it does nothing if a timer is already running.
     */
    private void startTime() {
        //开启Timer
        if (mTimer == null && mTask == null) {
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            L.e("==data==" + Math.random() * 1000);
                        }
                    });
                }
            };
            mTimer.schedule(mTask, 0, 1000);
        }
    }

    private void stopTime() {
        if (mTimer != null && mTask != null) {
            // A cancelled Timer cannot be reused, so both fields are nulled to let startTime
            // create fresh ones.
            mTimer.cancel(); //将原任务从队列中移除
            mTask.cancel();
            mTimer = null;
            mTask = null;
        }
    }

    /**
     * 获取红点信息
     */
    private void getTabInfo() {
        // Posts with no parameters; only a reply with code 1 and a non-empty data list changes the
        // badges, and errors are ignored.
        NetCon.getIntance(this).post("https://api.health-app.example/api/config/tip", null, new NetCon.Callback() {
            @Override
            public void success(String msg) {
                TabBean tabBean = GsonUtils.fromJson(msg, TabBean.class);
                if (tabBean != null && tabBean.getCode() == 1) {
                    if (tabBean.getData() != null && tabBean.getData().size() > 0) {
                        setTabInfo(tabBean.getData());
                    }
                }
            }

            @Override
            public void error(String msg) {

            }
        });
    }

    /**
     * tab上显示红点
     *
     * @param data
     */
    private void setTabInfo(List<TabBean.DataBean> data) {
        for (TabBean.DataBean d : data) {
            View tabView;
            // Types 2, 3 and 4 map to tabs 1, 2 and 3; any other type value lands on tab 0.
            switch (d.getType()) {
                case 2: // 健康
                    tabView = tabLayout.getTabAt(1).getCustomView();
                    break;
                case 3: // 发现
                    tabView = tabLayout.getTabAt(2).getCustomView();
                    break;
                case 4: // 我的
                    tabView = tabLayout.getTabAt(3).getCustomView();
                    break;
                default:
                    tabView = tabLayout.getTabAt(0).getCustomView();
                    break;
            }
            TextView tabBadge = tabView.findViewById(R.id.tab_badge);
            // A show value of 0 hides the badge, and any other value shows it with the server's
            // text.
            tabBadge.setVisibility(d.getShow() == 0 ? View.GONE : View.VISIBLE);
            tabBadge.setText(d.getText());
        }
    }

    // ========================================================================
    // Bluetooth & ACCESS_COARSE_LOCATION
    // ========================================================================

    @TargetApi(Build.VERSION_CODES.M)
    private void checkBluetoothAndLocationPermission() {
        // Both coarse and fine location must be granted; if either is missing, both are requested
        // and the reply arrives in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || checkSelfPermission
                (Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
        } else {
            checkBlue();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true, and only a denied entry in a LOCATION_PERMISSION_CODE reply clears it, so a
        // single denial is enough to keep checkBlue from running.
        boolean isAllGrant = true;
        switch (requestCode) {
            case LOCATION_PERMISSION_CODE:
                for (int gr : grantResults) {
                    // Check if request is granted or not
                    if (gr != PackageManager.PERMISSION_GRANTED) {
                        isAllGrant = false;
                    }
                }
                break;
            default:
                break;
        }
        if (isAllGrant) {
            checkBlue();
        }
    }

    private void checkBlue() {
        //判断设备是否支持蓝牙/
        if (!BleManager.getInstance().isSupportBle()) {
            showToast("蓝牙错误");
            return;
        }
        //判断设备的蓝牙是否打开/
        if (!BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().enableBluetooth();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.e("==============onResume===================");
        // Runs on every resume, so coming back from LoginActivity or PersonalInfoActivity repeats
        // the whole check.
        checkUserLogin();
    }

    // ========================================================================
    // 读取用户信息、配对
    // ========================================================================

    private void checkUserLogin() {
        // The presence of key.uid in Hawk storage counts as being logged in; otherwise login opens
        // on top without finishing this screen.
        if (Hawk.contains("key.uid")) {
            // 读取用户信息
            checkUserInfo();
        } else {
            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
        }
    }

    private void checkUserInfo() {
        // When offline, it returns silently and the profile check is skipped until the next
        // resume.
        if (!NetUtils.isConnected(this)) {
            return;
        }
        NetCon.getIntance(this).post("https://api.health-app.example/api/user/checkUserMsg", null, new NetCon.Callback() {
            @Override
            public void success(String msg) {
                CheckUserInfo checkUserInfo = GsonUtil.Json2Bean(msg, CheckUserInfo.class);
                if (checkUserInfo.getData() != null) {
                    LoginBean loginBean = Hawk.get("key.info");
                    // Any one of the five fields equal to 0 counts as an incomplete profile; for
                    // example, a set birthday with height 0 opens PersonalInfoActivity and
                    // finishes this activity.
                    if (checkUserInfo.getData().getBirthday() == 0 || checkUserInfo.getData().getNickname() == 0
                            || checkUserInfo.getData().getGender() == 0 || checkUserInfo.getData().getHeight() == 0 || checkUserInfo.getData().getWeight() == 0) {// 用户信息是否完善
                        Intent intent = new Intent(HomeActivity.this, PersonalInfoActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                            // The permission and Bluetooth chain starts only when a device is
                            // already bonded.
                            if(NianjiaManager.getInstance().isDeviceBonded()){
                                checkBluetoothAndLocationPermission();
                            }
                    }
                }
            }

            @Override
            public void error(String msg) {
                showToast(msg);
            }
        });
    }


    // ========================================================================
    // 后台设置与个性化、推送
    // ========================================================================

    @Override
    public void onBackPressed() {
        // The first press sets the flag and schedules its reset after 2000 ms on a timer thread; a
        // second press inside that window reaches super, which leaves the screen.
        if (!bExitting) {
            bExitting = true;
            showToast("再按一次返回键回到桌面");
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    bExitting = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Configures the push SDK and registers the device; on success it binds a fixed account and,
     * if a uid is stored, sends the returned token to the server, ignoring both outcomes of that
     * post.
     */
    private void xgInfo() {
        L.e("TPush", "正在注册....：");

        XGPushConfig.enableDebug(this, true);

        ///******************第三方推送参数方法示例******************//
        /**
         * 华为厂商机型内是否开启debug模式
         */
        XGPushConfig.setHuaweiDebug(true);
        /**
         * 小米第三方推送是否打开app配置，appId和appKey必须从小米推送申请官网上申请
         * 如果开发者没有为app申请appId和appKey，不要调用下面方法
         */
        XGPushConfig.setMiPushAppId(getApplicationContext(), "YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(getApplicationContext(), "YOUR_MIPUSH_APP_KEY");
        XGPushConfig.enableOtherPush(getApplicationContext(), true);

        XGPushManager.registerPush(HomeActivity.this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                L.e( " TPush", "注册成功");
                XGPushManager.bindAccount(getApplicationContext(), "jiankang");
                if (Hawk.contains("key.uid")){
                    HashMap<String, String> params = new HashMap<>();
                    // The string form of the registration callback's data object is sent as the
                    // push token.
                    params.put("pushToken", data.toString()); // 推送token
                    NetCon.getIntance(HomeActivity.this).post("https://api.health-app.example/api/user/updatePushToken", params, new NetCon.Callback() {
                        @Override
                        public void success(String msg) {

                        }

                        @Override
                        public void error(String msg) {

                        }
                    });
                }
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                L.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

    }

    /**
     * 获取地址信息
     * @return
     */
    public static BaiDuAddress getBaiDuAddress() {
        // Static, so other classes can read the latest fix without holding this activity; fields
        // stay unset until the first location callback.
        return baiDuAddress;
    }

    // ========================================================================
    // 百度地图定位
    // ========================================================================

    private void initBaiduMap() {
        // Uses the application context so the client is not bound to this activity; with a 1000 ms
        // scan span it keeps delivering fixes until onDestroy stops it.
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 可选，设置定位模式，默认高精度,LocationMode.Hight_Accuracy：高精度；LocationMode.Battery_Saving：低功耗；LocationMode.Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll"); // 可选，设置返回经纬度坐标类型,gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(1000); // 可选，设置发起定位请求的间隔，int类型，单位ms, 如果设置为0，则代表单次定位，即仅定位一次，默认为0,如果设置非0，需设置1000ms以上才有效
        option.setOpenGps(true); // 可选，设置是否使用gps
        option.setLocationNotify(true); // 可选，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false); // 可选，定位SDK内部是一个service，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false); // 可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setWifiCacheTimeOut(5 * 60 * 1000); // 可选，如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
        option.setEnableSimulateGps(false); // 可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        option.setIsNeedAddress(true); // 设置是否需要地址信息，默认没有地址
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 检测gps
     */
    private void checkGPS() {
        // Only the GPS provider is checked; the dialog appears when it is off, or when it is on
        // but fine location is not granted.
        lm = ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE));
        boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        L.e("baidu===ok= "+ok);
        if (ok) {// 开了定位服务
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                showGPSDialog();
            }
        } else { // 没开启GPS
            showGPSDialog();
        }
    }

    private void showGPSDialog() {
        // The confirm button opens the system settings screen for this app, where the user can
        // turn location on.
        showForceAlertDialog(true, "提示信息", "需要获取位置信息权限为您提供服务，是否开启", "去开启", "取消", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // 跳转到手机原生设置页面
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The two branches cover levels 9 and up and 8 and below, so every SDK level gets
                // one of the two intents.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(intent);
            }
        });
    }

    private void uploadAddress() {
        // A null country means no fix has been cached yet, so there is nothing to send.
        if (baiDuAddress.getCountry() == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("province", baiDuAddress.getProvince());
        params.put("city", baiDuAddress.getCity());
        params.put("district", baiDuAddress.getDistrict());
        params.put("longitude", String.valueOf(baiDuAddress.getLongitude()));
        params.put("latitude", String.valueOf(baiDuAddress.getLatitude()));
        params.put("addr", baiDuAddress.getAddr());
        // Set before the post so the flag already blocks repeats while the request is still in
        // flight.
        isUploadAddress = true;
        NetCon.getIntance(HomeActivity.this).post("https://api.health-app.example/api/usermsg/synclocation", params, new NetCon.Callback() {
            @Override
            public void success(String successMsg) {
                L.e("=========successMsg ==== " + successMsg);
                isUploadAddress = true;
            }

            @Override
            public void error(String msg) {
                // Resetting to false lets the next complete fix try again.
                isUploadAddress = false;
            }
        });
    }

    /**
     * 实现定位回调监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            double latitude = location.getLatitude(); // 纬度
            double longitude = location.getLongitude(); // 经度
            float radius = location.getRadius();    // 获取定位精度，默认值为0.0f
            String coorType = location.getCoorType();
            // 获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
            int errorCode = location.getLocType();
            if (errorCode == BDLocation.TypeCriteriaException) {
                return;
            }
            String addr = location.getAddrStr(); // 详细地址信息
            String country = location.getCountry(); // 国家
            String province = location.getProvince(); // 省份
            String city = location.getCity(); // 城市
            String district = location.getDistrict(); // 区县
            String street = location.getStreet(); // 街道信息
            /**
             * 添加缓存数据进行更新
             */
            baiDuAddress.setLatitude(latitude);
            baiDuAddress.setLongitude(longitude);
            baiDuAddress.setCity(city);
            baiDuAddress.setProvince(province);
            baiDuAddress.setStreet(street);
            baiDuAddress.setDistrict(district);
            baiDuAddress.setCountry(country);
            baiDuAddress.setAddr(addr);
            // For example, a fix with an empty district updates the cache but posts nothing, and a
            // later fix with all three values present triggers the upload.
            if (!StringUtils.isEmpty(country) && !StringUtils.isEmpty(city) && !StringUtils.isEmpty(district)) {
                if(!isUploadAddress)
                    uploadAddress();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopTime does nothing when the timer was never started, and stopping the location client
        // ends the repeating fixes begun in initBaiduMap.
        stopTime();
        mLocationClient.stop(); // 当所在activity退出时，需要调用stop
    }

    /**
     * 心率日志
     */
    public static class HeartRateBean{
        public int num;
        public Date data;

        public HeartRateBean(int num, Date data) {
            this.num = num;
            this.data = data;
        }
    }

    /**
     * Static, so it can be reached from other classes without an instance of this activity.
     */
    public  static HeartRateBeanList heartRateBeanList;

}
