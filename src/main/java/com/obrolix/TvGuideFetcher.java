/*
 * Provides a single shared instance that downloads a channel's programme page and turns each
 * listed entry into a "time name" string. getSchedule takes a "p:c" pair, builds the query URL and
 * reads today's listing starting at the programme on air now. If that yields fewer than four
 * entries, it also appends a whole listing for the day value weekDay + 1. A parsing failure is
 * printed and keeps whatever entries were already added.
 */
package com.obrolix;

import android.text.format.Time;

import com.priberio.update.RegexUtils;
import com.common.util.net.HttpFetcher;

import java.util.ArrayList;
import java.util.List;

public class TvGuideFetcher
{

    private static TvGuideFetcher    instance = null;

    private HttpFetcher httpFetcher = new HttpFetcher();

    private TvGuideFetcher()
    {
    }

    public static synchronized TvGuideFetcher getInstance()
    {
        if (instance == null)
        {
            instance = new TvGuideFetcher();
        }
        
        return instance;
    }

    private String fetchPage(String urlStr, String mobileUA, String ref,
            String encode)
    {
        return httpFetcher.fetch(urlStr, encode);
    }

    private void appendSchedule(String urlStr, List schedule, boolean fromNow)
    {

        String pageContent = fetchPage(
                urlStr,
                "pc",
                "http://www.tvmao.com",
                "utf-8");

        try
        {
            // Parsing is limited to the text between the first "pgrow" and the last "</ul>". If
            // either marker is missing, substring throws, the exception is caught and no entries
            // are added.
            int start = pageContent.indexOf("pgrow");
            int end = pageContent.lastIndexOf("</ul>");
            String content = pageContent.substring(start, end);
            List matches = new ArrayList();
            // For each match, the code reads element 1 as the start time text and element 2 as the
            // name HTML.
            if (RegexUtils.matchGroups("/<li><span class=.*?>(.*?)</span>(.*?)</li>/ims",
                            content, matches))
            {
                int first = 0;
                if (fromNow)
                {
                    int now = currentTime();
                    log("" + now);
                    int i = 0;
                    for (; i < matches.size(); i++)
                    {
                        // Finds the first entry that starts after now. For example, with now =
                        // 1430 and entries 14:00 and 15:00, i becomes 1 and first becomes 0, so
                        // 14:00 is kept. If no entry is later, first points at the last entry.
                        if (parseTime((String) ((List) matches.get(i)).get(1)) > now)
                        {
                            break;
                        }
                    }
                    // start at the programme that is currently on air
                    first = Math.max(i - 1, 0);
                }

                for (int i = first; i < matches.size(); i++)
                {
                    String time = (String) ((List) matches.get(i)).get(1);
                    String name = ((String) ((List) matches.get(i)).get(2)).trim();

                    if (name.indexOf("<a href") != -1)
                    {
                        // keep the linked title and drop what follows it
                        int where = name.indexOf(" ", name.indexOf("</a>"));
                        // If no space follows the closing tag, where is -1 and the name is kept
                        // whole.
                        if (where != -1)
                        {
                            name = name.substring(0, where);
                        }
                    }
                    // Removes any remaining tags so only text is left.
                    name = name.replaceAll("<.*?>", "");

                    log(time + " " + name);
                    schedule.add(time + " " + name);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private String[] splitBy(String separator, String text)
    {
        return text.split(separator);
    }

    private int currentTime()
    {
        Time t = new Time();
        t.setToNow();
        // Encodes the time as HHMM, so 9:05 becomes 905, the same value parseTime returns for
        // "09:05".
        return t.hour * 100 + t.minute;
    }

    private int parseTime(String s)
    {
        // Throws NumberFormatException on text that is not digits; appendSchedule catches it.
        return Integer.parseInt(s.replace(":", ""));
    }

    private static void log(String s)
    {
    }

    public List getSchedule(String str)
    {
        List schedule = new ArrayList();

        String[] split = splitBy(":", str);
        // Input that does not split into exactly two parts returns an empty list.
        if (split.length == 2)
        {
            String url = "http://www.tvmao.com/xiaoi/?p=" + split[0] + "&c="
                    + split[1];
            log(url);
            appendSchedule(url, schedule, true);
            if (schedule.size() < 4)
            {
                Time t = new Time();
                t.setToNow();
                log("" + t.weekDay);
                // Time.weekDay ranges from 0 (Sunday) to 6, so the value sent is 1 to 7.
                int weekday = t.weekDay + 1;
                appendSchedule(url + "&day=" + weekday, schedule, false);
            }
        }

        return schedule;
    }
}
