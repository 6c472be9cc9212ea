package nrs.jcards.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractListModel;

import nrs.jcards.DBDef;
import nrs.jcards.DBDefUpdate;

/**
 * Defines a model of the categories in a jcards database.
 * This model contains a list of all categories that are defined in the database.
 */
public class CategoryListModel extends AbstractListModel implements Observer {

    /* The list of categories in the database */
    private List<String> catList;

    /**
     * Creates a new category list model and populates it with all the currently
     * defined categories.
     */
    public CategoryListModel() {
        Map<String, List<String>> catMap = DBDef.getInstance().getCategories();
        // Order follows the key iteration order of the category map.
        catList = new ArrayList<>(catMap.size());
        catList.addAll(catMap.keySet());
    }

    /**
     * Detects a change to the list. The variable arg must be correctly set otherwise
     * an assertion will be raised.
     * Based on the event propagated to this observer, the appropriate fires are raised.
     * @param o the observable object.
     * @param arg the details of the change to the list.
     */
    public void update(Observable o, Object arg) {
        assert arg != null : "CategoryListModelupdate arg is null";
        
        DBDefUpdate update = (DBDefUpdate) arg;
        
        int index;
        switch(update.getEvent()) {
            case CATEGORY_REMOVED:
                // The selected category has been removed so remove it from the list
                index = catList.indexOf(update.getOldName());
                catList.remove(update.getOldName());
                fireIntervalRemoved(this, index, index);
                break;
            case CATEGORY_RENAMED:
                // The selected category has been renamed
                index = catList.indexOf(update.getOldName());
                // Removing and re-adding at the same index keeps the renamed category in its
                // place.
                catList.remove(index);
                catList.add(index, update.getNewName());
                fireContentsChanged(this, index, index);
                break;
            case CATEGORY_UPDATED:
                // New category added
                String catName = update.getNewName();
                // CATEGORY_UPDATED is also sent for item edits of an existing category, so only
                // names not yet listed are appended.
                if(!catList.contains(catName)) {
                    catList.add(catName);
                    fireIntervalAdded(this, catList.size() - 1, catList.size() - 1);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns the element at the provide index.
     * @param index the index of the element to return.
     * @return the element at the provided index.
     */
    public Object getElementAt(int index) {
        return catList.get(index);
    }

    /**
     * Returns the size of this list.
     * @return the size of this list.
     */
    public int getSize() {
        return catList.size();
    }
}
