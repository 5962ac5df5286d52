/*
 * Sets up the shared title bar for one-tap conference control and starts a QR scan activity whose
 * boolean result is reported in toasts. Every view is looked up in the hosting activity rather
 * than in this fragment's own layout, so the activity layout must contain them. The lookups and
 * listener setup repeat on every resume.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.activity.MipcaActivityCapture;
import com.wellatix.util.Default;
import com.wellatix.util.TransformationUtil;

/**
 * 会控
 */
public class MeetingControl_Fragment extends Fragment implements View.OnClickListener{
    /**
     * Request code that onActivityResult matches to recognise the scan result.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
	private TextView title_text;
	private TextView type_text;
	private TextView bind_account;
	private LinearLayout type_line;
	private LinearLayout back_subsrcibe;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.meetingcontrol_fragment, container, false);
		return rootView;
	}
	@Override
	public void onResume(){
		super.onResume();
	   initwidget();
	}
	
	 private void initwidget(){
		 title_text=(TextView)getActivity().findViewById(R.id.title_text);
		 title_text.setText("一键会控");
		 type_text=(TextView) getActivity().findViewById(R.id.type_text);
		 type_text.setText("扫描");
		 type_line=(LinearLayout)getActivity().findViewById(R.id.type_line);
		 back_subsrcibe=(LinearLayout)getActivity().findViewById(R.id.back_subsrcibe);
		 
		 bind_account=(TextView)getActivity().findViewById(R.id.bind_account);
		 // Shows the "tel" value of the logged-in user.
		 bind_account.setText(Default.map_userinfo.get("tel").toString());
		 initClcickListener();
	 }
	 private void initClcickListener(){
		 back_subsrcibe.setOnClickListener(this);
		 type_line.setOnClickListener(this);
	 }
	 @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.back_subsrcibe:
		      TransformationUtil.TransformationActivity(getActivity(), 0, null, 1);
			break;
		case R.id.type_line://扫描二维码
			Intent intent = new Intent(); 
	        intent.setClass(getActivity(), MipcaActivityCapture.class); 
	        // FLAG_ACTIVITY_CLEAR_TOP brings an existing scan activity forward and clears any
	        // activities above it, rather than stacking a second one.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	        startActivityForResult(intent, SCANNIN_GREQUEST_CODE); 
			break;
		default:
			break;
		}	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) {  
        case SCANNIN_GREQUEST_CODE:  
            // The extras are read only when the result is RESULT_OK; a cancelled scan shows
            // nothing.
            if (resultCode == getActivity().RESULT_OK) {  
                Bundle bundle = data.getExtras(); 
                //显示扫描到的内容
                boolean result=bundle.getBoolean("result");
               Toast.makeText(getActivity(), result+"", Toast.LENGTH_LONG).show();
               if (!result) {
            	   Toast.makeText(getActivity(), "扫描的Mac地址不存在", Toast.LENGTH_LONG).show();
				}
            }  
        	break;
        default:
        	break;
        }
	}
 }
