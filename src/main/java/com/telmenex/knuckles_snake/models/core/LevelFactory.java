/*
 * Builds the game model for a chosen mode. It bundles the stored knuckles lock list, the
 * open-sounds count and the message listener into a LevelParams, which is handed to the game's
 * constructor. levelType -1 gives BonusGame. levelType 0 gives ScoreGame for scoreTimeGame 0 and
 * SpeedGame for 1. Every other combination returns null, which callers must check.
 */
package com.telmenex.knuckles_snake.models.core;

import com.telmenex.knuckles_snake.screens.MessageListener;
import com.telmenex.knuckles_snake.models.game.BonusGame;
import com.telmenex.knuckles_snake.models.game.GameModel;
import com.telmenex.knuckles_snake.models.game.ScoreGame;
import com.telmenex.knuckles_snake.models.game.SpeedGame;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

import java.util.ArrayList;

public class LevelFactory {
    /**
     * As a non-static inner class, LevelParams can only be created through a LevelFactory
     * instance.
     */
    public class LevelParams {
        public LevelParams(ArrayList<String> lockList, int openSounds, MessageListener host) {
            this.lockList = lockList;
            this.openSounds = openSounds;
            this.host = host;
        }

        public ArrayList<String> lockList;
        public int openSounds;
        public MessageListener host;
    }

    public GameModel createLevel(SettingsStore prefs, int levelType, int scoreTimeGame, MessageListener host) {
                // Settings are read on each call, so every new game sees the current lock list and
                // count.
                ArrayList<String> lockList = prefs.getStringList("LIST_KNUCKLES_LOCK");
                int openSounds = prefs.getInt("INT_SOUNDS_KNUCKLES_OPEN");
                LevelParams levelParams = new LevelParams(lockList, openSounds, host);


        switch (levelType) {
            case -1:
                return new BonusGame(levelParams);
            case 0:
                switch (scoreTimeGame) {
                    case 0:
                                return new ScoreGame(levelParams);
                    case 1:
                                return new SpeedGame(levelParams);
                    default:
                        return null;
                }
            default:
                return null;
        }
    }
}
