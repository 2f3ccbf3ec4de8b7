/*
 * Shows the history of one health measure, chosen by the "index" extra, as a list of readings, a
 * line chart, a bar chart and a web chart page. getIntentData stores index and the optional
 * familyUid, and initTitle turns index into the server type code that later requests send. On each
 * resume the screen fetches records: the family step or sleep endpoints for index 4 and 5,
 * otherwise the shared history endpoint. Each response refills the shared list, shows it through
 * one reused adapter, and passes reversed series to setChart. Tapping a row that has an id fetches
 * its evaluation and opens ManualResultActivity.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.adapter.quickadapter.BaseAdapterHelper;
import com.selredor.adapter.quickadapter.QuickAdapter;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.CodeMsgBean;
import io.selvonix.lnjk.bean.FamilySleepBean;
import io.selvonix.lnjk.bean.FamilyStepBean;
import io.selvonix.lnjk.bean.QueryBlood;
import io.selvonix.lnjk.bean.QueryBloodpresure;
import io.selvonix.lnjk.bean.QueryHeart;
import io.selvonix.lnjk.bean.TiZhongHistoryBean;
import io.selvonix.lnjk.bean.XueYaPersonPlanBean;
import io.selvonix.lnjk.device.DeviceBrandActivity;
import io.selvonix.lnjk.dialog.BMIDialog;
import io.selvonix.lnjk.nianjia.NianjiaManager;
import io.selvonix.lnjk.tools.HklibChartUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 历史记录
 */
public class RecordActivity extends BaseActivity implements CommonTopBar.OnMenuClickListener, View.OnClickListener {

	/**
	 * One list row. status is the server's result code, read by getStatusText, getColorByResult
	 * and getStatusIconByResult.
	 */
	private static class RecordBean {
		/**
		 * Condition label, shown in tvCondition only when index is 2 (blood sugar).
		 */
		public String pre;
		public String value;
		public String unit;
		public String time;
		public int status;

		public String getBmi() {
			return bmi;
		}

		public void setBmi(String bmi) {
			this.bmi = bmi;
		}

		/**
		 * Defaults to "" so the adapter's isNotEmpty check leaves the BMI label unset on rows that
		 * are not weight rows.
		 */
		public String bmi = "";

		public RecordBean(String pre, String value, String unit, String time, int status, String id) {
			this.pre = pre;
			this.unit = unit;
			this.value = value;
			this.time = time;
			this.status = status;
			this.id = id;
		}

		/**
		 * Empty for family step and sleep rows, so tapping those rows never requests a detail.
		 */
		public String id;
	}

	private View mStatusbarutilFakeStatusBarView;
	private ImageView mHeadBg;
	private CommonTopBar mCommonTopBar;
	private TextView mTvHigh;
	private TextView mTvNormal;
	private TextView mTvLow;
	private TextView mTvLowpresure;
	private TextView mTvHighpresure;
	private View mLine;
	private Button mBtn;
	private TextView mTvNodata;
	private ListView mLv;
	private LineChart chart;
	private BarChart barChart;
	private TextView bmiTipTv;

	private WebView mWebView;

	/**
	 * Stays -1 when the intent has no "index" extra, and init then closes the screen; the code
	 * handles 0, 1, 2, 4, 5 and 6.
	 */
	private int index = -1;
	/**
	 * Server type code set by initTitle: index 0→2, 1→3, 2→1, 4→4, 5→5, 6→6; any other index
	 * leaves it 0.
	 */
	private int type;
	/**
	 * Shared by every network callback and the adapter; each request clears it before filling it
	 * again.
	 */
	private List<RecordBean> list = new ArrayList<>();
	private QuickAdapter<RecordBean> adapter;

	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	private SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Gives x labels without leading zeros, e.g. "3-7" for March 7, on the family step chart.
	 */
	private SimpleDateFormat md = new SimpleDateFormat("M-d");
	private String familyUid;

	private String reportText;
	private String tipText;
	private TextView mTvDevice;
	private TextView addXueYaJiankongTv;

	@Override
	public void getIntentData(Intent intent) {
		super.getIntentData(intent);
		// The -1 default is what init tests to reject a missing index.
		index = intent.getIntExtra("index", -1);
		familyUid = intent.getStringExtra("familyUid");
	}

	@Override
	protected void findviews() {
		mTvDevice = findViewById(R.id.tvDevice);
		addXueYaJiankongTv = findViewById(R.id.addXueYaJiankong);
		mWebView = findViewById(R.id.webView);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setAppCacheEnabled(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Views are bound here so the fields exist before init calls initTitle, which uses them.
		initView();
	}

	@Override
	protected void setclick() {
		mTvDevice.setOnClickListener(this);
	}

	@Override
	public void init() {
		// initTitle runs only for a usable index, and it sets type, which the requests in onResume
		// send.
		if (index >= 0) {
			initTitle();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so records added on screens opened from here show when the user
		// comes back.
		super.onResume();
		// Index 4 and 5 read a family member's data by familyUid; index 5 loads no web page.
		if (index == 4) {
			getFamilyStep();
			loadWebview();
		} else if (index == 5) {
			getFamilySleep();
		} else {
			getNetData();
			loadWebview();
		}
		// The plan button is only requested for blood pressure (type 2).
		if (type == 2) {
			addXueYaJiankong();
		}
	}

	/**
	 * 加载webview
	 */
	private void loadWebview() {
		// Stays empty for an index the switch does not list, so only the query parameters are
		// loaded.
		String url = "";
		switch (index) {
			case 0:
				url = "https://health.example/chart/bloodp?";
				break;
			case 1:
				url = "https://health.example/chart/heartrate?";
				break;
			case 2:
				url = "https://health.example/chart/bloods?";
				break;
			case 4:
				url = "https://health.example/chart/step?";
				break;
			case 5:
				url = "https://health.example/chart/sleep?";
				break;
			case 6:
				url = "https://health.example/chart/weight?";
				break;
			default:
				break;
		}

		// Each base URL ends in "?", so token is the first parameter and the later ones start with
		// "&"; with token t and uid u the step page becomes ".../step?token=t&uid=u".
		if (Hawk.contains("key.token")) {
			url = url + "token=" + Hawk.get("key.token", "");
		}
		if (Hawk.contains("key.uid")) {
			url = url + "&uid=" + Hawk.get("key.uid", "");
		}

		// Present only when viewing a family member, which makes the page show that member's data.
		if (!TextUtils.isEmpty(familyUid)) {
			url += "&familyUid=" + familyUid;
		}

		// the token is masked so it does not end up in the log
		L.e("webview == url == " + url.replaceAll("token=[^&]*", "token=***"));
		mWebView.loadUrl(url);
	}

	private void initTitle() {
		// Stays empty for an unlisted index, giving an empty title and no-data text.
		String name = "";
		switch (index) {
			case 0:
				type = 2;
				name = "血压";
				mTvLowpresure.setVisibility(View.GONE);
				mTvHighpresure.setVisibility(View.GONE);
				break;
			case 1:
				type = 3;
				name = "心率";
				mTvLowpresure.setVisibility(View.GONE);
				mTvHighpresure.setVisibility(View.GONE);
				break;
			case 2:
				type = 1;
				name = "血糖";
				mTvLowpresure.setVisibility(View.GONE);
				mTvHighpresure.setVisibility(View.GONE);
				break;
			// Steps and sleep have no high/normal/low rating, so the whole legend is hidden.
			case 4:
				type = 4;
				name = "步数";
				mTvLowpresure.setVisibility(View.GONE);
				mTvHighpresure.setVisibility(View.GONE);
				mTvHigh.setVisibility(View.GONE);
				mTvNormal.setVisibility(View.GONE);
				mTvLow.setVisibility(View.GONE);
				break;
			case 5:
				type = 5;
				mTvLowpresure.setVisibility(View.GONE);
				mTvHighpresure.setVisibility(View.GONE);
				mTvHigh.setVisibility(View.GONE);
				mTvNormal.setVisibility(View.GONE);
				mTvLow.setVisibility(View.GONE);
				name = "睡眠";
				break;
			// Weight reuses the high and low legend entries with its own labels and swaps the
			// device link for the BMI tip.
			case 6:
				type = 6;
				name = "体重";
				mTvHigh.setText("肥胖/偏重");
				mTvLow.setText("偏瘦");
				mTvLowpresure.setVisibility(View.GONE);
				mTvHighpresure.setVisibility(View.GONE);
				bmiTipTv.setVisibility(View.VISIBLE);
				mTvDevice.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		chart.setNoDataText(String.format("今日还没有进行%s测量哦~", name));
		chart.setNoDataTextColor(Color.WHITE);
		barChart.setNoDataText(String.format("今日还没有进行%s测量哦~", name));
		barChart.setNoDataTextColor(Color.WHITE);
		mTopBar.setPageTitle(name, Color.WHITE);
		mTopBar.setOnMenuClickListener(this);
		// Manual entry is only for the user's own records, so the add button is hidden for a
		// family member.
		if (!TextUtils.isEmpty(familyUid)) {
			mBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 血压计划
	 */
	private void addXueYaJiankong() {

		// Sends the current type; the server decides through show == 1 whether the button appears.
		Map<String, String> map = new HashMap<>();
		map.put("type", type + "");

		NetCon.getIntance(this).post("https://health.example/api/config/personPlan", map, new NetCon.Callback() {
			@Override
			public void success(String result) {
				L.e("=====血压方案==" + result);
				// A parse failure or missing data is caught and printed, leaving the button in its
				// layout state; network errors are ignored.
				try {
					XueYaPersonPlanBean bean = GsonUtil.Json2Bean(result, XueYaPersonPlanBean.class);

					if (1 == bean.getData().getShow()) {
						//显示按钮
						addXueYaJiankongTv.setVisibility(View.VISIBLE);
						addXueYaJiankongTv.setText(bean.getData().getName());
						addXueYaJiankongTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DiscoveryActivity.start(RecordActivity.this, "", bean.getData().getJumpUrl());

							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(String message) {
			}
		});
	}

	/**
	 * request family sleeping data
	 */
	private void getFamilySleep() {
		// Clearing here as well as in the callback keeps a second pending answer from adding its
		// rows twice.
		list.clear();
		Map<String, String> map = new HashMap<>();
		map.put("familyUid", familyUid);
		NetCon.getIntance(this).post("https://health.example/api/data/getFamilySleeping", map, new NetCon.Callback() {
			@Override
			public void success(String result) {
				list.clear();
				try {
					FamilySleepBean bean = GsonUtil.Json2Bean(result, FamilySleepBean.class);
					List<String> times = new ArrayList<>();
					List<Float> values = new ArrayList<>();
					ArrayList<Float> values2 = new ArrayList<>();
					for (FamilySleepBean.DataBean item : bean.getData()) {
						// totalTime is in minutes: "135" gives the row 2小时15分钟 and the chart value
						// 135 / 60 = 2.25 hours.
						int hour = Integer.parseInt(item.getTotalTime()) / 60;
						int minute = Integer.parseInt(item.getTotalTime()) % 60;
						// getTime is in seconds and is multiplied by 1000 for Date; status 1 and
						// an empty id keep rows neutral and not tappable.
						list.add(new RecordBean("", hour + "小时" + minute + "分钟", "", yyyymmdd.format(new Date(item.getTime() * 1000L)), 1, ""));
						times.add(yyyymmdd.format(new Date(item.getTime() * 1000L)));
						values.add(Float.parseFloat(item.getTotalTime()) / 60);
					}
					// The chart series are reversed, while the list rows keep the server's order.
					Collections.reverse(times);
					Collections.reverse(values);
					// values2 stays empty here, so setChart draws single-series charts; the empty
					// map gives no per-point result.
					Collections.reverse(values2);
					setListViewData();
					setChart("睡眠", times, values, values2, new HashMap<>());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(String message) {
			}
		});
	}

	/**
	 * request family step data
	 */
	private void getFamilyStep() {
		list.clear();
		Map<String, String> map = new HashMap<>();
		map.put("familyUid", familyUid);
		NetCon.getIntance(this).post("https://health.example/api/data/getFamilyStep", map, new NetCon.Callback() {
			@Override
			public void success(String result) {
				list.clear();
				try {
					FamilyStepBean bean = GsonUtil.Json2Bean(result, FamilyStepBean.class);
					List<String> times = new ArrayList<>();
					List<Float> values = new ArrayList<>();
					ArrayList<Float> values2 = new ArrayList<>();
					for (FamilyStepBean.DataBean item : bean.getData()) {
						// The row shows the server's date string, while the chart label is built
						// from the timestamp in M-d form.
						list.add(new RecordBean("", item.getStepNum(), "步", item.getDate(), 1, ""));
						times.add(md.format(new Date(item.getTime() * 1000L)));
						values.add(Float.parseFloat(item.getStepNum()));
					}
					Collections.reverse(times);
					Collections.reverse(values);
					Collections.reverse(values2);
					setListViewData();
					setChart("步数", times, values, values2, new HashMap<>());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(String message) {
			}
		});
	}

	@Override
	public void onMenuClick(View view) {
		switch (index) {
			case 0:
				DeviceBrandActivity.actionStart(this, 0);
				break;
			case 1:
				jmpDevice();
				break;
			case 2:
				DeviceBrandActivity.actionStart(this, 1);
				break;
			default:
				break;
		}
	}

	private void jmpDevice() {
		// With a bonded device the watch screen opens; otherwise the search screen opens to pair
		// one.
		if (NianjiaManager.getInstance().isDeviceBonded()) {
			startActivity(new Intent(this, WatchActivity.class));
		} else {
			startActivity(new Intent(this, SearchDeviceActivity.class));
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_record;
	}


	public void initView() {
		mStatusbarutilFakeStatusBarView = findViewById(R.id.statusbarutil_fake_status_bar_view);
		mHeadBg = findViewById(R.id.headBg);
		mCommonTopBar = findViewById(R.id.commonTopBar);
		mTvHigh = findViewById(R.id.tvHigh);
		mTvNormal = findViewById(R.id.tvNormal);
		mTvLow = findViewById(R.id.tvLow);
		mTvLowpresure = findViewById(R.id.tvLowpresure);
		mTvHighpresure = findViewById(R.id.tvHighpresure);
		mLine = findViewById(R.id.line);
		mBtn = findViewById(R.id.btn);
		mBtn.setOnClickListener(this);
		mTvNodata = findViewById(R.id.tvNodata);
		mLv = findViewById(R.id.lv);
		chart = findViewById(R.id.chart);
		barChart = findViewById(R.id.barChart);
		bmiTipTv = findViewById(R.id.bmiTipTv);
		bmiTipTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BMIDialog.newInstance(10.0f).show(getSupportFragmentManager(), "bmi");
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				// Manual entry only applies to the user's own records, so a tap does nothing for a
				// family member.
				if (TextUtils.isEmpty(familyUid)) {
					Intent intent = new Intent(this, ManualActivity.class);
					// 设置传递值
					int index = RecordActivity.this.index;
					if (index == 6) {
						index = 3; // 手动输入体重index =3
					}
					intent.putExtra("index", index);
					startActivity(intent);
				}
				break;
			case R.id.tvDevice:
				switch (index) {
					case 0:
						DeviceBrandActivity.actionStart(this, 0);
						break;
					case 1:
						jmpDevice();
						break;
					case 2:
						DeviceBrandActivity.actionStart(this, 1);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Weight (index 6) uses codes 0, 1, 2 and 4, and any other code stays 正常; every other measure
	 * maps any code outside 0–2 to 异常.
	 */
	private String getStatusText(int status) {
		String statusText = "正常";
		if (index == 6) {
			switch (status) {
				case 0:
					statusText = "偏瘦";
					break;
				case 1:
					break;
				case 2:
					statusText = "过重";
					break;
				case 4:
					statusText = "肥胖";
					break;
				default:
					break;
			}
		} else {
			switch (status) {
				case 0:
					statusText = "偏低";
					break;
				case 1:
					break;
				case 2:
					statusText = "偏高";
					break;
				default:
					statusText = "异常";
					break;
			}
		}
		return statusText;
	}

	/**
	 * get status icon resource if there is one by TestResult of server
	 *
	 * @param result TestResult
	 * @return icon resource or -1 if there's no icon
	 */
	private int getStatusIconByResult(int result) {
		// -1 means no icon; the adapter only sets an image for a value above 0, so step and sleep
		// rows never get one.
		int statusIconRes = -1;
		if (index == 0) {
			switch (result) {
				case 0:
					statusIconRes = R.drawable.blood_pressure_low;
					break;
				case 1:
					statusIconRes = R.drawable.blood_pressure_normal;
					break;
				case 2:
					statusIconRes = R.drawable.blood_pressure_high;
					break;
				default:
					break;
			}
		} else if (index == 1) {
			switch (result) {
				case 0:
					statusIconRes = R.drawable.low;
					break;
				case 1:
					statusIconRes = R.drawable.normal;
					break;
				case 2:
					statusIconRes = R.drawable.high;
					break;
				default:
					break;
			}
		} else if (index == 2) {
			switch (result) {
				case 0:
					statusIconRes = R.drawable.blood_low;
					break;
				case 1:
					statusIconRes = R.drawable.blood_normal;
					break;
				case 2:
					statusIconRes = R.drawable.blood_high;
					break;
				default:
					break;
			}
		} else if (index == 6) {
			switch (result) {
				case 0:
					statusIconRes = R.drawable.tizhong_low;
					break;
				case 1:
					statusIconRes = R.drawable.tizhong_normal;
					break;
				case 2:
				// Weight codes 2 (过重) and 4 (肥胖) share the high icon.
				case 4:
					statusIconRes = R.drawable.tizhong_high;
					break;
				default:
					break;
			}
		}
		return statusIconRes;
	}

	private void setListViewData() {
		// With no rows only the no-data text changes; the add button keeps whatever visibility it
		// had.
		if (list == null || list.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mBtn.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(familyUid)) {
			mBtn.setVisibility(View.GONE);
		}
		// The adapter is built once and reused; later calls only replace its rows.
		if (adapter == null) {
			adapter = new QuickAdapter<RecordBean>(this, R.layout.item_record_list) {
				@Override
				protected void convert(BaseAdapterHelper helper, RecordBean item) {
					helper.setText(R.id.tvValue, item.value);
					helper.setText(R.id.tvTime, item.time);
					if (StringUtils.isNotEmpty(item.bmi)) {
						helper.setText(R.id.bmivalue,
								"BMI: " + item.bmi);
					}
					helper.setText(R.id.tvStatus, getStatusText(item.status));
					// Only blood sugar rows show the condition in pre.
					if (index == 2) {
						helper.setText(R.id.tvCondition, item.pre);
					}

					helper.setText(R.id.tvUnit, item.unit);
					int color = getColorByResult(item.status);
					// 0 from getColorByResult means no colour, so the layout's colour stays.
					if (color != 0) {
						helper.setTextColor(R.id.tvStatus, color);
					}

					// Status icon and text are shown for the user's own records and hidden for a
					// family member.
					if (TextUtils.isEmpty(familyUid)) {
						int statusIconRes = getStatusIconByResult(item.status);
						if (statusIconRes > 0) {
							helper.setImageResource(R.id.ivStatus, statusIconRes);
						}
					} else {
						helper.setVisible(R.id.ivStatus, false);
						helper.setVisible(R.id.tvStatus, false);
					}
				}
			};
			mLv.setAdapter(adapter);
		}
		adapter.replaceAll(list);
		// The listener is set again on every call; rows with an empty id are ignored.
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecordBean bean = adapter.getItem(position);
				if (StringUtils.isNotEmpty(bean.id)) {
					getDetail(bean.id);
				}
			}
		});
	}

	private void getDetail(String id) {

		Map<String, String> map = new HashMap<>();
		// refresh is sent as "1" here and in getNetData.
		map.put("type", type + "");
		map.put("id", id);
		map.put("refresh", "1");
		NetCon.getIntance(RecordActivity.this.getApplicationContext())
				.post("https://health.example/api/evaluate/health", map, new NetCon.Callback() {
					@Override
					public void success(String result) {
						CodeMsgBean bean = GsonUtil.Json2Bean(result, CodeMsgBean.class);
						// A code other than 1 shows the message as a toast, but the result screen
						// still opens with the raw response.
						if (bean.getCode() != 1) {
							showToast(bean.getMessage());
						}
						// This local shadows the field and maps type back to the index
						// ManualResultActivity takes: 1→2, 2→0, 3→1, 6→3, anything else 0.
						int index = 0;
						if (type == 1) {
							index = 2;
						} else if (type == 2) {
							index = 0;
						} else if (type == 3) {
							index = 1;
						}
						if (RecordActivity.this.type == 6) {
							index = 3;// 体重
						}

						Intent intent = new Intent(RecordActivity.this, ManualResultActivity.class);
						intent.putExtra("index", index);
						intent.putExtra("result", result);
						startActivity(intent);

					}

					@Override
					public void error(String message) {
					}
				});
	}

	private void getNetData() {
		// The list is cleared when the request is sent and again when the answer comes, so that
		// two answers (a resume while a request is pending) do not both append their rows.
		list.clear();
		Map<String, String> map = new HashMap<>();
		// type picks both the server data and which response class the callback parses below.
		map.put("type", type + "");
		map.put("refresh", "1");
		if (!TextUtils.isEmpty(familyUid)) {
			map.put("familyUid", familyUid);
		}
		NetCon.getIntance(RecordActivity.this.getApplicationContext())
				.post("https://health.example/api/data/getHealthHistory", map, new NetCon.Callback() {
					@Override
					public void success(String result) {
						list.clear();
						String name = "";
						List<String> times = new ArrayList<>();
						List<Float> values = new ArrayList<>();
						List<Float> values2 = new ArrayList<>();
						// Keyed by the reading value, so two readings of equal value share one
						// entry and the later one wins.
						Map<Float, Integer> unsortMap = new HashMap<>();
						try {
							if (type == 1) {
								QueryBlood bean = GsonUtil.Json2Bean(result, QueryBlood.class);
								name = "血糖";
								for (QueryBlood.DataBean.ListBean item : bean.getData().getList()) {
									// testStage is 1-based here: stage 1 reads conditions[0]. A
									// stage outside the array throws, and the catch below shows
									// the message as a toast.
									list.add(new RecordBean(ManualActivity.conditions[item.getTestStage() - 1], item.getValue() + "", item.getUnit(),
											item.getTestDate() + " " + item.getTestTime(), item.getTestResult(), item.getId()));
									times.add(item.getTestTime());
									values.add(Float.parseFloat(item.getValue()));
									// For blood sugar, e.g. value "6.1" with result 2, the key
									// 6.1f is stored with 2.
									unsortMap.put(Float.parseFloat(item.getValue()), item.getTestResult());
								}
								reportText = bean.getData().getAnalysis().getReportText();
								tipText = bean.getData().getAnalysis().getTipText();
							} else if (type == 2) {
								QueryBloodpresure bean = GsonUtil.Json2Bean(result, QueryBloodpresure.class);
								name = "血压";
								for (QueryBloodpresure.DataBean.ListBean item : bean.getData().getList()) {
									list.add(new RecordBean("", item.getValue(), item.getUnit(),
											item.getTestDate() + " " + item.getTestTime(), item.getDiastolicResult(), item.getId()));
									times.add(item.getTestTime());
									// Systolic goes to values and diastolic to values2; a
									// non-empty values2 makes setChart draw two series.
									values.add(item.getSystolicValue());
									values2.add(item.getDiastolicValue());
									unsortMap.put(item.getSystolicValue(), item.getSystolicResult());
									unsortMap.put(item.getDiastolicValue(), item.getDiastolicResult());
								}
								reportText = bean.getData().getAnalysis().getReportText();
								tipText = bean.getData().getAnalysis().getTipText();
							} else if (type == 3) {
								QueryHeart bean = GsonUtil.Json2Bean(result, QueryHeart.class);
								name = "心率";
								for (QueryHeart.DataBean.ListBean item : bean.getData().getList()) {
									list.add(new RecordBean("", item.getValue(), item.getUnit(),
											item.getTestDate() + " " + item.getTestTime(), item.getTestResult(), item.getId()));
									times.add(item.getTestTime());
									values.add(Float.parseFloat(item.getValue()));
									unsortMap.put(Float.parseFloat(item.getValue()), item.getTestResult());
								}
								reportText = bean.getData().getAnalysis().getReportText();
								tipText = bean.getData().getAnalysis().getTipText();
							} else if (type == 6) {
								TiZhongHistoryBean bean = GsonUtil.Json2Bean(result, TiZhongHistoryBean.class);
								name = "体重";
								for (TiZhongHistoryBean.DataBean.ListBean item : bean.getData().getList()) {
									RecordBean recordBean = new RecordBean("", item.getValue(), item.getUnit(),
											item.getTestDate() + " " + item.getTestTime(), item.getTestResult(), item.getId());
									recordBean.setBmi(item.getBmi());
									list.add(recordBean);
									times.add(item.getTestTime());
									values.add(Float.parseFloat(item.getValue()));

									// convert testResult 0,1,2,4 => 0,1,2
									int testResult = item.getTestResult();
									switch (testResult) {
										case 0:
											testResult = 0; // 偏瘦
											break;
										case 2:
										case 4:
											testResult = 2; // 肥胖，偏胖
											break;
										case 1:
										default:
											testResult = 1; // 正常
											break;
									}
									unsortMap.put(Float.parseFloat(item.getValue()), testResult);
								}

								// Weight has no analysis block, so both texts are cleared.
								reportText = "";
								tipText = "";
							}
							// Reversed for the charts only; list rows keep the server's order.
							Collections.reverse(times);
							Collections.reverse(values);
							Collections.reverse(values2);
							setListViewData();
							setChart(name, times, values, values2, unsortMap);
						} catch (Exception e) {
							// Parse failures, including an out-of-range testStage, are shown as a
							// toast and setListViewData is skipped.
							showToast(e.getMessage());
						}
					}

					@Override
					public void error(String message) {
						// Network errors are shown as a toast and the previous rows stay in the
						// adapter.
						showToast(message);
					}
				});

	}

	/**
	 * 根据result返回颜色
	 */
	private int getColorByResult(int result) {
		// 0 means no override, so the layout's own status color stays. Weight code 4 (肥胖) takes
		// the colour of 2.
		int color = 0;
		switch (result) {
			case 0:
				// Code 0 uses the same colour as the second series in two-series charts.
				color = 0xffffCF22;
				break;
			case 1:
				color = 0xff32D9C0;
				break;
			case 2:
			case 4:
				color = 0xffff6348;
				break;
		}
		return color;
	}

	private void setChart(String title, List<String> xdata, List<Float> values, List<Float> values2, Map<Float, Integer> unsortMap) {
		// Only the blood pressure branch fills values2, so every other measure gets single-series
		// charts; unsortMap reaches only the bar charts.
		if (values2.isEmpty()) {
			HklibChartUtils.setOneLineChart(chart, Color.WHITE, Color.WHITE, title, xdata, values);
			HklibChartUtils.setOneBarChart(this, barChart, Color.WHITE, Color.WHITE, title, xdata, values, unsortMap);
		} else {
			HklibChartUtils.setTwoLineChart(chart, Color.WHITE, 0xffffCF22, "收缩压", "舒张压", Color.WHITE, xdata, values, values2);
			HklibChartUtils.setTwoBarChart(this, barChart, Color.WHITE, 0xffffCF22, "收缩压", "舒张压", Color.WHITE, xdata, values, values2, unsortMap);
		}
	}
}
