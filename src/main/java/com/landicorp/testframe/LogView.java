package com.landicorp.testframe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 测试界面的日志框：逐行显示测试输出。
 */
public class LogView extends TextView {

    public LogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
