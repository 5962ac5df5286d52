/*
 * Builds a phone number from a keypad of buttons and starts Contact_Page_Activity with it. Widget
 * references come from the activity after it is created, and every key plus the remove and call
 * controls is routed to one onClick. The digits collect in number_text, the only state: keys
 * append to it, remove_text rewrites it through Utils.getsubstr, and the call button reads it.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.activity.Contact_Page_Activity;
import com.wellatix.util.Utils;

public class Figuredial_Fragment extends Fragment implements OnClickListener {
	/**
	 * Twelve keypad keys plus callout_but. Each key contributes its own label text rather than a
	 * value fixed in code.
	 */
	private Button one_but, two_but, three_but, four_but, five_but, six_but,
			seven_but, eight_but, nine_but, xinhao_but, zero_but, warn_but,
			callout_but;
	private TextView number_text;
	private ImageView remove_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactView = inflater.inflate(R.layout.figuredial_fragment,
				container, false);
		return contactView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initwidget();
		ClickListener();
	}

	private void initwidget() {
		one_but = (Button) getActivity().findViewById(R.id.one_but);
		two_but = (Button) getActivity().findViewById(R.id.two_but);
		three_but = (Button) getActivity().findViewById(R.id.three_but);
		four_but = (Button) getActivity().findViewById(R.id.four_but);
		five_but = (Button) getActivity().findViewById(R.id.five_but);
		six_but = (Button) getActivity().findViewById(R.id.six_but);
		seven_but = (Button) getActivity().findViewById(R.id.seven_but);
		eight_but = (Button) getActivity().findViewById(R.id.eight_but);
		nine_but = (Button) getActivity().findViewById(R.id.nine_but);
		xinhao_but = (Button) getActivity().findViewById(R.id.xinhao_but);
		zero_but = (Button) getActivity().findViewById(R.id.zero_but);
		warn_but = (Button) getActivity().findViewById(R.id.warn_but);
		number_text = (TextView) getActivity().findViewById(R.id.number_text);
		// Like the other lookups, this goes through the activity, so it depends on the fragment's
		// view already being attached when onActivityCreated runs.
		remove_text = (ImageView)getActivity().findViewById(R.id.remove_text); 
		callout_but = (Button) getActivity().findViewById(R.id.callout_but);

	}

	private void ClickListener() {
		one_but.setOnClickListener(this);
		two_but.setOnClickListener(this);
		three_but.setOnClickListener(this);
		four_but.setOnClickListener(this);
		five_but.setOnClickListener(this);
		six_but.setOnClickListener(this);
		seven_but.setOnClickListener(this);
		eight_but.setOnClickListener(this);
		nine_but.setOnClickListener(this);
		xinhao_but.setOnClickListener(this);
		zero_but.setOnClickListener(this);
		warn_but.setOnClickListener(this);
		remove_text.setOnClickListener(this);
		callout_but.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remove_text:
			// The whole current text is handed to Utils.getsubstr and its result replaces
			// number_text, so the editing rule lives in that helper.
			String str= Utils.getsubstr(number_text.getText().toString());
			number_text.setText(str);
			break;
		// Each key case appends the button's displayed label, so pressing keys labelled 1 then 2
		// leaves "12". Changing a label in the layout changes what is dialled.
		case R.id.one_but:
			addtotext(one_but.getText().toString());
			break;
		case R.id.two_but:
			addtotext(two_but.getText().toString());
			break;
		case R.id.three_but:
			addtotext(three_but.getText().toString());
			break;
		case R.id.four_but:
			addtotext(four_but.getText().toString());
			break;
		case R.id.five_but:
			addtotext(five_but.getText().toString());
			break;
		case R.id.six_but:
			addtotext(six_but.getText().toString());
			break;
		case R.id.seven_but:
			addtotext(seven_but.getText().toString());
			break;
		case R.id.eight_but:
			addtotext(eight_but.getText().toString());
			break;
		case R.id.nine_but:
			addtotext(nine_but.getText().toString());
			break;
		case R.id.xinhao_but:
			addtotext(xinhao_but.getText().toString());
			break;
		case R.id.zero_but:
			addtotext(zero_but.getText().toString());
			break;
		case R.id.warn_but:
			addtotext(warn_but.getText().toString());
			break;
		case R.id.callout_but:
			String number = number_text.getText().toString();
			// An empty number shows a long toast and starts nothing. Otherwise only "dest" goes on
			// the intent, with no "name" extra, unlike the call-log menu.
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

	/**
	 * append adds to the end of the existing text, so digits keep the order they were pressed.
	 */
	private void addtotext(String str) {
		number_text.append(str);

	}

}
