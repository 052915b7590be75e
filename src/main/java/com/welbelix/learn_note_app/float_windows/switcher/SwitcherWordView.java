/*
 * Shows one word item as two outlined text views, the word and its joined answers, inside a back
 * layout that places them side by side or stacked; the setters apply colour, stroke, size, weight
 * and visibility to either line.
 */
package com.welbelix.learn_note_app.float_windows.switcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.uicontrol.OutlineTextView;

import app.ui.helper.DensityUtil;
import model.WordItem;

public class SwitcherWordView extends LinearLayout {
    OutlineTextView wordText;
    OutlineTextView answerText;
    LinearLayout backLayout;

    public SwitcherWordView(Context context,AttributeSet attrs){
        super(context,attrs);
        initViews();
    }

    void initViews(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_switcher_word,this);
        backLayout = findViewById(R.id.id_switcher_word_layout_back);
        wordText = findViewById(R.id.id_switcher_word_layout_word);
        answerText = findViewById(R.id.id_switcher_word_layout_answer);
    }

    /**
     * Only the word line changes; the answer line keeps whatever it showed before.
     */
    public void showLoading(){
        wordText.setText("loading..");
    }

    public void bindWord(WordItem w){
        wordText.setText(w.word);
        // Answers are joined with single spaces, e.g. ["run","ran"] becomes "run ran"; an empty
        // list gives an empty answer line.
        String answer = String.join(" ",w.answers);
        answerText.setText(answer);
    }

    public void setEnableSubTextStroke(boolean enable){answerText.setStrokeEnable(enable);}
    public void setEnableTextStroke(boolean enable){wordText.setStrokeEnable(enable);}
    public void setFontBold(boolean bold){wordText.setTypeface(null, bold ? Typeface.BOLD:Typeface.NORMAL);}
    /**
     * TextView reads this int size in sp units.
     */
    public void setFontSize(int size){wordText.setTextSize(size);}
    /**
     * Margins are zeroed first so a gap from the previous type doesn't remain; 0 puts the answer
     * beside the word with a 5 dp left gap, and any other value stacks it below with a 3 dp top
     * gap.
     */
    void setLayoutType(int layoutType){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)answerText.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        if(layoutType == 0){
            backLayout.setOrientation(HORIZONTAL);
            layoutParams.leftMargin = DensityUtil.dp2px(getContext(),5);
        }
        else{
            backLayout.setOrientation(VERTICAL);
            layoutParams.topMargin = DensityUtil.dp2px(getContext(),3);
        }
        answerText.setLayoutParams(layoutParams);
    }
    public void setSubFontBold(boolean bold){answerText.setTypeface(null, bold ? Typeface.BOLD:Typeface.NORMAL);}
    public void setSubFontSize(int size){answerText.setTextSize(size);}
    public void setSubTextColor(String color){
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on text it can't parse.
        answerText.setTextColor(Color.parseColor(color));
    }
    public void setSubTextStrokeColor(String color){
        answerText.setStrokeColor(Color.parseColor(color));
    }
    public void setSubTextStrokeWidth(int width){
        // The width goes through DensityUtil.dp2px before reaching the stroke, while font sizes
        // are passed on unchanged.
        answerText.setStrokeWidth(DensityUtil.dp2px(getContext(),width));
    }
    public void setSubTextVisible(boolean visible){
        // GONE rather than INVISIBLE, so a hidden line takes no space in the back layout.
        answerText.setVisibility(visible ? VISIBLE:GONE);
    }
    public void setTextColor(String color){
        wordText.setTextColor(Color.parseColor(color));
    }
    public void setTextStrokeColor(String color){
        wordText.setStrokeColor(Color.parseColor(color));
    }
    public void setTextStrokeWidth(int width){
        wordText.setStrokeWidth(DensityUtil.dp2px(getContext(),width));
    }
    public void setTextVisible(boolean visible){
        wordText.setVisibility(visible ? VISIBLE:GONE);
    }
}
