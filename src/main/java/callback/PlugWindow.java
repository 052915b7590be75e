/*
 * Contract for a plugin window that shows words. It exposes its plugin context and word card view,
 * accepts batches of words, reports whether it needs more, and takes the ids of words already
 * reviewed.
 */
package callback;

import java.util.ArrayList;

import com.welbelix.learn_note_app.float_windows.resview.WordResView;

import model.WordItem;
import plug.PlugContext;

// 展示单词的插件窗口 (弹幕窗口, 切换器)
public interface PlugWindow {
    void close();

    void setRestoreCallback(ActionCallback callback);

    PlugContext getPlugContext();

    WordResView getWordResView();

    void setWindowTouchable(boolean touchable);

    ArrayList<WordItem> getReviewWords(String word);

    boolean needsData();

    void addWords(ArrayList<WordItem> words);

    void submitReviewedWords(ArrayList<String> ids);
}
