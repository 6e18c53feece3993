/*
 * Shows a list of resolved activities so the user can pick the app that opens an intent. Callers
 * fill the dialog through builderTitle() and builderContent() and set the intent with setIntent().
 * Tapping a row can store that app's package as the default, starts the intent in that package,
 * and closes the dialog.
 */
package com.ralderel.jsandfree.common.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.control.adapter.BrowerListAdapter;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;

import java.util.List;

public class BrowerListDialog extends BaseDialog{

	TextView title;
	ListView content;
	BrowerListAdapter adapter;
	CheckBox mCheckBox;
	Intent intent=null;

	public BrowerListDialog(Context ctx) {
		super(ctx);
		// Overrides BaseDialog's non-cancelable default so the back key closes the list, and lets
		// the height wrap the list instead of using a fixed fraction of the screen.
		dialog.setCancelable(true);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (int) (Utility.getDisplayWidth(ctx) / 1.08);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
	}

	public void builderContent(List<ResolveInfo> data) {
		adapter.addDatas(data);
		adapter.notifyDataSetChanged();
	}

	public void builderTitle(String t) {
		title.setText(t);
	}


	@Override
	protected View initView() {
		 View view = mLayoutInflater.inflate(R.layout.brower_list_dialog, null);
		 title = (TextView)view.findViewById(R.id.brower_dialog_title);
		 content = (ListView)view.findViewById(R.id.brower_dialog_content);
		 content.setOnItemClickListener(new ItemClickListener());
		 adapter = new BrowerListAdapter(context);
		 content.setAdapter(adapter);
		 mCheckBox=(CheckBox)view.findViewById(R.id.brower_dialog_checkbox);
		 return view;
	}
	class ItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			ResolveInfo ri=adapter.getData(position);
			// With the checkbox ticked, the chosen package is saved under DEFAULT_BROWER before
			// anything is launched.
			if(mCheckBox.isChecked()){
				PreferencesUtil.setString(context,
						PreferencesUtil.DEFAULT_BROWER, ri.activityInfo.packageName, null);
			}
			
			// If setIntent() was never called, nothing is launched, but the dialog still closes
			// below.
			if(intent!=null){
				intent.setPackage(ri.activityInfo.packageName);
				context.startActivity(intent);
			}
			
			getDialog().dismiss();

		}

	}
	public void setIntent(Intent intent){
		this.intent=intent;
	}
}
