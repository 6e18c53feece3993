/*
 * A message dialog with one confirm button, inflated from dialog_error. builderContent() sets the
 * message text and builderConfirmListener() sets the button's action.
 */
package com.ralderel.jsandfree.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.util.Utility;

public class ErrorDialog extends BaseDialog {

	TextView content;
	TextView confirm;
	@SuppressWarnings("deprecation")
	public ErrorDialog(Context ctx) {
		super(ctx);
		// Uses display width / 1.08 by display height / 4.5, replacing BaseDialog's default size.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (Utility.getDisplayWidth(ctx) / 1.08);
		params.height = (int) (Utility.getDisplayHeight(ctx) / 4.5);
		dialog.getWindow().setAttributes(params);

	}
	
	@Override
	protected View initView() {
		 View view = mLayoutInflater.inflate(R.layout.dialog_error, null);
		 content = (TextView) view.findViewById(R.id.error_dialog_content);
		 confirm = (TextView) view.findViewById(R.id.error_dialog_confirm);
		return view;
	}

	public void builderContent(String t) {
		content.setText(t);
	}

	public void builderTitle(String str) {
		
	}

	/**
	 * The button has no built-in action and the back key is disabled, so this listener has to
	 * dismiss the dialog.
	 */
	public void builderConfirmListener(View.OnClickListener l) {
		confirm.setOnClickListener(l);
	}
}
