package com.selredor.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * BaseFragment calls these on first view creation in this order: initData, inflate getLayoutId(),
 * initView, setListener.
 */
public interface IFragment
{
	/**
	 * 获取 LayoutId
	 * @return
	 */
	@LayoutRes
	int getLayoutId();

	/**
	 * 初始化数据
	 * @param savedInstanceState
	 */
	void initData(@Nullable Bundle savedInstanceState);
	
	/**
	 * 初始化控件
	 * @param rootView
	 */
	void initView(@NonNull View rootView);
	
	/**
	 * 设置监听
	 */
	void setListener();
}
