/*
 * Lazily creates one shared instance; its request method builds a new HttpJarNet each time and
 * returns the callback info from a GET on a fixed server-list address.
 */
package com.dorrerel.http;

import android.content.Context;

public class HttpJarInterface {

    public static HttpJarInterface INSTANCE;

    public static HttpJarInterface getInstance(Context context) {
        // Created on the first call; later calls return the same object.
        if (INSTANCE == null) {
            INSTANCE = new HttpJarInterface();
        }
        return INSTANCE;
    }

    /**
     * 获取voip服务器列表————————————————————————-Get示例
     */
    public HttpJarNet.RequestCallBackInfo getVoipList() {
        HttpJarNet postContact = new HttpJarNet();
        String url = "http://sipserver.example/sipserv.php";
        HttpJarNet.RequestCallBackInfo requestCallBackInfo = postContact.runGetHttp(url);
        return requestCallBackInfo;
    }

}
