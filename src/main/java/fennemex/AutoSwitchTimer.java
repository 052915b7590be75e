/*
 * Runs a background loop that polls whether the barrage host needs words, and fetches them through
 * the Flutter method channel on the handler's thread. While not paused, the loop checks
 * needsData(); if data is needed it sets fetching, posts message 4097 and waits, polling once a
 * second until one of the three channel callbacks clears the flag, then sleeps 3 s. A successful
 * reply is parsed into WordItems handed to the host, and a summary is sent as a
 * "learn_status_init" event. stop() and setPaused() only flip volatile flags that the loop reads
 * on its next pass.
 */
package fennemex;

import android.os.Handler;
import android.os.Message;

import app.ui.helper.AppConfig;
import app.ui.helper.JsonBuilder;
import app.ui.helper.ThreadUtil;

import android.util.Log;

import callback.PlugWindow;

import model.WordItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodChannel;

public class AutoSwitchTimer implements Handler.Callback{
    /**
     * Once true, the loop exits at its next check; nothing resets it, so a thread started
     * afterwards by start() ends at once.
     */
    volatile boolean stopped=false;
    Handler handler=null;
    /**
     * Set by the loop thread and cleared by every channel callback, so the loop knows when the
     * asynchronous call has finished.
     */
    volatile boolean fetching=false;
    volatile boolean paused=false;
    PlugWindow barrageHost=null;
    public AutoSwitchTimer(PlugWindow barrageHost){
        this.barrageHost=barrageHost;
        // Handler(Callback) binds to the Looper of the constructing thread, so the constructor
        // must run on a thread with a Looper, and fetchData runs on that thread.
        handler=new Handler(this);
    }
    void fetchWhenReady()
    {
        if(barrageHost.needsData()){ //需要数据时在主线程获取并等待完成
            fetching=true;
            // 4097 is the message code that handleMessage matches to start fetchData.
            handler.sendEmptyMessage(4097);
            // While waiting here, stopped and paused are not checked; the loop stays in this wait
            // until a callback clears fetching.
            while (fetching){
                ThreadUtil.sleep(1000);
            }
        }
        // Applies whether or not a fetch happened, so checks are at least 3 s apart.
        ThreadUtil.sleep(3000);
    }
    public void stop()
    {
        stopped=true;
    }


    void fetchData()
    {
        AppConfig.getInstance().apiService.invokeMethod("GetBarrageData", null, new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                try{
                    // A missing key or wrong type throws into the catch below, so nothing is added
                    // to the host and no event is sent for that reply.
                    JSONObject result=new JSONObject(value.toString());
                    JSONArray list=result.getJSONArray("listWord");
                    String noteName=result.getString("noteName");
                    String sourceType=result.getString("sourceType");
                    int todayLearnNum=result.getInt("todayLearnNum");
                    int dayTargetNum=result.getInt("dayTargetNum");
                    int needReviewNum=result.getInt("needReviewNum");
                    ArrayList<WordItem> words=new ArrayList<>();
                    for(int i=0;i<list.length();i++){
                        JSONObject item=list.getJSONObject(i);

                        words.add(new WordItem(item));
                    }
                    barrageHost.addWords(words);
                    JsonBuilder lsBuilder=new JsonBuilder();
                    lsBuilder.putString("noteName",noteName);
                    lsBuilder.putString("sourceType",sourceType);
                    // batchCount is the number of words in this reply, e.g. a listWord of 5
                    // entries gives 5.
                    lsBuilder.putInt("batchCount",words.size());
                    lsBuilder.putInt("todayLearnNum",todayLearnNum);
                    lsBuilder.putInt("dayTargetNum",dayTargetNum);
                    lsBuilder.putInt("needReviewNum",needReviewNum);
                    barrageHost.getPlugContext().sendEvent("learn_status_init",lsBuilder.toJsonString());
                }
                catch (Exception e)
                {
                    Log.d("NetDict","发生异常"+e.getMessage());
                }
                // Placed after the try/catch so the waiting loop is released even when parsing
                // fails.
                fetching=false;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                fetching=false;
            }

            @Override
            public void notImplemented() {
                fetching=false;
            }
        });
    }

    public void setPaused(boolean state)
    {
        paused=state;
    }
    public void start()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped){
                    try {
                        if(paused){
                            ThreadUtil.sleep(2000);
                        }
                        else{
                            fetchWhenReady();
                        }
                    }
                    catch (Exception e)
                    {

                    }

                }
            }
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            case 4097:
                fetchData();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
        // specifies.
        return false;
    }
}
