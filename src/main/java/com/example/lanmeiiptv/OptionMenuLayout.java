/*
 * Provides the options panel that MainActivity hosts, and each constructor casts its context to
 * that activity. After inflation it finds three ArrowView selectors and a favourite icon, then
 * fills them from the activity's state: the screen ratio mode, the URLs of the current channel,
 * the "autoboot" preference and the channel's favourite flag. Each control gets a listener object
 * built around this layout. Pressing the menu key hides the control panel. shiftChannelNumbers
 * renumbers channels that come after the favourites group, and resolveIndex turns a flat position
 * into a group and an index within it.
 */
package com.example.lanmeiiptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionMenuLayout extends LinearLayout
{
    /**
     * Written by resolveIndex with the group that a flat position falls into.
     */
    int groupIndex = 0;
    Context context;
    MainActivity activity;

    ImageView favView;
    private ArrowView ratioView;
    private ArrowView sourceView;
    private ArrowView autobootView;

    private OnKeyListener keyListener;

    public OptionMenuLayout(Context context)
    {
        super(context);
        this.context = context;
        // The context must be a MainActivity; any other context throws ClassCastException during
        // construction.
        activity = (MainActivity) OptionMenuLayout.this.context;
    }

    public OptionMenuLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        activity = (MainActivity) OptionMenuLayout.this.context;
    }

    public OptionMenuLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        activity = (MainActivity) OptionMenuLayout.this.context;
    }

    private void initAutoboot()
    {
        // The selected entry comes from the "autoboot" int preference, and a missing preference
        // selects the first entry (0). The listener receives the same preferences object so it can
        // store the user's choice.
        final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        autobootView.setItems(Arrays.asList(context.getResources().getStringArray(R.array.autoboot)),
                p.getInt("autoboot", 0));
        autobootView.setOnItemSelectedListener(new AutoBootListener(this, p));
    }

    /**
     * Renumbers every channel in groups after favoritesGroupIndex: d of 0 adds one, any other value
     * subtracts one.
     */
    final void shiftChannelNumbers(int d)
    {
        // Numbers are parsed, moved by one and padded back to three digits. For example, "009"
        // plus one becomes 10 and is stored as "010", and "100" minus one becomes 99 and is stored
        // as "099". Values of 100 and above are stored without padding.
        if (d == 0)
        {
            for (int g = activity.favoritesGroupIndex + 1; g < activity.channelGroups.size(); g++)
                for (int c = 0; c < activity.channelGroups.get(g).getItems().size(); c++)
                {
                    int t = Integer.parseInt(activity.channelGroups.get(g).getItems().get(c).number) + 1;
                    if (t < 10)
                        activity.channelGroups.get(g).getItems().get(c).number = "00" + t;
                    else
                        if (t < 100)
                            activity.channelGroups.get(g).getItems().get(c).number = "0" + t;
                        else activity.channelGroups.get(g).getItems().get(c).number = "" + t;
                }
        }
        else
        {
            for (int g = activity.favoritesGroupIndex + 1; g < activity.channelGroups.size(); g++)
                for (int c = 0; c < activity.channelGroups.get(g).getItems().size(); c++)
                {
                    int t = Integer.parseInt(activity.channelGroups.get(g).getItems().get(c).number) - 1;
                    if (t < 10)
                        activity.channelGroups.get(g).getItems().get(c).number = "00" + t;
                    else
                        if (t < 100)
                            activity.channelGroups.get(g).getItems().get(c).number = "0" + t;
                        else activity.channelGroups.get(g).getItems().get(c).number = "" + t;
                }
        }
        // Scans groups from the last one backwards and uses the number of the final channel in the
        // last non-empty group as channelCount; for example, "123" becomes 123. If every group is
        // empty, channelCount is left unchanged.
        for (int g = activity.channelGroups.size() - 1; g >= 0; g--)
        {
            int len = activity.channelGroups.get(g).getItems().size();
            if (len > 0)
            {
                activity.channelCount = Integer.parseInt(activity.channelGroups.get(g).getItems().get(len - 1).number);
                break;
            }
        }
    }

    private void initScreenRatio()
    {
        // ratioMode is used directly as the index of the selected entry in the screen_proportion
        // array.
        ratioView.setItems(Arrays.asList(context.getResources().getStringArray(R.array.screen_proportion)), activity.ratioMode);
        ratioView.setOnItemSelectedListener(new ItemSelectListener(this));
    }

    private void initSourceMenu()
    {
        final List items = new ArrayList();
        String title = context.getResources().getString(R.string.switch_source_item);
        // Builds one entry for each URL of the current channel, labelled title plus the position,
        // such as title + "2/3". groupIndex and channelIndex on the activity must point to an
        // existing channel, or the lookup throws.
        final int sourceCount = activity.channelGroups.get(activity.groupIndex).getItems().get(activity.channelIndex).urls.length;
        for (int i = 0; i < sourceCount; i++)
            items.add(title + (i + 1) + "/" + sourceCount);
        sourceView.setItems(items, activity.sourceIndex);
        sourceView.setOnItemSelectedListener(new RatioListener(this));
    }

    private void initFavButton()
    {
        // The icon shows the current channel's favourite flag as it stands when the menu is set
        // up.
        if (activity.channelGroups.get(activity.groupIndex).getItems().get(activity.channelIndex).favorite)
            favView.setImageResource(R.drawable.icon_faved);
        else favView.setImageResource(R.drawable.icon_unfav);
        favView.setOnClickListener(new FavoriteClickListener(this));
    }

    /**
     * Treats p as a 1-based position across all groups and subtracts each group's size until p
     * fits. For example, with group sizes [3, 5] and p = 5: 5 is more than 3, so p becomes 2,
     * groupIndex becomes 1 and the method returns 1. Groups with null items are skipped. A
     * positive p is returned minus one, and any other p is returned as it is.
     */
    public int resolveIndex(int p) 
    {
        if (activity.channelGroups != null)
        {
            for (int i = 0; i < activity.channelGroups.size(); i++)
                if (activity.channelGroups.get(i).getItems() != null)
                    if (p <= activity.channelGroups.get(i).getItems().size())
                    {
                        groupIndex = i;
                        break;
                    }
                    else p -= activity.channelGroups.get(i).getItems().size();
        }
        return p > 0 ? p - 1 : p;

    }

    public void setupMenu()
    {
        // Runs from onFinishInflate after the views are found; the favourite and source steps read
        // the activity's current channel.
        initScreenRatio();
        initFavButton();
        initSourceMenu();
        initAutoboot();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        // Only the menu key's ACTION_DOWN event is consumed here; its key-up event and all other
        // keys go through the default dispatch.
        if (e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            activity.hideControlPanel();
            return true;
        }
        else
        {
            return super.dispatchKeyEvent(e);
        }

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        ratioView = (ArrowView) findViewById(R.id.ratio);
        sourceView = (ArrowView) findViewById(R.id.video_source);
        autobootView = (ArrowView) findViewById(R.id.autoboot);
        favView = (ImageView) findViewById(R.id.fav);
        // Must run after the lookups above, because every init method uses these views.
        setupMenu();
    }

    @Override
    public void setOnKeyListener(OnKeyListener l)
    {
        // Keeps a reference to the listener in addition to registering it with the view.
        keyListener = l;
        super.setOnKeyListener(l);
    }
}
