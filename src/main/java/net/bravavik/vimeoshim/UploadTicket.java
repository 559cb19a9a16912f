/*
 * Immutable record of an upload slot: its identifiers, upload links, completion URI and account
 * space figures, passed from getUploadTicket to the later upload calls.
 */
package net.bravavik.vimeoshim;

import net.bravavik.library.Strings;

public final class UploadTicket
{
  public final String id;
  public final String uri;
  public final String uploadLink;
  public final String uploadLinkSecure;
  public final String completeUri;

  /**
   * Two long fields; the mock fills both with Integer.MAX_VALUE.
   */
  public final long freeSpace;
  public final long maxSpace;
  
  public UploadTicket(final String id_,
                      final String uri_,
                      final String uploadLink_,
                      final String uploadLinkSecure_,
                      final String completeUri_,
                      final long freeSpace_,
                      final long maxSpace_)
  {
    // The first four strings go through Strings.denull, but completeUri is stored exactly as given
    // and may stay null.
    id = Strings.denull(id_);
    uri = Strings.denull(uri_);
    uploadLink = Strings.denull(uploadLink_);
    uploadLinkSecure = Strings.denull(uploadLinkSecure_);
    completeUri = completeUri_;
    
    freeSpace = freeSpace_;
    maxSpace = maxSpace_;
  }  
}
