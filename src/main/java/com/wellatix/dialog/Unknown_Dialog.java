/*
 * Shows a one-button notice dialog whose text, image and button background are picked by the index
 * given at construction. onCreate inflates the layout, init binds the views and applies the index,
 * and the single button only dismisses.
 */
package com.wellatix.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.R;

public class Unknown_Dialog extends AlertDialog implements android.view.View.OnClickListener {
	private Context context;
	private Button button1;
	private TextView hint_content;
	private int index;
	private ImageView nuknow_imag;
	
	public Unknown_Dialog(Context context,int index) {
   	 super(context);
        this.context = context;
        this.index = index;
	}
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nuknown);
		init();
	}

	/**
	 * Views must be bound before showvmrdialog runs, since it writes to all three of them.
	 */
	private void init() {
		button1 = (Button) findViewById(R.id.button1);
       hint_content = (TextView) findViewById(R.id.hint_content);
       nuknow_imag = (ImageView) findViewById(R.id.nuknow_imag);
       
       //设置响应监听器
       button1.setOnClickListener(this);
       
       //显示那种弹出框
       showvmrdialog(index);
	}
	
	/**
	 * Index 1 shows the unknown-error notice with a violet button, 2 the expired-meeting notice
	 * with a gray button; other values keep the layout's defaults.
	 */
	public void showvmrdialog(int index){
		switch (index) {
		case 1:
			sethintcontent("未知错误");
			nuknow_imag.setImageResource(R.drawable.nuknow_imag);
			button1.setBackgroundResource(R.drawable.button_violet_layout);
			break;
		case 2:
			sethintcontent("过期会议不能进行操作");
			nuknow_imag.setImageResource(R.drawable.past_due_img);
			button1.setBackgroundResource(R.drawable.button_gray_layout);
			break;				
		default:
			break;
		}
	}
	
	//设置显示文字
	public void sethintcontent(String text){
		hint_content.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.button1:
			dismiss();
			break;
		}
	}
	
	
}
