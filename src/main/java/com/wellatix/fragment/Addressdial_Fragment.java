/*
 * Lets the user type a number into a text field and start Contact_Page_Activity with it, passing
 * the text under the "dest" extra. Views are looked up once the activity exists. One click handler
 * serves both the field and the call button. A touch handler on the jiaodian layout hides the
 * cursor and keyboard again.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.activity.Contact_Page_Activity;
import com.wellatix.util.KeyBoardUtils;

public class Addressdial_Fragment extends Fragment implements OnClickListener {

	private EditText address_number;
	private Button ads_callout_but;
	private LinearLayout jiaodian;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactView = inflater.inflate(R.layout.addressdial_fragment,
				container, false);
		return contactView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initwidget();
		Listener();
	}

	private void initwidget() {
		// Views are found through the activity rather than through the view returned by
		// onCreateView. This works because onActivityCreated runs after that view is attached to
		// the activity's hierarchy.
		jiaodian = (LinearLayout) getActivity().findViewById(R.id.jiaodian);
		address_number = (EditText) getActivity().findViewById(
				R.id.address_number);
		ads_callout_but = (Button) getActivity().findViewById(
				R.id.ads_callout_but);
		address_number.setOnClickListener(this);
		ads_callout_but.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_number:
			address_number.setCursorVisible(true);
			break;
		case R.id.ads_callout_but:
			String number = address_number.getText().toString();
			// Only a zero-length string is rejected, with a long toast. Any other text, spaces
			// included, goes to Contact_Page_Activity exactly as typed.
			if (number.equals("")) {
				Toast.makeText(getActivity(), "号码不能为空!",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(getActivity(),
						Contact_Page_Activity.class);
				intent.putExtra("dest", number);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	// 点击空白部分关闭光标
	public void Listener() {
		jiaodian.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
		
				address_number.setCursorVisible(false);
				KeyBoardUtils.closeKeybord(address_number, getActivity());
				// Returning true marks the touch as handled, so the layout's own touch handling
				// does not run for it.
				return true;
			}
		});

	}

}
