/*
 * Queues a video reported by the camera for upload. After setting up the shared UploadJobManager,
 * it checks the camera-receiver preference, resolves the intent's data to a file path and turns it
 * into a file URI. If that location is included, it adds a job and wakes the service. A disabled
 * setting or any failure is logged and ends the broadcast without a job.
 */
package net.bravavik.vimeouploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.bravavik.library.FS;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

public class CameraReceiver extends BroadcastReceiver {
    private class CameraReceiverLogContext extends LogsContext {
    }

    private final Logs log = new Logs(new CameraReceiverLogContext());

    @Override
    public void onReceive(Context context, Intent intent) {
        UploadJobManager.initialize(context);

        // initialize must run first, because instance and its prefs are read here.
        if (!UploadJobManager.instance.prefs.getCameraReceiverEnabled()) {
            log.i("Camera receiver is disabled.");
            return;
        }

        String path;

        log.d("Receiving video from camera.");

        try {
            // A null path and a thrown exception both stop handling.
            path = FS.getPath(context, intent.getData());

            if (path == null) {
                log.w("Null data received from the camera.");
                return;
            }
        } catch (Exception e) {
            log.e("Failed to retrieve file path from the camera.");
            log.e(e.toString());
            return;
        }

        log.i("Received file \"%s\" from the camera.", path);

        Uri uri;

        try {
            uri = Uri.parse("file://" + path);
        } catch (Exception e) {
            log.e("Failed to parse URI from the camera.");
            log.e(e.toString());
            return;
        }

        // Files outside the included locations are ignored silently.
        if (UploadJobManager.instance.isIncludedLocation(uri)) {
            UploadJobManager.instance.addJob(uri);
            UploadJobManager.instance.invokeService();
        }
    }
}
