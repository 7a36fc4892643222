/*
 * Holds one record owned by a person, identified by PersonID and classified by TicketType. The
 * four add…Detail methods each fill one group of fields: contact, appointment, investigation or
 * medication. Every one of them also rewrites TicketName and MedNotes. The appointment,
 * investigation and medication methods share the MedStartdate and MedEnddate pair, so the last of
 * those called decides both dates. Status, Created and Modified can be set through public setters,
 * but many other setters are private, so those fields change only through the constructor or the
 * add…Detail methods.
 */
package com.fenmemex.medremindplus;

public class Ticket {

	/**
	 * TicketID, TicketType and PersonID are assigned only in the constructor, because their
	 * setters are private, so they cannot change afterwards.
	 */
	private int TicketID;
	private String TicketName;
        private String ContPhone1;
        private String ContPhone2;
        private String ContEmail;
        private String ContAddress;
        private String ContNotes;
        private String AppPerson;
        private String AppAddress;
        private long AppTime;
        private String AppNotes;
        private String InvReason;
        private String InvAddress;
        private long InvTime;
        private String InvNotes;
        /**
         * These two dates are written by addAppDetail, addInvDetail, addMedDetail and the public
         * setters, so whichever ran last owns them.
         */
        private long MedStartdate;
        private long MedEnddate;
        private String MedSymp;
        private String MedNotes;
	private String TicketType;
	private int PersonID;
	/**
	 * Stays false until setStatus is called, so false may mean either "never set" or "set to
	 * false".
	 */
	private boolean booleanStatus;
	private long longCreated;
        private long longModified;
        
    /**
     * Every other field stays null or 0 until an add…Detail method or a public setter fills it.
     */
    public Ticket(int TicketID, String TicketType, int PersonID ){
    	setTicketID(TicketID);
    	setTicketType(TicketType);
    	setPersonID(PersonID);
    } 
    
    /**
     * Sets the name and the four contact fields together. A second call overwrites all of them,
     * including with null arguments.
     */
    public void addContactDetail(String TicketName, String ContPhone1, String ContPhone2, String ContEmail, String ContAddress, String ContNotes){
    	setTicketName(TicketName);
    	setContPhone1(ContPhone1);
    	setContPhone2(ContPhone2);
    	setContEmail(ContEmail);
    	setContAddress(ContAddress);
    	setMedNotes(ContNotes);
    }
    
    /**
     * Sets the appointment person and address and the shared date range. Calling it after
     * addMedDetail or addInvDetail replaces the dates those methods stored.
     */
    public void addAppDetail(String TicketName, String AppPerson, String AppAddress, long MedStartdate, long MedEnddate, String AppNotes){
        setTicketName(TicketName);
        setAppPerson(AppPerson);     
        setAppAddress(AppAddress); 
        setMedStartdate(MedStartdate);
        setMedEnddate(MedEnddate);
        setMedNotes(AppNotes); 
    }
    
    /**
     * Sets the investigation reason and address and the shared date range. Like addAppDetail, it
     * overwrites whatever dates were stored before.
     */
    public void addInvDetail(String TicketName, String InvReason, String InvAddress, long MedStartdate, long MedEnddate, String InvNotes){
        setTicketName(TicketName);
        setInvReason(InvReason);     
        setInvAddress(InvAddress); 
        setMedStartdate(MedStartdate);
        setMedEnddate(MedEnddate);
        setMedNotes(InvNotes); 
    }
    
    /**
     * Sets the symptoms along with the name, dates and notes. All four values replace earlier
     * ones, even when another add…Detail method wrote them.
     */
    public void addMedDetail(String TicketName, String MedSymp, long MedStartdate, long MedEnddate , String MedNotes){
        setTicketName(TicketName);   
        setMedSymp(MedSymp);
        setMedStartdate(MedStartdate);
        setMedEnddate(MedEnddate);
        setMedNotes(MedNotes); 
    }
    
    public int getTicketID() {
        return TicketID;
    }
    private void setTicketID(int TicketID) {
        this.TicketID = TicketID;
    }
    public String getTicketName() {
        return TicketName;
    }
    /**
     * Besides this public setter, every add…Detail method rewrites TicketName, so the most recent
     * writer wins.
     */
    public void setTicketName(String TicketName) {
        this.TicketName = TicketName;
    }
    public String getTicketType() {
        return TicketType;
    }
    private void setTicketType(String TicketType) {
        this.TicketType = TicketType;
    }
    public boolean getStatus() {
        return booleanStatus;
    }
    public void setStatus(boolean Status) {
        this.booleanStatus = Status;
    }
    public long getCreated() {
        return longCreated;
    }
    /**
     * The value is stored exactly as given. Nothing here updates Modified when other fields
     * change, so callers must set it themselves.
     */
    public void setCreated(long Created) {
        this.longCreated = Created;
    }
    public long getModified() {
        return longModified;
    }
    public void setModified(long Modified) {
        this.longModified = Modified;
    }

    public String getContPhone1() {
        return ContPhone1;
    }
    private void setContPhone1(String ContPhone1) {
        this.ContPhone1 = ContPhone1;
    }
    public String getContPhone2() {
        return ContPhone2;
    }
    private void setContPhone2(String ContPhone2) {
        this.ContPhone2 = ContPhone2;
    }
    public String getContEmail() {
        return ContEmail;
    }
    private void setContEmail(String ContEmail) {
        this.ContEmail = ContEmail;
    }
    public String getContAddress() {
        return ContAddress;
    }
    private void setContAddress(String ContAddress) {
        this.ContAddress = ContAddress;
    }
    public String getContNotes() {
        return ContNotes;
    }
    public String getAppPerson() {
        return AppPerson;
    }
    private void setAppPerson(String AppPerson) {
        this.AppPerson = AppPerson;
    }
    public String getAppAddress() {
        return AppAddress;
    }
    private void setAppAddress(String AppAddress) {
        this.AppAddress = AppAddress;
    }
    public String getAppNotes() {
        return AppNotes;
    }
    public String getInvReason() {
        return InvReason;
    }
    private void setInvReason(String InvReason) {
        this.InvReason = InvReason;
    }
    public String getInvAddress() {
        return InvAddress;
    }
    private void setInvAddress(String InvAddress) {
        this.InvAddress = InvAddress;
    }
    public String getInvNotes() {
        return InvNotes;
    }
    public long getMedStartdate() {
        return MedStartdate;
    }
    /**
     * The public date setters let a caller move the range without touching the other fields
     * written by the add…Detail methods.
     */
    public void setMedStartdate(long MedStartdate) {
        this.MedStartdate = MedStartdate;
    }
    public long getMedEnddate() {
        return MedEnddate;
    }
    public void setMedEnddate(long MedEnddate) {
        this.MedEnddate = MedEnddate;
    }
    public String getMedSymp() {
        return MedSymp;
    }
    private void setMedSymp(String MedSymp) {
        this.MedSymp = MedSymp;
    }
    public String getMedNotes() {
        return MedNotes;
    }
    /**
     * All four add…Detail methods call this private setter, so the last one called decides the
     * value that getMedNotes returns.
     */
    private void setMedNotes(String MedNotes) {
        this.MedNotes = MedNotes;
    }
    public int getPersonID() {
        return PersonID;
    }
    private void setPersonID(int PersonID) {
        this.PersonID = PersonID;
    }
    public long getAppTime() {
        return AppTime;
    }
    private void setAppTime(long AppTime) {
        this.AppTime = AppTime;
    }
    public long getInvTime() {
        return InvTime;
    }
    private void setInvTime(long InvTime) {
        this.InvTime = InvTime;
    }	
}
