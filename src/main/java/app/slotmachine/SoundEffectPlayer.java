/*
 * Plays slot-machine sound effects through one SoundPool that loads thirteen samples when the
 * object is built. Each play method starts one sample if sound is enabled and stores the returned
 * stream id, so applyVolumes can later re-set the volume of started streams and the stop methods
 * can halt the three reel-spin streams. Failures are sent to CrashReporter rather than thrown.
 * After release the pool is gone, and play and stop calls do nothing until setVolumeEnabled,
 * through applyVolumes, builds and loads a new pool.
 */
package app.slotmachine;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.MyApplication;
import com.example.myapp.StringIds;

import app.util.Logger;

public class SoundEffectPlayer implements SoundPool.OnLoadCompleteListener {
    /**
     * Static, so across all instances only the first failed sample load is reported; later
     * failures are only logged.
     */
    private static boolean loggedLoadError;

    private SoundPool soundPool;
    private float volume;
    private boolean volumeEnabled;
    private boolean soundEnabled;

    /**
     * Each stream field holds the id returned by the last play of its paired sample; 0 means none
     * was started, and SoundPool.play also returns 0 when it fails.
     */
    private int streamB;
    private int sampleB;

    private int streamC;
    private int sampleC;

    private int streamD;
    private int sampleD;

    private int streamE;
    private int sampleE;

    private int streamF;
    private int sampleF;

    private int streamG;
    private int sampleG;

    private int streamH;
    private int sampleH;

    private int streamI;
    private int sampleI;

    private int streamJ;
    private int sampleJ;

    private int streamK;
    private int sampleK;

    private int streamL;
    private int sampleL;

    private int streamM;
    private int sampleM;

    private int streamN;
    private int sampleN;

    public SoundEffectPlayer() {
        this.volume = 1.0f;
        this.volumeEnabled = true;
        this.soundEnabled = true;
        initSoundPool();
    }

    private void initSoundPool() {
        // Building only when the pool is null keeps repeated calls from loading the samples again.
        if (soundPool == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();

            // Thirteen streams, one per loaded sample, so every effect can sound at once.
            this.soundPool = new SoundPool.Builder()
                    .setMaxStreams(13)
                    .setAudioAttributes(audioAttributes)
                    .build();

            // The listener is set before any load so each load's completion reaches
            // onLoadComplete.
            soundPool.setOnLoadCompleteListener(this);

            sampleB = soundPool.load(MyApplication.getInstance(), StringIds.soundB, 0);
            sampleC = soundPool.load(MyApplication.getInstance(), StringIds.soundC, 0);
            sampleD = soundPool.load(MyApplication.getInstance(), StringIds.soundD, 0);
            sampleE = soundPool.load(MyApplication.getInstance(), StringIds.soundE, 0);
            sampleF = soundPool.load(MyApplication.getInstance(), StringIds.soundF, 0);
            sampleG = soundPool.load(MyApplication.getInstance(), StringIds.soundG, 0);
            sampleH = soundPool.load(MyApplication.getInstance(), StringIds.soundH, 0);
            sampleL = soundPool.load(MyApplication.getInstance(), StringIds.soundL, 0);
            // The same sound is loaded three times, giving three sample ids so the left, middle
            // and right reel spins can play, pan and stop independently.
            sampleI = soundPool.load(MyApplication.getInstance(), StringIds.pannedSound, 0);
            sampleJ = soundPool.load(MyApplication.getInstance(), StringIds.pannedSound, 0);
            sampleK = soundPool.load(MyApplication.getInstance(), StringIds.pannedSound, 0);
            sampleM = soundPool.load(MyApplication.getInstance(), StringIds.soundM, 0);
            sampleN = soundPool.load(MyApplication.getInstance(), StringIds.soundN, 0);
        }
    }

    private void applyVolumes() {
        // Recreates and reloads the pool if it was released, then applies the current volume to
        // each started stream with its fixed balance.
        initSoundPool();
        if (streamB != 0) {
            soundPool.setVolume(streamB, volume, volume);
        }
        if (streamC != 0) {
            soundPool.setVolume(streamC, volume, volume);
        }
        if (streamD != 0) {
            soundPool.setVolume(streamD, volume, volume);
        }
        if (streamE != 0) {
            soundPool.setVolume(streamE, volume, volume);
        }
        if (streamF != 0) {
            soundPool.setVolume(streamF, volume, volume);
        }
        if (streamG != 0) {
            soundPool.setVolume(streamG, volume, volume);
        }
        if (streamH != 0) {
            soundPool.setVolume(streamH, volume, volume);
        }
        if (streamL != 0) {
            soundPool.setVolume(streamL, volume, volume);
        }
        if (streamI != 0) {
            soundPool.setVolume(streamI, volume * 0.75f, volume * 0.25f);
        }
        if (streamJ != 0) {
            soundPool.setVolume(streamJ, volume * 0.5f, volume * 0.5f);
        }
        if (streamK != 0) {
            soundPool.setVolume(streamK, volume * 0.25f, volume * 0.75f);
        }
        if (streamM != 0) {
            soundPool.setVolume(streamM, volume, volume);
        }
        if (streamN != 0) {
            // The reel-stop stream stays at three quarters of the volume, matching playReelStop.
            soundPool.setVolume(streamN, 0.75f * volume, 0.75f * volume);
        }
    }

    public boolean isVolumeEnabled() {
        return this.volumeEnabled;
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    public void playSpinStart() {
        // soundEnabled skips playback altogether, while volumeEnabled only sets volume to 0, so
        // streams still start but are silent.
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                // Priority 1, loop 0 plays once, and rate 1.0 keeps normal speed; the new stream
                // id replaces any earlier one.
                streamL = soundPool.play(sampleL, volume, volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playReelStop() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamN = soundPool.play(sampleN, 0.75f * volume, 0.75f * volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playLeftReelSpin() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamI = soundPool.play(sampleI, volume * 0.75f, volume * 0.25f, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playMidReelSpin() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamJ = soundPool.play(sampleJ, volume * 0.5f, volume * 0.5f, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playRightReelSpin() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamK = soundPool.play(sampleK, volume * 0.25f, volume * 0.75f, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playThreeZeros() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamM = soundPool.play(sampleM, volume, volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playTwoZeros() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamD = soundPool.play(sampleD, volume, volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playOneZero() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamF = soundPool.play(sampleF, volume, volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playTripleOne() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamB = soundPool.play(sampleB, volume, volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playTripleTwo() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamG = soundPool.play(sampleG, volume, volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playTripleThree() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamC = soundPool.play(sampleC, volume, volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void playTripleFour() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamE = soundPool.play(sampleE, volume, volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleID, int status) {
        String msg = "SoundPool onLoadComplete. sampleID: " + sampleID + " status: " + status;
        // Status 0 means the sample loaded; any other value is a failure.
        if (status != 0 && !loggedLoadError) {
            loggedLoadError = true;
            CrashReporter.logException(new Throwable(msg), msg);
        }
        Logger.log("SoundPool", msg);
    }

    public void playNoMatch() {
        if (soundEnabled) {
            if (soundPool == null) {
                return;
            }
            try {
                streamH = soundPool.play(sampleH, volume, volume, 1, 0, 1.0f);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void release() {
        if (this.soundPool != null) {
            this.soundPool.release();
            // Setting the field to null after release makes later play and stop calls return
            // early.
            this.soundPool = null;
        }
    }

    public void setVolumeEnabled(boolean enabled) {
        this.volumeEnabled = enabled;
        // Volume is all or nothing: 1.0 when enabled, 0.0 when not, applied at once to started
        // streams.
        this.volume = enabled ? 1.0f : 0.0f;
        applyVolumes();
    }

    public void setSoundEnabled(boolean enabled) {
        // Affects only later play calls; streams already sounding keep going.
        this.soundEnabled = enabled;
    }

    public void stopLeftReelSpin() {
        // Stops only if a spin has been started and the pool still exists.
        if (streamI != 0 && soundPool != null) {
            try {
                soundPool.stop(streamI);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void stopMidReelSpin() {
        if (streamJ != 0 && soundPool != null) {
            try {
                soundPool.stop(streamJ);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }

    public void stopRightReelSpin() {
        if (streamK != 0 && soundPool != null) {
            try {
                soundPool.stop(streamK);
            } catch (Throwable t) {
                CrashReporter.report(t);
            }
        }
    }
}
