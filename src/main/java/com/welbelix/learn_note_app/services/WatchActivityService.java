/*
 * Accessibility service that only publishes itself. instance is set in onCreate and cleared in
 * onDestroy, so readers must check for null when the service isn't running. Events and interrupts
 * are ignored.
 */
package com.welbelix.learn_note_app.services;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

// 无障碍服务: 运行期间 instance 指向自己, 抓词插件通过它读取当前活动窗口的节点
public class WatchActivityService extends AccessibilityService {
    public static WatchActivityService instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
