/*
 * A ViewPager subclass that layout XML can inflate through its two-argument constructor.
 */
package com.mivorio.dev680484.app696229;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {
    Parcelable cachedState;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
