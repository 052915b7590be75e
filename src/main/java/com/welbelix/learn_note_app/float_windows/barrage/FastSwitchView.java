/*
 * Provides a pop-up panel of quick barrage settings. It combines two switches and several list
 * items that open an OptionSelectView of choices. Current values are read from plugContext. Every
 * change is sent twice: once as a "set_config_…" update event and once as a plain event keyed by
 * the setting name. Some choices relabel their item at once, while others close the panel and
 * leave relabelling to the next show. show slides the touch area up and then refreshes all labels.
 * hideWithAnimation slides it down, hides the view and sends an event naming the next action.
 */
package com.welbelix.learn_note_app.float_windows.barrage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastSwitchView extends RelativeLayout implements View.OnClickListener, SwitchListItem.OnCheckedChangeListener {
    View layoutBack = null;
    View touchArea = null;
    /**
     * Nothing in this class assigns this field, so the owner must set it before show or any click,
     * since every read, event and config lookup goes through it.
     */
    public PlugContext plugContext;


    SwitchListItem touchEnableSwitch = null;
    SwitchListItem statebarSwitch = null;
    ClickableListItem answerTypeItem = null;
    ClickableListItem pipeCountItem = null;
    ClickableListItem opacityItem = null;
    ClickableListItem moveSpeedItem = null;
    ClickableListItem styleGroupItem = null;



    OptionSelectView optionSelectView = null;
    boolean visible = true;

    public FastSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    /**
     * Both switches report here, and the new checked state is pushed out immediately with no
     * confirmation step.
     */
    @Override
    public void onCheckedChanged(View view) {
        switch (view.getId()) {
            case R.id.id_switcher_pop_touch_enable:
                this.applyTouchEnable(this.touchEnableSwitch.isChecked());

                break;
            case R.id.id_barrage_switch_show_statebar:
                this.applyLearnStatus(this.statebarSwitch.isChecked());
                break;
        }
    }

    void showAnswerTypeOptions(){
        String[] names = {
                "不显示",
                "始终显示",
                "点击显示",
                "反转显示"
        };
        // The stored value is the option index 0 to 3, with 1 ("始终显示") when unset, matching
        // getAnswerType's default.
        int selIndex = this.plugContext.getInt("answerShowType", 1);
        this.optionSelectView.showOptions("答案显示方式", names, selIndex, new ActionCallback() {
            @Override
            public void onAction(String tag, Object value) {
                plugContext.sendUpdateEvent("set_config_answerShowType", value.toString());
                FastSwitchView.this.plugContext.sendEvent("answerShowType", value.toString());
                // The label is reread from plugContext after the events are sent, so it shows
                // whatever the stored value now is.
                FastSwitchView.this.answerTypeItem.setText(FastSwitchView.this.getAnswerType());
            }
        });
    }
    void showOpacityOptions(){
        String[] names = {
                "100%", "90%", "80%", "70%", "60%", "50%", "40%", "30%", "20%", "10%"
        };
        // Stored opacity 100 down to 10 maps to index 0 to 9; for example, 70 gives (100 - 70) /
        // 10 = 3, which is "70%". A value that is not a multiple of 10 truncates, so 75 gives 2
        // ("80%").
        int selIndex = (100 - this.plugContext.getInt("opacity", 100)) / 10;
        this.optionSelectView.showOptions("弹幕透明度", names, selIndex, new ActionCallback() {
            @Override
            public void onAction(String tag, Object value) {
                // 选项下标 0~9 对应 100%~10%
                int nval = 100 - (Integer.valueOf(value.toString()) * 10);
                // For example, index 3 gives nval 70, which is sent as "70" and shown as "70%".
                plugContext.sendUpdateEvent("set_config_opacity", "" + nval);
                FastSwitchView.this.plugContext.sendEvent("opacity", nval + "");
                FastSwitchView.this.opacityItem.setText(nval + "%");
            }
        });
    }

    void showPipeCountOptions(){
        String[] names = {
                "自适应",
                "单行",
                "双行",
                "三行"
        };
        // The option index itself is stored: 0 means adaptive, and 1 to 3 are row counts, which
        // getPipeCountName renders as "N行".
        int selIndex = this.plugContext.getInt("pipeCount", 0);
        this.optionSelectView.showOptions("弹幕行数", names, selIndex, new ActionCallback() {
            @Override
            public void onAction(String tag, Object value) {
                // Instead of relabelling, this choice closes the panel, and refreshItems updates
                // the label on the next show.
                FastSwitchView.this.hideWithAnimation("hide_barrage_pop_config");
                plugContext.sendUpdateEvent("set_config_pipeCount", value.toString());
                FastSwitchView.this.plugContext.sendEvent("pipeCount", value.toString());
            }
        });
    }
    void showMoveSpeedOptions(){
        String[] names = {
                "很快", "快", "正常", "慢", "很慢"
        };
        // 速度值 10~50 对应选项下标 0~4
        int selIndex = this.plugContext.getInt("moveSpeed", 30) / 10 - 1;
        this.optionSelectView.showOptions("移动速度", names, selIndex, new ActionCallback() {
            @Override
            public void onAction(String tag, Object value) {
                FastSwitchView.this.hideWithAnimation("hide_barrage_pop_config");
                // This is the inverse of the index formula above; for example, index 2 gives (2 +
                // 1) * 10 = 30, which reads back as 30 / 10 - 1 = 2.
                int nval = (Integer.valueOf(value.toString()) + 1) * 10;
                plugContext.sendUpdateEvent("set_config_moveSpeed", "" + nval);
                FastSwitchView.this.plugContext.sendEvent("moveSpeed", nval + "");
            }
        });
    }
    void applyLearnStatus(boolean open){
        // The value is sent as the string "1" or "0", and refreshItems later reads it back with
        // getBoolean.
        this.plugContext.sendEvent("learnStatus.enable", open ? "1" : "0");
        this.plugContext.sendUpdateEvent("set_config_learnStatus_enable", open ? "1" : "0");
    }

    void showStyleGroupOptions(){
        // Names are collected from config.styleConfig.listGroup[i].groupName. A JSON error stops
        // the loop but keeps any names gathered before it.
        ArrayList<String> groupList = new ArrayList<>();
        try{
            JSONObject rootConfig = this.plugContext.config.getJSONObject("styleConfig");
            JSONArray arr = rootConfig.getJSONArray("listGroup");
            for(int i = 0; i <arr.length(); i ++){
                JSONObject item = arr.getJSONObject(i);
                groupList.add(item.getString("groupName"));
            }
        }catch (Exception ex){}
        // When the config is missing or has no groups, a toast is shown and no list opens.
        if(groupList.size() == 0){
            Toast.makeText(this.getContext(), "您的样式组配置不正确，请重新设置!",Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = groupList.toArray(new String[groupList.size()]);
        int selIndex =  this.plugContext.getInt("styleConfig.index", 0);
        this.optionSelectView.showOptions("弹幕样式组", names, selIndex, new ActionCallback() {
            @Override
            public void onAction(String tag, Object value) {
                // The value is the chosen position in listGroup order.
                FastSwitchView.this.plugContext.sendUpdateEvent("set_config_styleIndex", value.toString());
                FastSwitchView.this.plugContext.sendEvent("styleConfig.index", value.toString());
                FastSwitchView.this.styleGroupItem.setText(FastSwitchView.this.getStyleGroupName());
            }
        });
    }

    String getAnswerType(){
        // Any value outside 0 to 3 falls to "未定义".
        int type = this.plugContext.getInt("answerShowType", 1);
        switch (type){
            case 0: return "不显示";
            case 1: return "始终显示";
            case 2: return "点击显示";
            case 3: return "反转显示";
            default: return "未定义";
        }
    }
    String getMoveSpeedName(){
        // With no stored value the label reads "很快"; a speed that is not one of 10, 20, 30, 40 or
        // 50 shows as the bare number, for example "35".
        int speed = this.plugContext.getInt("moveSpeed", 10);
        switch (speed){
            case 10: return "很快";
            case 20: return "快";
            case 30: return "正常";
            case 40: return "慢";
            case 50: return "很慢";
            default: return "" + speed;
        }
    }
    String getPipeCountName(){
        int count = this.plugContext.getInt("pipeCount", 0);
        // Any nonzero count shows as count plus "行", so 2 gives "2行".
        if(count == 0)
            return "自适应";
        return "" + count + "行";
    }

    String getStyleGroupName(){
        String name = "";
        try {
            JSONObject rootConfig = this.plugContext.config.getJSONObject("styleConfig");
            // The index is taken from the styleConfig JSON object, not through plugContext.getInt.
            // An index past the end returns an empty string, and any JSON error, including a
            // negative index, leaves name empty.
            int index = rootConfig.getInt("index");
            JSONArray arr = rootConfig.getJSONArray("listGroup");
            if(index > arr.length() - 1)
                return "";
            JSONObject item = arr.getJSONObject(index);
            name = item.getString("groupName");

        }catch (Exception ex){}
        return name;
    }

    void applyTouchEnable(boolean val){
        this.plugContext.sendUpdateEvent("set_config_enableTouch", val ? "1" : "0");
        this.plugContext.sendEvent("enableTouch", val ? "1" : "0");
    }
    /**
     * The touch area slides from its current offset down by its own measured height over 150 ms.
     * Only when the slide ends is the view set to GONE and the action event sent, so listeners
     * respond after the panel is gone.
     */
    void hideWithAnimation(String action){
        float cy = this.touchArea.getTranslationY();
        float ey = this.touchArea.getMeasuredHeight();
        AnimUtil.animateTranslationY(this.touchArea, cy, ey, 150, new ActionCallback() {
            @Override
            public void onAction(String tag, Object value) {
                FastSwitchView.this.setVisibility(View.GONE);
                FastSwitchView.this.plugContext.sendEvent(action, "");
            }
        });
    }

    void initViews(){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children here, so
        // findViewById below can find them. Their ids must match the cases in onClick and
        // onCheckedChanged.
        inflater.inflate(R.layout.layout_barrage_fast_switch, this);
        this.layoutBack = this.findViewById(R.id.id_layout_back);
        this.touchArea = this.findViewById(R.id.id_layout_touch_area);
        this.touchEnableSwitch = this.findViewById(R.id.id_switcher_pop_touch_enable);
        this.statebarSwitch = this.findViewById(R.id.id_barrage_switch_show_statebar);
        this.answerTypeItem = this.findViewById(R.id.id_switcher_pop_answer_showtype);
        this.pipeCountItem = this.findViewById(R.id.id_barrage_switch_pipecount);
        this.opacityItem = this.findViewById(R.id.id_barrage_switch_opacity);
        this.moveSpeedItem = this.findViewById(R.id.id_barrage_switch_moveSpeed);
        this.styleGroupItem = this.findViewById(R.id.id_barrage_switch_stylegroup);
        this.optionSelectView = this.findViewById(R.id.id_switcher_option_view);


        // Tapping the backdrop reaches onClick and closes the panel like the close button does.
        ClickBinder.bindTouchClick(this.layoutBack, this);
        ClickBinder.bindClickWithTouchFeedback(this.findViewById(R.id.id_barrage_fast_area_set), this);
        ClickBinder.bindClickWithTouchFeedback(this.findViewById(R.id.id_barrage_fast_refresh), this);
        ClickBinder.bindClickWithTouchFeedback(this.findViewById(R.id.id_barrage_fast_openapp), this);
        ClickBinder.bindClickWithTouchFeedback(this.findViewById(R.id.id_barrage_fast_close), this);

        ClickBinder.bindClickWithTouchFeedback(this.answerTypeItem, this);
        ClickBinder.bindClickWithTouchFeedback(this.pipeCountItem, this);
        ClickBinder.bindClickWithTouchFeedback(this.opacityItem, this);
        ClickBinder.bindClickWithTouchFeedback(this.moveSpeedItem, this);
        ClickBinder.bindClickWithTouchFeedback(this.styleGroupItem, this);

        this.touchEnableSwitch.setOnCheckedChangeListener(this);
        this.statebarSwitch.setOnCheckedChangeListener(this);
    }

    void refreshItems(){
        // Every control is reloaded from plugContext, so changes that skipped relabelling, such as
        // pipe count and move speed, show up here.
        this.touchEnableSwitch.setChecked(this.plugContext.getBoolean("enableTouch", true));
        this.statebarSwitch.setChecked(this.plugContext.getBoolean("learnStatus.enable", true));
        this.answerTypeItem.setText(this.getAnswerType());
        this.pipeCountItem.setText(this.getPipeCountName());
        this.opacityItem.setText(this.plugContext.getInt("opacity", 100) + "%");
        this.moveSpeedItem.setText(this.getMoveSpeedName());
        this.styleGroupItem.setText(this.getStyleGroupName());
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        // The animation is deferred with post until after layout, because the view has only just
        // become visible and the touch area's measured height may not be set yet. It then slides
        // from fully offset to 0.
        this.post(new Runnable() {
            @Override
            public void run() {
                float ey = FastSwitchView.this.touchArea.getMeasuredHeight();
                AnimUtil.animateTranslationY(FastSwitchView.this.touchArea, ey, 0, 150, new ActionCallback() {
                    @Override
                    public void onAction(String tag, Object value) {
                        // Labels are refreshed only after the slide-in finishes, and then the show
                        // event is sent.
                        FastSwitchView.this.refreshItems();
                        FastSwitchView.this.plugContext.sendEvent("show_barrage_pop_config", "");
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_barrage_switch_stylegroup:
                this.showStyleGroupOptions();
                break;
            case R.id.id_barrage_switch_opacity:
                this.showOpacityOptions();
                break;
            case R.id.id_switcher_pop_answer_showtype:
                this.showAnswerTypeOptions();
                break;
            case R.id.id_layout_back:
            case R.id.id_barrage_fast_close:
                hideWithAnimation("hide_barrage_pop_config");
                break;
            case R.id.id_barrage_fast_area_set:
                // Area settings and refresh both close the panel, but each sends a distinct event
                // name so the receiver knows what to do next.
                hideWithAnimation("hide_barrage_pop_config_open_area_setting");
                break;
            case R.id.id_barrage_switch_pipecount:
                this.showPipeCountOptions();
                break;
            case R.id.id_barrage_switch_moveSpeed:
                this.showMoveSpeedOptions();
                break;
            case R.id.id_barrage_fast_openapp:
                this.hideWithAnimation("hide_barrage_pop_config");
                Toast.makeText(this.getContext(), "正在打开弹幕单词APP...", Toast.LENGTH_SHORT).show();
                // This is the launch intent for this app's own package, which brings the main app
                // to the front.
                Intent intent = this.getContext().getPackageManager().getLaunchIntentForPackage(this.getContext().getPackageName());
                this.getContext().startActivity(intent);
                break;
            case R.id.id_barrage_fast_refresh:
                hideWithAnimation("hide_barrage_pop_config_refreshdata");
                break;

        }
    }
}
