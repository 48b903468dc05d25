/*
 * A LinearLayout that Picasso can use as a load target, so a downloaded bitmap becomes this view's
 * background drawable.
 */
package com.ralderel.app.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class LinearLayoutImage extends LinearLayout implements Target {
	
	/**
	 * Kept from each constructor so that onBitmapLoaded can reach resources when it wraps the
	 * bitmap.
	 */
	Context mContext;

	public LinearLayoutImage(Context context) {
		super(context);
		mContext = context;
	}

	public LinearLayoutImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public LinearLayoutImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * On failure the view keeps whatever background it already had.
	 */
	@Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Passing resources sets the drawable's density from the display, which the bitmap is
        // scaled by.
        this.setBackgroundDrawable(new BitmapDrawable(this.mContext.getResources(), bitmap));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

}
