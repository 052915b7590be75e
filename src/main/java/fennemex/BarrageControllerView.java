/*
 * Shows a draggable floating play/pause control and drives the barrage window and its word loader.
 * attach() builds a PlugContext from the config, adds this view as an overlay window at the saved
 * vertical position, creates the barrage window and an AutoSwitchTimer, and registers for plug
 * events. Clicks toggle running, and updateAnimation keeps the timer's paused flag, the two icons
 * and the learn-status events in step. onEvent stores setting changes into the PlugContext and
 * handles visibility and orientation commands. Dragging moves the window live, saves the end
 * position per orientation, and updateAlpha dims the control near screen edges. detach()
 * unregisters and releases everything attach() created.
 */
package fennemex;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.float_windows.barrage.BarrageWindow;
import com.welbelix.learn_note_app.uicontrol.IconView;
import com.welbelix.learn_note_app.uicontrol.LinearLayoutEx;

import app.ui.helper.AnimUtil;
import app.ui.helper.AppConfig;
import app.ui.helper.HapticUtil;
import app.ui.helper.ScreenMetrics;
import app.ui.helper.WindowDragListener;

import callback.ActionCallback;
import callback.DragCallback;
import callback.PlugEventListener;
import callback.PlugWindow;
import callback.BarrageContract;

import data.PlugData;
import plug.PlugContext;

import org.json.JSONObject;

public class BarrageControllerView extends LinearLayoutEx implements DragCallback, PlugEventListener, BarrageContract{
    WindowDragListener touchHelper=null;
    PlugWindow barrageHost=null;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    AutoSwitchTimer barrageLoader=null;
    boolean attached=false;
    JSONObject config=null;
    PlugContext plugContext=null;
    /**
     * Starts true to match attach(), which shows the pause icon and leaves the timer unpaused.
     */
    boolean running=true;
    IconView pauseIcon=null;
    IconView playIcon=null;
    /**
     * 0 selects the vertical position keys and any other value the horizontal ones; updateAlpha
     * swaps screen dimensions only for 1.
     */
    int orientation=0;
    /**
     * The running state remembered at event 1001 so that 1003 can restore it.
     */
    boolean pendingResume=true;
    /**
     * The running state before a long-press hide, restored by the restore callback.
     */
    boolean wasRunning=false;

    public BarrageControllerView(Context context) {
        super(context, null);
        inflateViews();

    }
    @Override
    public void onLongClick() {
        HapticUtil.vibrateBrief(getContext());
        // Saved before forcing a pause, so a control that was already paused when hidden stays
        // paused when restored.
        wasRunning=running;
        if(running){
            running=false;
            plugContext.sendEvent("hide_runing", "");
            updateAnimation();
        }
        this.setVisibility(GONE);

        // The host calls this back to show the control again; it re-sends show_runing only when it
        // was running before.
        barrageHost.setRestoreCallback(new ActionCallback() {
            @Override
            public void onAction(String key, Object result) {
                setVisibility(VISIBLE);
                running=wasRunning; // 隐藏前已暂停的保持暂停
                if(running){
                    plugContext.sendEvent("show_runing", "");
                    updateAnimation();
                }
            }
        });
    }

    @Override
    public void onDragEnd(float x, float y) {
        savePosition((int) x,(int)y);
        updateAlpha();
    }

    @Override
    public void onPlugData(PlugData data) {
        switch (data.code){
            case 1001:
                //暂停前记住运行状态
                pendingResume=running;
                // Pauses only a running control, so a control the user had paused stays paused.
                if(running){
                    onClick();
                }
                break;
            case 1003:
                // Acts only when the current state differs from the remembered one: running at
                // 1001 gives pendingResume true and a pause, then at 1003 running is false, so
                // onClick resumes after 500 ms. If it was paused at 1001, both are false and
                // nothing happens.
                if(pendingResume!=running){
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onClick();
                        }
                    },500);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick() {
        // Every toggle goes through updateAnimation, which also pauses or resumes the loader.
        running=!running;
        plugContext.sendEvent(running ? "show_runing" : "hide_runing", "");
        updateAnimation();
    }

    @Override
    public boolean isAttached() {
        return attached;
    }

    @Override
    public void onDrag(float x, float y) {
        layoutParams.x=(int)x;
        layoutParams.y=(int)y;
        // The window moves live during a drag; the position is persisted only in onDragEnd.
        windowManager.updateViewLayout(this,layoutParams);
    }

    @Override
    public boolean onEvent(String cmd, String value) {
        switch (cmd){
            case "learnStatus.margin":
            case "learnStatus.enable":
            case "learnStatus.opacity":
            case "moveSpeed":
            case "maxShowNum":
            case "autoPlayCount":
            case "radius":
            case "skinIndex":
            case "opacity":
            case "styleConfig.index":
            case "enableTouch":
            case "autoPlay":
            case "fontSize":
            case "answerShowType":
            case "frontBackSpacing":
                //指令
                if(cmd.equals("skinIndex"))
                {
                    AppConfig.getInstance().settings.skinIndex=Integer.valueOf(value);
                }
                else if(cmd.equals("enableTouch") || cmd.equals("learnStatus.enable") || cmd.equals("autoPlay")){ //布尔型变量
                    // Only "1" means true; any other value stores false.
                    plugContext.putBoolean(cmd,value.equals("1"));
                }
                else{
                    // Integer.valueOf throws NumberFormatException on text that is not an integer.
                    plugContext.putInt(cmd,Integer.valueOf(value)); //整型变量
                }

                break;
            case "hide_barrage_pop_config":
                //指令
                showRotateFlag();
                break;
            case "ScreenOrientationChange":
                changeOrientation(Integer.valueOf(value));
                break;
            case "ControllerBringToFront":
                //显示在最上方
                bringWindowToFront();
                // The only command that returns true; all others fall through to false.
                return true;
            case "hide_controller":
                this.setVisibility(GONE);
                break;
            case "show_controller":
                this.setVisibility(VISIBLE);
                break;

        }
        return false;
    }

    @Override
    public PlugContext getPlugContext() {
        return plugContext;
    }
    @Override
    public String getPlugKey() {
        return "BarragePlug";
    }

    @Override
    public void detach() {
        attached=false;
        plugContext.removeListener(this);
        // release() uses barrageLoader, barrageHost and windowManager, so attach() must have run
        // before detach().
        release();
    }

    @Override
    public void attach(JSONObject config) {
        this.config=config;

        plugContext=new PlugContext();
        plugContext.context=getContext();
        plugContext.plugKey=getPlugKey();
        plugContext.config=config;
        plugContext.apiService = AppConfig.getInstance().apiService;

        attached=true;
        windowManager=(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params=new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from Android O; older releases use TYPE_PHONE.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            params.type= WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            params.type= WindowManager.LayoutParams.TYPE_PHONE;
        // The overlay does not take input focus, so key input stays with the windows behind it.
        params.flags= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity= Gravity.LEFT|Gravity.TOP;
        // Starts from the vertical keys, defaults 250 and 350, whatever the current orientation;
        // changeOrientation repositions later.
        params.x=plugContext.getInt("controllerConfig.verticalX",250);
        params.y=plugContext.getInt("controllerConfig.verticalY",350);
        params.width=WindowManager.LayoutParams.WRAP_CONTENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        params.format= PixelFormat.RGBA_8888;
        windowManager.addView(this,params);
        layoutParams=params;

        touchHelper=new WindowDragListener(this,this);

        barrageHost=BarrageWindow.createWindow(plugContext);
        // The timer needs the host, so it is created after the barrage window; start() launches
        // its loop thread.
        barrageLoader=new AutoSwitchTimer(barrageHost);
        barrageLoader.start();
        plugContext.addListener(this);

        // Sets the running look immediately, without animation, to match running being true.
        pauseIcon.setScaleX(1);
        pauseIcon.setScaleY(1);
        playIcon.setScaleX(0);
        playIcon.setScaleY(0);

        // updateAlpha reads getMeasuredWidth and getMeasuredHeight, which are zero until the view
        // has been measured.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAlpha();
            }
        },1000);
    }

    void updateAnimation()
    {
        Log.d("NetDict","动画改变状态");
        if(running){
            // Running shows the pause icon and unpauses the loader; the else branch does the
            // reverse.
            barrageLoader.setPaused(false);
            AnimUtil.animateScale(pauseIcon,0,1,150);
            AnimUtil.animateScale(playIcon,1,0,150);
            plugContext.sendEvent("learn_status_resume", "");
        }
        else {
            barrageLoader.setPaused(true);
            AnimUtil.animateScale(playIcon,0,1,150);
            AnimUtil.animateScale(pauseIcon,1,0,150);
            plugContext.sendEvent("learn_status_hide", "");
        }
    }

    void bringWindowToFront()
    {
        // Removing and re-adding the view puts this window above overlays added since, with the
        // same layout params.
        windowManager.removeView(this);
        //显示在最上方
        windowManager.addView(this,layoutParams);
    }
    public void release() {
        barrageLoader.stop();
        barrageHost.close();
        windowManager.removeView(this);
    }
    void updateAlpha()
    {
        boolean needAlpha=false;
        // Dims to 0.2 within 3 px of the left or top edge, or within 10 px of the right or bottom
        // edge; e.g. screen width 1080 and measured width 100 give a limit of 970, so x 975 dims.
        if(layoutParams.x<3)
        {
            needAlpha=true;
        }
        else if(layoutParams.y<3)
        {
            needAlpha=true;
        }
        else if(orientation==0&&layoutParams.x>(ScreenMetrics.getScreenWidth(getContext())-getMeasuredWidth()-10))
        {
            needAlpha=true;
        }
        else if(orientation==0&&layoutParams.y>(ScreenMetrics.getScreenHeightWithNav(getContext())-getMeasuredHeight()-10))
        {
            needAlpha=true;
        }
        else if(orientation==1&&layoutParams.x>(ScreenMetrics.getScreenHeightWithNav(getContext())-getMeasuredHeight()-10))
        {
            needAlpha=true;
        }
        else if(orientation==1&&layoutParams.y>(ScreenMetrics.getScreenWidth(getContext())-getMeasuredWidth()-10))
        {
            needAlpha=true;
        }

        setAlpha(needAlpha?0.2f:0.7f);
    }
    void showRotateFlag()
    {
        this.setVisibility(VISIBLE);
        // Forces the control visible and running, whatever its state before.
        running=true;
        plugContext.sendEvent("show_runing", "");
        updateAnimation();
    }

    void inflateViews()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_controller_view, this);

        pauseIcon=findViewById(R.id.id_controller_pause);
        playIcon=findViewById(R.id.id_controller_play);
    }

    void savePosition(int x,int y)
    {
        // Saves under the current orientation's keys and sends "x,y", e.g. "120,400".
        if(orientation==0){

            plugContext.putInt("controllerConfig.verticalX", x);
            plugContext.putInt("controllerConfig.verticalY", y);
            //当位置发生变化时，需要发送事件通知
            plugContext.sendUpdateEvent("controllerConfig_vertical_update", String.format("%s,%s",
                    String.valueOf(x),String.valueOf(y)));
        }
        else{

            plugContext.putInt("controllerConfig.horizontalX", x);
            plugContext.putInt("controllerConfig.horizontalY", y);
            //当位置发生变化时，需要发送事件通知
            plugContext.sendUpdateEvent("controllerConfig_horizontal_update", String.format("%s,%s",
                    String.valueOf(x),String.valueOf(y)));
        }
    }
    void changeOrientation(int orientation)
    {
        this.orientation=orientation;
        // Loads the saved position for the new orientation, defaulting to 250,350 for vertical and
        // 150,150 for horizontal.
        if(orientation==0){
            layoutParams.x= plugContext.getInt("controllerConfig.verticalX",250);
            layoutParams.y=plugContext.getInt("controllerConfig.verticalY",350);
        }
        else{
            layoutParams.x=plugContext.getInt("controllerConfig.horizontalX",150);
            layoutParams.y=plugContext.getInt("controllerConfig.horizontalY",150);

        }
        windowManager.updateViewLayout(this,layoutParams);

        // Alpha is recomputed because the new position may be near a different edge.
        updateAlpha();
    }

}
