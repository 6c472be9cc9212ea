/*
 * Presents the field names held by the shared DBDef as a Swing list model and, as an observer of
 * DBDef, turns each DBDefUpdate into the matching list event.
 */
package nrs.jcards.gui;

import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractListModel;

import nrs.jcards.DBDef;
import nrs.jcards.DBDefUpdate;

/**
 * The model for the <code>JList</code> containing the user fields in the FieldsPanel
 *
 */
public class FieldsListModel extends AbstractListModel implements Observer {

	private DBDef dbDef;

	public FieldsListModel() {
		dbDef = DBDef.getInstance();
	}

	@Override
	public void update(Observable o, Object arg) {
		assert arg != null : "FieldsListModel update arg is null";

		DBDefUpdate update = (DBDefUpdate) arg;

		System.out.println(update.getEvent());

		// An add is reported at the last index, newSize - 1 (a new size of 4 gives index 3); a
		// move refreshes every row between the old and new index.
		switch (update.getEvent()) {
			case FIELD_ADD:
				this.fireIntervalAdded(this, update.getNewSize() - 1, update.getNewSize() - 1);
				break;
			case FIELD_CHANGE:
				this.fireContentsChanged(this, update.getNewIndex(), update.getNewIndex());
				break;
			case FIELD_DELETE:
				this.fireIntervalRemoved(this, update.getOldIndex(), update.getOldIndex());
				break;
			case FIELD_MOVE:
				this.fireContentsChanged(this, update.getOldIndex(), update.getNewIndex());
				break;
			default:
				break;
		}
	}

	@Override
	public Object getElementAt(int index) {
		// Reads DBDef on each call rather than keeping a copy, so events only need to say which
		// rows to refresh.
		return dbDef.getFieldNames().get(index);
	}

	@Override
	public int getSize() {
		return dbDef.getFieldNames().size();
	}
}
