/*
 * Shows the in-game pause menu. It reads the world and mission indexes from the extras to describe
 * the mission, or shows the quick-game text. It also wires three actions: continue and exit set a
 * result and open their page, while try again reloads the game with the same indexes after
 * refreshing the unlocked knuckles and snakes.
 */
package com.telmenex.knuckles_snake.controllers.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

/**
 * In-game menu. It returns result 0 to continue or 1 to exit; GameFragment.openMenu acts on
 * these.
 */
public class MenuGamePopupFragment
        extends PageFragment
        implements View.OnClickListener {
    /**
     * missionIndex is read only for world games; in a quick game it keeps the int default 0, which
     * tryAgain then sends along with world -1.
     */
    private int worldIndex, missionIndex;
    private TextView descriptionText;
    private UserRepository userData;
    private SettingsStore prefs;

    private void loadDescription(View view) {
        try {
            worldIndex = (int) getExtras().get(0);
            // The mission text is looked up in missions_descr_array by mission index and appended
            // to the world and mission header.
            if (worldIndex > -1) { // is WorldPage?
                missionIndex = (int) getExtras().get(1);
                String description =
                        String.format(getString(R.string.world_description), (worldIndex + 1),
                                (missionIndex + 1));
                String[] worldsArray = getActivity().getResources().getStringArray
                        (R.array.missions_descr_array);
                description += worldsArray[missionIndex];
                descriptionText.setText(description);
            } else {
                descriptionText.setText(R.string.quick_game);
            }
            descriptionText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            view.findViewById(R.id.tryAgainLinLay).setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void tryAgain() {
        getPageManager().getLockView().showWithMessage(getString(R.string.loading_title));
        // The current user's unlocked knuckles and snakes are reapplied to prefs before the
        // restart, as the game-over popup does.
        AppUtils.filterUnlockedKnuckles(prefs, userData.getCurrentUser().getKnuckles());
        AppUtils.filterUnlockedSnakes(prefs, userData.getCurrentUser().getSnakes());
        SparseArray<Object> args = new SparseArray<>();
        args.put(0, worldIndex);
        args.put(1, missionIndex);
        getPageManager().openPage("MenuGamePopupFragment_tryAgain", args);
    }

    @Override
    public void onClick(View v) {
        SettingsStore prefs = getPageManager().getPrefs();
        AudioHolder.clickSound.play(prefs.getFloat("FLOAT_SOUNDS_0_1"));
        switch (v.getId()) {
            case R.id.continueLinLay:
                setResult(0);
                getPageManager().openPage("MenuGamePopupFragment_continueGame", null);
                break;
            case R.id.tryAgainLinLay:
                tryAgain();
                break;
            case R.id.exitMenuLinLay:
                setResult(1);
                getPageManager().openPage("MenuGamePopupFragment_exitMainMenu", null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // userData and prefs are fetched before any click can reach tryAgain, which uses both.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        userData = getPageManager().getUserRepository();
        prefs = getPageManager().getPrefs();
        assert (view != null);
        view.findViewById(R.id.continueLinLay).setOnClickListener(this);
        view.findViewById(R.id.tryAgainLinLay).setOnClickListener(this);
        view.findViewById(R.id.exitMenuLinLay).setOnClickListener(this);
        descriptionText = view.findViewById(R.id.missionDescription);
        loadDescription(view);
        return view;
    }
}
