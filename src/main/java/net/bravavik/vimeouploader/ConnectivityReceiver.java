/*
 * Starts or stops upload processing in the ProcessingService it is constructed with, as network
 * connectivity changes. Broadcasts other than the connectivity action are logged and ignored. A
 * connectivity drop leaves processing as it is. Otherwise the network type decides: Wi-Fi,
 * Ethernet, VPN and WiMAX begin processing, mobile types begin it unless the wifi-only preference
 * is set, and every other type ends it.
 */
package net.bravavik.vimeouploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

public class ConnectivityReceiver extends BroadcastReceiver {
    private class ConnectivityReceiverLogContext extends LogsContext {
    }

    private final Logs log = new Logs(new ConnectivityReceiverLogContext());
    private final ProcessingService service;

    public ConnectivityReceiver(ProcessingService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Needed before prefs is read in the mobile case below.
        UploadJobManager.initialize(context);

        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            log.w("Unhandled broadcast received, with action \"%s\" and intent: %s", action, intent);
            return;
        }

        // Returns without calling endProcessing, so a drop does not stop work already running.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            log.i("Connectivity drop detected.");
            return;
        }

        // Assumed non-null here, since getType is called on it unchecked.
        NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        log.i("Connectivity change detected.");

        switch (netInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_VPN:
            case ConnectivityManager.TYPE_WIMAX:
                service.beginProcessing();
                break;

            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                // With wifi-only set, a switch to mobile data ends processing.
                if (!UploadJobManager.instance.prefs.getOnlyWifi())
                    service.beginProcessing();
                else
                    service.endProcessing();
                break;

            default:
                service.endProcessing();
                break;
        }
    }
}
