package com.example.lanmeiiptv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;

/**
 * An option-menu row: shows the current item of its list between arrows; left and right step
 * through the items, wrapping, and tell the listener the new index.
 */
public class ArrowView extends TextView {
    private List items;
    private int index;
    private ArrowViewListener listener;

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Items must be non-empty and index within 0..size-1, since get throws otherwise.
     */
    public void setItems(List items, int index) {
        this.items = items;
        this.index = index;
        setText("◀  " + items.get(index) + "  ▶");
    }

    public void setOnItemSelectedListener(ArrowViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (items != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // Left adds size-1 rather than -1 so the remainder is never negative. With 4 items, 0
            // goes left to (0+3)%4 = 3.
            int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? items.size() - 1 : 1;
            setItems(items, (index + step) % items.size());
            if (listener != null) {
                listener.onItemSelected(this, index);
            }
            // The key is consumed here and never reaches super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
