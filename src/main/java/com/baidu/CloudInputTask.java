/*
 * Sends a reply-suggestion request to the cloud for the last message of a conversation and turns
 * the returned services into a ReplyBatch for the task's callback. execute() builds the query
 * text, wraps the task callback in an inner one, and fires an AiReplyRequest through a new
 * CloudController. The inner callback filters the cloud result before forwarding it.
 */
package com.baidu;

import com.baidu.input.ime.cloudinput.CloudOutputService;

public class CloudInputTask extends CallbackTask {
    private AcsManager.AcsSearchResult conversation;
    private int mode;
    private int requestId;
    private String message;

    public CloudInputTask(int requestId, AcsManager.AcsSearchResult conversation, String message, int mode,
            CloudResultCallback<ReplyBatch> callback) {
        super(callback);
        this.conversation = conversation;
        this.mode = mode;
        this.requestId = requestId;
        this.message = message;
    }

    @Override
    protected void execute() {
        // 调用云能力
        CloudResultCallback<CloudOutputService[]> callback = new CloudResultCallback<CloudOutputService[]>() {
            @Override
            public void onResult(int requestId, CloudOutputService[] returns) {
                deliverServices(requestId, returns);
            }

            // Forwards null when there is no controller, no current editor or an empty result.
            // Otherwise the batch is tagged with the task's own requestId, while the callback's
            // first argument is the id delivered with the cloud result.
            public void deliverServices(int requestId, CloudOutputService[] result) {
                if (AppContext.imeService.imeController == null) {
                    CloudInputTask.this.callback.onResult(requestId, null);
                    return;
                }
                if (AppContext.imeService.imeController.getCurrentEditor() == null) {
                    CloudInputTask.this.callback.onResult(requestId, null);
                    return;
                }
                if(result!=null&&result.length>0){
                    CloudInputTask.this.callback.onResult(requestId, ReplyBatch.createFromServices(
                            CloudInputTask.this.requestId, result, message));
                }else{
                    CloudInputTask.this.callback.onResult(requestId, null);
                }
            }
        };
        String text = buildQueryText(conversation);
        CloudController controller = new CloudController();
        controller.request(new AiReplyRequest(callback, 5, mode, text));
    }

    private String buildQueryText(AcsManager.AcsSearchResult bundle) {
        AcsManager.ReplyMessage lastMessage = (AcsManager.ReplyMessage) bundle.getMessages().get(
                bundle.getMessages().size() - 1);
        if ("[非文本]".equals(lastMessage.getContent())) {
            return null;// 非文本内容
        }
        if (lastMessage.getType() != 2) {
            return null;
        }
        if (lastMessage.getContent().length() > 40 || lastMessage.getContent().length() <= 1) {
            return null;// 过长或过短消息
        }
        int flag = 77;
        if (lastMessage.getType() == 2) {
            flag = 79;
        }
        return "T" + bundle.getTitle() + "\uFFFF" + (char)(flag) + lastMessage.getContent();
    }
}
