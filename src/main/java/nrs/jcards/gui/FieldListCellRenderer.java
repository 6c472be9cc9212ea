package nrs.jcards.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import nrs.jcards.DBDef;
import nrs.jcards.fields.FieldDef;

/**
 * Renders the name of a field or calculation type in the <code>JList</code> of UserFields.
 * The rendering depends upon if the field is mandatory or not and whether
 * it is currently selected by a <code>ListSelectionModel</code>.
 *
 */
public class FieldListCellRenderer extends JLabel implements ListCellRenderer {

	/** Creates a new instance of FieldListCellRenderer */
	public FieldListCellRenderer() {
		// A JLabel paints its background only when opaque; without this the selection colours
		// would not show.
		setOpaque(true);
	}

	/**
	 * Renders the name of a field.
	 * 
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

		// The list holds field names, so the rendered value's string is the lookup key for the
		// field definition.
		FieldDef fd = DBDef.getInstance().getFieldDef(value.toString());

		this.setText(fd.getName());
		this.setBackground(isSelected ? Color.BLUE : Color.WHITE);
		this.setForeground(isSelected ? Color.WHITE : Color.BLACK);
		Font f = list.getFont();
		// The font is derived from the list's font on every call, because this single label is
		// reused for every row. A mandatory row therefore cannot leave the next row bold.
		if (fd.isMandatory()) {
			this.setFont(f.deriveFont(Font.BOLD));
		} else {
			this.setFont(f.deriveFont(Font.PLAIN));
		}

		return this;
	}
}
