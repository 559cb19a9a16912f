/*
 * Contract for talking to Vimeo: building an OAuth authorisation URI and exchanging an access code
 * for a token, then uploading a video against an UploadTicket. The upload methods all take the
 * ticket that getUploadTicket returns, and uploadVideo takes a resume position that
 * getUploadResumeState reports for that same ticket.
 */
package net.bravavik.vimeoshim;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public interface IVimeoShim {
  public String createAuthorisationUri(final String clientId, final Iterable<AccessScope> desiredScopes, final String state);
  
  public void handleMissingAuthUri(final Context context);
  
  public String requestToken(final String accessCode, final Uri uri, final String clientSecret);
  
  /**
   * Reports how far an earlier upload for this ticket got, as the position uploadVideo can resume
   * from.
   */
  public long getUploadResumeState(final UploadTicket ticket) throws Exception;
  
  public UploadTicket getUploadTicket(final boolean devMode, final boolean staff) throws Exception;
  
  /**
   * lastResumePosition lets an interrupted upload continue rather than restart.
   */
  public void uploadVideo(final File videoFile, final UploadTicket ticket, final long lastResumePosition) throws Exception;
  
  public String completeUpload(final UploadTicket ticket) throws Exception;
  
  public void modifyVideoMetaData(final String videoUri, final String title, final VideoLicense license, final VideoPrivacy privacy, final String description) throws Exception;
  
  public void verifyUpload(final long filesize, final UploadTicket ticket) throws Exception;
}
