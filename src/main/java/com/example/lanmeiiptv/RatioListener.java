/*
 * Stores the index chosen on an arrow selector as the activity's sourceIndex, then calls
 * switchSource(2). HideSourceTask and MESSAGE_NEXT_SOURCE pass 1 instead.
 */
package com.example.lanmeiiptv;

class RatioListener implements ArrowViewListener {
    final OptionMenuLayout menuLayout;

    RatioListener(OptionMenuLayout optionMenuLayout) {
        menuLayout = optionMenuLayout;
    }

    @Override
    public void onItemSelected(ArrowView parent, int index)  {
        System.out.println("onRatioView = " + index);
        menuLayout.activity.sourceIndex = index;
        menuLayout.activity.switchSource(2);
    }
}
