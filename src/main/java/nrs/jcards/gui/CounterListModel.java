package nrs.jcards.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractListModel;

import nrs.jcards.Counter;
import nrs.jcards.DBDef;
import nrs.jcards.DBDefUpdate;

/**
 * Defines a model for the counters in a jcards database.
 * This model contains a list of all the counters in the database.
 */
public class CounterListModel extends AbstractListModel implements Observer {

    /** The list of counters in the database. */
    private List<String> countersList;

    /**
     * Creates the counter list model for this database.
     */
    public CounterListModel() {
        Map<String, Counter> counters = DBDef.getInstance().getCounters();
        // Order follows the key iteration order of the counter map.
        countersList = new ArrayList<String>(counters.size());
        countersList.addAll(counters.keySet());
    }

    /**
     * Returns the element at the provide index.
     * @param index the index of the element to return.
     * @return the element at the provided index.
     */
    public Object getElementAt(int index) {
        return countersList.get(index);
    }

    /**
     * Returns the size of this list.
     * @return the size of this list.
     */
    public int getSize() {
        return countersList.size();
    }

    /**
     * Detects a change to the list. The variable arg must be correctly set otherwise
     * an assertion will be raised.
     * Based on the event propagated to this observer, the appropriate fires are raised.
     * @param o the observable object.
     * @param arg the details of the change to the list.
     */
    public void update(Observable o, Object arg) {

        assert arg != null : "CounterListModel update arg is null";

        DBDefUpdate update = (DBDefUpdate) arg;
        int index;

        switch (update.getEvent()) {
            case COUNTER_ADDED:

                // A new counter has been added. Add the new counter to the end of the
                // list and trigger the appropriate fire.
                countersList.add(update.getNewName());
                fireIntervalAdded(this, countersList.size() - 1, countersList.size() - 1);
                break;
            case COUNTER_DELETED:

                // A counter has been deleted. Find the index of the counter and
                // remove it.
                index = countersList.indexOf(update.getOldName());
                countersList.remove(update.getOldName());
                fireIntervalRemoved(this, index, index);
                break;
            case COUNTER_UPDATED:
                // A counter has been updated. If the name of the counter has
                // changed then the list needs to be updated.
                if (!update.getOldName().equals(update.getNewName())) {
                    index = countersList.indexOf(update.getOldName());
                    countersList.remove(update.getOldName());
                    countersList.add(index, update.getNewName());
                    fireContentsChanged(this, index, index);
                }
                break;
            default:
                break;
        }
    }
}
