/*
 * An ImageView that, from every constructor, sets the login animation as its background and starts
 * it, so the view animates as soon as it is created.
 */
package com.ralderel.jsandfree.ui.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralderel.jsandfree.R;

public class AnimationImageView extends ImageView {
  private AnimationDrawable animationDrawable;

  public AnimationImageView(Context context) {
    super(context);
    init();
  }

  public AnimationImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /** 初始化动画*/
  public void init() {
    showLoading(this);

  }

  /** 展示动画 */
  public void showLoading(ImageView iv) {
    iv.setBackgroundResource(R.anim.login);
    // The cast requires that resource to inflate to an AnimationDrawable; any other drawable
    // throws ClassCastException.
    animationDrawable = (AnimationDrawable) iv.getBackground();
    animationDrawable.start();

  }

}
