/*
 * Shows the pop-up that comes before a game starts. When the view is created, it reads the
 * learning-page flag from the page manager's settings, fills the description label from the extras
 * (world index at key 0, mission index at key 1), and may open the learning page. The start button
 * plays the click sound, sets this fragment as the result and opens the start-game page.
 */
package com.telmenex.knuckles_snake.controllers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

public class ReadyGamePopupFragment extends PageFragment implements View.OnClickListener {
    private TextView descriptionView;
    private SettingsStore prefs;
    private boolean showLearningPage;

    /**
     * World and mission numbers are shown 1-based, so world 0 and mission 2 are formatted as 1 and
     * 3, and the mission text is then taken from the description array at the raw mission index.
     * Any exception, such as missing extras, a failed cast or a mission index past the array's
     * end, is printed and the label is left unchanged.
     */
    private void showMissionDescription() {
        try {
            String result = "";
            int worldIndex = (int) getExtras().get(0);
            if (worldIndex > -1) {
                int missionIndex = (int) getExtras().get(1);
                result = String.format(getString(R.string.world_description), worldIndex + 1, missionIndex + 1);
                String[] descriptions = getActivity().getResources().getStringArray(R.array.missions_descr_array);
                result += descriptions[missionIndex];
            } else {
                // A negative world index means a quick game
                result = getString(R.string.quick_game);
                if (this.showLearningPage) {
                    result += getString(R.string.quick_game_description);
                }
            }
            this.descriptionView.setText(result);
            this.descriptionView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same settings flag that decides whether the quick-game description text is
     * appended.
     */
    private void openLearningPage() {
        if (this.showLearningPage) {
            getPageManager().openPage("ReadyGamePopupFragment_openLearningPage", null);
        }
    }

    @Override
    public void onClick(View v) {
        SettingsStore settings = getPageManager().getPrefs();
        AudioHolder.clickSound.play(settings.getFloat("FLOAT_SOUNDS_0_1"));
        // Passes the fragment itself as the result before navigating.
        setResult(this);
        getPageManager().openPage("ReadyGamePopupFragment_startGame", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.prefs = getPageManager().getPrefs();
        // Must be read before showMissionDescription and openLearningPage, because both of them
        // depend on it.
        this.showLearningPage = this.prefs.getBoolean("BOOL_IS_NEED_SHOW_LEARNING_PAGE");
        assert view != null;
        view.findViewById(R.id.startBtn).setOnClickListener(this);
        this.descriptionView = view.findViewById(R.id.missionDescription);
        showMissionDescription();
        openLearningPage();
        return view;
    }
}
