/*
 * Shows the database's field names in a list with up and down buttons, and replaces the dialog's
 * content with an editor for the selected field or for a new one. A FieldsListModel observes DBDef
 * and passes list events back to this panel, which reselects the affected rows; a selection change
 * in turn opens EditFieldPanel for that index. Deleting checks calculations and the first field's
 * mandatory flag before removing the field. The model stays registered on DBDef until cleanup is
 * called.
 */
package nrs.jcards.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nrs.jcards.Cards;
import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.gui.dialog.DBDialog;

/**
 * Panel to display the currently defined user fields in the active database.<br>
 * Buttons are provided to move a selected field up or down.<br>
 * If a move would swap the first field with a boolean second field, a warning is
 * produced, the fields are not moved and the action returns.
 *
 */
public class FieldsPanel extends JPanel implements DBDialogActionsI, ListDataListener {

	private DBDialog dbDialog;
	private Cards cards;
	private JList fieldsList;
	private FieldsListModel fieldModel;
	private static final Logger log = Logger.getLogger(FieldsPanel.class.getName());

	/**
	 * Creates a new instance of FieldsPanel
	 *
	 * @param dbDialog The <code>DBDialog</code> in which this panel is running
	 * @param cards    The <code>Cards</code> instance containing the database to be edited.
	 */
	public FieldsPanel(DBDialog dbDialog, Cards cards) {
		this.dbDialog = dbDialog;
		this.cards = cards;

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		JToolBar rToolbar = new JToolBar(JToolBar.VERTICAL);
		rToolbar.setFloatable(false);
		rToolbar.setRollover(true);
		rToolbar.setBorderPainted(false);

		JButton up = new JButton(JCardsFrame.getImage("/pics/up.png"));
		up.setToolTipText(JCards.getButtonString("field.up.tt"));
		up.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				fieldMove(-1);
			}
		});
		rToolbar.add(up);

		JButton down = new JButton(JCardsFrame.getImage("/pics/down.png"));

		down.setToolTipText(JCards.getButtonString("field.down.tt"));
		down.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				fieldMove(1);
			}
		});
		rToolbar.add(down);

		fieldModel = new FieldsListModel();
		// The panel listens to its own model so that added or changed rows become selected, which
		// through the selection listener opens their editor.
		fieldModel.addListDataListener(this);
		DBDef.getInstance().addObserver(fieldModel);

		fieldsList = new JList(fieldModel);
		fieldsList.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		fieldsList.setCellRenderer(new FieldListCellRenderer());

		fieldsList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				selectField();
			}
		});

		JScrollPane fScroll = new JScrollPane(fieldsList);

		add(fScroll, BorderLayout.CENTER);
		add(rToolbar, BorderLayout.EAST);
	}

	private void selectField() {
		log.entering("FieldsPanel", "selectField");

		int fieldIndex = fieldsList.getSelectedIndex();

		// An empty selection gives -1, for example after clearSelection, and the current content
		// panel is then left in place.
		if (fieldIndex > -1) {
			EditFieldPanel efp = new EditFieldPanel(dbDialog, fieldIndex, cards);

			dbDialog.setContentPanel(new JScrollPane(efp));
			efp.focusFieldName();
		}

		log.exiting("FieldsPanel", "selectField");
	}

	private void fieldMove(int incr) {
		log.entering("FieldsPanel", "fieldMove", Integer.valueOf(incr));

		int selection = fieldsList.getSelectedIndex();
		DBDef dbdef = DBDef.getInstance();

		if (selection > -1) {
			// a boolean field may not be swapped into the first position
			if ((dbdef.getNumberOfFields() > 1) && ((selection == 0) && (incr == 1)) || ((selection == 1) && (incr == -1))) {
				FieldDef fd = dbdef.getFieldDef(1);

				if (fd.getType() == FieldType.BOOLEAN) {
					Toolkit.getDefaultToolkit().beep();
					JOptionPane.showMessageDialog(dbDialog, JCards.getMessage("cannot.move.msg"),
									JCards.getMessage("cannot.move"), JOptionPane.WARNING_MESSAGE);
					return;
				}
			}

			// moveField returns the field's new index, which is reselected so repeated clicks keep
			// moving the same field.
			int newpos = dbdef.moveField(selection, incr);

			fieldsList.setSelectedIndex(newpos);
		}

		log.exiting("FieldsPanel", "fieldMove");
	}

	@Override
	public void newItem() {
		log.entering("FieldsPanel", "newItem");

		// Passes -1 in place of a list index because no existing field is being edited.
		EditFieldPanel edit = new EditFieldPanel(dbDialog, -1, cards);

		dbDialog.setContentPanel(new JScrollPane(edit));
		edit.focusFieldName();

		log.exiting("FieldsPanel", "newItem");
	}

	@Override
	public boolean deleteItem() {
		log.entering("FieldsPanel", "deleteItem");

		boolean deleted = true;
		DBDef dbdef = DBDef.getInstance();
		// With several rows selected, only the lowest selected index is deleted.
		int index = fieldsList.getSelectionModel().getMinSelectionIndex();

		if (index > -1) {
			String calcFieldDefName;
			FieldDef deleteFD = dbdef.getFieldDef(index);

			// check that the field is not part of a calculation
			if ((calcFieldDefName = dbdef.isPartOfCalculation(deleteFD)) != null) {
				MessageFormat mf = new MessageFormat(JCards.getMessage("field.in.calc"));
				String[] args = {calcFieldDefName};

				JOptionPane.showMessageDialog(dbDialog, mf.format(args), JCards.getMessage("cannot.delete"),
								JOptionPane.WARNING_MESSAGE);
				deleted = false;
			} else {
				// Deleting the first of several fields moves the field at index 1 into first
				// place, so it is made mandatory before the removal.
				if ((index == 0) && dbdef.getNumberOfFields() > 1) {
					// if first field to be deleted, then set the next as mandatory
					FieldDef nextFD = dbdef.getFieldDef(1);

					nextFD.setMandatory(true);
				}
			}

			if (deleted) {
				dbdef.removeFieldDef(deleteFD.getName());
			}
		} else {
			deleted = false;
		}

		log.exiting("FieldsPanel", "deleteItem", deleted);

		return deleted;
	}

	@Override
	public boolean isItemSelected() {
		return !fieldsList.isSelectionEmpty();
	}

	@Override
	public void clearSelection() {
		fieldsList.clearSelection();
	}

	@Override
	public Dimension getPreferredSize() {
		// Fixed at 100 by 300 so the panel's size does not follow the number of fields.
		return new Dimension(100, 300);
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
	}

	@Override
	public void intervalAdded(ListDataEvent e) {
		log.entering("FieldsPanel", "intervalAdded");
		// Selecting the added row triggers selectField, which opens the new field's editor.
		fieldsList.setSelectionInterval(e.getIndex0(), e.getIndex1());
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
		log.entering("FieldsPanel", "contentsChanged");
		// For a move this selects the whole span from the old to the new index; for a change, only
		// the changed row.
		fieldsList.setSelectionInterval(e.getIndex0(), e.getIndex1());
	}

	@Override
	public void cleanup() {
		// Call this when the panel is discarded; otherwise DBDef keeps the model registered and
		// goes on sending it updates.
		DBDef.getInstance().deleteObserver(fieldModel);
	}
}
