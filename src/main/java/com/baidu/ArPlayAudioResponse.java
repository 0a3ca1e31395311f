package com.baidu;

/**
 * JSON of an AR trigger that plays a sound: {"playAudio": {"itemId", "audioId", "repetitions",
 * "play" ("start" or "stop"), "replay"}}.
 */
public class ArPlayAudioResponse {
    private PlayAudio playAudio;

    public PlayAudio getPlayAudio() {
        return playAudio;
    }

    public static class PlayAudio {
        private String itemId;
        private int audioId;
        private int repetitions;
        private String play;
        private boolean replay;

        public String getItemId() {
            return itemId;
        }

        public int getAudioId() {
            return audioId;
        }

        public int getRepetitions() {
            return repetitions;
        }

        public String getPlay() {
            return play == null ? "" : play;
        }

        public boolean isReplay() {
            return replay;
        }
    }
}
