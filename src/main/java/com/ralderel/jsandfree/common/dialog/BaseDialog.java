/*
 * Wraps an Android Dialog that has no title bar, cannot be cancelled by default, and takes its
 * content from the subclass's initView(). The constructor sets context and inflater first, builds
 * the view through initView(), attaches it, and then sizes the window.
 */
package com.ralderel.jsandfree.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.util.Utility;

public abstract class BaseDialog {
	
	    protected Dialog dialog;
	    protected Context context;
	    protected LayoutInflater mLayoutInflater;


	    public BaseDialog(Context context) {
	        this(context, R.style.dialog);
	    }

	    public BaseDialog(Context context, int theme) {
	        this(context, theme, 0, 0);
	    }

	    public BaseDialog(Context ctx, int theme, int width, int height) {
	        context = ctx;
	        mLayoutInflater = LayoutInflater.from(context);
	        dialog = new Dialog(context, theme);
	        // initView() runs before any subclass field initializers, so a subclass field assigned
	        // inside initView() must not also have an initializer.
	        View layout = initView();

	        WindowManager.LayoutParams params;

	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setCancelable(false);
	        dialog.setContentView(layout);
	        params = dialog.getWindow().getAttributes();


	        // Both sizes must be nonzero to be used; otherwise a 1080x1920 screen gives 1080/1.08
	        // = 1000 by 1920/3.7 = 518 pixels.
	        if (width != 0 && height != 0) {
	            params.width = width;
	            params.height = height;
	        } else {
	            params.width = (int) (Utility.getDisplayWidth(ctx) / 1.08);
	            params.height = (int) (Utility.getDisplayHeight(ctx) / 3.7);
	        }
	        dialog.getWindow().setAttributes(params);
	    }
	    
	    public Dialog getDialog() {
	        return dialog;
	    }
	    
	    abstract protected View initView();

}
