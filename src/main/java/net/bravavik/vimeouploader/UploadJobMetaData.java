/*
 * Job meta data that also carries the upload ticket for its file. The ticket is guarded by the
 * object's monitor, so a ticket set on one thread is seen by readers on another.
 */
package net.bravavik.vimeouploader;

import net.bravavik.library.FileParts;
import net.bravavik.library.thread.JobMetaData;
import net.bravavik.vimeoshim.UploadTicket;

/** Extends the meta data class to take in additional info for the upload ticket.
  */
public final class UploadJobMetaData extends JobMetaData<UploadResult> {

    // =============================================================================================
    // MEMBERS:
    // =============================================================================================

    private UploadTicket ticket;

    // =============================================================================================
    // INTERFACE:
    // =============================================================================================

    public UploadJobMetaData(FileParts fileParts, String timeStamp) {
        super(fileParts, timeStamp);
    }

    // ---------------------------------------------------------------------

    public void setUploadTicket(UploadTicket ticket) {
        // Locking on this object pairs with the getter so ticket writes and reads are ordered; any
        // other code that synchronizes on the same object is excluded while either runs.
        synchronized(this) {
            this.ticket = ticket;
        }
    }

    // ---------------------------------------------------------------------

    public UploadTicket getUploadTicket() {
        synchronized(this) {
            return ticket;
        }
    }
}
