package nrs.jcards.gui;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractListModel;

import nrs.jcards.DBDef;
import nrs.jcards.DBDefUpdate;

/**
 * Defines a model of the items available in a category.
 */
public class CategoryItemsListModel extends AbstractListModel implements Observer {

    /** Name of the category */
    private String catName;
    /** List of items in the category. */
    private List<String> catItems;
    /** Database definition. */
    private DBDef dbDef = DBDef.getInstance();

    /**
     * Creates the category items list for this model.
     * @param catName the name of the category for which this model is created.
     */
    public CategoryItemsListModel(String catName) {
        this.catName = catName;
        // The list is shared with DBDef, not copied, so sorting here changes the stored category
        // directly; it may be null, in which case getSize reports 0.
        catItems = dbDef.getCategory(catName);
        // Registers for every DBDef change, not only this category, and nothing here removes the
        // observer; update ignores the changes of other categories.
        dbDef.addObserver(this);
    }

    /**
     * Returns the element at the provided position.
     * @param index the index of the element to return.
     * @return the requested element.
     */
    public Object getElementAt(int index) {
        return catItems.get(index);
    }

    /**
     * Returns the length of the list.
     * @return the length of the list.
     */
    public int getSize() {
        return catItems != null ? catItems.size() : 0;
    }

    /**
     * Detects a change to the list. The variable arg must be set to the correct
     * type of {@link DBDefUpdate} event otherwise an assertion will be raised.
     * Based on the event propagated to this observer, the appropriate fires are raised.
     * @param o the observable object.
     * @param arg the details of the change to the list.
     */
    public void update(Observable o, Object arg) {
        assert arg != null : "CategoryItemsListModel update arg is null";

        DBDefUpdate update = (DBDefUpdate) arg;
        if (update.getEvent() == DBDefUpdate.Event.CATEGORY_RENAMED && catName.equals(update.getOldName())) {
            // This category has been renamed
            catName = update.getNewName();
        }
        // Events naming another category do not concern this list
        if (!catName.equals(update.getNewName())) {
            return;
        }

        switch (update.getEvent()) {
            case CATEGORY_ITEM_ADDED:
                // Added a imem at the end of the list
                fireIntervalAdded(this, catItems.size() - 1, catItems.size() - 1);
                break;
            case CATEGORY_ITEM_REMOVED:
                // Removed an item from the list
                fireIntervalRemoved(this, update.getOldIndex(), update.getOldIndex());
                break;
            case CATEGORY_ITEM_RENAMED:
                // Renamed an item in the list
                fireContentsChanged(this, update.getNewIndex(), update.getNewIndex());
                break;
            case CATEGORY_UPDATED:
                // The whole category has been updated
                catName = update.getNewName();
                // Replaces the shared list reference with the one carried in the update event.
                catItems = (List<String>) update.getNewObject();
                // The range end is the new size, one past the last index; list listeners treat the
                // range as a whole-list refresh.
                fireContentsChanged(this, 0, update.getNewSize());
                break;
            case CATEGORY_ITEM_MOVED:
                // An item in the category was moved to a new position
                fireContentsChanged(this, update.getOldIndex(), update.getNewIndex());
                break;
            default:
                break;
        }
    }

    /**
     * Sorts the items in this category in ascending order.
     */
    void sortAscending() {
        Collections.sort(catItems);
        // Writing the sorted list back makes DBDef notify observers, which refreshes this model's
        // view.
        dbDef.setCategory(catName, catItems);
    }

    /**
     * Sorts the items in this category in descending order.
     */
    void sortDescending() {
        // Sort then reverse gives descending natural order, e.g. [b, a, c] becomes [c, b, a].
        Collections.sort(catItems);
        Collections.reverse(catItems);
        dbDef.setCategory(catName, catItems);
    }
}
