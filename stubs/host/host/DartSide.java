// Host example, Dart side: stands in for the Flutter app's Dart code, which is not in this repo.
// It answers what Android invokes on NetDictChannel from its own data file (stubs/host/words.json),
// keeping the counts it reports, and calls Android as the Dart app does. Every call, both ways,
// is written to `traffic`.
package host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodCall;

public class DartSide implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "NetDictChannel";
    static final int BATCH_SIZE = 5;

    public final ArrayList<String> traffic = new ArrayList<>();
    // what Android saved through set_config_* and *_update
    public final HashMap<String, Object> saved = new HashMap<>();

    final JSONObject data;
    final JSONArray words;
    int nextWord = 0;
    int todayLearnNum;
    int needReviewNum;
    BinaryMessenger messenger;

    public DartSide(JSONObject data) throws JSONException {
        this.data = data;
        this.words = data.getJSONArray("words");
        this.todayLearnNum = data.getInt("todayLearnNum");
        this.needReviewNum = data.getInt("needReviewNum");
    }

    // the engine starts the Dart program on its messenger
    public void attach(BinaryMessenger messenger) {
        this.messenger = messenger;
        messenger.setDartHandler(CHANNEL, this);
    }

    // Dart -> Android
    public Object call(String method, HashMap<String, Object> args) {
        final Object[] answer = new Object[1];
        messenger.callAndroid(CHANNEL, method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        // Reading answer[0] right after callAndroid works only because the stub messenger delivers
        // the call and its result on this thread before returning; in a Dart app, invokeMethod
        // gives its answer later through a Future.
        log("Dart -> Android  " + method + " " + args + "  => " + answer[0]);
        return answer[0];
    }

    // Android -> Dart
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Object answer;
        try {
            answer = answer(call.method, call.arguments() == null ? "" : call.arguments().toString());
        } catch (JSONException e) {
            answer = null;
        }
        log("Android -> Dart  " + call.method + " " + call.arguments() + "  => " + answer);
        if (answer == null) {
            result.notImplemented();
        } else {
            result.success(answer);
        }
    }

    synchronized void log(String line) {
        traffic.add(line);
    }

    Object answer(String method, String args) throws JSONException {
        if (method.startsWith("set_config_") || method.endsWith("_update")) {
            saved.put(method, args);
            return true;
        }
        switch (method) {
            case "GetBarrageData":
                return nextBatch().toString();
            case "getPlugConfig":
                return data.getJSONObject("plugConfig").getJSONObject(new JSONObject(args).getString("plugKey")).toString();
            case "processReview":
                return review(new JSONObject(args)).toString();
            case "RequestLoadWordResItems":
                return resItems(findWord(new JSONObject(args).getString("userWordId")));
            case "addWordFromCatch":
                return "已添加: " + args;
            case "collectWord":
                JSONObject collect = new JSONObject(args);
                findWord(collect.getString("userWordId")).put("collectState", collect.getBoolean("collect") ? 1 : 0);
                return true;
            case "playWord":
            case "playLocalSound":
                return true;
        }
        return null;
    }

    synchronized JSONObject nextBatch() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < BATCH_SIZE && i < words.length(); i++) {
            list.put(words.getJSONObject(nextWord));
            nextWord = (nextWord + 1) % words.length();
        }
        return counts().put("listWord", list)
                .put("noteName", data.getString("noteName"))
                .put("sourceType", data.getString("sourceType"));
    }

    JSONObject counts() throws JSONException {
        return new JSONObject().put("todayLearnNum", todayLearnNum)
                .put("dayTargetNum", data.getInt("dayTargetNum"))
                .put("needReviewNum", needReviewNum);
    }

    // a reviewed word counts as learned today and no longer waits for review
    synchronized JSONObject review(JSONObject review) throws JSONException {
        JSONObject word = findWord(review.getString("userWordId"));
        todayLearnNum++;
        needReviewNum = Math.max(0, needReviewNum - 1);
        return counts().put("msg", word.getString("word") + ": " + review.getString("cmd"));
    }

    JSONObject findWord(String userWordId) throws JSONException {
        for (int i = 0; i < words.length(); i++) {
            if (words.getJSONObject(i).getString("userWordId").equals(userWordId)) {
                return words.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no word " + userWordId);
    }

    static String resItems(JSONObject word) throws JSONException {
        StringBuilder html = new StringBuilder("<li>" + word.getString("word") + "</li>");
        JSONArray answers = word.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            html.append("<li>").append(answers.getString(i)).append("</li>");
        }
        return html.toString();
    }
}
