package net.bravavik.vimeoshim;

/**
 * A video's Creative Commons licence; toString gives the API's licence code.
 */
public enum VideoLicense {
  Attribution("by"),
  AttributionShareAlike("by-sa"),
  AttributionNoDerivatives("by-nd"),
  AttributionNonCommercial("by-nc"),
  AttributionNonCommercialShareAlike("by-nc-sa"),
  AttributionNonCommercialNoDerivatives("by-nc-nd"),
  PublicDomain("cc0");

  private final String code;

  VideoLicense(final String code_) {
    code = code_;
  }

  @Override
  public String toString() {
    return code;
  }
}
