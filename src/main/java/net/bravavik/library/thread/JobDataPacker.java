/*
 * Saves a list of job meta data, with an optional processing timestamp, as one JSON object in a
 * fixed file under filesDir, and reads it back. storeMetaData builds an object with "version", the
 * optional "processingTimestamp" and an "array" produced by the store, then writes its text
 * through FS.write. loadMetaData parses that same shape and fills both Out holders. Errors are
 * logged, not thrown: a failed store returns false, and a failed load falls back to a null
 * timestamp and an empty list.
 */
package net.bravavik.library.thread;

import java.io.File;

import net.bravavik.library.FS;
import net.bravavik.library.Strings;
import net.bravavik.library.functional.FirmList;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.logging.NoLogs;
import net.bravavik.library.outtypes.Out;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for abstracting the task of saving and restoring jobs data.
 */
public final class JobDataPacker<TResult, TMetaData extends JobMetaData<TResult>> {

    //region Logging

    class PackerLogContext extends LogsContext {}

    private final Logs log = new NoLogs(new PackerLogContext());

    //endregion

    //region Constants

    private static final int version = 2;
    /**
     * Both methods resolve this same name inside filesDir, so a load reads what the last store
     * wrote.
     */
    private static final String metaDataFileName = "UploadData";

    //endregion

    //region Fields

    private final File filesDir;
    private final JobMetaDataStorage<TResult, TMetaData> store;

    //endregion

    //region Constructors

    public JobDataPacker(File filesDir, JobMetaDataStorage<TResult, TMetaData> store) {
        this.filesDir = filesDir;
        this.store = store;
    }

    //endregion

    //region Public Methods

    public boolean storeMetaData(String processingTimestamp, FirmList<TMetaData> list
    ) {
        // A null list writes nothing and reports failure, leaving any existing file untouched.
        if (list == null) {
            return false;
        }
        boolean success = false;
        try {
            log.d("Translating objects to JSON string.");
            JSONObject jObj = new JSONObject();
            jObj.put("version", version);
            // When the timestamp is empty the key is omitted, so a later load yields null for it.
            if (!Strings.isEmpty(processingTimestamp)) {
                jObj.put("processingTimestamp", processingTimestamp);
            }
            jObj.put("array", store.toJson(list));
            String fileContent = jObj.toString();

            log.d("Creating file object.");
            File dataFile = new File(filesDir, metaDataFileName);

            log.d("Writing to file \"%s\".", dataFile);
            FS.write(dataFile, fileContent);
            log.d("Completed writing to file.");
            // Set only after the write returns, so an exception during conversion or writing
            // leaves the result false.
            success = true;
        } catch (Exception exc) {
            log.e("Couldn't create data file.");
            log.e(exc.toString());
        }
        return success;
    }

    public void loadMetaData(Out<String> processingTimestamp, Out<FirmList<TMetaData>> list) {
        try {
            // Check to see if there is a state file with data in it.
            File dataFile = new File(filesDir, metaDataFileName);

            log.d("Reading from file \"%s\".", dataFile);
            String fileContent = null;
            // A missing file leaves fileContent null, which takes the same branch as an empty
            // file.
            if (dataFile.exists()) { fileContent = FS.read(dataFile); }
            if (fileContent != null && fileContent.length() != 0) {
                // The state file holds a JSON object with an array of meta data objects.
                log.d("Converting JSON string to objects.");
                JSONObject jObj = new JSONObject(fileContent);
                if (jObj.has("processingTimestamp")) {
                    processingTimestamp.setValue(jObj.getString("processingTimestamp"));
                }
                else {
                    processingTimestamp.setValue(null);
                }
                // getJSONArray throws when "array" is absent, which lands in the catch below.
                JSONArray array = jObj.getJSONArray("array");
                list.setValue(store.fromJson(array));
                log.d("Loaded %d meta data items.", list.getValue().size);
            }
            else { // A missing or empty file results in the initialized state.
                processingTimestamp.setValue(null);
                list.setValue(new FirmList<TMetaData>());
            }
        } catch (Exception exc) {
            log.e("Couldn't load data file. %s");
            log.e(exc.toString());
            // Resetting both outputs here also clears a timestamp already set before parsing of
            // the array failed.
            processingTimestamp.setValue(null);
            list.setValue(new FirmList<TMetaData>());
        }
    }

    //endregion
}
