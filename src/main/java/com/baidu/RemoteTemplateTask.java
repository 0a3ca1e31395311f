/*
 * Requests card templates from the network and blocks the task thread until the response callback
 * arrives. execute sends a TemplateQueryRequest with this task as the UI callback and waits on a
 * one-shot latch. toUI releases the latch and, when the first message string is present, parses it
 * and completes with the resulting templates.
 */
package com.baidu;

import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class RemoteTemplateTask extends BaseTask implements UiCallback
{
    private Map<String, TemplateWrapper> templates;
    
    private CountDownLatch latch;
    
    public RemoteTemplateTask(Map<String, TemplateWrapper> templates, TaskContext context)
    {
        super(context);
        this.templates = templates;
        latch = new CountDownLatch(1);
    }
    
    @Override
    protected void execute()
    {
        long cacheVersion = 0;
        // With no local templates, the stored cache version under key 245 is reset and 0 is sent,
        // so a null map always queries with version 0; otherwise the stored version is sent.
        if (templates == null || templates.isEmpty())
        {
            PrefsHolder.prefs.putLong(245, 0L).apply();
        }
        else
        {
            cacheVersion = PrefsHolder.prefs.getLong(245, 0L);
        }
        
        new TemplateQueryRequest(this, "1.1.0.0", cacheVersion, templates);
        
        try
        {
            latch.await();
        }
        catch (InterruptedException e)
        {
            latch.countDown();
        }
    }
    
    @Override
    public void toUI(int msgId, String[] message)
    {
        // The latch is released before the message checks, so a null or empty reply still unblocks
        // execute but completes nothing.
        latch.countDown();
        if (message == null || message.length == 0 || message[0] == null)
        {
            return;
        }
        TemplateParser parser = new TemplateParser();
        String prev = message[0];
        
        TemplateQueryResponse response = parser.parse(prev);
        complete(TemplateStore.toTemplates(response));
    }
}
