package com.baidu;

import com.baidu.input.ime.cloudinput.CloudOutputService;

/**
 * Cloud request for better candidates of the word being typed (trigger level 1): sent like a cloud
 * suggestion, with the local candidates, and it remembers how many local candidates the trigger
 * covered.
 */
public class CloudResultTask extends SugCloudTask {
    private final int candidateCount;

    public CloudResultTask(int sugType, InputController ic, String[] candidateTexts,
            CloudResultCallback<CloudOutputService> callback, int candidateCount) {
        super(sugType, ic, candidateTexts, callback);
        this.candidateCount = candidateCount;
    }

    public int getCandidateCount() {
        return candidateCount;
    }
}
