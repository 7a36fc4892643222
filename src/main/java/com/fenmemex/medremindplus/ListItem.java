package com.fenmemex.medremindplus;

/**
 * One row of a list screen: a ticket, an upcoming alarm time, a history entry or a pill. The type
 * string picks the row's icon, and created and modified are the times the lists sort by.
 */
public class ListItem {

    private final int id;
    private final String name;
    private final String type;
    private final boolean status;
    private final long created;
    private final long modified;
    private final String text;

    public ListItem(int id, String name, String type, boolean status, long created, long modified, String text) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.status = status;
        this.created = created;
        this.modified = modified;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isStatus() {
        return status;
    }

    public long getCreated() {
        return created;
    }

    public long getModified() {
        return modified;
    }

    public String getText() {
        return text;
    }
}
