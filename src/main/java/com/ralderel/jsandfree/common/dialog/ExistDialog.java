/*
 * An exit confirmation dialog that also carries a checkbox for whether notifications are wanted.
 * The box starts from the IS_NEED_NOTIFICATION flag in the ANDFREE_SP_MAIN preferences. Each click
 * writes the flipped value back right away, independent of the confirm and cancel listeners the
 * caller supplies.
 */
package com.ralderel.jsandfree.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;

public class ExistDialog extends BaseDialog implements View.OnClickListener {
	
	private TextView confirm, cancel;
	private CheckBox mCheckBox;
	// set from initView() during the super constructor, so no initializer here
	boolean needNotifi;

	
	@SuppressWarnings("deprecation")
	public ExistDialog(Context ctx) {
		super(ctx);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (Utility.getDisplayWidth(ctx) / 1.08);
		params.height = (int) (Utility.getDisplayHeight(ctx) / 4.5);
		dialog.getWindow().setAttributes(params);
	}
	
	@Override
	protected View initView() {
		View view = mLayoutInflater.inflate(R.layout.dialog_exist, null);
		confirm = (TextView) view.findViewById(R.id.cache_confirm);
		cancel = (TextView) view.findViewById(R.id.cache_cancel);
		mCheckBox = (CheckBox) view.findViewById(R.id.message_checkbox);
		mCheckBox.setOnClickListener(this);
		//是否需要消息提示
		needNotifi = PreferencesUtil.isNeedNotification(context, PreferencesUtil.IS_NEED_NOTIFICATION, PreferencesUtil.ANDFREE_SP_MAIN);
		// Works the same as setChecked(needNotifi), so the box and the field start out matching.
		if(needNotifi){
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}
		return view;
	}

	public void builderConfirmListener(View.OnClickListener l) {
		confirm.setOnClickListener(l);
	}

	public void builderCancelListener(View.OnClickListener l) {
		cancel.setOnClickListener(l);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_checkbox:
			// Flips based on the cached field rather than the box's own state. Every click both
			// toggles the box and runs this branch, so the two stay equal; for example, true
			// becomes false in both the stored preference and the field.
			if(needNotifi){
				PreferencesUtil.setBoolean(context, PreferencesUtil.IS_NEED_NOTIFICATION, false, PreferencesUtil.ANDFREE_SP_MAIN);
				needNotifi = false;
			} else {
				PreferencesUtil.setBoolean(context, PreferencesUtil.IS_NEED_NOTIFICATION, true, PreferencesUtil.ANDFREE_SP_MAIN);	
				needNotifi = true;
			}
			
			break;

		default:
			break;
		}
		
	}
}
