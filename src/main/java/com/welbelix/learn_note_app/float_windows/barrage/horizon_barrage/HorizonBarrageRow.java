/*
 * Runs one horizontal lane of the barrage. The row itself slides left through translationX in an
 * endlessly restarting linear animation, and word bubbles are children at fixed left margins, so
 * they scroll with it. canAcceptWord tells a caller whether addWord may place the next word.
 * addWord puts a new or recycled BarrageItemView at the container's right edge, and scrollX,
 * offsetSum and lastItemWidth carry the lane's progress between these calls until each restart
 * clears them. Events arriving through PlugContext pause, resume, dim or restyle the lane. Touch
 * input comes through a separate, nearly transparent overlay window over the lane, whose listener
 * turns gestures into taps, double taps, drags and two-finger long presses.
 */
package com.welbelix.learn_note_app.float_windows.barrage.horizon_barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.welbelix.learn_note_app.float_windows.barrage.BarrageContainer;
import com.welbelix.learn_note_app.float_windows.barrage.barrageItem.BarrageItemView;

import app.ui.helper.AnimUtil;
import app.ui.helper.DensityUtil;
import app.ui.helper.HapticUtil;

import callback.BarrageContract;

import model.WordItem;
import plug.PlugContext;

import java.util.ArrayList;

public class HorizonBarrageRow extends RelativeLayout implements BarrageContract {
    PlugContext barrageContext;
    ObjectAnimator animator = null;
    /**
     * Counts animation frames so that scrollX is refreshed only on every 100th update.
     */
    int updateCount = 0;// 位移计算用的
    /**
     * Last sampled translationX (zero or negative); it can lag the real position by up to 100
     * frames, except right after addWord sets it.
     */
    float scrollX = 0;// 位移计算用的
    /**
     * Left margin of the most recently added word in row coordinates; width reports from items in
     * this lane add their offset to it.
     */
    float offsetSum = 0; // 弹幕间距计算用的
    /**
     * Width of the most recently added word; canAcceptWord uses offsetSum + lastItemWidth as the
     * right end of the lane's last bubble.
     */
    float lastItemWidth = 0; // 弹幕间距计算用的
    View touchMask = null;
    BarrageItemView touchedItem = null;
    int slot = 0;
    /**
     * Shared by all taps on this row; handleTap compares against it to detect double taps within
     * 300 ms.
     */
    private long lastTapTime = 0;// 上一次单击时间
    /**
     * Set by a double tap so the pending single-tap runnable from the first tap does nothing.
     */
    private boolean doubleTapHandled = false;// 双击已处理标注，用于取消延迟单击
    boolean dragging = false;// 拖动标注
    int pipeIndex; // 这个通过构造函数传入就好了
    BarrageContainer container = null;

    public HorizonBarrageRow(PlugContext barrageContext, int pipeIndex, BarrageContainer container) {
        super(barrageContext.context);
        this.barrageContext = barrageContext;
        this.pipeIndex = pipeIndex;
        this.container = container;
        init();
    }

    /**
     * Converts the container's right edge into row coordinates. The row is shifted by
     * translationX, so with translationX -500 and a container 1000 px wide, the new item's
     * leftMargin becomes 1500.
     */
    public void addWord(WordItem userWord) {
        float translationX = getTranslationX();
        scrollX = translationX;
        float itemLeft = -translationX;
        itemLeft = itemLeft + container.getContainerWidth();// 新弹幕从容器右边缘进入
        offsetSum = itemLeft;

        // 默认宽度150dp，测量后再更新
        lastItemWidth = DensityUtil.dp2px(getContext(), 150);
        // 从缓存拿弹幕
        BarrageItemView item = getInvalidBarrage();
        if (item != null) {
            Log.d("NetDict", "从缓存获取弹幕");
            LayoutParams lp = (LayoutParams) item.getLayoutParams();
            lp.leftMargin = (int) itemLeft;
            item.setLayoutParams(lp);
        } else {
            item = new BarrageItemView(getContext(), barrageContext);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) itemLeft;
            addView(item, lp);
        }
        // Order matters: bind sets the word and resets the tap count before applyStyle picks a
        // style from the word. Alpha, scale and translationY are reset because a recycled view may
        // have been faded, scaled or moved.
        item.bind(userWord);
        item.setPipeIndex(pipeIndex);
        item.setAlpha(1);
        item.setScaleX(1);
        item.setScaleY(1);
        item.setTranslationY(0);// 复用的弹幕先统一重置一次
        item.applyStyle();
        // 重置布局后再获取布局宽度
        BarrageItemView measuredItem = item;
        // Posted so that it runs after the new text and style have been laid out.
        item.post(new Runnable() {
            @Override
            public void run() {
                lastItemWidth = measuredItem.getMeasuredWidth();
            }
        });
    }

    /**
     * Builds the lane animator from translationX 0 to -pipeDistance. init starts it, and onEvent
     * assumes it exists.
     */
    void startAnimation() {
        int speed = barrageContext.getInt("moveSpeed", 30);
        // 单程时间 = 距离 / 宽度 * 速度
        int duration = (int) (container.getPipeDistance() / container.getContainerWidth() * (speed * 1000));
        animator = ObjectAnimator.ofFloat(this, "translationX", 0, -container.getPipeDistance());
        // 偶数弹道速度快一些，错开弹道
        if (pipeIndex % 2 == 0) {
            duration = (int) (duration * 0.7f);
        }
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        // With RESTART, each pass jumps the row back to translationX 0.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                Log.d("NetDict", "动画重复执行" + pipeIndex);
                // 每轮重新开始时清空弹幕和间距计算
                removeAllViews();
                offsetSum = 0;
                lastItemWidth = 0;
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 每100次更新记录一次位移
                updateCount++;
                // Sampling every 100 frames keeps the hot update path cheap, at the cost of the
                // lag noted on scrollX.
                if (updateCount >= 100) {
                    scrollX = getTranslationX();
                    updateCount = 0;
                }
            }
        });
        AnimUtil.applyDurationScale(animator);
    }

    @Override
    public boolean onEvent(String event, String action) {
        // Always returns false. Besides the lane's own events, style keys are forwarded to the
        // children, and update_barrage_trans carries width changes sent by items.
        switch (event) {
            case "cmd_auto_play_start":
                animator.pause();
                break;
            case "cmd_auto_play_word_finish":
                animator.resume();
                break;
            // Dims the lane and removes its touch overlay until cmd_pipe_enable arrives.
            // TouchListener.pauseTouch sends this pair 2 s apart.
            case "cmd_pipe_disable":
                this.setAlpha(0.5f);
                touchMask.setVisibility(GONE);
                break;
            case "cmd_pipe_enable":
                this.setAlpha(1);
                // The overlay only comes back if the lane is visible and touch is enabled
                // globally.
                if (getVisibility() == VISIBLE) showTouchMaskIfEnabled();
                break;
            // Sent through barrageContext when a finger lands on a bubble, freezing the lane so
            // the bubble stays under the finger.
            case "barrage_touch_down":
                animator.pause();
                break;
            case "barrage_touch_up":
                animator.resume();
                break;
            case "hide_runing":
                animator.pause();
                this.setVisibility(INVISIBLE);
                touchMask.setVisibility(GONE);
                break;
            case "show_runing":
                animator.resume();
                this.setVisibility(VISIBLE);
                showTouchMaskIfEnabled();
                break;
            case "enableTouch":
                // Follows the global enableTouch switch directly, without regard to the lane's
                // visibility.
                touchMask.setVisibility(barrageContext.getBoolean("enableTouch", true) ? VISIBLE : GONE);
                break;
            // 样式配置变化透传给各个弹幕
            case "radius":
            case "answerShowType":
            case "fontSize":
            case "styleConfig.index":
                notifyItems(event);
                break;
            case "frontBackSpacing":
                // Stored as a pixel-free number from config and added to scrollX in canAcceptWord,
                // so a larger value delays the next word.
                spacing = barrageContext.getInt("frontBackSpacing", 0);
                break;
            case "update_barrage_trans":
                // Only reports carrying this lane's pipeIndex are applied; the check is inside
                // updateItemPositions.
                updateItemPositions(action);
                break;
        }
        return false;
    }

    // 前后弹幕间距
    int spacing = 0;

    // 从缓存拿弹幕
    BarrageItemView getInvalidBarrage() {
        // Returns the first child that is fully transparent or whose right end has scrolled past
        // the lane's visible left edge. For example, leftMargin 200 and width 150 with scrollX
        // -400 gives 350 < 400, so the child is reused. Returns null when no child qualifies.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getAlpha() == 0) {
                return (BarrageItemView) child;
            } else {
                // 判断是离开屏幕也算
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int x = lp.leftMargin;
                // 弹幕离开屏幕后
                if (x + child.getMeasuredWidth() < Math.abs(scrollX)) {
                    return (BarrageItemView) child;
                }
            }
        }
        return null;// 新的弹幕挤进去
    }

    // 查询屏幕中弹幕的方法
    public ArrayList<BarrageItemView> getScreenBarrageItems() {
        // Keeps children whose right end is still past the visible left edge and that are not
        // fully transparent. This also includes bubbles placed to the right that have not yet
        // entered view.
        ArrayList<BarrageItemView> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int x = lp.leftMargin;
            // 还没离开屏幕的弹幕
            if (x + child.getMeasuredWidth() > Math.abs(scrollX)) {
                // 但是少了透明的才好
                if (child.getAlpha() != 0) {
                    views.add((BarrageItemView) child);
                }
            }
        }
        return views;
    }

    /**
     * Same filter as getScreenBarrageItems, mapped to each item's bound word.
     */
    public ArrayList<WordItem> getScreenUserWords() {
        ArrayList<BarrageItemView> barrageItems = getScreenBarrageItems();
        ArrayList<WordItem> items = new ArrayList<>();
        for (int i = 0; i < barrageItems.size(); i++) {
            items.add(barrageItems.get(i).userWord);
        }
        return items;
    }

    /**
     * Adds a separate overlay window over this lane rather than using the row's own touch
     * handling. It must run after layout, since it reads measured sizes and screen positions,
     * which is why init posts it.
     */
    void showTouchMask() {
        touchMask = new View(getContext());
        // The alpha byte is almost zero, so the overlay is effectively invisible while still
        // receiving touches.
        touchMask.setBackgroundColor(Color.parseColor("#01000000"));
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Overlay windows use TYPE_APPLICATION_OVERLAY from Android O onward and TYPE_PHONE before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // 获取位置
        int[] rowLocation = new int[2];
        int[] containerLocation = new int[2];
        getLocationOnScreen(rowLocation);
        container.getLocationOnScreen(containerLocation);
        Log.d("NetDict", "弹道=" + pipeIndex + "----x=" + rowLocation[0] + "---y=" + rowLocation[1] +
                "---getX=" + getX() + "---PivotX=" + getPivotX() + "---getY=" + getY() + "---PivotY=" + getPivotY() +
                "---height="+getMeasuredHeight());
        int realY = containerLocation[1];
        int touchHeight =  DensityUtil.dp2px(getContext(), 25);
        // NOT_FOCUSABLE plus NOT_TOUCH_MODAL let touches outside the strip pass to whatever is
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = containerLocation[0];
        // 触摸层垂直居中于当前弹道
        params.y = realY + (getMeasuredHeight() * pipeIndex + getMeasuredHeight() / 2 - touchHeight / 2);
        params.width = container.getMeasuredWidth();
        params.height =  touchHeight;
        params.format = PixelFormat.RGBA_8888;
        // The overlay lives in WindowManager, not in this row, so destroy has to remove it
        // separately.
        windowManager.addView(touchMask, params);
        // 判断总触摸开关
        boolean enableTouch = barrageContext.getBoolean("enableTouch", true);
        if (!enableTouch) {
            // 隐藏
            touchMask.setVisibility(GONE);
        }
        touchMask.setOnTouchListener(new TouchListener());
    }

    /**
     * Unregisters first so no further events reach a row whose animator and overlay are being torn
     * down.
     */
    public void destroy() {
        barrageContext.removeListener(this);
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        if (touchMask != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(touchMask);
            touchMask = null;
        }
        removeAllViews();
    }

    /**
     * Sets up the lane in a required order: the animator must exist before listener registration,
     * because onEvent dereferences it, and the overlay waits for a layout pass.
     */
    void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        startAnimation();
        animator.start();
        // 监听外界信息
        barrageContext.addListener(this);
        // Reads the initial spacing; later changes arrive through the frontBackSpacing event.
        spacing = barrageContext.getInt("frontBackSpacing", 0);
        // 布局完成后再添加触摸层
        this.post(new Runnable() {
            @Override
            public void run() {
                // 行在此之前已销毁(移出容器)时不再加触摸层
                if (isAttachedToWindow()) showTouchMask();
            }
        });
    }

    // 管理表据此判断该弹道能否放入新词
    public boolean canAcceptWord() {
        // The visible right edge in row coordinates is -(scrollX + spacing) + containerWidth. With
        // scrollX -800, spacing 100 and width 1000, that edge is 1700. A last item at 1500 with
        // width 200 ends at 1700, so a word is accepted.
        float spacedScrollX = scrollX;
        spacedScrollX = spacedScrollX + spacing;
        // 靠近通道尽头时不能再放了
        if (-spacedScrollX + container.getContainerWidth() > container.getPipeDistance() - container.getContainerWidth() / 2.0F) {
            return false;
        }
        // 上一条弹幕已完全进入后才能放
        if (-spacedScrollX + container.getContainerWidth() >= offsetSum + lastItemWidth) {
            return true;
        }
        return false;
    }

    /**
     * Shows the overlay only when the global enableTouch switch allows it; otherwise visibility is
     * left unchanged.
     */
    void showTouchMaskIfEnabled() {
        // 显示状态要基于总配置控制
        boolean enableTouch = barrageContext.getBoolean("enableTouch", true);
        if (enableTouch) {
            touchMask.setVisibility(VISIBLE);
        }
    }

    /**
     * Casts every child; addWord is the only place that adds children, and it only adds
     * BarrageItemView.
     */
    public void notifyItems(String key) {
        // 样式更新依赖各个具体弹幕调用
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ((BarrageItemView) child).onStyleChanged(key);
        }
    }

    // 某条弹幕宽度变化后，把其后方的弹幕一起后移
    void updateItemPositions(String action) {
        // Expects "pipeIndex,leftMargin,offset" as sent by BarrageItemView.onTap; a malformed
        // string throws from split or parsing.
        String info[] = action.split(",");
        int index = Integer.valueOf(info[0]);
        // 只处理本弹道
        if (index != pipeIndex) return;
        float posX = Float.valueOf(info[1]);
        float offset = Float.valueOf(info[2]);
        // Keeps canAcceptWord's notion of the lane's right end in step with widened or narrowed
        // bubbles.
        offsetSum += offset;
        // 遍历后排位置
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RelativeLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = lp.leftMargin;
            // Only items strictly to the right of the resized bubble move. If the bubble at 1500
            // grows by 60, an item at 1800 moves to 1860 and the bubble itself stays put.
            if (left > posX ) {
                lp.leftMargin = (int) (left + offset);
                child.setLayoutParams(lp);
            }
        }
    }

    /**
     * Holds per-gesture state for the overlay; the tap timing fields it shares with the row
     * persist across gestures.
     */
    class TouchListener implements OnTouchListener {
        float downX = 0.f;
        float downY = 0.f;
        float secondX = 0.f;
        float secondY = 0.f;
        boolean secondPointerDone = false;
        long downTime = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only pointers 0 and 1 are handled; a third finger's events return false.
            int index = event.getActionIndex();
            Log.d("NetDict", "当前手指索引=" + index);
            // 只处理第一指和第二指
            if (index == 0) {
                return handleFirstPointer(v, event);
            } else if (index == 1) {
                // 第二指按住超过500ms触发长按事件
                return handleSecondPointer(v, event);
            }
            return false;
        }

        boolean handleFirstPointer(View v, MotionEvent event) {
            // Uses the raw action, so pointer 0 events arrive as plain DOWN, MOVE, UP and CANCEL
            // codes.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float nowX = event.getRawX();
                    float nowY = event.getRawY();
                    float dx = nowX - downX;
                    float dy = nowY - downY;
                    float offset = Math.abs(dx) + Math.abs(dy);
                    // 移动距离小才算点击
                    if (offset < 10) {
                        if (touchedItem != null) {
                            handleTap();
                        }
                    }
                    // 都需要解除暂停
                    barrageContext.sendEvent("barrage_touch_release", "");
                    barrageContext.plugWindow.getWordResView().onSlideRelease();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves over empty lane space are ignored. The first move of a drag loads the
                    // word into the panel, and each move passes the vertical distance from the
                    // press.
                    if (touchedItem == null) return false;
                    float mY = event.getRawY();
                    float offsetY = mY - downY;
                    if (!dragging) {
                        dragging = true;
                        // 只有第一次拖动的时候显示提示
                        barrageContext.plugWindow.getWordResView().setWords(touchedItem.userWord);
                    }
                    barrageContext.plugWindow.getWordResView().onSlideMove(offsetY);
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Records the press position and time used by tap detection, and clears flags
                    // left from the previous gesture.
                    downTime = System.currentTimeMillis();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    secondPointerDone = false;
                    dragging = false;
                    // Hit-tests by screen X only; the overlay is as tall as the touch strip, so Y
                    // plays no part.
                    touchedItem = findItemAt(downX);
                    if (touchedItem != null) {
                        Log.d("NetDict", "点击=" + touchedItem.userWord.word);
                        barrageContext.sendEvent("barrage_touch_down", "");
                        barrageContext.plugWindow.getWordResView().showWord(touchedItem.userWord);
                    } else {
                        // 点击弹道空白处暂时禁用弹道
                        pauseTouch();
                        Log.d("NetDict", "点击空白");
                    }
                    break;
            }
            return true;
        }

        void handleTap() {
            // A second finger that already acted suppresses the tap.
            if (secondPointerDone) return;
            long now = System.currentTimeMillis();
            // Presses longer than 500 ms are not taps.
            if (now - downTime > 500) {
                // 长按时不算点击
                Log.d("NetDict", "长按吃掉点击消息");
                return;
            }
            // Taps less than 300 ms apart form a double tap. For example, taps at 0 and 200 ms:
            // the first schedules onTap for 300 ms, the second sets doubleTapHandled, and the
            // scheduled onTap is skipped. lastTapTime is updated on every tap, so another tap at
            // 450 ms is also a double tap.
            if (now - lastTapTime < 300) {
                touchedItem.onDoubleTap();
                doubleTapHandled = true;
            } else {
                doubleTapHandled = false;
                // 延迟单击检测, 记下被点的弹幕: 之后的按下会改掉 touchedItem
                BarrageItemView tappedItem = touchedItem;
                // The item is captured in tappedItem, because touchedItem may point elsewhere by
                // the time the runnable fires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!doubleTapHandled) {
                            tappedItem.onTap();
                        }
                    }
                }, 300);// 与双击识别间距一致
            }
            lastTapTime = now;
        }

        /**
         * Sends the disable event through barrageContext and uses this row's postDelayed to send
         * the matching enable event after 2000 ms.
         */
        void pauseTouch() {
            barrageContext.sendEvent("cmd_pipe_disable", "");
            // 延迟解除
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    barrageContext.sendEvent("cmd_pipe_enable", "");
                }
            }, 2000);
        }

        void showTip() {
            Log.d("NetDict", "点击提示组件");
            barrageContext.plugWindow.getWordResView().playTip();
        }

        /**
         * Returns the first child in child order whose on-screen horizontal span contains x (left
         * edge inclusive, right edge exclusive), or null.
         */
        BarrageItemView findItemAt(float x) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int[] loc = new int[2];
                child.getLocationOnScreen(loc);
                if (x >= loc[0] && x < loc[0] + child.getMeasuredWidth()) {
                    return (BarrageItemView) child;
                }
            }
            return null;
        }

        void onLongPress() {
            HapticUtil.vibrateNormal(getContext());
            Log.d("NetDict", "触发第二指长按事件");
            barrageContext.plugWindow.getWordResView().showTipText();
        }

        /**
         * Returns false while the tip view is not visible; otherwise tests x and y against the tip
         * view's position and measured size, with all edges exclusive.
         */
        boolean isInsideTip(float x, float y) {
            View tipView = barrageContext.plugWindow.getWordResView().getTipView();
            if (tipView.getVisibility() != VISIBLE) return false;
            float tipX = tipView.getX();
            float tipY = tipView.getY();
            float width = tipView.getMeasuredWidth();
            float height = tipView.getMeasuredHeight();
            Log.d("NetDict", "tipX=" + tipX + "--tipY=" + tipY + "---tipWidth=" + width + "--tipHeight=" + height);
            return x > tipX && x < tipX + width && y > tipY && y < tipY + height;
        }

        void onSecondPointerUp(float x, float y) {
            // 已经处理过就不做操作了
            if (secondPointerDone) return;
            secondPointerDone = true;
            if (!isInsideTip(x, y)) return;
            // 两点间距不大
            if (Math.abs(x - secondX) + Math.abs(y - secondY) < 15) {
                showTip();
            }
        }

        boolean handleSecondPointer(View v, MotionEvent event) {
            Log.d("NetDict", "第二指事件类型=" + event.getActionMasked());
            // Uses the masked action, because pointer 1 events carry its index in the action bits.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    secondX = event.getRawX(1);
                    secondY = event.getRawY(1);
                    secondPointerDone = false;
                    Log.d("NetDict", "第二指按下---x=" + secondX + "---y=" + secondY);
                    // The long press fires only if the second finger is still down after 500 ms
                    // and it went down inside the tip view.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (secondPointerDone) return;
                            secondPointerDone = true;
                            if (isInsideTip(secondX, secondY)) {
                                onLongPress();
                            }
                        }
                    }, 500);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    float x = event.getRawX(1);
                    float y = event.getRawY(1);
                    Log.d("NetDict", "第二指放开---x=" + x + "---y=" + y);
                    onSecondPointerUp(x, y);
                    break;
                // Second-finger moves are only logged; the distance is computed but not used.
                case MotionEvent.ACTION_MOVE:
                    float nowX = event.getRawX();
                    float nowY = event.getRawY();
                    float dx = nowX - secondX;
                    float dy = nowY - secondY;
                    Log.d("NetDict", "第二指移动---x=" + dx + "---y=" + dy);

                    break;
            }
            return true;
        }

    }
}
