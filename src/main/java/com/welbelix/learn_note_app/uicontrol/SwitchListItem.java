/*
 * A list row that appends a Switch and makes the whole row the click target. The switch holds the
 * only copy of the checked state, and isChecked and setChecked read and write it directly.
 */
package com.welbelix.learn_note_app.uicontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

// 带标题的开关行 (值的位置是开关). 点击整行切换开关并通知监听者; setChecked 只改状态, 不通知
public class SwitchListItem extends ClickableListItem {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view);
    }

    Switch switchView;
    OnCheckedChangeListener listener = null;

    public SwitchListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 开关本身不接收点击, 由整行处理
        switchView = new Switch(context);
        // Without these, the Switch would take the tap itself and flip without the row's listener
        // ever running.
        switchView.setClickable(false);
        switchView.setFocusable(false);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is flipped before notifying, so a listener calling isChecked on the
                // row sees the new state.
                setChecked(!isChecked());
                if (listener != null) {
                    // The listener receives the row, not the inner Switch.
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
