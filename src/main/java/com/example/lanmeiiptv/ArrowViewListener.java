package com.example.lanmeiiptv;

/**
 * Told the new index each time an ArrowView steps to another item.
 */
interface ArrowViewListener {
    /**
     * index is already the new position. parent tells rows apart when one listener serves several.
     */
    void onItemSelected(ArrowView parent, int index);
}
