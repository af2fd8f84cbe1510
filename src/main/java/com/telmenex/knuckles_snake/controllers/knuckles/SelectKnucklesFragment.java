/*
 * Builds a grid of all knuckles, three per row, and lets the player toggle which owned knuckles
 * are selected or open a purchase page for one not owned. buildGrid merges three sources: file
 * names and costs from KnucklesLevelData, owned indices from the current user, and selected
 * indices stored as strings in the LIST_KNUCKLES_LOCK setting. Each cell's KnuckleItem carries a
 * state from computeState. A click either runs toggleSelection, which rewrites the stored list, or
 * posts the buy page and rebuilds the whole grid once that page reports a result. The save button
 * only opens the next page, because toggles are already stored.
 */
package com.telmenex.knuckles_snake.controllers.knuckles;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.auth.AuthManager;
import com.telmenex.knuckles_snake.data.profile.UserRepository;
import com.telmenex.knuckles_snake.models.core.KnucklesLevelData;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.views.Widgets.knuckles.KnuckleItem;
import com.telmenex.knuckles_snake.views.Widgets.knuckles.SnakeSelectorWidget;

import java.util.ArrayList;

public class SelectKnucklesFragment extends PageFragment implements View.OnClickListener
{
    Context context;
    SettingsStore preferences;

    private final int columnCount = 3;
    ArrayList<Integer> knuckleIndices;

    private ArrayList<SnakeSelectorWidget> knuckleViews;
    TableLayout tableLayout;

    private AuthManager account;
    private UserRepository wallet;

    private Typeface bitFont;
    private Typeface awesomeFont;

    // 0: not bought, 1: owned but not selected, 2: owned and selected
    private int computeState(int cost, Object obj) {
        // A null flag means the index is not in the selected list. Owned knuckles arrive with cost
        // 0, so any nonzero cost yields 0 whatever the flag. Cost 0 with a null flag gives 1; cost
        // 0 with a set flag gives 2.
        int state = obj == null ? 1 : 0;
        if (cost == 0) {
            if (state != 0)
                return 1;
            else
                return 2;
        } else {
            return 0;
        }
    }

    /**
     * Rebuilds the grid from scratch on view creation and again after a purchase, so every cell
     * and item is recreated from the repository and settings rather than patched.
     */
    private void buildGrid() {

        // knuckleIndices must be set here, before ownedFlags reads it below.
        knuckleIndices = wallet.getCurrentUser().getKnuckles();
        tableLayout.removeAllViews();

        // Each cell gets weight 1 so the cells of a row share its width evenly.
        TableRow.LayoutParams recordLayout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        recordLayout.weight = 1.0f;
        recordLayout.width = TableRow.LayoutParams.MATCH_PARENT;

        TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(rowLayout);

        KnucklesLevelData levelData = new KnucklesLevelData();
        int knuckleTotal = levelData.fileNames.size();

        Object[] hasKnuckle = ownedFlags(knuckleTotal);
        Object[] selectedFlags = selectedFlags(knuckleTotal);

        knuckleViews = new ArrayList<>();

        int row = 0;
        int col = 0;

        // row counts knuckles, not table rows, and each pass creates one cell. A cell's position
        // in knuckleViews therefore equals its knuckle index, which the click handler relies on
        // when it refreshes a cell by index.
        while (row < knuckleTotal) {
            SnakeSelectorWidget knuckleView = new SnakeSelectorWidget(context, clicked -> {
                AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));

                if (clicked != null) {
                    KnuckleItem knuckle = (KnuckleItem) clicked;
                    // Owned knuckles swap between states 1 and 2, and only after toggleSelection
                    // has actually saved the change; otherwise the cell stays as it was.
                    if (knuckle.state != 0) {
                        if (toggleSelection(knuckle)) {
                            if (knuckle.state == 2)
                                knuckle.state = 1;
                            else if (knuckle.state == 1)
                                knuckle.state = 2;

                            knuckleViews.get(knuckle.index).setItem(knuckle);
                        }
                    } else {
                        // The clicked knuckle is passed to the posted page at key 0 of its extras.
                        SparseArray sparseArray = new SparseArray();
                        sparseArray.put(0, knuckle);
                        getPageManager().postPage("SelectKnucklesFragment_openBuyFr", sparseArray, result -> {
                            // A non-null result means the posted page changed something, so the
                            // grid is rebuilt to pick up the new ownership and selection, and the
                            // result is passed up.
                            if (result != null) {
                                buildGrid();
                                setResult(this);
                            }
                        });
                    }
                }
            });
            knuckleViews.add(knuckleView);

            String fileImage = levelData.fileNames.get(row);
            int knuckleIndex = row;
            int cost;
            // Autoboxed true is the cached Boolean.TRUE, so this identity check matches entries
            // set in ownedFlags. Unset entries are null and take the catalog cost.
            if (hasKnuckle[row] == Boolean.valueOf(true)) {
                cost = 0;
            } else {
                cost = levelData.costs[row];
            }
            int state = computeState(cost, selectedFlags[row]);

            KnuckleItem item = new KnuckleItem(knuckleIndex, state, bitFont, awesomeFont, fileImage, cost);
            knuckleView.setItem(item);

            knuckleView.setLayoutParams(recordLayout);
            tableRow.addView(knuckleView);

            row ++;
            col ++;

            // After every third cell the full row is added and a new one started. col is then set
            // to row, which is a multiple of three at that point, so the modulo test keeps firing
            // every three cells.
            if (col % columnCount == 0) {
                tableLayout.addView(tableRow);
                tableRow = new TableRow(context);
                tableRow.setLayoutParams(rowLayout);
                col = row;
            }
        }

        if (col <= levelData.fileNames.size())
            tableLayout.addView(tableRow);
    }

    /**
     * Returns true only when the stored list was changed and saved. Deselecting removes the index
     * but is refused while fewer than two entries are stored, so at least one knuckle stays
     * selected. Selecting appends the index unless it is already present. Items in state 0 return
     * false without touching the list.
     */
    private boolean toggleSelection(KnuckleItem item) {
        ArrayList<String> list = preferences.getStringList("LIST_KNUCKLES_LOCK");
        boolean includes = false;
        if (item.state == 2) {
            if (list.size() < 2) {
                getPageManager().showToast(getString(R.string.one_or_more_knuckles_selected));
                return false;
            }

            for (int i = 0; i < list.size(); i ++) {
                // Stored entries are strings, so each is parsed before it is compared with the int
                // index; a non-numeric entry would throw NumberFormatException here.
                if (Integer.valueOf(list.get(i)) == item.index) {
                    list.remove(i);
                    includes = true;
                    break;
                }
            }

            // A knuckle shown as selected whose index is missing from the list counts as a failed
            // toggle, and nothing is saved.
            if (!includes) {
                return false;
            }
        } else if (item.state == 1) {
            for (int j = 0; j < list.size(); j ++) {
                if (Integer.valueOf(list.get(j)) == item.index)
                    includes = true;
            }

            if (!includes) {
                list.add(String.valueOf(item.index));
            } else {
                return false;
            }
        } else {
            return includes;
        }

        preferences.putStringList("LIST_KNUCKLES_LOCK", list);
        return true;
    }

    /**
     * Returns true at each owned index and null elsewhere. Owned indices at or beyond the catalog
     * size are skipped, so they can't overflow the array.
     */
    private Object[] ownedFlags(int totalKnuckles) {
        Object[] flags = new Object[totalKnuckles];

        for (int i = 0; i < knuckleIndices.size(); i ++) {
            if (knuckleIndices.get(i) < totalKnuckles) {
                flags[knuckleIndices.get(i)] = true;
            }
        }
        return flags;
    }

    /**
     * Same shape as ownedFlags, but read from the stored selection list, with each string entry
     * parsed to an index first.
     */
    private Object[] selectedFlags(int totalKnuckles) {
        Object[] flags = new Object[totalKnuckles];

        ArrayList<String> list = this.preferences.getStringList("LIST_KNUCKLES_LOCK");
        for (int i = 0; i < list.size(); i ++) {
            int knuckleIndex = Integer.valueOf(list.get(i));
            if (knuckleIndex < totalKnuckles) {
                flags[knuckleIndex] = true;
            }
        }

        return flags;
    }

    @Override
    public void onClick(View view) {

        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));

        // Only opens the next page; the selection was already stored by each toggle.
        getPageManager().openPage("SelectKnucklesFragment_save", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        this.context = getActivity().getApplicationContext();
        wallet = getPageManager().getUserRepository();
        preferences = getPageManager().getPrefs();

        assert view != null;
        tableLayout = view.findViewById(R.id.tableLayout);
        view.findViewById(R.id.saveBtn).setOnClickListener(this);

        this.bitFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontBit.ttf");
        awesomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontAw.otf");

        buildGrid();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        account = getPageManager().getAuthManager();
    }
}
