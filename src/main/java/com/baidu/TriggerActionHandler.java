/*
 * Receives trigger actions from the AR camera, registering itself with the camera on construction.
 * Actions that carry play-audio JSON become item selections for a listener.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.ITriggerAction;
import com.google.gson.Gson;

public class TriggerActionHandler implements ITriggerAction {

    private final ARCamera camera;
    private final Gson gson;
    private ItemSelectCallback triggerListener;

    public TriggerActionHandler(ARCamera camera) {
        this.camera = camera;
        this.gson = new Gson();
        init();
    }

    public void init() {
        camera.setTriggerAction(this);
    }

    @Override
    public void onAction(int type, String data) {
        handleAction(type, data);
    }

    private void handleAction(int type, String data) {
        // Empty data and type 0 are dropped here, and type 3 is skipped below.
        if (TextUtils.isEmpty(data) || type == 0) {
            return;
        }

        if (type != 3) {
            try {
                // Removes every backslash, then strips one pair of outer quotes, so "{\"a\":1}"
                // becomes {"a":1}.
                String dataTemp = data.replace("\\", "");
                if (dataTemp.startsWith("\"")) {
                    dataTemp = dataTemp.substring(1, dataTemp.length() - 1);
                }
                ArPlayAudioResponse playResp = gson.fromJson(dataTemp, ArPlayAudioResponse.class);
                ArPlayAudioResponse.PlayAudio playAudio = playResp.getPlayAudio();
                String itemId = playAudio.getItemId();
                int audioId = playAudio.getAudioId();
                int repeat = playAudio.getRepetitions();

                boolean isStoped = playAudio.getPlay().equals("stop");
                boolean isReplay = playAudio.isReplay();
                if (TextUtils.isEmpty(itemId) || audioId == 0) {
                    return;
                }
                if (triggerListener != null) {
                    // The type is 3 when play is "stop" or the action type is 1; otherwise it is 1
                    // for a replay and 2 for a first play. The loop flag is set for more than one
                    // repetition.
                    int triggerType = 3;
                    if (!isStoped && type != 1) {
                        triggerType = isReplay ? 1 : 2;
                    }
                    triggerListener.onItemSelected(itemId, audioId, repeat > 1, triggerType);
                }
            } catch (Exception e) {
                // Malformed JSON, or a missing play-audio object or play value, lands here and
                // selects nothing.
                e.printStackTrace();
            }
        }
    }

    public void setTriggerListener(ItemSelectCallback triggerListener) {
        this.triggerListener = triggerListener;
    }
}
