/*
 * Overlay that shows a message with a progress bar and can offer a cancel button that appears two
 * seconds after a cancel listener is set. Tapping the button opens a yes/no dialog whose yes
 * answer calls the listener. hide and reset clear the message and listener and stop any pending
 * timer, so each use has to set its listener again after show.
 */
package com.telmenex.knuckles_snake.views.BaseViews.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenex.knuckles_snake.R;

import java.util.Timer;
import java.util.TimerTask;

public class LockView extends RelativeLayout {

    public interface CancelListener {
        void onCancel();
    }

    private TextView messageView;
    private ProgressBar progressBar;
    private Button cancelButton;
    private AlertDialog cancelDialog;
    String negativeText;
    String positiveText;
    /**
     * Pending task that reveals the cancel button; kept so it can be cancelled before it fires.
     */
    private Timer timer;
    private CancelListener cancelListener;

    public LockView(Activity activity) {
        super(activity);

        ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lock_layout, this, true);

        positiveText = getResources().getString(R.string.yes_button);
        negativeText = getResources().getString(R.string.no_button);

        messageView = findViewById(R.id.lock_display_message_text_view);
        progressBar = findViewById(R.id.lock_display_load_progress_Bar);
        cancelButton = findViewById(R.id.lockCancelButton);
        cancelButton.setOnClickListener(this::onCancelClicked);

        // Starts with an empty message, no listener and the cancel button hidden.
        reset();
    }

    private void showCancelButton(){
        cancelButton.setVisibility(View.VISIBLE);
    }

    private void hideCancelButton(){
        // Cancelling here keeps an already scheduled task from showing the button after it was
        // hidden.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        cancelButton.setVisibility(View.GONE);
    }

    public void onCancelClicked(View view) {
        // No dialog opens when no listener is set; the yes handler checks again because reset may
        // clear the listener while the dialog is open.
        if (cancelListener != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Localizable_cancel_alert_title")
                    .setPositiveButton(positiveText, (dialog, id) -> {
                        if (cancelListener != null)
                            cancelListener.onCancel();
                        dialog.cancel();
                    })
                    .setNegativeButton(negativeText, (dialog, id) -> dialog.cancel())
                    .setCancelable(true);
            cancelDialog = builder.create();
            cancelDialog.show();
        }
    }

    public void showWithMessage(String message) {
        // A null message keeps the current text, so show() reuses whatever was set before.
        if (message != null) {
            messageView.setText(message);
        }
        setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        showWithMessage(null);
    }

    public void hide() {
        // Hiding also resets, so message, listener and timer do not carry over to the next show.
        setVisibility(View.GONE);
        reset();
    }

    public void reset() {
        messageView.setText("");
        cancelListener = null;
        hideCancelButton();
    }

    public String getMessage() {
        return messageView.getText().toString();
    }

    public void setMessage(String message) {
        if (message != null) {
            messageView.setText(message);
        }
    }

    public void setOnCancelListener(final CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        // Setting a new listener cancels the previous timer and restarts the 2000 ms delay;
        // passing null hides the button at once.
        if (this.cancelListener != null){
            if (timer != null) timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // the timer runs on a background thread; views must be touched on the UI thread
                    post(() -> showCancelButton());
                }
            }, 2000);
        } else {
            hideCancelButton();
        }
    }
}
