/*
 * A WebView with JavaScript on that registers itself as the page object NetDict. A page call to
 * postEvent is posted onto the view's thread and handed, key and value, to the single registered
 * ActionCallback.
 */
package com.welbelix.learn_note_app.uicontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import callback.ActionCallback;

// 显示单词资料的网页. 页面通过 NetDict.postEvent(key, value) 发出事件
public class ResWebView extends WebView {
    ActionCallback eventListener = null;

    public ResWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "NetDict");
    }

    /**
     * This replaces any earlier listener. Null stops delivery.
     */
    public void setEventHandleListen(ActionCallback listener) {
        this.eventListener = listener;
    }

    // 页面事件在 JS 线程到达, 转到主线程
    @JavascriptInterface
    public void postEvent(final String key, final String value) {
        post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when the page posted, so the
                // listener current at that moment gets the event.
                if (eventListener != null) {
                    eventListener.onAction(key, value);
                }
            }
        });
    }

    public void loadHtml(String html) {
        // There is no base URL, so relative links in the HTML have nothing to resolve against.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
