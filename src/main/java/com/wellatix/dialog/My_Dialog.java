/*
 * Shows a confirmation or result dialog chosen by an index, and in the close-meeting case posts a
 * close request to the server and reports the outcome. onCreate inflates the layout and init binds
 * the buttons and applies the index. Pressing the first button while the index is 5 sends the
 * request asynchronously. The HTTP callback never touches views itself: it posts to the handler,
 * which switches the dialog to the closed state or shows a busy or network-failure toast.
 */
package com.wellatix.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.http.HttpUtils;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.Utils;

import java.util.Map;

public class My_Dialog extends AlertDialog implements android.view.View.OnClickListener {
	private Context context;
	private Button button1, button2;
	private TextView hint_content;
	private int index;
	private String Conference_number;
	private int Conference_vmr_id;
	
	public My_Dialog(Context context,int index) {
   	 super(context);
        this.context = context;
        this.index = index;
	}
   
	/**
	 * Only this constructor sets the meeting number and id that closevmr sends; with the shorter
	 * constructor they stay null and 0.
	 */
	public My_Dialog(Context context,int index,String Conference_number,int Conference_vmr_id) {
   	 super(context);
        this.context = context;
        this.index = index;
        this.Conference_number = Conference_number;
        this.Conference_vmr_id = Conference_vmr_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_close);
		init();
	}

	private void init() {
		button1 = (Button) findViewById(R.id.button1);
       button2 = (Button) findViewById(R.id.button2);
       hint_content = (TextView) findViewById(R.id.hint_content);
       
       //设置响应监听器
       button1.setOnClickListener(this);
       button2.setOnClickListener(this);
       
       //显示那种弹出框
       showvmrdialog(index);
	}
	
	/**
	 * Index 1 and 6 show a single finish button and 5 shows confirm and cancel; other values keep
	 * the layout's text. Case 6 calls show() itself because the handler reaches it after the
	 * dialog has already been dismissed.
	 */
	public void showvmrdialog(int index){
		switch (index) {
		case 1:
			sethintcontent("呼叫成功");
			buttontext("完成");
			break;
		case 5:
			sethintcontent("你确定要关闭会议室吗?");
			buttontext("确定", "取消");
			break;	
		case 6:
			sethintcontent("VMR会议室已关闭");
			buttontext("完成");
			show();
			break;			
		default:
			break;
		}
	}
	
	//设置显示文字
	public void sethintcontent(String text){
		hint_content.setText(text);
	}
	
	//设置按钮显示文字
	public void buttontext(String text1,String text2){
		button1.setText(text1);
		button2.setText(text2);
	}
	
	//设置按钮显示文字
	public void buttontext(String text1){
		button1.setText(text1);
		// Hiding the second button leaves one-button states with only the button that dismisses.
		button2.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.button1:
			if(index == 5){
				closevmr(Conference_number, Conference_vmr_id);
				// The dialog dismisses right after the request is posted, before any reply
				// arrives, which is why the reply handler has to show it again.
				index = 6;
			}
			dismiss();
			break;
		case R.id.button2:
			dismiss();
			break;
		}
	}
	
	private void closevmr(String Conference_number,int Conference_vmr_id) {
		try {
			String[] strkey = { "conference_number","conference_vmr_id"};
			Object[] strvalue = { Conference_number,Conference_vmr_id };
			String params = Utils.parameter(strkey, strvalue)
					+ "&"
					+ Utils.Defaultparameter(Default.map_user
							.get("username").toString(), Default.map_user
							.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("close_vmr"), params,new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							// Replies shorter than five characters count as a network failure
							// (message 2); longer ones are parsed as JSON in message 1.
							if(result.length() < 5){
								handler.sendEmptyMessage(2);
							  }else{
								  Message msg = handler.obtainMessage();
									msg.what = 1;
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
	 *  接收网络消息处理返回信息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				Map<String, Object> map = JsonHelper.jsonStringToMap(result, Default.result_msg,
								null);
				// return_code 0 means the room closed; 10009 gives a busy toast; any other code is
				// silently ignored.
				if (map.get("return_code").toString().equals("0")) {	
					showvmrdialog(6);
				} else if(map.get("return_code").toString().equals("10009")){
					Toast.makeText(context, "任务过多,系统繁忙", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				Toast.makeText(context, "网络连接失败",Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
}
