/*
 * Checks whether the device has a connected network, and shows an alert whose single button closes
 * the passed-in MainActivity.
 */
package com.example.lanmeiiptv.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.lanmeiiptv.R;

public class NetworkUtils {


    /**
     * 检查网络状态
     */
    public static final boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the device counts as offline.
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // 判断NetworkInfo对象是否为空
            if (networkInfo == null) {
                // With no active network, the device counts as offline.
                return false;
            } else {
                // An active network that is still connecting returns false; only a connected one
                // returns true.
                return networkInfo.isConnected();
            }
        }

    }

    /**
     * 显示网络未连接对话框，确认后关闭 MainActivity
     */
    public static final void showNetworkErrorDialog(Context context) {
        // The context must be MainActivity, because the button's listener casts it to that type.
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.test_network))
                .setMessage(context.getString(R.string.network_notconnet)).
                        setPositiveButton(context.getString(R.string.network_ok), new FinishOnClickListener(context))
                .create().show();
    }
}
