package com.welbelix.learn_note_app.uicontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.ui.helper.DensityUtil;

// 带标题的开关行. 点击整行切换开关并通知监听者; setChecked 只改状态, 不通知
public class SwitchListItem extends LinearLayout {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view);
    }

    TextView titleView;
    Switch switchView;
    OnCheckedChangeListener listener = null;

    public SwitchListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dp2px(context, 12);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(DensityUtil.dp2px(context, 44));

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFF333333);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // 开关本身不接收点击, 由整行处理
        switchView = new Switch(context);
        switchView.setClickable(false);
        switchView.setFocusable(false);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!isChecked());
                if (listener != null) {
                    listener.onCheckedChanged(SwitchListItem.this);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }
}
