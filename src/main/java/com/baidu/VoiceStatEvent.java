/*
 * A builder fills the package-visible fields of one event, whose stage id is fixed when the
 * builder is made; readers in the package take the fields directly.
 */
package com.baidu;

/**
 * One stage of a voice session (0 start, 1 stop, 2 cancel, 3 ready, 4 begin, 5 end, 6 result,
 * 7 finish, 8 check, 9 reset), recorded by AsrConfig.reportStatistics.
 */
public class VoiceStatEvent {
    final int id;
    boolean isLong;
    boolean isMeeting;
    int mode;
    int sceneType;
    /**
     * Never null through the builder, since setResult stores AsrResult.EMPTY for a null result.
     */
    AsrResult error = AsrResult.EMPTY;
    /**
     * True only after setEmptyResult(0); any other value, such as 1, sets it false, and it is
     * false until set.
     */
    boolean withRecognization;
    boolean whisper;
    String sn;

    private VoiceStatEvent(int id) {
        this.id = id;
    }

    public static class Builder {
        private final VoiceStatEvent event;

        public Builder(int id) {
            event = new VoiceStatEvent(id);
        }

        public Builder setInputType(int mode) {
            event.mode = mode;
            return this;
        }

        public Builder setSn(String sn) {
            event.sn = sn;
            return this;
        }

        public Builder setSceneType(int sceneType) {
            event.sceneType = sceneType;
            return this;
        }

        public Builder setLongVoice(boolean isLong) {
            event.isLong = isLong;
            return this;
        }

        public Builder setMeeting(boolean isMeeting) {
            event.isMeeting = isMeeting;
            return this;
        }

        /** 1 when the session ended with no text, 0 when it recognised some. */
        public Builder setEmptyResult(int empty) {
            event.withRecognization = empty == 0;
            return this;
        }

        public Builder setResult(AsrResult result) {
            event.error = result != null ? result : AsrResult.EMPTY;
            return this;
        }

        /**
         * Returns the builder's own event, not a copy, so further builder calls change an event
         * already built.
         */
        public VoiceStatEvent build() {
            return event;
        }
    }
}
