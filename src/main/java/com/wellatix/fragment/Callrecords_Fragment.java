/*
 * Shows the stored call log in a list, or an empty-state view when there are no entries, and
 * offers call or delete on a long press. Widgets and the back handler are bound once in
 * onActivityCreated. Each onResume reloads every entry through Call_LogDao, rebuilds the adapter
 * and re-attaches the long-press handler, so returning to the screen shows current data. The
 * in-memory call_Logs list, the adapter and the DAO are shared with the menu callback, which edits
 * the list and the database together.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.activity.Contact_Page_Activity;
import com.wellatix.adapter.Callrecords_adapter;
import com.wellatix.dao.Call_LogDao;
import com.wellatix.dao.impl.Call_LogDaoImple;
import com.wellatix.mode.Call_Log;
import com.wellatix.util.TransformationUtil;
import com.wellatix.view.ActionSheet;
import com.wellatix.view.ActionSheet.ActionSheetListener;

import java.util.List;

public class Callrecords_Fragment extends Fragment implements OnClickListener {

	private LinearLayout back_subsrcibe;
	private TextView title_text, type_text;
	private ImageView net_date_image;
	private View not_date;
	private List<Call_Log> call_Logs;
	private Callrecords_adapter adapter;
	private ListView call_log_list;
	/**
	 * Created lazily in getdate, then reused on later resumes and by the delete action.
	 */
	private Call_LogDao calllog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactView = inflater.inflate(R.layout.callrecords_fragment,
				container, false);
		return contactView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initwidget();
		initClcickListener();

	}

	@Override
	public void onResume() {
		super.onResume();
		// getdate must run before initadapter, because call_Logs stays null until findAll fills it
		// and initadapter reads its size.
		getdate();
		initadapter();
		ListLongClickListener();
	}

	private void initwidget() {
		title_text = (TextView) getActivity().findViewById(R.id.title_text);
		title_text.setText("通话记录");
		type_text = (TextView) getActivity().findViewById(R.id.type_text);
		type_text.setText("");
		back_subsrcibe = (LinearLayout) getActivity().findViewById(
				R.id.back_subsrcibe);
		not_date = getActivity().findViewById(R.id.not_date);
		call_log_list = (ListView) getActivity().findViewById(R.id.call_log_list);
		net_date_image = (ImageView) getActivity().findViewById(
				R.id.net_date_image);
		net_date_image.setImageResource(R.drawable.calllog_not);
	}

	private void initadapter() {
		// A non-empty result gets a fresh adapter on every call. Zero entries hide the list and
		// show not_date instead.
		if (call_Logs.size() > 0) {
			call_log_list.setVisibility(View.VISIBLE);
			not_date.setVisibility(View.GONE);
			adapter = new Callrecords_adapter(getActivity(), call_Logs);
			call_log_list.setAdapter(adapter);
		} else {
			call_log_list.setVisibility(View.GONE);
			not_date.setVisibility(View.VISIBLE);
		}
	}

	private void initClcickListener() {
		back_subsrcibe.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:
			TransformationUtil.TransformationActivity(getActivity(), 0, null, 1);
			break;

		default:
			break;
		}
	}

	private void getdate() {
		if (calllog == null) {
			calllog = new Call_LogDaoImple(getActivity());
		}
		call_Logs = calllog.findAll();

	}

	private void ListLongClickListener() {
		call_log_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						CallLogMenu(position);
						return true;
					}
				});
	}

	/**
	 * position is fixed at the long press and indexes call_Logs when a button is chosen. Index 0
	 * is the first of the other buttons and index 1 the second; cancel is separate from both.
	 */
	private void CallLogMenu(final int position) {
		ActionSheet
				.createBuilder(getActivity(), getActivity()
						.getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("呼叫", "删除")
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						if (index == 0) {// 拨打电话
							Intent intent = new Intent(getActivity(),
									Contact_Page_Activity.class);
							intent.putExtra("dest", call_Logs.get(position)
									.getNumber());
							intent.putExtra("name", call_Logs.get(position)
									.getName());
							startActivity(intent);
						} else if (index == 1) {// 删除
							int result = calllog.deleteContact(call_Logs.get(
									position).getId());
							// Only a result of exactly 1 counts as success. The row is then
							// dropped from call_Logs at the same position and the adapter is
							// refreshed. If that empties the list, for example deleting the only
							// entry leaves size 0, initadapter swaps the list for the empty-state
							// view.
							if (result == 1) {
								Log.i("TAG", "操作成功");
								call_Logs.remove(position);
								adapter.notifyDataSetChanged();
								if (call_Logs.size() < 1) {
									initadapter();
								}
							} else {
								Log.i("TAG", "操作失败");
							}
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {

					}
				}).show();

	}
}
