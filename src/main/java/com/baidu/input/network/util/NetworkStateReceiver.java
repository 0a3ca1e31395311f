package com.baidu.input.network.util;

public class NetworkStateReceiver extends android.content.BroadcastReceiver {
}
