/*
 * Process-wide setup that runs once when the app starts. onCreate records screen metrics into
 * static fields, stores itself for getInstance, and initialises the disk cache, the device id, the
 * key-value store, the Bluetooth manager and crash reporting. Other classes read these statics
 * directly, so they hold real values only after onCreate has run.
 */
package com.selredor.application;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.clj.fastble.BleManager;
import com.github.mikephil.charting.utils.Utils;
import com.orhanobut.hawk.Hawk;
import com.selredor.tools.ACache;
import com.selredor.tools.DeviceUtils;
import com.tencent.bugly.Bugly;

public class BaseApplication extends Application
{


	public static final String TAG = "BaseApplication";
	private static BaseApplication instance;
	private static ACache mACache = null;
	public static float scaledDensity;
	public static int mScreenWidth;
	public static int mScreenHeight;
	public static String resolution;
	public static String UUID;

	public static BaseApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Utils.init(getApplicationContext()); //初始化工具类库
		// Screen metrics are read through the application context, so this call does not depend on
		// instance being set yet.
		initScreenAtt();
		instance = this;
		mACache = ACache.get(this);
		UUID=DeviceUtils.getUniqueId(this);
		Hawk.init(this).build();
		BleManager.getInstance().init(this);
		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}

	/**
	 * Returns the cache created in onCreate. The double-checked block builds one only if it is
	 * still null, and it locks on ACache.class so concurrent callers create it once.
	 */
	public static ACache getAcache()
	{
		if (mACache == null)
		{
			synchronized (ACache.class)
			{
				if (mACache == null)
				{
					mACache = ACache.get(BaseApplication.getInstance());
				}
			}
		}
		return mACache;
	}

	@Override
	protected void attachBaseContext( Context base )
	{
		super.attachBaseContext( base );
	}

	public DisplayMetrics getDeviceDisplayMetrics(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);


		return metrics;
	}

	private void initScreenAtt()
	{
		//防止重复计算
		if (mScreenWidth > 0)
		{
			return;
		}

		// Values come in pixels, so a 1080 by 1920 portrait screen makes resolution "1080x1920".
		DisplayMetrics dm = getDeviceDisplayMetrics(getApplicationContext());
		scaledDensity = dm.scaledDensity;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		resolution = mScreenWidth + "x" + mScreenHeight;


	}

}
