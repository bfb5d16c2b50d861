/*
 * Delays text-change reports by 300 ms and restarts the delay on each change, so only a pause in
 * typing reaches onQueryChanged, which then runs on the UI thread of the given EditText.
 */
package cn.galmevex.bbs.app.feature.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DebouncedTextWatcher implements TextWatcher {

    /**
     * Replaced on every change, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    private EditText editText;

    DebouncedTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Restart the delay on every change so only the last edit is reported
        timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread; posting moves the callback onto
                // the view's UI thread.
                editText.post(() -> {
                    queryChanged(s);
                });
            }

            private void queryChanged(CharSequence query) {
                onQueryChanged(query);
            }
        };
        timer.schedule(timerTask, 300);
    }

    public abstract void onQueryChanged(CharSequence query);

    @Override
    public void afterTextChanged(Editable s) {
    }
}
