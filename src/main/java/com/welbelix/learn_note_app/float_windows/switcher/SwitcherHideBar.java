/*
 * Shows a bar docked to the left or right edge of a RelativeLayout parent, plus a separate
 * transparent overlay window laid over it that takes the touches. setDirection places the bar and
 * posts showBar. On its first run showBar creates the overlay from the bar's screen location and
 * measured height; after that it only moves the overlay. Dragging on the overlay moves the bar
 * vertically and nudges the inner back bar sideways. A sideways pull past the threshold, released,
 * hides both views and sends "show_view" through store, so store must be assigned before a drag
 * completes.
 */
package com.welbelix.learn_note_app.float_windows.switcher;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.uicontrol.LinearLayoutEx;

import app.ui.helper.DensityUtil;
import app.ui.helper.HapticUtil;
import app.ui.helper.MathUtil;
import plug.PlugContext;

public class SwitcherHideBar extends LinearLayout {
    /**
     * Inner strip that is shifted horizontally by translation, both when docking and while
     * dragging.
     */
    LinearLayoutEx backBar = null;
    public SwitcherHideBar(Context context, AttributeSet attributes) {
        super(context, attributes);
        inflateLayout();
    }

    View hideView = null;
    /**
     * Kept so updatePosition can change x and y on the same params object that was passed to
     * addView.
     */
    WindowManager.LayoutParams hideViewParams = null;
    RelativeLayout.LayoutParams barLayoutParams = null;
    WindowManager windowManager = null;

    // Transparent overlay window placed over the bar that receives the drag gestures
    void addHideView() {
        hideView = new View(getContext());
        hideViewParams = new WindowManager.LayoutParams();
        hideViewParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        hideViewParams.gravity = Gravity.LEFT | Gravity.TOP;
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        hideViewParams.format = PixelFormat.RGBA_8888;
        // Left-docked bars whose screen x is under 100 px put the overlay at 0. Otherwise it sits
        // 25dp right of the bar's left edge. For example, at density 3 a bar at x=900 gives
        // 900+75=975.
        hideViewParams.x = locations[0] < 100 ? 0 : locations[0] + DensityUtil.dp2px(getContext(), 25);
        hideViewParams.y = locations[1];
        hideViewParams.width = DensityUtil.dp2px(getContext(), 30);
        // Height is set only here, from the measured height at creation. updatePosition moves the
        // overlay but never resizes it.
        hideViewParams.height = getMeasuredHeight();
        // Not focusable and not touch-modal, so key input and touches outside the 30dp strip still
        // reach the windows underneath.
        hideViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(hideView, hideViewParams);
        hideView.setOnTouchListener(new TouchDragListener());
    }
    public void removeHideView() {
        if (hideView != null) {
            windowManager.removeView(hideView);
            hideView = null;
        }
    }

    public PlugContext store = null;
    /**
     * Requires addHideView to have run, because it dereferences both hideView and store.
     */
    void hideBar() {
        setVisibility(GONE);
        hideView.setVisibility(GONE);
        store.sendEvent("show_view", "");
    }

    void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_switcher_hidebar, this);
        backBar = findViewById(R.id.id_switcher_hidebar_back);
    }
    /**
     * The first call creates the overlay. Later calls reuse it, moving it to the bar's current
     * location and making it visible again.
     */
    void showBar() {
        if (hideView == null) {
            addHideView();
            return;
        }
        updatePosition();
        hideView.setVisibility(VISIBLE);
    }
    String direction = "";
    void setDirection(final String direction)
    {
        Log.d("NetDict", "触发停靠=" + direction);
        this.direction = direction;
        // Cached on the first call, so the parent must be a RelativeLayout for the cast to
        // succeed. Later vertical drags edit this same object.
        if (barLayoutParams == null) {
            barLayoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        }
        // Both edge rules are cleared first so that switching sides never leaves the bar aligned
        // to both edges.
        barLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        barLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        LayoutParams backBarParams = (LayoutParams)backBar.getLayoutParams();
        // A zero margin is treated as unset and replaced with 200dp. A bar dragged exactly to the
        // top therefore jumps back down on the next call.
        if (barLayoutParams.topMargin == 0) {
            barLayoutParams.topMargin = DensityUtil.dp2px(getContext(), 200);
        }
        // Any string other than "left" or "right" adds no edge rule and leaves the back bar's
        // translation as it was.
        if (direction.equals("left")) {
            barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            backBar.setTranslationX(0);
            backBar.setTranslationX(0- DensityUtil.dp2px(getContext(), 25));
        } else if (direction.equals("right")) {
            barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            backBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            backBar.setTranslationX(DensityUtil.dp2px(getContext(), 25));
        }
        backBar.setLayoutParams(backBarParams);
        setVisibility(VISIBLE);
        setLayoutParams(barLayoutParams);
        // Deferred to after layout so that getLocationOnScreen and getMeasuredHeight reflect the
        // newly applied rules.
        post(new Runnable() {
            @Override
            public void run() {
                showBar();

            }
        });
    }
    void updatePosition() {
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        hideViewParams.x = locations[0] < 100 ? 0 : locations[0] + DensityUtil.dp2px(getContext(), 25);
        hideViewParams.y = locations[1];
        windowManager.updateViewLayout(hideView, hideViewParams);
    }
    class TouchDragListener implements OnTouchListener {
        float downX = 0;
        float downY = 0;
        int downTopMargin = 0;
        float downTranslationX = 0;
        boolean dragged = false;
        /**
         * If the drag never crossed the threshold, the back bar snaps back to its translation at
         * touch-down. The overlay is then realigned, since the vertical move shifted the bar while
         * the overlay stayed where it was.
         */
        void finishDrag() {
            if (!dragged) {
                updatePosition();
                backBar.setTranslationX(downTranslationX);
                return;
            }
            hideBar();

        }
        /**
         * The visible shift is clamped to 20dp, toward the screen centre only: 0..20dp when docked
         * left, -20dp..0 otherwise. The threshold test uses the raw, unclamped offset in pixels.
         * At density 3 an offsetX of 150 shows a 60 px shift and sets dragged.
         */
        void moveBar(float offsetX) {
            float trueOffset = 0;
            if (direction.equals("left")) {
                trueOffset = MathUtil.clamp(0, DensityUtil.dp2px(getContext(), 20), offsetX);
            } else {
                trueOffset = MathUtil.clamp(0 - DensityUtil.dp2px(getContext(), 20), 0, offsetX);
            }

            backBar.setTranslationX(downTranslationX + trueOffset);
            // Dropping back under 100 px clears dragged, so releasing there cancels the hide. The
            // vibration fires only on the transition into the dragged state.
            if (Math.abs(offsetX) > 100) {
                if (dragged == false) {
                    dragged = true;
                    HapticUtil.vibrateNormal(getContext());
                }
            } else {
                if (dragged) {
                    dragged = false;
                }
            }
        }
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finishDrag();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are used because the overlay itself does not move
                    // during the drag.
                    float moveX = motionEvent.getRawX() - downX;
                    float moveY = motionEvent.getRawY() - downY;
                    // Vertical movement is applied directly to the bar's top margin, relative to
                    // its value at touch-down.
                    barLayoutParams.topMargin = downTopMargin + (int)moveY;
                    setLayoutParams(barLayoutParams);
                    moveBar(moveX);
                    break;
                // Records the starting point and resets dragged, so each gesture is judged on its
                // own.
                case MotionEvent.ACTION_DOWN:
                    dragged = false;
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    downTopMargin = barLayoutParams.topMargin;
                    downTranslationX = backBar.getTranslationX();
                    break;
            }
            return false;
        }
    }

}
