/*
 * Lists address-book contacts fetched from the server, sorted by the first pinyin letter, with a
 * side bar that jumps to a letter and tap-to-toggle selection. Each onResume finds the views,
 * clears the shared selection list Default.nums, sends an asynchronous POST and wires the
 * listeners. The response reaches handler, which parses it, builds SortModel rows, sorts them and
 * installs a fresh SortAdapter. The "完成" button reports how many rows are selected.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.adapter.SortAdapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.AddressBook;
import com.wellatix.mode.SortModel;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.Utils;
import com.wellatix.view.CharacterParser;
import com.wellatix.view.PinyinComparator;
import com.wellatix.view.SideBar;
import com.plugin.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 导入通信录
 */
public class Import_contacts_Activity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Only its address list is read, to build the rows.
	 */
	private AddressBook book;// 服务器返回结果
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	// 右边字母邻索栏
	private SideBar sideBar;
	// 显示字母的覆盖效果
	private TextView dialog;
	private SortAdapter adapter;
	private SwipeMenuListView mListView;
	private boolean isshow = true;
	private LinearLayout back_subsrcibe;// 返回图标
	private LinearLayout type_line;// 完成布局
	private TextView type_text;// 完成
	private TextView title_text;// 标题
	/**
	 * Message 1 carries the raw response text and builds the list, while message 2 means the
	 * response was too short to hold data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 服务器返回结果
				String result = (String) msg.obj;
				book = JsonHelper.getmode(result, AddressBook.class);
				SourceDateList = filledData(book.address);
				// Sorting must happen before the adapter is built, because the side bar's
				// getPositionForSection lookups and the row numbers kept in Default.nums refer to
				// this sorted order.
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new SortAdapter(getApplicationContext(),
						SourceDateList, true);// 如果需要多选 则true
				mListView.setAdapter(adapter);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "通信录没数据", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_contacts_layout);

	}

	private void initwidget() {
		// Default.nums is shared and holds row positions, so it is emptied on every resume to keep
		// old positions from pointing at a freshly loaded list.
		Default.nums.clear();
		title_text = (TextView) findViewById(R.id.title_text);
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("完成");
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);
		type_line = (LinearLayout) findViewById(R.id.type_line);
		title_text.setText("常用通讯录");
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);

		sideBar.setTextView(dialog);

		mListView = (SwipeMenuListView) findViewById(R.id.country_lvcountry);
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Everything runs on each resume, so returning to the screen refetches the contacts and
		// re-registers the listeners. initwidget has to come first because the others use the
		// views it finds.
		initwidget();
		initdate();
		ClickListener();
		letterListener();

	}

	private void ClickListener() {
		back_subsrcibe.setOnClickListener(this);
		type_line.setOnClickListener(this);
		ListItemListenere();
	}

	/**
	 * 获取网络数据
	 */
	public void initdate() {
		try {
			String[] strkey = { "operator_id", "internal", "offset", "each" };
			Object[] strvalue = { Default.map_userinfo.get("operator_id")
					.toString(), "0", "0", "20" };
			// The request parameters are joined with the username and password from
			// Default.map_user after an "&".
			String params = Utils.parameter(strkey, strvalue)
					+ "&"
					+ Utils.Defaultparameter(Default.map_user.get("username")
							.toString(), Default.map_user.get("password")
							.toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("addressbookurl"), params,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							// Any response shorter than 5 characters counts as empty. Otherwise
							// the text goes to handler, so parsing and adapter work happen on
							// handler's thread.
							if (result.length() < 5) {
								handler.sendEmptyMessage(2);
							} else {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:// 返回
			promptExit(Import_contacts_Activity.this);
			break;
		case R.id.type_line:
			// Shows only the number of selected rows, not the rows themselves.
			Toast.makeText(Import_contacts_Activity.this,
					String.valueOf(Default.nums.size()),
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	private void letterListener() {

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				// -1 means no list yet or no entry starts with that letter, so the list stays where
				// it is.
				if (position != -1) {
					mListView.setSelection(position);
				}

			}
		});

	}

	private void ListItemListenere() {
		// Integer.valueOf makes remove take the position as an object to delete, not as an index.
		// With a plain int, tapping row 3 would delete the fourth stored entry.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点一行切换勾选: 已选则去掉, 否则记下行号
				if (!Default.nums.remove(Integer.valueOf(position))) {
					Default.nums.add(position);
				}
				// Redraws the rows so the adapter can show the changed selection.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(List<AddressBook.AddressBook_Mode> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		// Each entry keeps its full name and mobile number, and its sort key comes from the pinyin
		// of the name. The pinyin must have at least one character, or substring throws.
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getFullname());
			sortModel.setBook_number(date.get(i).getMobile());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getFullname());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

}
