package nrs.jcards.fields;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.JCardsMenuItem;

/**
 * Abstract class that contains the details of each field used in a deck of
 * cards. The field is associated with different field type (i.e. string,
 * number, etc.) definitions that control processing of the field (checking the
 * input values, generating the input component for the GUI, etc.).
 */

public abstract class FieldDef {

	/**
	 * Logger for logging actions.
	 */
	protected static final Logger log = Logger
			.getLogger(FieldDef.class.getName());

	/**
	 * Type of this field.
	 */
	protected FieldType type = FieldType.STRING;

	/**
	 * Name of this field.
	 */
	protected String name = null;

	/**
	 * Default value for this field.
	 */
	protected String defaultValue = null;

	/**
	 * Whether this field value is mandatory.
	 */
	protected boolean mandatory = false;

	/**
	 * Do nothing constructor.
	 */
	protected FieldDef() {
	}

	/**
	 * Every implementation of FieldDef must allow subclasses provide default
	 * values for the field. This method gives the FieldDef an opportunity to
	 * check correctness of the default value.
	 * 
	 * @param value
	 *            Default value for this field in String format.
	 * @return true if default value was updated, false if value is invalid for
	 *         this field.
	 */
	public abstract boolean setDefaultValue(String value);

	/**
	 * Every implementation of FieldDef must provide an override that sets a
	 * (GUI) component with the provided value/content.
	 * 
	 * @param comp
	 *            Component to update.
	 * @param value
	 *            Value for this field (in raw format)
	 * @param editing
	 *            true if user input is required (component is enabled for
	 *            input).
	 * @param newCard
	 *            true if GUI component is for a new card (i.e. a component for a
	 *            card being created), false for existing (loaded) cards.
	 */
	public abstract void setGUIValue(JComponent comp, Object value,
			boolean editing, boolean newCard);

	/**
	 * Every implementation of FieldDef must provide an override that gets a
	 * (GUI) component with the current content and returns an object containing
	 * the input value for the component. The override of this method must
	 * return an 'invalid' InputCheck if the component content is not compatible
	 * with the value type of the field definition, if the component content is
	 * not allowed for the field definition (i.e. missing a calculation for a
	 * CalculatedFieldDef) or if the provided content is not valid (i.s.
	 * outside of the allowed limit for NumberFieldDef's).
	 * 
	 * @param comp
	 *            Component containing user provided value.
	 * @return The value entered in the field as an InputCheck object.
	 */
	public abstract InputCheck checkInputValue(JComponent comp);

	/**
	 * Set the text value for a JLabel. For any other component, throws a
	 * ClassCastException.
	 * 
	 * @param comp
	 *            Component to update with the provided value
	 * @param value
	 *            New value for a JLabel.
	 */
	protected void setTextValue(JComponent comp, Object value) {
		// A null value leaves the label text unchanged.
		if (value != null) {
			JLabel label = (JLabel) comp;
			label.setText(value.toString());
		}
	}

	/**
	 * Load field definition according to the fieldDetails argument.
	 * 
	 * @param fieldDetails
	 *            Map containing the field details.
	 */
	public void setFieldDetails(Map<String, String> fieldDetails) {
		// A missing or non-"true" entry makes the field optional.
		mandatory = Boolean.parseBoolean(fieldDetails.get("mandatory"));
		// The result is ignored, so an invalid stored default leaves defaultValue as it was,
		// usually null. Subclasses whose validation depends on their own settings must set them
		// before calling this.
		setDefaultValue(fieldDetails.get("default"));
	}

	/**
	 * Parse the provided String to obtain the corresponding Object for the
	 * field value using the field definition.
	 * 
	 * @param value
	 *            Field value from a CSV file.
	 * @return The Object corresponding to the provided value (using the field
	 *         definition).
	 */
	public abstract Object parseValue(String value);

	/**
	 * Return the value class for this field.
	 * 
	 * @return Class defining the value of this field.
	 */
	public Class getFieldClass() {
		return String.class;
	}

	/**
	 * Every implementation of FieldDef must provide an override that creates
	 * the (GUI) component for this field.
	 * 
	 * @param newCard
	 *            Indicate whether the component is associated with a new card
	 *            (i.e. an actively created/edited card).
	 * @param editCard
	 *            Indicate whether the component is associated to a card being
	 *            edited (i.e. enabled for user input).
	 * @param copyCard
	 *            Indicate whether the component is associated to a card that is
	 *            created from copying another card.
	 * @param frame
	 *            JCardsFrame to be used.
	 * @return A Component for the field value.
	 */
	public abstract JComponent getGUIComponent(boolean newCard,
			boolean editCard, boolean copyCard, JCardsFrame frame);

	/**
	 * Create a new FieldDef corresponding to the provided name and type.
	 * 
	 * @param name
	 *            Name of the new field.
	 * @param type
	 *            Field type for the new field
	 * @return A FieldDef with the provided name and type.
	 */
	public static FieldDef createFieldDef(String name, FieldType type) {
		log.entering("FieldDef", "createFieldDef", name);
		assert type != null : "createFieldDef: null FieldType";

		// The FieldType picks the concrete subclass, so adding a type needs no change here.
		return type.createFieldDef(name);
	}

	/**
	 * Return the type of this CardsField.
	 * 
	 * @return FieldType of this field.
	 */
	public FieldType getType() {
		return type;
	}

	/**
	 * Get the name of the type of this field.
	 * 
	 * @return Name of the FieldType of this field.
	 */
	public String getTypeName() {
		return type.getName();
	}

	/**
	 * Get the default value for this field.
	 * 
	 * @return default value for this field.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Get the calculation (formula) for this field. Non-calculated fields
	 * should return the default value.
	 * 
	 * @return calculation (formula) for this field.
	 */
	public String getCalculation() {
		return getDefaultValue();
	}

	/**
	 * Get the name of this field.
	 * 
	 * @return name of this field.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of this field.
	 * 
	 * @param newName
	 *            New name for this field.
	 */
	public void setName(String newName) {
		name = newName;
	}

	/**
	 * Set the mandatory indicator for this field.
	 * 
	 * @param mand
	 *            Set to true if this field is mandatory.
	 */
	public void setMandatory(boolean mand) {
		mandatory = mand;
	}

	/**
	 * Check whether this field is mandatory.
	 * 
	 * @return true if this field is mandatory. Otherwise false.
	 */
	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * Return this field definition (name, type, mandatory indicator).
	 * 
	 * @return String describing this field definition.
	 */
	public String toString() {
		// A null name throws NullPointerException here.
		StringBuilder sb = new StringBuilder(name);
		sb.append(",");
		sb.append(type.getName());
		// Boolean fields leave out the mandatory flag.
		if (type != FieldType.BOOLEAN) {
			sb.append(",");
			sb.append(mandatory);
		}
		return sb.toString();
	}

	/**
	 * Generate a map containing the field definitions (useful for saving the
	 * definitions).
	 * 
	 * @return Map containing the field details.
	 */
	public Map<String, String> getFieldDetails() {
		log.entering("FieldDef", "getFieldDetails");
		Map<String, String> def = new HashMap<String, String>();
		def.put("name", name);
		def.put("type", getTypeName());
		def.put("mandatory", Boolean.toString(mandatory));
		// Empty defaults are not written, so reloading leaves defaultValue null.
		if (defaultValue != null && defaultValue.length() > 0) {
			def.put("default", defaultValue);
		}
		log.exiting("FieldDef", "getFieldDetails");
		return def;
	}

	/**
	 * Format the Object to return a String for the field (used for export and
	 * search result processing).
	 * 
	 * @param obj
	 *            Object to be formatted.
	 * @return String for the object (obj).
	 */
	public String formatValue(Object obj) {
		return (obj == null ? null : obj.toString());
	}

	/**
	 * The field can be dragged out as text but never accepts a drop.
	 */
	protected void addCopyDnD(final JLabel comp) {
		// Enable drag-n-drop for copying field content
		comp.setTransferHandler(new TransferHandler("text") {
			@Override
			public boolean canImport(JComponent comp,
					DataFlavor[] transferFlavors) {
				// disable drop action (copy to only)
				return false;
			}

			@Override
			public int getSourceActions(JComponent c) {
				// allow copy action
				return TransferHandler.COPY;
			}
		});

		// start a copy drag on mouse press
		comp.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// Popup-trigger presses are left to the copy popup menu rather than starting a
				// drag.
				if (!e.isPopupTrigger()) {
					JComponent c = (JComponent) e.getSource();
					TransferHandler handler = c.getTransferHandler();
					handler.exportAsDrag(c, e, TransferHandler.COPY);
				}
			}
		});
	}

	protected void addCopyPopupMenu(final JComponent comp, final boolean editing) {
		// Platforms raise the popup trigger on press or on release, so all three mouse events are
		// checked.
		MouseListener popupListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.isPopupTrigger()) {
					checkPopup(e);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					checkPopup(e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					checkPopup(e);
				}
			}

			// A fresh menu is built on each trigger, with cut and paste only for editable text
			// components.
			public void checkPopup(MouseEvent e) {
				JPopupMenu copyMenu = new JPopupMenu();
				if (comp instanceof JTextComponent) {
					if (editing) {
						JMenuItem menuItem = new JCardsMenuItem(
								new DefaultEditorKit.CutAction(),
								"cut");
						copyMenu.add(menuItem);
					}
					JMenuItem menuItem = new JCardsMenuItem(
							new DefaultEditorKit.CopyAction(),
							"copy");
					copyMenu.add(menuItem);
					if (editing) {
						menuItem = new JCardsMenuItem(
								new DefaultEditorKit.PasteAction(),
								"paste");
						copyMenu.add(menuItem);
					}
				} else if (comp instanceof JLabel) {
					final JLabel label = (JLabel) comp;
					// A label without a transfer handler gets a plain text one; one set by
					// addCopyDnD, which refuses drops, is kept.
					if (comp.getTransferHandler() == null) {
						comp.setTransferHandler(new TransferHandler("text"));
					}
					JMenuItem menuItem = new JCardsMenuItem(
							TransferHandler.getCopyAction(),
							"copy");
					menuItem.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							TransferHandler handler = label.getTransferHandler();
							// Copies the label text straight to the system clipboard.
							handler.exportToClipboard(label, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
						}
					});
					copyMenu.add(menuItem);
				}
				// Components that are neither text components nor labels get an empty menu.
				copyMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		};
		comp.addMouseListener(popupListener);
	}
}
