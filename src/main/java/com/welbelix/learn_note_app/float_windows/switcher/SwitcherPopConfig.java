/*
 * Shows a settings panel whose touchArea slides up from below when shown and back down when
 * hidden. Every animation lasts 150 ms. Each setting change goes to store as a pair:
 * sendUpdateEvent with "set_config_<key>", then sendEvent with "<key>", both carrying the same
 * value. Switches send "1" or "0", and the two pickers open optionView and send the chosen value.
 * showConfig reloads every item from store only once the slide-in ends. hideConfig sends a
 * caller-chosen key once the panel is gone, which tells the host which button closed it. store
 * must be assigned before the panel is shown or touched.
 */
package com.welbelix.learn_note_app.float_windows.switcher;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.uicontrol.ClickableListItem;
import com.welbelix.learn_note_app.uicontrol.OptionSelectView;
import com.welbelix.learn_note_app.uicontrol.SwitchListItem;

import app.ui.helper.AnimUtil;
import app.ui.helper.ClickBinder;

import callback.ActionCallback;
import plug.PlugContext;

public class SwitcherPopConfig extends RelativeLayout implements View.OnClickListener, SwitchListItem.OnCheckedChangeListener{
    View backLayout = null;
    LinearLayout touchArea = null;
    public SwitcherPopConfig(Context context, AttributeSet attributes) {
        super(context, attributes);
        initViews();
    }

    public PlugContext store = null;
    SwitchListItem touchEnableItem = null;
    SwitchListItem autoSwitchItem = null;
    SwitchListItem autoPlayItem = null;
    ClickableListItem answerTypeItem = null;
    ClickableListItem alignTypeItem = null;
    OptionSelectView optionView = null;

    /**
     * Identifies the switch by view id and reads its current checked state. The touch switch goes
     * through setTouchEnabled, which sends the same update-then-notify pair as the other two
     * switches.
     */
    @Override
    public void onCheckedChanged(View view) {
        switch (view.getId()) {
            case R.id.id_switcher_pop_touch_enable:
                setTouchEnabled(touchEnableItem.isChecked());
                break;
            case R.id.id_switcher_pop_autoplay:
                store.sendUpdateEvent("set_config_autoPlay", autoPlayItem.isChecked() ? "1" : "0");
                store.sendEvent("autoPlay", autoPlayItem.isChecked() ? "1" : "0");
                break;
            case R.id.id_switcher_pop_autoswitch:
                store.sendUpdateEvent("set_config_autoSwitch", autoSwitchItem.isChecked() ? "1" : "0");
                store.sendEvent("autoSwitch", autoSwitchItem.isChecked() ? "1" : "0");
                break;
        }
    }
    /**
     * Converts the stored string to an option index: "left" becomes 0, "right" becomes 2, and
     * "center" or any unknown value becomes 1. The initial 2 is always overwritten. The picker's
     * index is then mapped back to a string, with "center" kept for any value other than "0", "1"
     * or "2". For example, stored "right" preselects index 2, and choosing index 0 sends "left".
     */
    void showAlignTypeDialog() {
        String[] options = new String[] {
                "靠左",
                "居中",
                "靠右"
        };
        int alignType = 2;
        String alignTypeValue = store.getString("alignType", "center");
        switch (alignTypeValue) {
            case "left":
                alignType = 0;
                break;
            case "center":
            default:
                alignType = 1;
                break;
            case "right":
                alignType = 2;
                break;
        }
        optionView.showOptions("水平停靠位置", options, alignType, new ActionCallback() {
            @Override
            public void onAction(String tag, Object value) {
                String resultValue = value.toString();
                String alignType = "center";
                switch (resultValue) {
                    case "0":
                        alignType = "left";
                        break;
                    case "1":
                        alignType = "center";
                        break;
                    case "2":
                        alignType = "right";
                        break;
                }
                store.sendUpdateEvent("set_config_alignType", alignType);
                store.sendEvent("alignType", alignType);
                // The label is re-read from store instead of taken from the picked value, so it
                // shows whatever store holds once the two events have been sent.
                alignTypeItem.setText(getAlignTypeName());
            }
        });
    }
    void showAnswerTypeDialog() {
        String[] options = new String[] {
                "不显示",
                "始终显示",
                "点击显示",
                "反转显示"
        };
        // The stored int is used directly as the option index, defaulting to 1. The picked index
        // is forwarded unchanged as a string.
        int answerType = store.getInt("answerShowType", 1);
        optionView.showOptions("答案显示方式", options, answerType, new ActionCallback() {
            @Override
            public void onAction(String tag, Object value) {
                store.sendUpdateEvent("set_config_answerShowType", value.toString());
                store.sendEvent("answerShowType", value.toString());
                answerTypeItem.setText(getAnswerType());
            }
        });
    }
    void setTouchEnabled(boolean enabled) {
        store.sendUpdateEvent("set_config_enableTouch", enabled ? "1" : "0");
        store.sendEvent("enableTouch", enabled ? "1" : "0");
    }
    /**
     * Starts from the current translationY, so a hide issued partway through the slide-in
     * continues from that point. It ends one full panel height down. The view is set to GONE
     * before the key is sent.
     */
    void hideConfig(final String key) {
        float startTranslationY= touchArea.getTranslationY();
        float endTranslationY= touchArea.getMeasuredHeight();
        AnimUtil.animateTranslationY(touchArea, startTranslationY, endTranslationY, 150, new ActionCallback() {
            @Override
            public void onAction(String tag, Object value) {
                setVisibility(GONE);
                store.sendEvent(key, "");
            }
        });

    }
    void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_switcher_pop_config, this);
        backLayout = findViewById(R.id.id_layout_back);
        touchArea = findViewById(R.id.id_layout_touch_area);
        touchEnableItem = findViewById(R.id.id_switcher_pop_touch_enable);
        autoSwitchItem = findViewById(R.id.id_switcher_pop_autoswitch);
        autoPlayItem = findViewById(R.id.id_switcher_pop_autoplay);
        answerTypeItem = findViewById(R.id.id_switcher_pop_answer_showtype);
        optionView = findViewById(R.id.id_switcher_option_view);
        alignTypeItem = findViewById(R.id.id_switcher_pop_aligntype);
        ClickBinder.bindTouchClick(backLayout, this);
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_barrage_fast_area_set), this);
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_barrage_fast_refresh), this);
        ClickBinder.bindClickWithTouchFeedback(findViewById(R.id.id_barrage_fast_openapp), this);
        ClickBinder.bindClickWithTouchFeedback(answerTypeItem, this);
        ClickBinder.bindClickWithTouchFeedback(alignTypeItem, this);
        touchEnableItem.setOnCheckedChangeListener(this);
        autoSwitchItem.setOnCheckedChangeListener(this);
        autoPlayItem.setOnCheckedChangeListener(this);
    }
    /**
     * Pulls all five items from store. Switches default to off, and the labels come from the same
     * mappings the pickers use.
     */
    void refreshItems() {
        touchEnableItem.setChecked(store.getBoolean("enableTouch", false));
        autoSwitchItem.setChecked(store.getBoolean("autoSwitch", false));
        autoPlayItem.setChecked(store.getBoolean("autoPlay", false));
        answerTypeItem.setText(getAnswerType());
        alignTypeItem.setText(getAlignTypeName());
    }
    /**
     * Any stored string other than the three known ones shows the undefined label instead of
     * failing.
     */
    String getAlignTypeName() {
        String alignType = store.getString("alignType", "center");
        switch (alignType) {
            case "left":
                return "靠左";
            case "center":
                return "居中";
            case "right":
                return "靠右";
        }
        return "未定义";

    }
    /**
     * Values outside 0..3 show the undefined label, matching the four options in
     * showAnswerTypeDialog.
     */
    String getAnswerType() {
        int answerType = store.getInt("answerShowType", 1);
        switch (answerType) {
            case 0:
                return "不显示";
            case 1:
                return "始终显示";
            case 2:
                return "点击显示";
            case 3:
                return "反转显示";
        }
        return "未定义";
    }
    /**
     * Posted so that touchArea has been measured. Otherwise its height would be 0 and the slide
     * would start already in place.
     */
    public void showConfig() {
        setVisibility(VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                float startTranslationY = touchArea.getMeasuredHeight();
                float endTranslationY = 0;
                AnimUtil.animateTranslationY(touchArea, startTranslationY, endTranslationY, 150, new ActionCallback() {
                    @Override
                    public void onAction(String tag, Object value) {
                        // Items are refreshed only after the slide-in ends, so during the
                        // animation the panel shows values from the previous time it was shown.
                        refreshItems();
                        store.sendEvent("show_switcher_pop_config", "");
                    }
                });
            }
        });

    }
    /**
     * The close, area-setting and refresh buttons all hide the panel, differing only in the key
     * sent afterwards. The two label items open pickers instead.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.id_layout_back:
                hideConfig("hide_switcher_pop_config");
                break;
            case R.id.id_barrage_fast_area_set:
                hideConfig("hide_switcher_pop_config_open_area_setting");
                break;
            case R.id.id_barrage_fast_refresh:
                hideConfig("hide_switcher_pop_config_refreshdata");
                break;
            case R.id.id_switcher_pop_answer_showtype:
                showAnswerTypeDialog();
                break;
            case R.id.id_switcher_pop_aligntype:
                showAlignTypeDialog();
                break;
            case R.id.id_barrage_fast_openapp:
                hideConfig("hide_switcher_pop_config");
                Toast.makeText(getContext(), "正在打开弹幕单词APP...", Toast.LENGTH_SHORT).show();
                // Launches this app's own launcher intent, looked up from the current package
                // name.
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                getContext().startActivity(intent);
                break;
        }
    }
}
