/*
 * Lets the user pick devices from a letter-sorted contact list, and email-reminder entries on a
 * second tab, then hands the picks back to the caller. Each resume fetches the account contacts
 * over HTTP. When they arrive, the handler sends a second request for external contacts and merges
 * both into SourceDateList before building the adapter. The network callbacks post numbered
 * messages to handler, which parses the results and updates the views. Picks are kept as row
 * indices in the shared Default.nums and Default.email_nums lists, so they outlive this instance
 * and refer to positions in the sorted list.
 */
package com.wellatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.adapter.Email_Remind_Adapter;
import com.wellatix.adapter.SortAdapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.External_Phone_Book;
import com.wellatix.mode.SortModel;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.Utils;
import com.wellatix.view.CharacterParser;
import com.wellatix.view.PinyinComparator;
import com.wellatix.view.SegmentView;
import com.wellatix.view.SideBar;
import com.plugin.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/*
 * 选择通讯录页面
 */
public class Select_phone_Email_Activity extends BaseActivity implements
		View.OnClickListener, SegmentView.onSegmentViewClickListener {
	private LinearLayout back_subsrcibe;

	private LinearLayout type_line;
	private TextView type_text;
	private TextView title_text;
	private CharacterParser characterParser;
	private SwipeMenuListView mlistview;
	private List<SortModel> SourceDateList;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private PinyinComparator pinyinComparator;
	/**
	 * Passed to SortAdapter on each rebuild; nothing here ever sets it to false.
	 */
	private boolean isshow = true;// 是否显示checkbox
	/**
	 * Rebuilt from Default.nums on every press of the done button and sent back as the "listsm"
	 * extra.
	 */
	public List<SortModel> list_sm = new ArrayList<SortModel>();
	private SegmentView segment_phone_email; // 通讯录/邮件提醒切换按钮
	private External_Phone_Book phone_book;
	/**
	 * Stays null until the email tab has loaded once; onSegmentViewClick and accomplish both test
	 * it.
	 */
	private External_Phone_Book email; // 邮箱通讯录
	/**
	 * Non-null only after the account request succeeded, so the contacts tab uses it to decide
	 * whether to fetch again.
	 */
	private List<Map<String, Object>> account_list;
	private View contacts_layout;
	private View email_remind_layouts;
	private ListView email_list; // 邮件提醒通讯录
	private Email_Remind_Adapter email_Adapter;
	/**
	 * Entries for numbers already linked; their rows start selected, and it is cleared after the
	 * first list build.
	 */
	private ArrayList<String> rs_list;
	private LinearLayout line_p_e;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_phone_book_layout);
		// 通讯录已添关联设备
		rs_list = this.getIntent().getStringArrayListExtra("rs_list");

	}

	@Override
	protected void onResume() {

		super.onResume();
		// initwidget has to run first because the loads and listeners use the views it looks up.
		// All four run on every resume, so the contacts are fetched again each time the page
		// returns.
		initwidget();
		InitDatePhoenBook();
		ClickListener();

		letterListener();

	}

	private void initwidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setVisibility(View.GONE);
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("完成");
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);
		type_line = (LinearLayout) findViewById(R.id.type_line);
		segment_phone_email = (SegmentView) findViewById(R.id.segment_phone_email);
		segment_phone_email.setVisibility(View.VISIBLE);
		segment_phone_email.setsectiontext("通讯录", "邮件提醒");

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		mlistview = (SwipeMenuListView) findViewById(R.id.country_lvcountry);
		contacts_layout = findViewById(R.id.contacts_layout);
		email_remind_layouts = findViewById(R.id.email_remind_layouts);
		email_list = (ListView) findViewById(R.id.email_list);
		line_p_e = (LinearLayout) findViewById(R.id.line_p_e);

	}

	@Override
	public void onSegmentViewClick(View v, int position) {
		// Position 0 is the contacts tab and any other position is the email tab. Each tab loads
		// its data lazily, only while its model is still null.
		if (position == 0) {
			contacts_layout.setVisibility(View.VISIBLE);
			email_remind_layouts.setVisibility(View.GONE);
			if (account_list == null) {
				InitDatePhoenBook();
			}
		} else {

			contacts_layout.setVisibility(View.GONE);
			email_remind_layouts.setVisibility(View.VISIBLE);
			if (email == null) {
				initdateEmail();
			}
		}

	}

	// 初始化通讯录数据
	private void InitDatePhoenBook() {
		showLoadingDialog("正在加载");
		try {
			// Asks for the first 100 records (offset 0, each 100) with state 0, so any contacts
			// beyond 100 are not listed.
			String[] strkey = { "admin_id",
					"state", "offset", "each" };
			Object[] strvalue = {Default.map_userinfo.get("admin_id").toString(),
					"0","0","100" };

			// Login credentials from Default.map_user are appended to every request in this class.
			String params = Utils.parameter(strkey, strvalue) + "&"
					+ Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());

			HttpUtils.doPostAsyn(IpConfig.getPath("account_show_admin_batch"),
					params, new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							// Any reply shorter than five characters counts as a failure and sends
							// message 2, which hides both lists and shows line_p_e.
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
	};

	// 注册账号通讯录
	private void initWaibuPhoneBook() {
		try {
			// Same endpoint as initdateEmail, but with internal set to 1, while the email tab
			// sends 0.
			String[] strkey = { "admin_id", "internal", "offset", "each" };
			Object[] strvalue = {
					Default.map_userinfo.get("admin_id").toString(), "1", "0",
					"100" };

			String params = Utils.parameter(strkey, strvalue) + "&"
					+ Utils.Defaultparameter(Default.map_user.get("username")
							.toString(), Default.map_user.get("password")
							.toString());

			HttpUtils.doPostAsyn(IpConfig.getPath("external_phne_book"), params,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							// Without the external contacts the account contacts are still shown.
							if (result.length() < 5) {
								handler.sendEmptyMessage(4);
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 5;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 邮件提醒 通讯录
	private void initdateEmail() {
		try {

			showLoadingDialog("正在加载...");
			String[] strkey = { "admin_id", "internal", "offset", "each" };
			Object[] strvalue = {
					Default.map_userinfo.get("admin_id").toString(), "0", "0",
					"100" };

			String params = Utils.parameter(strkey, strvalue) + "&"
					+ Utils.Defaultparameter(Default.map_user.get("username")
							.toString(), Default.map_user.get("password")
							.toString());

			HttpUtils.doPostAsyn(IpConfig.getPath("external_phne_book"), params,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							if (result.length() < 5) {
								handler.sendEmptyMessage(2);
							} else {

								Message msg = handler.obtainMessage();
								msg.what = 3;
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
	 * Message codes: 1 accounts arrived, 2 a request failed, 3 email book arrived, 4 external book
	 * failed, 5 external book arrived. Each message ends by dismissing the loading dialog,
	 * including 1, so the dialog closes before the external request answers.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				account_list = JsonHelper.jsonStringToList(result,
						Default.account_keys, "account");
				SourceDateList = filledData(account_list);

				// The external book is requested only after SourceDateList exists, so case 5 can
				// append to it.
				initWaibuPhoneBook();
				break;

			case 2:
				contacts_layout.setVisibility(View.GONE);
				email_remind_layouts.setVisibility(View.GONE);
				line_p_e.setVisibility(View.VISIBLE);
				break;
			case 3:
				String result2 = (String) msg.obj;
				email = JsonHelper.getmode(result2, External_Phone_Book.class);
				EmailAdapter();
				break;
			case 4:
				phoneAdapter();
				break;

			case 5:
				String result3 = (String) msg.obj;
				phone_book = JsonHelper.getmode(result3,
						External_Phone_Book.class);
				List<SortModel> list_book_wai = filledDataExternal(phone_book.address);
				// 和注册账号相融合
				SourceDateList.addAll(list_book_wai);
				phoneAdapter();
				break;

			default:
				break;
			}

			dismissLoadingDialog();
		}

	};

	private void phoneAdapter() {
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		// Sorting has to happen before the pre-selection below, because Default.nums stores
		// positions in this sorted order.
		adapter = new SortAdapter(this, SourceDateList, isshow, 1);

		if (rs_list != null) {
			for (int i = 0; i < SourceDateList.size(); i++) {
				// isshowbook returns false for a linked number, so the condition reads as "linked
				// and not yet chosen".
				if (!isshowbook(SourceDateList.get(i).getBook_number()) && Default.notInNums(i)) {
					// A linked number's row starts out selected unless it already is.
					Default.nums.add(i);
				}
			}
			// Marked on the first load only, so a reload on resume keeps the user's changes.
			rs_list = null;
		}

		mlistview.setAdapter(adapter);
	}

	/**
	 * Returns false when number matches an entry of rs_list and true otherwise, including when
	 * rs_list is null. Each entry is expected to contain a '-' with at least one character before
	 * it.
	 */
	private boolean isshowbook(String number) {

		if (rs_list != null) {

			for (int j = 0; j < rs_list.size(); j++) {
				String str = rs_list.get(j);
				// Example: the entry "1001x-2" is cut at the last '-' to give "1001x", and the
				// next line drops one more character to give "1001".
				String d = rs_list.get(j).substring(0, str.lastIndexOf("-"));
				d = d.substring(0, d.length() - 1);
				if (number.equals(d)) {
					return false;

				}
			}
		}

		return true;
	}

	private void EmailAdapter() {
		// Its rows are indexed like email.address, so the positions stored in Default.email_nums
		// index that list directly in accomplish.
		email_Adapter = new Email_Remind_Adapter(this, email.address);

		email_list.setAdapter(email_Adapter);

	}

	private void ClickListener() {
		back_subsrcibe.setOnClickListener(this);
		type_line.setOnClickListener(this);
		segment_phone_email.setOnSegmentViewClickListener(this);
		ListItemListenere();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:
			// The selections are cleared only while iswangcheng is false, which means no
			// successful done has happened yet.
			if (!Default.iswangcheng) {
				Default.nums.clear();
				Default.email_nums.clear();

				Default.iswangcheng = false;
			}
			finish();
			break;

		case R.id.type_line:
			accomplish();
			break;
		default:
			break;
		}

	}

	private void accomplish() {// 点击完成之后将选中的数据传送上一页面

		// Cleared first so that pressing done again does not add the same rows twice.
		list_sm.clear();
		for (int j = 0; j < Default.nums.size(); j++) {
			// Indices are rows of the list on screen; one kept from a longer list is skipped.
			if (adapter != null && Default.nums.get(j) < adapter.getCount()) {
				list_sm.add((SortModel) adapter.getItem(Default.nums.get(j)));
			}
		}

		// 选中的邮件提醒
		List<External_Phone_Book.Phone_Book_Mode> email_book = new ArrayList<External_Phone_Book.Phone_Book_Mode>();
		for (int i = 0; email != null && i < Default.email_nums.size(); i++) {
			// email is loaded only after switching to the email tab; until then the caller keeps
			// the mails chosen before.
			email_book.add(email.address.get(Default.email_nums.get(i)));

		}

		// 判断至少选两个通讯录
		if (list_sm.size() >= 2) {
			// Only account and external contacts count toward the minimum of two; email picks
			// alone never pass this check. Setting iswangcheng keeps the back button from clearing
			// the selection next time.
			Default.iswangcheng = true;
			Intent intent = new Intent();
			intent.putExtra("listsm", (Serializable) list_sm);
			if (email != null) {
				intent.putExtra("email_book", (Serializable) email_book);
			}
			// The caller reads result code 102 along with the "listsm" and, if present, "email_book"
			// extras.
			setResult(102, intent);
			finish();
		} else {

			Utils.showDialog(this, "至少选择两台设备");
		}
	}

	// Item事件
	private void ListItemListenere() {
		// Each tap toggles the row. The checkbox image is changed directly on the tapped view, and
		// the position is added to or removed from Default.nums.
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ImageView box = (ImageView) view.findViewById(R.id.checkbox);
				boolean is = Default.notInNums(position);
				if (is) {
					// 选中状态
					box.setImageResource(R.drawable.check_yes);

					Default.nums.add(position);

				} else {

					box.setImageResource(R.drawable.check_no);

					for (int i = 0; i < Default.nums.size(); i++) {
						if (Default.nums.get(i) == position) {
							// The i-- re-checks the element that shifted into slot i, so every
							// copy of position is removed.
							Default.nums.remove(i--);
						}
					}
				}

			}
		});

		// 邮件通讯录 item点击事件
		email_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Same toggle as the contacts list, but it uses Default.email_nums and the
				// email_box image.
				ImageView box = (ImageView) view.findViewById(R.id.email_box);
				boolean is = Default.notInEmailNums(position);
				if (is) {
					// 选中状态
					box.setImageResource(R.drawable.check_yes);

					Default.email_nums.add(position);

				} else {

					box.setImageResource(R.drawable.check_no);

					for (int i = 0; i < Default.email_nums.size(); i++) {
						if (Default.email_nums.get(i) == position) {
							// Passing an Integer selects remove(Object), so the entry is removed
							// by value and not by index.
							Default.email_nums.remove(Default.email_nums.get(i));
						}
					}
				}

			}
		});

	}

	/**
	 * 
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(List<Map<String, Object>> date) {
		// Each map must hold description, number, account_id, type and uri. account_id must parse
		// as an int, or parseInt throws inside the handler.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			String str = date.get(i).get("description").toString();
			// A description equal to the text "null" is shown as 未知, while the sort letter below
			// still comes from the raw description.
			if (str.equals("null")) {
				sortModel.setName("未知");
			} else {
				sortModel.setName(str);
			}

			sortModel.setBook_number(date.get(i).get("number").toString());
			sortModel.setBook_id(Integer.parseInt(date.get(i).get("account_id")
					.toString()));

			sortModel.setType(date.get(i).get("type").toString());
			sortModel.setUri(date.get(i).get("uri").toString());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(
					date.get(i).get("description").toString()).substring(0, 1)
					.toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (pinyin.matches("[A-Z]")) {
				// The first character of getSelling's result is upper-cased. "abc" gives "A",
				// while "1x" gives "#" and is grouped under the '#' section.
				sortModel.setSortLetters(pinyin.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/*
	 * 外部 通讯录（和注册账号相同集合SourceDate）
	 */
	private List<SortModel> filledDataExternal(
			List<External_Phone_Book.Phone_Book_Mode> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			// Builds rows with the same rules as filledData, but from fullname, mobile and id.
			// These rows carry no type.
			String str = date.get(i).fullname;
			if (str.equals("null")) {
				sortModel.setName("未知");
			} else {
				sortModel.setName(str);
			}

			sortModel.setBook_number(date.get(i).mobile);
			sortModel.setBook_id(date.get(i).id);
			// The uri is the mobile number followed by a fixed host suffix, so two entries with
			// the same mobile share a uri.
			sortModel.setUri(date.get(i).mobile + "@sip-host.example");
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).fullname)
					.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (pinyin.matches("[A-Z]")) {
				sortModel.setSortLetters(pinyin.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void letterListener() {

		// 字母索引滑动事件
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter == null ? -1 : adapter.getPositionForSection(s
								.charAt(0));
						// -1 means no list yet or no row starts with that letter, so the list is not
						// moved.
						if (position != -1) {
							// Jumps the list to the first row whose sort letter matches the
							// touched letter.
							mlistview.setSelection(position);
						}

					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes here without the selection clearing done by back_subsrcibe. Other keys keep
		// their usual handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Select_phone_Email_Activity.this.finish();
		}

		// Returning true for back consumes the key, while any other key goes to the default
		// handling.
		return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
	}

}
