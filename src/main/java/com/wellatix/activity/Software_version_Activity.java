/*
 * Shows a screen with a back button and the app version, prefixed with "V" and read through
 * PackageUtils. The views and listener are bound again on every resume, not once in onCreate.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.util.PackageUtils;

/*
 * 关于界面
 */
public class Software_version_Activity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_subsrcibe;
	private TextView type_text;
	private TextView title_text;
	private TextView sf_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_version_layout);

	}

	private void initwidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("版本");
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("");
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);
		sf_version = (TextView) findViewById(R.id.sf_version);
		
		// Example: if getVersion returns "1.2", the label reads "V1.2". Because this runs in
		// onResume, the label is set again each time the screen returns.
		sf_version.setText("V"+PackageUtils.getVersion(Software_version_Activity.this));

	}

	@Override
	protected void onResume() {

		super.onResume();
		initwidget();
		ClickListener();

	}

	private void ClickListener() {
		back_subsrcibe.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:
			finish();
			break;

		default:
			break;
		}

	}

}
