/*
 * On its first update, loads every sprite and sound the game screen draws or plays into the static
 * holders, then replaces itself with a GameScreen for the same world and mission. Settings supply
 * the lists of knuckle and snake images to load. The finish hole is picked at random, and so is
 * the snake when its list has entries. Most loaders catch and print failures, so a missing asset
 * leaves a gap instead of stopping loading. Grass, finish hole and bite sound loads are not
 * guarded.
 */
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

public class LoadingScreen extends Screen {
    Random random;
    private int missionIndex;
    private int worldIndex;
    SettingsStore settings;

    public LoadingScreen(GameHost game, Context context, MessageReceiver receiver, int worldIndex, int missionIndex) {
        super(game, context, receiver);
        this.worldIndex = worldIndex;
        this.missionIndex = missionIndex;
        settings = game.getPreferences();
        random = new Random();
    }

    private void loadEatSounds(SoundFactory soundFactory, int numberSounds) {
        int createNumber = numberSounds;
        // At most 12 sounds load, e.g. a setting of 20 loads eat1 to eat12; zero or less leaves
        // the list empty. GameScreen plays them by list position.
        if (numberSounds > 12) createNumber = 12;
        AudioHolder.soundEffects = new ArrayList<>();
        for (int i = 1; i <= createNumber; i++) {
            try {
                Sound sound = soundFactory.createSound("sounds/eat" + String.valueOf(i) + ".mp3");
                AudioHolder.soundEffects.add(sound);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadGrass(Graphics graphics) {
        SpriteHolder.grassSprite = graphics.loadImage("grass.kns", Graphics.PixelFormat.RGB565);
    }

    private void loadFinishHole(Graphics graphics) {
        // nextInt(2)+1 picks finish_hole1 or finish_hole2.
        SpriteHolder.finishHoleSprite = graphics.loadImage("finish_hole" + String.valueOf(random.nextInt(2) + 1) + ".kns", Graphics.PixelFormat.ARGB4444);
    }

    private void loadKnuckles(Graphics graphics) {
        SpriteHolder.knucklesSprites = new ArrayList<>();
        ArrayList<String> selectedKnuckles = settings.getStringList("LIST_KNUCKLES_LOCK");
        try {
            for (int i = 0; i < selectedKnuckles.size(); i++) {
                // Each stored string is parsed and shifted by one, so "0" loads knuck1.kns; a
                // parse or load failure skips the remaining knuckles and the bonus sprite. List
                // position is the knuckleIndex that drawFood uses.
                Image img = graphics.loadImage("knuck" + String.valueOf(Integer.parseInt(selectedKnuckles.get(i)) + 1) + ".kns", Graphics.PixelFormat.ARGB4444);
                SpriteHolder.knucklesSprites.add(img);
            }
            SpriteHolder.bonusSprite = graphics.loadImage("knuck25.kns", Graphics.PixelFormat.ARGB4444);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSnakes(Graphics graphics) {
        // snake1 loads first so the atlas stays set when the selected list is empty (nextInt(0)
        // throws) or holds a bad entry.
        SpriteHolder.snakeAtlas = graphics.loadImage("snake1.kns", Graphics.PixelFormat.ARGB4444);
        try {
            ArrayList<String> selectedSnakes = settings.getStringList("LIST_SNAKES_LOCK");
            SpriteHolder.snakeAtlas = graphics.loadImage("snake" + String.valueOf(Integer.parseInt(selectedSnakes.get(random.nextInt(selectedSnakes.size()))) + 1) + ".kns", Graphics.PixelFormat.ARGB4444);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadStones(Graphics graphics) {
        SpriteHolder.stoneSprites = new ArrayList<>();
        // Loads stone1 to stone5; a file that fails is skipped, which moves later sprites down one
        // index for Obstacle.kind lookups.
        for (int i = 1; i <= 5; i++) {
            try {
                String imageName = "stone" + String.valueOf(i) + ".kns";
                Image img = graphics.loadImage(imageName, Graphics.PixelFormat.ARGB4444);
                SpriteHolder.stoneSprites.add(img);
            } catch (Exception e) {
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
     * Loading happens synchronously on the calling thread, which is also where the GameScreen
     * constructor prepares its Looper.
     */
    public void update(float deltaTime) {
        Graphics graphics = game.getRenderer();

        //CACHE
        //Background
        loadGrass(graphics);             //grassSprite
        //Finish hole
        loadFinishHole(graphics);        //finishHoleSprite
        //Knuckles
        loadKnuckles(graphics);          //knucklesSprites, bonusSprite
        //Snakes sprite sheet
        loadSnakes(graphics);            //snakeAtlas
        //Obstacles
        loadStones(graphics);        //stoneSprites


        //Load audio
        SoundFactory soundFactory = App.getInstance().getSoundFactory();
        //Eat sound
        loadEatSounds(soundFactory, settings.getInt("INT_SOUNDS_KNUCKLES_OPEN"));
        //Bite sound
        AudioHolder.coinSound = soundFactory.createSound("bitten.ogg");


        //Go to game screen
        game.setScreen(new GameScreen(game, context, receiver, worldIndex, missionIndex));
    }

    public void dispose() {
    }

    @Override
    public void handleCommand(int command) {
    }

}
