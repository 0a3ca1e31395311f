/*
 * Value key for a player id with a sound id. equals and hashCode both use the two fields, and a
 * null player id matches only another null, so keys work in hash maps.
 */
package com.baidu;

/**
 * Key of a prepared emotion sound: the player id and the sound id.
 */
public class SoundKey {
    public final String playerId;
    public final int soundId;

    public SoundKey(String playerId, int soundId) {
        this.playerId = playerId;
        this.soundId = soundId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoundKey)) {
            return false;
        }
        SoundKey other = (SoundKey) o;
        return soundId == other.soundId
                && (playerId == null ? other.playerId == null : playerId.equals(other.playerId));
    }

    @Override
    public int hashCode() {
        // Example: a null player id with sound id 7 hashes to 31*0+7 = 7.
        return 31 * (playerId == null ? 0 : playerId.hashCode()) + soundId;
    }
}
