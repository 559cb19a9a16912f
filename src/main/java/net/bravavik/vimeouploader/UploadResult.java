package net.bravavik.vimeouploader;

/** The outcome of one upload job. Each keeps a fixed numeric id, which is what is stored.
  */
public enum UploadResult {
    UploadSuccessful(0),
    NoFile(1),
    NoUploadToken(2),
    FileBiggerThanMaxSpace(3),
    FileBiggerThanFreeSpace(4),
    WebCallFailure(5),
    UploadingFailure(6),
    VerificationFailure(7);

    public final int id;

    UploadResult(int id) {
        this.id = id;
    }

    /** The result stored under the id, or null for an unknown id. */
    public static UploadResult fromId(int id) {
        for (UploadResult result : values()) {
            if (result.id == id) {
                return result;
            }
        }
        return null;
    }
}
