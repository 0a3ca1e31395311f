package com.baidu;

import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a template query: the current template set version and the templates
 * newer than the client's.
 */
public class TemplateQueryResponse {
    public long version;
    public final List<TemplateWrapper> templates = new ArrayList<>();
}
