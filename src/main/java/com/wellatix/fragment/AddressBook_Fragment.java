/*
 * Shows the server-side address book as a list sorted by pinyin initial, with a letter side bar,
 * live search, swipe-to-delete and a popup for adding contacts. Every onResume rebinds views and
 * listeners, then posts a list request when the network is up or goes straight to the no-network
 * view when it is not. HTTP callbacks only post messages; the handler builds SourceDateList from
 * the reply, installs the adapter and search watcher, switches between the list, empty and
 * no-network layouts, and applies delete results. The search watcher is attached only after a
 * successful load, and filterData relies on the SourceDateList and adapter set there.
 */
package com.wellatix.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.R;
import com.wellatix.activity.AddContacts_Activity;
import com.wellatix.adapter.SortAdapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.AddressBook;
import com.wellatix.mode.SortModel;
import com.wellatix.net.IpConfig;
import com.wellatix.popupwindow.ActionItem;
import com.wellatix.popupwindow.TitlePopup;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.TransformationUtil;
import com.wellatix.util.Utils;
import com.wellatix.view.CharacterParser;
import com.wellatix.view.ClearEditText;
import com.wellatix.view.PinyinComparator;
import com.wellatix.view.SideBar;
import com.plugin.swipemenulistview.SwipeMenu;
import com.plugin.swipemenulistview.SwipeMenuCreator;
import com.plugin.swipemenulistview.SwipeMenuItem;
import com.plugin.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressBook_Fragment extends Fragment {
	private SwipeMenuListView mListView;
	private TextView dialog;
	private SideBar sideBar;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private LinearLayout back_addressbook, add_contacts, not_addressbook;
	private View phone_book_layout, no_net_layout, not_date;
	private TitlePopup titlePopup;
	private AddressBook book;
	private TextWatcher watcher;
	private ImageView net_date_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.addressbook_fragment, container, false);
	}

	/**
	 * The full setup runs on every resume, so the list is fetched again each time the fragment
	 * returns; clearing the search box last resets any filter left from before.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initViews();
		initpopupwindowView();
		PopupinitData();
		PopupItmeListener();
		mClearEditText.setText("");
	}

	private void initViews() {
		// This loading dialog is closed by handler message 1, 2 or 3.
		TransformationUtil.showdialog(getActivity());
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) getActivity().findViewById(R.id.sidrbar);
		dialog = (TextView) getActivity().findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		mListView = (SwipeMenuListView) getActivity().findViewById(R.id.country_lvcountry);
		not_addressbook = (LinearLayout) getActivity().findViewById(R.id.not_addressbook);
		back_addressbook = (LinearLayout) getActivity().findViewById(R.id.back_addressbook);
		mClearEditText = (ClearEditText) getActivity().findViewById(R.id.filter_edit);
		// 获取网络连接页面
		phone_book_layout = getActivity().findViewById(R.id.phone_book_layout);
		no_net_layout = getActivity().findViewById(R.id.no_net_layout);
		net_date_image = (ImageView) getActivity().findViewById(R.id.net_date_image);
		not_date = getActivity().findViewById(R.id.not_date);
		// With no connection the handler shows the no-network layout through message 3 instead of
		// sending a request.
		if (NetworkHelper.isNetworkConnected(getActivity())) {
			initdate();
		} else {
			handler.sendEmptyMessage(3);
		}
		// 设置右侧导航栏被点击的监听器
		letterListener();
		backlistener();
		initSwipeMenuCreator();
		ListdeleteItme();
		TransformationUtil.SlidingMenuopnetoclosekeyboard(getActivity(),mClearEditText);
	}

	/**
	 * Copies each server entry's name, mobile number and id into a SortModel and sets its section
	 * letter from the first character of the name's pinyin. For example, pinyin starting with "w"
	 * gives "W", while pinyin starting with a digit or symbol falls under "#". Entries keep the
	 * server order; the handler sorts them afterwards.
	 */
	private List<SortModel> filledData(List<AddressBook.AddressBook_Mode> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getFullname());
			sortModel.setBook_number(date.get(i).getMobile());
			sortModel.setBook_id(date.get(i).getId());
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

	public void initdate() {
		try {
			// Sends offset 0 and each 1000 with the operator id, and Utils.Defaultparameter
			// appends the user's credentials.
			String[] strkey = { "operator_id", "internal", "offset", "each" };
			Object[] strvalue = {
					Default.map_userinfo.get("operator_id").toString(), "0",
					"0", "1000" };

			String params = Utils.parameter(strkey, strvalue) + "&"
					+ Utils.Defaultparameter(Default.map_user
							.get("username").toString(), Default.map_user
							.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("addressbookurl"), params,new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							// A reply shorter than five characters is treated as no data and
							// routed to message 2, which shows the empty-book view.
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
	 * 接收网络消息处理返回信息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				book = JsonHelper.getmode(result,
						AddressBook.class);
				// book.address is mapped to SortModels, sorted by PinyinComparator and handed to a
				// new adapter; the search watcher is attached only at this point because
				// filterData needs SourceDateList and the adapter.
				SourceDateList = filledData(book.address);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new SortAdapter(getActivity(), SourceDateList,false);
				mListView.setAdapter(adapter);
				SearchListener();
				// The list view is made visible and the empty and no-network views are hidden, in
				// case an earlier load showed one of them.
				phone_book_layout.setVisibility(View.VISIBLE);
				not_date.setVisibility(View.GONE);
				no_net_layout.setVisibility(View.GONE);
				TransformationUtil.closedialog(getActivity());
				break;
			case 2:
				TransformationUtil.closedialog(getActivity());
				net_date_image.setImageResource(R.drawable.no_phonebook);
				not_date.setVisibility(View.VISIBLE);
				phone_book_layout.setVisibility(View.GONE);
				break;
			case 3:
				TransformationUtil.closedialog(getActivity());
				phone_book_layout.setVisibility(View.GONE);
				no_net_layout.setVisibility(View.VISIBLE);
				break;
			case 4:
				String result2 = (String) msg.obj;
				int resu = Utils.toast(getActivity(),result2);
				int arg = msg.arg1;
				// The row is removed locally only when Utils.toast returns 1. arg1 is the list
				// position captured when the swipe item was clicked; the shown list is filtered again.
				if (resu == 1) {
					SourceDateList.remove(adapter.getItem(arg));
					filterData(mClearEditText.getText().toString());
				}
				TransformationUtil.closedialog(getActivity());
				break;
			}
		}
	};

	// 将dp转换为px
	private int dp2px(int dp) {
		// Scales by the display density; for example, 90 dp becomes 180 px at a density of 2.0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, getResources().getDisplayMetrics());
	}

	private void initSwipeMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity()
								.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				// The delete button is the only menu item, so the click listener receives it as
				// index 0.
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
	}

	private void ListdeleteItme() {
		// 设置菜单被选中监听器
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						switch (index) {
						case 0:
							// The position refers to the currently filtered list held by the
							// adapter; it is passed on so that message 4 removes the same row.
							int id = ((SortModel) adapter.getItem(position))
									.getBook_id();
							deletebook(id, position);
							break;
						}
						return false;
					}
				});
	}

	public void deletebook(int id, final int position) {
		try {
			// Closed by handler message 4.
			TransformationUtil.showdialog(getActivity(), "正在删除...");
			String[] strkey = { "id" };
			Object[] strvalue = { id };

			String params = Utils.parameter(strkey, strvalue) + "&"
					+ Utils.Defaultparameter(Default.map_user
							.get("username").toString(), Default.map_user
							.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("owner_address_destroy"), params,new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							if(result.length() < 5){
								// A short delete response goes to message 4, where Utils.toast
								// reports it as a failure and the row stays.
								handler.obtainMessage(4, position, 0, result).sendToTarget();
							  }else{
								  Message msg = handler.obtainMessage();
									msg.what = 4;
									msg.obj = result;
									msg.arg1 = position;
									handler.sendMessage(msg);
							  } 					
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 为右侧导航栏设置被点击的监听器
	private void letterListener() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s.charAt(0));
						// getPositionForSection yields -1 when no row starts with the touched
						// letter, and the list then stays where it is.
						if (position != -1) {
							mListView.setSelection(position);
						}
					}
				});
	}

	// 为EditText设置检测内容变化的监听器
	private void SearchListener() {
		// The watcher of an earlier load is replaced, so each keystroke filters once.
		mClearEditText.removeTextChangedListener(watcher);
		mClearEditText.addTextChangedListener(watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当文本发生变化时，动态更新界面中的列表数据
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 
	 * 根据输入框中输入的内容中过滤数据并更新ListView
	 * 
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		SortModel sortModel;
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses SourceDateList itself rather than a copy, so the sort below
			// also reorders the source list.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (int i = 0; i < SourceDateList.size(); i++) {
				sortModel = SourceDateList.get(i);
				String name = sortModel.getName();
				// A contact matches when the filter occurs anywhere in the name or when the name's
				// pinyin starts with it; for example, typing "zh" matches a name whose pinyin
				// begins "zhang" even though the name itself contains no "zh".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// An empty result shows the not_addressbook hint; the adapter is updated in both cases, so
		// the list empties as well.
		if (filterDateList.size() != 0) {
			Collections.sort(filterDateList, pinyinComparator);
			not_addressbook.setVisibility(View.GONE);
		} else {
			not_addressbook.setVisibility(View.VISIBLE);
		}

		adapter.updateListView(filterDateList);
	}

	private void backlistener() {
		back_addressbook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TransformationUtil.TransformationActivity(getActivity(), 0,
						null, 1);
			}
		});
	}

	private void initpopupwindowView() {
		// The click listener reads titlePopup only when clicked, so creating it after the listener
		// is set still works; a fresh popup on each resume keeps PopupinitData from adding its
		// action twice.
		add_contacts = (LinearLayout) getActivity().findViewById(R.id.add_contacts);
		// 为添加按钮设置一个点击监听事件来弹出框框
		add_contacts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});
		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(getActivity(), LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private void PopupinitData() {
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(getActivity(), "添加",
				R.drawable.add_contacts));

	}

	public void PopupItmeListener() {
		// 给标题栏弹窗添加子类的点击监听器
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
					@Override
					public void onItemClick(ActionItem item, int position) {
						// Position 0 is the only action the popup holds, and it opens the
						// add-contact screen.
						if (position == 0) {
							Intent intent = new Intent(getActivity(),
									AddContacts_Activity.class);
							startActivity(intent);
						}
					}
				});
	}

}
