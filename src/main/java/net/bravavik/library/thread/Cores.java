package net.bravavik.library.thread;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import net.bravavik.library.lazy.LazyInt;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

/**
 * Cores - A library for learning about the CPU cores of the current device.
 */
public final class Cores {

    //region Logging

    final static class CoresLogContext extends LogsContext {}

    static private Logs log = new Logs(new CoresLogContext());

    //endregion

    //region Fields

    private static final LazyInt mNumberOfCores = new CoreCountLazy();

    //endregion Fields

    //region Public methods

    public static final int numberOfCores() {
        return mNumberOfCores.get();
    }

    //endregion Public methods

    //region Internal methods

    Cores() {
    }

    //endregion Internal methods

    //region Internal Classes

    private static final class CoreCountLazy extends LazyInt {

        private final FileFilter mCpuFilter = new CpuDirectoryFilter();

        /**
         * Evaluate the core count.
         *
         * @return The number of CPU cores detected.
         */
        @Override
        protected int evaluate() {
            final int coreCount;
            try {
                // listFiles returns null when the directory cannot be read, so .length throws and
                // the catch reports 1 core. A readable directory with no matching entries yields
                // 0, which is returned as is.
                coreCount = new File("/sys/devices/system/cpu/").listFiles(mCpuFilter).length;
            } catch (Exception e) {
                log.w("Failed to discover CPU cores count. Defaulting to 1 core.");
                log.w("%s: %s", e.getClass().getName(), e.getMessage());
                return 1;
            }
            return coreCount;
        }

        private class CpuDirectoryFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Pattern.matches must match the whole name, so "cpu0" and "cpu12" count while
                // "cpufreq" and "cpuidle" do not.
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        }

    }

    //endregion Internal Classes

}
