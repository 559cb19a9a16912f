package net.bravavik.vimeouploader;

/** A developer's run mode: with the system property "vimeouploader.fakemode" set to true,
  * uploads are simulated by MockVimeoShim and the timings below are shortened. Off otherwise.
  */
public final class _RunMode {

    private static final FakeData fakeData = new FakeData();

    private _RunMode() {
    }

    public static boolean isFakeMode() {
        return Boolean.getBoolean("vimeouploader.fakemode");
    }

    public static FakeData getFakeData() {
        return fakeData;
    }

    /** The values a fake run uses in place of the real ones. */
    public static final class FakeData {

        public int getTaskListRepeatDelaySeconds() {
            return 10;
        }

        public boolean getDoesScheduleOffResetTimeWindow() {
            return true;
        }

        public int getUploadTimeSeconds() {
            return 4;
        }

        /** A fake upload of a file whose name holds "fail" fails. */
        public boolean shouldFail(String name) {
            return name.toLowerCase().contains("fail");
        }
    }
}
