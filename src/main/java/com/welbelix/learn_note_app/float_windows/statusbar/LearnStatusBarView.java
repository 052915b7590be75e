/*
 * Shows a learning status bar with the note name, the word source, today's learned count against
 * the target, the review count and the batch progress. Once setPlugContext registers it as a
 * listener, onEvent routes events that fill the bar from JSON, refresh the counts, show or hide
 * it, and reapply margin and background opacity from stored settings. The batch counter grows by
 * one on each learn_status_put_barrage event, which the horizontal barrage view sends whenever it
 * places a word on a row.
 */
package com.welbelix.learn_note_app.float_windows.statusbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelix.learn_note_ap2.R;

import app.ui.helper.DensityUtil;

import callback.BarrageContract;

import plug.PlugContext;

import org.json.JSONObject;

public class LearnStatusBarView extends RelativeLayout implements BarrageContract {

    TextView noteNameView;
    TextView learnCountView;
    TextView reviewCountView;
    TextView sourceView;
    TextView progressView;

    LinearLayout barLayout = null;
    PlugContext plugContext;

    // 状态数据
    int todayLearned = 0;
    int dayTarget = 0;
    int needReview = 0;
    int batchLearned = 0;
    int batchCount = 0;

    public LearnStatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    String sourceTypeLabel(String type) {
        // Maps the four known source keys to labels. Any other value shows the undefined label.
        switch ( type ) {
            case "newWord":  return "新词";
            case "reviewWord":  return "复习";
            case "collectWord": return "收藏夹";
            case "folderWord": return "目录";

        }
        return "未定义";
    }

    // --- 初始化 ---------------------------------------------------------------------------------

    void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_learn_status, this);

        noteNameView    = findViewById(R.id.id_learn_bar_lb_note);
        learnCountView  = findViewById(R.id.id_learn_bar_lb_learn);
        reviewCountView = findViewById(R.id.id_learn_bar_lb_review);
        sourceView      = findViewById(R.id.id_learn_bar_lb_source);
        progressView    = findViewById(R.id.id_learn_bar_lb_progress);

        barLayout = findViewById(R.id.id_learn_status_layout);
    }

    // --- 被动更新方法 ---------------------------------------------------------------------------

    /**
     * 初始化时传入完整状态信息
     * json: noteName, sourceType, todayLearnNum, dayTargetNum, needReviewNum, batchCount
     */
    void bindStatus(String json) {
        // Bad JSON or a missing key throws, and the exception is swallowed. Views and fields set
        // before the failing key keep their new values, and the rest keep their old ones.
        try {
            JSONObject obj = new JSONObject(json);

            // 笔记名
            noteNameView.setText(obj.getString("noteName"));

            // 来源类型
            sourceView.setText(sourceTypeLabel(obj.getString("sourceType")));

            // 学习 / 复习进度
            todayLearned = obj.getInt("todayLearnNum");
            dayTarget    = obj.getInt("dayTargetNum");
            needReview   = obj.getInt("needReviewNum");

            batchLearned = 0;
            batchCount = obj.getInt("batchCount");

            // Shown as learned/target, e.g. 12/30.
            learnCountView.setText(String.format("%d/%d", todayLearned, dayTarget));
            reviewCountView.setText(String.valueOf(needReview));
            progressView.setText(String.format("%d/%d", batchLearned, batchCount));
        } catch ( Exception e ) {

        }
    }

    /**
     * 学习/复习数量刷新
     * json: todayLearnNum, dayTargetNum, needReviewNum
     */
    void updateCounts(String json) {
        // Changes only the learn and review figures, leaving batch progress as it was. Failures
        // are ignored the same way.
        try {
            JSONObject obj = new JSONObject(json);
            todayLearned = obj.getInt("todayLearnNum");
            dayTarget    = obj.getInt("dayTargetNum");
            needReview   = obj.getInt("needReviewNum");

            learnCountView.setText(String.format("%d/%d", todayLearned, dayTarget));
            reviewCountView.setText(String.valueOf(needReview));
        } catch ( Exception e ) {
        }
    }

    @Override
    public boolean onEvent(String cmd, String message) {

        // Returns false for every command.
        switch ( cmd ) {
            case "learn_status_hide":
                setVisibility(GONE);
                break;

            case "learn_status_resume":
                // Resume follows the stored enable flag rather than always showing the bar.
                boolean visible = plugContext.getBoolean("learnStatus.enable", false);
                if ( visible ) {
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
                break;

            case "learn_status_init":
                bindStatus(message);
                break;

            case "learn_status_update":
                updateCounts(message);
                break;

            case "learnStatus.enable":
                // 显示开关
                int visibility = plugContext.getBoolean("learnStatus.enable", false) ? VISIBLE : GONE;
                setVisibility(visibility);
                break;

            case "learnStatus.margin": // 外边距
                applyMargin();
                break;

            case "learnStatus.opacity":
                applyOpacity();
                break;

            case "learn_status_put_barrage": // 词推送过来到达此处
                // 刷新进度
                batchLearned++;
                progressView.setText(String.format("%d/%d", batchLearned, batchCount));

                break;
        }

        return false;
    }

    void applyMargin() {
        int margin = plugContext.getInt("learnStatus.margin", 0);

        // The parent must supply RelativeLayout params. The margin setting is in dp.
        RelativeLayout.LayoutParams myLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        myLayoutParams.topMargin = DensityUtil.dp2px(getContext(), margin);

        setLayoutParams(myLayoutParams);
    }

    void applyOpacity() {
        int opacity = plugContext.getInt("learnStatus.opacity", 70); // 0% - 100%

        // Maps 0 to 100 percent onto alpha 0 to 255 over black, e.g. the default 70 gives 178.5,
        // truncated to 178.
        int colorValue = Color.argb((int)(2.55 * opacity),0, 0, 0);
        barLayout.setBackgroundColor(colorValue);
    }

    public void setPlugContext(PlugContext plugContext) {
        // Only the first context is kept, so the listener is added once. Opacity and margin are
        // then applied at once from the stored settings.
        if ( this.plugContext != null ) return;
        this.plugContext = plugContext;

        this.plugContext.addListener(this);

        applyOpacity();
        applyMargin();
    }

}
