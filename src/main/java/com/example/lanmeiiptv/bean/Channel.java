package com.example.lanmeiiptv.bean;

import java.io.Serializable;

/**
 * One channel of the list: epg is the guide id "p:c", pinyin the key favourites are stored under,
 * number the zero-padded channel number and originalNumber, for a copy in the favourites group, the
 * number of the original channel (-1 otherwise).
 */
public class Channel implements Serializable {

    public String tvId;
    public String name;
    public String logo;
    public String epg;
    public String pinyin;
    /**
     * The sources of the channel, tried in list order; the label shows the position, as in "2/2".
     */
    public String[] urls;
    /**
     * Kept as text so leading zeros survive, e.g. "011".
     */
    public String number;
    public boolean favorite;
    public int originalNumber;

    public Channel() {
    }

    public Channel(String tvId, String name, String logo, String epg, String pinyin, String[] urls, String number, boolean favorite, int originalNumber) {
        this.tvId = tvId;
        this.name = name;
        this.logo = logo;
        this.epg = epg;
        this.pinyin = pinyin;
        this.urls = urls;
        this.number = number;
        this.favorite = favorite;
        this.originalNumber = originalNumber;
    }
}
