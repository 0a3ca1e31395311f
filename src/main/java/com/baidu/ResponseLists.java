/*
 * Holder for four maps, each from a string key to a list of RecognizeCallbacks, ranked from
 * primary to quaternary. The setters keep the given map objects and the getters hand the same
 * objects back, so a change made on either side shows on the other. The fields stay null until
 * set.
 */
package com.baidu;

import java.util.List;
import java.util.Map;

public class ResponseLists {

    private Map<String, List<RecognizeCallbacks>> primaryLists;
    private Map<String, List<RecognizeCallbacks>> secondaryLists;
    private Map<String, List<RecognizeCallbacks>> tertiaryLists;
    private Map<String, List<RecognizeCallbacks>> quaternaryLists;


    public Map<String, List<RecognizeCallbacks>> getPrimaryLists() {
        return primaryLists;
    }

    public void setPrimaryLists(Map<String, List<RecognizeCallbacks>> primaryLists) {
        this.primaryLists = primaryLists;
    }

    public Map<String, List<RecognizeCallbacks>> getSecondaryLists() {
        return secondaryLists;
    }

    public void setSecondaryLists(Map<String, List<RecognizeCallbacks>> secondaryLists) {
        this.secondaryLists = secondaryLists;
    }

    public Map<String, List<RecognizeCallbacks>> getTertiaryLists() {
        return tertiaryLists;
    }

    public void setTertiaryLists(Map<String, List<RecognizeCallbacks>> tertiaryLists) {
        this.tertiaryLists = tertiaryLists;
    }

    public Map<String, List<RecognizeCallbacks>> getQuaternaryLists() {
        return quaternaryLists;
    }

    public void setQuaternaryLists(Map<String, List<RecognizeCallbacks>> quaternaryLists) {
        this.quaternaryLists = quaternaryLists;
    }

}
