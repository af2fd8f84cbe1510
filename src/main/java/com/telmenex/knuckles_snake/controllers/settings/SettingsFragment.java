/*
 * Settings page that edits sound and music volume with two seek bars and shows the app version.
 * Volumes are stored as floats from 0 to 1 under FLOAT_SOUNDS_0_1 and FLOAT_MUSIC_0_1, shown as
 * progress from 0 to 100, and written back only when save is pressed. The base layout's bottom
 * margin is 0 for premium users and 56dp otherwise. Back only navigates away, while save also
 * stores both volumes and sets the page result to true before opening the back page.
 */
package com.telmenex.knuckles_snake.controllers.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;
import com.telmenex.knuckles_snake.models.core.PageFragment;
import com.telmenex.knuckles_snake.models.utils.AudioHolder;
import com.telmenex.knuckles_snake.models.utils.SettingsStore;

public class SettingsFragment extends PageFragment implements View.OnClickListener {
    SettingsStore preferences;

    private SeekBar soundSeekBar;
    private SeekBar musicSeekBar;
    private TextView versionText;
    private ConstraintLayout baseLayout;

    public SettingsFragment(){}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = getPageManager().getPrefs();

        view.findViewById(R.id.backBtn).setOnClickListener(this);

        view.findViewById(R.id.saveBtn).setOnClickListener(this);

        soundSeekBar = view.findViewById(R.id.seekBarSound);
        musicSeekBar = view.findViewById(R.id.seekBarMusic);
        versionText = view.findViewById(R.id.version);

        setSlidersValue();
        showVersionInfo();

        baseLayout = view.findViewById(R.id.baseLayout);
        // The cast requires the base layout's params to be RelativeLayout params; any exception in
        // this block, a failed cast included, only shows a toast and leaves the margin as laid
        // out.
        try{
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
            if(getPageManager().getUserRepository().getCurrentUser().getPremium()){
                layoutParams.bottomMargin = 0;
            } else {
                // 56dp is converted to pixels with the display metrics and truncated by the int
                // cast, e.g. 112 pixels at a density of 2.0.
                layoutParams.bottomMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 56,
                        getActivity().getApplicationContext().getResources().getDisplayMetrics());
            }

            baseLayout.setLayoutParams(layoutParams);
        } catch (Exception ex){
            getPageManager().showToast(getString(R.string.layout_params_error));
        }

    }

    private void setSlidersValue(){
        // The seek bars get the click listener as well; their clicks only play the sound, since
        // the switch has no case for them.
        soundSeekBar.setOnClickListener(this);
        musicSeekBar.setOnClickListener(this);
        // Stored fractions are scaled by 100 and truncated, e.g. 0.75 becomes progress 75.
        int soundValue = (int) (preferences.getFloat("FLOAT_SOUNDS_0_1") * 100);
        int musicValue = (int) (preferences.getFloat("FLOAT_MUSIC_0_1") * 100);
        // The animated setProgress overload exists only from API 24, so older devices use the
        // plain one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            soundSeekBar.setProgress(soundValue, true);
            musicSeekBar.setProgress(musicValue, true);
        }
        else {
            soundSeekBar.setProgress(soundValue);
            musicSeekBar.setProgress(musicValue);
        }
    }


    private void setVersionText(TextView version) {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionCode = String.valueOf(pInfo.versionCode);
            String versionName = pInfo.versionName;
            version.setText(String.format(getResources().getString(R.string.versions), versionName, versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showVersionInfo(){
        setVersionText(this.versionText);
    }

    @Override
    public void onClick(View v) {
        AudioHolder.clickSound.play(preferences.getFloat("FLOAT_SOUNDS_0_1"));
        switch (v.getId()){
            case R.id.backBtn:
                getPageManager().navigateTo("SettingsFragment_back");
                break;
            case R.id.saveBtn:
                // The float cast applies before the division, so progress 75 becomes 0.75 instead
                // of the integer result 0.
                float newSound = (float) soundSeekBar.getProgress()/100;
                preferences.putFloat("FLOAT_SOUNDS_0_1", newSound);

                float newMusic = (float) musicSeekBar.getProgress()/100;
                preferences.putFloat("FLOAT_MUSIC_0_1", newMusic);

                getPageManager().showToast(getString(R.string.settings_save_toast));
                setResult(true);
                getPageManager().openPage("SettingsFragment_back", null);
                break;
            case R.id.donateBtn:

                break;
        }

    }
}
