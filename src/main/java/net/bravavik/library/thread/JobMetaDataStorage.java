package net.bravavik.library.thread;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;
import com.googlecode.totallylazy.numbers.Numbers;

import net.bravavik.library.FileParts;
import net.bravavik.library.functional.FirmList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for abstracting the task of storing and of initializing jobs.
 * Here the conversion between meta data objects and JSONObjects is implemented.
 */
public abstract class JobMetaDataStorage<TResult, TMetaData extends JobMetaData<TResult>> {

    public JSONArray toJson(FirmList<TMetaData> metaDataSequence)
        throws JSONException
    {

        Sequence<JSONObject> jobs = Sequences.sequence(metaDataSequence)
            .map(new MetaDataToJsonCallable());

        return new JSONArray(jobs.toArray(JSONObject.class));
    }

    public FirmList<TMetaData> fromJson(JSONArray arrayJson)
    {
        FirmList<TMetaData> list;
        // Numbers.range includes its end point, so an empty array must be handled here, where the
        // end would be -1. For a length of 3 the indices are 0, 1 and 2.
        if (arrayJson == null || arrayJson.length() == 0) {
            list = new FirmList<TMetaData>();
        }
        else {
            // Create the stream that starts at 0 and increases by 1 until it is the
            // last index position (array.length() - 1).
            Sequence<TMetaData> sequence = Numbers
                .range(0, arrayJson.length() - 1)
                .map(new MetaDataFromJsonCallable(arrayJson))
                ;
            list = new FirmList<TMetaData>(sequence);
        }
        return list;
    }

    /**
     * These methods let implementations write and read additional properties of the meta data.
     */
    abstract protected void toJsonCustom(JSONObject jObj, TMetaData metaData) throws JSONException;

    abstract protected void fromJsonCustom(JSONObject jObj, TMetaData metaData) throws JSONException;

    /**
     * Creates a meta data object that extends the JobMetaData abstract class.
     */
    abstract protected TMetaData metaDataCreator(FileParts fileParts, String timeStamp);

    //region Internal Callable Classes

    @SuppressWarnings("unchecked")
    class MetaDataToJsonCallable implements Callable1<TMetaData, JSONObject> {

        @Override
        public JSONObject call(TMetaData metaData) throws Exception {
            JSONObject jObj = new JSONObject()
                .put("fileName", metaData.fileParts.name)
                .put("folderPath", metaData.fileParts.folder)
                .put("creationTimeStamp", metaData.getTimeStamp())
            ;

            // Successful jobs report 1.0 here, so they are written as 10000.
            double bytesCompleted = metaData.getProgressDone();
            if (bytesCompleted > 0.0) {
                // The progress fraction is stored as whole ten-thousandths and truncated. For
                // example, 0.4567 becomes 4567 and 0.12345 becomes 1234. Zero progress writes no
                // key.
                jObj.put("progressComplete", (int)(bytesCompleted * 10000.0));
            }

            // Call the implementation-specific routine to write out additional properties
            toJsonCustom(jObj, metaData);

            return jObj;
        }
    }

    class MetaDataFromJsonCallable implements Callable1<Number, TMetaData> {

        MetaDataFromJsonCallable(JSONArray array) {
            this.array = array;
        }

        @Override
        public TMetaData call(Number index) throws Exception {
            int i = index.intValue();
            JSONObject jObj = array.getJSONObject(i);
            FileParts fp = new FileParts(
                jObj.getString("fileName"),
                jObj.getString("folderPath")
            );
            String creationTimeStamp = jObj.getString("creationTimeStamp");
            // The subclass creates the object from the path and timestamp. Progress and then the
            // custom fields are applied to it afterwards.
            TMetaData metaData = metaDataCreator(fp, creationTimeStamp);

            if (jObj.has("progressComplete")) {
                int bytesComplete = jObj.getInt("progressComplete");
                // This reverses the stored value, so 4567 becomes 0.4567. A missing key leaves the
                // progress at 0.0.
                metaData.setProgressDone(bytesComplete / 10000.0);
            }

            // Call the implementation-specific routine to load additional properties
            fromJsonCustom(jObj, metaData);

            return metaData;
        }

        private final JSONArray array;
    }

    //endregion

    //region Fields

    private double maxProgress = 10000.0;

    //endregion
}
