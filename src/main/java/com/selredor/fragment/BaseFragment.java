/*
 * Base for fragments hosted by a BaseActivity. Subclasses supply a layout and the IFragment hooks,
 * and the base builds the view once, keeps it across view recreation, and forwards dialog, loading
 * and toast calls to the activity. bForground follows onResume and onPause, so callers can tell
 * whether the fragment is currently shown.
 */
package com.selredor.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selredor.activity.BaseActivity;

import java.util.List;

public abstract class BaseFragment extends Fragment implements IFragment
{
	private View mRootView;
	public boolean bForground;
	public boolean requesting;

	@Nullable
	@Override
	public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState )
	{
		// The first call runs initData, inflation, initView and setListener in that order, so
		// initData cannot touch views. Later calls reuse the cached view and detach it from its
		// old parent, because a View that already has a parent cannot be added to another
		// container.
		if (mRootView == null)
		{
			this.initData(savedInstanceState);
			mRootView = inflater.inflate(getLayoutId(), container, false);
			this.initView(mRootView);
			this.setListener();
		}
		else
		{
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null)
			{
				parent.removeView(mRootView);
			}
		}
		return mRootView;
	}


	@Override
	public void setUserVisibleHint( boolean isVisibleToUser )
	{
		super.setUserVisibleHint( isVisibleToUser );
	}

	/**
	 * Like every forwarding helper except showToast, this casts getActivity() without a null
	 * check, so it must only be called while attached to a BaseActivity.
	 */
	public void showForceAlertDialog(boolean bNotAllowCancel, String title, String message, String sure, String cancle, MaterialDialog.SingleButtonCallback callback){
		((BaseActivity)getActivity()).showForceAlertDialog(bNotAllowCancel,title,message,sure,cancle,callback);
	}

	public String getStringFromRes(int resId) {
		return ((BaseActivity)getActivity()).getStringFromRes(resId);
	}

	public void showAlertDialog(String title, String message, String sure, String cancle, MaterialDialog.SingleButtonCallback callback ){
		((BaseActivity)getActivity()).showAlertDialog(title,message,sure,cancle,callback);
	}
	public void showNoticeDialog(String title, String content)
	{
		((BaseActivity)getActivity()).showNoticeDialog(title,content);
	}

	public void showChooseDialog(String title, List<String> datas, MaterialDialog.ListCallback callback)
	{
		((BaseActivity)getActivity()).showChooseDialog(title,datas,callback);
	}


	public void showLoading(final Object message)
	{
		((BaseActivity)getActivity()).showLoading(message);
	}

	public void closeLoading()
	{
		((BaseActivity)getActivity()).closeLoading();
	}
	public void showToast(final Object text)
	{
		// Skips the toast when the fragment is detached and getActivity() returns null.
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null)
		{
			activity.showToast(text);
		}


	}



	@Override
	public void initData( @Nullable Bundle savedInstanceState )
	{

	}

	@Override
	public void setListener()
	{

	}

	@Override
	public void onPause()
	{
		super.onPause();
		bForground = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		bForground = true;

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();


	}


}
