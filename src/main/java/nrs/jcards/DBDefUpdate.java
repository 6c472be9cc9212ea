package nrs.jcards;

/**
 * The notification DBDef sends to its observers. It names the event and carries the old and new
 * names, objects and indexes that the event concerns, plus the new size of the collection changed.
 */
public class DBDefUpdate {

    /**
     * The kinds of change to the database definition.
     */
    public enum Event {
        FIELD_ADD,
        FIELD_DELETE,
        FIELD_CHANGE,
        FIELD_MOVE,
        VISIBLE_FIELDS,
        RESET,
        CATEGORY_UPDATED,
        CATEGORY_REMOVED,
        CATEGORY_RENAMED,
        CATEGORY_ITEM_ADDED,
        CATEGORY_ITEM_RENAMED,
        CATEGORY_ITEM_REMOVED,
        CATEGORY_ITEM_MOVED,
        COUNTER_ADDED,
        COUNTER_UPDATED,
        COUNTER_DELETED
    }

    /**
     * Fixed when the update is made; there is no setter, so one update always names one event.
     */
    private Event event;
    private String oldName;
    private String newName;
    private Object oldObject;
    private Object newObject;
    /**
     * The indexes and the size stay -1 unless set, so an observer can tell an unset value from
     * position 0 or an empty collection.
     */
    private int oldIndex = -1;
    private int newIndex = -1;
    private int newSize = -1;

    /**
     * Names, objects and indexes start unset; the sender fills in only what the event carries.
     */
    public DBDefUpdate(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public Object getOldObject() {
        return oldObject;
    }

    public void setOldObject(Object oldObject) {
        this.oldObject = oldObject;
    }

    public Object getNewObject() {
        return newObject;
    }

    public void setNewObject(Object newObject) {
        this.newObject = newObject;
    }

    public int getOldIndex() {
        return oldIndex;
    }

    public void setOldIndex(int oldIndex) {
        this.oldIndex = oldIndex;
    }

    public int getNewIndex() {
        return newIndex;
    }

    public void setNewIndex(int newIndex) {
        this.newIndex = newIndex;
    }

    public int getNewSize() {
        return newSize;
    }

    public void setNewSize(int newSize) {
        this.newSize = newSize;
    }
}
