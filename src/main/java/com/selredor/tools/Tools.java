/*
 * Static helpers covering big-endian byte decoding, MD5 hex digests and random ids, package
 * version lookups, dp/px conversion, number and date formatting, and screenshot sharing. share
 * renders a view at the screen size stored by BaseApplication, writes it as a PNG in the cache
 * directory through saveBitmap, and passes the file to IntentUtils.shareImg, so it needs those
 * static sizes to be set first.
 */
package com.selredor.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.CloseUtils;
import com.selredor.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Tools
{
	public static int byteArrayToInt( byte[] b )
	{
		// Reads only the first four bytes, most significant first, so the array needs at least
		// four elements; {0x00,0x00,0x01,0x02} gives 258. Masking with 0xFF stops a byte such as
		// 0xFF from being sign-extended to -1.
		return b[3] & 0xFF |
				(b[2] & 0xFF) << 8 |
				(b[1] & 0xFF) << 16 |
				(b[0] & 0xFF) << 24;
	}


	/**
	 * 将1到4个字节按大端顺序转换成int
	 */
	public static int byteArrayToInt(byte data) {
		return data & 0xFF;
	}

	public static int byteArrayToInt(byte data1 ,byte data2){
		// For example 0x01, 0x2C gives 256 + 44 = 300. The three- and four-byte forms follow the
		// same pattern, and in the four-byte form a first byte of 0x80 or more yields a negative
		// int.
		return (data1 & 0xFF) << 8 | data2 & 0xFF;
	}

	public static int byteArrayToInt(byte data1 ,byte data2,byte data3){
		return (data1 & 0xFF) << 16 | (data2 & 0xFF) << 8 | data3 & 0xFF;
	}

	public static int byteArrayToInt(byte data1 ,byte data2,byte data3,byte data4){
		return (data1 & 0xFF) << 24 | (data2 & 0xFF) << 16 | (data3 & 0xFF) << 8 | data4 & 0xFF;
	}




	/**
	 * 获取MD5加密后的字符串
	 *
	 * @param str
	 */
	public static String getMD5( String str )
	{
		String md5code = null;

		try
		{
			// Text is encoded with the platform default charset. A positive BigInteger drops
			// leading zero digits, hence the padding to 32 characters. If MD5 is unavailable the
			// method returns the string "null".
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();

			//利用MessageDigest 对象来计算输入的字符串的信息摘要
			messageDigest.update(str.getBytes());

			//MessageDigest 对象通过使用 update方法处理数据之后,
			// 使用digest()方法执行哈希计算，来获得密文
			byte[] byteArray = messageDigest.digest();

			//将byte[] 数组变为 字符串
			BigInteger bigInt = new BigInteger(1, byteArray);

			//把BigInteger 对象中的值格式化为16进制字符串
			md5code = bigInt.toString(16);

			// 对生成的16进制字符串进行补0操作
			while (md5code.length() < 32)
			{

				md5code = "0" + md5code;


			}

			md5code = md5code.toUpperCase();
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return md5code == null ? "null" : md5code;
	}

	/**
	 * 主动弹出软件盘
	 */
	public static void showSoftInputFromWindow( Activity act, EditText editText )
	{
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}


	/**
	 * 用20位随机字符串的MD5生成id
	 */
	public static String getPicCodeId()
	{
		return Tools.getMD5(getRandomString(20));
	}

	/**
	 * 生成指定长度的随机字符串
	 *
	 * @param length
	 * @return
	 */
	public static String getRandomString( int length )
	{
		// The alphabet holds 62 characters: letters of both cases and digits.
		String base = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++)
		{

			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	public static int getVersionCode( Context ctx )
	{
		int versionCode = 0;
		try
		{
			// Returns 0 when the package lookup fails; getVersionName returns "" in the same case.
			versionCode = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{

		}
		return versionCode;
	}

	public static String getVersionName( Context context )
	{
		String version = "";
		try
		{
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	public static int px2dip( int px )
	{
		// Rounds to nearest: 32 px at density 3.0 gives 10.67 + 0.5, which truncates to 11.
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	public static float dip2px( float dip )
	{
		// Rounds to the nearest pixel: 10 dp at density 2.75 gives 28.0, at density 2.0 gives 20.0.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static String formatTwoDecimals( float number )
	{
		// "#.00" always prints two decimals but drops a zero integer part, so 3.14159 gives "3.14"
		// and 0.5 gives ".50". The decimal separator follows the default locale.
		DecimalFormat format = new DecimalFormat("#.00");
		return format.format(number);
	}

	/**
	 * 设置数字字体
	 */
	public static void setNumberTypeface( Context context, TextView textView )
	{
		Typeface typeface =
				Typeface.createFromAsset(context.getAssets(), "Standaris-NonCommercial.otf");
		textView.setTypeface(typeface);
	}

	/**
	 * 是否是今天
	 */
	public static boolean isToday(Date selectDate){
		Date today = new Date();
		// Compares calendar days in the default time zone, ignoring the time of day.
		SimpleDateFormat smp = new SimpleDateFormat("yyyyMMdd");
		return smp.format(today).equalsIgnoreCase(smp.format(selectDate));
	}

	/**
	 * 分享只是截图
	 */
	public static void share(Activity activity,View view,String fileName){
		Bitmap bitmap = Tools.createViewBitmap(view, BaseApplication.mScreenWidth, BaseApplication.mScreenHeight);
		File file = Tools.saveBitmap(activity, bitmap, fileName);
		// If saving fails nothing is shared and the caller is not told.
		if (file != null){
			L.e("======== 图片是否存在=="+file.exists());
			IntentUtils.shareImg(activity,file);
		}
	}

	public static File saveBitmap(Context context,Bitmap bitmap,String nameImg){

		FileOutputStream fos = null;
		try
		{
			L.e("========正在保存图片====");
			// An existing cache file with the same name is overwritten. PNG is lossless, so the
			// quality value 90 has no effect.
			File picFile = new File(context.getCacheDir(), nameImg);
			L.e("========正在保存图片===="+picFile.getAbsolutePath());
			fos = new FileOutputStream(picFile);

			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

			fos.flush();
			fos.close();
			return picFile;
		} catch (Exception e)
		{
			// The success path closes the stream itself, so closing is needed here only; on
			// failure the method returns null.
			CloseUtils.closeIO(fos);
			L.e("========正在保存图片====异常 "+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap createViewBitmap( View view, int width, int height )
	{

		// Measuring with EXACTLY and then laying out gives the view a real size. Without layout,
		// getWidth and getHeight could be 0 and createBitmap would throw.
		view.measure(View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY), View.MeasureSpec
				.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

//调用layout方法布局后，可以得到view的尺寸大小

		view.layout(0, 0, view.getMeasuredWidth(),
				view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// The white fill keeps transparent parts of the view from coming out transparent in the
		// saved PNG.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}


}
