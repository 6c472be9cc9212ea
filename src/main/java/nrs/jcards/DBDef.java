package nrs.jcards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import nrs.jcards.fields.CategoryFieldDef;
import nrs.jcards.fields.CounterFieldDef;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.ImageFieldDef;
import nrs.util.PostfixCalculator;

/**
 * Singleton class that defines the fields used in a database.
 *
 * This is a singleton class and access is provided via getInstance()
 *
 * It is Observable and every change to fields, visible fields, categories and
 * counters notifies the observers with a DBDefUpdate describing the change.
 */
public final class DBDef extends Observable {

    private final static Logger log = Logger.getLogger(DBDef.class.getName());
    private static DBDef instance;
    private Map<String, FieldDef> fieldDefs = new LinkedHashMap<>();
    /**
     * Names of the fields in display order
     */
    private List<String> fieldOrder = new ArrayList<>();
    private List<String> visibleFields = new ArrayList<>();
    /**
     * Key is the name of the category
     */
    private Map<String, List<String>> categories = new HashMap<>();
    private Map<String, Counter> counters = new HashMap<>();
    /**
     * Flag used for printing. True means prefix output with field names
     */
    private boolean displayFieldNames = true;
    /**
     * Flag used for printing. True means display colons with the field names
     */
    private boolean displayColons = true;
    private static PostfixCalculator calculator;
    private static final String FIELD_SEPARATOR = "'";

    /**
     * Constructor
     */
    private DBDef() {
    }

    /**
     * Get the class instance
     *
     * @return The single instance of this class
     */
    public static DBDef getInstance() {
        if (instance == null) {
            instance = new DBDef();
        }
        return instance;
    }

    /**
     * Add a field to the definitions. The first field added is made mandatory
     * and visible.
     *
     * @param newFD The new field
     * @return True if the field was added, false if a field with this name
     * already exists
     */
    public boolean addFieldDef(FieldDef newFD) {
        log.entering("DBDef", "addFieldDef", newFD);
        boolean addedFieldDef = false;

        FieldDef fd = fieldDefs.get(newFD.getName());
        if (fd != null) {
            log.fine("Field definition already exists");
            addedFieldDef = false;
        } else {
            // The first field ever added is made mandatory. moveField keeps this rule by marking
            // whichever field comes to position 0 as mandatory.
            if (fieldDefs.isEmpty()) {
                newFD.setMandatory(true);
                log.fine("First field, so making mandatory");
            }
            fieldDefs.put(newFD.getName(), newFD);
            fieldOrder.add(newFD.getName());
            log.finer("Notifying observers");
            // Each notification needs its own setChanged(), because Observable clears the changed
            // flag after notifyObservers().
            setChanged();
            DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.FIELD_ADD);
            update.setNewObject(newFD);
            update.setNewName(newFD.getName());
            update.setNewSize(fieldDefs.size());
            notifyObservers(update);
            // When no field is visible yet, the new field becomes visible, so the first field
            // added is always shown.
            if (visibleFields.isEmpty()) {
                log.fine("Adding to visible fields");
                visibleFields.add(newFD.getName());
                setChanged();
                update = new DBDefUpdate(DBDefUpdate.Event.VISIBLE_FIELDS);
                update.setNewName(newFD.getName());
                notifyObservers(update);
            }
            addedFieldDef = true;
        }
        log.exiting("DBDef", "addFieldDef", addedFieldDef);
        return addedFieldDef;
    }

    /**
     * Reset the database - remove fields, visible fields, categories and
     * counters. Also reset the displayFieldNames flag.
     */
    public void reset() {
        log.entering("DBDef", "reset");
        fieldDefs.clear();
        fieldOrder.clear();
        categories.clear();
        counters.clear();
        visibleFields.clear();
        // displayColons is not reset here, only displayFieldNames.
        displayFieldNames = true;
        setChanged();
        notifyObservers(new DBDefUpdate(DBDefUpdate.Event.RESET));
        log.exiting("DBDef", "reset");
    }

    /**
     * Get the number of fields defined
     *
     * @return The number of fields
     */
    public int getNumberOfFields() {
        return fieldDefs.size();
    }

    /**
     * Remove a field define from the fields. Do not attempt to remove the
     * mandatory fields
     *
     * @param name Name of field to remove
     */
    public void removeFieldDef(String name) {
        log.entering("DBDef", "removeFieldDef", name);
        FieldDef fd = fieldDefs.remove(name);
        if (fd != null) {
            // The position is read before removal so observers of FIELD_DELETE learn where the
            // field used to be.
            int index = fieldOrder.indexOf(name);
            if (fieldOrder.remove(name)) {
                setChanged();
                // The field also leaves the visible list. The VISIBLE_FIELDS event carries only
                // the old name.
                if (visibleFields.remove(name)) {
                    DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.VISIBLE_FIELDS);
                    update.setOldName(name);
                    notifyObservers(update);
                    setChanged();
                }
                DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.FIELD_DELETE);
                update.setOldObject(fd);
                update.setOldName(fd.getName());
                update.setOldIndex(index);
                notifyObservers(update);
            }
        }
        log.exiting("DBDef", "removeFieldDef");
    }

    /**
     * Get the field definition for a particular field
     *
     * @param fieldNum field position
     * @return The field definition
     */
    public FieldDef getFieldDef(int fieldNum) {
        // This is checked only when assertions are enabled. Otherwise an index that is out of
        // range fails in List.get.
        assert fieldNum < fieldOrder.size() : "fieldNum " + fieldNum + " is greater than fields defined";
        String fieldName = fieldOrder.get(fieldNum);
        return fieldDefs.get(fieldName);
    }

    /**
     * Get the field definition of a visible field
     *
     * @param fieldNum Position in the visible fields
     * @return The field definition
     */
    public FieldDef getVisibleFieldDef(int fieldNum) {
        assert fieldNum > -1 : "getVisibleFieldDef: Incorrect index specified -1";
        String name = visibleFields.get(fieldNum);
        return getFieldDef(name);
    }

    /**
     * Get field definition by name
     *
     * @param fieldName Name of field to retrieve
     * @return The field definition, or null if not defined
     */
    public FieldDef getFieldDef(String fieldName) {
        return fieldDefs.get(fieldName);
    }

    /**
     * Replace existing FieldDefs with this set
     *
     * @param fds The new field definitions
     */
    public void setFieldDefs(Map<String, FieldDef> fds) {
        log.entering("DBDef", "setFieldDefs", fds);
        assert fds != null : "FieldDefs are null!";
        fieldDefs = new LinkedHashMap<>(fds);
        fieldOrder.clear();
        fieldOrder.addAll(fieldDefs.keySet());
        log.exiting("DBDef", "setFieldDefs");
    }

    /**
     * Move the field at index to be one place up or down. Always move a single
     * field.
     *
     * @param index The field to move
     * @param incr +1 for down, -1 for up
     * @return The new position of the field
     */
    public int moveField(int index, int incr) {
        int pos = 0;
        log.entering("DBDef", "moveField", index);

        // Moving the first field up is a no-op. It returns 0 and sends no FIELD_MOVE.
        if ((index == 0) && (incr == -1)) {
            pos = 0;
        } else if ((incr == 1) && (index + 1 == fieldDefs.size())) {
            // Moving the last field down is a no-op with no notification. It returns the field
            // count, not the last index.
            pos = fieldDefs.size();
        } else {
            String name = fieldOrder.remove(index);
            if (index + incr > fieldDefs.size()) {
                fieldOrder.add(index + incr, name);
                pos = fieldDefs.size() - 1;
            } else {
                fieldOrder.add(index + incr, name);
                // Make sure the first one is mandatory, also when the first is moved down
                if (index + incr == 0 || index == 0) {
                    FieldDef fd = getFieldDef(0);
                    fd.setMandatory(true);
                }
                pos = index + incr;
            }

            setChanged();
            DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.FIELD_MOVE);
            update.setOldIndex(index);
            update.setNewIndex(pos);
            notifyObservers(update);
        }
        log.exiting("DBDef", "moveField", pos);
        return pos;
    }

    /**
     * When we change a field definition we retain the position and put the
     * updated field definition into that position.
     *
     * @param index position to change definition at
     * @param newFD New field definition
     */
    public void replaceFieldDef(int index, FieldDef newFD) {
        log.entering("DBDef", "replaceFieldDef", index);
        // The new definition takes the old one's slot in fieldOrder, so the display position is
        // unchanged even when the name changes.
        String oldName = fieldOrder.remove(index);
        FieldDef oldFieldDef = fieldDefs.remove(oldName);
        fieldDefs.put(newFD.getName(), newFD);
        fieldOrder.add(index, newFD.getName());

        // Change the visible field name if necessary
        int visIndex = visibleFields.indexOf(oldName);
        if (visIndex > -1) {
            visibleFields.remove(visIndex);
            visibleFields.add(visIndex, newFD.getName());
            setChanged();
            DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.VISIBLE_FIELDS);
            update.setOldName(oldName);
            update.setNewName(newFD.getName());
            notifyObservers(update);
        }

        setChanged();
        DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.FIELD_CHANGE);
        update.setOldIndex(index);
        update.setOldObject(oldFieldDef);
        update.setNewIndex(index);
        update.setNewObject(newFD);
        update.setNewName(newFD.getName());
        notifyObservers(update);
        log.exiting("DBDef", "replaceFieldDef");
    }

    /**
     * Update the category information
     *
     * @param catName The name of the category
     * @param catItems The list of items for this category
     */
    public void setCategory(String catName, List<String> catItems) {
        log.entering("DBDef", "setCategory");
        categories.put(catName, catItems);
        setChanged();
        DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.CATEGORY_UPDATED);
        update.setNewName(catName);
        update.setNewSize(catItems.size());
        update.setNewObject(catItems);
        notifyObservers(update);
        log.exiting("DBDef", "setCategory");
    }

    /**
     * Get the category with this name
     *
     * @param catName The name of the category required
     * @return The category items
     */
    public List<String> getCategory(String catName) {
        return categories.get(catName);
    }

    /**
     * Get all the categories
     *
     * @return The list of Categories
     */
    public Map<String, List<String>> getCategories() {
        return categories;
    }

    /**
     * Checks if any categories have been defined
     *
     * @return True if categories are defined
     */
    public boolean hasCategories() {
        return !categories.isEmpty();
    }

    /**
     * Replace existing categories
     *
     * @param cats The new categories
     */
    public void setCategories(Map<String, List<String>> cats) {
        log.entering("DBDef", "setCategories");
        assert cats != null : "Categories are null";
        // The maps are copied, so the caller's map is not shared. The item lists inside are still
        // the caller's own.
        categories = new HashMap<>(cats);
        setChanged();
        notifyObservers(new DBDefUpdate(DBDefUpdate.Event.CATEGORY_UPDATED));
        log.exiting("DBDef", "setCategories");
    }

    /**
     * Get the Counters that have been defined
     *
     * @return The defined Counters
     */
    public Map<String, Counter> getCounters() {
        return counters;
    }

    /**
     * Checks if any counters have been defined
     *
     * @return True if counters are defined
     */
    public boolean hasCounters() {
        return !counters.isEmpty();
    }

    /**
     * Add a new Counter definition
     *
     * @param counter The new counter
     */
    public void addCounter(Counter counter) {
        assert counter != null : "Counter cannot be null";
        log.entering("DBDef", "addCounter", counter);
        counters.put(counter.getName(), counter);
        setChanged();
        DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.COUNTER_ADDED);
        update.setNewName(counter.getName());
        update.setNewObject(counter);
        update.setNewSize(counters.size());
        notifyObservers(update);
        log.exiting("DBDef", "addCounter");
    }

    /**
     * Replace the existing Counters
     *
     * @param counts The new Counters
     */
    public void setCounters(Map<String, Counter> counts) {
        log.entering("DBDef", "setCounters");
        assert counts != null : "Counters is null";
        // The stored map is a copy, but the event carries the map that was passed in.
        counters = new HashMap<>(counts);
        setChanged();
        DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.COUNTER_UPDATED);
        update.setNewObject(counts);
        notifyObservers(update);
        log.exiting("DBDef", "setCounters");
    }

    /**
     * Remove a Counter unless it is used in a field definition
     *
     * @param counterName Name of the Counter to remove
     * @return Field name that uses Counter, or null if not used
     */
    public String removeCounter(String counterName) {
        log.entering("DBDef", "removeCounter", counterName);
        String fieldInUseName = null;

        // Fields are scanned in display order, so the name returned is the first field in that
        // order that uses the counter.
        for (String fieldName : fieldOrder) {
            FieldDef fd = getFieldDef(fieldName);
            assert fd != null : "removeCounter - cannot get FieldDef for " + fieldName;
            // counterName is the name and not the counter itself. Check to see
            // if the field is using this counter
            if (fd.getType() == FieldType.COUNTER) {
                CounterFieldDef cfd = (CounterFieldDef) fd;
                if (cfd.getCounter().equals(counterName)) {
                    fieldInUseName = fd.getName();
                    break;
                }
            }
        }
        // The counter is removed and its deletion announced only when no counter field refers to
        // it. Otherwise the caller gets the using field's name and nothing changes.
        if (fieldInUseName == null) {
            counters.remove(counterName);
            setChanged();
            DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.COUNTER_DELETED);
            update.setOldName(counterName);
            notifyObservers(update);
        }
        log.exiting("DBDef", "removeCounter", fieldInUseName);
        return fieldInUseName;
    }

    /**
     * Update a Counter, renaming it in any field that uses it
     *
     * @param oldName Counter to update
     * @param counter Generated counter to replace old one
     */
    public void updateCounter(String oldName, Counter counter) {
        Object[] params = new Object[2];
        params[0] = oldName;
        params[1] = counter;
        log.entering("DBDef", "updateCounter", params);
        // Counter fields refer to counters by name, so a rename must be pushed into every field
        // that uses the old name.
        if (!oldName.equals(counter.getName())) {
            for (String fieldName : fieldOrder) {
                FieldDef fd = getFieldDef(fieldName);
                assert fd != null : "updateCounter - cannot get FieldDef for " + fieldName;
                if (fd.getType() == FieldType.COUNTER) {
                    CounterFieldDef cfd = (CounterFieldDef) fd;
                    if (cfd.getCounter().equals(oldName)) {
                        cfd.setCounter(counter.getName());
                    }
                }
            }
        }
        // Remove then put, so a rename leaves no entry under the old name and an unchanged name
        // simply replaces the counter.
        counters.remove(oldName);
        counters.put(counter.getName(), counter);
        setChanged();
        DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.COUNTER_UPDATED);
        update.setNewObject(counter);
        update.setOldName(oldName);
        update.setNewName(counter.getName());
        notifyObservers(update);
        log.exiting("DBDef", "updateCounter");
    }

    /**
     * Get the counter with this name
     *
     * @param counterName Name of the Counter
     * @return The Counter
     */
    public Counter getCounter(String counterName) {
        return counters.get(counterName);
    }

    /**
     * Determine if Counters have been defined
     *
     * @return True if they have been defined
     */
    public boolean areCountersDefined() {
        return !counters.isEmpty();
    }

    /**
     * Determine if Categories have been defined
     *
     * @return True if they have been defined
     */
    public boolean areCategoriesDefined() {
        return !categories.isEmpty();
    }

    /**
     * Returns true if calculations have been defined in any field
     *
     * @return True if any field is defined with a calculation
     */
    public boolean areCalculationsDefined() {
        log.entering("DBDef", "areCalculationsDefined");
        boolean calcsDefined = false;

        for (String name : fieldOrder) {
            FieldDef fd = getFieldDef(name);
            assert fd != null : "areCalculationsDefined - cannot get FieldDef for " + name;
            if (fd.getType() == FieldType.CALCULATED) {
                calcsDefined = true;
                break;
            }
        }
        log.exiting("DBDef", "areCalculationsDefined", calcsDefined);
        return calcsDefined;
    }

    /**
     * Returns true if calculations are allowed - essentially if any field is
     * Number or Counter, otherwise calculations are not allowed
     *
     * @return True if any field is a Number or Counter
     */
    public boolean areCalculationsAllowed() {
        log.entering("DBDef", "areCalculationsAllowed");
        boolean calcsAllowed = false;
        // There is no early exit. The result is true if any field in the order is NUMBER or
        // COUNTER.
        for (String name : fieldOrder) {
            FieldDef fd = getFieldDef(name);
            assert fd != null : "areCalculationsAllowed - cannot get FieldDef for " + name;
            switch (fd.getType()) {
                case NUMBER:
                case COUNTER:
                    calcsAllowed = true;
                    break;
                default:
                    break;
            }
        }
        log.exiting("DBDef", "areCalculationsAllowed", calcsAllowed);
        return calcsAllowed;
    }

    /**
     * Return the Comma Separated Values names of the fields
     *
     * @param fieldDelimiter The field delimiter, normally a comma
     * @return The String containing field names
     */
    public String getCSV(String fieldDelimiter) {
        log.entering("DBDef", "getCSV", fieldDelimiter);
        StringBuilder sb = new StringBuilder();
        for (String name : fieldOrder) {
            sb.append(name);
            sb.append(fieldDelimiter);
        }
        // Only one trailing character is cut, so the last delimiter is removed completely only
        // when the delimiter is one character long. With no fields the result is an empty string.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        log.exiting("DBDef", "getCSV");
        return sb.toString();
    }

    /**
     * Return the names of the fields
     *
     * @return The field names in order
     */
    public List<String> getFieldNames() {
        // This returns the live order list, so changes by the caller alter the field order without
        // notifying observers.
        return fieldOrder;
    }

    /**
     * Return the names of the fields
     *
     * @return String[] of field names
     */
    public String[] getFieldNamesArray() {
        String[] fnArray = new String[fieldOrder.size()];
        fieldOrder.toArray(fnArray);
        return fnArray;
    }

    /**
     * Remove a supplied category from the categories, if it is not in use in
     * the fielddefs.
     *
     * @param catName The name of the category to remove
     * @return The field name that uses the category, or null if not in use
     */
    public String removeCategory(String catName) {
	    log.entering("DBDef", "removeCategory", catName);
	    String fieldName = null;
	    
	    if (catName != null) {
		// Only category and list fields can hold a category, and the first one using catName
		// blocks removal.
		for (FieldDef fd : fieldDefs.values()) {
		    if (fd instanceof CategoryFieldDef) {
			CategoryFieldDef cfd = (CategoryFieldDef) fd;
			if (cfd.getCategory().equals(catName)) {
			    fieldName = cfd.getName();
			    break;
			}
		    }
		}
		if (fieldName == null) {
		    categories.remove(catName);
		    setChanged();
		    DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.CATEGORY_REMOVED);
		    update.setOldName(catName);
		    notifyObservers(update);
		}
	    }
	    log.exiting("DBDef", "removeCategory", fieldName);
	    return fieldName;
    }

    /**
     * Rename a category and update any category fields that use it. Nothing
     * is done if the names are null or the same, or the new name is already a category's.
     *
     * @param oldCatName Existing name
     * @param newCatName New name
     * @return True if we renamed, false if we didn't
     */
    public boolean renameCategory(String oldCatName, String newCatName) {
	    Object[] params = new Object[2];
	    params[0] = oldCatName;
	    params[1] = newCatName;
	    log.entering("DBDef", "renameCategory", params);
	    assert oldCatName != null : "Existing category name cannot be null";
	    assert newCatName != null : "New category name cannot be null";

	    boolean updated = false;

	    if ((oldCatName != null) && (newCatName != null) && (!newCatName.equals(oldCatName))
		    && (!categories.containsKey(newCatName))) {
		    // The item list moves to the new key before fields are updated, so fields never point
		    // at a name with no entry.
		    List<String> catItems = categories.remove(oldCatName);
		    categories.put(newCatName, catItems);
		    
		    // Study each fieldDef with a category field to see if we have to 
		    // change any of their names
		    for (String name : fieldOrder) {
			FieldDef fd = getFieldDef(name);
			if (fd instanceof CategoryFieldDef) {
			    CategoryFieldDef cfd = (CategoryFieldDef) fd;
			    if (cfd.getCategory().equals(oldCatName)) {
				cfd.setCategory(newCatName);
			    }
			}
		    }
		    
		    setChanged();
		    DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.CATEGORY_RENAMED);
		    update.setOldName(oldCatName);
		    update.setNewName(newCatName);
		    notifyObservers(update);
		    updated = true;
	    }
	    log.exiting("DBDef", "renameCategory", updated);
	    return updated;
    }

    /**
     * Add an item to a category
     *
     * @param catName Name of category to update
     * @param item Item to add to category
     */
    public void addCategoryItem(String catName, String item) {
	    Object[] params = new Object[2];
	    params[0] = catName;
	    params[1] = item;
	    log.entering("DBDef", "addCategoryItem", params);
	    List<String> catItems = categories.get(catName);
	    assert catItems != null : "Cannot get category " + catName;
	    // Null or whitespace-only items are ignored silently and no event is sent.
	    if ((catItems != null) && (item != null) && (item.trim().length() > 0)) {
		    catItems.add(item);
		    setChanged();
		    DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.CATEGORY_ITEM_ADDED);
		    update.setNewName(catName);
		    update.setNewObject(item);
		    // New items are appended, so the new index is always the last position.
		    update.setNewIndex(catItems.size() - 1);
		    update.setNewSize(catItems.size());
		    notifyObservers(update);
	    }
	    log.exiting("DBDef", "addCategoryItem");
    }

    /**
     * Rename an item in a category.
     *
     * @param catName Name of category that contains the item to be renamed
     * @param oldItem Existing item
     * @param newItem Replacement for existing item
     */
    public void renameCategoryItem(String catName, String oldItem, String newItem) {
	    Object[] params = new Object[3];
	    params[0] = catName;
	    params[1] = oldItem;
	    params[2] = newItem;
	    log.entering("DBDef", "renameCategoryItem", params);
	    List<String> catItems = categories.get(catName);
	    if (catItems != null) {
		    int pos = catItems.indexOf(oldItem);
		    catItems.remove(pos);
		    catItems.add(pos, newItem);
		    setChanged();
		    DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.CATEGORY_ITEM_RENAMED);
		    update.setNewName(catName);
		    update.setOldObject(oldItem);
		    update.setNewObject(newItem);
		    update.setNewIndex(pos);
		    notifyObservers(update);
	    }
	    log.exiting("DBDef", "renameCategoryItem");
    }

    /**
     * Remove an item from a category. We do nothing unless a category with
     * catName exists.
     *
     * @param catName Name of category to remove item from
     * @param item Name of item to remove
     */
    public void removeCategoryItem(String catName, String item) {
	    Object[] params = new Object[2];
	    params[0] = catName;
	    params[1] = item;
	    log.entering("DBDef", "removeCategoryItem", params);
	    List<String> catItems = categories.get(catName);
	    if (catItems != null) {
		    // The index is taken before removal. It is -1 when the item is not present, and the
		    // event is still sent.
		    int index = catItems.indexOf(item);
		    catItems.remove(item);
		    setChanged();
		    DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.CATEGORY_ITEM_REMOVED);
		    update.setNewName(catName);
		    update.setOldObject(item);
		    update.setOldIndex(index);
		    notifyObservers(update);
	    }
	    log.exiting("DBDef", "removeCategoryItem");
    }

    /**
     * Move a category item up or down in position. We do nothing if the item
     * cannot be moved - this will be because it is at the top or the bottom and
     * attempting to move it further up or down respectively.
     *
     * @param catName Name of category
     * @param item Item to move
     * @param delta How far to change position. One up is -1, one down is +1
     */
    public void moveCategoryItem(String catName, String item, int delta) {
	    Object[] params = new Object[3];
	    params[0] = catName;
	    params[1] = item;
	    params[2] = delta;
	    log.entering("DBDef", "moveCategoryItem", params);
	    List<String> catItems = categories.get(catName);
	    if (catItems != null) {
		    int pos = catItems.indexOf(item);
		    int change = pos + delta;
		    // A move past either end returns at once, with no change, no event and no exit log.
		    if ((change < 0) || (change >= catItems.size())) {
			    return;
		    }
		    // After removing the item the list is one shorter, so 'change' is the item's final
		    // position. For example, moving position 1 down gives position 2.
		    catItems.remove(item);
		    catItems.add(change, item);
		    setChanged();
		    DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.CATEGORY_ITEM_MOVED);
		    update.setNewName(catName);
		    update.setOldIndex(pos);
		    update.setNewIndex(change);
		    notifyObservers(update);
	    }
	    log.exiting("DBDef", "moveCategoryItem");
    }

	public boolean hasDataBeenDefined() {
		// Categories alone count as defined data even when there are no fields.
		return !fieldDefs.isEmpty() || !categories.isEmpty();
	}

	public void setVisibleFields(List<String> visFields) {
		setVisibleFields(visFields, true);
	}

	public void setVisibleFields(List<String> visFields, boolean notifyObservers) {
		log.entering("DBDef", "setVisibleFields", visFields);
		assert visFields != null : "Visible fields is null";
		// The list is copied so later changes to the caller's list do not alter the visible
		// fields.
		visibleFields = new ArrayList<>(visFields);
		if (notifyObservers) {
			setChanged();
			DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.VISIBLE_FIELDS);
			update.setNewSize(visibleFields.size());
			notifyObservers(update);
		}
		log.exiting("DBDef", "setVisibleFields");
	}

	public void addVisibleField(String fieldName) {
		addVisibleField(fieldName, true);
	}

	public void addVisibleField(String fieldName, boolean notifyObservers) {
		log.entering("DBDef", "addVisibleField", fieldName);
		assert fieldName != null : "addVisibleField: fieldName is null";
		// Names already visible are ignored, so the visible list never holds duplicates.
		if (!visibleFields.contains(fieldName)) {
			visibleFields.add(fieldName);
			if (notifyObservers) {
				setChanged();
				DBDefUpdate update = new DBDefUpdate(DBDefUpdate.Event.VISIBLE_FIELDS);
				update.setNewName(fieldName);
				notifyObservers(update);
			}
		}
		log.exiting("DBDef", "addVisibleField");
	}

	public List<String> getVisibleFields() {
		// This is a copy, so callers cannot change visibility without going through the setters.
		return new ArrayList<>(visibleFields);
	}

	public List<String> getDateOrNumericFields() {
		List<String> fieldNames = new ArrayList<>(fieldDefs.size());
		for (String name : fieldOrder) {
			FieldDef fd = getFieldDef(name);
			assert fd != null : "getDateOrNumericFields - cannot get FieldDef for " + name;
			switch (fd.getType()) {
				case NUMBER:
				case DATE:
					fieldNames.add(name);
					break;
				default:
			}
		}
		return fieldNames;
	}

	public void setDisplayFieldNames(boolean dfn) {
		displayFieldNames = dfn;
	}

	public boolean displayFieldNames() {
		return displayFieldNames;
	}

	public void setDisplayColons(boolean dc) {
		displayColons = dc;
	}

	public boolean displayColons() {
		return displayColons;
	}

	/**
	 * Return the new calculated value for this field. NB, this does not update
	 * the card
	 *
	 * @param fieldDef The calculated field to calculate
	 * @param values The card values from which to draw the values required for
	 * the calculation
	 * @return The new calculated value
	 * @throws IllegalArgumentException If there is an error in the calculation
	 */
	public double updateCalculation(FieldDef fieldDef, Map<String, Object> values) throws IllegalArgumentException {
		log.entering("DBDef", "updateCalculation", fieldDef);
		String calc = fieldDef.getCalculation();

		StringBuilder calcBuilder = new StringBuilder(calc.length());

		String[] tokens = calc.split(" ");
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			// A token in single quotes is a field name from the 'Values' of the card
			if (token.startsWith("'")) {
				StringBuilder tokenBuilder = new StringBuilder(token);
				// Join fieldnames that have whitespace in them
				while (!token.endsWith("'")) {
					tokenBuilder.append(" ");
					i++;
					token = tokens[i];
					tokenBuilder.append(token);
				}
				// strip off the single quote delimiters
				token = tokenBuilder.substring(1, tokenBuilder.length() - 1);
				Object value = values.get(token);
				if (value == null || value.toString().trim().length() == 0) {
					log.log(Level.FINE, "Cannot get value for {0}", token);
					calcBuilder.append("0");
				} else {
					String valueS = value.toString().trim();
					// If the field has no value assign a zero
					if (valueS.length() == 0) {
						calcBuilder.append("0");
					} else {
						calcBuilder.append(valueS);
					}
				}
			} else {
				calcBuilder.append(token);
			}
			calcBuilder.append(" ");
		}
		// The calculator is created on first use and shared by every calculation through this
		// static field.
		if (calculator == null) {
			calculator = new PostfixCalculator();
		}
		// What an earlier calculation left on the stack must not take part in this one.
		calculator.clear();
		calculator.parseCalculation(calcBuilder.toString());
		// The stack contents are only built for the log when the logger's own level is exactly
		// FINEST.
		if (Level.FINEST == log.getLevel()) {
			log.finest("Calculator stack contents");
			log.finest(calculator.toString());
		}
		return calculator.getResult();
	}

	/**
	 * Determine which calculated fields have, as a component of the calculation
	 * itself, the field to be updated. Then update that calculation on the
	 * card.
	 *
	 * @param updateField Field to be updated
	 * @param card Card containing field to update
	 * @return True if any calculation was updated
	 */
	public boolean updateAllCalculations(String updateField, Card card) {
		log.entering("DBDef", "updateAllCalculations", updateField);
		boolean calcUpdate = false;
		if (areCalculationsDefined()) {
			for (String field : fieldOrder) {
				FieldDef fd = getFieldDef(field);
				if (fd.getType() == FieldType.CALCULATED) {
					String calc = fd.getCalculation();
					assert calc != null : "DBDef.updateAllCalculations - cannot get calculation for " + fd.getName();
					// This is a plain substring test on the calculation text. Any calculation
					// whose text contains updateField, quoted or not, is recomputed and written
					// back to the card.
					if (calc.indexOf(updateField) != -1) {
						double result = updateCalculation(fd, card.getValues());
						card.setValue(fd.getName(), result);
						calcUpdate = true;
					}
				}
			}
		}
		return calcUpdate;
	}


    /**
     * Returns true if there are String or Memo fields defined
     * @return  True if we have any String or Memo fields
     */
    public boolean areTextFieldsDefined() {
	log.entering("DBDef", "areTextFieldsDefined");
	boolean textFields = false;
	Iterator<FieldDef> it = fieldDefs.values().iterator();
	while (it.hasNext()) {
	    FieldDef fd = it.next();
	    if (fd.getType() == FieldType.STRING
		|| fd.getType() == FieldType.MEMO) {
		textFields = true;
		break;
	    }
	}
	log.exiting("DBDef", "areTextFieldsDefined", textFields);
	return textFields;
    }

    /**
     * Check if this field is part of a calculation. Return the field name if
     * so.
     *
     * @param fd The FieldDef to check
     * @return The field name that uses it, or null
     */
    public String isPartOfCalculation(FieldDef fd) {
	assert fd != null : "FieldDef must be specified";
	log.entering("DBDef", "isPartOfCalculation", fd.getName());
	String fieldName = null;

	if (areCalculationsDefined()) {
	    Iterator<FieldDef> it = fieldDefs.values().iterator();
	    while (it.hasNext()) {
		FieldDef fdef = it.next();
		if (fdef.getType() == FieldType.CALCULATED) {
		    // Only the quoted form of the name counts here. A field is part of a calculation only
		    // when it appears as 'name'.
		    if (fdef.getCalculation().contains("'" + fd.getName() + "'")) {
			fieldName = fdef.getName();
			break;
		    }
		}
	    }
	}
	log.exiting("DBDef", "isPartOfCalculation", fieldName);
	return fieldName;
    }

    /**
     * Get a list of FieldDefs that are defined as images. 
     * @return A Set of ImageFieldDefs
     */
    public Set<ImageFieldDef> getImages() {
	log.entering("DBDef", "getImages");
	// A HashSet is used, so the image fields come back in no particular order.
	Set<ImageFieldDef> imageFieldDefs = new HashSet<>();
	for (FieldDef fd : fieldDefs.values()) {
	    if (fd.getType() == FieldType.IMAGE) {
		imageFieldDefs.add((ImageFieldDef) fd);
	    }
	}
	log.exiting("DBDef", "getImages", imageFieldDefs.size());
	return imageFieldDefs;
    }
}
