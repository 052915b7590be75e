/*
 * Declares an empty final class with no fields or methods.
 */
package com.welbelix.learn_note_app.float_windows.barrage.barrageItem;

public final class BarrageItemPlaceholder {
}
