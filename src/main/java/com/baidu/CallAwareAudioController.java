/*
 * Silences the ring and notification streams during a recognition session and, separately, reports
 * incoming calls to a RingListener. As a RecognitionListener, onReady saves both stream volumes
 * and sets them to zero, and onExit writes the saved values back. Both act only when preference 77
 * is true, so onReady must run before onExit in a session. Call reporting has two stages:
 * registerPhoneListener installs a receiver for phone-state broadcasts, and that receiver's first
 * broadcast attaches a telephony call-state listener that fires onRing on ringing.
 * unregisterPhoneListener tears down both stages.
 */
package com.baidu;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A controller that mutes the ring and notification volumes while recording and reports incoming calls.
 */
public class CallAwareAudioController implements RecognitionListener {
    private AudioManager mAudioManager;
    private PhoneStateReceiver phoneStateReceiver;
    /**
     * Captured by onReady and read back by onExit; each stays 0 until onReady has saved it.
     */
    private int savedRingVolume;
    private int savedNotificationVolume;

    public CallAwareAudioController(Context context) {
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Register a listener for phone ring events.
     */
    public void registerPhoneListener(Context context, RingListener listener) {
        // Without READ_PHONE_STATE no receiver is created, so the RingListener is never called.
        if (PermissionUtil.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            phoneStateReceiver = new PhoneStateReceiver(listener);
            context.registerReceiver(phoneStateReceiver,
                    new IntentFilter("android.intent.action.PHONE_STATE"));
        }
    }

    /**
     * Unregister a listener installed with {@link #registerPhoneListener(android.content.Context, RingListener)}
     */
    public void unregisterPhoneListener(Context context) {
        if (phoneStateReceiver != null) {
            context.unregisterReceiver(phoneStateReceiver);
            // Unregistering the receiver only stops broadcasts; the telephony listener attached in
            // onReceive has to be detached separately, or it keeps reporting call-state changes.
            phoneStateReceiver.stopListening(context);
        }
    }

    @Override
    public void onReady() {
        if (PrefsHolder.prefs.getBoolean(77, false)) {
            // save current volume
            if (mAudioManager != null) {
                savedRingVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                savedNotificationVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                // mute
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
            }
        }
    }

    @Override
    public void onExit() {
        if (PrefsHolder.prefs.getBoolean(77, false)) {
            if (mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedNotificationVolume, 0);
            }
        }
    }

    /**
     * The remaining recognition callbacks play no part in muting and are left empty.
     */
    @Override
    public void onBegin(String sn) {
    }

    @Override
    public void onEnd(String sn) {
    }

    @Override
    public void onFinish(String sn, RecognitionError error, String specialResult, String wholeResult, AsrResult result, int status) {
    }

    @Override
    public void onPcmData(byte[] pcm, int sourceFlag, int now) {
    }

    @Override
    public void onVolume(int volume, int highestVolume) {
    }

    @Override
    public void onResult(String sn, String text, int status) {
    }

    public interface RingListener {
        void onRing();
    }

    /**
     * Bridges the phone-state broadcast to a telephony call-state listener. phoneListener is
     * created at most once until stopListening clears it, so repeated broadcasts do not stack
     * listeners.
     */
    static class PhoneStateReceiver extends BroadcastReceiver {
        private RingListener listener;
        private PhoneStateListener phoneListener;

        public PhoneStateReceiver(RingListener listener) {
            this.listener = listener;
        }

        private void stopListening(Context context) {
            TelephonyManager phoneManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneManager != null && phoneListener != null) {
                phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                phoneListener = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager phoneManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneManager != null && phoneListener == null) {
                phoneListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        // Only the ringing state is reported; idle and off-hook changes are
                        // ignored, and with a null listener ringing does nothing.
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            if (listener != null) {
                                listener.onRing();
                            }
                        }
                    }
                };
                phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }
}
