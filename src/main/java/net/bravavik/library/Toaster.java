/*
 * Shows toast messages from any thread, using one application context stored by setContext. Each
 * show or showLong call wraps its text, formatted string or resource id in StringOrResource and
 * passes it to showMethod with a short or long duration. showMethod only logs the message if no
 * context has been set yet, so setContext must run before any toast can appear. Otherwise it
 * builds a ToastRunnable and runs it at once on the main thread, or posts it to the UI thread from
 * any other thread.
 */
package net.bravavik.library;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

public enum Toaster {;
    private final static Logs log = new Logs(new ToasterLogContext());

    /**
     * Only the first call takes effect, and later calls are ignored while a context is held. The
     * application context is stored rather than the one passed in.
     */
    public final static void setContext(Context context) {
        if (Toaster.context == null) {
            Toaster.context = context.getApplicationContext();
        }
    }

    public final static void show(String message) {
        showMethod(new StringOrResource(message), Toast.LENGTH_SHORT);
    }

    /**
     * If formatArgs is empty the text is used as is, so a bare "%" is not treated as a format
     * code; show("%d items", 3) gives "3 items".
     */
    public final static void show(String messageFormat, Object... formatArgs) {
        showMethod(new StringOrResource(messageFormat, formatArgs), Toast.LENGTH_SHORT);
    }

    public final static void show(int resourceId) {
        showMethod(new StringOrResource(resourceId), Toast.LENGTH_SHORT);
    }

    public final static void showLong(String messageFormat, Object... formatArgs) {
        showMethod(new StringOrResource(messageFormat, formatArgs), Toast.LENGTH_LONG);
    }

    public final static void showLong(int resourceId) {
        showMethod(new StringOrResource(resourceId), Toast.LENGTH_LONG);
    }

    private static final void showMethod(final StringOrResource message, final int duration) {
        if (context == null) {
            log.e("No context for toaster with message: "+message.logText());
        } else {
            // The toast is made where it is shown, since making one needs a Looper. Off the main
            // thread it is posted to run on the UI thread.
            Runnable triggerToast = new ToastRunnable(message, duration);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                log.d("Sending toast: %s", message.logText());
                triggerToast.run();
            } else {
                log.d("Sending toast from bg thread: %s", message.logText());
                // An Activity runs the toast through runOnUiThread; any other context gets a
                // Handler bound to its main looper.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(triggerToast);
                } else {
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(triggerToast);
                }
            }
        }
    }

    private static final class StringOrResource {
        public final String str;
        public final int res;

        /**
         * A null message becomes an empty string, and res stays 0 for this text variant.
         */
        public StringOrResource(String message, Object... formatArgs) {
            if (message == null) {
                message = "";
            } else {
                if (formatArgs.length > 0) {
                    message = String.format(message, formatArgs);
                }
            }
            this.str = message;
            this.res = 0;
        }

        /**
         * A null str marks this as the resource variant, which ToastRunnable and logText check to
         * pick their branch.
         */
        public StringOrResource(int resourceId) {
            this.str = null;
            this.res = resourceId;
        }

        public String logText() {
            String result;
            if (str == null) {
                result = String.format("<resource id %d>", res);
            } else {
                // Line breaks become " ~ " so the log entry stays on one line; "a\r\nb" logs as "a
                // ~ b".
                result = str.replace("\r\n", " ~ ").replace("\r", " ~ ").replace("\n", " ~ ");
            }
            return result;
        }
    }

    static class ToastRunnable implements Runnable {

        private final StringOrResource message;
        private final int duration;

        @Override
        public void run() {
            // Picks the makeText overload from whichever field StringOrResource filled in.
            final Toast toast =
                    (message.str == null) ?
                            Toast.makeText(context, message.res, duration) :
                            Toast.makeText(Toaster.context, message.str, duration);
            toast.show();
        }

        ToastRunnable(StringOrResource message, int duration) {
            this.message = message;
            this.duration = duration;
        }
    }
    static class ToasterLogContext extends LogsContext {

    }
    /**
     * Stays null until setContext is called, and showMethod checks it on every call.
     */
    private static Context context = null;
}
