/*
 * Base view for one barrage area. It keeps a list of WordItem entries waiting to be shown, the
 * area's width, height and gap values, and a link back to the owning BarrageWindow. Words come in
 * through addBarrages. The lifecycle and filter methods are empty at this level, and queryBarrages
 * returns null.
 */
package com.welbelix.learn_note_app.float_windows.barrage;

import android.content.Context;
import android.widget.LinearLayout;

import model.WordItem;

import java.util.ArrayList;

public class BarrageContainer extends LinearLayout {

    BarrageWindow barrageWindow = null;

    //容器宽度
    protected float containerWidth;
    //容器高度
    protected float containerHeight;
    //弹幕间隔距离
    protected float pipeDistance;

    /**
     * addBarrages synchronizes on this list object, not on the container, so any other code
     * touching the list concurrently needs the same monitor.
     */
    protected java.util.ArrayList<WordItem> barrages = new ArrayList<WordItem>();

    public BarrageContainer(Context context) {
        super(context);
        // All three values start at 0. Only setContainerSize changes width and height, and
        // pipeDistance is not assigned anywhere in this class.
        containerHeight = containerWidth = pipeDistance = 0;
    }

    public  void release(){

    }

    public void start(){

    }

    public  void updateFilter(java.util.ArrayList<String> filterKeys){

    }

    public void addBarrages(java.util.ArrayList<WordItem> barrages) {

        //全部加入, 弹幕的分发线程同时在取
        synchronized (this.barrages) {
            this.barrages.addAll(barrages);
        }
    }

    //保留的弹幕
    public java.util.ArrayList<WordItem> queryBarrages(String holdWord) {
        return null;
    }

    //弹幕列表为空时返回true
    public boolean isEmpty() {
        return barrages.size() == 0;
    }

    public BarrageWindow getBarrageWindow() {
        return barrageWindow;
    }

    public float getContainerHeight() {
        return containerHeight;
    }

    public float getContainerWidth() {
        return containerWidth;
    }

    public float getPipeDistance() {
        return pipeDistance;
    }


    public  void setContainerSize(float width,float height){
        containerWidth  = width;
        containerHeight = height;
    }


    public void setBarrageWindow(BarrageWindow barrageWindow) {
        this.barrageWindow = barrageWindow;
    }

}
