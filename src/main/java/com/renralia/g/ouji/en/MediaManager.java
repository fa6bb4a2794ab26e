/*
 * Plays sound effects and looping BGM from files in the app's private storage. Each kind has its
 * own MediaPlayer, which is created fresh on every start and released on stop. Effects are chosen
 * by raw resource ID but read from the files se_01 to se_03. BGM is read from a file the caller
 * names, and that name is kept in bgm so that asking again for the playing track does not restart
 * it. Completion callbacks are registered, but onCompletion takes no action.
 */
package com.renralia.g.ouji.en;

import android.content.Context;
import android.media.MediaPlayer;

import com.renralia.AndroidSystem;

import java.io.FileInputStream;

/**
 * 音声再生マネージャ
 */
public class MediaManager implements MediaPlayer.OnCompletionListener {
    /**
     * context設定
     */
    private Context con = null;
    /**
     * Null when no effect player exists; stopSoundEffect sets it back to null, and the BGM player
     * follows the same rule.
     */
    private MediaPlayer soundplayer = null;
    private MediaPlayer bgmplayer = null;
    private String bgm = "";

    public MediaManager(Context aCon) {
        con = aCon;

        soundplayer = null;
        bgmplayer = null;
    }

    /**
     * 音量
     */
    public void setSoundVolume(float aVol) {
        // Only the players that exist now are changed; a player created later by a start method
        // begins at the default volume.
        if (soundplayer != null) {
            soundplayer.setVolume(aVol, aVol);
        }
        if (bgmplayer != null) {
            bgmplayer.setVolume(aVol, aVol);
        }
    }

    /**
     * SE開始
     */
    public void startSoundEffect(int aPlayID) {
        try {
            // The previous effect's player is released before a new one is created for this one.
            if (soundplayer != null) {
                soundplayer.release();
            }
            soundplayer = new MediaPlayer();
            FileInputStream fis = null;
            // An ID matching none of the three leaves no data source, so prepare throws; the
            // exception is caught and logged.
            if (R.raw.se_01 == aPlayID) {
                fis = con.openFileInput("se_" + "01");
                soundplayer.setDataSource(fis.getFD());
            } else if (R.raw.se_02 == aPlayID) {
                fis = con.openFileInput("se_" + "02");
                soundplayer.setDataSource(fis.getFD());
            } else if (R.raw.se_03 == aPlayID) {
                fis = con.openFileInput("se_" + "03");
                soundplayer.setDataSource(fis.getFD());
            }
            soundplayer.prepare();
            soundplayer.start();
            soundplayer.setOnCompletionListener(this);
            // MediaPlayer allows the descriptor to be closed once setDataSource has returned.
            fis.close();
        } catch (Exception e) {
            AndroidSystem.LogE("startSoundEffect", e.toString());
        }
    }

    /**
     * BGMきりかえ
     */
    public void startSoundBgm(String abgmname) {
        // Null or "" stops the BGM.
        if (abgmname == null || abgmname.equals("")) {
            stopSoundBgm();
        } else {
            // Asking for the track already playing changes nothing.
            if (!bgm.equals(abgmname)) {
                stopSoundBgm();
                try {
                    AndroidSystem.LogV("Voltage","SET BGM " + abgmname);
                    bgmplayer = new MediaPlayer();
                    FileInputStream fis = con.openFileInput(abgmname);
                    bgmplayer.setDataSource(fis.getFD());
                    bgmplayer.prepare();
                    bgmplayer.setOnCompletionListener(this);
                    // While looping is on, MediaPlayer does not report completion for BGM.
                    bgmplayer.setLooping(true);
                    bgmplayer.start();
                    fis.close();
                } catch (Exception e) {
                    AndroidSystem.LogE("startSoundBgm", e.toString());
                }
                bgm = abgmname;
            }
        }
    }

    /**
     * SE止める
     */
    public void stopSoundEffect() {
        try {
            if (soundplayer != null) {
                soundplayer.stop();
                soundplayer.setOnCompletionListener(null);
                soundplayer.release();
                soundplayer = null;
            }
        } catch (Exception e) {
            AndroidSystem.LogE("stopSoundEffect", e.toString());
        }
    }

    /**
     * BGM止める
     */
    public void stopSoundBgm() {
        try {
            if (bgmplayer != null) {
                // reset, unlike stop, also takes a player whose track failed to load.
                bgmplayer.reset();
                bgmplayer.setOnCompletionListener(null);
                bgmplayer.release();
                bgmplayer = null;
                // Clearing the name lets a later start with the same name load the track again.
                bgm = "";
            }
        } catch (Exception e) {
            AndroidSystem.LogE("stopSoundBgm", e.toString());
        }
    }

    /**
     * 音声完了イベント
     */
    @Override
    public void onCompletion(MediaPlayer aMediaPlayer) {
        // equals compares player objects to tell the effect player from the BGM player; neither
        // branch acts.
        if (aMediaPlayer.equals(soundplayer)) {
        } else if (aMediaPlayer.equals(bgmplayer)) {
        }
    }
}
