/*
 * Shows one word of a batch at a time, styles it from plugin-context settings and reacts to
 * setting changes through onEvent. setPlugContext must be called before setWords, because
 * showNext, applyStyle and the touch handling all read plugContext. After layout, a separate
 * near-transparent overlay window is laid exactly over this view and kept aligned on every global
 * layout. A tap on it reveals the answer and plays the word, a vertical drag drives the word card,
 * a horizontal swipe sends hide_view, and a long press opens the config pop.
 */
package com.welbelix.learn_note_app.float_windows.switcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welbelix.learn_note_app.float_windows.resview.WordResView;
import com.welbelix.learn_note_app.uicontrol.LinearLayoutEx;

import app.ui.helper.DensityUtil;
import app.ui.helper.HapticUtil;
import app.ui.helper.JsonBuilder;

import callback.BarrageContract;

import model.WordItem;
import plug.PlugContext;

import java.util.ArrayList;

// 切换器: 一次显示一个单词, 样式来自插件配置
public class SwitcherView extends RelativeLayout implements BarrageContract {
    SwitcherWordView wordView;
    PlugContext plugContext = null;
    ArrayList<WordItem> words = new ArrayList<>();
    /**
     * Position of currentWord in words. It is -1 before anything from the current batch is shown,
     * so the next showNext moves to item 0.
     */
    int index = -1;
    /**
     * Stays non-null once a word has been shown, even after setWords replaces the batch; touch
     * handling is ignored while it is null.
     */
    WordItem currentWord = null;
    // 点击次数, 控制点击显示/反转显示的答案
    int clickCount = 0;
    // 盖在单词上方的触摸窗口
    View touchMask = null;
    /**
     * Window params of touchMask; placeMask keeps their x, y, width and height equal to this
     * view's on-screen bounds.
     */
    WindowManager.LayoutParams maskParams = null;

    public SwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordView = new SwitcherWordView(context, null);
        addView(wordView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The loading state stays until setWords binds the first word.
        wordView.showLoading();
    }

    // 布局完成后再添加触摸层
    final Runnable showMaskTask = new Runnable() {
        @Override
        public void run() {
            showTouchMask();
            refreshTipPosition();
        }
    };

    public void setPlugContext(PlugContext plugContext) {
        this.plugContext = plugContext;
        plugContext.addListener(this);
        applyStyle();
        // Posted instead of run at once, so that getLocationOnScreen, getWidth and getHeight
        // return laid-out values when the mask and the tip are placed.
        post(showMaskTask);
    }

    /**
     * Replacing the batch resets index, but the word on screen changes at once only if nothing has
     * been shown yet. Otherwise the next showNext starts the new batch at its first item.
     */
    public void setWords(ArrayList<WordItem> items) {
        words = items;
        index = -1;
        if (currentWord == null) {
            showNext();
        }
    }

    public void showNext() {
        // Does nothing past the end of the batch. For example, with 3 words and index 2, index + 1
        // = 3 >= 3, so it returns and the last word stays on screen.
        if (index + 1 >= words.size()) {
            return;
        }
        index++;
        currentWord = words.get(index);
        clickCount = 0;
        wordView.bindWord(currentWord);
        updateAnswerVisibility();
        // With autoPlay on, each new word is played as soon as it is bound.
        if (plugContext.getBoolean("autoPlay", false)) {
            playWord();
        }
    }

    public boolean isAtLast() {
        // Also true for an empty batch, because -1 >= -1.
        return index >= words.size() - 1;
    }

    // 当前批次中除了这个单词的其他单词 (单词卡片依次复习)
    public ArrayList<WordItem> excludeWord(String word) {
        ArrayList<WordItem> list = new ArrayList<>();
        for (WordItem item : words) {
            if (!item.word.equals(word)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Sends noteId and word as a JSON string through the context's method channel; it needs
     * currentWord to be set.
     */
    void playWord() {
        JsonBuilder jb = new JsonBuilder();
        jb.putString("noteId", currentWord.noteId);
        jb.putString("word", currentWord.word);
        plugContext.apiService.invokeMethod("playWord", jb.toJsonString());
    }

    /**
     * Each key is read with a default, so a missing setting falls back to the literal given here.
     * Radius, border width and padding are in dp and go through dp(); font sizes and text stroke
     * widths are passed on as is. It ends with updateAnswerVisibility because answerShowType is
     * one of the settings routed here.
     */
    void applyStyle() {
        LinearLayoutEx back = (LinearLayoutEx) wordView.backLayout;
        back.setFillcolor(Color.parseColor(plugContext.getString("backColor", "#99000000")));
        back.setRadius(dp(plugContext.getInt("radius", 8)));
        back.setStroke(dp(plugContext.getInt("backBorderWidth", 0)), Color.parseColor(plugContext.getString("backBorderColor", "#FFFFFF")));
        back.setPadding(dp(plugContext.getInt("padding.left", 10)), dp(plugContext.getInt("padding.top", 5)),
                dp(plugContext.getInt("padding.right", 10)), dp(plugContext.getInt("padding.bottom", 5)));
        // opacity is a percentage, so 60 gives alpha 0.6.
        wordView.setAlpha(plugContext.getInt("opacity", 100) / 100f);
        wordView.setLayoutType(plugContext.getInt("layoutType", 1));
        wordView.setFontSize(plugContext.getInt("fontSize", 20));
        wordView.setFontBold(plugContext.getBoolean("fontBold", true));
        wordView.setTextColor(plugContext.getString("textColor", "#FFFFFF"));
        wordView.setEnableTextStroke(plugContext.getBoolean("enableTextStroke", false));
        wordView.setTextStrokeColor(plugContext.getString("textStrokeColor", "#000000"));
        wordView.setTextStrokeWidth(plugContext.getInt("textStrokeWidth", 1));
        wordView.setSubFontSize(plugContext.getInt("subFontSize", 14));
        wordView.setSubFontBold(plugContext.getBoolean("subFontBold", false));
        wordView.setSubTextColor(plugContext.getString("subTextColor", "#FFFFFF"));
        wordView.setEnableSubTextStroke(plugContext.getBoolean("enableSubTextStroke", false));
        wordView.setSubTextStrokeColor(plugContext.getString("subTextStrokeColor", "#000000"));
        wordView.setSubTextStrokeWidth(plugContext.getInt("subTextStrokeWidth", 1));
        updateAnswerVisibility();
    }

    int dp(int value) {
        return DensityUtil.dp2px(getContext(), value);
    }

    // 0 不显示, 1 始终显示, 2 点击显示, 3 反转显示 (先显示答案, 点击显示单词)
    void updateAnswerVisibility() {
        // The word text hides only in mode 3 while clickCount is even. The answer always shows in
        // modes 1 and 3, and in mode 2 only after an odd number of taps. For example, in mode 2
        // with clickCount 2, the answer is hidden again.
        int answerShowType = plugContext.getInt("answerShowType", 1);
        wordView.setTextVisible(answerShowType != 3 || clickCount % 2 == 1);
        wordView.setSubTextVisible(answerShowType == 1 || answerShowType == 3 || (answerShowType == 2 && clickCount % 2 == 1));
    }

    /**
     * Style keys re-apply the whole style, while touch and running-state keys recompute the mask.
     * It never claims an event as handled.
     */
    @Override
    public boolean onEvent(String key, String data) {
        switch (key) {
            case "backBorderWidth":
            case "subTextStrokeWidth":
            case "subFontSize":
            case "fontSize":
            case "radius":
            case "textStrokeWidth":
            case "answerShowType":
            case "layoutType":
            case "padding.top":
            case "padding.bottom":
            case "padding.left":
            case "padding.right":
            case "opacity":
            case "fontBold":
            case "subFontBold":
            case "enableSubTextStroke":
            case "enableTextStroke":
            case "backBorderColor":
            case "backColor":
            case "textColor":
            case "subTextColor":
            case "subTextStrokeColor":
            case "textStrokeColor":
                applyStyle();
                break;
            case "enableTouch":
            case "show_runing":
                updateMaskVisibility();
                break;
            case "hide_runing":
                // Hides the mask whatever enableTouch says; show_runing restores it through
                // updateMaskVisibility.
                if (touchMask != null) {
                    touchMask.setVisibility(GONE);
                }
                break;
            case "hide_view":
                // INVISIBLE keeps this view's size and place. The following update hides the mask,
                // because the view is no longer VISIBLE.
                setVisibility(INVISIBLE);
                updateMaskVisibility();
                break;
            case "show_view":
                setVisibility(VISIBLE);
                updateMaskVisibility();
                break;
        }
        return false;
    }

    WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * A separate overlay window that receives touches for the switcher and passes them to
     * TouchListener; its background is nearly transparent.
     */
    void showTouchMask() {
        touchMask = new View(getContext());
        touchMask.setBackgroundColor(Color.parseColor("#01000000"));
        maskParams = new WindowManager.LayoutParams();
        // Uses TYPE_APPLICATION_OVERLAY from Android O onward, and TYPE_PHONE on older versions.
        maskParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable and not touch-modal, so keys and touches outside the mask go to other
        // windows. Layout in screen with no limits lets the screen coordinates from placeMask
        // apply directly.
        maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        maskParams.gravity = Gravity.LEFT | Gravity.TOP;
        maskParams.format = PixelFormat.RGBA_8888;
        // Placed before addView, so the window opens at this view's bounds.
        placeMask();
        getWindowManager().addView(touchMask, maskParams);
        updateMaskVisibility();
        touchMask.setOnTouchListener(new TouchListener());
        // 切换器移动 (区域, 停靠, 样式) 后触摸层跟随
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Updates the window only when placeMask reports a change, so layout passes that
                // move nothing cost no window update.
                if (touchMask != null && placeMask()) {
                    getWindowManager().updateViewLayout(touchMask, maskParams);
                }
            }
        });
    }

    // 触摸层与切换器重合, 位置有变化时返回 true
    boolean placeMask() {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        boolean changed = maskParams.x != loc[0] || maskParams.y != loc[1] || maskParams.width != getWidth() || maskParams.height != getHeight();
        maskParams.x = loc[0];
        maskParams.y = loc[1];
        maskParams.width = getWidth();
        maskParams.height = getHeight();
        return changed;
    }

    void updateMaskVisibility() {
        if (touchMask == null) {
            return;
        }
        // enableTouch defaults to false, so the mask stays GONE unless touch is enabled and the
        // view is VISIBLE.
        boolean visible = getVisibility() == VISIBLE && plugContext.getBoolean("enableTouch", false);
        touchMask.setVisibility(visible ? VISIBLE : GONE);
    }

    // 单词卡片的提示放在切换器旁边: 切换器在上半屏时放在下方, 否则放在上方
    public void refreshTipPosition() {
        // Needs the plug window's WordResView to be attached to a parent already.
        WordResView resView = plugContext.plugWindow.getWordResView();
        View root = (View) resView.getParent();
        View tip = resView.getTipView();
        int[] loc = new int[2];
        int[] rootLoc = new int[2];
        getLocationOnScreen(loc);
        root.getLocationOnScreen(rootLoc);
        int top = loc[1] - rootLoc[1];
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tip.getLayoutParams();
        // Compares the view's vertical centre with the root's centre. With root height 2000, view
        // top 300 and height 100, the centre is 350 < 1000, so the tip goes below with topMargin
        // 400. At top 1500, the tip aligns to the bottom with bottomMargin 500, which puts it just
        // above the view.
        if (top + getHeight() / 2 < root.getHeight() / 2) {
            // Clears any bottom alignment left by an earlier call, which would otherwise override
            // the top margin.
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.topMargin = top + getHeight();
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = root.getHeight() - top;
        }
        tip.setLayoutParams(lp);
    }

    public void release() {
        // Cancels a still-pending showMaskTask, so no mask window is added after release.
        removeCallbacks(showMaskTask);
        plugContext.removeListener(this);
        if (touchMask != null) {
            getWindowManager().removeView(touchMask);
            touchMask = null;
        }
    }

    /**
     * Each tap flips the answer state in modes 2 and 3 and plays the word again.
     */
    void onTap() {
        clickCount++;
        updateAnswerVisibility();
        playWord();
    }

    /**
     * Sorts each gesture on the mask into one of four kinds: a tap, a long press (600 ms without a
     * drag), a vertical drag passed to the word card, or a horizontal swipe longer than 50dp that
     * hides the switcher toward that side.
     */
    class TouchListener implements OnTouchListener {
        float downX = 0;
        float downY = 0;
        boolean longPressed = false;
        // 0 未定, 1 上下拖动 (单词卡片), 2 左右拖动 (停靠到一边)
        int dragMode = 0;
        final Runnable longPress = new Runnable() {
            @Override
            public void run() {
                // Skipped if a drag started before the delay ran out. Setting longPressed stops
                // the following UP from counting as a tap.
                if (dragMode != 0) {
                    return;
                }
                longPressed = true;
                HapticUtil.vibrateNormal(getContext());
                plugContext.sendEvent("open_switcher_pop_config", "");
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With no word shown, it returns false and ignores the whole gesture.
            if (currentWord == null) {
                return false;
            }
            WordResView resView = plugContext.plugWindow.getWordResView();
            // Offsets from the last DOWN. On DOWN itself they use the previous gesture's origin
            // and are not read.
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragMode = 0;
                    longPressed = false;
                    plugContext.sendEvent("switcher_view_touch_down", "");
                    resView.showWord(currentWord);
                    postDelayed(longPress, 600);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The mode is fixed once the summed movement exceeds 10 px. For example, dx 8
                    // and dy 5 make 13 > 10, and since |dx| > |dy| the swipe becomes mode 2.
                    if (dragMode == 0 && Math.abs(dx) + Math.abs(dy) > 10) {
                        dragMode = Math.abs(dx) > Math.abs(dy) ? 2 : 1;
                        if (dragMode == 1) {
                            // The card gets its words only when a vertical drag starts.
                            resView.setWords(currentWord);
                        }
                    }
                    if (dragMode == 1) {
                        resView.onSlideMove(dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // UP and CANCEL end the gesture in the same way, and any pending long press is
                    // dropped.
                    removeCallbacks(longPress);
                    if (dragMode == 0 && !longPressed) {
                        onTap();
                    }
                    plugContext.sendEvent("switcher_view_touch_up", "");
                    resView.onSlideRelease();
                    // For example, dx of -200 px beyond dp(50) sends hide_view with left.
                    if (dragMode == 2 && Math.abs(dx) > dp(50)) {
                        plugContext.sendEvent("hide_view", dx < 0 ? "left" : "right");
                    }
                    break;
            }
            // Consumes every event while a word is shown, so the rest of the gesture keeps
            // arriving here.
            return true;
        }
    }
}
