package net.bravavik.vimeoshim;

import net.bravavik.vimeouploader._RunMode;

/**
 * A constant-free enum, so it acts purely as a static factory.
 */
public enum VimeoFactory {
  ;
  
  public static IVimeoShim createShim(final String clientId_, final String clientSecret_, final String accessToken_, final String userAgent_) {
    // A developer's fake run simulates the API.
    return _RunMode.isFakeMode()
        ? new MockVimeoShim(clientId_, clientSecret_, accessToken_, userAgent_)
        : new VimeoShim(clientId_, clientSecret_, accessToken_, userAgent_);
  }
  
  /**
   * Starting OAuth needs only the client id. Secret, token and user agent are null.
   */
  public static IVimeoShim createShimForOAuthEntry(final String clientId_) {
    return createShim(clientId_, null, null, null);
  }
  
  /**
   * The OAuth return step adds the secret and user agent, but the access token is still null.
   */
  public static IVimeoShim createShimForOAuthReturn(final String clientId_, final String clientSecret_, final String userAgent_) {
    return createShim(clientId_, clientSecret_, null, userAgent_);
  }
}
