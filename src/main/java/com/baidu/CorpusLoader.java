/*
 * Base for loaders that parse a file into a typed corpus list. The constructor calls initSettings,
 * so subclasses set filePath and timeStamp before any load. loadSync then reparses that file, and
 * getData returns the parsed list. apply passes its input to buildRule, which returns null unless
 * a subclass overrides it.
 */
package com.baidu;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;

import java.util.List;
import java.util.Map;

public abstract class CorpusLoader<T> implements MapFunction, ConfigListener {
    protected String filePath;
    protected List<T> corpus;
    protected long timeStamp;

    @Override
    public Object getData() {
        return getCorpus();
    }

    @Override
    public Object apply(Object input) throws Exception {
        return buildRule((List) input);
    }

    public CorpusLoader() {
        initSettings();
    }

    private List<T> parseFile(String path) {
        return parseCorpus(FileHelper.readFile(path));
    }

    //同步执行
    @Override
    public void loadSync(boolean force) {
        // Ignores force, and corpus becomes whatever parseCorpus returns, including null.
        corpus = parseFile(filePath);
    }

    @Override
    public void onUpdate(Map args) {

    }


    public abstract void initSettings();

    public void reportMissingCorpus() {
    }

    public List<T> getCorpus() {
        return corpus;
    }

    public abstract List<T> parseCorpus(byte[] content);

    public long getTimeStamp() {
        return timeStamp;
    }


    public abstract void setTimeStamp(long timeStamp);

    public BaseRule buildRule(List<GameCorpusBean> beanList) {
        return null;
    }


}
