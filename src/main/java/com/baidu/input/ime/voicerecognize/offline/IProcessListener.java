package com.baidu.input.ime.voicerecognize.offline;

/**
 * Progress of the offline voice pack (fetching its download info, downloading, installing).
 */
public interface IProcessListener {

    enum ErrorType {
        NO_ERROR,
        FETCH_ERROR,
        NOT_SUPPORT_ERROR,
        INSTALL_ERROR
    }

    /**
     * @param errorType    NO_ERROR while it goes on or once it is done
     * @param step         progress 0 to 100, or -1 when it was stopped
     * @param storageLevel 0 enough storage, 1 too little, -1 not checked
     */
    void onProcessChanged(ErrorType errorType, int step, int storageLevel);
}
