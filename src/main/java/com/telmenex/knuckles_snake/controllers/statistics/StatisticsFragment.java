/*
 * Shows total play time and the count of knuckles eaten, read from the settings store, on a page
 * with a single back button.
 */
package com.telmenex.knuckles_snake.controllers.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.AppUtils;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

public class StatisticsFragment extends PageFragment implements View.OnClickListener {
    private TextView totalTimeText, knucklesEatenText;
    SettingsStore preferences;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.preferences = getPageManager().getPrefs();  // preferences store

        assert getView() != null;
        totalTimeText = getView().findViewById(R.id.totalTimeInGame);
        knucklesEatenText = getView().findViewById(R.id.knucklesEated);
        view.findViewById(R.id.backBtn).setOnClickListener(this);
        this.updateStats();
    }

    /**
     * A stored value of -1 is treated as absent, and its field keeps the text from the layout.
     */
    private void updateStats() {
        int totalTime = preferences.getInt("INT_TOTAL_TIME_PLAYED");
        if (totalTime != -1) {
            String time = AppUtils.formatTime(totalTime);
            totalTimeText.setText(time);
        }
        int knucklesEaten = preferences.getInt("INT_KNUCKLES_EATED");
        if (knucklesEaten != -1) {
            knucklesEatenText.setText(String.valueOf(knucklesEaten));
        }
    }

    @Override
    public void onClick(View v) {
        // The click sound plays at the stored volume before the click is handled.
        AudioHolder.clickSound.play(preferences.getFloat("FLOAT_SOUNDS_0_1"));
        switch (v.getId()) {
            case R.id.backBtn:
                getPageManager().navigateTo("StatisticsFragment_back");
                break;
        }
    }
}
