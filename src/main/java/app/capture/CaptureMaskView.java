/*
 * Shows a full-screen overlay of tappable boxes, one per captured word, and returns the user's
 * pick to catchView. attachToWindow adds the mask hidden, showBoxes positions the pooled boxes,
 * and show reveals them. Touching a box hides the mask, shows catchView, sets its targetViewId
 * from the box's WordBox tag and passes the text to addWord. Touching the background only hides
 * the mask and shows catchView.
 */
package app.capture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import app.ui.helper.DensityUtil;

import com.welbelix.learn_note_ap2.R;

import catcher.WordBox;

import java.util.ArrayList;

import views.BoxView;

//  覆盖的系统层
public class CaptureMaskView extends AbsoluteLayout implements View.OnClickListener, View.OnTouchListener{

    /**
     * Built in attachToWindow; null until then.
     */
    WindowManager.LayoutParams layoutParams = null;
    /**
     * Holds every box view; its children are reused across showBoxes calls.
     */
    AbsoluteLayout backLayout = null;

    /**
     * Both touch handlers call show() on this, so it must be set before any touch arrives.
     * CatchWordView sets it right after attachToWindow, while the mask is still hidden.
     */
    public CatchWordView catchView = null;

    public CaptureMaskView(Context context) {
        super(context);
        this.initLayout();
    }

    /**
     * 隐藏
     */
    public void hide(){
        this.setVisibility(View.GONE);
    }

    void initLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_capture_mask_view, this);
        //这个背后的layout
        this.backLayout = this.findViewById(R.id.layout_back);
        //添加单击事件
        this.backLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hide();
                catchView.show();
                // Returning false does not consume the touch, so the layout's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 挂在到window上，TYPE_APPLICATION_OVERLAY
     */
    public void attachToWindow() {
        this.layoutParams = new WindowManager.LayoutParams();
        // Overlay windows on Android O and later must use TYPE_APPLICATION_OVERLAY; earlier
        // releases use TYPE_PHONE.
        this.layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // The window never takes key focus, and touches outside it go to windows below, but with
        // MATCH_PARENT it covers the screen, so the boxes and background get the taps.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;
        this.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.alpha = 1f;


        WindowManager windowManager = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, this.layoutParams);

        // Added once and then hidden, so later show and hide calls only toggle visibility instead
        // of re-adding the window.
        this.hide();
    }

    /**
     * 根据文本显示对应的box
     * @param items 所有的文本
     */
    public void showBoxes(ArrayList<WordBox> items) {
        //创建颜色
        int fillColor = Color.parseColor("#323566FF");
        int strokeColor = Color.parseColor("#6288FF");
        //需要向上偏移30dp
        int offsetY = DensityUtil.dp2px(getContext(), 30);

        //首先看孩子不够
        while (this.backLayout.getChildCount() < items.size()) {
            //继续添加
            BoxView boxView = new BoxView(this.getContext());
            // Placeholder position and size; the loop below overwrites all four before the box is
            // shown.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(1, 1, 1, 1);
            boxView.setColors(fillColor,strokeColor, 5);
            //这里注册绑定
            boxView.setOnTouchListener(this);
            this.backLayout.addView(boxView, layoutParams);
        }

        //设置位置，大小等
        for (int i = 0; i < this.backLayout.getChildCount(); i++) {
            // Boxes are pooled: extra children are hidden, not removed. With 5 children and 3
            // items, children 3 and 4 become GONE; with 7 items, two boxes are added first.
            if(i > items.size() - 1){
                //超过了数量，隐藏掉
                this.backLayout.getChildAt(i).setVisibility(GONE);
                continue;
            }
            WordBox item = items.get(i);
            // 取到每一个box
            BoxView boxView = (BoxView) this.backLayout.getChildAt(i);
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)boxView.getLayoutParams();
            layoutParams.x = item.left;
            // Shifts the screen-space top up by offsetY; with an offsetY of 90 px, a word at top
            // 200 is drawn at y 110.
            layoutParams.y = item.top - offsetY;
            layoutParams.width = item.width;
            layoutParams.height = item.height;
            //设置tag
            boxView.setTag(item);
            boxView.setVisibility(VISIBLE);
            // Applies the params changed in place, so the box is laid out at its new position and
            // size.
            this.backLayout.updateViewLayout(boxView, layoutParams);
        }

    }

    /**
     * 显示遮罩
     */
    public void show(){
        this.setVisibility(VISIBLE);
    }





    @Override
    public void onClick(View view) {
        this.hide();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //触摸事件
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            //隐藏掉
            WordBox item = (WordBox)view.getTag();
            this.hide();
            this.catchView.show();
            //设定目标
            this.catchView.targetViewId = item.viewId;
            //添加到list里面
            this.catchView.addWord(item.text);
        }
        return false;
    }
}
