/*
 * Drives FeedbackActivity against the stub server. Tapping a row ticks its item, the phone field
 * must be filled, and a send posts the ticked items with the number. The posted body is checked in
 * the server's printed output, where content lists each ticked item's text followed by a comma, in
 * row order, and email is null.
 */
package com.ralderel.jsandfree.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.Stub;
import com.ralderel.jsandfree.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈：勾选两项加手机号提交到桩服务器；未填手机号时提示。 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Before
	public void setUp() {
		Stub.start();
	}

	@Test
	public void emptyPhoneShowsHint() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// One item is ticked, so the only thing missing is the phone number.
		feedback.findViewById(R.id.RelativeLayout1).performClick();
		feedback.findViewById(R.id.tv_send).performClick();
		assertEquals(feedback.getString(R.string.string_feedback_mobile_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoItemsAndPhonePosted() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.RelativeLayout1).performClick();
		feedback.findViewById(R.id.RelativeLayout2).performClick();
		((TextView) feedback.findViewById(R.id.et_phone)).setText("13700000005");
		feedback.findViewById(R.id.tv_send).performClick();
		String success = feedback.getString(R.string.string_feedback_success_text);
		// String.valueOf turns a missing toast into the text null instead of throwing, so polling
		// continues until the success text appears.
		Stub.waitUntil(() -> success.contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Row 1 comes before row 2, each followed by a comma, e.g. a,b, for items a and b.
		String content = feedback.getString(R.string.string_feedback_down) + ","
				+ feedback.getString(R.string.string_feedback_connect) + ",";
		Stub.waitUntil(() -> Stub.printed("\"content\": \"" + content + "\", \"email\": null, \"mobile\": \"13700000005\""));
	}

	@Test
	public void itemUntickedOnItsCheckboxIsNotPosted() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.RelativeLayout1).performClick();
		// Tapping the row ticks item 1 and tapping its checkbox unticks it again, so only item 2's
		// text is posted.
		feedback.findViewById(R.id.checkbox1).performClick();
		feedback.findViewById(R.id.RelativeLayout2).performClick();
		((TextView) feedback.findViewById(R.id.et_phone)).setText("13700000006");
		feedback.findViewById(R.id.tv_send).performClick();
		String content = feedback.getString(R.string.string_feedback_connect) + ",";
		Stub.waitUntil(() -> Stub.printed("\"content\": \"" + content + "\", \"email\": null, \"mobile\": \"13700000006\""));
	}

	@Test
	public void editingThePrefilledNumberDeletesNothingElse() {
		PreferencesUtil.setString(RuntimeEnvironment.getApplication(), "WLAN_PHONENUM", "13700000007", null);
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText phone = feedback.findViewById(R.id.et_phone);
		// A stored WLAN_PHONENUM prefills the field as the mobile label followed by the number.
		String prefilled = feedback.getString(R.string.string_feedback_mobile) + "13700000007";
		assertEquals(prefilled, phone.getText().toString());
		// Deleting only the last character must leave the label and the rest of the number intact.
		phone.getText().delete(prefilled.length() - 1, prefilled.length());
		assertEquals(prefilled.substring(0, prefilled.length() - 1), phone.getText().toString());
	}
}
