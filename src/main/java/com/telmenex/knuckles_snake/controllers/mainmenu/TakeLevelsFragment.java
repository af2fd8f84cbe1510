/*
 * Shows a world's level buttons in a four-column table. From the extras, key 2 gives the highest
 * level reached and key 1 the world title. Each LevelSelector callback stores its result and opens
 * the level-taken page.
 */
package com.telmenex.knuckles_snake.controllers.mainmenu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.views.Widgets.levels.LevelSelector;

public class TakeLevelsFragment extends PageFragment {
    private final int columnCount = 4;
    Context context;
    TableLayout levelsTable;
    TextView worldTitle;

    /**
     * Creates buttons for levels 0 through currentLvl inclusive. Weight 1 shares each row's width
     * equally. With currentLvl 5 there are six buttons: the fourth closes a full row and sets
     * inFullRows to 4, and since 4 <= 5 the remaining two are added as a partial row.
     */
    private void fillLevels(TableLayout t) {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontBit.ttf");
        TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1.0f;
        buttonParams.width = TableRow.LayoutParams.MATCH_PARENT;
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        int currentLvl = 0;
        // When key 2 is missing, currentLvl stays 0, so there is always at least one button.
        if (getExtras().get(2) != null) {
            currentLvl = (int) getExtras().get(2);
        }
        if (getExtras().get(1) != null) {
            this.worldTitle.setText((String) getExtras().get(1));
        }
        TableRow row = new TableRow(this.context);
        row.setLayoutParams(rowParams);
        int i = 0;
        // Number of buttons already placed in completed rows of four
        int inFullRows = 0;
        while (i <= currentLvl) {
            int placed = i + 1;
            LevelSelector button = new LevelSelector(this.context, i, font, result -> {
                setResult(result);
                getPageManager().openPage("TakeLevelsPopupFragment_levelTaken", null);
            });
            button.setLayoutParams(buttonParams);
            row.addView(button);
            // placed is the count of buttons so far, so every fourth button closes the row.
            if (placed % columnCount == 0) {
                t.addView(row);
                row = new TableRow(this.context);
                row.setLayoutParams(rowParams);
                inFullRows = placed;
            }
            i++;
        }
        // Adds the last partial row. When currentLvl is 3, inFullRows becomes 4 after the full row,
        // and no empty row is appended.
        if (inFullRows <= currentLvl) {
            t.addView(row);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The application context is used to build every row and button.
        this.context = getActivity().getApplicationContext();
        assert view != null;
        this.levelsTable = view.findViewById(R.id.tableLayout);
        this.worldTitle = view.findViewById(R.id.worldTitle);
        fillLevels(this.levelsTable);
        return view;
    }
}
