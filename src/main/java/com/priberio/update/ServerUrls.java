/*
 * Decodes two server addresses once, at class load. buildUrl returns the poster address for
 * exactly "blumedia/poster/" and otherwise appends path to the base address.
 */
package com.priberio.update;

public class ServerUrls {
    private static String baseUrl = null;
    private static String posterUrl = null;

    static {
        baseUrl = CodecUtils.decodeString("0HjLuaRcDovzEyMS4xOTkuMIMzkv");
        posterUrl = CodecUtils.decodeString("0H3L0aRcDov2ltcy5ibHVlYmVycnktdGVrLmNvbS9ibHVtZWRpYS9wbNZXIv");
    }

    public static String buildUrl(String path) {
        return path.equals("blumedia/poster/")?posterUrl:baseUrl + path;
    }

}
