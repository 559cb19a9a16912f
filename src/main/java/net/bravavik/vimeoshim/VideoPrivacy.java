package net.bravavik.vimeoshim;

/**
 * Who may view a video; toString gives the API's privacy view value. Default leaves the
 * account's own setting, so no value is sent for it.
 */
public enum VideoPrivacy {
  Default("default"),
  Anybody("anybody"),
  Nobody("nobody"),
  Contacts("contacts"),
  Users("users"),
  Password("password"),
  Unlisted("unlisted"),
  Disable("disable");

  private final String value;

  VideoPrivacy(final String value_) {
    value = value_;
  }

  @Override
  public String toString() {
    return value;
  }

  /** The privacy whose value is given, or null for an unknown value. */
  public static VideoPrivacy parse(final String value_) {
    for (final VideoPrivacy privacy : values()) {
      if (privacy.value.equals(value_)) {
        return privacy;
      }
    }
    return null;
  }
}
