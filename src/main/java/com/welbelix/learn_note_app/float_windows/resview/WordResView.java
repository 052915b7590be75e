/*
 * Shows a floating review card for a list of words, with a mask over each word's resources that
 * the user reveals by dragging. One slide value, set through applySlide from the bottom handle
 * (DragHandler) or from outside callers (onSlideMove/onSlideRelease), drives the card's scale and
 * alpha, the backdrop darkness, the mask's progress and finally the hole-option selector. A review
 * choice can come from a button, the hole option or a web double-touch; each goes through
 * sendReview, which posts a screenReviewWord event, records the userWordId and advances, and past
 * the last word hideCard submits the collected ids. plugContext must be assigned before showWord
 * or setWords, and showWord (which runs applyTheme) must precede setWords because showCurrentWord
 * reads colorTheme. Web-view events reach the handler as Handler messages, so their work runs from
 * the handler's message queue.
 */
package com.welbelix.learn_note_app.float_windows.resview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.uicontrol.IconView;
import com.welbelix.learn_note_app.uicontrol.LinearLayoutEx;
import com.welbelix.learn_note_app.uicontrol.RelativeLayoutEx;
import com.welbelix.learn_note_app.uicontrol.ResWebView;

import app.ui.helper.AnimUtil;
import app.ui.helper.AppConfig;
import app.ui.helper.ClickBinder;
import app.ui.helper.DensityUtil;
import app.ui.helper.FileUtil;
import app.ui.helper.HapticUtil;
import app.ui.helper.JsonBuilder;
import app.ui.helper.MathUtil;
import app.ui.helper.PagedList;
import app.ui.helper.TextUtil;
import app.ui.helper.TouchHelper;

import callback.ActionCallback;
import callback.DragCallback;

import model.WordItem;

import org.json.JSONObject;

import plug.PlugContext;

import theme.ColorTheme;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.FileSystems;
import java.util.ArrayList;

/**
 * Handler.Callback receives the messages queued by handleTipAction and WebEventHandler, and
 * OnClickListener receives every review, close and collect button bound in initViews and
 * initCustomReviewButtons.
 */
public class WordResView extends RelativeLayout implements Handler.Callback,View.OnClickListener {

    /**
     * Word on screen; review, sound, collect and resource-loading calls all read its noteId,
     * userWordId and word, so it must be non-null before any of them run.
     */
    WordItem currentWord;

    /**
     * Last applySlide input clamped to [0,1]; isSlideFarEnough compares it with 0.6 and
     * DragHandler.onDragEnd with 0.7.
     */
    public float slideRate=0;

    public WordResView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout first, so every findViewById in the field setup and the nested
        // controllers finds its view.
        initViews();
    }

    /**
     * Public and assigned from outside; every event, API call and window call in this class
     * dereferences it.
     */
    public PlugContext plugContext;
    MaskController maskController;
    BottomToolsPanel bottomPanel;

    /**
     * Mask over the card with the word drawn large: progress 0 means the mask is opaque and the
     * word container is at scale 2 in place, progress 1 means the mask is transparent and the word
     * sits at scale 1, shifted by -offsetX/-offsetY. It is also the drag callback for the mask
     * itself, where an upward push reveals the resources.
     */
    class MaskController implements DragCallback{

        LinearLayoutEx  maskLayout=null;
        ViewGroup wordContainer=null;
        TextView maskWord=null;
        TextView maskTip=null;
        LinearLayout splitLine=null;

        /**
         * Distance from wordContainer's laid-out left/top to a point 20dp right and 10dp down of
         * the parent's origin; translating by the negative of these puts the word at that corner.
         */
        float offsetY=0;
        float offsetX=0;

        MaskController(){

            maskLayout=findViewById(R.id.id_word_res_mask_layout);
            wordContainer=findViewById(R.id.id_word_res_layout_word_view);
            maskWord=findViewById(R.id.id_word_res_mask_lb_word);
            maskTip=findViewById(R.id.id_word_res_mask_lb_tip);
            splitLine=findViewById(R.id.id_word_res_splitline);

            // Routes touches on the mask to onClick, onDrag and onDragEnd below.
            new TouchHelper(maskLayout, this);
        }

        /**
         * Puts the mask into its covered state for a new card; the offsets are measured 500 ms
         * later so the container's getLeft/getTop come from a finished layout.
         */
        void prepare(){
            maskLayout.setVisibility(View.VISIBLE);
            maskWord.setText(currentWord.word);
            maskLayout.setAlpha(1f);
            wordContainer.setTranslationX(0);
            wordContainer.setTranslationY(0);
            wordContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    offsetX=wordContainer.getLeft()- DensityUtil.dp2px(getContext(),20);
                    offsetY=wordContainer.getTop()-DensityUtil.dp2px(getContext(),10);
                }
            },500);
        }
        //恢复状态
        void reset(){
            // Jumps straight to the revealed end state without animation and marks progress as 1.
            wordContainer.setTranslationY(-offsetY);
            wordContainer.setTranslationX(-offsetX);
            maskLayout.setVisibility(View.GONE);
            progress =0;
        }

        /**
         * Animates over 200 ms to the same end state as reset; the mask becomes GONE only when the
         * Y animation reports completion, so it stays visible while fading.
         */
        void restoreMask(){
            AnimUtil.animateAlpha(maskLayout,200,maskLayout.getAlpha(),0,0);
            AnimUtil.animateScale(wordContainer,wordContainer.getScaleX(),1,200);
            AnimUtil.animateTranslationX(wordContainer,wordContainer.getTranslationX(),-offsetX,200,null);
            AnimUtil.animateTranslationY(wordContainer, wordContainer.getTranslationY(), -offsetY, 200, new ActionCallback() {
                @Override
                public void onAction(String key, Object value) {
                    maskLayout.setVisibility(GONE);
                }
            });
        }

        /**
         * Used for each new word in the list: the container grows from scale 1 to 2 while sliding
         * up from 200dp below to its place in 300 ms, and the offsets are re-measured when that
         * animation finishes.
         */
        void showMask(){

            //绑定文字
            maskWord.setText(currentWord.word);
            //先设置显示
            maskLayout.setVisibility(View.VISIBLE);
            //恢复文字位置
            wordContainer.setTranslationX(0);

            maskLayout.setAlpha(1f);

            // Posted so the animations start after the visibility change has been processed.
            maskLayout.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtil.animateScale(wordContainer,1,2,300);
                    AnimUtil.animateTranslationY(wordContainer, DensityUtil.dp2px(getContext(), 200), 0, 300, new ActionCallback() {
                        @Override
                        public void onAction(String key, Object value) {
                            offsetX=wordContainer.getLeft()-DensityUtil.dp2px(getContext(),20);
                            offsetY=wordContainer.getTop()-DensityUtil.dp2px(getContext(),10);
                        }
                    });
                }
            });
        }

        void setHint(String hint){
            maskTip.setText(hint);
        }

        //设置拖动后的效果
        void setProgress(float progress) {

            // Ignored while the mask is hidden, so applySlide calls made after a reveal or during
            // hideFull do not move the word container.
            if(maskLayout.getVisibility()!=View.VISIBLE){
                return;
            }
            this.progress = progress;
            //设置遮罩透明度
            maskLayout.setAlpha(1 - progress);

            // Position and scale interpolate linearly; for example offsetY 100 px and progress 0.5
            // give translationY -50, scale 1.5 and mask alpha 0.5.
            float translationY=-offsetY * progress;
            float translationX=-offsetX*progress;
            Log.d("NetDict", "initY="+offsetX+"---initX="+offsetX);
            wordContainer.setTranslationY(translationY);
            wordContainer.setTranslationX(translationX);
            wordContainer.setScaleX(2-progress);
            wordContainer.setScaleY(2-progress);
        }

        void applyTheme(){
            // themeMode 0 uses white fill with black text; any other mode uses the alternate
            // palette, matching the card colours set in the outer applyTheme.
            if(AppConfig.getInstance().settings.themeMode==0){
                maskLayout.setFillcolor(Color.WHITE);
                maskWord.setTextColor(Color.BLACK);
                splitLine.setBackgroundColor(Color.parseColor("#ECECEC"));
            }else{
                maskLayout.setFillcolor(Color.parseColor("#262838"));
                maskWord.setTextColor(Color.WHITE);
                splitLine.setBackgroundColor(Color.parseColor("#3D3F59"));
            }
        }

        float getProgress(){
            return progress;
        }

        /**
         * Last value accepted by setProgress, read by onRelease to pick snap-open, animate-open or
         * close.
         */
        float progress=0;

        @Override
        public void onLongClick(){
        }
        @Override
        public void onClick() {
            playCurrentWord();
            //缩小再恢复的特效
            AnimUtil.animateScaleWithCallback(maskWord, 1, 0.8f, 100, new ActionCallback() {
                @Override
                public void onAction(String key, Object value) {
                    AnimUtil.animateScale(maskWord, 0.8f, 1, 100);
                }
            });
        }
        @Override
        public void onDrag(float offsetX, float offsetY) {
            // Only upward movement (negative offsetY) is handled.
            if (offsetY > 0) {
                //只处理上推
                return;
            }
            // 200 px of upward drag fully reveals; the hole option starts after 400 px and is full
            // at 600 px. For example offsetY -500 gives progress 2.5, setProgress(1) and hitRate
            // 0.5.
            float progress=Math.abs(offsetY)/200;
            setProgress(MathUtil.clamp(0,1,progress));
            float hitRate = MathUtil.clamp(0, 1, progress - 2);
            if(hitRate>0){
                if(!holeOption.isShowing()){
                    holeOption.show();
                }
                if(holeOption.isReady()) {
                    holeOption.setProgress(hitRate);
                }
            }else{
                if(holeOption.isShowing()){
                    holeOption.hide();
                }
            }
        }
        //手指停止
        @Override
        public void onDragEnd(float offsetX, float offsetY) {
            //手指放开，判断当前显示比例
            String hitKey="";
            if(holeOption.isShowing()){
                hitKey=holeOption.getHitKey();
            }
            onRelease();
            if(!hitKey.isEmpty()) {
                sendReview(hitKey);
            }
            if(holeOption.isShowing()){
                holeOption.hide();
            }
        }
        /**
         * Picks the settle state: at or past 1 it jumps open, above 0.3 it animates open,
         * otherwise it returns to covered and restores the push-up hint; for example 0.5 animates
         * open and 0.2 closes.
         */
        void onRelease(){
            if(progress>=1f){
                reset();
            }else {
                Log.d("NetDict", "获取显示率=" + maskController.getProgress());
                if (getProgress() > 0.3) {
                    restoreMask();
                } else {
                    setProgress(0);
                    setHint("上推显示资料");
                }
            }
        }
    }

    /**
     * Switches the card between the layout used when setOrientation gets 1 (fixed width, no
     * margins or corners, side tools shown) and the one used when it gets 0 (full width inset by
     * margins, rounded, bottom buttons shown).
     */
    class BottomToolsPanel{
        LinearLayout bottomBtns=null;
        LinearLayout handleBar=null;
        RelativeLayoutEx cardLayout=null;
        LinearLayout rightTools=null;

        public BottomToolsPanel(){
            bottomBtns=findViewById(R.id.id_word_res_layout_ver_bottom_btns);
            handleBar=findViewById(R.id.id_res_view_layout_bottom_handle);
            cardLayout=findViewById(R.id.id_word_res_card_view);
            rightTools=findViewById(R.id.id_word_res_right_tools);
        }

        void enterFull(){
            // The cast requires cardView to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams lp=(LayoutParams)cardView.getLayoutParams();
            lp.width=DensityUtil.dp2px(getContext(),400);
            lp.leftMargin=DensityUtil.dp2px(getContext(),0);
            lp.rightMargin=DensityUtil.dp2px(getContext(),0);
            lp.topMargin=DensityUtil.dp2px(getContext(),0);
            lp.bottomMargin=DensityUtil.dp2px(getContext(),0);
            cardView.setLayoutParams(lp);

            //隐藏底部布局
            bottomBtns.setVisibility(GONE);
            handleBar.setVisibility(GONE);
            //设置圆角
            cardLayout.setRadius(DensityUtil.dp2px(getContext(),0));
            //显示右侧控制按钮
            rightTools.setVisibility(VISIBLE);
        }

        void exitFull(){
            RelativeLayout.LayoutParams lp=(LayoutParams)cardView.getLayoutParams();
            lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
            lp.leftMargin=DensityUtil.dp2px(getContext(),20);
            lp.rightMargin=DensityUtil.dp2px(getContext(),20);
            lp.topMargin=DensityUtil.dp2px(getContext(),50);
            lp.bottomMargin=DensityUtil.dp2px(getContext(),50);
            cardView.setLayoutParams(lp);

            //显示底部布局
            bottomBtns.setVisibility(View.VISIBLE);
            handleBar.setVisibility(View.VISIBLE);
            //设置圆角
            cardLayout.setRadius(DensityUtil.dp2px(getContext(),15));
            //隐藏右侧工具栏
            rightTools.setVisibility(GONE);
        }

        //按滑动比例设置右侧按钮控制栏的透明度和缩放
        void setRightToolsProgress(float hitRate){
            if(rightTools.getVisibility()==VISIBLE){
                rightTools.setAlpha(hitRate);
                rightTools.setScaleX(hitRate);
                rightTools.setScaleY(hitRate);
            }
        }

        /**
         * Animates the tools to scale 0 and alpha 0 over 200 ms but leaves them VISIBLE;
         * setRightToolsProgress restores them on the next slide.
         */
        void hideRightTools(){
            if(rightTools.getVisibility()!=VISIBLE){
                return;
            }
            AnimUtil.animateScale(rightTools,rightTools.getScaleX(), 0, 200);
            AnimUtil.animateAlpha(rightTools,200,rightTools.getAlpha(),0,0);
        }
    }

    View backLayout=null;
    View tipLayout=null;
    View cardView =null;
    View bottomHandle=null;
    TextView tipText=null;
    TextView tipPage=null;
    TextView wordName = null;
    TextView pageLabel = null;
    /**
     * Selector shown once a slide goes far enough; its getHitKey supplies the review type string
     * passed to sendReview.
     */
    HoleOptionView  holeOption=null;
    ResWebView webView = null;
    /**
     * Rebuilt from the word's tipList in showWord and paged by showTipText.
     */
    PagedList<String> tipPages=null;
    RelativeLayoutEx cardLayout=null;
    IconView collectIcon=null;
    /**
     * Assigned in applyTheme; the collect icon falls back to its icon colour when the word is not
     * collected.
     */
    ColorTheme colorTheme=null;

    //已复习的单词id
    ArrayList<String> reviewedIds=new ArrayList<>();

    //handler消息
    Handler handler = null;
    /**
     * Message codes dispatched in handleMessage.
     */
    final int msgNext=0x1001;
    final int msgReview=0x1002;
    final int msgHaptic=0x1003;
    final int msgSound=0x1004;
    final int msgWord=0x1005;
    final int msgHide=0x1006;

    /**
     * Direction lock for onSlideMove: -1 undecided, 0 downward slide revealing the card, 1 upward
     * slide driving the hole option; showWord resets it to -1.
     */
    int slideState=-1;
    /**
     * The word passed to setWords is at index 0, followed by the words plugWindow returned.
     */
    ArrayList<WordItem> wordList;
    int wordIndex;

    /**
     * Empty until loadTemplate runs, and showWord uses that emptiness to do the one-time template
     * and button setup.
     */
    String reviewTemplate="";
    /**
     * Text extracted from the current tip page, played by playTip; empty means nothing to play.
     */
    String playableTip="";

    /**
     * Returning false lets Handler's own handleMessage run as well, which is empty for the plain
     * Handler built in createHandler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case msgNext:
                nextWord();
                break;
            case msgReview:
                sendReview("review");
                break;
            case msgHaptic:
                HapticUtil.vibrateNormal(getContext());
                playCurrentWord();
                break;
            case msgSound:
                // arg1 0 plays the failure sound and any other value the success sound.
                playSound(msg.arg1);
                break;
            case msgWord:
                playWordSound(msg.obj.toString());
                break;
            case msgHide:
                hideCard();
                break;

        }
        return false;
    }

    public View getTipView(){
        return tipLayout;
    }

    /**
     * Asks the plugin side to speak arbitrary text under the current word's note id; used for web
     * playSound events and tip text.
     */
    void playWordSound(String word){
        JsonBuilder jb = new JsonBuilder();
        jb.putString("noteId", currentWord.noteId);
        jb.putString("word", word);
        plugContext.apiService.invokeMethod("playWord", jb.toJsonString());
    }

    /**
     * Does nothing before a word has been shown.
     */
    void playCurrentWord(){
        if(currentWord==null){
            return;
        }
        JsonBuilder jb = new JsonBuilder();
        jb.putString("noteId",currentWord.noteId);
        jb.putString("word",currentWord.word);
        plugContext.apiService.invokeMethod("playWord",jb.toJsonString());
    }
    /**
     * Order matters: inflate before any lookup, and build MaskController and BottomToolsPanel only
     * after inflation because their constructors look up views too.
     */
    void initViews(){
        LayoutInflater li=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.layout_word_res_view,this);
        backLayout=findViewById(R.id.id_res_view_layout_back);
        tipLayout=findViewById(R.id.id_res_view_layout_tip);
        tipPage=findViewById(R.id.id_res_view_layout_tip_page);
        tipText=findViewById(R.id.id_res_view_layout_tip_text);
        cardView =findViewById(R.id.id_res_view_layout_card);
        bottomHandle=findViewById(R.id.id_res_view_layout_bottom_handle);
        pageLabel=findViewById(R.id.id_word_view_lb_page);
        webView = findViewById(R.id.id_webview);
        wordName = findViewById(R.id.id_resview_wordname);
        collectIcon=findViewById(R.id.id_res_word_collect_view);
        cardLayout=findViewById(R.id.id_word_res_card_view);
        holeOption=findViewById(R.id.id_word_res_hole_option);
        //底部把手的滑动处理器
        new TouchHelper(bottomHandle,new DragHandler());

        webView.setEventHandleListen(new WebEventHandler());

        createHandler();
        //遮罩控制器
        maskController=new MaskController();
        //底部按钮管理器
        bottomPanel=new BottomToolsPanel();

        //左侧复习按钮
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_review), this);
        //自定义复习1
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_customreview1), this);
        //自定义复习2
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_customreview2), this);
        //自定义复习3
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_customreview3), this);
        //认识
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_familar), this);
        //手势检测项第1项
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_review_h), this);
        //手势检测项第2项
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_customreview1_h), this);
        //手势检测项第3项
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_customreview2_h), this);
        //手势检测项第4项
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_customreview3_h), this);
        //手势检测项第5项
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_familar_h), this);
        //手势检测项第6项
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_word_res_btn_close_h), this);
        //收藏
        ClickBinder.bindClickWithTouchFeedback(collectIcon, this);

    }

    /**
     * Created on the constructing thread's Looper, so messages are handled on that thread.
     */
    void createHandler(){
        handler=new Handler(this);
    }

    /**
     * Fades and shrinks the card over 200 ms, then after 250 ms, once the animation is over, fully
     * hides the view, signals the controls to return, stops the window taking touches and submits
     * reviewed ids if there are any.
     */
    void hideCard(){
        AnimUtil.animateAlpha(cardView,200,cardView.getAlpha(),0,0);
        AnimUtil.animateScale(cardView,cardView.getScaleX(),0,200);
        bottomPanel.hideRightTools();

        //延时隐藏
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideFull();
                plugContext.sendEvent("show_runing","");
                plugContext.sendEvent("show_controller","");
                //disable window touch
                plugContext.plugWindow.setWindowTouchable(false);
                if(reviewedIds.size()>0){
                    plugContext.plugWindow.submitReviewedWords(reviewedIds);
                }
            }
        },250);
    }

    /**
     * Must run before showCurrentWord because it assigns colorTheme.
     */
    void applyTheme(){
        colorTheme=AppConfig.getInstance().settings.getColorTheme();
        if(AppConfig.getInstance().settings.themeMode==0){
            cardLayout.setFillcolor(Color.parseColor("#FFFFFF"));
            webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else{
            cardLayout.setFillcolor(Color.parseColor("#262838"));
            webView.setBackgroundColor(Color.parseColor("#262838"));
        }
        maskController.applyTheme();
    }

    void loadWordResItems(){
        //RequestLoadWordResItems
        String jdata=String.format("{\"noteId\":%s,\"userWordId\":%s,\"word\":%s}",JSONObject.quote(currentWord.noteId),JSONObject.quote(currentWord.userWordId),JSONObject.quote(currentWord.word));
        plugContext.apiService.invokeMethod("RequestLoadWordResItems", jdata, new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                // Rendering happens in the success callback; the error and not-implemented
                // callbacks do nothing, so the web view keeps its previous content.
                renderItems(value.toString());
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    void renderItems(String listTag){

        // Needs reviewTemplate loaded by showWord; without the @listResItem@ placeholder the list
        // markup is simply not inserted.
        String html=reviewTemplate.replace("@listResItem@",listTag);
        webView.loadHtml(html);
    }

    void playSound(int type) {
        JsonBuilder jb = new JsonBuilder();
        jb.putString("soundType", type == 0 ? "failed": "successed");
        plugContext.apiService.invokeMethod("playLocalSound", jb.toJsonString());

    }

    void toggleCollect(){
        // Any value other than 0 becomes 0 and 0 becomes 1; the icon turns yellow only for 1, and
        // the new state is sent as a boolean.
        currentWord.collectState = currentWord.collectState == 0 ? 1 : 0;
        collectIcon.setColorFilter(currentWord.collectState == 1 ? Color.parseColor("#FFED00"): colorTheme.getIconColor());
        JsonBuilder jb = new JsonBuilder();
        jb.putString("userWordId", currentWord.userWordId);
        jb.putBoolean("collect", currentWord.collectState == 1);
        plugContext.apiService.invokeMethod("collectWord", jb.toJsonString());
    }

    /**
     * Reports the review, records the id and advances, so each review either shows the next word
     * or, after the last one, hides the card.
     */
    void sendReview(String rtype){
        JsonBuilder jb = new JsonBuilder();
        jb.putString("cmd", rtype);
        jb.putString("userWordId", currentWord.userWordId);
        jb.putString("noteId", currentWord.noteId);
        plugContext.sendEvent("screenReviewWord", jb.toJsonString());
        reviewedIds.add(currentWord.userWordId);
        nextWord();
    }

    /**
     * Same report and record as sendReview but without advancing; the ids are submitted at once
     * because the card has already been hidden on the upward-slide path.
     */
    void sendReviewAndRefresh(String rtype){
        JsonBuilder jb = new JsonBuilder();
        jb.putString("cmd", rtype);
        jb.putString("userWordId", currentWord.userWordId);
        jb.putString("noteId", currentWord.noteId);
        plugContext.sendEvent("screenReviewWord", jb.toJsonString());
        reviewedIds.add(currentWord.userWordId);
        //这里触发一个提交
        plugContext.plugWindow.submitReviewedWords(reviewedIds);
    }

    void nextWord(){
        maskController.setHint("上推显示资料");
        // True when the current word is the last; for example with 3 words and wordIndex 2, 3 > 2
        // hides the card instead of advancing.
        if(wordIndex +1>wordList.size()-1){
            hideCard();
            return;
        }
        wordIndex++;
        showCurrentWord();
    }

    void showCurrentWord(){
        currentWord=wordList.get(wordIndex);
        wordName.setText(currentWord.word);
        // Page label is 1-based, e.g. wordIndex 0 of 5 shows "1/5".
        pageLabel.setText(String.format("%d/%d", wordIndex +1,wordList.size()));
        //收藏为黄色，否则使用主题颜色
        collectIcon.setColorFilter(currentWord.collectState == 1 ? Color.parseColor("#FFED00") : colorTheme.getIconColor());
        // Covers the new word before its resources load asynchronously.
        maskController.showMask();
        loadWordResItems();
    }

    public void setWords(WordItem currentWord){
        // The returned list is modified in place by inserting the chosen word at the front so it
        // is shown first.
        ArrayList<WordItem> words = plugContext.plugWindow.getReviewWords(currentWord.word);
        words.add(0, currentWord);
        this.wordList = words;
        wordIndex = 0;
        // Starts a fresh batch, so ids from an earlier list are not submitted again.
        reviewedIds.clear();
        this.showCurrentWord();
    }

    public void hideFull(){
        // Collapses every slide effect first so the next showWord starts from a closed card.
        applySlide(0);
        setVisibility(GONE);
        plugContext.sendEvent("barrage_touch_up","");
        Log.d("卡片", "完全隐藏卡片");
        plugContext.sendEvent("res_card_full_hide","");
    }

    /**
     * Called once a downward slide commits: hides the other overlays, lets the window take touches
     * and closes the hole option so it does not stay over the opened card.
     */
    void showFull(){
        Log.d("卡片","完全展示卡片");
        plugContext.sendEvent("hide_runing","");
        plugContext.sendEvent("hide_controller","");

        //enable touch
        plugContext.plugWindow.setWindowTouchable(true);
        if(holeOption.isShowing()){
            holeOption.hide();
        }
        plugContext.sendEvent("res_card_full_show","");
    }

    //直接应用滑动结果属性
    void applySlide(float hitRate){

        Log.d("NetDict", "当前滑动率="+hitRate);

        slideRate=MathUtil.clamp(0,1,hitRate);

        //第一阶段：所有effect为0属性
        float rate1=hitRate-0;

        // The tip moves down 60 px per unit of slide and shrinks as it fades; 0.5 gives a 30 px
        // shift and alpha 0.5.
        tipLayout.setTranslationY(Math.max(0,60*hitRate));
        tipLayout.setAlpha(1-Math.max(hitRate,0));
        tipLayout.setScaleX(1-Math.max(hitRate,0));
        tipLayout.setScaleY(1-Math.max(hitRate,0));
        cardView.setScaleX(MathUtil.clamp(0,1,rate1));
        cardView.setScaleY(MathUtil.clamp(0,1,rate1));
        cardView.setAlpha(MathUtil.clamp(0, 1, rate1));
        bottomPanel.setRightToolsProgress(MathUtil.clamp(0,1,rate1));
        // Backdrop alpha runs from 0 to 200 out of 255, so it never becomes fully black.
        int rate2=(int)(MathUtil.clamp(0,1,hitRate)*200);
        int alpha= Color.argb(rate2,0,0,0);
        backLayout.setBackgroundColor(alpha);

        // Mask progress starts only after the card is fully shown, at rate 1.
        float maskOffset=MathUtil.clamp(0,1,rate1-1); //下拉到2时候
        maskController.setProgress(maskOffset);

        //滑动触发hint
        float hitRate3= MathUtil.clamp(0, 1, rate1 - 2.5f);
        // The hole option also needs holeOptionEnabled; setProgress is called only once the view
        // reports ready.
        if(hitRate3>0 && AppConfig.getInstance().settings.holeOptionEnabled) {
            if(!holeOption.isShowing()){
                holeOption.show();
            }
            if(holeOption.isReady()) {
                holeOption.setProgress(hitRate3);
            }
        }else{
            if(holeOption.isShowing()){
                holeOption.hide();
            }
        }
        Log.d("NetDict","hitRate="+ hitRate3);
    }

    @Override
    public void onClick(View v) {
        // rtype stays empty for close and collect, which act directly and send no review.
        String rtype="";
        switch (v.getId()){
            case R.id.id_word_res_btn_review:
            case R.id.id_word_res_btn_review_h:
                //回复知道
                rtype="review";
                break;
            case R.id.id_word_res_btn_customreview1:
            case R.id.id_word_res_btn_customreview1_h:
                //自定义复习1
                rtype="customReview1";
                break;
            case R.id.id_word_res_btn_customreview2:
            case R.id.id_word_res_btn_customreview2_h:
                //自定义复习2
                rtype="customReview2";
                break;
            case R.id.id_word_res_btn_customreview3:
            case R.id.id_word_res_btn_customreview3_h:
                //自定义复习3
                rtype="customReview3";
                break;
            case R.id.id_word_res_btn_familar:
            case R.id.id_word_res_btn_familar_h:
                //认识
                rtype="familar";
                break;
            // The side (rbtn) custom buttons are bound in initCustomReviewButtons, not initViews.
            case R.id.id_word_res_rbtn_customreview1:
                rtype="customReview1";
                break;
            case R.id.id_word_res_rbtn_customreview2:
                rtype="customReview2";
                break;
            case R.id.id_word_res_rbtn_customreview3:
                rtype="customReview3";
                break;
            case R.id.id_word_res_btn_close_h:
                //隐藏
                hideCard();
                break;
            case R.id.id_res_word_collect_view:
                //加入收藏
                toggleCollect();
                break;
        }
        if(rtype.isEmpty()){
            return;
        }
        sendReview(rtype);
    }

    /**
     * Runs once on the first showWord; each custom button's first child must be a TextView, and
     * its label comes from the settings.
     */
    void initCustomReviewButtons(){
        //输出自定义按钮
        LinearLayout llreview1=findViewById(R.id.id_word_res_rbtn_customreview1);
        LinearLayout llreview2=findViewById(R.id.id_word_res_rbtn_customreview2);
        LinearLayout llreview3=findViewById(R.id.id_word_res_rbtn_customreview3);

        TextView customText1=(TextView) llreview1.getChildAt(0);
        TextView customText2=(TextView) llreview2.getChildAt(0);
        TextView customText3=(TextView) llreview3.getChildAt(0);
        customText1.setText(AppConfig.getInstance().settings.customReview1Name);
        customText2.setText(AppConfig.getInstance().settings.customReview2Name);
        customText3.setText(AppConfig.getInstance().settings.customReview3Name);
        ClickBinder.bindClickWithTouchFeedback(llreview1,this);
        ClickBinder.bindClickWithTouchFeedback(llreview2,this);
        ClickBinder.bindClickWithTouchFeedback(llreview3,this);
    }

    void loadTemplate() {
        String rootPath = AppConfig.getInstance().settings.rootPath;
        // Template path is rootPath/webview/template/review_word_res.html.
        String filePath = FileSystems.getDefault().getPath(rootPath, "webview", "template", "review_word_res.html").toString();
        //添加默认内容
        String additionDefault = "";
        reviewTemplate = FileUtil.readText(new File(filePath));
        // replaceAll treats the first argument as a regex; this placeholder has no special
        // characters, so it matches literally and is replaced with the empty default.
        reviewTemplate = reviewTemplate.replaceAll("@AddtionDefault", additionDefault);
    }

    /**
     * Prepares the card for a word: resets the slide lock, loads the template on first use, covers
     * the word with the mask, sets up tip pages and fades the view in after 300 ms. The review
     * list itself is set separately by setWords.
     */
    public void showWord(WordItem wordItem){
        this.currentWord = wordItem;
        slideState = -1;
        setAlpha(0f);
        holeOption.hide();

        if(reviewTemplate.isEmpty()) {
            loadTemplate();
            initCustomReviewButtons();
        }

        maskController.prepare();
        maskController.setHint("继续下拉显示资料");
        Log.d("NetDict", "提示资料数量=" + wordItem.tipList.size());
        tipPages=new PagedList<>(wordItem.tipList);
        // Without tips the tip area is hidden; otherwise the first page is rendered.
        if (tipPages.isEmpty()) {
            tipLayout.setVisibility(GONE);
        } else {
            showTipText();
            tipLayout.setVisibility(VISIBLE);
        }

        applyTheme();
        setVisibility(VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setAlpha(1f);
            }
        },300);

    }

    /**
     * Used by onSlideRelease to decide whether a downward slide opens the card.
     */
    public boolean isSlideFarEnough(){
        return slideRate>0.6;
    }

    //底部把手的拖动处理
    class DragHandler implements DragCallback {
        @Override
        public void onLongClick() {

        }
        @Override
        public void onClick() {
            hideCard();
        }
        @Override
        public void onDrag(float offsetX, float offsetY) {
            Log.d("NetDict", "测试移动=" + offsetY);

            float progress = offsetY / 200;
            applySlide(1 - Math.max(0, -progress));
        }
        @Override
        public void onDragEnd(float offsetX, float offsetY) {
            if (slideRate <0.7) {
                hideCard();
            } else {
                applySlide(1);
            }
        }
    }
    //显示提示资料
    public void showTipText(){
        // next() moves the page, so each call shows the following tip.
        String currentTip=tipPages.next();
        playableTip=TextUtil.extractDivText(currentTip);
        Log.d("NetDict", "加载提示资料=" + currentTip + "--可播放内容=" + playableTip);

        // Html.fromHtml is fed font tags instead of divs, with each closing div turned into a line
        // break and the last break trimmed; "<div c>a</div>" becomes "<font c>a". The \b stops
        // matches on tags such as "<divx".
        currentTip=currentTip.replaceAll("</div>","<br/>");
        currentTip=currentTip.replaceAll("<div\\b","<font");
        if(currentTip.endsWith("<br/>")){
            currentTip=currentTip.substring(0,currentTip.length()-"<br/>".length());
        }
        Log.d("NetDict","结果="+currentTip);
        tipText.setText( Html.fromHtml(currentTip));
        tipPage.setText(String.format("%d/%d",tipPages.getIndex()+1,tipPages.size()));
    }
    //滑动过程
    public void onSlideMove(float disY){
        if(slideState==-1){
            if(disY>10) {
                slideState = 0;
            }else if(disY<-10){
                slideState = 1;
            }
            if(slideState==1){
                HapticUtil.vibrateBrief(getContext());
                holeOption.show();
                Log.d("NetDict", "定向结果=" + slideState);
            }else if(slideState==0){
                holeOption.hide();
                Log.d("NetDict", "定向结果=" + slideState);
            }
        }else if(slideState==0){
            // Downward slide maps 200 px per unit after the 10 px dead zone; disY 310 gives 1.5
            // and 610 gives 3.0, which reaches the hole option.
            float progress=(disY-10)/200f;
            applySlide(progress);
        }else if(slideState==1){
            // Upward slide feeds the hole option directly at 300 px per unit.
            holeOption.setProgress(disY/300f);
        }
    }
    //滑动结束
    public void onSlideRelease(){
        // A far-enough downward slide reads the hit key before showFull closes the option, settles
        // the mask and opens the card, then sends any chosen review, which moves to the next word.
        // A short slide just hides.
        if(slideState==0) {
            if (isSlideFarEnough()) {

                String hitKey="";
                if(holeOption.isShowing()){
                    hitKey=holeOption.getHitKey();
                }
                maskController.onRelease();
                applySlide(1);
                showFull();
                if(!hitKey.isEmpty()) {
                    sendReview(hitKey);
                }
            } else {
                hideFull();
            }
        }else if(slideState==1){
            // Upward slide: the card is hidden and a chosen review is sent and submitted without
            // advancing.
            String hitKey=holeOption.getHitKey();
            hideFull();
            //刷新复习计划
            if(!hitKey.isEmpty()) {
                sendReviewAndRefresh(hitKey);
            }
        }else{
            hideFull();
        }
    }
    //横屏时卡片占满, 竖屏时还原
    public void setOrientation(int orientation){
        // 1 selects the full layout and 0 the inset one; other values change nothing.
        switch (orientation){
            case 1:
                bottomPanel.enterFull();
                break;
            case 0:
                bottomPanel.exitFull();
                break;
        }
    }
    //播放提示资料
    public void playTip(){
        // Empty when the current tip had no extractable text.
        if(playableTip.isEmpty()){
            return;
        }
        playWordSound(playableTip);
    }
    //上推触发了加载
    void handleTipAction(){
        // Setting "loadNext" moves to the next word and "hide" closes the card; other values do
        // nothing. Both go through the handler queue rather than running inside the web callback.
        String tipAction=AppConfig.getInstance().settings.tipAction;
        switch (tipAction){
            case "loadNext":
                handler.sendEmptyMessage(msgNext);
                break;
            case "hide":
                handler.sendEmptyMessage(msgHide);
                break;
        }
    }

    /**
     * Translates web view events: most are posted to the handler, and pull_triggle vibrates at
     * once. Numeric values are parsed with Integer.valueOf, so a non-numeric value throws.
     */
    class WebEventHandler implements ActionCallback {
        @Override
        public void onAction(String key, Object value) {
            switch (key){
                case "pull_up":
                    // Only a pull-up of more than 60 triggers the tip action.
                    if(Integer.valueOf(value.toString())>60) {
                        handleTipAction();
                    }
                    break;
                case "pull_down_triggle":
                    handler.sendEmptyMessage(msgHaptic);
                    break;
                case "double_touch":
                    handler.sendEmptyMessage(msgReview);
                    break;
                case "pull_triggle":
                    HapticUtil.vibrateNormal(getContext());
                    break;
                case "anscardSubmitResult":
                    Message anscardSubmitResult=new Message();
                    anscardSubmitResult.what=msgSound;
                    // The parsed result picks the sound in playSound: 0 means failure.
                    anscardSubmitResult.arg1=Integer.valueOf(value.toString());
                    handler.sendMessage(anscardSubmitResult);
                    break;
                case "playSound":
                    Message playSound=new Message();
                    playSound.what=msgWord;
                    playSound.obj=value;
                    handler.sendMessage(playSound);
                    break;
            }
        }
    }
}
