/*
 * Plays a sound through the player from SoundPlayerFactory. Loading finishes asynchronously, so a
 * play request made earlier is remembered and replayed when loading succeeds.
 */
package com.baidu;

import android.media.SoundPool;

public class SoundEffect extends Element {
private int mSoundId;
private boolean mLoaded;
private boolean playRequested;

    public SoundEffect() {
mLoaded = false;
playRequested = false;
    }

    @Override
    public void play() {
// Recorded even before loading completes, so the completion listener can start playback later.
playRequested = true;
if (mLoaded) {
SoundPlayerFactory.getCurrentPlayer().playSound(mSoundId);
}
    }

@Override
public boolean load() {
mSoundId = SoundPlayerFactory.getCurrentPlayer().loadSound(getPath(),
 new SoundPool.OnLoadCompleteListener() {
@Override
public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
// A SoundPool status of 0 means the sample loaded successfully.
mLoaded = status == 0;
if (mLoaded && playRequested) {
play();
}
}
});

// A positive id only means loading started; whether it can play is known later in the listener.
return mSoundId > 0;
}

@Override
public void release() {
SoundPlayerFactory.getCurrentPlayer().unloadSound(mSoundId);
}
}
