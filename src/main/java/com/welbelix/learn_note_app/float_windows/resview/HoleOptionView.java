/*
 * Displays a horizontal strip of menu items and a pointer that the caller moves with setProgress.
 * The item under the pointer is highlighted, with a vibration when a new item is entered. show()
 * makes the strip visible and, after layout, records the pointer's travel range and each item's
 * position; isReady reports when that is done. getHitKey then returns the highlighted item's tag,
 * or an empty string.
 */
package com.welbelix.learn_note_app.float_windows.resview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbelix.learn_note_ap2.R;

import app.ui.helper.DensityUtil;
import app.ui.helper.HapticUtil;
import app.ui.helper.MathUtil;

import java.util.ArrayList;

public class HoleOptionView extends RelativeLayout {

    View backView = null;
    View pointer = null;
    float menuWidth = 0;
    float maxTrans = 0;

    LinearLayout menuLayout = null;

    int selectedIndex = -1;

    MenuItem     selectedItem = null;

    /**
     * Cached position and width of one menu child. Selection is stored as the alpha of its
     * content, where fully visible means selected.
     */
    class MenuItem {
        float left = 0;
        float width = 0;

        String tag;
        RelativeLayout itemView;
        LinearLayout content;

        boolean isSelected() {
            return  content.getAlpha() > 0.9f;
        }

        void highlight() {
            content.setAlpha(1.0f);
        }

        void dim() {
            content.setAlpha(0.0f);
        }
    }


    ArrayList<MenuItem> menuItems = new ArrayList<>();

    boolean  ready = false; // 是否准备好了

    public HoleOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void hide() {
        backView.setVisibility(GONE);
    }

    void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_hole_option_view, this);


        backView = findViewById(R.id.id_hole_rele_back);
        pointer  = findViewById(R.id.id_hole_pointer);
        menuLayout = findViewById(R.id.id_hole_layout_menus);

        menuWidth = DensityUtil.dp2px(getContext(), 100);
    }

    void measureMenus() {
        // Each child of the menu layout must be a RelativeLayout with a LinearLayout as its first
        // child and a tag. Positions are read as laid out, so this is only meaningful after
        // layout.
        menuItems.clear();
        MenuItem item;
        View menuItem;

        float left = 0, width = 0;

        for(int i = 0; i < menuLayout.getChildCount(); i++) {
            menuItem = menuLayout.getChildAt(i);

            left = menuItem.getX();
            width = menuItem.getMeasuredWidth();

            item = new MenuItem();
            item.left       = left;
            item.width      = width;
            item.itemView   = (RelativeLayout) menuItem;
            item.content    = (LinearLayout) item.itemView.getChildAt(0);
            item.tag        = menuItem.getTag().toString();

            menuItems.add(item);
        }

    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShowing() {
        return backView.getVisibility() == VISIBLE;
    }

    public void show() {
        ready = false;

        backView.setVisibility(VISIBLE);
        // Posted so the sizes are read once the now-visible view is laid out. Until then ready
        // stays false.
        backView.post(new Runnable() {
            @Override
            public void run() {
                // Pointer travel is the back view's width less 20 dp.
                maxTrans = backView.getMeasuredWidth() - DensityUtil.dp2px(getContext(), 20);
                measureMenus();
                ready = true;
            }
        });
    }

    public void setProgress(float percentage) {
        percentage = MathUtil.clamp(0, 1, percentage);

        // e.g. a maxTrans of 500 with percentage 0.4 gives a transX of 200.
        float transX = percentage * maxTrans; // 比例增长
        Log.d("NetDict", "显示率=" + percentage + "---transX=" + transX + "---=" + maxTrans);

        pointer.setTranslationX(transX);


        // Needs at least one measured item. Left of the first item's edge, any selection is
        // cleared.
        if ( transX < menuItems.get(0).left) { // 起点
            if ( selectedItem != null ) {
                selectedItem.dim();
                selectedItem = null;
            }

            selectedIndex = -1;
            return;
        }

        // 触发点击控制
        MenuItem menuItem;
        for(int i = 0; i < menuItems.size(); i++) {
            menuItem = menuItems.get(i);
            // Edges are exclusive, so a pointer exactly on an item's border counts as outside it.
            if ( transX > menuItem.left && transX < menuItem.left +  menuItem.width) {

                // The highlight and vibration happen only when a new item is entered, not on every
                // move inside it.
                if ( selectedIndex != i ) {

                    if ( selectedItem != null) {
                        selectedItem.dim();
                    }

                    selectedIndex = i;
                    selectedItem = menuItem;
                    menuItem.highlight();
                    HapticUtil.vibrateNormal(getContext());
                }

            } else {
                menuItem.dim(); // 昏暗处理
                if ( selectedIndex == i ) {
                    selectedIndex = -1; // 离开后再滑回来要重新高亮
                }
            }
        }


    }

    public String getHitKey() {
        if ( selectedItem == null ) return "";

        // After the pointer leaves, selectedItem still points at the dimmed item, so its alpha
        // decides whether a key is returned.
        if ( !selectedItem.isSelected()) {
            return "";
        }

        return selectedItem.tag;
    }
}
