// Stand-in for me.ibrahimsn:SmoothBottomBar (not served by any registry): a row whose child views (from the
// layout) are the items; tapping the child at position i calls onItemSelect(i).
package me.ibrahimsn.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SmoothBottomBar extends LinearLayout {
    private OnItemSelectedListener listener;

    public SmoothBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelect(indexOfChild(v));
                }
            }
        });
    }
}
