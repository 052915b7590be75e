/*
 * Shows queued words as horizontal barrage rows stacked vertically, with the row count taken from
 * the container height and the user settings. start() builds the rows and starts a background
 * thread that keeps taking words from the shared barrages queue. For each word it posts message
 * 4097 with a row index to a Handler, and handleMessage adds the word to that row on the handler's
 * thread and counts it in pendingCount. Settings events rebuild the rows, and release() ends the
 * loop and destroys every row.
 */
package com.welbelix.learn_note_app.float_windows.barrage.horizon_barrage;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.welbelix.learn_note_app.float_windows.barrage.BarrageContainer;

import app.ui.helper.ConfigUtil;
import app.ui.helper.DensityUtil;
import app.ui.helper.ThreadUtil;

import callback.BarrageContract;

import model.WordItem;

import plug.PlugContext;

import java.util.ArrayList;
import java.util.HashSet;

public class HorizonBarrageView extends BarrageContainer implements Handler.Callback, BarrageContract {


    PlugContext plugContext;

    /**
     * Pixel height of each row. init sets it to 60 dp, and start recomputes it as 70 dp plus the
     * pipeSpacing setting before the row count is derived from it.
     */
    int lineHeight = 0; // 行高

    Handler handler = null;
    ArrayList<HorizonBarrageRow> lines = new ArrayList<>();

    /**
     * The dispatch thread reads this while start and release write it, hence volatile. Setting it
     * true ends the loop after the current round and its sleep.
     */
    volatile boolean stopped = false; // 停止弹幕发送
    Thread  thread = null;

    boolean  ready = true;
    /**
     * Words placed on rows since the last recount. Each 4097 message adds one, and the count is
     * replaced by the real row total only when an idle 4099 message arrives.
     */
    int      pendingCount = 0; // 待消失的弹幕数量

    public HorizonBarrageView(PlugContext plugContext) {
        super(plugContext.context);
        this.plugContext = plugContext;

        init();
    }

    @Override
    public void release() {
        // The queue is emptied under its lock first, so the dispatch thread hands out nothing more
        // before it sees stopped.
        synchronized (barrages) {
            barrages.clear(); // 清空待撒字
        }
        plugContext.removeListener(this);
        stopped = true;// 停止撒字

        // 清理弹幕
        for(int i = 0; i < getChildCount(); i++) {
            ((HorizonBarrageRow) getChildAt(i)).destroy();
        }
        removeAllViews();
    }

    @Override
    public ArrayList<WordItem> queryBarrages(String currentWord) {
        // Collects the on-screen words of every row, then the words still queued. Only the first
        // entry whose word equals currentWord is dropped, so duplicates stay, and an empty
        // currentWord drops nothing.
        ArrayList<WordItem> items = new ArrayList<>();
        for(int i = 0; i < getChildCount(); i++) {
            items.addAll(((HorizonBarrageRow) getChildAt(i)).getScreenUserWords());
        }

        synchronized (barrages) {
            items.addAll(barrages); // 全部在屏幕有的加上待显示队列中的
        }

        int hitIndex = -1;
        if ( currentWord.length() > 0 ) {
            for(int i = 0; i < items.size(); i++) {
                if ( items.get(i).word.equals(currentWord) ) {
                    hitIndex = i;
                    break;
                }
            }
        }
        if ( hitIndex != -1 ) {
            items.remove(hitIndex);
        }

        return items;
    }

    @Override
    public void start() {
        stopped = false;
        lineHeight = DensityUtil.dp2px(getContext(), 70 + plugContext.getInt("pipeSpacing", 0));

        float opacity = plugContext.getInt("opacity", 100) / 100f;
        setAlpha(opacity);

        // 根据文本屏幕尺寸计算高度, 行高是单一的
        int userSettingCount = ConfigUtil.optInt(plugContext.config, "pipeCount");
        // Rows that fit in the container, e.g. a height of 1000 px with a lineHeight of 300 px
        // gives 3.
        int realLines = calcLineCount();

        // A positive pipeCount caps the count, e.g. 8 fitting rows with pipeCount 5 gives 5 rows.
        // Zero or less keeps all fitting rows.
        if ( userSettingCount > 0 ) {// 限定了总的管道数量
            realLines = realLines > userSettingCount ? userSettingCount: realLines;
        }

        HorizonBarrageRow horizonBarrageRow = null;
        lines = new ArrayList<>();
        this.pipeDistance = 30 * getContainerWidth();

        // Each row is laid out 30 container widths wide and one lineHeight tall.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) pipeDistance, lineHeight);
        for(int i = 0; i < realLines; i++) { // 创建容器
            horizonBarrageRow = new HorizonBarrageRow(plugContext, i, this);
            addView(horizonBarrageRow, params);
            lines.add(horizonBarrageRow);
        }

        // Does nothing while a worker thread is still running, so a rebuild keeps the existing
        // loop.
        startDispatchThread();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                plugContext.sendEvent("ControllerBringToFront", "");
            }
        }, 1000);
    }
    /**
      * 空闲判断: 待显示队列空 && 没有屏幕显示的弹幕
      *
      * */
      @Override
    public boolean isEmpty() {
        // Idle only when the queue is empty and the last on-screen count is zero. pendingCount
        // never drops as words leave, so it falls only at the next 4099 recount.
        return !(barrages.size() > 0 || pendingCount > 0);
    }

    @Override
    public void updateFilter(ArrayList<String> filterKeys) {
        // Walks the queue from its end and removes a queued word whose userWordId is a filter key,
        // then takes that key out of the set. An earlier duplicate with the same id therefore
        // stays queued. Keys never found are sent as cmd_remove_barrage events, e.g. keys {a, b}
        // with only a queued removes a and sends b.
        HashSet<String> set = new HashSet<>();
        set.addAll(filterKeys);

        synchronized (barrages) {
            for(int i = barrages.size() - 1; i > -1; i--) {
                WordItem item = barrages.get(i);
                if ( set.contains(item.userWordId)) {
                    barrages.remove(i);
                    set.remove(item.userWordId);
                }
            }
        }

        // 不在待显示队列中的词, 通知从屏幕上移除
        for(String word: set) {
            this.plugContext.sendEvent("cmd_remove_barrage", word);
        }

    }

    @Override
    public boolean onEvent(String cmd, String message) {
        // pipeCount and pipeSpacing store the new integer, then fall through to rebuild and return
        // true. moveSpeed rebuilds but returns false, and opacity only reapplies the alpha.
        // Integer.valueOf throws on a non-numeric message.
        switch ( cmd ) {
            case "moveSpeed":
                rebuild(); // 速度会有所区别
                return false;
            case "pipeCount":
                ConfigUtil.putIntIfPresent(plugContext.config, "pipeCount", Integer.valueOf(message));
                break;
            case "pipeSpacing":
                plugContext.putInt("pipeSpacing", Integer.valueOf(message));
                break;
            case "opacity":
                // 透明度
                setAlpha( (plugContext.getInt("opacity", 100)) / 100f);
                return false;
            default:
                return false;
        }

        rebuild();

        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch ( msg.what ) {
            case 4097:
                // 加到屏幕上
                if ( msg.arg1 >= lines.size() ) { // 发出后行数已减少, 词放回队列
                    synchronized (barrages) {
                        barrages.add(0, (WordItem) msg.obj);
                    }
                    break;
                }
                HorizonBarrageRow hitLine = lines.get(msg.arg1);
                hitLine.addWord( (WordItem) msg.obj);

                pendingCount = pendingCount + 1;
                // Lets the status bar count one more word of the batch as shown.
                plugContext.sendEvent("learn_status_put_barrage", "");

                break;
            case 4099:
                // 空闲时重新统计屏幕上的弹幕
                countPending();
                break;
        }

        return false;
    }

    /**
      * 按容器高度和行高计算行数
      * */
    int calcLineCount() {
        int lineCount = 0;

        lineCount = (int) (getContainerHeight() / lineHeight);

        // Keeps at least one row when the container is shorter than lineHeight.
        lineCount = lineCount == 0 ? 1: lineCount;

        return lineCount;
    }
    /**
     * 把待显示队列中的词分发到能接收的行, 每轮结束后休眠
     * */
    void dispatchWords() {

        // Runs on the worker thread. With an empty queue it asks the handler for a recount and
        // waits 2 s. Otherwise it gives one word to each row that canAcceptWord, in row order, and
        // waits 1 s. Words leave the queue here but join their rows later, on the handler's
        // thread.
        int delayMs = 1000;
        if ( barrages.size() == 0 ) {
            Log.d("NetDict", "队列为空");
            // 空闲
            delayMs = 2000;
            handler.sendEmptyMessage(4099);

        } else {
            synchronized (barrages) { // 界面线程也在增删这个队列
                for(int i = 0; i < lines.size(); i++) {

                    if ( barrages.size() == 0 ) break;
                    if ( ! lines.get(i).canAcceptWord() ) {
                       continue;
                    }


                    WordItem item = barrages.remove(0);
                    Message msg = new Message();
                    msg.what = 4097;
                    msg.obj = item;
                    msg.arg1 = i;
                    handler.sendMessage(msg);
                }
            }
        }

        ThreadUtil.sleep(delayMs);
    }

    void countPending() {
        // Sums the words each row currently holds, which brings pendingCount back in line with the
        // screen.
        int count = 0;

        for(int i = 0; i < lines.size(); i++) {
            count = count + lines.get(i).getScreenBarrageItems().size();
        }
        this.pendingCount = count;
    }

    void init() {
        setOrientation(VERTICAL);
        lineHeight = DensityUtil.dp2px(getContext(), 60);

        // handleMessage 做安全更新
        handler = new Handler(this);

        plugContext.addListener(this);
    }

    void rebuild() {
        // Destroys and removes every row, then start() recreates them from the current settings.
        // The worker thread keeps running across the rebuild.
        for (int i = 0; i < getChildCount(); i++) {
            ((HorizonBarrageRow)getChildAt(i)).destroy();
        }
        removeAllViews();

        start();// 清空重建
    }

    void startDispatchThread() {
        if ( thread != null )  return;

        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while( !stopped ) {
                    dispatchWords();
                }

                // Cleared on exit so that a later start() creates a new thread.
                thread = null;
            }
        });

        thread.start();
    }

}
