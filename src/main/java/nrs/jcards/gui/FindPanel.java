package nrs.jcards.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nrs.jcards.FindReplaceDetails;
import nrs.jcards.JCards;
import nrs.jcards.gui.action.JCardsAction;

/**
 * The panel for displaying the find (or replace details).
 * 
 */
public class FindPanel extends JPanel {

	/* The elements of the panel contents */
	private JLabel fieldLabel;

	private JComboBox<String> fieldsCB;

	private JCheckBox matchCaseCB;

	private JLabel matchCaseLabel;

	private JCheckBox refindCB;

	private JLabel refindLabel;

	private JLabel replaceLabel;

	private JTextField replaceTF;

	private JLabel searchLabel;

	private JTextField searchTF;

	/** Whether this panel is displaying replace details too. */
	private boolean replace = false; // set in setFindReplaceDetails(...)

	private JCheckBox wholeWordsCB;

	private JLabel wholeWordsLabel;

	/**
	 * Initialises components and adds the fields to a combo-box
	 * 
	 * @param fields
	 *            The fields to add
	 */
	public FindPanel(List<String> fields) {
		initComponents();

		// The leading null entry lets the field selection be left empty; a find with no field
		// chosen returns a null field from getFindReplaceDetails().
		fieldsCB.addItem(null);
		for (final String field : fields) {
			fieldsCB.addItem(field);
		}
	}

	/** Initialises the GUI components */
	private void initComponents() {
		searchLabel = new JLabel();
		searchTF = new JTextField();

		replaceLabel = new JLabel();
		replaceTF = new JTextField();

		fieldLabel = new JLabel();
		fieldsCB = new JComboBox<String>();

		matchCaseLabel = new JLabel();
		matchCaseCB = new JCheckBox();

		wholeWordsLabel = new JLabel();
		wholeWordsCB = new JCheckBox();

		refindLabel = new JLabel();
		refindCB = new JCheckBox();

		GridBagConstraints gridBagConstraints;

		setLayout(new GridBagLayout());

		// The mnemonic and its index come from the label variant fetched with the extra true
		// argument, while the displayed text comes from the plain variant. Both must place the
		// mnemonic character at the same position, or the underline lands on the wrong letter.
		searchLabel.setDisplayedMnemonic(getMnemonic("search"));
		searchLabel.setLabelFor(searchTF);
		searchLabel.setText(JCards.getLabelString("search") + ":");
		searchLabel.setDisplayedMnemonicIndex(getMnemonicIndex("search"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(searchLabel, gridBagConstraints);

		searchTF.setColumns(15);
		searchTF.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		gridBagConstraints = new GridBagConstraints();
		// REMAINDER ends the grid row after each input, so every label/input pair sits on its own
		// row in the order added here.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(searchTF, gridBagConstraints);

		replaceLabel.setDisplayedMnemonic(getMnemonic("replace"));
		replaceLabel.setLabelFor(replaceTF);
		replaceLabel.setText(JCards.getLabelString("replace") + ":");
		replaceLabel.setDisplayedMnemonicIndex(getMnemonicIndex("replace"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(replaceLabel, gridBagConstraints);

		replaceTF.setColumns(15);
		replaceTF.setBorder(BorderFactory
				.createLineBorder(Color.BLACK));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(replaceTF, gridBagConstraints);

		fieldLabel.setDisplayedMnemonic(getMnemonic("field"));
		fieldLabel.setLabelFor(fieldsCB);
		fieldLabel.setText(JCards.getLabelString("field") + ":");
		fieldLabel.setDisplayedMnemonicIndex(getMnemonicIndex("field"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(fieldLabel, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(fieldsCB, gridBagConstraints);

		matchCaseLabel.setDisplayedMnemonic(getMnemonic("match.case"));
		matchCaseLabel.setLabelFor(matchCaseCB);
		matchCaseLabel.setText(JCards.getLabelString("match.case") + ":");
		matchCaseLabel.setDisplayedMnemonicIndex(getMnemonicIndex("match.case"));
		matchCaseLabel.setDoubleBuffered(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(matchCaseLabel, gridBagConstraints);

		matchCaseCB.setBorder(null);
		matchCaseCB.setMargin(new Insets(0, 0, 0, 0));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(matchCaseCB, gridBagConstraints);

		wholeWordsLabel.setDisplayedMnemonic(getMnemonic("whole.words"));
		wholeWordsLabel.setLabelFor(wholeWordsCB);
		wholeWordsLabel.setText(JCards.getLabelString("whole.words") + ":");
		wholeWordsLabel
				.setDisplayedMnemonicIndex(getMnemonicIndex("whole.words"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(wholeWordsLabel, gridBagConstraints);

		wholeWordsCB.setBorder(null);
		wholeWordsCB.setMargin(new Insets(0, 0, 0, 0));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(wholeWordsCB, gridBagConstraints);

		refindLabel.setDisplayedMnemonic(getMnemonic("find.in.results"));
		refindLabel.setLabelFor(refindCB);
		refindLabel.setText(JCards.getLabelString("find.in.results") + ":");
		refindLabel
				.setDisplayedMnemonicIndex(getMnemonicIndex("find.in.results"));
		gridBagConstraints = new GridBagConstraints();
		// Only this last row takes weighty, so spare vertical space collects below it and the rows
		// above stay packed at the top.
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(refindLabel, gridBagConstraints);

		refindCB.setBorder(null);
		refindCB.setMargin(new Insets(0, 0, 0, 0));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 10);
		add(refindCB, gridBagConstraints);
	}

	/**
	 * Gets the mnemonic key for a component
	 * 
	 * @param key
	 *            The component key
	 * @return The mnemonic key
	 */
	private char getMnemonic(String key) {
		return JCardsAction.getMnemonic(JCards.getLabelString(key, true));
	}

	/**
	 * Gets an index of the mnemonic character in a label
	 * 
	 * @param key
	 *            The label key
	 * @return The mnemonic index
	 */
	private int getMnemonicIndex(String key) {
		return JCardsAction.getMnemonicIndex(JCards.getLabelString(key, true));
	}

	/**
	 * Sets the contents of the named components to those of the find/replace
	 * details object. Hides the replace components for a find operation and
	 * the find-in-results components unless a subset search is offered.
	 * 
	 * @param frDetails
	 *            The find details
	 * @param findSubset
	 *            Whether to display a search within results option
	 */
	public void setFindReplaceDetails(FindReplaceDetails frDetails,
			boolean findSubset) {
		// A null field keeps the combo-box's current selection, which is the blank entry on a
		// fresh panel.
		if (frDetails.field != null) {
			fieldsCB.setSelectedItem(frDetails.field);
		}
		// Visibility is only ever turned off here. Calling again with true does not show the row
		// again.
		if (!findSubset) {
			refindLabel.setVisible(false);
			refindCB.setVisible(false);
		}
		refindCB.setSelected(frDetails.findInResults);
		matchCaseCB.setSelected(frDetails.matchCase);
		// Stored so getFindReplaceDetails() can report the operation type, since the hidden
		// replace components carry no such state.
		replace = frDetails.replaceOp;
		if (frDetails.replaceOp) {
			replaceTF.setText(frDetails.replaceText);
			// Replace drops the leading blank entry, so a replace always targets a named field.
			// This removes index 0 unconditionally, so a second replace call on the same panel
			// would remove a real field.
			fieldsCB.removeItemAt(0);
		} else {
			replaceLabel.setVisible(false);
			replaceTF.setVisible(false);
		}
		searchTF.setText(frDetails.searchText);
		wholeWordsCB.setSelected(frDetails.wholeWords);
	}

	/**
	 * Gets the contents of the named components set as the find/replace details
	 * object.
	 * 
	 * @return the object
	 */
	public FindReplaceDetails getFindReplaceDetails() {
		final FindReplaceDetails frDetails = new FindReplaceDetails();

		frDetails.field = (String) fieldsCB.getSelectedItem();
		frDetails.findInResults = refindCB.isSelected();
		frDetails.matchCase = matchCaseCB.isSelected();
		frDetails.replaceText = replaceTF.getText();
		frDetails.replaceOp = replace;
		frDetails.searchText = searchTF.getText();
		// Empty search text is reported as null, so callers test for null rather than for an
		// empty string; an empty replacement stays empty and removes the found text.
		if (frDetails.searchText.length() == 0) {
			frDetails.searchText = null;
		}
		frDetails.wholeWords = wholeWordsCB.isSelected();

		// disable finding in results when there is no search text
		if (frDetails.searchText == null) {
			refindCB.setEnabled(false);
		}

		return frDetails;
	}

	/**
	 * Reviews the combo-box for fields and removes any items not found in the
	 * argued list.
	 * 
	 * @param fields
	 *            The fields list
	 */
	public void setTextFields(List<String> fields) {
		// The cast relies on the combo-box keeping the DefaultComboBoxModel that JComboBox creates
		// by default.
		final DefaultComboBoxModel<String> cbm = (DefaultComboBoxModel<String>) fieldsCB
				.getModel();

		// Walks from the end so that removing an item never shifts an index not yet visited. The
		// blank null entry is removed too unless the list contains null.
		for (int i = cbm.getSize() - 1; i > -1; i--) {
			final Object item = cbm.getElementAt(i);
			if (!fields.contains(item)) {
				cbm.removeElement(item);
			}
		}
	}
}
