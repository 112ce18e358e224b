/*
 * Handles the keyboard action on the Welcome code field. On the Go action it submits the field's
 * text with surrounding whitespace trimmed and returns true to consume the event. Any other action
 * returns false, so default handling still applies.
 */
package dratevex.com.mim.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class WelcomeEditorActionListener implements TextView.OnEditorActionListener {
    final Welcome activity;

    WelcomeEditorActionListener(Welcome activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            activity.submitCode(activity.et.getText().toString().trim());
            return true;
        }
        return false;
    }
}
