/*
 * Lists every snake from SnakeLevelData in a table, one SnakeSelector per row, letting the player
 * toggle which owned snakes are selected or buy one that is not owned. Ownership comes from the
 * current user's snake ids and selection from the LIST_SNAKES_LOCK preference list of id strings;
 * both become index-aligned flag arrays that decide each item's price and state. State 0 means not
 * owned, 1 owned but unselected, 2 owned and selected. Clicking an owned item flips between 1 and
 * 2 only after toggleSnake has stored the changed list, while clicking an unowned item opens the
 * buy popup and rebuilds the table when it reports success.
 */
package com.telmenex.knuckles_snake.controllers.popups;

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
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.core.SnakeLevelData;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;
import com.telmenex.knuckles_snake.views.Widgets.snakes.SnakeItem;
import com.telmenex.knuckles_snake.views.Widgets.snakes.SnakeSelector;

import java.util.ArrayList;

public class SelectSnakeFragment extends PageFragment implements View.OnClickListener{
    Context context;
    TableLayout snakeTable;
    private UserRepository profile;
    private AuthManager authManager;
    SettingsStore preferences;
    ArrayList<Integer> ownedSnakes;

    private Typeface pixelFont;
    private Typeface iconFont;
    private ArrayList<SnakeSelector> snakeWidgets;

    public SelectSnakeFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity().getApplicationContext();
        profile = getPageManager().getUserRepository();
        preferences = getPageManager().getPrefs();
        assert view != null;
        snakeTable = view.findViewById(R.id.tableLayout);
        view.findViewById(R.id.saveBtn).setOnClickListener(this);
        pixelFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontBit.ttf");
        iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontAw.otf");
        populateSnakes();
        return view;
    }

    /**
     * A price of 0 means owned, giving 2 when the selection flag is set and 1 when it is null; any
     * other price gives 0. A snake whose listed cost is 0 therefore shows as owned even if the
     * user's list lacks it.
     */
    private int resolveState(int price, Object selectedFlag) {
        boolean unselected = (selectedFlag == null);
        if (price == 0) {
            return unselected ? 1 : 2;
        }
        return 0;
    }

    private void populateSnakes() {
        ownedSnakes = profile.getCurrentUser().getSnakes();

        // Clearing first lets the buy callback call this method again without duplicating rows.
        snakeTable.removeAllViews();
        TableRow.LayoutParams layoutParamsSwiper = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        layoutParamsSwiper.weight = 1.0f;
        layoutParamsSwiper.width = TableRow.LayoutParams.MATCH_PARENT;

        TableRow.LayoutParams layoutParamsRow = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);

        TableRow row = new TableRow(context);
        row.setLayoutParams(layoutParamsRow);

        final SnakeLevelData snakeData = new SnakeLevelData();
        int total = snakeData.fileNames.size();
        // Both arrays hold true or null per snake index, so a null entry means not owned or not
        // selected.
        Object[] ownedFlags = buildOwnedFlags(total);
        Object[] selectedFlags = buildSelectedFlags(total);

        snakeWidgets = new ArrayList<>();
        // Each pass adds the current row holding one selector and then starts a fresh row, giving
        // one snake per row; the last fresh row is never added.
        for(int i = 0; i<total; i++) {
            SnakeSelector snakeSelector= new SnakeSelector(context, preferences, success -> {
                AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));       // Sound

                if(success != null){
                    SnakeItem widget = (SnakeItem) success;
                    // Only owned items toggle, and the visible state flips only when toggleSnake
                    // returns true, so a refused change leaves the widget as it was.
                    if(widget.state != 0){
                        if(toggleSnake(widget)){
                            if(widget.state == 2){
                                widget.state = 1;
                            } else if(widget.state == 1){
                                widget.state = 2;
                            }
                            // Looking up by widget.id relies on each id equalling the loop index
                            // at which its selector was added.
                            snakeWidgets.get(widget.id).setItem(widget);
                        }
                    } else { // If snake is not bought, call modal window
                        SparseArray<SnakeItem> extras = new SparseArray<>();
                        extras.put(0, widget);
                        // The item goes to the buy popup as extra 0, where BuySnakeFragment reads
                        // it; on success the table is rebuilt from fresh user data, so the bought
                        // snake appears owned.
                        getPageManager().postPage("SelectSnakePopupFragment_openBuyFr", extras, saveSuccess -> {
                            if (saveSuccess != null) {
                                populateSnakes();
                                setResult(this);
                            }
                        });
                    }
                }

            });
            snakeWidgets.add(snakeSelector);
            String imagePath = snakeData.fileNames.get(i);
            int price = (ownedFlags[i] == null) ? snakeData.costs[i] : 0;  // owned snakes cost nothing
            // The price passed here is 0 for owned snakes, so the state follows ownership first
            // and selection second.
            int state = resolveState(price, selectedFlags[i]);
            SnakeItem snakeItem = new SnakeItem(i, state, pixelFont, iconFont, imagePath, price);
            snakeSelector.setItem(snakeItem);

            snakeSelector.setLayoutParams(layoutParamsSwiper);
            row.addView(snakeSelector);

            snakeTable.addView(row);
            // new row
            row = new TableRow(context);
            row.setLayoutParams(layoutParamsRow);
        }
    }

    /**
     * Reads the stored list fresh on each call, changes it for one click and writes it back only
     * when something changed; the return value tells the caller whether to flip the widget.
     */
    private boolean toggleSnake(SnakeItem widget){
        ArrayList<String> currentList = preferences.getStringList("LIST_SNAKES_LOCK");
        if(widget.state == 2){
            // At least one snake must stay selected: if the list holds only snake 3, clicking
            // snake 3 to deselect it shows the toast and returns false.
            if(currentList.size() < 2){
                getPageManager().showToast(getString(R.string.one_or_more_snakes_selected));
                return false;
            } else {
                // Load current list, and find this snake with remove
                boolean removed = false;
                for(int i = 0; i < currentList.size(); i++){
                    // Only the first matching entry is removed; Integer.valueOf throws
                    // NumberFormatException on a non-numeric entry.
                    if(Integer.valueOf(currentList.get(i)) == widget.id){
                        currentList.remove(i);
                        removed = true;
                        break;
                    }
                }
                if(!removed){
                    return false;
                }
            }

        } else if(widget.state == 1){
            // Check exists in current list
            boolean notExist = true;
            for(int i = 0; i < currentList.size(); i++){
                if(Integer.valueOf(currentList.get(i)) == widget.id){
                    notExist = false;
                }
            }

            // An id already in the list is not added again, so this path never creates duplicates.
            if(notExist){
                currentList.add(String.valueOf(widget.id));
            } else {
                return false;
            }
        } else {
            return false;
        }
        preferences.putStringList("LIST_SNAKES_LOCK", currentList);
        return true;
    }

    private Object[] buildOwnedFlags(int total) {
        Object[] flags = new Object[total];
        // Marks each owned id below total, e.g. owned ids 0 and 5 with a total of 4 sets only
        // index 0.
        for(int i = 0; i<ownedSnakes.size(); i++){
            if (ownedSnakes.get(i) < total) flags[ownedSnakes.get(i)] = true;
        }
        return flags;
    }

    private Object[] buildSelectedFlags(int total) {
        // Reads the list toggleSnake writes, so rebuilt items show the selection as last stored.
        ArrayList<String> selectedSnakeIds = preferences.getStringList("LIST_SNAKES_LOCK");
        Object[] flags = new Object[total];
        for(int i = 0; i<selectedSnakeIds.size(); i++){
            int id = Integer.valueOf(selectedSnakeIds.get(i));
            if (id < total) flags[id] = true;
        }
        return flags;
    }

    @Override
    public void onClick(View view) {
        AudioHolder.clickSound.play(getPageManager().getPrefs().getFloat("FLOAT_SOUNDS_0_1"));       // Sound
        // Selection changes are stored as each item is toggled, so save only plays the sound and
        // opens the next page.
        getPageManager().openPage("SelectSnakePopupFragment_save", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        authManager = getPageManager().getAuthManager();
    }
}
