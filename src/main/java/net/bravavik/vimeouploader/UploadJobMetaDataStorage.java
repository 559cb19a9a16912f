/*
 * Saves and restores the upload-specific parts of job meta data as JSON, beside what the base
 * storage class handles. metaDataCreator lets the base class build UploadJobMetaData instances.
 * toJsonCustom writes the ticket and the result id when present, and fromJsonCustom reads them
 * back, rebuilding the processing result from the stored id.
 */
package net.bravavik.vimeouploader;

import net.bravavik.library.FileParts;
import net.bravavik.library.thread.JobMetaDataStorage;
import net.bravavik.library.thread.JobProcessingResult;
import net.bravavik.vimeoshim.UploadTicket;

import org.json.JSONException;
import org.json.JSONObject;

/** Manages the storage of UploadJobMetaData.
  */
public final class UploadJobMetaDataStorage extends JobMetaDataStorage<UploadResult, UploadJobMetaData> {

    // =============================================================================================
    // PROTECTED METHODS
    // =============================================================================================

    @Override
    protected UploadJobMetaData metaDataCreator(FileParts fileParts, String timeStamp) {
        return new UploadJobMetaData(fileParts, timeStamp);
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    protected void toJsonCustom(JSONObject output, UploadJobMetaData metaData) throws JSONException {

        // Write upload ticket to JSON object.
        JSONObject jsonTicket = toJsonTicket(metaData.getUploadTicket());
        // A job with no ticket leaves the key absent rather than writing null, which
        // fromJsonCustom relies on through input.has.
        if (jsonTicket != null)
            output.put("ticket", jsonTicket);

        // Write any completion result to JSON object.
        if (metaData.getProcessingResult() != null)
            output.put("uploadResult", metaData.getProcessingResult().result.id);
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    protected void fromJsonCustom(JSONObject input, UploadJobMetaData metaData)
    throws JSONException {

        // Read upload ticket from JSON data.
        if (input.has("ticket"))
            metaData.setUploadTicket(fromJsonTicket(input.getJSONObject("ticket")));

        // Read any completion result from a JSON object.
        if (input.has("uploadResult")) {
            // Only the result id is stored, so the success flag is rebuilt from it: true for
            // UploadSuccessful and false for every other result.
            UploadResult result = UploadResult.fromId(input.getInt("uploadResult"));
            metaData.setProcessingResult(
                new JobProcessingResult<UploadResult>(result, result == UploadResult.UploadSuccessful));
        }
    }

    // =============================================================================================
    // STATIC PRIVATE METHODS
    // =============================================================================================

    private static JSONObject toJsonTicket(UploadTicket ticket) throws JSONException {

        // All seven ticket fields are written under the same keys fromJsonTicket reads; a null
        // ticket yields null so the caller can skip the key.
        return ticket == null ? null : new JSONObject()
            .put("id", ticket.id)
            .put("uri", ticket.uri)
            .put("uploadLink", ticket.uploadLink)
            .put("uploadLinkSecure", ticket.uploadLinkSecure)
            .put("completeUri", ticket.completeUri)
            .put("freeSpace", ticket.freeSpace)
            .put("maxSpace", ticket.maxSpace);
    }

    // ---------------------------------------------------------------------

    public static UploadTicket fromJsonTicket(JSONObject data) throws JSONException {

        // getString and getLong throw JSONException when a key is missing, so a stored ticket
        // lacking any one field fails the whole read.
        return data == null ? null :
            new UploadTicket(
                data.getString("id"),
                data.getString("uri"),
                data.getString("uploadLink"),
                data.getString("uploadLinkSecure"),
                data.getString("completeUri"),
                data.getLong("freeSpace"),
                data.getLong("maxSpace"));
    }
}
