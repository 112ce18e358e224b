package dratevex.com.mim.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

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

    /**
     * Listens for the services' replies. They broadcast a plain action, so from Android 13 on the
     * receiver is registered as exported (the flags argument only exists from Android 8).
     */
    public static void registerServiceReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter("dratevex.com.mim.service.receiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
