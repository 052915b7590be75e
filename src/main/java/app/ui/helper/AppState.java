package app.ui.helper;

import api.MessageChannel;

public class AppState {
    static AppState instance = null;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public MessageChannel apiService = null;
    public config.AppConfig settings = null;
}
