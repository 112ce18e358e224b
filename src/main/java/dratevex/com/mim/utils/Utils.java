package dratevex.com.mim.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dratevex.com.mim.R;

public class Utils {

    /**
     * Opens the privacy page in the browser. Outside an Activity the browser needs a task of its
     * own.
     */
    public static void openPrivacyBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_url)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
