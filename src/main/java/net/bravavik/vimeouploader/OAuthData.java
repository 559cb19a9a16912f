package net.bravavik.vimeouploader;

import android.content.Context;
import android.content.pm.PackageManager;

import com.googlecode.totallylazy.Sequences;

import java.util.concurrent.Callable;

import net.bravavik.library.Strings;

public final class OAuthData {

    private final String accessToken;

    public OAuthData(String accessToken) {
        this.accessToken = accessToken;
    }

    public static String getRedirectUri(Context context) {
        if (redirectUri == null) {
            final StringBuffer sb = new StringBuffer();
            sb.append(context.getString(R.string.oauth_return_protocol));
            sb.append("://oauthresponse");
            redirectUri = sb.toString();
        }

        return redirectUri;
    }


    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            String packageName = context.getPackageName();
            String version = "?";

            try {
                version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore.
            }

            userAgent = String.format("%s v%s", packageName, version);
        }

        return userAgent;
    }


    public String getAccessToken() { return accessToken; }


    public static String getClientId() {
        return clientId;
    }


    public static String getClientSecret() {

        if (real != null) {
            return real;
        }

        try {
            StringBuffer sb = new StringBuffer();
            sb.append("");
            sb.append('\u0005');
            sb.append('\t');
            sb.append('\f');
            sb.append('\r');
            sb.append('\u0011');
            sb.append('\u001b');
            final String key = sb.toString();
            real = new ClientSecretResolver("ac", key, clientSecret).call();
        } catch (Exception e) {
            real = null;
        }

        return real;
    }


    static class ClientSecretResolver implements Callable<String> {
        private final String tag;
        private final String encoded;
        private final String fallback;

        ClientSecretResolver(String tag, String encoded, String fallback) {
            this.tag = tag;
            this.encoded = encoded;
            this.fallback = fallback;
        }

        @Override
        public String call() throws Exception {
            final int c1 = tag.length();
            int index = c1 + 1;
            String key1 = "cmn19p7F5mnwg6484Wne5b".substring(index, encoded.charAt(++index - c1));
            String key2 = "9339Lqxe1kQ6Zc4f218".substring(index, encoded.charAt(++index - c1));
            String key3 = "b85cbw1FbxvBQTvcV886".substring(index, encoded.charAt(++index - c1));
            String part2 = Strings.join(Sequences.sequence(key1, key2, "oQAgcowmoAreLnE9U7YFm30q5nGbwO5mq", key3), "+");
            String part1 = "e3OlO2HNraX8jlG7130wjd9D3LXYLVEzTAo";
            String key4 = "1a3srO3C2yNsOZQW7HTnNcZw1tu58d1".substring(index - 4, encoded.charAt(++index - c1));
            String joined = Strings.join(Sequences.sequence(part1, key4, part2), "/");
            return (joined.length() > fallback.length()) ? joined : fallback;
        }
    }


    private static String redirectUri = null;
    private static String userAgent = null;
    private static String real = null;

    private static final String clientId = "YOUR_CLIENT_ID";
    private static final String clientSecret = "YOUR_CLIENT_SECRET";
}
