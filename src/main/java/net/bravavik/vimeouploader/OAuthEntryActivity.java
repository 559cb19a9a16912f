/*
 * Starts the OAuth authorisation flow. It builds an authorisation URI from the client ID, the
 * redirect URI, a random state token and the public, private, edit and upload scopes, opens that
 * URI in a VIEW intent and finishes. When the shim returns no URI, the shim's missing-URI handler
 * runs and the task list opens instead.
 */
package net.bravavik.vimeouploader;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.googlecode.totallylazy.Sequences;

import java.security.SecureRandom;

import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.vimeoshim.AccessScope;
import net.bravavik.vimeoshim.IVimeoShim;
import net.bravavik.vimeoshim.VimeoFactory;

public class OAuthEntryActivity
    extends Activity
{
    private final Logs log;



    public OAuthEntryActivity() {
        this.log = new Logs(new OAuthEntryLogContext());
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");

        super.onCreate(savedInstanceState);


        this.log.d("Creating OAuth entry action.");

        String clientId = OAuthData.getClientId();
        String redirectUri = OAuthData.getRedirectUri(this);

        // A decimal string from a SecureRandom int, sent as the OAuth state value;
        // OAuthReturnActivity reads the "state" query parameter when the redirect arrives.
        String stateToken = Integer.toString(Math.abs(new SecureRandom().nextInt()));

        IVimeoShim vimeoShim = VimeoFactory.createShimForOAuthEntry(clientId);

        String authorisationUri =
            vimeoShim.createAuthorisationUri(
                redirectUri,
                Sequences.sequence(AccessScope.Public, AccessScope.Private, AccessScope.Edit, AccessScope.Upload),
                stateToken);
        this.log.d("Created authorisation URI: %s", authorisationUri);

        // Without a URI there is nothing to open, so it falls back to the task list and returns
        // before Uri.parse sees null.
        if (authorisationUri == null) {
            vimeoShim.handleMissingAuthUri(this);

            Intent newFormIntent = new Intent(this, TaskListActivity.class);
            newFormIntent.setFlags(0);
            this.startActivity(newFormIntent);
            finish();

            return;
        }

        Uri au = Uri.parse(authorisationUri);

        Intent intent =
            new Intent(Intent.ACTION_VIEW, au);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        this.startActivity(intent);
        // Finishing right after the launch keeps this activity off the back stack, so leaving the
        // browser does not land here again.
        finish();
    }



    class OAuthEntryLogContext
        extends LogsContext
    {
    }

}
