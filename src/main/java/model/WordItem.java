/*
 * Builds one word from JSON. Missing strings become empty, collectState becomes 0, and the answers
 * and tipList arrays are copied in order. A missing or non-array list stays empty.
 */
package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 一个学习单词, 来自 GetBarrageData 的 listWord
public class WordItem {
    public String word;
    public ArrayList<String> answers = new ArrayList<>();
    public String userWordId;
    public String noteId;
    public int collectState;
    public ArrayList<String> tipList = new ArrayList<>();

    public WordItem(JSONObject json) {
        word = json.optString("word");
        userWordId = json.optString("userWordId");
        noteId = json.optString("noteId");
        collectState = json.optInt("collectState", 0);
        readList(json.optJSONArray("answers"), answers);
        readList(json.optJSONArray("tipList"), tipList);
    }

    /**
     * The list is appended to, not cleared, so out must start empty for the copy to match the
     * array.
     */
    static void readList(JSONArray arr, ArrayList<String> out) {
        if (arr == null) {
            return;
        }
        for (int i = 0; i < arr.length(); i++) {
            // optString gives the text form of non-string entries, such as numbers.
            out.add(arr.optString(i));
        }
    }
}
