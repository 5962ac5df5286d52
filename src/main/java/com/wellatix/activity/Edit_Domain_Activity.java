/*
 * Lets the user type a new server domain and stores it through IpConfig.UpdateDomain after three
 * checks: a network connection, a non-empty value and no letter "w". Widgets are looked up and
 * click listeners set in onResume, so both steps repeat on each resume, while onCreate only sets
 * the layout. On success the field is cleared and the screen closes. A failed check shows a toast
 * and leaves the text.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.net.IpConfig;
import com.wellatix.util.KeyBoardUtils;
import com.wellatix.util.NetworkHelper;

public class Edit_Domain_Activity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_text;
	private TextView type_text;
	private LinearLayout type_line;
	private LinearLayout back_subsrcibe;
	private EditText edit_domain;
	private LinearLayout edit_domain_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_domain_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Widgets must exist before listeners are attached to them.
		initwidget();
		initClcickListener();
	}

	private void initwidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("编辑域名");
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("完成");
		type_line = (LinearLayout) findViewById(R.id.type_line);
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);
		edit_domain = (EditText) findViewById(R.id.edit_domain);

		edit_domain_line = (LinearLayout) findViewById(R.id.edit_domain_line);
	}

	private void initClcickListener() {
		back_subsrcibe.setOnClickListener(this);
		type_line.setOnClickListener(this);
		edit_domain_line.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_domain_line:
			// Tapping the area around the field hides the keyboard.
			KeyBoardUtils.closeKeybord(edit_domain, this);
			break;
		case R.id.back_subsrcibe:
			finish();
			break;
		case R.id.type_line:
			// Without a connection a toast is shown and the text is not checked at all.
			if (NetworkHelper.isNetworkConnected(this)) {
				String domain = edit_domain.getText().toString();
				if (domain.equals("")) {
					Toast.makeText(Edit_Domain_Activity.this, "域名不能为空",
							Toast.LENGTH_LONG).show();
				} else if (domain.contains("w")) {
					Toast.makeText(Edit_Domain_Activity.this, "域名不能包含w",
							Toast.LENGTH_LONG).show();
				} else {
					IpConfig.UpdateDomain(domain);
					Toast.makeText(Edit_Domain_Activity.this, "域名编辑成功",
							Toast.LENGTH_LONG).show();
					edit_domain.setText("");
					finish();
				}
			} else {
				Toast.makeText(Edit_Domain_Activity.this, "当前网络不可用",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

}
