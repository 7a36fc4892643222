/*
 * Holds one history entry linked to a ticket. The constructor fixes its ID, ticket ID and creation
 * time, and addHistoryDetail fills the name, details, comments, status, responded flag and
 * modification time in one call. FragmentRecords shows the creation time as the scheduled time and
 * the modification time as the response time, and picks the row icon from the status.
 */
package com.fenmemex.medremindplus;

class History {
    private int HistoryID;
    private int TicketID;
    private String HistoryName;
    private String HistoryDetails;
    private String HistoryComments; // Comments
    private boolean booleanStatus; // History Status
    private boolean booleanResponded;
    /**
     * Times are in milliseconds, since FragmentRecords passes them to Calendar.setTimeInMillis.
     */
    private long longCreated;
    private long longModified;

    public History(int historyId, int ticketId, long created) {
        this.setHistoryID(historyId);
        this.setTicketID(ticketId);
        this.setLongCreated(created);
    }

    /**
     * Until this is called, the text fields are null, both flags are false and the modification
     * time is 0.
     */
    public void addHistoryDetail(String historyName, String historyDetails, long modified, boolean status, boolean responded, String historyComments) {
        this.setHistoryName(historyName);
        this.setHistoryDetails(historyDetails);
        this.setLongModified(modified);
        this.setBooleanStatus(status);
        this.setBooleanResponded(responded);
        this.setHistoryComments(historyComments);
    }

    public int getHistoryID() {
        return HistoryID;
    }

    /**
     * Private, so the ID can only be set through the constructor.
     */
    private void setHistoryID(int historyID) {
        HistoryID = historyID;
    }

    public boolean isBooleanStatus() {
        return booleanStatus;
    }

    public void setBooleanStatus(boolean booleanStatus) {
        this.booleanStatus = booleanStatus;
    }

    public long getLongCreated() {
        return longCreated;
    }

    public void setLongCreated(long longCreated) {
        this.longCreated = longCreated;
    }

    public long getLongModified() {
        return longModified;
    }

    public void setLongModified(long longModified) {
        this.longModified = longModified;
    }

    public String getHistoryName() {
        return HistoryName;
    }

    public void setHistoryName(String historyName) {
        HistoryName = historyName;
    }

    public String getHistoryDetails() {
        return HistoryDetails;
    }

    public void setHistoryDetails(String historyDetails) {
        HistoryDetails = historyDetails;
    }

    public String getHistoryComments() {
        return HistoryComments;
    }

    public void setHistoryComments(String historyComments) {
        HistoryComments = historyComments;
    }

    public int getTicketID() {
        return TicketID;
    }

    public void setTicketID(int ticketID) {
        TicketID = ticketID;
    }

    public void setBooleanResponded(boolean booleanResponded) {
        this.booleanResponded = booleanResponded;
    }

    public boolean isBooleanResponded() {
        return this.booleanResponded;
    }
}
