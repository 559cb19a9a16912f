package net.bravavik.vimeouploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Class<?> clazz;
        try {
            // Looked up by name. A missing class surfaces as NoClassDefFoundError rather than
            // being silently skipped.
            clazz = Class.forName("net.bravavik.vimeouploader.ProcessingService");
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        context.startService(new Intent(context, clazz));
    }
}
