/*
 * Option picker on a dimmed backdrop. The constructor builds a white card 240dp wide whose first
 * child is the title, and each showOptions call rebuilds the rows after it. The card is clickable
 * itself, so only clicks outside it reach the backdrop listener that hides the view.
 */
package com.welbelix.learn_note_app.uicontrol;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.helper.DensityUtil;
import app.ui.helper.DrawableFactory;
import callback.ActionCallback;

// 选项列表弹层: showOptions 显示标题和选项, 点中一项后隐藏并把该项下标交给回调; 点背景只隐藏
public class OptionSelectView extends FrameLayout {
    LinearLayout listLayout;
    TextView titleView;

    public OptionSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        // A clickable backdrop stops touches from passing to the views below.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // The clickable card swallows taps that miss a row, so the backdrop's hide listener never
        // sees them.
        listLayout.setClickable(true);
        listLayout.setBackground(DrawableFactory.createRoundedDrawable(DensityUtil.dp2px(context, 8), 0xFFFFFFFF, 0, 0));
        int pad = DensityUtil.dp2px(context, 8);
        listLayout.setPadding(pad, pad, pad, pad);
        LayoutParams params = new LayoutParams(DensityUtil.dp2px(context, 240), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(listLayout, params);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(pad, pad, pad, pad);
        listLayout.addView(titleView);

        setVisibility(GONE);
    }

    public void showOptions(String title, String[] names, int selIndex, final ActionCallback callback) {
        titleView.setText(title);
        // Removes every row except the title at index 0; if only the title is present, the count
        // is 0 and nothing is removed.
        listLayout.removeViews(1, listLayout.getChildCount() - 1);
        int pad = DensityUtil.dp2px(getContext(), 10);
        // A selIndex outside the range of names highlights no row.
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(names[i]);
            item.setPadding(pad, pad, pad, pad);
            // 当前选中项用主题色和粗体区分
            item.setTextColor(i == selIndex ? 0xFF3F51B5 : 0xFF333333);
            item.setTypeface(i == selIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                    // Hides the view first, then reports the chosen index under the key select.
                    callback.onAction("select", index);
                }
            });
            listLayout.addView(item);
        }
        setVisibility(VISIBLE);
    }
}
