package com.wellatix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.wellatix.dialog.ProgressDialog;
import com.wellatix.net.IpConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

//盛放所有Activity的基类
public class BaseActivity extends FragmentActivity
{
	//新建activity 数组，用来存放所有的activity
	public static ArrayList<Activity> allActivity =new ArrayList<Activity>();
	private ProgressDialog mLoadingDialog;  
	private IpConfig config;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which subclasses call after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		allActivity.add(this);
		mLoadingDialog=new ProgressDialog(this, "请求提交中...");		
		if(config==null)
		{
			config=new IpConfig(this);
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Subclasses add themselves a second time, so every entry of this activity is removed.
		allActivity.removeAll(Collections.singleton(this));
	}

	/**
	 * 通过activity名称获取activity
	 */
	public static Activity getActivityByName(String activityName) 
	{

		Activity activity = null;
		Iterator<Activity> iterator = allActivity.iterator();
		while (iterator.hasNext()) 
		{
			Activity candidate = iterator.next();
			// This matches a substring after the first character of the fully qualified class
			// name, e.g. "About_Us_Activity" in "com.wellatix.activity.About_Us_Activity". It
			// returns the first match in list order, or null.
			if (candidate.getClass().getName().indexOf(activityName) > 0) 
			{
				activity = candidate;
				break;
			}
		}
		return activity;
	}

	/**
	 * 应用程序退出提示的方法
	 */
	public void promptExit(Context context) 
	{

		// Finishes every listed activity; the list itself is not cleared.
		for (Activity ac : allActivity) 
		{
			if (ac != null) 
			{
				ac.finish();
			}
		}
	}
	
	protected void showLoadingDialog(String text) {   
        // A null text keeps the previous text, which is initially "请求提交中...".
        if(text!=null){           
            mLoadingDialog.setText(text);         
        }  
        mLoadingDialog.show();
    }   
 
	protected void dismissLoadingDialog() {   
        if(mLoadingDialog.isShowing()){  
        	mLoadingDialog.dismiss();  
        }  
    } 

}
