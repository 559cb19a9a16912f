/*
 * Handles the redirect back from OAuth authorisation. onCreate stores the intent's data URI;
 * onStart, if a URI was stored, runs TokenRequestTask to exchange it for an access token off the
 * main thread. On the main thread the task saves a non-empty token and hides the notification, or
 * shows the logging-in notification when no token came back. Either way it then opens the task
 * list and finishes. The uri field is the only state carried from onCreate to onStart.
 */
package net.bravavik.vimeouploader;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import net.bravavik.library.Strings;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.vimeoshim.IVimeoShim;
import net.bravavik.vimeoshim.VimeoFactory;

public class OAuthReturnActivity
    extends Activity
{
    private Logs log;
    /**
     * Stays null when the intent or its data is missing, which onStart treats as a signal to
     * finish without any token request.
     */
    private Uri uri;
    /**
     * Created in the constructor, so it belongs to the constructing thread's looper; it is handed
     * to NotifyHandler after the token request.
     */
    private Handler handler;



    public OAuthReturnActivity() {
        this.log = new Logs(new OAuthReturnLogContext());
        this.handler = new Handler();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");

        super.onCreate(savedInstanceState);

        this.log.d("Returned from the OAuth request.");

        Intent intent = this.getIntent();
        if (intent == null) {
            this.log.e("Failed to get intent.");
            return;
        }

        uri = intent.getData();
        if (uri == null) {
            this.log.w("Retrieved URI was null.");
            return;
        }

        this.log.d("Retrieved URI: ", uri);
    }



    @Override
    public void onStart() {
        super.onStart();

        // Without a returned URI there is no code to exchange.
        if (uri == null) {
            finish();
            return;
        }

        String userAgent = OAuthData.getUserAgent(this);
        String clientId = OAuthData.getClientId();
        String clientSecret = OAuthData.getClientSecret();
        String redirectUri = OAuthData.getRedirectUri(this);
        TokenRequestTask task = new TokenRequestTask(clientId, clientSecret, userAgent, redirectUri);

        // The URI becomes params[0]; doInBackground runs on a worker thread and onPostExecute back
        // on the main thread.
        task.execute(uri);
    }



    class TokenRequestTask
        extends AsyncTask<Uri, Void, String>
    {

        private final String clientId;
        private final String clientSecret;
        private final String userAgent;
        private final String redirectUri;



        TokenRequestTask(
            String clientId,
            String clientSecret,
            String userAgent,
            String redirectUri)
        {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.userAgent = userAgent;
            this.redirectUri = redirectUri;
        }


        @Override
        protected String doInBackground(Uri... params) {
            log.d("Requesting token from URI: %s", params);

            // Only the first URI is used; the state value comes from its query string and goes to
            // the shim alongside the whole URI.
            String stateToken = params[0].getQueryParameter("state");

            IVimeoShim vimeoShim =
                VimeoFactory.createShimForOAuthReturn(this.clientId, this.clientSecret, this.userAgent);
            String accessToken =
                vimeoShim.requestToken(this.redirectUri, params[0], stateToken);

            return accessToken;
        }


        @Override
        protected void onPostExecute(String accessToken) {
            // Initialised first because the token branch below writes through
            // UploadJobManager.instance.
            UploadJobManager.initialize(OAuthReturnActivity.this);
            NotifyHandler notifyHandler = new NotifyHandler(OAuthReturnActivity.this, handler);
            // On an empty result the stored token is not touched, so any earlier token stays in
            // the preferences.
            if (Strings.isEmpty(accessToken)) {
                log.d("Token not captured.");
                notifyHandler.showLoggingIn();
            }
            else {
                UploadJobManager.instance.prefs.setToken(accessToken);
                log.i("Token successfully captured.");

                notifyHandler.hide();
            }

            Intent newFormIntent = new Intent(OAuthReturnActivity.this, TaskListActivity.class);
            // Flags 0 clears any flags, so the task list starts as a plain activity launch.
            newFormIntent.setFlags(0);
            startActivity(newFormIntent);
            // The code is used once, so returning here must not exchange it again.
            finish();
        }
    }



    class OAuthReturnLogContext
        extends LogsContext
    {
    }

}
