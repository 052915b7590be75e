/*
 * Runs a full-screen overlay window that cycles through word items, with stored settings and a
 * pause state deciding when it moves to the next word. attach must run first: it builds the
 * PlugContext, adds this view to the WindowManager as a non-touchable translucent overlay,
 * registers it as an event listener and then calls initData. initData wires the context into the
 * child views, applies alignment and margins and starts the timers. A background polling thread
 * asks SwitchState whether to switch and posts message 4097 to a Handler, so showNext runs on the
 * handler's thread. onEvent stores settings in the PlugContext and toggles pause, touchability and
 * window alpha, and detach undoes what attach set up.
 */
package com.welbelix.learn_note_app.float_windows.switcher;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.float_windows.resview.WordResView;
import com.welbelix.learn_note_app.uicontrol.AreaResizeView;

import app.ui.helper.AppConfig;
import app.ui.helper.BaseLayoutController;
import app.ui.helper.ThreadUtil;

import fennemex.AutoSwitchTimer;

import callback.ActionCallback;
import callback.BarrageContract;
import callback.BarrageDataSource;
import callback.PlugEventListener;
import callback.PlugWindow;

import model.WordItem;

import java.util.ArrayList;
import java.util.Locale;

import data.PlugData;
import data.SwitchState;

import plug.PlugContext;

import org.json.JSONObject;

public class SwitcherPlugView extends RelativeLayout implements PlugEventListener, BarrageContract, Handler.Callback, PlugWindow, BarrageDataSource {
    WordResView wordResView;
    SwitcherView switcherView;
    SwitcherHideBar hideBar;
    SwitcherPopConfig popConfig;
    /**
     * Null until attach; the settings, window and event methods below dereference it, so they must
     * not run before attach.
     */
    PlugContext plugContext = null;
    WindowManager windowManager = null;
    /**
     * Set by attach and cleared by detach; the polling thread loops only while it is true.
     */
    boolean attached = false;
    /**
     * Built in initViews with this as its callback, so it is bound to the Looper of the thread
     * that constructs the view and routes message 4097 to handleMessage.
     */
    Handler handler = null;
    AutoSwitchTimer autoSwitcher = null;
    /**
     * Holds interval, elapsed and paused, shared between the event methods here and the polling
     * thread that calls shouldSwitch.
     */
    SwitchState switchState = new SwitchState();
    /**
     * Copy of the stored autoSwitch flag, read by the polling thread on each cycle.
     */
    boolean autoSwitch = false;
    RelativeLayout switcherContainer = null;
    AreaResizeView areaResizeView = null;
    // 0: portrait (vertical area config), otherwise landscape
    int orientation = 0;
    /**
     * The WindowManager params created in attach; updateAlpha changes and reapplies this same
     * object.
     */
    WindowManager.LayoutParams layoutParams = null;
    BaseLayoutController layoutController = null;
    public SwitcherPlugView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates the layout into this view and looks up its children; the layout controller is
     * started here in the constructor, before attach, and stopped in detach.
     */
    void initViews(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_switcher_plug,this);
        switcherView = findViewById(R.id.id_swicher_view);
        wordResView = findViewById(R.id.id_switcher_window_resview);
        hideBar = findViewById(R.id.id_switcher_hidebar);
        popConfig = findViewById(R.id.id_switcher_pop_config);
        switcherContainer = findViewById(R.id.layout_switcherview_contianer);
        areaResizeView = findViewById(R.id.id_switcher_area_resize_view);
        handler = new Handler(this);
        layoutController = new BaseLayoutController(getContext(),findViewById(R.id.id_switcher_base_layout),this);
        layoutController.start();
    }

    @Override
    public void close() {

    }

    @Override
    public WordResView getWordResView() {
        return wordResView;
    }

    @Override
    public boolean isAttached() {
        return attached;
    }

    @Override
    public String getPlugKey() {
        return "SwitcherPlug";
    }

    @Override
    public ArrayList<WordItem> getReviewWords(String word) {
        // The list comes from switcherView.excludeWord for the given word and is returned as is.
        return switcherView.excludeWord(word);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The orientation is stored first because updateContainerMargins picks the v* or h* area
        // keys from it; the change is then broadcast as ScreenOrientationChange with the number as
        // text, e.g. "1".
        this.orientation = orientation;
        updateContainerMargins();
        plugContext.sendEvent("ScreenOrientationChange",String.valueOf(orientation));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // sent by the auto switch thread
        if(msg.what == 4097){
            switcherView.showNext();
        }
        // Returning false lets Handler also run its own handleMessage, which here is the default;
        // the switch has already been done.
        return false;
    }

    @Override
    public boolean needsData() {
        // More data is requested once switcherView is on its last word.
        return switcherView.isAtLast();
    }

    @Override
    public void onPlugData(PlugData plugData) {

    }

    @Override
    public void setRestoreCallback(ActionCallback actionCallback) {

    }

    @Override
    public void submitReviewedWords(ArrayList<String> arrayList) {

    }

    /**
     * Called from attach once plugContext exists; the child views receive the context before
     * updateAlign and updateContainerMargins read alignment and area settings from it. The
     * interval defaults to 5 when switchTime is unset, and both the polling thread and
     * AutoSwitchTimer are started here.
     */
    void initData(){
        switcherView.setPlugContext(plugContext);
        wordResView.plugContext = plugContext;
        hideBar.store = plugContext;
        popConfig.store = plugContext;
        updateAlign();
        updateContainerMargins();
        switchState.interval = plugContext.getInt("switchTime",5);
        autoSwitch = plugContext.getBoolean("autoSwitch",false);
        startAutoSwitchThread();
        autoSwitcher = new AutoSwitchTimer(this);
        autoSwitcher.start();
    }

    @Override
    public void addWords(ArrayList<WordItem> items){
        switcherView.setWords(items);
    }

    @Override
    public boolean onEvent(String key, String data) {
        // Keys that only store a value break out and reach return false; true is returned only for
        // autoSwitch, switchTime and screenReviewWord. Numeric keys go through Integer.valueOf,
        // which throws NumberFormatException on text such as "12px".
        switch (key){
            case "autoSwitch":
                // Any value other than exactly "1" stores false; the field is then reread from the
                // store so it matches what was saved.
                plugContext.putBoolean(key,data.equals("1"));
                autoSwitch = plugContext.getBoolean("autoSwitch",false);
                return true;
            case "switchTime":
                plugContext.putInt(key,Integer.valueOf(data));
                // The new interval takes effect in switchState at once as well as being stored for
                // the next attach.
                switchState.interval = Integer.valueOf(data);
                return true;
            case "alignType":
                plugContext.putString(key,data);
                updateAlign();
                break;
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
                // These style values are only stored in plugContext; nothing in this method
                // applies them to a view.
                plugContext.putInt(key,Integer.valueOf(data));
                break;
            case "fontBold":
            case "enableTouch":
            case "subFontBold":
            case "autoPlay":
            case "enableSubTextStroke":
            case "enableTextStroke":
                plugContext.putBoolean(key,data.equals("1"));
                break;
            case "backBorderColor":
            case "backColor":
            case "textColor":
            case "subTextColor":
            case "subTextStrokeColor":
            case "textStrokeColor":
                plugContext.putString(key,data);
                break;
            case "screenReviewWord":
                plugContext.apiService.invokeMethod("processReview",data);
                return true;
            case "hide_view":  {
                // Switching pauses while the view is hidden, and data is handed to hideBar as the
                // hide direction.
                switchState.paused = true;
                hideBar.setDirection(data);
                break;
            }
            case "show_switcher_pop_config":{
                switchState.paused = true;
                break;
            }
            case "hide_controller":{
                switchState.paused = true;
                break;
            }
            case "open_switcher_pop_config":{
                openPopConfig();
                break;
            }
            case "hide_switcher_pop_config_refreshdata": {
                hidePopConfig();
                break;
            }
            case "hide_switcher_pop_config_open_area_setting":{
                openAreaSetting();
                break;
            }
            case "hide_switcher_pop_config":{
                hidePopConfig();
                break;
            }
            case "show_view":{
                switchState.paused = false;
                break;
            }
            case "show_controller":{
                switchState.paused = false;
                break;
            }
            case "switcher_view_touch_down":{
                // No break follows: a touch-down pauses, zeroes elapsed and then falls into
                // res_card_full_show, so the window also goes to alpha 1.0.
                switchState.paused = true;
                switchState.elapsed = 0;
            }
            case "res_card_full_show":{
                updateAlpha(1.0f);
                break;
            }
            case "switcher_view_touch_up":{
                // No break follows: releasing resumes switching and falls into res_card_full_hide,
                // returning the window to the 0.78 alpha set in attach.
                switchState.paused = false;
            }
            case "res_card_full_hide":{
                updateAlpha(0.78f);
                break;
            }
        }
        return false;
    }

    @Override
    public PlugContext getPlugContext() {
        return plugContext;
    }

    /**
     * Seeds the resize view with the saved margins for the current orientation, v* keys when
     * orientation is 0 and h* keys otherwise, each defaulting to 0.
     */
    void openAreaSetting(){
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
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
        areaResizeView.openSettings(left,top,right, bottom, new ActionCallback() {
            @Override
            public void onAction(String action, Object data) {
                // Sent for every action the resize view reports, so the config UI closes whether
                // or not the area is saved; only "save" carries a Rect to store.
                plugContext.sendEvent("hide_switcher_pop_config","");
                if(action.equals("save")){
                    saveArea((Rect) data);
                }
            }
        });
    }

    /**
     * Broadcasts the rect as "left,top,right,bottom", e.g. Rect(10,20,30,40) becomes
     * "10,20,30,40", with Locale.ROOT so the digits never follow the device locale, then stores
     * the four values under the current orientation's keys.
     */
    void saveArea(Rect rect){
        if(this.orientation == 0){
            plugContext.sendUpdateEvent("areaConfig_vertical_update",String.format(Locale.ROOT, "%d,%d,%d,%d",rect.left,rect.top,rect.right,rect.bottom));
            plugContext.putInt("areaConfig.vLeft",rect.left);
            plugContext.putInt("areaConfig.vTop",rect.top);
            plugContext.putInt("areaConfig.vRight",rect.right);
            plugContext.putInt("areaConfig.vBottom",rect.bottom);
        }
        else{
            plugContext.sendUpdateEvent("areaConfig_horizontal_update",String.format(Locale.ROOT, "%d,%d,%d,%d",rect.left,rect.top,rect.right,rect.bottom));
            plugContext.putInt("areaConfig.hLeft",rect.left);
            plugContext.putInt("areaConfig.hTop",rect.top);
            plugContext.putInt("areaConfig.hRight",rect.right);
            plugContext.putInt("areaConfig.hBottom",rect.bottom);
        }
        // Margins are reapplied from the values just stored; the tip position is refreshed 500 ms
        // later on the handler, after the new layout params have been set.
        updateContainerMargins();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switcherView.refreshTipPosition();
            }
        },500);
    }

    /**
     * All three horizontal rules are removed first so only one alignment is ever active; an
     * unrecognised alignType adds none, leaving the view at RelativeLayout's default left edge.
     */
    void updateAlign(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switcherView.getLayoutParams();
        String direction = plugContext.getString("alignType", "center");
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switch (direction){
            case "left":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "center":
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "right":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        switcherView.setLayoutParams(layoutParams);
    }

    /**
     * Makes the window touchable so the config panel can receive input; switching is left running
     * rather than paused.
     */
    void openPopConfig(){
        setWindowTouchable(true);
        switchState.paused = false;
        popConfig.showConfig();
    }

    /**
     * Restores the non-touchable window, resumes switching and zeroes the elapsed count in
     * switchState; it does not hide popConfig itself.
     */
    void hidePopConfig(){
        setWindowTouchable(false);
        switchState.paused = false;
        switchState.elapsed = 0;
    }

    @Override
    public void setWindowTouchable(boolean touchable) {
        // After attach this view's params are the WindowManager params it was added with, which
        // the cast needs. Both variants keep FLAG_NOT_FOCUSABLE, so key input never goes to the
        // overlay; only FLAG_NOT_TOUCHABLE is toggled.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        layoutParams.flags = touchable
                ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        WindowManager windowManager = (WindowManager) plugContext.context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(this,layoutParams);
    }

    /**
     * Area values are applied directly as pixel margins of the container, so with every key unset
     * (0) the container fills the window; e.g. vTop=100 in portrait pushes it 100 px down.
     */
    void updateContainerMargins(){
        int left = 0,top = 0,right = 0,bottom = 0;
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
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)switcherContainer.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        switcherContainer.setLayoutParams(layoutParams);
    }

    /**
     * Changes alpha on the params kept from attach and reapplies them through the WindowManager of
     * plugContext.context, which attach sets to this view's context.
     */
    void updateAlpha(float alpha){
        Log.d("卡片","更新透明度");
        WindowManager wm = (WindowManager) plugContext.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.alpha = alpha;
        wm.updateViewLayout(this,layoutParams);
    }
    /**
     * Each cycle sleeps 1000 ms first. With autoSwitch off it sleeps 2000 ms more, a 3000 ms
     * cycle; with it on and shouldSwitch true it posts 4097 and sleeps 500 ms, a 1500 ms cycle;
     * when shouldSwitch is false the continue skips the extra sleep, a 1000 ms cycle.
     */
    void startAutoSwitchThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(attached){
                    ThreadUtil.sleep(1000);
                    int sleepTime = 2000;
                    if(autoSwitch){
                        sleepTime = 500;
                        if(switchState.shouldSwitch()){
                            // The thread never touches views itself; it posts to handler so
                            // showNext runs on the handler's Looper.
                            handler.sendEmptyMessage(4097);
                        }
                        else{
                            continue;
                        }
                    }
                    ThreadUtil.sleep(sleepTime);
                }
            }
        }).start();
    }

    @Override
    public void attach(JSONObject pageParams) {
        // attached must be true before initData starts the polling thread, or the thread's loop
        // would end at once.
        attached = true;
        plugContext = new PlugContext();
        plugContext.context = getContext();
        plugContext.plugKey = getPlugKey();
        plugContext.pageParams = pageParams;
        plugContext.config = AppConfig.getInstance().config;
        plugContext.plugWindow = this;
        plugContext.apiService = AppConfig.getInstance().apiService;

        this.windowManager = (WindowManager) plugContext.context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams parms = new WindowManager.LayoutParams();
        layoutParams = parms;
        // TYPE_APPLICATION_OVERLAY is required for app overlays from Android 8.0 (O) on; earlier
        // versions use TYPE_PHONE.
        parms.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // The window starts non-touchable and non-focusable, so touches and keys go to the apps
        // beneath; setWindowTouchable lifts the touch flag while the config panel is open.
        parms.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        parms.gravity = Gravity.TOP|Gravity.LEFT;
        parms.x = 0;
        parms.y = 0;
        // A full-screen window anchored at the top left; RGBA_8888 keeps per-pixel transparency,
        // and 0.78 is the resting alpha that res_card_full_hide restores.
        parms.width = ViewGroup.LayoutParams.MATCH_PARENT;
        parms.height = ViewGroup.LayoutParams.MATCH_PARENT;
        parms.format = PixelFormat.RGBA_8888;
        parms.alpha = 0.78f;

        // The view is added and registered as a listener before initData, which changes its layout
        // and starts the timers.
        windowManager.addView(this,parms);
        plugContext.addListener(this);
        initData();
    }

    @Override
    public void detach() {
        attached = false;
        autoSwitcher.stop();
        layoutController.stop();
        switcherView.release();
        plugContext.removeListener(this);
        windowManager.removeView(this);
        hideBar.removeHideView();
    }
}
