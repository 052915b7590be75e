/*
 * Fill color, corner radius and stroke of a rounded background, transparent or zero by default.
 * build makes a fresh Drawable from the current values on every call.
 */
package com.welbelix.learn_note_app.uicontrol;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import app.ui.helper.DrawableFactory;

// LinearLayoutEx 与 RelativeLayoutEx 的圆角背景参数
class RoundedBackground {
    int fillColor = Color.TRANSPARENT;
    int radius = 0;
    int strokeWidth = 0;
    int strokeColor = Color.TRANSPARENT;

    Drawable build() {
        return DrawableFactory.createRoundedDrawable(radius, fillColor, strokeColor, strokeWidth);
    }
}
