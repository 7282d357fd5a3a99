package com.veltevio.script.model;

import android.content.Context;
import android.media.AudioManager;

import com.xxlib.utils.prefs.PreferenceHelper;

/**
 * Keeps the volumes that the volume-key stop compares against.
 */
public class VolumeChangeReceiver {

    public static void saveVolumes(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        PreferenceHelper.putInt("MUSIC_VOLUME", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        PreferenceHelper.putInt("RING_VOLUME", audioManager.getStreamVolume(AudioManager.STREAM_RING));
    }
}
