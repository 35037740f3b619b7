/*
 * Passes the index chosen on an arrow selector to the activity as the aspect ratio, then has the
 * activity apply it, in that order.
 */
package com.example.lanmeiiptv;

class ItemSelectListener implements ArrowViewListener {
    final OptionMenuLayout menuLayout;

    ItemSelectListener(OptionMenuLayout optionMenuLayout) {
        menuLayout = optionMenuLayout;
    }

    @Override
    public void onItemSelected(ArrowView parent, int index) {
            menuLayout.activity.setRatio(index);
            menuLayout.activity.applyAspectRatio();
    }
}
