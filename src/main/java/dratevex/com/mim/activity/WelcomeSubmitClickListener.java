/*
 * Click handler that submits the Welcome code field's text, trimmed of leading and trailing
 * whitespace, through the activity's submitCode.
 */
package dratevex.com.mim.activity;

import android.view.View;

class WelcomeSubmitClickListener implements View.OnClickListener {
    final Welcome activity;

    WelcomeSubmitClickListener(Welcome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitCode(activity.et.getText().toString().trim());
    }
}
