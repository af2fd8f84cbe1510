package com.telmenex.knuckles_snake.screens;

import android.content.Context;

import com.telmenex.knuckles_snake.controllers.App.App;
import com.telmenex.knuckles_snake.data.MessageReceiver;
import com.telmenex.knuckles_snake.data.activity.Sound;
import com.telmenex.knuckles_snake.data.activity.SoundFactory;
import com.telmenex.knuckles_snake.data.ui.GameHost;
import com.telmenex.knuckles_snake.data.graphics.Graphics;
import com.telmenex.knuckles_snake.data.graphics.Image;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.models.utils.SpriteHolder;

import java.util.ArrayList;
import java.util.Random;

/**
 * Fills the shared sprite and audio holders in one update call, then replaces itself with a
 * GameScreen.
 */
public class LoadingScreen extends Screen {
    Random random;
    private int levelHeight;
    private int levelWidth;
    SettingsStore settings;

    public LoadingScreen(GameHost game, Context context, MessageReceiver store, int levelWidth, int levelHeight) {
        super(game, context, store);
        this.levelWidth = levelWidth;
        this.levelHeight = levelHeight;
        settings = game.getPreferences();
        random = new Random();
    }

    private void loadEatSounds(SoundFactory soundFactory, int numberSounds) {
        int createNumber = numberSounds;
        // At most 12 eat sounds are loaded. A count of zero or less leaves the list empty.
        if (numberSounds > 12) createNumber = 12;
        AudioHolder.soundEffects = new ArrayList<>();
        for (int i = 1; i <= createNumber; i++) {
            try {
                Sound sound = soundFactory.createSound("sounds/eat" + String.valueOf(i) + ".mp3");
                AudioHolder.soundEffects.add(sound);
            } catch (Exception e) {
                // A sound that fails is skipped, so every later sound moves down one index.
                e.printStackTrace();
            }
        }
    }

    private void loadGrass(Graphics gAndroid) {
        SpriteHolder.snakeSprite = gAndroid.loadImage("grass.kns", Graphics.PixelFormat.RGB565);
    }

    private void loadFinishHole(Graphics gAndroid) {
        // Picks finish_hole1 or finish_hole2 at random.
        SpriteHolder.knucklesSprite = gAndroid.loadImage("finish_hole" + String.valueOf(random.nextInt(2) + 1) + ".kns", Graphics.PixelFormat.ARGB4444);
    }

    private void loadKnuckles(Graphics gAndroid) {
        SpriteHolder.knucklesSprites = new ArrayList<>();
        ArrayList<String> lockKnuckles = settings.getStringList("LIST_KNUCKLES_LOCK");
        try {
            for (int i = 0; i < lockKnuckles.size(); i++) {
                // Lock entries are zero-based indices stored as strings, so entry "0" loads
                // knuck1. A non-numeric entry ends the loop and also skips the bonus sprite load.
                Image img = gAndroid.loadImage("knuck" + String.valueOf(Integer.parseInt(lockKnuckles.get(i)) + 1) + ".kns", Graphics.PixelFormat.ARGB4444);
                SpriteHolder.knucklesSprites.add(img);
            }
            SpriteHolder.bonusSprite = gAndroid.loadImage("knuck25.kns", Graphics.PixelFormat.ARGB4444);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSnakes(Graphics gAndroid) {
        // Loaded first as a fallback that stays in place if the random pick below throws, for
        // example on an empty list.
        SpriteHolder.worldSprite = gAndroid.loadImage("snake1.kns", Graphics.PixelFormat.ARGB4444);
        try {
            ArrayList<String> lockSnakes = settings.getStringList("LIST_SNAKES_LOCK");
            SpriteHolder.worldSprite = gAndroid.loadImage("snake" + String.valueOf(Integer.parseInt(lockSnakes.get(random.nextInt(lockSnakes.size()))) + 1) + ".kns", Graphics.PixelFormat.ARGB4444);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadStones(Graphics gAndroid) {
        SpriteHolder.snakeSprites = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            try {
                String imageName = "stone" + String.valueOf(i) + ".kns";
                Image img = gAndroid.loadImage(imageName, Graphics.PixelFormat.ARGB4444);
                SpriteHolder.snakeSprites.add(img);
            } catch (Exception e) {
                // A stone that fails is skipped, so every later stone moves down one index.
                e.printStackTrace();
            }
        }
    }

    public void render() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * All loading happens in this single call. The holders must be filled before GameScreen starts
     * drawing from them.
     */
    public void update(float deltaTime) {
        Graphics gAndroid = game.getRenderer();

        //CACHE
        //Background
        loadGrass(gAndroid);             //snakeSprite
        //Finish hole
        loadFinishHole(gAndroid);        //knucklesSprite
        //Knuckles
        loadKnuckles(gAndroid);          //knucklesSprites, bonusSprite
        //Snakes sprite sheet
        loadSnakes(gAndroid);            //worldSprite
        //Obstacles
        loadStones(gAndroid);        //snakeSprites


        //Load audio
        SoundFactory soundFactory = App.getInstance().getSoundFactory();
        //Eat sound
        loadEatSounds(soundFactory, settings.getInt("INT_SOUNDS_KNUCKLES_OPEN"));
        //Bite sound
        AudioHolder.coinSound = soundFactory.createSound("bitten.ogg");


        //Go to game screen
        game.setScreen(new GameScreen(game, context, store, levelWidth, levelHeight));
    }

    public void dispose() {
    }

    @Override
    public void handleCommand(int command) {
    }

}
