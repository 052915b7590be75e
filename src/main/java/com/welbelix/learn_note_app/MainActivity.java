/*
 * Bridges the Flutter UI and ControllerService over a MethodChannel named "NetDictChannel".
 * configureFlutterEngine creates the channel, routes incoming Dart calls to handleNetDictCall,
 * publishes the channel through AppConfig, and then binds the service. Once the service connects,
 * it receives the same channel so it can also call into Dart. Until then, and after it
 * disconnects, Dart calls get an "unavailable" error.
 */
package com.welbelix.learn_note_app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.welbelix.learn_note_app.services.ControllerService;

import app.ui.helper.AppConfig;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected, which is the condition
     * handleNetDictCall checks before forwarding.
     */
    private ControllerService controllerService;
    private boolean bound = false;
    private ServiceConnection serviceConnection = null;

    MethodChannel netDictChannel  = null;

    /**
     * The Dart method name and its argument map go to ControllerService.handleCall, and whatever
     * that returns becomes the success reply. The arguments are cast to HashMap, so Dart must pass
     * a map or null.
     */
    private void handleNetDictCall(MethodCall call, MethodChannel.Result result){
        HashMap argumentsMap = (HashMap) call.arguments();
        if (this.controllerService == null) { // 服务还没连上或已断开
            result.error("unavailable", "ControllerService is not connected", null);
            return;
        }
        result.success(this.controllerService.handleCall(call.method, argumentsMap));
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // 与flutter部分通讯
        this.netDictChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),"NetDictChannel");

        // 与其他模块通讯
        this.netDictChannel.setMethodCallHandler(this::handleNetDictCall);
        // Other modules reach Dart through the same channel via the AppConfig singleton.
        AppConfig.getInstance().apiService = this.netDictChannel;
        // 服务
        this.createServiceConnection();
        this.bindControllerService();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The connection exists only once configureFlutterEngine has run.
        if (this.serviceConnection != null) {
            unbindService(this.serviceConnection);
        }
        super.onDestroy();
    }

    void bindControllerService(){
        Intent intent = new Intent(this, ControllerService.class);
        // BIND_AUTO_CREATE starts the service if needed, but the connection callback arrives
        // asynchronously, so controllerService stays null for a while after this call.
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }
    void createServiceConnection() {
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ControllerService.LocalBinder binder = (ControllerService.LocalBinder) service;
                MainActivity.this.controllerService = binder.getService();
                // The channel is already set here, because configureFlutterEngine creates it
                // before binding.
                MainActivity.this.controllerService.channel = MainActivity.this.netDictChannel;
                MainActivity.this.bound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                MainActivity.this.controllerService = null;
                MainActivity.this.bound = false;
            }
        };
    }
}
