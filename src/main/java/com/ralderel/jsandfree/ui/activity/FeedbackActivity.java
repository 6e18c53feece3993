/*
 * Collects user feedback and sends it to a service with a Volley POST. There are five preset
 * problem checkboxes, an optional free text that a sixth checkbox enables, and a phone number.
 * Ticked preset labels are kept in the select set, which the checkbox listeners and the row-tap
 * handlers in mOnClick both update; isCheck records whether the free text is enabled. Tapping send
 * runs a chain of checks in mOnClick. Only when all of them pass does it show a loading dialog and
 * call feedBackSend, which builds and queues the request; both reply callbacks dismiss the dialog
 * and show a toast. The phone field may start with a resource prefix followed by the stored
 * number, and the length and format checks allow for that prefix.
 */
package com.ralderel.jsandfree.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.network.NormalRequestPiecer;
import com.ralderel.jsandfree.common.network.SurfRequest;
import com.ralderel.jsandfree.common.parser.SurfRes;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FeedbackActivity extends BaseActivity {

	private TextView btnSend;
	private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox7;
	private EditText etContent, etPhone;
	private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4, relativeLayout5;
	private LinearLayout relativeLayout7;
	/**
	 * The loading dialog while a request is pending; it is null when no dialog is shown.
	 */
	private Dialog dialog = null;
	/**
	 * Labels of the ticked preset items, plus the free text while a request is being built. A set:
	 * a row tap ticks the checkbox, whose listener adds the item too.
	 */
	private Set<String> select = new LinkedHashSet<String>();
	private static final String TAG = FeedbackActivity.class.getSimpleName();
	private TextView titleTV;
	private ImageView back;
	/**
	 * Preset labels. Index i belongs to checkBox(i+1) and RelativeLayout(i+1), the pairing that
	 * initCheckBox and mOnClick rely on.
	 */
	private String[] item;
	/**
	 * True while checkBox7 is ticked and etContent is editable; it decides whether the free text
	 * is sent.
	 */
	private boolean isCheck;
	private String accountNum = null;

	private void feedBackSend() {

		MySingleton mSingleton = MySingleton.getInstance(instance);

		// The free text is added only for this request. Either reply removes it again, so it does
		// not pile up across sends.
		if (isCheck == true) {
			select.add(etContent.getText().toString());
		}

		// LinkedHashSet keeps insertion order, so labels come out in the order they were ticked,
		// with the free text last. Example: ticking item[1], then item[0], with free text "slow"
		// gives "<item1>,<item0>,slow,", keeping the trailing comma.
		List<String> mStringList= new ArrayList<String>(select);
		StringBuffer buffer = new StringBuffer();
		// Stays null when nothing is selected, and that null is passed on to pieceFeedBack.
		String selects = null;
		if (!mStringList.isEmpty()) {
			for (String s : mStringList) {
				buffer.append(s).append(",");
			}
			selects = buffer.toString();
			LogUtils.LOGI(TAG, selects);
		}

		String mobile = null;
		// In initView the field may be prefilled with the string_feedback_mobile prefix followed
		// by the stored number. substring(5) skips five characters, which must match that prefix's
		// length. If the number fails the pattern, mobile stays null.
		if(etPhone.getText().toString().contains(getResources().getString(R.string.string_feedback_mobile))) {
			if(Utility.isPhoneMatches(etPhone.getText().toString().substring(5))){
				mobile = etPhone.getText().toString().substring(5);
			}
		}else {
			if(Utility.isPhoneMatches(etPhone.getText().toString())) {
				mobile = etPhone.getText().toString();
			}
		}
		LogUtils.LOGI(TAG, mobile);

		String param_list = NormalRequestPiecer.pieceFeedBack(
				selects, null, mobile);
		LogUtils.LOGI(TAG, param_list);

		// The request is queued and runs asynchronously. Both listeners run later and each one
		// removes the free text from select and dismisses the dialog that mOnClick showed before
		// this call.
		mSingleton.addToRequestQueue(new SurfRequest<SurfRes>(Request.Method.POST,
				"http://api.example/service/serviceInterface/service?method=feedback", SurfRes.class, param_list,
				new Response.Listener<SurfRes>() {

					@Override
					public void onResponse(SurfRes response) {

						LogUtils.LOGD(TAG, "response is:"
								+ response.getResMessage());
						if (isCheck == true) {
							select.remove(etContent.getText().toString());
						}
						hideLoading();
						toast.setText(getResources().getString(
								R.string.string_feedback_success_text));
						toast.show();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGD(TAG, "feedBackSend error");
						if (isCheck == true) {
							select.remove(etContent.getText().toString());
						}
						hideLoading();
						toast.setText(getResources().getString(
								R.string.string_feedback_fail_text));
						toast.show();
					}
				}, applicationContext));
	}

	/**
	 * The null check and reset make a second call do nothing, so each reply path can call it
	 * freely.
	 */
	private void hideLoading() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Each preset listener copies its box state into select. The row handlers in mOnClick add or
	 * remove the same label again, which has no effect on a set.
	 */
	private void initCheckBox() {
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					select.add(item[0]);
				} else {
					select.remove(item[0]);
				}
			}
		});
		checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					select.add(item[1]);
				} else {
					select.remove(item[1]);
				}
			}
		});
		checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					select.add(item[2]);
				} else {
					select.remove(item[2]);
				}
			}
		});
		checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					select.add(item[3]);
				} else {
					select.remove(item[3]);
				}
			}
		});
		checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					select.add(item[4]);
				} else {
					select.remove(item[4]);
				}
			}
		});

		// checkBox7 switches etContent between editable and locked instead of adding a set entry.
		// Unticking clears the text so a later send cannot include it.
		checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					etContent.setFocusableInTouchMode(true);
					etContent.setFocusable(true);
					etContent.requestFocus();
					isCheck = true;
				} else {
					etContent.setFocusable(false);
					etContent.setFocusableInTouchMode(false);
					etContent.setText("");
					isCheck = false;
				}

			}
		});
	}

	private void initView() {
		item = new String[] { getResources().getString(R.string.string_feedback_down),
				getResources().getString(R.string.string_feedback_connect),
				getResources().getString(R.string.string_feedback_storge),
				getResources().getString(R.string.string_feedback_charge),
				getResources().getString(R.string.string_feedback_code) };
		checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkbox3);
		checkBox4 = (CheckBox) findViewById(R.id.checkbox4);
		checkBox5 = (CheckBox) findViewById(R.id.checkbox5);
		checkBox7 = (CheckBox) findViewById(R.id.checkbox7);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.RelativeLayout4);
		relativeLayout5 = (RelativeLayout) findViewById(R.id.RelativeLayout5);
		relativeLayout7 = (LinearLayout) findViewById(R.id.RelativeLayout7);
		
		relativeLayout1.setOnClickListener(this);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3.setOnClickListener(this);
		relativeLayout4.setOnClickListener(this);
		relativeLayout5.setOnClickListener(this);
		relativeLayout7.setOnClickListener(this);
		// Must run after the checkboxes are found and item is filled, because the listeners read
		// both.
		initCheckBox();

		titleTV = (TextView) findViewById(R.id.activity_title_tv);
		titleTV.setText(getResources().getString(
				R.string.string_setting_feedback));
		btnSend = (TextView) findViewById(R.id.tv_send);
		btnSend.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.activity_title_back_img);
		back.setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_content);
		// Free text starts locked until checkBox7 is ticked.
		etContent.setFocusable(false);
		etContent.setFocusableInTouchMode(false);
		etContent.setText("");
		etPhone = (EditText) findViewById(R.id.et_phone);
		accountNum = PreferencesUtil.getString(this,
				PreferencesUtil.WLAN_PHONENUM, null);

		// Prefills only when a stored number exists, placing the cursor after it.
		if (!TextUtils.isEmpty(accountNum) && accountNum != null) {
			String phoneText = getResources().getString(R.string.string_feedback_mobile) + accountNum;
			etPhone.setText(phoneText);
			etPhone.setSelection(phoneText.length());
		}

		etPhone.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听到的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置
			private final int charMaxNum = 11;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = etPhone.getSelectionStart();
				editEnd = etPhone.getSelectionEnd();
				// When the text grows past 11 characters (not counting the prefix), the range
				// ending at the cursor and starting one character before it is deleted. The text
				// is then reset and the cursor put back at the saved start.
				String prefix = getResources().getString(R.string.string_feedback_mobile);
				if (temp.length() > charMaxNum + (temp.toString().contains(prefix) ? prefix.length() : 0)) {
					toast.setText(getResources().getString(R.string.string_login_phone_length));
					toast.show();
					// Example without the prefix: typing a 12th digit at the end leaves the cursor
					// at 12, so delete(11, 12) removes that digit. setText fires this watcher
					// again, but the text is now within the limit, so it does not loop.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					etPhone.setText(s);
					etPhone.setSelection(tempSelection);
				}
			}
		});
	}
	
	private void showLoading(String msg) {
		// Stores the dialog so hideLoading can dismiss it when the reply arrives.
		dialog = Utility.showLoadingDialog(instance, msg);
		dialog.show();
	}

	@Override
	void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_back_img:
			customFinish();
			break;
		// setChecked already fires the listener from initCheckBox, so the explicit add or remove
		// here repeats it and changes nothing further.
		case R.id.RelativeLayout1:
			if (checkBox1.isChecked() == true) {
				checkBox1.setChecked(false);
				select.remove(item[0]);
			} else {
				checkBox1.setChecked(true);
				select.add(item[0]);
			}
			break;
		case R.id.RelativeLayout2:
			if (checkBox2.isChecked() == true) {
				checkBox2.setChecked(false);
				select.remove(item[1]);

			} else {
				checkBox2.setChecked(true);
				select.add(item[1]);
			}
			break;
		case R.id.RelativeLayout3:
			if (checkBox3.isChecked() == true) {
				checkBox3.setChecked(false);
				select.remove(item[2]);
			} else {
				checkBox3.setChecked(true);
				select.add(item[2]);
			}
			break;
		case R.id.RelativeLayout4:
			if (checkBox4.isChecked() == true) {
				checkBox4.setChecked(false);
				select.remove(item[3]);
			} else {
				checkBox4.setChecked(true);
				select.add(item[3]);
			}
			break;
		case R.id.RelativeLayout5:
			if (checkBox5.isChecked() == true) {
				checkBox5.setChecked(false);
				select.remove(item[4]);
			} else {
				checkBox5.setChecked(true);
				select.add(item[4]);
			}
			break;
		case R.id.RelativeLayout7:
			// Repeats the checkBox7 listener's effects, because a row tap toggles the box through
			// setChecked.
			if (checkBox7.isChecked() == true) {
				checkBox7.setChecked(false);
				etContent.setFocusable(false);
				etContent.setFocusableInTouchMode(false);
				etContent.setText("");
				isCheck = false;
			} else {
				checkBox7.setChecked(true);
				etContent.setFocusableInTouchMode(true);
				etContent.setFocusable(true);
				etContent.requestFocus();
				isCheck = true;
			}
			break;
		case R.id.tv_send:
			// The first failed check shows its toast and stops the send. The checks run in order:
			// empty phone, free text over 500 characters, invalid prefixed phone, invalid plain
			// phone, free text enabled but empty, and finally no ticked item and no text.
			if (TextUtils.isEmpty(etPhone.getText().toString())) {
				toast.setText(getResources().getString(
						R.string.string_feedback_mobile_hint));
				toast.show();
			} else if (etContent.getText().toString().length() > 500) {
				toast.setText(getResources().getString(
						R.string.string_feedback_content_text));
				toast.show();
			} else if (etPhone.getText().toString().contains(getResources().getString(R.string.string_feedback_mobile))
					&& !Utility.isPhoneMatches(etPhone.getText().toString()
					.substring(5))) {
				toast.setText(getResources().getString(
						R.string.string_feedback_mobile_text));
				toast.show();
			} else if (!etPhone.getText().toString().contains(getResources().getString(R.string.string_feedback_mobile))
					&& !Utility.isPhoneMatches(etPhone.getText().toString())) {
				toast.setText(getResources().getString(
						R.string.string_feedback_mobile_text));
				toast.show();
			} else if (isCheck == true
					&& TextUtils.isEmpty(etContent.getText().toString())) {
				toast.setText(getResources().getString(
						R.string.string_feedback_content_text));
				toast.show();
			} else if (select.isEmpty()
					&& etContent.getText().toString().equals("")) {
				toast.setText(getResources().getString(
						R.string.string_feedback_content_select));
				toast.show();
			} else {
				// The dialog is shown before the request is queued, so it already exists when a
				// reply callback hides it.
				showLoading("提交信息，发送请求当中...");
				feedBackSend();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.LOGI(TAG, "FeedbackActivity");
		// The layout must be set before initView, which looks up every view by id.
		setContentView(R.layout.activity_feedback);
		initView();
	}
}
