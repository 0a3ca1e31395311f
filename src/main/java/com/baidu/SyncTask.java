/*
 * Holds static sync state and a helper that opens ImeUpdateActivity with the "type" extra set to
 * byte 26 when in the foreground. The helper always cancels notification 1 and clears syncStatus.
 * Starting the thread does nothing, since run is empty.
 */
package com.baidu;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.baidu.input.ImeUpdateActivity;

public class SyncTask extends Thread
{
    private Context ctx;

    public static int syncCount;
    public static String syncStatus;
    /** Answer of the last sync check; cleared before each daily check. */
    public static String cachedResult;

    public SyncTask(Context ctx)
    {
        this.ctx = ctx;
    }

    public static void notifyUpdate(Context ctx, boolean foreground)
    {
        if (foreground)
        {
            Intent intent = new Intent();
            intent.putExtra("type", (byte) 26);
            intent.setClass(ctx, ImeUpdateActivity.class);
            ctx.startActivity(intent);
        }

        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
        syncStatus = null;
    }

    @Override
    public void run()
    {
    }
}
