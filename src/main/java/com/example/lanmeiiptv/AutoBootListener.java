/*
 * Handles the autoboot arrow selector in the option menu. It reduces the chosen index to an on/off
 * value, shows a short toast for that value and saves it under the "autoboot" preference key.
 */
package com.example.lanmeiiptv;

import android.content.SharedPreferences;
import android.widget.Toast;

class AutoBootListener implements ArrowViewListener {
    final OptionMenuLayout menuLayout;
    SharedPreferences prefs;

    public AutoBootListener(OptionMenuLayout optionMenuLayout, SharedPreferences prefs) {
        menuLayout = optionMenuLayout;
        this.prefs = prefs;
    }

    @Override
    public void onItemSelected(ArrowView parent, int index) {
            System.out.println("onAutoBootView = " + index);
            // Only the parity counts: index 4 gives 0 (no autoboot) and index 3 gives 1. A
            // negative index gives a negative remainder, which falls to default and is still
            // stored.
            int value = index % 2;
            
            switch(value) {
            case 0:
                    Toast.makeText(menuLayout.activity, this.menuLayout.context.getResources().getString(R.string.dont_autoboot), Toast.LENGTH_SHORT).show();                        
                    break;
            case 1:
                    Toast.makeText(menuLayout.activity, this.menuLayout.context.getResources().getString(R.string.do_autoboot), Toast.LENGTH_SHORT).show();                        
                    break;
            default:
                    break;
            }
            // The value is stored whichever branch ran; commit writes synchronously on the calling
            // thread.
            prefs.edit().putInt("autoboot", value).commit();             
    }
}
