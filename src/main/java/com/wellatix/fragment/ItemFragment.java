/*
 * Shows one tab of admin meeting reservations, where the "arg" argument (0, 1 or 2) picks the
 * state string sent to the server and the menu offered on a row tap. Each resume looks up the
 * views, fetches the first page, and attaches the pull-to-refresh and row-click listeners. Every
 * server reply comes back through the HttpUtils callback as a numbered message to the handler. The
 * handler replaces, appends to or removes from list_rs, refreshes the shared adapter, and closes
 * the progress dialog. The fields pn, page_count and conference are shared between the pull
 * listener, which reads and advances them, and the handler, which stores each parsed reply.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.activity.Createmeeting_Activity;
import com.wellatix.activity.Reservation_Control;
import com.wellatix.adapter.Item_adapter;
import com.wellatix.dialog.Unknown_Dialog;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.Conference;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.TransformationUtil;
import com.wellatix.util.Utils;
import com.wellatix.view.ActionSheet;
import com.wellatix.view.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemFragment extends Fragment {
	private View contextView;
	private PullToRefreshScrollView pull_scrollview;
	private MyListView subscribe_list;
	private Item_adapter adapter;
	/**
	 * Tab index read from the arguments. It selects the request state and which action sheet a row
	 * tap opens.
	 */
	private int position;
	/**
	 * Zero-based page number. The first load and a pull-down reset it to 0, and each pull-up adds
	 * 1 before it is checked against page_count.
	 */
	private int pn = 0;
	/**
	 * Page size, sent as "each" and used as the divisor in yeshu.
	 */
	private int rn = 10;
	private int page_count;
	/**
	 * Backs the adapter and stays null until the first reply arrives. Message 1 replaces it,
	 * messages 3 and 4 append to it, and message 6 removes one row.
	 */
	public List<Conference.Reservation> list_rs;
	/**
	 * Last reply that was parsed; its count drives paging.
	 */
	private Conference conference;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_item, container, false);
		// Bundle.getInt returns 0 when "arg" is absent, so a fragment created without that key
		// behaves as tab 0.
		position=getArguments().getInt("arg");
		return contextView;
	}
    @Override
    public void onResume(){
    	super.onResume();
    	// Runs on every resume, so returning to this fragment always re-fetches page one and
    	// reattaches the listeners.
    	init();
    	refresh();
    	ListClick();
    }
    private void init(){
    	pull_scrollview=(PullToRefreshScrollView)contextView.findViewById(R.id.pull_scrollview);
    	subscribe_list=(MyListView)contextView.findViewById(R.id.subscribe_list);
    	http_getdate();
    	
    }
    private void http_getdate(){
    	// This dialog is closed at the end of handleMessage, whatever the message code.
    	TransformationUtil.showdialog(getActivity());
    	pn = 0;
    	// Position 1 sends state "1", and likewise for 0 and 2. Any other value sends no request.
    	if (position==0) {
    		http_reservation_show("0",1,pn,rn);
		}if (position==1) {
			http_reservation_show("1",1,pn,rn);
		}if (position==2) {
			http_reservation_show("2",1,pn,rn);
		}
    }
    /**
     * index picks the handler code: 1 gives what 1 (replace the list), 2 gives what 3 (append
     * after pull-down) and 3 gives what 4 (append the next page). Only index 3 moves the offset,
     * to pn * rn (pn 1, rn 10 gives 10); the others always send offset 0.
     */
    private void http_reservation_show(String state, int index,int pn,int rn) {
		 try {
			 int offset = 0;
			 String[]strkey={"admin_id","state","offset","each"};
			 Object[]strvalue=null;
			 if (index==3) {
				 offset=pn*rn;
				 strvalue=new Object[]{Default.map_userinfo.get("admin_id"),state,offset,rn};
			}else {				
			     strvalue=new Object[]{Default.map_userinfo.get("admin_id"),state,offset,rn};
			}
             // The four keys are joined with "&" to the default parameters built from the stored
             // username and password.
             String params=Utils.parameter(strkey, strvalue)+"&"+Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());
             HttpUtils.doPostAsyn(IpConfig.getPath("reservation_show_admin_batch"), params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					   // A reply under 5 characters counts as a failure. A reply of exactly 5
					   // characters still goes to messages 1, 3 or 4, but messages 1 and 3 ignore
					   // it because they test for more than 5.
					   if(result.length() < 5){
						   handler.sendEmptyMessage(2);
		                   }else{
		                   	Message msg = handler.obtainMessage();
                           // An obtained Message starts with what 0, so any other index reaches
                           // the handler's default branch, which only closes the dialog.
                           switch (index) {
							case 1:
								msg.what=1;
								break;
							case 2:
								msg.what=3;
								break;
							case 3:
								msg.what=4;
								break;
							default:
								break;
							}		                   	
		       				msg.obj = result;
		       				handler.sendMessage(msg);  
		                   }
				}
			});
         }catch (Exception e) {
			e.printStackTrace();
		 }
	}
    private void refresh(){
    	pull_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String str=DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL); 
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){  
                       pull_scrollview.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");  
                       pull_scrollview.getLoadingLayoutProxy().setPullLabel("下拉刷新");  
                       pull_scrollview.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");  
                       refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + str);  
				  // The list is emptied before the request, and case 3 then appends to this same
				  // list object. pn goes back to the first page.
				  pn = 0;
				  if (list_rs!=null) {
				  list_rs.clear();
				  adapter.notifyDataSetChanged();
				}
				 // position+"" turns tab 1 into state "1", matching the strings sent by
				 // http_getdate.
				 http_reservation_show(position+"", 2,pn,rn);
                }  
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {  
					 // yeshu reads the count of the last parsed reply; with none there is no next page.
					 yeshu();
					 // pn is advanced before the check. With page_count 3, the first two pull-ups
					 // fetch offsets 10 and 20, and the third gives pn 3, which is not below 3, so
					 // message 5 is sent.
					 pn++;
					if( pn<page_count){							       		
					  http_reservation_show(position+"", 3,pn,rn);					
					}else {
						handler.sendEmptyMessage(5);//已经是最后一页了
					}
		        } 
			}
		});
    }
    /**
     * Rounds the page count up: count 25 with rn 10 gives 3, count 20 gives 2, and count 0 gives
     * 0. With no reply loaded yet there are 0 pages.
     */
    private void yeshu(){
          if (conference==null) {
        	  page_count=0;
          }else if (conference.count%rn==0) {
        	  page_count=(conference.count)/rn;
          }else {
        	  page_count=(conference.count)/rn+1;
          }   
    }
    private void ListClick(){
    	// Sets the ActionSheet style on the hosting activity before any sheet is built.
    	getActivity().setTheme(R.style.ActionSheetStyleIOS7);
    	subscribe_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parameter position is the tapped row, while ItemFragment.this.position is
				// the tab.
				if (ItemFragment.this.position==0) {//未开始
				    if(position>=0){						
						NotStarted(position);
					}
				}else 	if (ItemFragment.this.position==1) {//进行中
					underway(position);
				}else if (ItemFragment.this.position==2) {//已结束
					over();
				}
			}

		});
    }
	// 未开始
	private void NotStarted(final int position) {
		
		ActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).
		setCancelButtonTitle("取消").
		setOtherButtonTitles("编辑会议", "注销会议").
		setCancelableOnTouchOutside(true).
		setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				 if(index==0){//编辑会议
					 Conference.Reservation rs=list_rs.get(position);
					 Intent intent=new Intent(getActivity(), Createmeeting_Activity.class);
					 // The whole Reservation is put in the intent as an extra, so
					 // Conference.Reservation must be Serializable or Parcelable.
					 intent.putExtra("reservation", rs);
					 startActivity(intent);
					 
				 }else if(index==1){//注销会议
					 // The row index goes along with the id so the handler can remove that row
					 // once the server confirms.
					 ReservationDestroy(list_rs.get(position).reservation.id,position);
				 }
			}
			
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
				
			}
		}).show();
		
	}
	// 进行中
    private void underway(final int position) {
    	ActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).
    	setCancelButtonTitle("取消").
    	setOtherButtonTitles("会议控制", "关闭会议").
    	setCancelableOnTouchOutside(true).
    	setListener(new ActionSheet.ActionSheetListener() {
			
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index==0) {//会议控制
					 Intent intent=new Intent(getActivity(), Reservation_Control.class);
					 // Only the reservation id is passed, under the key "conference_cid".
					 intent.putExtra("conference_cid", list_rs.get(position).reservation.id);
					 startActivity(intent);
				}else if (index==1) {//关闭会议
					 ReservationDestroy(list_rs.get(position).reservation.id,position);
				}
			}
			
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
				
			}
		}).show();
	}
	private void over(){
		Unknown_Dialog dialog=new Unknown_Dialog(getActivity(),2);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
	}
	// 注销会议：
	private void ReservationDestroy(int id,final int position) {
		 try {
			 String[] strkey={"id"};
			 Object[]strvalue={id};
             String params=Utils.parameter(strkey, strvalue)+"&"+Utils.Defaultparameter(Default.map_user.get("username").toString(), 
            		 Default.map_user.get("password").toString());
             // The reply is checked for length the same way as in http_reservation_show, and a
             // failure also goes to message 2.
             HttpUtils.doPostAsyn(IpConfig.getPath("reservation_destroy"), params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(String result) {
					   if(result.length() < 5){
						   handler.sendEmptyMessage(2);
		                   }else{
		                   	    Message msg = handler.obtainMessage();
		       					msg.what = 6;
		       					// arg1 carries the list index captured when the row was tapped.
		       					msg.arg1=position;
		       					msg.obj = result;
		       					handler.sendMessage(msg);
		                   }
				}
			});
		 } catch (Exception e) {
			  e.printStackTrace();
		 }
	}
	/**
	 * A Handler built with no arguments binds to the creating thread's looper, so replies from
	 * doPostAsyn are handled on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			case 1:
				String result=(String)msg.obj;
				if(result.length()>5){
					conference=JsonHelper.getmode(result, Conference.class);
					// The reply's list becomes list_rs itself, and a new adapter wraps it.
					list_rs = conference.conference_reservations;
					adapter=new Item_adapter(getActivity(), list_rs);
					subscribe_list.setAdapter(adapter);
				}
				break;
			case 2:
				// A failure stops the pull spinner. Offline, the toast appears only when nothing
				// has been loaded yet.
				if (NetworkHelper.isNetworkConnected(getActivity())) {
					pull_scrollview.onRefreshComplete();
				 }else {
					 pull_scrollview.onRefreshComplete();
					 if (list_rs==null) {
						 Toast.makeText(getActivity(), "网络连接失败" ,Toast.LENGTH_LONG).show();
					}
				 }
				break;
			case 3:
				result=(String)msg.obj;
				if(result.length()>5){
					conference=JsonHelper.getmode(result, Conference.class);
					// If no first page has loaded yet, an empty list and an adapter are created so
					// the reply can be appended.
					if (list_rs==null) {
						list_rs=new ArrayList<Conference.Reservation>();
						adapter=new Item_adapter(getActivity(), list_rs);
						subscribe_list.setAdapter(adapter);
					}
					list_rs.addAll(conference.conference_reservations);
					adapter.notifyDataSetChanged();
				}
				pull_scrollview.onRefreshComplete();
				break;
			case 4:
				result=(String)msg.obj;
					conference=JsonHelper.getmode(result, Conference.class);
					// Appends the next page without a length check, onto the list that message 1
					// or 3 left.
					list_rs.addAll(conference.conference_reservations);
					adapter.notifyDataSetChanged();
				pull_scrollview.onRefreshComplete();
				break;
			case 5:
				 pull_scrollview.onRefreshComplete();
				 Toast.makeText(getActivity(), "已经是最后一页了。。。",Toast.LENGTH_SHORT).show();		
				break;
			case 6://注销会议
				 result=(String)msg.obj;
				 Map<String, Object> map=JsonHelper.jsonStringToMap(result,Default.result_msg,null);
				 // Return code "0" removes the row locally, "10009" shows the busy toast, and any
				 // other code shows the retry toast.
				 if(map.get("return_code").toString().equals("0")){
					 int position=msg.arg1;
					 list_rs.remove(position);
					 adapter.notifyDataSetChanged();
				 }else if(map.get("return_code").toString().equals("10009")){
					 Toast.makeText(getActivity(), "任务过多,系统繁忙",Toast.LENGTH_LONG).show();		
				 }else{
					 Toast.makeText(getActivity(), "系统繁忙,稍后重试",Toast.LENGTH_LONG).show();
				 }
				break;
			default:
				break;
			}
			// Runs after every message code, closing the dialog opened by http_getdate; replies to
			// pull requests also pass through here.
			TransformationUtil.closedialog(getActivity());
		 };
	};
}
