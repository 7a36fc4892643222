/*
 * Keeps every person, with their tickets, pills, alarms and history nested inside, as one
 * Gson-serialized JSON list under a single SharedPreferences key, and offers add, replace, upsert,
 * delete and lookup operations on it. Each operation reads and parses the whole list again,
 * changes it in memory and writes the whole list back, so nothing is cached between calls.
 * Operations on nested records load the owning person with getPerson, edit one of its lists, then
 * attach that list to a freshly loaded copy of the person and pass it to appendPerson, which
 * replaces the stored person by ID and saves. Most failures are caught and swallowed; the ticket,
 * pill and alarm methods that return a String give an empty string on success and the localized
 * failure text plus the exception message otherwise.
 */
package com.fenmemex.medremindplus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

class PTDatabase {
    /**
     * Fetched again from the context on every read and write rather than kept from the
     * constructor.
     */
    private SharedPreferences sharedPreferences;
    private final Context context;
    /**
     * Scratch lists for the record methods; each method reassigns its list from freshly loaded
     * data before reading it, so nothing left from an earlier call is used.
     */
    private ArrayList<Ticket> arrayListTicket;
    private ArrayList<Pill> arrayListPill;
    private ArrayList<Alarm> arrayListAlarm;
    private ArrayList<History> arrayListHistory;
    private ArrayList<Person> arrayListPerson;
    /**
     * One Gson instance does all parsing and serializing; Person's field names become the keys of
     * the stored JSON.
     */
    private final Gson gson = new Gson();

    /**
     * Only stores the context, which later opens the preferences file and supplies the localized
     * result texts.
     */
    public PTDatabase(Context context){
        this.context = context;
    }

    /**
     * Appends the person with created and modified set to the current time and saves the whole
     * list; the ID is not compared with stored ones, so a second person with an existing ID is
     * stored beside the first, and ID lookups then find only the earlier one.
     */
    public void addPerson(Person newPerson) {
        try {
            arrayListPerson = getArrayListPerson();

            // Gson returns null for the empty string stored before the first save, so the first
            // person starts a new list. Stored JSON that fails to parse also gives null; it is kept,
            // and nothing is added over it.
            if (arrayListPerson == null) {
                // If the read itself failed and returned null, isEmpty throws and the catch below
                // drops the add without saving.
                if (!getStringJsonfromSharedPreferences().isEmpty()) return;
                arrayListPerson = new ArrayList<>();
            }
            newPerson.setCreated(Calendar.getInstance().getTimeInMillis());
            newPerson.setModified(Calendar.getInstance().getTimeInMillis());
            arrayListPerson.add(newPerson);
            saveArrayListPerson(arrayListPerson);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the first stored person whose ID matches, at the same index, stamps a new modified
     * time and saves; with no match or nothing stored, nothing is written. Every nested-record
     * write ends here, so any change to a ticket, pill, alarm or history entry also refreshes the
     * person's modified time.
     */
    public void appendPerson(Person existingPerson) {
        try {
            arrayListPerson = getArrayListPerson();

            if (arrayListPerson != null) {
                for (int i = 0; i < arrayListPerson.size(); i++) {
                    if (arrayListPerson.get(i).getPersonID() == existingPerson.getPersonID()) {
                        // Removing and then inserting at i keeps the person's position in the
                        // list; the break stops after the first match.
                        arrayListPerson.remove(i);
                        existingPerson.setModified(Calendar.getInstance().getTimeInMillis());
                        arrayListPerson.add(i, existingPerson);
                        saveArrayListPerson(arrayListPerson);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Parses the stored list anew and returns the first person with the ID, or null when none
     * matches or nothing is stored. The result is a new object on each call, so changes to it
     * persist only when it is passed back through appendPerson.
     */
    public Person getPerson(int personID) {
        Person returnValue = null;
        try {
            arrayListPerson = getArrayListPerson();
            if (arrayListPerson != null) {
                for (int i = 0; i < arrayListPerson.size(); i++) {
                    if (arrayListPerson.get(i).getPersonID() == personID) {
                        returnValue = arrayListPerson.get(i);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return returnValue;
    }

    /**
     * Returns the quoted name followed by the localized deleted text when a person is removed, an
     * empty string when no person has the ID, and the failure text plus exception message if
     * anything throws.
     */
    public String deletePerson(int personID) {
        String returnValue = "";

        try {
            arrayListPerson = getArrayListPerson();

            if (arrayListPerson != null) {
                for (int i = 0; i < arrayListPerson.size(); i++) {
                    if (arrayListPerson.get(i).getPersonID() == personID) {
                        String personName = arrayListPerson.get(i).getStringPersonName();
                        arrayListPerson.remove(i);
                        saveArrayListPerson(arrayListPerson);
                        returnValue = "\"" + personName + "\" " + context.getString(R.string.deleted);
                        break;
                    }

                }
            }
        } catch (Exception e) {
            returnValue = context.getString(R.string.notsuccess) + e.getMessage();
        }
        return returnValue;
    }

    /**
     * Returns the stored list with every person whose status is false removed; null when nothing
     * is stored or reading fails.
     */
    public ArrayList<Person> getUnarchivedArrayListPerson() {
        ArrayList<Person> returnValue = null;
        try {
            returnValue = getArrayListPerson();
            if (returnValue != null) {
                for (int i = 0; i < returnValue.size(); i++) {
                    if (!(returnValue.get(i).getStatus())) {
                        returnValue.remove(i);
                        // Stepping i back re-checks the element that shifted into slot i. For
                        // statuses [false, false, true]: i=0 removes the first, i drops to -1 and
                        // the loop returns it to 0, the second is removed the same way, and only
                        // the true entry is left.
                        i--;
                    }
                }
            }
        } catch (Exception ignored) {
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * Deserializes the whole stored JSON into a new list on every call; returns null when the
     * stored text is empty or parsing throws.
     */
    public ArrayList<Person> getArrayListPerson() {
        ArrayList<Person> result = null;
        try {
            String stringJson = getStringJsonfromSharedPreferences();
            // The anonymous TypeToken subclass keeps the generic element type, which
            // ArrayList.class alone would lose, so Gson builds Person objects rather than generic
            // maps.
            Type listType = new TypeToken<ArrayList<Person>>() {
            }.getType();
            result = gson.fromJson(stringJson, listType);

        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns true once the JSON reached the preferences editor; because apply writes to disk in
     * the background, true does not mean the file write finished.
     */
    public boolean saveArrayListPerson(ArrayList<Person> arrayListPerson) {
        boolean returnValue = false;
        try {
            returnValue = saveStringJsontoSharedPreferences(gson.toJson(arrayListPerson));
        } catch (Exception ignored) {
        }

        return returnValue;
    }

    /**
     * Stamps created and modified times and appends the ticket without checking for an existing
     * ticket ID. If no person has the ID, getPerson returns null, the chained call throws
     * NullPointerException and the failure text is returned; a save failure inside appendPerson is
     * swallowed there, so the result can still be empty.
     */
    public String addTicket(int personId, Ticket newTicket) {
        String result = "";
        try {
            arrayListTicket = getPerson(personId).getArrayListTicket();
            // A stored person may carry a null list, so the first ticket starts a new one.
            if (arrayListTicket == null) {
                arrayListTicket = new ArrayList<>();
            }
            newTicket.setCreated(Calendar.getInstance().getTimeInMillis());
            newTicket.setModified(Calendar.getInstance().getTimeInMillis());
            arrayListTicket.add(newTicket);

            // The person from the first load was not kept, so it is loaded again and the edited
            // list attached before appendPerson replaces the stored copy.
            Person appendPerson = getPerson(personId);
            appendPerson.setArrayListTicket(arrayListTicket);
            appendPerson(appendPerson);

        } catch (Exception e) {
            result = context.getString(R.string.notsuccess) + e.getMessage();
        }

        return result;
    }

    /**
     * Replaces the ticket with the same ID in place and stamps its modified time; when no ticket
     * matches, the unchanged list is still written back, which only refreshes the person's
     * modified time.
     */
    public String appendTicket(int personId, Ticket existingTicket) {
        String result = "";

        try {

            arrayListTicket = getPerson(personId).getArrayListTicket();

            if (arrayListTicket != null) {
                for (int i = 0; i < arrayListTicket.size(); i++) {
                    if (arrayListTicket.get(i).getTicketID() == existingTicket.getTicketID()) {
                        arrayListTicket.remove(i);
                        existingTicket.setModified(Calendar.getInstance().getTimeInMillis());
                        arrayListTicket.add(i, existingTicket);
                        break;
                    }
                }
                Person appendPerson = getPerson(personId);
                appendPerson.setArrayListTicket(arrayListTicket);
                appendPerson(appendPerson);
            }
        } catch (Exception e) {
            result = context.getString(R.string.notsuccess) + e.getMessage();
        }
        return result;
    }

    /**
     * Inserts the ticket or replaces the one with the same ID, keeping its position. A replaced
     * ticket gets a new modified time; a new one gets created and modified times.
     */
    public String addAppendTicket(int personId, Ticket ticket) {
        String result = "";
        try {

            arrayListTicket = getPerson(personId).getArrayListTicket();
            // i lives outside the loop so that its final value serves as the insert position
            // below.
            int i = 0;
            boolean replaced = false;

            if (arrayListTicket != null) {
                // For stored IDs 5, 7, 9 and an incoming 7, the loop stops at i=1 and removes that
                // entry, and the new object goes back in at 1; an incoming 11 leaves i at 3, so it
                // is appended.
                for (i = 0; i < arrayListTicket.size(); i++) {
                    if (arrayListTicket.get(i).getTicketID() == ticket.getTicketID()) {
                        arrayListTicket.remove(i);
                        // On replacement the created time is not touched, so the stored created
                        // time becomes whatever the incoming ticket carries.
                        ticket.setModified(Calendar.getInstance().getTimeInMillis());
                        replaced = true;
                        break;
                    }
                }
            } else {
                arrayListTicket = new ArrayList<>();
            }
            if (!replaced) {
                ticket.setCreated(Calendar.getInstance().getTimeInMillis());
                ticket.setModified(Calendar.getInstance().getTimeInMillis());
            }

            // i is the replaced entry's position, or the end of the list when none matched
            arrayListTicket.add(i, ticket);

            Person appendPerson = getPerson(personId);
            appendPerson.setArrayListTicket(arrayListTicket);
            appendPerson(appendPerson);

        } catch (Exception e) {
            result = context.getString(R.string.notsuccess) + e.getMessage();
        }
        return result;
    }

    /**
     * Removes the first ticket with the ID and writes the list back; an unknown ticket ID still
     * rewrites the person, and an unknown person ends in a swallowed exception.
     */
    public void deleteTicket(int personId, int ticketId) {
        try {

            arrayListTicket = getPerson(personId).getArrayListTicket();

            if (arrayListTicket != null) {
                for (int i = 0; i < arrayListTicket.size(); i++) {
                    if (arrayListTicket.get(i).getTicketID() == ticketId) {
                        arrayListTicket.remove(i);
                        break;
                    }
                }
                Person appendPerson = getPerson(personId);
                appendPerson.setArrayListTicket(arrayListTicket);
                appendPerson(appendPerson);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first matching ticket from a freshly loaded person, or null when the ticket is
     * absent or the person is missing, since the exception from a null person is caught.
     */
    public Ticket getTicket(int personId, int ticketId) {
        Ticket result = null;
        try {

            arrayListTicket = getPerson(personId).getArrayListTicket();

            if (arrayListTicket != null) {
                for (int i = 0; i < arrayListTicket.size(); i++) {
                    if (arrayListTicket.get(i).getTicketID() == ticketId) {
                        result = arrayListTicket.get(i);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Appends the pill with created and modified times set, without a duplicate-ID check; results
     * follow the same rules as addTicket.
     */
    public String addPill(int personId, Pill newPill) {
        String result = "";
        try {
            arrayListPill = getPerson(personId).getArrayListPill();
            if (arrayListPill == null) {
                arrayListPill = new ArrayList<>();
            }
            arrayListPill.add(newPill);

            // Setting the times after the add still takes effect, because the list holds this same
            // object and it is serialized only later.
            newPill.setCreated(Calendar.getInstance().getTimeInMillis());
            newPill.setModified(Calendar.getInstance().getTimeInMillis());

            Person appendPerson = getPerson(personId);
            appendPerson.setArrayListPill(arrayListPill);
            appendPerson(appendPerson);

        } catch (Exception e) {
            result = context.getString(R.string.notsuccess) + e.getMessage();
        }
        return result;
    }

    /**
     * Replaces the first pill with the same ID in place and stamps its modified time; a missing
     * match still rewrites the person, and all failures are swallowed.
     */
    public void appendPill(int personId, Pill existingPill) {
        try {

            arrayListPill = getPerson(personId).getArrayListPill();
            if (arrayListPill != null) {
                for (int i = 0; i < arrayListPill.size(); i++) {

                    if (arrayListPill.get(i).getPillID() == existingPill.getPillID()) {
                        arrayListPill.remove(i);
                        existingPill.setModified(Calendar.getInstance().getTimeInMillis());
                        arrayListPill.add(i, existingPill);
                        break;
                    }
                }
                Person appendPerson = getPerson(personId);
                appendPerson.setArrayListPill(arrayListPill);
                appendPerson(appendPerson);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Inserts or replaces by pill ID at the same position, using the same index scheme as
     * addAppendTicket, but sets no created or modified times, so the pill is stored with whatever
     * times it carries.
     */
    public String addAppendPill(int personId, Pill pill) {
        String result = "";
        try {

            arrayListPill = getPerson(personId).getArrayListPill();

            int i = 0;
            if (arrayListPill != null) {
                for (i = 0; i < arrayListPill.size(); i++) {
                    if (arrayListPill.get(i).getPillID() == pill.getPillID()) {
                        arrayListPill.remove(i);
                        break;
                    }
                }
            } else {
                arrayListPill = new ArrayList<>();
            }

            arrayListPill.add(i, pill);

            Person appendPerson = getPerson(personId);
            appendPerson.setArrayListPill(arrayListPill);
            appendPerson(appendPerson);

        } catch (Exception e) {
            result = context.getString(R.string.notsuccess) + e.getMessage();
        }

        return result;
    }

    /**
     * Removes the first pill with the ID and writes back; failures, including an unknown person,
     * are swallowed.
     */
    public void deletePill(int personId, int PillId) {
        try {
            arrayListPill = getPerson(personId).getArrayListPill();
            if (arrayListPill != null) {
                for (int i = 0; i < arrayListPill.size(); i++) {
                    if (arrayListPill.get(i).getPillID() == PillId) {
                        arrayListPill.remove(i);
                        break;
                    }
                }

                Person appendPerson = getPerson(personId);
                appendPerson.setArrayListPill(arrayListPill);
                appendPerson(appendPerson);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first matching pill, or null when the pill or person is missing.
     */
    public Pill getPill(int personId, int PillId) {
        Pill result = null;

        try {

            arrayListPill = getPerson(personId).getArrayListPill();
            if (arrayListPill != null) {
                for (int i = 0; i < arrayListPill.size(); i++) {
                    if (arrayListPill.get(i).getPillID() == PillId) {
                        result = arrayListPill.get(i);
                        break;
                    }
                }
            }

        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Appends the alarm exactly as given, with no timestamps and no duplicate-ID check.
     */
    public String addAlarm(int personId, Alarm newAlarm) {
        String result = "";
        try {
            arrayListAlarm = getPerson(personId).getArrayListAlarm();
            if (arrayListAlarm != null) {
                arrayListAlarm.add(newAlarm);
            } else {
                arrayListAlarm = new ArrayList<>();
                arrayListAlarm.add(newAlarm);
            }

            Person appendPerson = getPerson(personId);
            appendPerson.setArrayListAlarm(arrayListAlarm);
            appendPerson(appendPerson);

        } catch (Exception e) {
            result = context.getString(R.string.notsuccess) + e.getMessage();
        }
        return result;
    }

    /**
     * Replaces the first alarm with the same ID in place; no modified time is set on the alarm
     * itself.
     */
    public void appendAlarm(int personId, Alarm existingAlarm) {
        try {

            arrayListAlarm = getPerson(personId).getArrayListAlarm();
            if (arrayListAlarm != null) {
                for (int i = 0; i < arrayListAlarm.size(); i++) {

                    if (arrayListAlarm.get(i).getAlarmID() == existingAlarm.getAlarmID()) {
                        arrayListAlarm.remove(i);
                        arrayListAlarm.add(i, existingAlarm);
                        break;
                    }
                }
                Person appendPerson = getPerson(personId);
                appendPerson.setArrayListAlarm(arrayListAlarm);
                appendPerson(appendPerson);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Upserts by alarm ID at the same index, like addAppendPill; it returns nothing, so a missing
     * person or other failure leaves no trace.
     */
    public void addAppendAlarm(int personId, Alarm alarm) {
        try {

            arrayListAlarm = getPerson(personId).getArrayListAlarm();
            int i = 0;
            if (arrayListAlarm != null) {
                for (i = 0; i < arrayListAlarm.size(); i++) {
                    if (arrayListAlarm.get(i).getAlarmID() == alarm.getAlarmID()) {
                        arrayListAlarm.remove(i);
                        break;
                    }
                }
            } else {
                arrayListAlarm = new ArrayList<>();
            }

            arrayListAlarm.add(i, alarm);

            Person appendPerson = getPerson(personId);
            appendPerson.setArrayListAlarm(arrayListAlarm);
            appendPerson(appendPerson);

        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the first alarm with the ID and writes back; failures are swallowed.
     */
    public void deleteAlarm(int personId, int AlarmId) {
        try {

            arrayListAlarm = getPerson(personId).getArrayListAlarm();
            if (arrayListAlarm != null) {
                for (int i = 0; i < arrayListAlarm.size(); i++) {
                    if (arrayListAlarm.get(i).getAlarmID() == AlarmId) {
                        arrayListAlarm.remove(i);
                        break;
                    }
                }

                Person appendPerson = getPerson(personId);
                appendPerson.setArrayListAlarm(arrayListAlarm);
                appendPerson(appendPerson);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first matching alarm, or null when the alarm or person is missing.
     */
    public Alarm getAlarm(int personId, int AlarmId) {
        Alarm result = null;

        try {

            arrayListAlarm = getPerson(personId).getArrayListAlarm();
            if (arrayListAlarm != null) {
                for (int i = 0; i < arrayListAlarm.size(); i++) {
                    if (arrayListAlarm.get(i).getAlarmID() == AlarmId) {
                        result = arrayListAlarm.get(i);
                        break;
                    }
                }
            }

        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Appends a history entry, trimming the oldest first; no timestamps are set and failures are
     * swallowed.
     */
    public void addHistory(int personId, History newHistory) {
        try {
            arrayListHistory = getPerson(personId).getArrayListHistory();
            if (arrayListHistory == null) {
                arrayListHistory = new ArrayList<>();
            } else if (arrayListHistory.size() > CommonMethods.HISTORY_LENGTH) {
                arrayListHistory.remove(0);
            }
            arrayListHistory.add(newHistory);

            Person appendPerson = getPerson(personId);
            appendPerson.setArrayListHistory(arrayListHistory);
            appendPerson(appendPerson);

        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the first entry with the same history ID in place, setting no times; a missing
     * match still rewrites the person.
     */
    public void appendHistory(int personId, History existingHistory) {
        try {

            arrayListHistory = getPerson(personId).getArrayListHistory();
            if (arrayListHistory != null) {
                for (int i = 0; i < arrayListHistory.size(); i++) {

                    if (arrayListHistory.get(i).getHistoryID() == existingHistory.getHistoryID()) {
                        arrayListHistory.remove(i);
                        arrayListHistory.add(i, existingHistory);
                        break;
                    }
                }
                Person appendPerson = getPerson(personId);
                appendPerson.setArrayListHistory(arrayListHistory);
                appendPerson(appendPerson);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Upserts by history ID at the same index, then trims, so this path caps the list at
     * HISTORY_LENGTH.
     */
    public void addAppendHistory(int personId, History history) {
        try {

            arrayListHistory = getPerson(personId).getArrayListHistory();
            int i = 0;
            if (arrayListHistory != null) {
                for (i = 0; i < arrayListHistory.size(); i++) {
                    if (arrayListHistory.get(i).getHistoryID() == history.getHistoryID()) {
                        arrayListHistory.remove(i);
                        break;
                    }
                }
            } else {
                arrayListHistory = new ArrayList<>();
            }

            arrayListHistory.add(i, history);
            // A new entry added to a list of HISTORY_LENGTH entries makes it one too long, so
            // index 0 is dropped. A replacement keeps the size and trims only a list already over
            // the limit, removing whatever sits at index 0, even the entry just replaced there.
            if (arrayListHistory.size() > CommonMethods.HISTORY_LENGTH) {
                arrayListHistory.remove(0);
            }
            Person appendPerson = getPerson(personId);
            appendPerson.setArrayListHistory(arrayListHistory);
            appendPerson(appendPerson);

        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the first history entry with the ID and writes back; failures are swallowed.
     */
    public void deleteHistory(int personId, int historyId) {
        try {

            arrayListHistory = getPerson(personId).getArrayListHistory();
            if (arrayListHistory != null) {
                for (int i = 0; i < arrayListHistory.size(); i++) {
                    if (arrayListHistory.get(i).getHistoryID() == historyId) {
                        arrayListHistory.remove(i);
                        break;
                    }
                }

                Person appendPerson = getPerson(personId);
                appendPerson.setArrayListHistory(arrayListHistory);
                appendPerson(appendPerson);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first matching history entry, or null when it or the person is missing.
     */
    public History getHistory(int personId, int historyId) {
        History result = null;
        try {

            arrayListHistory = getPerson(personId).getArrayListHistory();
            if (arrayListHistory != null) {
                for (int i = 0; i < arrayListHistory.size(); i++) {
                    if (arrayListHistory.get(i).getHistoryID() == historyId) {
                        result = arrayListHistory.get(i);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * File name and key are both arrayListPerson, so the whole data set is one string value. The
     * default gives an empty string when nothing was saved; null comes back only if the lookup
     * throws.
     */
    public String getStringJsonfromSharedPreferences() {
        String returnValue = null;
        try {
            sharedPreferences = context.getSharedPreferences("arrayListPerson", Context.MODE_PRIVATE);
            returnValue = sharedPreferences.getString("arrayListPerson", "");
        } catch (Exception ignored) {
        }
        return returnValue;
    }

    /**
     * Stores the whole JSON text through apply, which updates the in-memory preferences at once
     * and writes the file in the background.
     */
    public boolean saveStringJsontoSharedPreferences(String stringJson) {
        boolean returnValue = false;
        try {
            sharedPreferences = context.getSharedPreferences("arrayListPerson", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("arrayListPerson", stringJson);
            editor.apply();
            // Reached once apply was called, not once the file was written.
            returnValue = true;
        } catch (Exception ignored) {
        }
        return returnValue;

    }
}
