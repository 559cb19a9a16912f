/*
 * Wraps the Vimeo HTTP API for OAuth sign-in and a resumable upload. createAuthorisationUri builds
 * the browser address, and requestToken swaps the returned code for an access token, which later
 * requests (all but verifyUpload) send as a Bearer header. An upload runs in order:
 * getUploadTicket yields the links the later steps use, getUploadResumeState and uploadVideo send
 * bytes from the server's reported offset, verifyUpload checks the stored length, completeUpload
 * closes the ticket, and modifyVideoMetaData edits the resulting video. Credentials, token and
 * user agent are fixed at construction and shared by every request.
 */
package net.bravavik.vimeoshim;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.bravavik.library.Strings;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.net.HttpRequest;
import net.bravavik.library.net.HttpResponse;
import net.bravavik.library.net.Tools;
import net.bravavik.library.net.Verb;

import org.json.JSONException;
import org.json.JSONObject;

public final class VimeoShim implements IVimeoShim {
    private static class VimeoShimLogContext extends LogsContext {}
    private static final Logs log = new Logs(new VimeoShimLogContext(), 4000);
    /**
     * Sent as the Accept header on every request this class makes, asking for the API's versioned
     * JSON media type.
     */
    private static final String acceptVimeoJson = "application/vnd.vimeo.*+json; version=3.2";
    private static final String UTF8 = "UTF-8";
    /**
     * The API's base address; the system property vimeo.api.url points it elsewhere, such as a
     * stand-in on this machine.
     */
    private static final String apiUrl = System.getProperty("vimeo.api.url", "https://api.vimeo.com");
    /**
     * Paths appended to apiUrl by endPoint.
     */
    private static final String requestTokenUrl = "/oauth/access_token";
    private static final String authorizeUrl = "/oauth/authorize";

    private final String clientId;
    private final String clientSecret;
    private final String userAgent;
    /**
     * Final, so a token obtained from requestToken takes effect only in a new instance built with
     * it.
     */
    private final String accessToken;

    public VimeoShim(String clientId, String clientSecret, String accessToken, String userAgent) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.accessToken = accessToken;
        this.userAgent = userAgent;
    }

    /**
     * Plain concatenation, so url must start with a slash: "/me/videos" becomes apiUrl +
     * "/me/videos". Server-given paths such as completeUri and videoUri go through here too.
     */
    private static String endPoint(String url) {
        return new StringBuffer()
            .append(apiUrl)
            .append(url)
            .toString();
    }

    /**
     * Keys come from a HashMap, so the order of parameters in the query string is unspecified.
     */
    private static String endPoint(String url, Map<String,String> args) {
        return String.format("%s%s?%s", apiUrl, url, Tools.glueQueryParameters(args, true));
    }

    /**
     * Does nothing in this implementation.
     */
    @Override
    public void handleMissingAuthUri(Context context) { }

    @Override
    public String createAuthorisationUri(String redirectUri, Iterable<AccessScope> scopes, String state) {
        // Asks for an authorization code. Scopes are joined with spaces, and state is echoed back
        // by the server for requestToken to check.
        Map<String,String> queryArgs = new HashMap<String,String>();
        queryArgs.put("response_type", "code");
        queryArgs.put("redirect_uri", redirectUri);
        queryArgs.put("client_id", clientId);
        queryArgs.put("scope", Strings.join(scopes, " "));
        queryArgs.put("state", state);
        return endPoint(authorizeUrl, queryArgs);
    }

    @Override
    public String requestToken(String redirectUri, Uri uri, String state) {
        // A missing callback or a state mismatch gives null. state must not be null, because it is
        // compared outside the try below.
        if (uri == null)
            return null;
        if (!state.equals(uri.getQueryParameter("state")))
            return null;
        // Any failure in the exchange, including a reply without access_token, is logged and
        // turned into null.
        try {
            String code = uri.getQueryParameter("code");
            Map<String,String> queryArgs = new HashMap<String,String>();
            queryArgs.put("grant_type", "authorization_code");
            queryArgs.put("code", code);
            queryArgs.put("redirect_uri", redirectUri);

            String url = endPoint(requestTokenUrl);
            HttpRequest request = new HttpRequest(Verb.POST, url);
            request.setHeader("User-Agent", userAgent);
            request.setHeader("Accept", acceptVimeoJson);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");

            // HTTP Basic credentials: "clientId:clientSecret" as UTF-8 bytes, Base64-encoded on
            // one line.
            byte[] encodedBytes = Base64.encode((clientId + ":" + clientSecret).getBytes(UTF8), Base64.NO_PADDING | Base64.NO_WRAP);
            String encodedCredentials = new String(encodedBytes, UTF8).trim();
            request.setHeader("Authorization", "Basic " + encodedCredentials);

            // Form body carrying grant_type, code and redirect_uri.
            request.write(Tools.glueQueryParameters(queryArgs, true));

            HttpResponse response = request.getResponse();
            int responseCode = response.getResponseCode();
            // The code is only logged. An error reply lacks access_token, so getString throws and
            // the catch returns null.
            log.d("Response code: %d", responseCode);
            String json = response.body();
            JSONObject jsonObj = new JSONObject(json);
            return jsonObj.getString("access_token");
        } catch (Exception ex) {
            log.w("Failed to get token.");
            log.w("%s (%s)", ex.getMessage(), ex.getClass().getName());
            return null;
        }
    }

    @Override
    public UploadTicket getUploadTicket(boolean capture, boolean upgradeTo1080) throws Exception {
        String url = endPoint("/me/videos");
        HttpRequest request = new HttpRequest(Verb.POST, url);
        request.setHeader("User-Agent", userAgent);
        request.setHeader("Accept", acceptVimeoJson);
        request.setHeader("Authorization", "Bearer " + accessToken);
        Map<String,String> queryArgs = new HashMap<String,String>();
        // capture selects the "streaming" ticket type, otherwise "post". The upgrade flag is sent
        // as "true" or "false".
        queryArgs.put("type", capture?"streaming":"post");
        queryArgs.put("upgrade_to_1080", Boolean.toString(upgradeTo1080).toLowerCase());
        request.write(Tools.glueQueryParameters(queryArgs, false));
        HttpResponse response = request.getResponse();

        int responseCode = response.getResponseCode();
        log.d("Response code: %d", responseCode);
        String json = response.body();
        // A 401 whose body mentions a token gives null, so callers can tell an invalid token
        // apart. Other error bodies reach the parsing below, which throws when the expected fields
        // are absent.
        if (responseCode == 401 && json.toLowerCase().contains("token")) {
            return null;
        }
        JSONObject jsonObj = new JSONObject(json);
        JSONObject jsonUser = jsonObj.getJSONObject("user");
        JSONObject jsonUploadQuota = jsonUser.getJSONObject("upload_quota");
        JSONObject jsonSpace = jsonUploadQuota.getJSONObject("space");
        // Links and IDs come from the top level, and free and max space from
        // user.upload_quota.space.
        UploadTicket ticket = new UploadTicket(jsonObj.getString("ticket_id"),
        jsonObj.getString("uri"),
        jsonObj.getString("upload_link"),
        jsonObj.getString("upload_link_secure"),
        jsonObj.getString("complete_uri"),
        jsonSpace.getLong("free"),
        jsonSpace.getLong("max"));
        log.d("Ticket successfully received.");
        return ticket;
    }

    @Override
    public long getUploadResumeState(UploadTicket ticket) throws Exception {
        HttpRequest request = new HttpRequest(Verb.PUT, ticket.uploadLinkSecure);
        request.setHeader("User-Agent", userAgent);
        request.setHeader("Accept", acceptVimeoJson);
        request.setHeader("Authorization", "Bearer " + accessToken);
        request.setHeader("Content-Type", "application/octet-stream");
        request.setHeader("Content-Range", "bytes */*");

        HttpResponse response = request.getResponse();
        int responseCode = response.getResponseCode();
        log.d("Response code: %d", responseCode);

        // A negative result maps to 0, so the upload restarts from the first byte.
        long position = HttpResponse.extractLengthFromRange(response.getHeader("Range"));
        return position < 0
            ? 0
            : position;
    }

    @Override
    public void uploadVideo(File file, UploadTicket ticket, long position) throws Exception {
        // Nothing is left to send when position has reached the file length, e.g. a 1000-byte file
        // at position 1000.
        if (file.length() - position <= 0)
            return;
        HttpRequest request = new HttpRequest(Verb.PUT, ticket.uploadLinkSecure);
        request.setHeader("User-Agent", userAgent);
        request.setHeader("Accept", acceptVimeoJson);
        request.setHeader("Authorization", "Bearer " + accessToken);
        request.setHeader("Content-Type", "application/octet-stream");
        // The body length is the remaining byte count.
        request.setFixedLengthStreamingMode(file.length() - position);

        if (position > 0) {
            // For a 1000-byte file at position 400 this gives "bytes 400-999/1000", and 600 bytes
            // are sent from offset 400. From position 0 the whole file goes without Content-Range.
            String rangeValue = String.format("bytes %d-%d/%d", position, file.length() - 1, file.length());
            log.d("Using content range: %s", rangeValue);
            request.setHeader("Content-Range", rangeValue);
            request.write(file, position, file.length() - position);
        }
        else {
            request.write(file);
        }

        HttpResponse response = request.getResponse();
        int responseCode = response.getResponseCode();
        // The code is only logged. Whether the server has every byte is checked by verifyUpload.
        log.d("Response code: %d", responseCode);
    }

    @Override
    public void verifyUpload(long size, UploadTicket ticket) throws Exception {
        // Uses uploadLink rather than uploadLinkSecure and sends no Authorization header.
        HttpRequest request = new HttpRequest(Verb.PUT, ticket.uploadLink);
        request.setHeader("User-Agent", userAgent);
        request.setHeader("Accept", acceptVimeoJson);
        request.setHeader("Content-Range", "bytes */*");
        request.setHeader("Content-Length", "0");

        HttpResponse response = request.getResponse();
        int responseCode = response.getResponseCode();
        log.d("Response code: %d", responseCode);
        // Only a 308 reply is accepted.
        if (responseCode != 308)
            throw new VimeoException("Verification responded invalid.");

        String range = response.getHeader("Range");
        long rangeSize = HttpResponse.extractLengthFromRange(range);
        // The length parsed from Range must equal size, e.g. 1000 for a 1000-byte file.
        if (rangeSize != size)
            throw new VimeoException(String.format("Verification range %d does not match file length %d.", rangeSize, size));
    }

    @Override
    public String completeUpload(UploadTicket ticket) throws Exception {
        // completeUri is a path, appended to apiUrl. The DELETE closes the ticket, and the
        // Location header of the reply is returned as the new video's address.
        String url = endPoint(ticket.completeUri);
        HttpRequest request = new HttpRequest(Verb.DELETE, url);
        request.setHeader("User-Agent", userAgent);
        request.setHeader("Accept", acceptVimeoJson);
        request.setHeader("Authorization", "Bearer " + accessToken);

        HttpResponse response = request.getResponse();
        int responseCode = response.getResponseCode();
        log.d("Response code: %d", responseCode);
        return response.getHeader("Location");
    }

    @Override
    public void modifyVideoMetaData(String videoUri, String name, VideoLicense license, VideoPrivacy privacy, String password) throws Exception {
        // The put helper skips nulls and stores license and privacy by their toString values.
        JSONObject jsonObject = new JSONObject();
        put(jsonObject, "name", name);
        put(jsonObject, "license", license);
        // Null or Default privacy leaves out the whole privacy object.
        if (privacy != null && privacy != VideoPrivacy.Default) {
            JSONObject jsonPrivacy = new JSONObject();
            put(jsonPrivacy, "view", privacy);
            jsonObject.put("privacy", jsonPrivacy);
        }
        put(jsonObject, "password", password);

        String body = jsonObject.toString();
        String url = endPoint(videoUri);
        HttpRequest request = new HttpRequest(Verb.PATCH, url);
        request.setHeader("User-Agent", userAgent);
        request.setHeader("Accept", acceptVimeoJson);
        request.setHeader("Authorization", "Bearer " + accessToken);
        request.setHeader("Content-Type", "application/json");
        // The length counts UTF-8 bytes, not characters, so "é" counts as 2 and non-ASCII names
        // fit the declared length.
        request.setFixedLengthStreamingMode(body.getBytes(UTF8).length);
        request.write(body);

        HttpResponse response = request.getResponse();
        int responseCode = response.getResponseCode();
        log.d("Response code: %d", responseCode);
        // Any reply other than 200 is treated as failure.
        if (responseCode != 200)
            throw new VimeoException("Modification response code invalid: " + responseCode);
    }

    /**
     * Null values are left out of the object rather than written as JSON null.
     */
    private static void put(JSONObject jsonObject, String key, Object value) throws JSONException {
        if (value != null)
            jsonObject.put(key, value.toString());
    }
}
