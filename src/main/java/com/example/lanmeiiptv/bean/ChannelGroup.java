/*
 * Holds one titled group of channels along with an open or closed flag. It is Serializable, so the
 * list it holds must also serialize for the whole object to serialize.
 */
package com.example.lanmeiiptv.bean;

import java.io.Serializable;
import java.util.List;

public class ChannelGroup implements Serializable {

    private String label;                               //频道列表的标题名
    /**
     * This is the caller's list, stored by reference, so later edits to it show here; it stays
     * null until setItems is called.
     */
    private List<Channel> items;                                 //频道列表数据
    /**
     * This is false until setEnabled sets it.
     */
    private boolean enabled;                            //判断频道列表是否打开

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setItems(List<Channel> items) {
        this.items = items;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Channel> getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
