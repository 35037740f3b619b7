/*
 * Shows the option menu in a popup built once from the option_menu layout and reused; showMenu
 * acts as a toggle, closing the popup when it is already showing.
 */
package com.example.lanmeiiptv;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class OptionMenuPopup
{
    private MainActivity mainActivity;
    private OptionMenuLayout optionMenuLayout;
    private PopupWindow popup = null;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public OptionMenuPopup(MainActivity mainActivity, int screenWidth, int screenHeight)
    {
        this.mainActivity = mainActivity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

    }

    public void dismissMenu()
    {
        if ((this.popup != null) && (this.popup.isShowing())) {
            this.popup.dismiss();
        }
    }

    public void showMenu(View anchor)
    {
        if (this.popup == null)
        {
            LayoutInflater inflater = (LayoutInflater)this.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.optionMenuLayout = ((OptionMenuLayout)inflater.inflate(R.layout.option_menu, null));
            // setupMenu runs again below before each show, so on first use it runs twice.
            this.optionMenuLayout.setupMenu();
            // Fixed pixel size, and the offsets below are fixed too, not scaled to the screen.
            this.popup = new PopupWindow(this.optionMenuLayout, 735, 422);
        }
        else
        {
            // A call while showing only dismisses, so repeated calls alternate between showing and
            // hiding.
            if (this.popup.isShowing())
            {
                this.popup.dismiss();
                return;
            }
        }
        this.optionMenuLayout.setupMenu();
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        // A background drawable is set so that touches outside can close the popup.
        this.popup.setBackgroundDrawable(new BitmapDrawable());

        this.popup.showAsDropDown(anchor,250,130);

    }
}
