package com.welbelix.learn_note_app.float_windows.resview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welbelix.learn_note_ap2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.helper.AppConfig;
import model.WordItem;

@RunWith(RobolectricTestRunner.class)
public class WordResViewTest {
    @Test
    public void showWordShowsTheFirstTipPage() throws Exception {
        AppConfig.getInstance().settings = new config.AppConfig(new JSONObject());
        WordResView view = new WordResView(RuntimeEnvironment.getApplication(), null);
        view.showWord(new WordItem(new JSONObject(
                "{\"word\":\"apple\",\"tipList\":[\"<div>a fruit</div>\",\"<div>red</div>\"]}")));

        assertEquals("1/2", ((TextView) view.findViewById(R.id.id_res_view_layout_tip_page)).getText().toString());
        assertEquals("a fruit", view.playableTip);
        assertEquals(View.VISIBLE, view.getTipView().getVisibility());
    }
}
