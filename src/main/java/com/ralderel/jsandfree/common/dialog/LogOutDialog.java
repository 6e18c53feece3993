/*
 * A logout confirmation dialog from the dialog_logout layout. It shows a caller-set message
 * through setContent() and uses confirm and cancel listeners supplied by the caller. It is sized
 * at display width / 1.08 by display height / 4.5, replacing BaseDialog's default.
 */
package com.ralderel.jsandfree.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.util.Utility;

public class LogOutDialog extends BaseDialog {
	
	private TextView confirm, cancel, content, mark;

	@SuppressWarnings("deprecation")
	public LogOutDialog(Context ctx) {
		super(ctx);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (Utility.getDisplayWidth(ctx) / 1.08);
		params.height = (int) (Utility.getDisplayHeight(ctx) / 4.5);
		dialog.getWindow().setAttributes(params);
	}

	@Override
	protected View initView() {
		View view = mLayoutInflater.inflate(R.layout.dialog_logout, null);
		confirm = (TextView) view.findViewById(R.id.cache_confirm);
		cancel = (TextView) view.findViewById(R.id.cache_cancel);
		content = (TextView) view.findViewById(R.id.cache_dialog_content);
		return view;
	}
	
	public void setContent(String info){
		content.setText(info);
	}
	
	/**
	 * The buttons have no action of their own and the dialog is non-cancelable, so these listeners
	 * must dismiss it.
	 */
	public void builderConfirmListener(View.OnClickListener l) {
		confirm.setOnClickListener(l);
	}

	public void builderCancelListener(View.OnClickListener l) {
		cancel.setOnClickListener(l);
	}

}
