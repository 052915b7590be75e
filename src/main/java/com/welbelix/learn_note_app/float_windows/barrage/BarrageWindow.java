/*
 * Full-screen system overlay that hosts one barrage area together with its helper views: rotate
 * hint, fast switch, area resize editor, word resource card, learning status bar and tip toast.
 * createWindow builds the window and adds it to the window manager, and the constructor posts the
 * first refreshLayout. refreshLayout reads orientation-specific insets from the plug config, pads
 * the container by them, and replaces the barrage view with a new HorizonBarrageView sized to the
 * remaining area. Plug events arriving in onEvent change alpha and touchability, reload config,
 * open the area editor or send reviews to the host over a method channel. Data-source calls are
 * passed to whichever barrage view is current.
 */
package com.welbelix.learn_note_app.float_windows.barrage;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.float_windows.barrage.horizon_barrage.HorizonBarrageView;
import com.welbelix.learn_note_app.float_windows.resview.WordResView;
import com.welbelix.learn_note_app.float_windows.statusbar.LearnStatusBarView;
import com.welbelix.learn_note_app.uicontrol.AreaResizeView;

import app.ui.helper.AnimUtil;
import app.ui.helper.BaseLayoutController;
import app.ui.helper.JsonBuilder;

import callback.ActionCallback;
import callback.BarrageContract;
import callback.BarrageDataSource;
import callback.PlugWindow;

import model.WordItem;

import plug.PlugContext;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/*
* 弹幕窗口
* */
public class BarrageWindow extends RelativeLayout implements PlugWindow, BarrageDataSource, BarrageContract {

    /**
     * Parent of the barrage view; each rebuild clears it and pads it by the configured insets.
     */
    RelativeLayout container = null;
    /**
     * Replaced on every refreshLayout, and null until the first posted refreshLayout has run.
     */
    BarrageContainer barrageView = null;
    PlugContext plugContext = null;
    //用于当屏幕方向改变调整弹幕视图尺寸大小               ，
    BaseLayoutController barrageController = null;
    //0：竖屏，1：横屏
    int orientation = 0;
    //屏幕旋转标志
    View rotateFlagLayout = null;
    FastSwitchView fastSwitchView = null;
    //区域尺寸调整视图
    AreaResizeView areaResizeView = null;
    WordResView wordResView = null;

    View tipLayout = null;
    TextView toastText = null;
    /**
     * Number of showTip calls whose 2000 ms timer has not fired yet; the tip fades only when this
     * drops back to 0.
     */
    int pendingToastCount = 0;
    Handler handler = null;

    LearnStatusBarView statusBar;

    /**
     * Set only by createWindow and reused by setWindowAlpha; a window built through the
     * constructor alone leaves it null.
     */
    WindowManager.LayoutParams windowParams = null;


    /**
     * Builds the full-screen overlay, makes it the plug's window and adds it to the window
     * manager. It starts untouchable and at alpha 0.78, the same resting state that
     * setWindowTouchable(false) and onEvent restore later.
     */
    public static BarrageWindow createWindow(final PlugContext plugContext) {
        // plugContext is assigned here, after the constructor returns, so nothing run
        // synchronously by initViews may use it.
        WindowManager windowManager = (WindowManager) plugContext.context.getSystemService(Context.WINDOW_SERVICE);
        BarrageWindow window = new BarrageWindow(plugContext.context);
        window.plugContext = plugContext;
        plugContext.plugWindow = window;

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        window.windowParams = windowParams;
        // TYPE_APPLICATION_OVERLAY is the overlay type required from Android O (API 26) on; older
        // versions use TYPE_SYSTEM_ALERT.
        windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // FLAG_NOT_TOUCHABLE lets touches pass through to whatever is underneath, and
        // FLAG_NOT_FOCUSABLE keeps key input with the app below.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            ;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        //设置背景透明
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.alpha = 0.78f;

        windowManager.addView(window, windowParams);
        return window;
    }


    public BarrageWindow(Context context) {
        super(context);
        initViews();
    }

    /**
     * Teardown order: stop receiving plug events, release the barrage view, stop the layout
     * controller, then detach the overlay from the window manager.
     */
    @Override
    public void close() {
        plugContext.removeListener(this);
        if(barrageView != null) barrageView.release();
        if(barrageController != null){
            barrageController.stop();
            barrageController = null;
        }

        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
    }

    /**
     * The callback argument is not stored; the call only shows the fast switch view.
     */
    @Override
    public void setRestoreCallback(ActionCallback callback){
        fastSwitchView.show();
    }

    /**
     * The new value is stored before refreshLayout runs, because refreshLayout picks the v* or h*
     * insets from it. Any value other than 0 selects the h* keys.
     */
    @Override
    public void onOrientationChanged(int orientation){
        //当前屏幕方向
        this.orientation = orientation;
        this.plugContext.sendEvent("ScreenOrientationChange",String.valueOf(orientation));
        //更新布局
        refreshLayout();
        //提示
        showRotateFlag();

        wordResView.setOrientation(orientation);
    }

    void initViews(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the layout to this view, so the findViewById calls
        // below search the inflated tree.
        layoutInflater.inflate(R.layout.layout_barrage_window, this);
        container = findViewById(R.id.layout_barrage_contianer);
        rotateFlagLayout = findViewById(R.id.id_barrage_window_rotate_flag_layout);
        fastSwitchView = findViewById(R.id.id_barrage_window_fastswitch);
         areaResizeView = findViewById(R.id.id_barrage_window_area_resize_view);
        wordResView = findViewById(R.id.id_barrage_window_resview);
        tipLayout = findViewById(R.id.id_barrage_wind_layout_tip);
        toastText = findViewById(R.id.id_barrage_wind_toast_lb_text);
        statusBar = findViewById(R.id.id_barrage_window_learnstatus);

        // Created once here. refreshLayout only recreates it when close has set it to null.
        barrageController = new BaseLayoutController(getContext(),findViewById(R.id.id_barrage_window_base_layout),this);
        barrageController.start();

        // A no-argument Handler binds to the looper of the constructing thread, which is where
        // showTip's delayed callbacks run.
        handler = new Handler();
        //延迟执行，布局完成后才有尺寸数据
        post(new Runnable() {
            @Override
            public void run() {
                //初始化弹幕
                refreshLayout();
            }
        });

    }

    /**
     * Only the four alpha events reach setWindowAlpha; every other case returns early. true is
     * returned only for screenReviewWord.
     */
    @Override
    public boolean onEvent(String eventName, String data) {

        float alpha;

        switch (eventName){
                //卡片隐藏或弹幕松开时还原窗口透明度
            case "res_card_full_hide":
            case "barrage_touch_release":
                alpha = 0.78f;
                break;
                //卡片显示或弹幕按下时窗口不透明
            case "res_card_full_show":
            case "barrage_touch_down":
                alpha = 1.0f;
                break;
                //提交复习
            case "screenReviewWord":
                // The event data is passed unchanged as the processReview arguments.
                submitReview(data);
                return true;
                //重新加载插件设置信息
            case "hide_barrage_pop_config_refreshdata":
                loadPlugConfig();
                return false;
                //隐藏插件配置，窗口不接受触摸事件
            case "hide_barrage_pop_config":
                setWindowTouchable(false);
                return false;
                //打开区域尺寸调整窗口事件
            case "hide_barrage_pop_config_open_area_setting":
                openAreaSetting();
                return false;
                //设置窗口接受触摸事件
            case "show_barrage_pop_config":
                setWindowTouchable(true);
                return false;
            default:
                return false;
        }
        setWindowAlpha(alpha);
        return false;
    }

    @Override
    public PlugContext getPlugContext() {
        return plugContext;
    }

    @Override
    public WordResView getWordResView() {
        return wordResView;
    }

    /**
     * Rebuilds the barrage area from scratch: the old view is released and removed, and a new
     * HorizonBarrageView takes its place with the current insets.
     */
    void refreshLayout(){
        if(barrageView != null) barrageView.release();
        container.removeAllViews();
        // The child views get the plug context on every rebuild. The first rebuild is the first
        // point after createWindow where it is known to be set.
        wordResView.plugContext = this.plugContext;

        statusBar.setPlugContext(this.plugContext);
        fastSwitchView.plugContext = this.plugContext;

        if(barrageController == null){
            barrageController = new BaseLayoutController(getContext(),findViewById(R.id.id_barrage_window_base_layout),this);
            barrageController.start();
        }

        //根据屏幕方向读取弹幕区域
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        // The insets are stored as ints but held here as floats, so the width and height
        // arithmetic below is done in float.
        if(orientation == 0){
            left = plugContext.getInt("areaConfig.vLeft",0);
            top = plugContext.getInt("areaConfig.vTop",0);
            right = plugContext.getInt("areaConfig.vRight",0);
            bottom = plugContext.getInt("areaConfig.vBottom",0);
        }
        else{
            left = plugContext.getInt("areaConfig.hLeft",0);
            top = plugContext.getInt("areaConfig.hTop",0);
            right = plugContext.getInt("areaConfig.hRight",0);
            bottom = plugContext.getInt("areaConfig.hBottom",0);
        }

        // Padding by the same insets places the barrage view inside the configured area.
        container.setPadding((int)left,(int)top,(int)right,(int)bottom);

        // Example: a 1080x2340 window with insets left 20, top 100, right 30, bottom 200 gives a
        // container of 1080-20-30 = 1030 by 2340-100-200 = 2040.
        float width = getMeasuredWidth() - left - right;
        float height = getMeasuredHeight() - top - bottom;

        //创建弹幕容器
        barrageView = new HorizonBarrageView(plugContext);
        barrageView.setContainerSize(width,height);
        //将容器添加进入父视图
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(barrageView,layoutParam);
        // start runs before setBarrageWindow, so the back-reference is still null while start
        // executes.
        barrageView.start();
        barrageView.setBarrageWindow(this);

        // Registered here rather than in the constructor because plugContext only exists once
        // createWindow has assigned it; close removes the listener.
        this.plugContext.addListener(this);
        // With the key absent, the default false hides the status bar.
        statusBar.setVisibility(plugContext.getBoolean("learnStatus.enable",false) ? View.VISIBLE : View.GONE);

    }

    /**
     * Seeds the resize editor with the same orientation-specific insets that refreshLayout reads.
     */
    void openAreaSetting(){
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        if(orientation == 0){
            left = plugContext.getInt("areaConfig.vLeft",0);
            top = plugContext.getInt("areaConfig.vTop",0);
            right = plugContext.getInt("areaConfig.vRight",0);
            bottom = plugContext.getInt("areaConfig.vBottom",0);
        }
        else{
            left = plugContext.getInt("areaConfig.hLeft",0);
            top = plugContext.getInt("areaConfig.hTop",0);
            right = plugContext.getInt("areaConfig.hRight",0);
            bottom = plugContext.getInt("areaConfig.hBottom",0);
        }

        // Every action first hides the plug config. Only "save" persists the returned Rect, shows
        // the rotate hint and schedules a rebuild 500 ms later, so the new insets appear after
        // that delay.
        areaResizeView.openSettings((int) left, (int)top, (int)right, (int)bottom, new ActionCallback() {
            @Override
            public void onAction(String action, Object data) {
                //隐藏当前插件配置
                plugContext.sendEvent("hide_barrage_pop_config", "");

                if(action.equals("save")){
                    saveAreaConfig((Rect) data);
                    showRotateFlag();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout();
                        }
                    },500);

                }
            }
        });
    }

    /**
     * Fetches the plug config through the message channel. An empty reply or unparsable JSON keeps
     * the previous config, but the layout is rebuilt anyway. An error or a missing handler
     * changes nothing.
     */
    void loadPlugConfig(){
        //隐藏插件设置
        plugContext.sendEvent("hide_barrage_pop_config","");
        JsonBuilder builder = new JsonBuilder();
        // The request body is a JSON object carrying only the plug key.
        builder.putString("plugKey",plugContext.plugKey);

        plugContext.apiService.invokeMethod("getPlugConfig",builder.toJsonString(),new MethodChannel.Result(){

            @Override
            public void success(Object object) {
                String jsonString = object.toString();
                if(!jsonString.isEmpty()){
                    try {
                        plugContext.config = new JSONObject(jsonString);
                    }
                    catch (Exception exception){

                    }
                }

                // Reached for both empty and non-empty replies, so the hint and the rebuild happen
                // even when the config was left unchanged.
                showRotateFlag();
                //重新初始化弹幕
                refreshLayout();
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetail) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * On success the reply must be JSON with a string msg. That msg is shown as a tip and the full
     * reply is rebroadcast as learn_status_update. A reply that is not JSON or lacks msg is
     * dropped before either step, and channel errors are ignored.
     */
    void submitReview(String data){
        plugContext.apiService.invokeMethod("processReview",data,new MethodChannel.Result(){
            @Override
            public void success(Object object) {
                try{
                    String result = object.toString();
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.getString("msg");
                    showTip(msg);
                    plugContext.sendEvent("learn_status_update",result);
                }
                catch (Exception exception){

                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetail) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

    /**
     * Alpha is forced back to 1 first, so repeated calls restart the fade from fully visible.
     */
    void showRotateFlag(){
        //显示出来
        rotateFlagLayout.setAlpha(1);
        AnimUtil.animateAlpha(rotateFlagLayout,1500,1f,0f,3000);

    }
    /**
     * Example: tips at 0 s and 1 s raise the count to 2. The 2 s timer drops it to 1 with no fade,
     * the 3 s timer drops it to 0 and starts the fade, so each new tip keeps the layer up for 2 s
     * after itself.
     */
    void showTip(String tip){
        toastText.setText(tip);
        tipLayout.setAlpha(1);
        // A fade left running by an earlier tip is cancelled, so the new text stays at alpha 1.
        Animation animation = tipLayout.getAnimation();
        if(animation != null){
            animation.cancel();
        }
        ++pendingToastCount;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                --pendingToastCount;
                if(pendingToastCount == 0){
                    AnimUtil.animateAlpha(tipLayout,1000,tipLayout.getAlpha(),0,0);
                }
            }
        },2000);
    }

    /**
     * Sends the rect as "left,top,right,bottom" formatted with Locale.ROOT, so the digits are
     * ASCII on any device locale. It then writes the four keys that refreshLayout reads for the
     * current orientation. Example: Rect(20,100,30,200) in portrait sends "20,100,30,200" and sets
     * vLeft=20, vTop=100, vRight=30, vBottom=200.
     */
    void saveAreaConfig(Rect data){
        if(orientation == 0){
            plugContext.sendUpdateEvent("areaConfig_vertical_update",
                    String.format(Locale.ROOT, "%d,%d,%d,%d",
                            data.left,
                            data.top,
                            data.right,
                            data.bottom
                    )
                    );

            plugContext.putInt("areaConfig.vLeft",data.left);
            plugContext.putInt("areaConfig.vTop",data.top);
            plugContext.putInt("areaConfig.vRight",data.right);
            plugContext.putInt("areaConfig.vBottom",data.bottom);
        }
        else{
            plugContext.sendUpdateEvent("areaConfig_horizontal_update",
                    String.format(Locale.ROOT, "%d,%d,%d,%d",
                            data.left,
                            data.top,
                            data.right,
                            data.bottom
                    )
            );

            plugContext.putInt("areaConfig.hLeft",data.left);
            plugContext.putInt("areaConfig.hTop",data.top);
            plugContext.putInt("areaConfig.hRight",data.right);
            plugContext.putInt("areaConfig.hBottom",data.bottom);
        }

    }

    /**
     * Relies on the params saved by createWindow; updateViewLayout is what applies the new alpha
     * to the live window.
     */
    void setWindowAlpha(float alpha){
        WindowManager windowManager = (WindowManager) plugContext.context.getSystemService(Context.WINDOW_SERVICE);
        Log.d("卡片","更新透明度");
        windowParams.alpha = alpha;
        windowManager.updateViewLayout(this,windowParams);

    }

    @Override
    public void setWindowTouchable(boolean touchable) {
        // Works on the view's current layout params rather than the windowParams field.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        // Both flag sets keep NOT_FOCUSABLE and the layout flags. Touchable only drops
        // NOT_TOUCHABLE and sets alpha 1; otherwise it returns to the 0.78 resting state from
        // createWindow.
        if(touchable){
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.alpha = 1.f;
        }
        else{
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.alpha = 0.78f;
        }

        WindowManager windowManager = (WindowManager) plugContext.context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(this,params);
    }

    /**
     * These data-source calls all go to the current barrage view, so they need refreshLayout to
     * have run at least once.
     */
    @Override
    public ArrayList<WordItem> getReviewWords(String holdWord) {
        return barrageView.queryBarrages(holdWord);
    }

    @Override
    public boolean needsData() {
        // Reports that more words are needed whenever the view's queue is empty.
        return barrageView.isEmpty();
    }

    @Override
    public void addWords(ArrayList<WordItem> barrages) {

        barrageView.addBarrages(barrages);
    }

    @Override
    public void submitReviewedWords(ArrayList<String> filterKeys) {

        // Reviewed word keys are handed over as filter keys.
        barrageView.updateFilter(filterKeys);
    }
}
