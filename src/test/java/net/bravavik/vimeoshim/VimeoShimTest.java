/*
 * Checks VimeoShim against the local Vimeo API server that StandIn.get starts on first use and
 * hands back on every later call. token() runs the OAuth code exchange with a redirect whose state
 * matches. Each upload test then follows one call order: getUploadTicket, uploadVideo,
 * verifyUpload, completeUpload, and for metadata modifyVideoMetaData on the returned video URI.
 * Results are read from the server's own record of the video, so the asserts check what arrived
 * rather than what the shim reports.
 */
package net.bravavik.vimeoshim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vimeostandin.VimeoApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class VimeoShimTest {

    private static final String REDIRECT = "vimeo-test://oauthresponse";
    private VimeoApiStandIn server;

    @Before
    public void startStandIn() throws Exception {
        // StandIn.get also sets the vimeo.api.url system property to the server's address; later
        // calls return the same server.
        server = StandIn.get();
    }

    private static String token() {
        Uri redirect = Uri.parse(REDIRECT + "?code=abc&state=s1");
        // A shim with no token yet performs the exchange; code "abc" with state "s1" matching the
        // expected "s1" makes it succeed.
        return new VimeoShim("id", "secret", null, "agent").requestToken(REDIRECT, redirect, "s1");
    }

    private static File file(byte[] bytes) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    private static byte[] bytes(int count) {
        byte[] bytes = new byte[count];
        // Byte i is i * 7 cut to 8 bits, e.g. byte 40 is 280 - 256 = 24, so the content varies and
        // a shifted or lost part shows in the compare.
        for (int i = 0; i < count; i++) bytes[i] = (byte) (i * 7);
        return bytes;
    }

    @Test
    public void codeIsExchangedForAToken() {
        assertNotNull(token());
        // A redirect from a login this app did not start, or with no code, gives no token.
        VimeoShim shim = new VimeoShim("id", "secret", null, "agent");
        assertNull(shim.requestToken(REDIRECT, Uri.parse(REDIRECT + "?code=abc&state=other"), "s1"));
        assertNull(shim.requestToken(REDIRECT, Uri.parse(REDIRECT + "?state=s1"), "s1"));
        assertNull(shim.requestToken(REDIRECT, null, "s1"));
        // The two scopes are joined by a space in the scope query parameter of the authorisation
        // URI.
        String authorise = shim.createAuthorisationUri(REDIRECT, Arrays.asList(AccessScope.Public, AccessScope.Upload), "s1");
        assertEquals("public upload", Uri.parse(authorise).getQueryParameter("scope"));
    }

    @Test
    public void wholeUploadLeavesTheBytesAndMetadata() throws Exception {
        byte[] content = bytes(5000);
        VimeoShim shim = new VimeoShim("id", "secret", token(), "agent");
        UploadTicket ticket = shim.getUploadTicket(false, false);
        // The ticket carries the free space the server was started with, StandIn.FREE.
        assertEquals(StandIn.FREE, ticket.freeSpace);
        // A new ticket has nothing uploaded yet, so the resume offset is 0.
        assertEquals(0, shim.getUploadResumeState(ticket));
        File file = file(content);
        shim.uploadVideo(file, ticket, 0);
        shim.verifyUpload(file.length(), ticket);
        String uri = shim.completeUpload(ticket);
        // The name holds a non-ASCII letter and an apostrophe, so the asserts check both reach the
        // server unchanged.
        shim.modifyVideoMetaData(uri, "Jürgen's clip.mp4", null, VideoPrivacy.Password, "pw");

        VimeoApiStandIn.Video video = server.video(uri);
        assertArrayEquals(content, video.bytes);
        assertEquals("Jürgen's clip.mp4", video.name);
        assertEquals("password", video.privacy);
        assertEquals("pw", video.password);

        // Default privacy sends none.
        shim.modifyVideoMetaData(uri, "renamed", null, VideoPrivacy.Default, null);
        // No privacy is sent, so it stays "password" from before while the name is updated.
        assertEquals("password", video.privacy);
        assertEquals("renamed", video.name);
    }

    @Test
    public void uploadResumesFromTheServersOffset() throws Exception {
        byte[] content = bytes(3000);
        VimeoShim shim = new VimeoShim("id", "secret", token(), "agent");
        UploadTicket ticket = shim.getUploadTicket(false, false);
        // Only the first 1200 bytes are sent, as if an upload had been cut short.
        shim.uploadVideo(file(Arrays.copyOf(content, 1200)), ticket, 0);
        long offset = shim.getUploadResumeState(ticket);
        assertEquals(1200, offset);

        File whole = file(content);
        // The whole file is passed with the server's offset, and the compare of all 3000 bytes
        // checks the two parts joined with no gap or overlap.
        shim.uploadVideo(whole, ticket, offset);
        shim.verifyUpload(whole.length(), ticket);
        assertArrayEquals(content, server.video(shim.completeUpload(ticket)).bytes);
    }

    @Test
    public void verifyFailsWhenTheSizesDiffer() throws Exception {
        VimeoShim shim = new VimeoShim("id", "secret", token(), "agent");
        UploadTicket ticket = shim.getUploadTicket(false, false);
        shim.uploadVideo(file(bytes(100)), ticket, 0);
        try {
            // 101 against 100 uploaded bytes must throw VimeoException; reaching the next line
            // fails the test.
            shim.verifyUpload(101, ticket);
            throw new AssertionError("verified");
        } catch (VimeoException e) {
            // The message includes the size the server actually holds, 100.
            assertTrue(e.getMessage().contains("100"));
        }
    }

    @Test
    public void unknownTokenGivesNoTicket() throws Exception {
        // A token the server never issued gives a null ticket rather than an exception.
        assertNull(new VimeoShim("id", "secret", "never-issued", "agent").getUploadTicket(false, false));
        assertEquals(VideoPrivacy.Nobody, VideoPrivacy.parse("nobody"));
        // parse gives null for text that names no privacy value.
        assertNull(VideoPrivacy.parse("everyone"));
    }
}
