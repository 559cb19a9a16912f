/*
 * Stands in for the Vimeo API without any network. Tickets get a generated GUID, and a static map
 * keyed by that URI records simulated upload progress, which getUploadResumeState reads back and
 * uploadVideo advances in ten one-second steps. Authorisation hands out a fixed token, and
 * metadata and verification calls do nothing.
 */
package net.bravavik.vimeoshim;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.bravavik.library.HexCoder;
import net.bravavik.library.Strings;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.thread.Postal;
import net.bravavik.vimeouploader.UploadJobManager;

public final class MockVimeoShim implements IVimeoShim {
  /**
   * Null, so createAuthorisationUri offers no URI; handleMissingAuthUri stores the fixed token
   * directly instead.
   */
  private static final String MockAuthorisationUri = null;
  private static final String MockRequestToken = "1234";
  
  /**
   * Static, so progress is shared by all instances; keyed by ticket URI, valued in bytes sent so
   * far.
   */
  private static final Map<String,Long> mapUriProgress = new HashMap<String,Long>();

  /**
   * Number of one-second steps a full simulated upload takes.
   */
  private static final int MockUploadTimeSeconds = 10;

  private final Logs log = new Logs(new ShimLogContext());
  
  public MockVimeoShim(final String clientId_, final String clientSecret_,final String accessToken_,final String redirectUri_) {
    Strings.denull(clientId_);
    Strings.denull(clientSecret_);
    Strings.denull(accessToken_);
    Strings.denull(redirectUri_);
  }

  @Override
  public String createAuthorisationUri(final String clientId_, final Iterable<AccessScope> desiredScopes_, final String state_) { return MockAuthorisationUri; }
  
  @Override
  public void handleMissingAuthUri(final Context context_) {
    // UploadJobManager must be initialised before its instance and prefs are reached.
    UploadJobManager.initialize(context_);
    UploadJobManager.instance.prefs.setToken(MockRequestToken);
  }
  
  @Override
  public String requestToken(final String accessCode_, final Uri uri_, final String clientSecret_) { return MockRequestToken; }
  
  @Override
  public long getUploadResumeState(final UploadTicket ticket_) throws Exception {
    // A ticket not issued by getUploadTicket has no entry and reports 0.
    Long progr = mapUriProgress.get(ticket_.uri);
    return (progr == null ? 0 : progr);
  }
  
  @Override
  public UploadTicket getUploadTicket(final boolean devMode_, final boolean staff_) throws Exception {
    String guidString = HexCoder.guid();
    // Seeding 0 lets getUploadResumeState and uploadVideo recognise this ticket.
    mapUriProgress.put(guidString, 0L);
    // The GUID fills every string field, so uri and id match; free and maximum space are set as
    // large as possible.
    return new UploadTicket(guidString, guidString, guidString, guidString, guidString, Integer.MAX_VALUE, Integer.MAX_VALUE);
  }
  
  @Override
  public void uploadVideo(final File videoFile_,final UploadTicket ticket_,final long lastResumePosition_) throws Exception
  {
    Long currentProgress = mapUriProgress.get(ticket_.uri);
    // An unknown ticket returns at once without simulating anything.
    if (currentProgress != null) {
      final long totalSize = videoFile_.length();
      // Maps the resume byte offset to a starting step, e.g. 450 of 1000 bytes gives 4500 / 1000 =
      // 4, so steps 4 through 9 run. A zero-length file makes this long division throw
      // ArithmeticException.
      int chunk = (int)((lastResumePosition_ * MockUploadTimeSeconds) / totalSize);
      long timer = System.currentTimeMillis();
      while (chunk < MockUploadTimeSeconds) {
        // Progress is stored at the start of each step, so the last recorded value is nine tenths
        // of the file, e.g. 900 of 1000.
        currentProgress = (chunk * totalSize) / MockUploadTimeSeconds;
        mapUriProgress.put(ticket_.uri, currentProgress);
        
        long currentTimer = System.currentTimeMillis();
        
        // Logs the milliseconds since the previous step; the first step shows about 0.
        log.e("Time: %d, URI: %s", (currentTimer - timer), ticket_.uri);
        
        timer = currentTimer;
        
        Postal.sleep(1000);
        
        chunk++;
      }
    }
  }
  
  @Override
  public String completeUpload(final UploadTicket ticket_) throws Exception
  {
    // Returns the ticket URI, which here is the generated GUID.
    return ticket_.uri;
  }
  
  @Override
  public void modifyVideoMetaData(final String videoUri_, final String title_, final VideoLicense license_, final VideoPrivacy privacy_, final String description_) throws Exception { }
  
  @Override
  public void verifyUpload(final long videoSizeBytes_, final UploadTicket ticket_) throws Exception { }
  
  /**
   * Inner log context with no extra data, used only to build this class's Logs.
   */
  class ShimLogContext extends LogsContext {
    public ShimLogContext() { }
  }
}
