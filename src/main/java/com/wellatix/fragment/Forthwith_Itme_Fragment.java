/*
 * Shows one of three contact lists, picked by the "arg" fragment argument: 0 for the public book,
 * 1 for the external book, 2 for the handset accounts. Each list is fetched with an asynchronous
 * POST, and the reply comes back through the handler. There it becomes a SortModel list, with any
 * number in the "str_list" argument left out. The list is sorted by pinyin and shown through a new
 * SortAdapter. Pull-to-refresh repeats the same request. Tapping a row adds that index and record
 * to, or removes it from, the selection collections held in Default.
 */
package com.wellatix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.adapter.SortAdapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.AddressBook;
import com.wellatix.mode.External_Phone_Book;
import com.wellatix.mode.SortModel;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.NetworkHelper;
import com.wellatix.util.TransformationUtil;
import com.wellatix.util.Utils;
import com.wellatix.view.CharacterParser;
import com.wellatix.view.PinyinComparator;
import com.wellatix.view.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler is an inner class. It only touches views and fields on the looper of the thread that
 * built the fragment, so network callbacks post here instead of updating the UI themselves.
 */
@SuppressLint("HandlerLeak")
public class Forthwith_Itme_Fragment extends Fragment{
	//本地列表
	public List<SortModel> SourceDateList,SourceDateList2,SourceDateList3;

	/**
	 * A new adapter is made on every successful load, so it stays null until the first reply
	 * arrives. The side-bar listener reads it.
	 */
	private SortAdapter adapter;
	private ListView  list_book;
	private TextView dialog;
	/**
	 * Made visible only when a load fails while no network is connected.
	 */
	private View not_date;
	private PullToRefreshListView imd_list;
	
	private AddressBook book;
	private External_Phone_Book phone_book;
	private List<Map<String, Object>> account_list;
	
	//汉字转换成拼音的类
	private CharacterParser characterParser;
	//根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	
	private SideBar sideBar;
	
	/**
	 * Tab selector read from the arguments. It chooses the loader, the refresh branch and the
	 * click handler, and all three use the same 0, 1 and 2 mapping.
	 */
	private int index;
	
	/**
	 * Numbers to hide from the list. Null means every entry is shown.
	 */
	private ArrayList<String> str_list;
	
	/**
	 * Messages come in pairs. 1, 4 and 6 carry first-load replies, and 3, 5 and 7 carry refresh
	 * replies. The refresh cases also end the pull-to-refresh animation. Message 2 reports any
	 * failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result;
			switch (msg.what) {
			case 1://公共通讯录
				result = (String) msg.obj;
				book=JsonHelper.getmode(result, AddressBook.class);
				// The parsed book's address list is turned into rows. The field is replaced, so
				// click indexes refer to this newest list.
				SourceDateList= filledData(book.address);
				setdate_changyong(SourceDateList,1);
				break;
			case 2://加载失败或无网络
				TransformationUtil.closedialog(getActivity());
				imd_list.onRefreshComplete();
				// With a connection the failure is the server's or an empty reply, so a toast is
				// shown. Without one, the empty-data view is shown instead.
				if (NetworkHelper.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "数据加载失败,或者数据为空", Toast.LENGTH_LONG).show();
				}else {
					not_date.setVisibility(View.VISIBLE);
				}
				
				break;
			case 3://刷新显示
				result = (String) msg.obj;
				book=JsonHelper.getmode(result, AddressBook.class);
				SourceDateList = filledData(book.address);
				setdate_changyong(SourceDateList,1);
				imd_list.onRefreshComplete();
				break;
			case 4:
				result = (String) msg.obj;
	     		// The external book has its own model class, but it goes through the same
	     		// sort-and-show path with list type 2.
	     		phone_book=JsonHelper.getmode(result, External_Phone_Book.class);
	     		SourceDateList2=filledDataExternal(phone_book.address);
	     		setdate_changyong(SourceDateList2,2);
				break;
			case 5:
				result = (String) msg.obj;
	     		phone_book=JsonHelper.getmode(result, External_Phone_Book.class);
	     		SourceDateList2 = filledDataExternal(phone_book.address);
				setdate_changyong(SourceDateList2,2);
				imd_list.onRefreshComplete();
				break;
			case 6://话机通讯录
				result = (String) msg.obj;
	     		try {
					JSONObject jsonObject = new JSONObject(result);
					// getInt throws when "count" is missing, so such a reply goes to message 2 before
					// any list is built.
					int count = jsonObject.getInt("count");
					// The entries under "account" are read into maps using the keys in
					// Default.account_keys. filledDataAccount later reads "description", "number",
					// "account_id" and "type" from these maps.
					account_list=JsonHelper.jsonStringToList(result,Default.account_keys,"account");
					SourceDateList3=filledDataAccount(account_list);
					setdate_changyong(SourceDateList3,3);
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error the handler sends message 2 to itself, so the loading
					// dialog and the refresh animation still end.
					handler.sendEmptyMessage(2);
				}
				break;
			case 7:
				result = (String) msg.obj;
	     		try {
					JSONObject jsonObject = new JSONObject(result);
					int count = jsonObject.getInt("count");
					account_list=JsonHelper.jsonStringToList(result, Default.account_keys, "account");
					SourceDateList3=filledDataAccount(account_list);
					setdate_changyong(SourceDateList3,3);
					imd_list.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
				break;
			default:
				break;
			}

		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is not attached here. Widgets are looked up later in initwidget through
		// getView().
		View layout = inflater.inflate(R.layout.fdorthwith_itme_fragment, container, false);
		
		return layout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle mBundle = getArguments();
		// The arguments must exist and hold "arg". If "arg" is absent, getInt returns 0 and the
		// public book is loaded.
		index=mBundle.getInt("arg");
		str_list=mBundle.getStringArrayList("str_list");
		// initwidget must run before any loader, because the handler uses imd_list, list_book and
		// pinyinComparator when a reply arrives.
		initwidget();
		switch (index) {
		case 0:
			initdatecommon(1);
			break;
		case 1:
			initdateExternalPhonebook(1);
			break;
		case 2:
			InitDateInteriorPhoenBook(1);
			break;
		default:
			break;
		}
	}
	/**
	 * The list is sorted in place, so the field that was passed in ends up in display order. This
	 * matters because the click handlers read rows from that same field by data index. If waibu is
	 * not 1, 2 or 3, the previous adapter is set again.
	 */
	private void setdate_changyong(List<SortModel> list,int waibu) {
		// 根据a-z进行排序源数据
		Collections.sort(list, pinyinComparator);

		if (waibu==1) {
			adapter = new SortAdapter(getActivity(), list,true,1);
		}else if (waibu==2) {
			adapter = new SortAdapter(getActivity(), list,true,2);
		}else if(waibu==3){
			adapter = new SortAdapter(getActivity(), list,true,3);
		}
		list_book.setAdapter(adapter);
		// This closes the loading dialog opened in initwidget.
		TransformationUtil.closedialog(getActivity());
	}
	/**
	 * This shows the loading dialog that either setdate_changyong or message 2 closes later. It
	 * also installs the refresh, side-bar and click listeners once per view.
	 */
	private void initwidget(){
		imd_list=(PullToRefreshListView) getView().findViewById(R.id.imd_list);
		imd_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_book=imd_list.getRefreshableView();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		 sideBar = (SideBar)getView().findViewById(R.id.sidrbar);
		 dialog = (TextView)getView().findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		not_date=getView().findViewById(R.id.not_date);
		TransformationUtil.showdialog(getActivity());
		refresh();
		letterListener();
		ListItemListenere();
	}
	
	/**
	 * The index parameter shadows the field and only picks the reply message: 1 gives message 1,
	 * and any other value gives message 3.
	 */
	private void initdatecommon(final int index){
		try {
			// The request asks for offset 0 and 100 entries, with the operator id from
			// Default.map_userinfo. The login credentials from Default.map_user are appended to
			// the body.
			String[] strkey={"operator_id","internal","offset","each"};
			Object[] strvalue={Default.map_userinfo.get("operator_id").toString(),"0",
					"0","100"};
			String str=Utils.parameter(strkey, strvalue)+"&"+
					Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("addressbookurl"),str,
					new HttpUtils.CallBack() {				
				@Override
				public void onRequestComplete(String result) {
					// Replies shorter than five characters count as failures. For example, "" or
					// "null" (four characters) both go to message 2.
					if (result.length()<5) {
						handler.sendEmptyMessage(2);
					}else {	
						Message msg=handler.obtainMessage();
						if (index==1) {
							msg.what=1;
						}else {
							msg.what=3;
						}
				     	msg.obj=result;
				     	handler.sendMessage(msg);
						
					}		
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like initdatecommon, but uses admin_id, sets internal to "1" and calls a different
	 * endpoint. Its replies become message 4 or 5.
	 */
	private void initdateExternalPhonebook(final int index){
		try {
			String[] strkey={"admin_id","internal","offset","each"};
			Object[] strvalue={Default.map_userinfo.get("admin_id").toString(),"1",
					"0","100"};
			String str=Utils.parameter(strkey, strvalue)+"&"+
					Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("external_phne_book"),str,
					new HttpUtils.CallBack() {				
				@Override
				public void onRequestComplete(String result) {
					if (result.length()<5) {
						handler.sendEmptyMessage(2);
					}else {	
						Message msg=handler.obtainMessage();
						if (index==1) {
							msg.what=4;
						}else {
							msg.what=5;
						}
						
				     	msg.obj=result;
				     	handler.sendMessage(msg);
						
					}		
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses admin_id with state "0". Its replies become message 6 or 7, and those replies are
	 * parsed as JSON with a "count" field rather than through a model class.
	 */
	private void InitDateInteriorPhoenBook(final int index){
		try {
			String[] strkey={"admin_id","state","offset","each"};
			Object[] strvalue={Default.map_userinfo.get("admin_id").toString(),"0",
					"0","100"};
			String str=Utils.parameter(strkey, strvalue)+"&"+
					Utils.Defaultparameter(Default.map_user.get("username").toString(), Default.map_user.get("password").toString());
			HttpUtils.doPostAsyn(IpConfig.getPath("account_show_admin_batch"),str,
					new HttpUtils.CallBack() {				
				@Override
				public void onRequestComplete(String result) {
					if (result.length()<5) {
						handler.sendEmptyMessage(2);
					}else {	
						Message msg=handler.obtainMessage();
						if (index==1) {
							msg.what=6;
						}else {
							msg.what=7;
						}
				     	msg.obj=result;
				     	handler.sendMessage(msg);
						
					}		
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void refresh(){
		imd_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the time of this pull, formatted with abbreviated date and time,
				// before the new request is sent.
				String str = DateUtils.formatDateTime(getActivity(),
			            System.currentTimeMillis(),
			            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"+str);
			    // Dropping the old data and calling with 2 routes the reply to the refresh
			    // message. That message sorts the new list into a new adapter and ends the
			    // refresh animation. Until then the list shows no rows of the dropped data.
			    list_book.setAdapter(null);
			    switch (index) {
				case 0:
				    book=null;
				    SourceDateList=null;
				    initdatecommon(2);
					break;
				case 1:
					phone_book=null;
					SourceDateList2=null;
					initdateExternalPhonebook(2);
					break;
				case 2:
					account_list=null;
					SourceDateList3=null;
					InitDateInteriorPhoenBook(2);
					break;
				default:
					break;
				}
			
			}
		});
	}
	/*设置字母监听*/
	private void letterListener(){
		//设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                	// The +1 turns a data index into a list position. It matches the -1 in the
                	// click handler, because list positions run one ahead of data indexes.
                	list_book.setSelection(position+1);
                }
                
            }
        });
	}
	private void ListItemListenere(){
		
		imd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's checkbox image is switched directly by the selection methods below.
				ImageView box=(ImageView) view.findViewById(R.id.checkbox);
				// This converts the clicked list position back to an index into the current
				// SourceDateList, SourceDateList2 or SourceDateList3. For example, position 3
				// gives data row 2.
				int po=position-1;
				switch (index) {
				case 0:
					Common_phone_book(box, po);
					break;
				case 1:
					External_phone_book(box, po);
					break;
				case 2:
					Account_phone_book(box, po);
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	/*公共通讯录*/
	public void Common_phone_book(ImageView box,int po){
		// Selection is stored as data indexes. The chosen SortModel is stored as well, so the two
		// collections grow and shrink together.
		boolean is=Default.notInNums(po);
		if (is) {
			box.setImageResource(R.drawable.check_yes);
			Default.nums.add(po);
			Default.list_cy_jishi.add(SourceDateList.get(po));
		}else {
			box.setImageResource(R.drawable.check_no);
			for (int i = 0; i < Default.nums.size(); i++) {
				if (Default.nums.get(i)==po) {
					// The element, an Integer object, is passed rather than i. That picks
					// remove(Object), so the first equal value is removed, not the entry at
					// position i.
					Default.nums.remove(Default.nums.get(i));
					Default.list_cy_jishi.remove(SourceDateList.get(po));
				}
			
			}	
		}

	}
	/*外部通讯录*/
	public void External_phone_book(ImageView box,int po){
		// Mirrors Common_phone_book, using external_nums and list_ex_jishi against
		// SourceDateList2.
		boolean is=Default.notInExternalNums(po);
		if (is) {
			box.setImageResource(R.drawable.check_yes);
			Default.external_nums.add(po);	
			Default.list_ex_jishi.add(SourceDateList2.get(po));
		}else {
			box.setImageResource(R.drawable.check_no);
			for (int i = 0; i < Default.external_nums.size(); i++) {
				if (Default.external_nums.get(i)==po) {
					Default.external_nums.remove(Default.external_nums.get(i));
					Default.list_ex_jishi.remove(SourceDateList2.get(po));
				}
			}
		}
	}
	/*话机通讯录*/
	public void Account_phone_book(ImageView box,int po){
		// Mirrors Common_phone_book, using account_nums and list_ac_jishi against SourceDateList3.
		boolean is=Default.notInAccountNums(po);
		if (is) {
			box.setImageResource(R.drawable.check_yes);
			Default.account_nums.add(po);
			Default.list_ac_jishi.add(SourceDateList3.get(po));
		}else {
			box.setImageResource(R.drawable.check_no);
			for (int i = 0; i < Default.account_nums.size(); i++) {
				if (Default.account_nums.get(i)==po) {
					Default.account_nums.remove(Default.account_nums.get(i));
					Default.list_ac_jishi.remove(SourceDateList3.get(po));
				}
			}
		}
	}
	
	
	/**
	 * 为ListView填充数据
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(List<AddressBook.AddressBook_Mode> date){
		// The sort letter is the first character of the name's pinyin, upper-cased. For example,
		// if getSelling gives "zhang", the letter is "Z". A name whose pinyin starts with a digit
		// gets "#". An empty name makes substring(0, 1) throw.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		if (str_list==null) {
			for(int i=0; i<date.size(); i++){
				SortModel sortModel = new SortModel();
				sortModel.setName(date.get(i).getFullname());
				sortModel.setBook_number(date.get(i).getMobile());
				sortModel.setBook_id(date.get(i).getId());
				//汉字转换成拼音
				String pinyin = characterParser.getSelling(date.get(i).getFullname());
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase());
				}else{
					sortModel.setSortLetters("#");
				}

				mSortList.add(sortModel);
			}
			return mSortList;
		}else {
			// The same mapping as the branch above, but an entry is kept only when isshowbook says
			// its mobile number is not in str_list.
			for(int i=0; i<date.size(); i++){				
				if (isshowbook(date.get(i).getMobile().toString())) {
					SortModel sortModel = new SortModel();
					sortModel.setName(date.get(i).getFullname());
					sortModel.setBook_number(date.get(i).getMobile());
					sortModel.setBook_id(date.get(i).getId());
					//汉字转换成拼音
					String pinyin = characterParser.getSelling(date.get(i).getFullname());
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if(sortString.matches("[A-Z]")){
						sortModel.setSortLetters(sortString.toUpperCase());
					}else{
						sortModel.setSortLetters("#");
					}

					mSortList.add(sortModel);
				}
			
			}
		}
		return mSortList;
	}
	
	/**
	 * A linear scan with exact string equality. For example, with str_list ["100", "200"], the
	 * number "200" gives false and is hidden, while "0200" would be shown.
	 */
	private boolean isshowbook(String number){
		boolean is=true;
		for (int j = 0; j < str_list.size(); j++) {
			if (number.equals(str_list.get(j))) {
				is=false;
				break;
			}	
		}
		return is;
		
	}
	/*外部通讯录*/
	private List<SortModel> filledDataExternal(List<External_Phone_Book.Phone_Book_Mode> date){
		List<SortModel> mSortList = new ArrayList<SortModel>();	
		if (str_list==null) {
			for(int i=0; i<date.size(); i++){
				SortModel sortModel = new SortModel();
				String str=date.get(i).fullname;
				sortModel.setName(str);
				sortModel.setBook_number(date.get(i).mobile);
				sortModel.setBook_id(date.get(i).id);
				
				//汉字转换成拼音
				String pinyin = characterParser.getSelling(date.get(i).fullname);
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase());
				}else{
					sortModel.setSortLetters("#");
				}
				mSortList.add(sortModel);
			}
			return mSortList;
		}else {
			for(int i=0; i<date.size(); i++){
				if(isshowbook(date.get(i).mobile)){
					SortModel sortModel = new SortModel();
					String str=date.get(i).fullname;
					sortModel.setName(str);
					sortModel.setBook_number(date.get(i).mobile);
					sortModel.setBook_id(date.get(i).id);
					
					//汉字转换成拼音
					String pinyin = characterParser.getSelling(date.get(i).fullname);
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if(sortString.matches("[A-Z]")){
						sortModel.setSortLetters(sortString.toUpperCase());
					}else{
						sortModel.setSortLetters("#");
					}

					mSortList.add(sortModel);
				}
			
			}
		}
		
		return mSortList;
	}
	/*账户*/
	private List<SortModel> filledDataAccount(List<Map<String, Object>> date){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		if (str_list==null) {			
			for(int i=0; i<date.size(); i++){
				SortModel sortModel = new SortModel();
				String str=date.get(i).get("description").toString();
				sortModel.setName(str);
				sortModel.setBook_number(date.get(i).get("number").toString());
				sortModel.setBook_id(Integer.parseInt(date.get(i).get("account_id").toString()));
				sortModel.setType(date.get(i).get("type").toString());
				
				//汉字转换成拼音
				String pinyin = characterParser.getSelling(date.get(i).get("description").toString());
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase());
				}else{
					sortModel.setSortLetters("#");
				}

				mSortList.add(sortModel);
			}
			return mSortList;
		}else {
			for(int i=0; i<date.size(); i++){
				// With a filter set, an account is kept only when its "number" value is not in
				// str_list.
				if(isshowbook(date.get(i).get("number").toString())){
					SortModel sortModel = new SortModel();
					String str=date.get(i).get("description").toString();
					sortModel.setName(str);
					sortModel.setBook_number(date.get(i).get("number").toString());
					sortModel.setBook_id(Integer.parseInt(date.get(i).get("account_id").toString()));
					sortModel.setType(date.get(i).get("type").toString());
					
					//汉字转换成拼音
					String pinyin = characterParser.getSelling(date.get(i).get("description").toString());
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if(sortString.matches("[A-Z]")){
						sortModel.setSortLetters(sortString.toUpperCase());
					}else{
						sortModel.setSortLetters("#");
					}

					mSortList.add(sortModel);
				}
			}
		}
	
		return mSortList;
	}
	
	
}
