/*
 * Plays or pauses the shared looping background track in AudioHolder.musicPlayer according to the
 * stored music volume. playMusic loads a track on first use, reloads when the player is stopped or
 * refuses to play, and shows a toast if a second play attempt fails. loadTrack chooses a random
 * file for the world and stores 1 when the saved volume lies outside 0 to 1.
 */
package com.telmenex.knuckles_snake.models.utils;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.controllers.App.App;

import java.util.Random;

public class MusicUtils {

    /**
     * The null check runs before the volume test so that pause and play always have a player. The
     * result is true whenever the volume is nonzero, even if both play attempts failed.
     */
    public static boolean playMusic(int worldId){
        SettingsStore store = App.getInstance().getSettingsStore();
        float soundLevel = store.getFloat("FLOAT_MUSIC_0_1");
        if (AudioHolder.musicPlayer == null) {
            loadTrack(worldId);
        }
        if (soundLevel != 0) {
            if (AudioHolder.musicPlayer.isStopped()) {
                loadTrack(worldId);
            }
            AudioHolder.musicPlayer.setVolume(soundLevel);
            // A failed play loads a freshly picked track, possibly a different file, and tries
            // once more.
            if (!AudioHolder.musicPlayer.play()){
                loadTrack(worldId);
                if (!AudioHolder.musicPlayer.play()){
                    App.getInstance().getPageManager().showToast(App.getInstance().getString(R.string.music_error));
                }
            }
            return true;
        }else{
            AudioHolder.musicPlayer.pause();
            return false;
        }
    }

    public static void loadTrack(int worldId){
        String music_name = pickTrackName(worldId);
        AudioHolder.musicPlayer = App.getInstance().getSoundFactory().loadMusic(music_name);
        AudioHolder.musicPlayer.setLooping(true);
        SettingsStore store = App.getInstance().getSettingsStore();
        float soundLevel = store.getFloat("FLOAT_MUSIC_0_1");
        if (soundLevel < 0 || soundLevel > 1){
            store.putFloat("FLOAT_MUSIC_0_1", 1);
        }
    }

    /**
     * World 1 draws one of two ocean tracks; any other id draws one of four, e.g. picker 3 reaches
     * default.
     */
    private static String pickTrackName(int worldId) {
        String music_name;
        Random random = new Random();
        if (worldId == 1) {
            int picker = random.nextInt(2);
            if (picker == 0){
                music_name = "world1_ocean1.mp3";
            }else{
                music_name = "world1_ocean2.mp3";
            }
        }else {
            int picker = random.nextInt(4);
            switch (picker) {
                case 0:
                    music_name = "music_knuckles.mp3";
                    break;
                case 1:
                    music_name = "music_knuckles2.mp3";
                    break;
                case 2:
                    music_name = "music_knuckles3.mp3";
                    break;
                default:
                    music_name = "music_knuckles4.mp3";
                    break;
            }
        }
        return music_name;
    }
}
