/*
 * Shows one word as a floating barrage bubble, with an optional line of answers below it, styled
 * from the shared config held in PlugContext. HorizonBarrageRow creates or recycles the view, then
 * calls bind, setPipeIndex and applyStyle. applyStyle reads the bound word to pick a style, so it
 * follows bind. The constructor registers the view as a context listener, so broadcast events dim,
 * restore or fade it. Style keys forwarded by the row arrive through onStyleChanged. A tap asks
 * the API service to play the word, cycles the answer display and reports the width change back to
 * the row; a double tap sends a review event and fades the bubble.
 */
package com.welbelix.learn_note_app.float_windows.barrage.barrageItem;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.uicontrol.LinearLayoutEx;

import app.ui.helper.AnimUtil;
import app.ui.helper.ConfigUtil;
import app.ui.helper.DensityUtil;
import app.ui.helper.JsonBuilder;
import app.ui.helper.RandomUtil;

import callback.ActionCallback;
import callback.BarrageContract;

import style.BarrageStyle;
import model.WordItem;
import plug.PlugContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarrageItemView extends RelativeLayout implements BarrageContract {
    // 需要外露出去给外界判断的数据
    public WordItem userWord;
    TextView wordText = null;
    TextView answerText = null;
    LinearLayoutEx backLayout = null;
    /**
     * Counts taps since the last bind; its parity drives answerShowType modes 2 and 3.
     */
    int clickCount = 0;
    PlugContext barrageContext;
    int pipeIndex = 0; // 弹道索引，方便下标更新位置哦

    public BarrageItemView(Context context, PlugContext barrageContext) {
        super(context);
        this.barrageContext = barrageContext;
        initViews();
    }

    /**
     * Resetting clickCount here matters because rows recycle views: without it, a reused bubble
     * could start in the "answer shown" half of the toggle.
     */
    public void bind(WordItem userWord) {
        this.userWord = userWord;
        wordText.setText(userWord.word);
        clickCount = 0;
        updateAnswerVisibility();
    }

    /**
     * Fill, border and text colours come from the style picked for this word, while corner radius
     * and font size come from the global config. Color.parseColor throws IllegalArgumentException
     * on an unparsable colour string.
     */
    public void applyStyle() {
        BarrageStyle style = getBarrageStyle();
        backLayout.setFillcolor(Color.parseColor(style.fillColor));
        backLayout.setRadius(DensityUtil.dp2px(getContext(), ConfigUtil.optInt(barrageContext.config, "radius")));
        backLayout.setStroke(DensityUtil.dp2px(getContext(), style.radius), Color.parseColor(style.borderColor));
        wordText.setTextColor(Color.parseColor(style.textColor));
        wordText.setTextSize(ConfigUtil.optInt(barrageContext.config, "fontSize"));

        answerText.setTextColor(Color.parseColor(style.answerColor));
        // The answer line is kept 2 sp smaller than the word; fontSize 16 gives 14.
        answerText.setTextSize(ConfigUtil.optInt(barrageContext.config, "fontSize") - 2);
    }

    /**
     * Only a single-tap delay in HorizonBarrageRow.TouchListener separates this from onTap, so a
     * double tap never also plays the word.
     */
    public void onDoubleTap() {
        Log.d("NetDict", userWord.word + "--双击");
        sendReview("review");
    }

    /**
     * The payload carries the command plus the word's userWordId and noteId. The fade that follows
     * means the reviewed word drops out of the lane, and HorizonBarrageRow later recycles
     * transparent items.
     */
    void sendReview(String cmd) {
        JsonBuilder sb = new JsonBuilder();
        sb.putString("cmd", cmd);
        sb.putString("userWordId", userWord.userWordId);
        sb.putString("noteId", userWord.noteId);
        barrageContext.sendEvent("screenReviewWord", sb.toJsonString());
        // 视觉反馈
        fadeOut();
    }

    /**
     * Must run from the constructor after barrageContext is set, since it both finds the child
     * views used by every other method and registers this view on the context.
     */
    void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_barrage_item_view, this);
        backLayout = findViewById(R.id.id_barrage_layout_back);
        wordText = findViewById(R.id.roller_lb_text);
        answerText = findViewById(R.id.roller_lb_answer);
        // 注册到管理表里
        barrageContext.addListener(this);
    }

    // 点击时的缩放回弹动画
    void playBounce() {
        // Shrinks to 85% in 100 ms; the callback then scales back to 1 from whatever scale the
        // view has reached, over another 100 ms.
        AnimUtil.animateScaleWithCallback(backLayout, 1, 0.85f, 100, new ActionCallback() {
            @Override
            public void onAction(String action, Object extra) {
                AnimUtil.animateScale(backLayout, backLayout.getScaleX(), 1, 100);
            }
        });
    }

    // 接收管理类广播的事件
    @Override
    public boolean onEvent(String event, String action) {
        // Always returns false. During auto-play, the item whose userWordId equals action stays
        // opaque and every other item drops to 0.15 alpha until the word finishes.
        switch (event) {
            case "cmd_auto_play_start":
                if (action.equals(userWord.userWordId)) {
                    this.setAlpha(1);
                } else {
                    this.setAlpha(0.15f);
                }
                break;
            case "cmd_auto_play_word_finish":
                this.setAlpha(1);
                break;
            // Only the item whose userWordId matches action fades out.
            case "cmd_remove_barrage":
                if (action.equals(userWord.userWordId)) {
                    fadeOut();
                }
                break;
        }
        return false;
    }

    /**
     * Resolves styleConfig.listGroup[index].listStyle; any missing key, empty list or out-of-range
     * index falls back to a default BarrageStyle. For example, index 3 with three groups returns
     * the default, and a one-entry listStyle always gives that entry.
     */
    BarrageStyle getBarrageStyle() {
        try {
            JSONObject styleConfig = barrageContext.config.getJSONObject("styleConfig");
            int index = styleConfig.getInt("index");
            JSONArray listGroup = styleConfig.getJSONArray("listGroup");
            if (listGroup.length() == 0) {
                return new BarrageStyle();
            }
            if (index > listGroup.length() - 1) {
                return new BarrageStyle();
            }
            // 下标对应分组，组内再从listStyle中选取
            JSONArray listStyle = listGroup.getJSONObject(index).getJSONArray("listStyle");
            if (listStyle.length() == 0) {
                return new BarrageStyle();
            }
            if (listStyle.length() == 1) {
                return new BarrageStyle(listStyle.getJSONObject(0));
            }
            // 按单词哈希选取样式
            int nextIndex = RandomUtil.seededRandomInRange(userWord.word.hashCode(), 0, listStyle.length());
            return new BarrageStyle(listStyle.getJSONObject(nextIndex));
        } catch (Exception e) {
            return new BarrageStyle();
        }
    }

    /**
     * An item left at alpha 0 is treated by HorizonBarrageRow as free for reuse and is hidden from
     * its on-screen list.
     */
    public void fadeOut() {
        AnimUtil.animateAlpha(this, 1500, 1, 0, 0);
    }

    // 点击后通知播放当前词
    public void onTap() {
        Log.d("NetDict", userWord.word + "--点击");
        JsonBuilder sb = new JsonBuilder();
        sb.putString("noteId", userWord.noteId);
        sb.putString("word", userWord.word);
        barrageContext.apiService.invokeMethod("playWord", sb.toJsonString());
        // Incremented before updateAnswerVisibility so the toggle modes react to this tap.
        clickCount++;
        // 动画前距离
        float preWidth = getMeasuredWidth();
        updateAnswerVisibility();
        playBounce();
        // 等到布局重置后再查询当前控件位移
        this.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the next layout pass. A bubble going from 200 px to 260 px gives an
                // offset of 60, and a shrink gives a negative offset.
                float offset = getMeasuredWidth() - preWidth;
                // 还需要知道自己在哪个弹道
                LayoutParams lp = (LayoutParams) getLayoutParams();
                // Payload format is "pipeIndex,leftMargin,offset", for example "2,1500,60.0".
                // HorizonBarrageRow.updateItemPositions parses it to shift the later items of the
                // same lane.
                barrageContext.sendEvent("update_barrage_trans", pipeIndex + "," + lp.leftMargin + "," + offset);
            }
        });
    }

    // 控制答案显示想法比较多，所以要拆开
    void updateAnswerVisibility() {
        // Defaults to mode 1 (word and answers always shown). Mode 0 shows only the word. In mode
        // 2 the answers appear on odd tap counts. In mode 3 an even count shows only the answers,
        // and an odd count shows both. Other values leave visibility unchanged.
        int answerShowType = barrageContext.getInt("answerShowType", 1);
        switch (answerShowType) {
            case 0:
                wordText.setVisibility(VISIBLE);
                answerText.setVisibility(GONE);
                break;
            case 1:
                wordText.setVisibility(VISIBLE);
                // Answers are joined with single spaces, so ["a", "b"] shows as "a b".
                answerText.setText(String.join(" ", userWord.answers));
                answerText.setVisibility(VISIBLE);
                break;
            case 2:
                wordText.setVisibility(VISIBLE);
                if (clickCount % 2 == 0) {
                    answerText.setVisibility(GONE);
                } else {
                    answerText.setText(String.join(" ", userWord.answers));
                    answerText.setVisibility(VISIBLE);
                }
                break;
            case 3:
                if (clickCount % 2 == 0) {
                    wordText.setVisibility(GONE);
                    answerText.setText(String.join(" ", userWord.answers));
                } else {
                    wordText.setVisibility(VISIBLE);
                    answerText.setText(String.join(" ", userWord.answers));
                }
                answerText.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    // 管理类广播效果更新 有那么几个点可能需要更新的
    public void onStyleChanged(String key) {
        // Handles the keys HorizonBarrageRow forwards through notifyItems. "styleConfig.index"
        // reapplies the whole style because colours depend on the selected group.
        switch (key) {
            case "answerShowType":
                updateAnswerVisibility();
                break;
            case "fontSize":
                wordText.setTextSize(ConfigUtil.optInt(barrageContext.config, "fontSize"));
                answerText.setTextSize(ConfigUtil.optInt(barrageContext.config, "fontSize") - 2);
                break;
            case "styleConfig.index":
                applyStyle();
                break;
            case "radius":
                backLayout.setRadius(DensityUtil.dp2px(getContext(), ConfigUtil.optInt(barrageContext.config, "radius")));
                break;
        }
    }

    /**
     * Stored so that onTap can tag its width report with the lane it belongs to.
     */
    public void setPipeIndex(int index) {
        this.pipeIndex = index;
    }
}
