/*
 * Singleton around one Volley request queue that sends GET and form POST requests and routes each
 * reply through processResponse. processResponse reads the JSON code field to choose between the
 * caller's success and error callbacks or a forced return to the login screen. POST requests also
 * carry session and device headers read from the Hawk store. Each request collects its url,
 * params, headers and result in its own log buffer, which is printed when the reply arrives.
 */
package com.selredor.tools;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.orhanobut.hawk.Hawk;
import com.selredor.application.BaseApplication;

import io.selvonix.lnjk.activity.LoginSelectActivity;
import io.selvonix.lnjk.bean.CodeMsgBean;
import io.selvonix.lnjk.nianjia.NianjiaManager;
import io.selvonix.lnjk.tools.PageUtils;
import io.selvonix.lnjk.utils.CodeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @描述: 网络请求
 * @备注: 自动处理body中的code信息等，请确保body是json字符串中才有code
 */
public class NetCon
{
	private static NetCon instance;
	private RequestQueue queue;

	/**
	 * Per-attempt timeout in milliseconds. With one retry, a POST makes at most two attempts
	 * before its error callback runs.
	 */
	private static int DEFAULT_TIMEOUT_MS = 1000 * 5;
	private static int DEFAULT_MAX_RETRIES = 1;
	/**
	 * Filled from the package version name on the first getIntance call and sent as the appversion
	 * header on every POST.
	 */
	private static String appVersion="";
	

	private NetCon( Context context )
	{
		this.queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Only the first caller's context is used; its application context backs the queue for the
	 * rest of the process.
	 */
	public static NetCon getIntance( Context context )
	{
		if (instance == null)
		{
			synchronized (NetCon.class)
			{
				if (instance == null)
				{
					appVersion= CodeUtils.getVersionName(context);

					instance = new NetCon(context);
				}
			}
		}
		return instance;
	}

	public void get(final String url, final Callback callback)
	{
		// With no connection the request is dropped and neither callback runs, so a caller waiting
		// on a callback gets nothing.
		if (!NetUtils.isConnected(BaseApplication.getInstance())){
			return;
		}
		final StringBuffer log = new StringBuffer();
		// Requests are tagged with their url, so a new GET cancels any pending GET or POST to the
		// same url; post does not cancel earlier calls.
		queue.cancelAll(url);
		log.append("\n" + "[get url]" + url + "\n");
		StringRequest request = new StringRequest(Request.Method.GET, url, new
				Response.Listener<String>()
				{
					@Override
					public void onResponse( String response )
					{
						log.append("[success]" + response);
						processResponse(response, callback);
						L.e(log.toString());
					}
				},
				new Response.ErrorListener()
				{            //错误监听接口
					@Override
					public void onErrorResponse( VolleyError error )
					{
						callback.error(error.getMessage());
						log.append("[fail]" + error.getMessage());
						L.e(log.toString());
					}
				});
		request.setTag(url);
		queue.add(request);
	}

	public void post(final String url, final Map<String, String> params, final Callback callback)
	{
		if (!NetUtils.isConnected(BaseApplication.getInstance())){
			return;
		}
		final StringBuffer log = new StringBuffer();
		log.append("[post url]" + url + "\n");
		if (params != null)
		{
			Set<String> keys = params.keySet();
			for (String key : keys)
			{
				log.append("[params]" + key + "======" + params.get(key) + "\n");
			}

		}
		StringRequest request = new StringRequest(Request.Method.POST, url, new
				Response.Listener<String>()
				{
					@Override
					public void onResponse( String response )
					{
						log.append("[success]" + response);
						processResponse(response, callback);
						L.e(log.toString());
					}
				},
				new Response.ErrorListener()
				{            //错误监听接口
					@Override
					public void onErrorResponse( VolleyError error )
					{
						log.append("[fail]" + error.getMessage());
						callback.error(error.getMessage());
						L.e(log.toString());
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				// Rebuilt each time Volley asks for headers. TOKEN and UID are added only when
				// stored, and MACADDRESS falls back to "PHONE" when no device MAC is known.
				HashMap<String, String> headMaps = new HashMap<>();
				if (Hawk.contains("key.token"))
				{
					headMaps.put("TOKEN", Hawk.get("key.token",""));
				}
				if (Hawk.contains("key.uid"))
				{
					headMaps.put("UID", Hawk.get("key.uid",""));
				}

				String netMac = NianjiaManager.getInstance().getDeviceMac();
				headMaps.put("MACADDRESS",TextUtils.isEmpty(netMac) ? "PHONE" : netMac);
				headMaps.put("FROM","Android");
				headMaps.put("appversion",appVersion);
				Set<Map.Entry<String, String>> entrySet = headMaps.entrySet();
				for (Map.Entry<String,String> header:entrySet){
					// 日志中不输出token
					String value = "TOKEN".equals(header.getKey()) ? "***" : header.getValue();
					log.append("[header]" + header.getKey()+"====="+value+ "\n");
				}
				return headMaps;
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
				DEFAULT_MAX_RETRIES, 1.0f));
		request.setTag(url);
		queue.add(request);
	}

	private void processResponse(String response, Callback callback){
		if (TextUtils.isEmpty(response)){
			callback.error("empty call back");
			return;
		}

		// A body that is not valid JSON makes Json2Bean return null instead of throwing.
		CodeMsgBean info = GsonUtil.Json2Bean(response, CodeMsgBean.class);
		if (info == null){
			callback.error("gson bean error");
		} else
		{
			int status = info.getCode();
			// Code 1 passes the whole raw body to success, not just the parsed fields. Code -1
			// clears the stored user info, name and uid, then opens the login screen without
			// calling either callback. Any other code reports the server message through error.
			if (status == 1)
			{
				callback.success(response);
			}  else if (status == -1)
			{
				Hawk.delete("key.info");
				Hawk.delete("key_user_name");
				Hawk.delete("key.uid");
				PageUtils.goToActivityFinishOthers(LoginSelectActivity.class);
			} else
			{
				callback.error(info.getMessage());
			}
		}
	}


	public interface Callback
	{
		void success(String body);

		void error(String err);
	}
}
