/*
 * Runs a floating capture window that reads the active window's text through the accessibility
 * service and lets the user pick a word from a mask. attach must run first: it builds the
 * PlugContext, adds this view as a small window and creates the hidden CaptureMaskView, whose
 * catchView points back here. showOverlay fills words with WordBoxes, hands them to the mask and
 * hides this view; a tap on the mask restores this view, sets targetViewId and sends the word.
 * Both a tap on the mask and catchWord end in addWord, which reports the result with a toast, and
 * detach removes both windows.
 */
package app.capture;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ui.helper.AppConfig;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.services.WatchActivityService;

import catcher.CatchPlugin;
import catcher.WordBox;

import callback.PlugEventListener;

import java.util.ArrayList;

import data.PlugData;

import plug.PlugContext;

import org.json.JSONObject;

import io.flutter.plugin.common.MethodChannel;

/**
 * Floating plug window. startPlug adds it to the window manager and creates the capture mask.
 * showOverlay marks the screen's text on the mask. catchWord re-reads the screen and adds the text
 * of the view whose id equals targetViewId.
 */
public class CatchWordView extends RelativeLayout implements PlugEventListener {

    /**
     * Built in attach; addWord reads its apiService, so addWord must not run before attach.
     */
    PlugContext plugContext = null;

    //窗口管理器
    WindowManager windowManager = null;
    WindowManager.LayoutParams windowParams = null;
    /**
     * Set by attach and cleared by detach; isAttached reports it.
     */
    boolean attached = false;

    CatchPlugin plugin = null;

    /**
     * Empty until a box on the mask is tapped; catchWord stops with a toast while it is empty.
     */
    public String targetViewId = "";

    /**
     * Full-screen mask created in attach; showOverlay and detach use it.
     */
    CaptureMaskView overlay = null;
    //保存view中所有的box
    ArrayList<WordBox> words = new ArrayList<WordBox>();

    public CatchWordView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void onPlugData(PlugData setupData) {

    }

    public void addWord(String word){
        // Sends the word to the Flutter side as the method channel call addWordFromCatch; success
        // toasts the returned value, error toasts a failure message, and notImplemented does
        // nothing.
        plugContext.apiService.invokeMethod("addWordFromCatch", word, new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                //添加成功，弹出添加成功
                Toast.makeText(getContext(), value.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                //失败
                Toast.makeText(getContext(), "添加失败!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void notImplemented() {

            }
        });
    }



    /**
     * 抓取文字
     */
    public void catchWord(){
        //当前屏幕上的所有文字，点击target选择捕获
        //所有文字捕捉完毕
        AccessibilityService service = WatchActivityService.instance;
        // Without the accessibility service instance the screen cannot be read, so the user is
        // sent to the accessibility settings.
        if(service == null){
            Toast.makeText(this.getContext(), "无障碍设置权限错误，请重新设置", Toast.LENGTH_LONG).show();
            //跳转设置界面
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // Required when the view's context is not an Activity, since starting an activity from
            // such a context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getContext().startActivity(intent);
            return;
        }

        AccessibilityNodeInfo accessibilityNodeInfo = service.getRootInActiveWindow();
        if(accessibilityNodeInfo == null){
            Toast.makeText(this.getContext(), "无障碍设置权限错误，请重新设置", Toast.LENGTH_LONG).show();
            return;
        }

        //首先分析，当前所有的内容
        this.words.clear();
        this.collectWords(accessibilityNodeInfo);

        if(this.words.size() == 0){
            //没有
            Toast.makeText(this.getContext(), "没有获取到任何视图", Toast.LENGTH_SHORT).show();
            return;
        }

        //存在view
        if("".equals(targetViewId)){
            //请先分析
            Toast.makeText(this.getContext(), "请先分析一次当前画面", Toast.LENGTH_SHORT).show();
            return;
        }

        //查看有无这个View
        String currentWord = "";
        // Takes the text of the first box, in collection order, whose view id matches, skipping
        // nodes without a resource id; if two list rows share the id, the one collected first
        // wins.
        for(WordBox item:words){
            if(item.viewId == null) {
                continue;
            }
            if(item.viewId.equals(targetViewId)){
                //说明有这个view
                currentWord =  item.text;
                break;
            }
        }

        // collectWords never stores empty text, so an empty currentWord means no view with the
        // target id is on screen now.
        if("".equals(currentWord)){
            //说明没有
            Toast.makeText(this.getContext(), "没有获取到文字", Toast.LENGTH_SHORT).show();
            return;
        }

        //执行添加
        //触发添加逻辑
        this.addWord(currentWord);

    }

    /**
     * 隐藏
     */
    public void hide(){
        // Hides the content but leaves the window added; show makes it visible again.
        this.setVisibility(View.GONE);
    }

    @Override
    public boolean isAttached() {
        return this.attached;
    }

    void initView(){
        //加载布局
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_capture_view, this);
    }

    /**
     * 分析界面
     */
    public void showOverlay() {
        //第一步，分析当前

        AccessibilityService service = WatchActivityService.instance;
        if(service == null){
            Toast.makeText(this.getContext(), "无障碍设置权限错误，请重新设置", Toast.LENGTH_LONG).show();
            //跳转设置界面
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getContext().startActivity(intent);
            return;
        }

        AccessibilityNodeInfo accessibilityNodeInfo = service.getRootInActiveWindow();
        if(accessibilityNodeInfo == null){
            Toast.makeText(this.getContext(), "无障碍设置权限错误，请重新设置", Toast.LENGTH_LONG).show();
            return;
        }

        //首先分析，当前所有的内容
        this.words.clear();
        this.collectWords(accessibilityNodeInfo);

        // Unlike catchWord, an empty result returns silently and leaves this view visible.
        if(this.words.size() == 0){
            //没有
            return;
        }

        //触发划线逻辑
        this.overlay.showBoxes(this.words);
        //所有遮罩打开
        this.overlay.show();
        //隐藏自己
        this.hide();

    }

    @Override
    public PlugContext getPlugContext() {
        return this.plugContext;
    }



    /**
     * 获取Plug的唯一标识
     */
    @Override
    public String getPlugKey() {
        // Also copied into plugContext.plugKey by attach.
        return "CatchWordPlug";
    }

    public WindowManager.LayoutParams getWindowParams(){
        return this.windowParams;
    }



    /**
     * 收集当前活动窗口的文本以及对应的box
     * @param nodeInfo 节点
     */
    void collectWords(AccessibilityNodeInfo nodeInfo){
        if(nodeInfo == null){
            return;
        }

        // Visits children first, then the node itself, so words ends up in post-order; an
        // invisible child is skipped together with its whole subtree.
        for(int i = 0; i < nodeInfo.getChildCount(); i++){
            //这里需要判断，控件是否可见，如果不可见，不取它的孩子了
            AccessibilityNodeInfo child = nodeInfo.getChild(i);
            if(child == null || !child.isVisibleToUser()){
                continue;
            }

            //递归获取
            this.collectWords(child);
        }
        //到了尽头
        //这里判断文本
        CharSequence text = nodeInfo.getText();
        // A node without text adds no box, though its children have already been visited.
        if(text == null || text.length() <= 0){
            return;
        }

        Rect rect = new Rect();
        nodeInfo.getBoundsInScreen(rect);

        // Bounds (100, 200, 300, 260) give a width of 200 and a height of 60.
        int width = rect.right - rect.left;
        int height =  rect.bottom - rect.top;

        WordBox item = new WordBox();
        item.left = rect.left;
        item.top =rect.top;
        item.width = width;
        item.height = height;
        item.text = text.toString();
        // May be null when the node has no resource id; catchWord skips such boxes.
        item.viewId = nodeInfo.getViewIdResourceName();
        this.words.add(item);
    }

    @Override
    public void detach() {
        // Removes both windows added by attach; windowManager is null until attach, so detach must
        // follow it.
        this.attached = false;
        //分离
        this.windowManager.removeView(this);
        this.windowManager.removeView(this.overlay);
    }

    /**
     * 显示
     */
    public void show(){
        this.setVisibility(VISIBLE);
    }


    /**
     * 启用插件
     */
    @Override
    public void attach(JSONObject data) {
        this.attached = true;
        this.plugContext  = new PlugContext();
        this.plugContext.context = this.getContext();
        //标识
        this.plugContext.plugKey = this.getPlugKey();
        this.plugContext.pageParams = data;
        this.plugContext.apiService = AppConfig.getInstance().apiService;


        //开始设置悬浮层
        this.plugContext.extra = null;

        //各种参数
        this.windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

        //开始添加到窗口
        this.windowParams = new WindowManager.LayoutParams();
        this.windowParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Same flags as the mask plus FLAG_FULLSCREEN; with top-left gravity, x 500 and y 300 put
        // the window's corner 500 px right and 300 px down, sized to its content.
        this.windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.windowParams.x = 500;
        this.windowParams.y = 300;
        this.windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.windowParams.format = PixelFormat.RGBA_8888;
        this.windowParams.alpha = 1f;



        //挂在到window上
        this.windowManager.addView(this, windowParams);

        //添加显示层
        this.overlay = new CaptureMaskView(this.getContext());
        this.overlay.attachToWindow();
        this.overlay.catchView = this;
        //开启捕获
        this.plugin = new CatchPlugin(this);

    }
}
