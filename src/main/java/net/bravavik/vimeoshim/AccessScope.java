package net.bravavik.vimeoshim;

/**
 * The API's access scopes; toString gives the scope's word as the API takes it.
 */
public enum AccessScope {
  Public("public"),
  Private("private"),
  Edit("edit"),
  Upload("upload");

  private final String word;

  AccessScope(final String word_) {
    word = word_;
  }

  @Override
  public String toString() {
    return word;
  }
}
