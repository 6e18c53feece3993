/*
 * A two-button confirm/cancel dialog built from the dialog_cache layout. Callers attach the click
 * handlers with the builder methods before showing getDialog().
 */
package com.ralderel.jsandfree.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.util.Utility;

public class CacheDialog extends BaseDialog{

	private TextView confirm;
	private TextView cancel;
	
	@SuppressWarnings("deprecation")
	public CacheDialog(Context ctx) {
		super(ctx);
		// Replaces BaseDialog's default height: on a 1920-pixel-tall screen, 1920/4.5 gives 426
		// pixels instead of 518.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (Utility.getDisplayWidth(ctx) / 1.08);
		params.height = (int) (Utility.getDisplayHeight(ctx) / 4.5);
		dialog.getWindow().setAttributes(params);
		
	}
	
	@Override
	protected View initView() {
		View view = mLayoutInflater.inflate(R.layout.dialog_cache, null);
		confirm = (TextView) view.findViewById(R.id.cache_confirm);
		cancel = (TextView) view.findViewById(R.id.cache_cancel);
		return view;
	}
	
	/**
	 * Neither button closes the dialog on its own, and BaseDialog makes it non-cancelable, so the
	 * listener has to dismiss it.
	 */
	public void builderConfirmListener(View.OnClickListener l) {
		confirm.setOnClickListener(l);
	}

	public void builderCancelListener(View.OnClickListener l) {
		cancel.setOnClickListener(l);
	}
}
