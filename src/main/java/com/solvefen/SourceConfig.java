/*
 * Picks the location of the channel list XML on the update server from a fixed build name, and
 * reports whether that name is one of the OEM builds. getSource returns "BLUEBERRY", so
 * getSourceXmlPath gives the fireiptvliance path and isStandardBuild gives true. The other
 * branches only matter if getSource returns a different name.
 */
package com.solvefen;

import com.priberio.update.ServerUrls;

public class SourceConfig
{
    // the build variant this package was made for
    private static String getSource()
    {
        return "BLUEBERRY";
    }

    public static final String getSourceXmlPath()
    {
        // Each name maps to one relative path passed to ServerUrls.buildUrl, and unknown names
        // fall back to the BLUEBERRY path.
        if ("BLUEBERRY".equals(getSource()))
        {
            return ServerUrls.buildUrl("download/fireiptv/fireiptvliance.xml");
        }
        else if ("JINYUNSHIXUN".equals(getSource()))
        {
            return ServerUrls.buildUrl("download/jinyunshixun/jinyunshixuniptv.xml");
        }
        else if ("HUANGCHEN".equals(getSource()))
        {
            return ServerUrls.buildUrl("download/huangchen/huangcheniptv.xml");
        }
        else if ("XMZB".equals(getSource()))
        {
            return ServerUrls.buildUrl("download/fireiptv/xiaomi.xml");
        }
        else if ("ALIYUNOS".equals(getSource()))
        {
            return ServerUrls.buildUrl("download/fireiptv/aliyunos.xml");
        }
        else if ("BAOYUE".equals(getSource()))
        {
            return ServerUrls.buildUrl("download/baoyue/baoyueIptv/baoyueiptv.xml");
        }
        else
        {
            return ServerUrls.buildUrl("download/fireiptv/fireiptvliance.xml");
        }
    }

    public static final boolean isStandardBuild()
    {
        boolean isStandardBuild = true;
        // Only these three names count as non-standard; XMZB and ALIYUNOS are treated as standard.
        String[] oemBuilds =
        { "JINYUNSHIXUN", "HUANGCHEN", "BAOYUE" };
        for (String oemBuild : oemBuilds)
        {
            if (getSource().equals(oemBuild))
            {
                isStandardBuild = false;
                break;
            }
        }
        return isStandardBuild;
    }
}
