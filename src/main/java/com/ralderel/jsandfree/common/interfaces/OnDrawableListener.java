/*
 * Two view callbacks: addView registers a view, changeBack acts on one.
 */
package com.ralderel.jsandfree.common.interfaces;

import android.view.View;

public interface OnDrawableListener {
    public void addView(View v);
    
    public void changeBack(View v);
    
}
