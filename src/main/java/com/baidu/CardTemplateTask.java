/*
 * Resolves card templates by trying the map it was given, then the cached store, then the default
 * store, and completes with the first non-empty one. Only when all three are null or empty does it
 * hand off to RemoteTemplateTask.
 */
package com.baidu;

import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import java.util.Map;

public class CardTemplateTask extends BaseTask
{
    private Map<String, TemplateWrapper> templates;
    
    public CardTemplateTask(Map<String, TemplateWrapper> templates, TaskContext context)
    {
        super(context);
        this.templates = templates;
    }
    
    @Override
    protected void execute()
    {
        
        if (templates != null && !templates.isEmpty())
        {
            complete(templates);
            return;
        }
        
        // This local shadows the field; the field is updated only when a source yields templates.
        Map<String, TemplateWrapper> templates = TemplateStore.loadCachedTemplates();
        if (templates != null && !templates.isEmpty())
        {
            this.templates = templates;
            complete(this.templates);
            return;
        }
        
        templates = TemplateStore.loadDefaultTemplates();
        if (templates != null && !templates.isEmpty())
        {
            this.templates = templates;
            complete(this.templates);
            return;
        }
        
        // Reached only when every source was null or empty, so the remote task receives the
        // constructor's map, which is then null or empty and makes it query with version 0.
        new RemoteTemplateTask(this.templates, callback).run();
    }
}
