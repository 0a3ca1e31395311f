/*
 * Declares the two callbacks through which a card receives contact candidates and redraws.
 */
package com.baidu;

import java.util.concurrent.CopyOnWriteArrayList;

public interface CardUpdateListener {
    void setCandidates(CopyOnWriteArrayList<VoiceCardAdapter.ContactInfo> list);
    void refresh();
}
