/*
 * Holds one person's ID, status flag, created and modified times, contact details and four nested
 * record lists, and is the object PTDatabase converts to and from JSON with Gson. The ID is fixed
 * by the constructor and the contact fields can be set only together through PersonAddDetail,
 * while status, timestamps and the lists have public setters that PTDatabase uses when it stamps
 * or replaces a person's records.
 */
package com.fenmemex.medremindplus;

import java.util.ArrayList;

public class Person {

    /**
     * Gson uses these field names as the JSON keys, so renaming any field leaves its previously
     * stored value unread.
     */
    private int PersonID;
    private boolean booleanStatus;
    private long longCreated;
    private long longModified;
    private String stringPersonName;
    private String stringPersonSocialID;
    private String stringPhone;
    private String stringEmail;
    private String stringDetails;
    private String stringAddress;
    /**
     * The empty lists apply to objects built with the constructor. Lacking a no-argument
     * constructor, Gson creates instances without running field initializers, so a list absent
     * from the stored JSON reads back as null, which PTDatabase checks for.
     */
    private ArrayList<Ticket> TicketList = new ArrayList<>();
    private ArrayList<Alarm> AlarmList = new ArrayList<>();
    private ArrayList<Pill> PillList = new ArrayList<>();
    private ArrayList<History> HistoryList = new ArrayList<>();

    public Person(int PersonID) {
        setPersonID(PersonID);
    }


    /**
     * Each argument overwrites its field, null included; note that the address comes third, ahead
     * of phone and email.
     */
    public void PersonAddDetail(String stringPersonName, String stringPersonSocialID, String stringAddress, String stringPhone, String stringEmail, String stringDetails) {
        setStringPersonName(stringPersonName);
        setStringPersonSocialID(stringPersonSocialID);
        setStringAddress(stringAddress);
        setStringPhone(stringPhone);
        setStringEmail(stringEmail);
        setStringDetails(stringDetails);
    }

    public int getPersonID() {
        return PersonID;
    }

    private void setPersonID(int PersonID) {
        this.PersonID = PersonID;
    }

    /**
     * PTDatabase.getUnarchivedArrayListPerson keeps only people for whom this returns true.
     */
    public boolean getStatus() {
        return booleanStatus;
    }

    public void setStatus(boolean Status) {
        this.booleanStatus = Status;
    }

    public long getCreated() {
        return longCreated;
    }

    public void setCreated(long Created) {
        this.longCreated = Created;
    }

    public long getModified() {
        return longModified;
    }

    public void setModified(long Modified) {
        this.longModified = Modified;
    }

    public String getStringPersonName() {
        return stringPersonName;
    }

    private void setStringPersonName(String stringPersonName) {
        this.stringPersonName = stringPersonName;
    }

    public String getStringPersonSocialID() {
        return stringPersonSocialID;
    }

    private void setStringPersonSocialID(String stringPersonSocialID) {
        this.stringPersonSocialID = stringPersonSocialID;
    }

    public String getStringPhone() {
        return stringPhone;
    }

    private void setStringPhone(String stringPhone) {
        this.stringPhone = stringPhone;
    }

    public String getStringEmail() {
        return stringEmail;
    }

    private void setStringEmail(String stringEmail) {
        this.stringEmail = stringEmail;
    }

    public String getStringDetails() {
        return stringDetails;
    }

    private void setStringDetails(String stringDetails) {
        this.stringDetails = stringDetails;
    }

    /**
     * Returns the stored list itself, so edits to it change this object directly, as the
     * PTDatabase record methods rely on.
     */
    public ArrayList<Ticket> getArrayListTicket() {
        return TicketList;
    }

    public void setArrayListTicket(ArrayList<Ticket> TicketList) {
        this.TicketList = TicketList;
    }

    public String getStringAddress() {
        return stringAddress;
    }

    private void setStringAddress(String stringAddress) {
        this.stringAddress = stringAddress;
    }

    public ArrayList<Alarm> getArrayListAlarm() {
        return AlarmList;
    }

    public void setArrayListAlarm(ArrayList<Alarm> AlarmList) {
        this.AlarmList = AlarmList;
    }

    public ArrayList<History> getArrayListHistory() {
        return HistoryList;
    }

    public void setArrayListHistory(ArrayList<History> HistoryList) {
        this.HistoryList = HistoryList;
    }

    public ArrayList<Pill> getArrayListPill() {
        return PillList;
    }

    public void setArrayListPill(ArrayList<Pill> PillList) {
        this.PillList = PillList;
    }
}
