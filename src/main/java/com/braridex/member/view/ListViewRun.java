package com.braridex.member.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ScrollView中显示全部行的ListView (its height can also be set by CommonMethod.setListViewHeightBasedOnChildren).
 */
public class ListViewRun extends ListView {

    public ListViewRun(Context context) {
        super(context);
    }

    public ListViewRun(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewRun(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
