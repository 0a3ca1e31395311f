/*
 * Asks the local input engine for canned replies and an intent string for one message, packs them
 * into a ReplyBatch and hands it to the callback from execute(), which CallbackTask.run() invokes.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.ime.cloudinput.CloudOutputService;

public class AutoReplyTask extends CallbackTask {
    private String message;
    private int requestId;

    public AutoReplyTask(int requestId, String message, CloudResultCallback<ReplyBatch> callback) {
        super(callback);
        this.message = message;
        this.requestId = requestId;
    }

    @Override
    protected void execute() {
        // 本地引擎自动回复
        StatisticsManager.getInstance().addCount(676);
        String autoReplies[] = null;
        String intent = null;
        // Both engine calls run inside one lock on the shared engine object, so no other holder of
        // that lock can use it between them.
        synchronized (AppContext.inputCore) {
            autoReplies = AppContext.inputCore.PlGetAutoReplyAns(message.toCharArray(), message.length());
            intent = AppContext.inputCore.PlAutoreplyIntentDecode(message, message.length());
        }
        // The array is sized exactly. For example, 2 replies plus a non-empty intent give length
        // 3: the intent sits in slot 0 (type 102, carried in data) and the replies sit in slots 1
        // and 2 (type 101, carried in word).
        CloudOutputService[] services = new CloudOutputService[(autoReplies == null ? 0 : autoReplies.length)
                + (TextUtils.isEmpty(intent) ? 0 : 1)];
        int index = 0;
        if (!TextUtils.isEmpty(intent)) {
            services[index] = new CloudOutputService();
            services[index].type = 102;
            services[index].data = intent;
            index++;
        }
        if (autoReplies != null) {
            for (String content : autoReplies) {
                services[index] = new CloudOutputService();
                services[index].type = 101;
                services[index].word = content;
                index++;
            }
        }
        // With no replies and no intent the callback gets null. Either way its first argument is
        // 0, and the task's requestId travels only inside the batch.
        if (!ArrayUtils.isEmpty(services)) {
            ReplyBatch batch = ReplyBatch.createFromServices(requestId, services, message);
            callback.onResult(0, batch);
        } else {
            callback.onResult(0, null);
        }
    }

}
