/*
 * Lists the current admin's VMR conferences with a loading dialog and fallback views for no data
 * and no network. Every onResume looks up the views again, reattaches the listeners and, if the
 * device is online, posts a request with offset 0 and page size 20. The HTTP callback does not
 * touch views itself; it sends a Message to handler, whose what code picks the outcome: 1 parses
 * and shows the list, 2 shows the empty placeholder, and 3 shows the no-network layout. The parsed
 * result is kept in vmr, so that item clicks can open the matching conference in
 * VmrmeetingInfo_Activity.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.activity.VmrmeetingInfo_Activity;
import com.wellatix.adapter.Vmrmeeting_adapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.VMR_Conference;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.TransformationUtil;
import com.wellatix.util.Utils;
import com.wellatix.view.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 *VMR会议室
 */
public class VMRmeetingroom_Fragment extends Fragment implements View.OnClickListener
{
	private TextView title_text,type_text;
	private LinearLayout back_subsrcibe;
	private MyListView vmr_list;
	private PullToRefreshScrollView line_list;
	private Vmrmeeting_adapter adapter;
	private VMR_Conference vmr;
	ScrollView mScrollView;
	/**
	 * Paging values sent as the request's offset and each. The shown code never changes them, so
	 * each load asks for the first 20.
	 */
	private int offset=0,each=20;
	private View no_net_layout,not_date;
	private ImageView net_date_image;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.vmrmeetingroom_fragment, container, false);
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		// Because this runs on every resume, returning to the screen fetches again and replaces
		// the adapter.
		initwidget();
		initClcickListener();
		ListItemClickListener();
		RefreshList();
	}
	public void initdate(int offset,int each)
	{
		// The dialog opened here is closed by each handler case, or by the catch block if building
		// the request throws.
		TransformationUtil.showdialog(getActivity());
		try 
		{
			String [] strkey ={"admin_id","status","offset","each"};
			// The status is fixed at "0". The admin_id, username and password come from the shared
			// Default maps, and a missing key would make toString throw, which the catch block
			// handles.
			Object [] strvalue ={Default.map_userinfo.get("admin_id").toString(),"0",offset,each};
			String params = Utils.parameter(strkey,strvalue)+"&"+Utils.Defaultparameter(Default.map_user.get("username").toString(),Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("get_vmr_conference"),params,new HttpUtils.CallBack() 
			{
				@Override
				public void onRequestComplete(String result) 
				{
					// Any body shorter than 5 characters counts as no data; an empty string, for
					// example, leads to message 2.
					if (result.length()<5)
					{
						handler.sendEmptyMessage(2);
					}
					else
					{
						// The result travels in msg.obj, so the views are updated on the thread
						// that owns handler's looper rather than in the callback.
						Message msg =handler.obtainMessage();
						msg.what=1;
						msg.obj=result;
						handler.sendMessage(msg);
					}
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			TransformationUtil.closedialog(getActivity());
		}
	}
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates this
	 * fragment.
	 */
	private Handler handler =new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 1:
				String result =(String) msg.obj;
				TransformationUtil.closedialog(getActivity());
				// The parsed object is kept in vmr, because item clicks index into the same
				// vmr_conference list that the adapter shows.
				vmr=JsonHelper.getmode(result, VMR_Conference.class);
				adapter=new Vmrmeeting_adapter(getActivity(), vmr.vmr_conference);
				vmr_list.setAdapter(adapter);
				line_list.setVisibility(View.VISIBLE);
				not_date.setVisibility(View.GONE);
				no_net_layout.setVisibility(View.GONE);
				break;
			case 2:
				TransformationUtil.closedialog(getActivity());
				// This case shows the empty placeholder with its image but leaves no_net_layout as
				// it was.
				net_date_image.setImageResource(R.drawable.no_phonebook);
				not_date.setVisibility(View.VISIBLE);
				line_list.setVisibility(View.GONE);
				break;
			case 3:
				TransformationUtil.closedialog(getActivity());
				line_list.setVisibility(View.GONE);
				no_net_layout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	private void initwidget()
	{
		title_text = (TextView) getActivity().findViewById(R.id.title_text);
		title_text.setText("VMR会议室");
		type_text=(TextView) getActivity().findViewById(R.id.type_text);
		type_text.setText("");
		back_subsrcibe = (LinearLayout) getActivity().findViewById(R.id.back_subsrcibe);
		vmr_list = (MyListView) getActivity().findViewById(R.id.vmr_list);
		line_list = (PullToRefreshScrollView) getActivity().findViewById(R.id.line_list);
		// Refresh is offered only when the user pulls up from the bottom of the scroll view.
		line_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mScrollView = line_list.getRefreshableView();
		no_net_layout = getActivity().findViewById(R.id.no_net_layout);
		net_date_image= (ImageView) getActivity().findViewById(R.id.net_date_image);
		not_date = getActivity().findViewById(R.id.not_date);
		// Only a connected device starts the request; otherwise message 3 shows the no-network
		// view without opening the dialog.
		if (NetworkHelper.isNetworkConnected(getActivity()))
		{
			initdate(offset, each);
		} 
		else
		{
			handler.sendEmptyMessage(3);
		}
	}
	private void initClcickListener()
	{
		back_subsrcibe.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.back_subsrcibe:
			TransformationUtil.TransformationActivity(getActivity(), 0, null, 1);
			break;
		default:
			break;
		}
	}
	private void RefreshList()
	{
		line_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() 
		{
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) 
			{
				// A pull only runs GetDataTask, which ends the refresh indicator and does not load
				// new data.
				new GetDataTask().execute();
			}
		});
	}
	private void ListItemClickListener()
	{
		vmr_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				Intent intent =new Intent(getActivity(),VmrmeetingInfo_Activity.class);
				// The click position maps straight into vmr.vmr_conference, and the chosen item is
				// passed to the next activity as the "vmr_mode" extra.
				VMR_Conference.VMR_Conference_Mode vmr_mode=vmr.vmr_conference.get(position);
				intent.putExtra("vmr_mode", vmr_mode);
				startActivity(intent);
			}
		});
	}
	private class GetDataTask extends AsyncTask<Void, Void, String[]> 
	{
		@Override
		protected String[] doInBackground(Void... params) 
		{
			try 
			{
				// The pause is only a two-second wait, and an interruption just ends it early.
				Thread.sleep(2000);
			} 
			catch (InterruptedException e) 
			{}
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) 
		{
			// onPostExecute runs on the UI thread, so the pull indicator can be reset here.
			line_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
