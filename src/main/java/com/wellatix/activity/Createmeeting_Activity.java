/*
 * Collects a conference booking (title, start time, duration, participants and mail addresses) and
 * posts it to the server. It posts a new reservation, or a change to the one passed in as the
 * "reservation" extra. The start time comes from three NumberPickers whose listeners merge their
 * values into mDate and write text_time. Participants come back from Select_phone_Email_Activity
 * through onActivityResult. Each network call goes through HttpUtils.doPostAsyn, whose callback
 * posts a message to handler so the result is handled on the activity's thread. Static state in
 * Default carries the login credentials, the operator id and the picker's selection lists between
 * screens.
 */
package com.wellatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.R;
import com.wellatix.adapter.Array_adapter;
import com.wellatix.http.HttpUtils;
import com.wellatix.mode.Conference;
import com.wellatix.mode.External_Phone_Book;
import com.wellatix.mode.SortModel;
import com.wellatix.net.IpConfig;
import com.wellatix.util.Default;
import com.wellatix.util.JsonHelper;
import com.wellatix.util.KeyBoardUtils;
import com.wellatix.util.StrUtils;
import com.wellatix.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Createmeeting_Activity extends BaseActivity implements
		View.OnClickListener {

	private TextView text;
	private LinearLayout type_line;
	private LinearLayout back_subsrcibe;
	private NumberPicker mDateSpinner;
	private NumberPicker mHourSpinner;
	private NumberPicker mMinuteSpinner;
	/**
	 * Seven day labels for mDateSpinner; index 3 holds the day in mDate, and the others run three
	 * days on either side of it.
	 */
	private String[] mDateDisplayValues = new String[7];

	/**
	 * Chosen start; the date part comes from the date picker, and onDateTimeChanged copies in the
	 * hour and minute from mHour and mMinute.
	 */
	private Calendar mDate;
	private int mHour;
	private int mMinute;

	private TextView text_time;
	private LinearLayout line;
	private LinearLayout line2;
	private EditText meeting_title;
	private EditText meeting_duration;
	private Button tongxinlu;
	private LinearLayout tongxin_liebian;
	private ImageView arrows_image;
	/**
	 * True while phone_book_list is hidden; each tongxin_liebian click flips it together with the
	 * arrow image.
	 */
	private boolean isopne = true;
	/**
	 * Stays true until the contact picker is first opened, so the shared Default selection lists
	 * are cleared only once per screen.
	 */
	private boolean isone = true;
	private ListView phone_book_list;
	private Conference.Reservation reservation;
	/**
	 * Display strings "number--description" for the booked participants, filled in the order the
	 * lookup replies arrive.
	 */
	private ArrayList<String> rs_list = new ArrayList<String>();
	/**
	 * Participants to send. For a new booking it stays null until the picker returns, and submit
	 * is refused while it is null.
	 */
	private ArrayList<SortModel> list_sm;
	/**
	 * Mail recipients; with an empty list, "" is sent as mails.
	 */
	private ArrayList<External_Phone_Book.Phone_Book_Mode> email_book = new ArrayList<External_Phone_Book.Phone_Book_Mode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createmeeting_layout);
		allActivity.add(this);

		// Reset for each new screen, so the check in onClick hands rs_list to the picker again.
		Default.iswangcheng = false;

		reservation = (Conference.Reservation) getIntent().getSerializableExtra(
				"reservation");
		// Widgets must be looked up before inittime and updateinit touch them.
		initwidget();
		inittime();
		// Edit mode: fill the form and look up the booked participants.
		if (reservation != null) {
			updateinit();
		}
		listener();
		clicklistener();
	}

	private void initwidget() {
		type_line = (LinearLayout) findViewById(R.id.type_line);
		back_subsrcibe = (LinearLayout) findViewById(R.id.back_subsrcibe);

		text = (TextView) findViewById(R.id.type_text);
		text.setText("提交");
		mDateSpinner = (NumberPicker) findViewById(R.id.np_date);
		mHourSpinner = (NumberPicker) findViewById(R.id.np_hour);
		mMinuteSpinner = (NumberPicker) findViewById(R.id.np_minute);
		text_time = (TextView) findViewById(R.id.text_time);

		line = (LinearLayout) findViewById(R.id.line);
		line2 = (LinearLayout) findViewById(R.id.line2);

		meeting_title = (EditText) findViewById(R.id.meeting_title);
		meeting_duration = (EditText) findViewById(R.id.meeting_duration);
		tongxinlu = (Button) findViewById(R.id.tongxinlu);

		tongxin_liebian = (LinearLayout) findViewById(R.id.tongxin_liebian);
		arrows_image = (ImageView) findViewById(R.id.arrows_image);
		phone_book_list = (ListView) findViewById(R.id.phone_book_list);

	}

	/**
	 * Resets the time to now and rebuilds the three pickers around it. It runs again on each tap
	 * on text_time, so an earlier picker choice is dropped, but text_time keeps its text until a
	 * picker changes.
	 */
	public void inittime() {
		mDate = Calendar.getInstance(Locale.CHINA);
		mHour = mDate.get(Calendar.HOUR_OF_DAY);
		mMinute = mDate.get(Calendar.MINUTE);

		// Seven positions, matching mDateDisplayValues.
		mDateSpinner.setMinValue(0);
		mDateSpinner.setMaxValue(7 - 1);
		updateDateControl();
		mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);
		// Keeps the picker's inner edit field from taking focus, so values change only by
		// scrolling.
		mDateSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		mHourSpinner.setMaxValue(23);
		mHourSpinner.setMinValue(0);
		mHourSpinner.setValue(mHour);
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
		mHourSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		mMinuteSpinner.setMaxValue(59);
		mMinuteSpinner.setMinValue(0);
		mMinuteSpinner.setValue(mMinute);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
		mMinuteSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	private void updateinit() {
		// begin_time is shown as stored; the pickers still start at the current time.
		meeting_title.setText(reservation.reservation.description);
		text_time.setText(reservation.reservation.begin_time);
		meeting_duration.setText(reservation.reservation.duration + "");
		if (reservation.participants != null) {
			// The booked participants are sent again unless the contact picker replaces them.
			list_sm = new ArrayList<SortModel>();
			for (int i = 0; i < reservation.participants.size(); i++) {
				// Each participant_uri is expected to hold an "@"; the part before the last one is
				// the number looked up, e.g. "1001@host" gives "1001".
				String number = reservation.participants.get(i).participant_uri
						.substring(
								0,
								reservation.participants.get(i).participant_uri
										.lastIndexOf("@"));
				// One asynchronous lookup per participant, so rs_list may end up in a different
				// order than participants.
				SubscribePhoenBook(number);
				SortModel sm = new SortModel();
				sm.setUri(reservation.participants.get(i).participant_uri);
				list_sm.add(sm);
			}
		}
	}

	/**
	 * 更新adapter
	 * 
	 * @param list
	 */
	private void updateAdapter(List<String> list) {
		Array_adapter adapter = new Array_adapter(this.getApplicationContext(),
				list);
		phone_book_list.setAdapter(adapter);
		// The button shows the first entry, so the list must not be empty.
		tongxinlu.setText(list.get(0).toString());
	}

	/**
	 * Asks the server for the account with this number. The reply is posted as message 3, or as
	 * message 2 when it is shorter than five characters.
	 */
	private void SubscribePhoenBook(String number) {
		try {
			String[] strkey = { "number" };
			Object[] strvalue = { number };

			// Query string of the number, followed by the logged-in user's name and password from
			// Default.map_user.
			String params = Utils.parameter(strkey, strvalue) + "&"
					+ Utils.Defaultparameter(
							Default.map_user.get("username").toString(),
							Default.map_user.get("password").toString());

			// 新创建的线程请求网络
			HttpUtils.doPostAsyn(IpConfig.getPath("account_show_by_number"),
					params, new HttpUtils.CallBack() {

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

	public void clicklistener() {
		type_line.setOnClickListener(this);
		back_subsrcibe.setOnClickListener(this);
		text_time.setOnClickListener(this);
		meeting_title.setOnClickListener(this);
		meeting_duration.setOnClickListener(this);
		tongxinlu.setOnClickListener(this);
		tongxin_liebian.setOnClickListener(this);
	}

	/**
	 * Created on the activity's thread, so messages from the HTTP callbacks are handled there: 1
	 * is a submit reply, 2 a failed or too-short reply, 3 an account lookup.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				Map<String, Object> map = JsonHelper.jsonStringToMap(result,
						Default.result_msg, null);
				// "0" means saved, and the activity closes. "10009" and any other code only show a
				// toast and keep the form.
				if (map.get("return_code").toString().equals("0")) {
					showLoadingDialog("预约成功");
					finish();
				} else if (map.get("return_code").toString()
						.equals("10009")) {
					Toast.makeText(Createmeeting_Activity.this, "任务过多,系统繁忙",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Createmeeting_Activity.this,
							"系统繁忙,稍后重试", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				Toast.makeText(Createmeeting_Activity.this, "网络连接失败",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				String result2 = (String) msg.obj;
				Map<String, Object> map2 = JsonHelper.jsonStringToMap(result2,
						Default.account_keys, null);
				// Appends and rebinds the whole list each time, so the button text stays on the
				// first reply received.
				rs_list.add(map2.get("number").toString() + "--"
						+ map2.get("description").toString());
				updateAdapter(rs_list);
				break;
			default:
				break;
			}
			// Runs after every message, including lookups that never opened a dialog.
			dismissLoadingDialog();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Choosing either text field hides the time picker panel line2.
		case R.id.meeting_title:
			line2.setVisibility(View.GONE);
			meeting_title.setCursorVisible(true);
			break;
		case R.id.text_time:
			meeting_title.setCursorVisible(false);
			meeting_duration.setCursorVisible(false);
			KeyBoardUtils.closeKeybord(meeting_title,
					Createmeeting_Activity.this.getApplicationContext());
			KeyBoardUtils.closeKeybord(meeting_duration,
					Createmeeting_Activity.this.getApplicationContext());
			line2.setVisibility(View.VISIBLE);
			// Rebuilds the pickers from the current time each time the panel opens.
			inittime();
			break;
		case R.id.meeting_duration:
			line2.setVisibility(View.GONE);
			meeting_duration.setCursorVisible(true);
			break;
		case R.id.tongxinlu:
			line2.setVisibility(View.GONE);
			Intent intent = new Intent(Createmeeting_Activity.this,
					Select_phone_Email_Activity.class);
			if (isone) {
				Default.nums.clear();
				Default.email_nums.clear();
				isone = false;
			}
			// The booked devices are marked until the first confirm; from then on the kept
			// selections hold them (or their removal).
			if (reservation != null && !Default.iswangcheng) {
				intent.putStringArrayListExtra("rs_list", rs_list);
			}
			intent.putExtra("index", 2);
			// The picker's answer is used in onActivityResult only for request 101 with result
			// 102.
			startActivityForResult(intent, 101);
			break;
		case R.id.tongxin_liebian:
			line2.setVisibility(View.GONE);
			if (isopne) {
				arrows_image.setImageResource(R.drawable.back_below);
				phone_book_list.setVisibility(View.VISIBLE);
				isopne = false;
			} else {
				arrows_image.setImageResource(R.drawable.back_right);
				phone_book_list.setVisibility(View.GONE);
				isopne = true;
			}
			break;
		case R.id.back_subsrcibe:
			finish();
			break;
		case R.id.type_line:
			// The checks run in order and only the first failure is shown; list_sm is tested only
			// for null.
			if (meeting_title.getText().toString().equals("")) {
				Utils.showDialog(this, "会议标题不能为空");
			} else if (text_time.getText().toString().equals("")) {
				Utils.showDialog(this, "开会时间不能为空");
			} else if (meeting_duration.getText().toString().equals("")) {
				Utils.showDialog(this, "会议时长不能为空");
			} else if (list_sm == null) {
				Utils.showDialog(this, "会议联系人不能为空");
			} else {
				// With no reservation a new one is created; otherwise the booked id is changed.
				if (reservation == null) {
					reservationcreate(text_time.getText().toString(),
							getparticipants(), getmails(), meeting_title
									.getText().toString(), meeting_duration
									.getText().toString());
				} else {
					updatereservation(reservation.reservation.id,
							text_time.getText().toString(), getparticipants(),
							getmails(), meeting_title.getText().toString(),
							meeting_duration.getText().toString());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a new booking; the reply goes to handler as message 1, or as 2 when it is shorter than
	 * five characters. conference_type is sent empty here but as "conference" on update.
	 */
	private void reservationcreate(String begin, String participants,
			String mails, String description, String duration) {
		try {
			showLoadingDialog("正在加载...");
			String[] strkey = { "operator_id", "conference_type", "begin",
					"participants", "mails", "description", "duration" };
			Object[] strvalue = { Default.map_userinfo.get("operator_id")
					.toString(), "", begin, participants, mails,
					description, duration };

			String params = Utils.parameter(strkey, strvalue) + "&"
					+ Utils.Defaultparameter(
							Default.map_user.get("username").toString(),
							Default.map_user.get("password").toString());

			// 新创建的线程请求网络
			HttpUtils.doPostAsyn(IpConfig.getPath("reservationcreate"), params,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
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

	/**
	 * Same request as reservationcreate, with the booking id in front, sent to reservation_change.
	 */
	private void updatereservation(int id, String begin, String participants,
			String mails, String description, String duration) {
		try {
			showLoadingDialog("正在加载...");
			String[] strkey = { "id", "operator_id", "conference_type", "begin",
					"participants", "mails", "description", "duration" };
			Object[] strvalue = { id,
					Default.map_userinfo.get("operator_id").toString(),
					"conference", begin, participants, mails, description,
					duration };

			String params = Utils.parameter(strkey, strvalue) + "&"
					+ Utils.Defaultparameter(
							Default.map_user.get("username").toString(),
							Default.map_user.get("password").toString());

			// 新创建的线程请求网络
			HttpUtils.doPostAsyn(IpConfig.getPath("reservation_change"),
					params, new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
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

	/**
	 * Joins the participant URIs with commas and drops the last comma, e.g. ["a@x","b@x"] gives
	 * "a@x,b@x".
	 */
	public String getparticipants() {
		String str = "";
		for (int i = 0; i < list_sm.size(); i++) {
			str = str + list_sm.get(i).getUri() + ",";
		}
		return str.substring(0, str.length() - 1);
	}

	/**
	 * Same comma join over the email field. An empty list gives "".
	 */
	public String getmails() {
		String str = "";
		if (email_book.size() > 0) {
			for (int i = 0; i < email_book.size(); i++) {
				str = str + email_book.get(i).email + ",";
			}
			return str.substring(0, str.length() - 1);
		} else {
			return str;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 102 is the picker's confirm result; any other result leaves the form as it is.
		if (requestCode == 101 && resultCode == 102) {
			// email_book is left out when the picker did not load the mail list; the mails chosen
			// before then stay.
			list_sm = (ArrayList<SortModel>) data.getSerializableExtra("listsm");
			if (data.hasExtra("email_book")) {
				email_book = (ArrayList<External_Phone_Book.Phone_Book_Mode>) data.getSerializableExtra("email_book");
			}
			List<String> list_str = getliststr(list_sm);
			updateAdapter(list_str);
			tongxinlu.setText(list_str.get(0).toString());
		}
	}

	/**
	 * Builds "name--book number" labels in list order for the list view.
	 */
	private List<String> getliststr(ArrayList<SortModel> listsm) {

		List<String> list_str = new ArrayList<String>();
		for (int i = 0; i < listsm.size(); i++) {
			list_str.add(listsm.get(i).getName() + "--"
					+ listsm.get(i).getBook_number());
		}
		return list_str;
	}

	/**
	 * Refills the seven labels around mDate and snaps the picker back to the middle, so each
	 * scroll moves the date by the scroll distance, with no one-week bound. Worked example: with
	 * mDate on the 10th, cal starts at the 6th and each pass adds a day first, giving the 7th to
	 * the 13th, so index 3 is the 10th.
	 */
	private void updateDateControl() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());
		cal.add(Calendar.DAY_OF_YEAR, -4);
		mDateSpinner.setDisplayedValues(null);
		for (int i = 0; i < 7; ++i) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			mDateDisplayValues[i] = (String) DateFormat.format("MM-dd EEEE",
					cal);
		}
		mDateSpinner.setDisplayedValues(mDateDisplayValues);
		mDateSpinner.setValue(3);
		mDateSpinner.invalidate();
	}

	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker view, int oldVal, int newVal) {
			// newVal - oldVal is the number of days scrolled; a scroll from 3 to 4 moves mDate one
			// day later.
			mDate.add(Calendar.DAY_OF_YEAR, newVal - oldVal);
			updateDateControl();

			onDateTimeChanged();

			Long d1 = mDate.getTimeInMillis();
			Long d2 = System.currentTimeMillis();
			// A day in the past is replaced by today's date, keeping the chosen hour and minute.
			// Calendar.MONTH counts from zero, so one is taken off the month from StrUtils.
			if (d1 < d2) {
				mDate.set(Calendar.YEAR, StrUtils.getYear(d2));
				mDate.set(Calendar.MONTH, StrUtils.getMonth(d2) - 1);
				mDate.set(Calendar.DAY_OF_MONTH, StrUtils.getDay(d2));
				updateDateControl();
				onDateTimeChanged();
			}
		}
	};

	/**
	 * Writes mHour and mMinute into mDate and shows the result in text_time through
	 * StrUtils.getStringDate; every picker listener ends here.
	 */
	private void onDateTimeChanged() {

		mDate.set(Calendar.YEAR, mDate.get(Calendar.YEAR));
		mDate.set(Calendar.MONTH, mDate.get(Calendar.MONTH));
		mDate.set(Calendar.DAY_OF_MONTH, mDate.get(Calendar.DAY_OF_MONTH));
		mDate.set(Calendar.HOUR_OF_DAY, mHour);
		mDate.set(Calendar.MINUTE, mMinute);
		text_time.setText(StrUtils.getStringDate(mDate.getTimeInMillis()));
	}

	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker view, int oldVal, int newVal) {
			mHour = mHourSpinner.getValue();
			onDateTimeChanged();

			Long d1 = mDate.getTimeInMillis();
			Long d2 = System.currentTimeMillis();
			// When the combined time is already past, an hour below the current one is raised to
			// it; e.g. at 14:30 today, choosing 10 gives 14.
			if (d1 < d2) {
				int hh = StrUtils.getHour(System.currentTimeMillis());
				if (mHour < hh) {
					mHourSpinner.setValue(hh);
					mHour = mHourSpinner.getValue();
					onDateTimeChanged();
				}
			} else {
				mHourSpinner.setValue(mHour);
				mHour = mHourSpinner.getValue();
				onDateTimeChanged();
			}
		}
	};

	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker view, int oldVal, int newVal) {
			mMinute = mMinuteSpinner.getValue();
			onDateTimeChanged();

			int hh = StrUtils.getHour(System.currentTimeMillis());
			int mm = StrUtils.getMinute(System.currentTimeMillis());
			// Only a time already past counts. When the minute is earlier than now, the picker
			// moves one past the current minute.
			if (mHour <= hh && mDate.getTimeInMillis() < System.currentTimeMillis()) {
				if (mMinute < mm) {
					mMinuteSpinner.setValue(mm + 1);
					mMinute = mMinuteSpinner.getValue();
					onDateTimeChanged();
				}
			} else {
				mMinuteSpinner.setValue(mMinute);
				mHour = mHourSpinner.getValue();
				onDateTimeChanged();
			}
		}
	};

	/**
	 * 触摸空白处关闭虚拟键盘
	 */
	public void listener() {
		// Touching the empty area hides the time panel and both keyboards; returning true consumes
		// the touch.
		line.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent motion_event) {
				line2.setVisibility(View.GONE);
				KeyBoardUtils.closeKeybord(meeting_title,
						Createmeeting_Activity.this.getApplicationContext());
				KeyBoardUtils.closeKeybord(meeting_duration,
						Createmeeting_Activity.this.getApplicationContext());
				return true;
			}
		});
	}
}
