package nrs.jcards.gui;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel with a label that folds and expands a component.
 * 
 */
public class FoldComponent extends JPanel implements MouseListener {
	/** The label */
	private JLabel foldLabel;

	/** The component to fold or expand */
	private JComponent foldableComponent;

	/**
	 * The state (folded means shrunk, expanded means not shrunk)
	 */
	private boolean foldedStatus = false;

	/**
	 * The main constructor, taking the label text and the component to expand
	 * or shrink
	 * 
	 * @param text
	 *            the label text
	 * @param foldComp
	 *            the component to go with it
	 */
	public FoldComponent(String text, JComponent foldComp) {
		// Delegates with folded=false.
		this(text, foldComp, false);
	}

	/**
	 * The sub-constructor (in case the call sets the folded status on
	 * creation).
	 * 
	 * @param text
	 *            the label text
	 * @param foldComp
	 *            the component to go with it
	 * @param folded
	 *            whether this component is to be folded
	 */
	public FoldComponent(String text, JComponent foldComp, boolean folded) {
		foldableComponent = foldComp;

		// The opposite state, which the mouseClicked() call below turns into the one asked for.
		foldedStatus = !folded;

		// The down arrow is only the starting icon. mouseClicked() below sets the icon of the state.
		foldLabel = new JLabel(text, JCardsFrame.getImage("/pics/arrow_down.png"),
				SwingConstants.LEFT);
		foldLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		foldLabel.addMouseListener(this);
		foldLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 2));

		setLayout(new GridBagLayout());

		final GridBagConstraints gbc = new GridBagConstraints();
		// REMAINDER stacks the label and the component vertically. The same constraints object is
		// reused, so the component inherits these settings.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;

		add(foldLabel, gbc);

		// Only the foldable component takes vertical weight and fills both ways, so the label
		// keeps its natural height.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;

		add(foldComp, gbc);

		// The event argument is never read, so null is acceptable here. This call hides the
		// component with the right arrow when folded, else shows it with the down arrow.
		mouseClicked(null);
	}

	/**
	 * This allows one to pre-set the state (default is false -- i.e. not
	 * folded).
	 * 
	 * @param folded
	 *            whether the components are folded.
	 */
	public void setFolded(boolean folded) {
		// Visibility and icon follow, as for the constructor.
		foldedStatus = !folded;
		mouseClicked(null);
	}

	/**
	 * Sets a font on the label
	 * 
	 * @param labelFont
	 *            the font
	 */
	@Override
	public void setFont(Font labelFont) {
		// JPanel's construction sets a font before foldLabel is assigned, so the label can still
		// be null here. The panel's own font is never changed by this override.
		if (foldLabel != null) {
			foldLabel.setFont(labelFont);
		}
	}

	/**
	 * Toggles the visibility of the foldable component and updates the arrow
	 * icon of the label.
	 * 
	 * @param e
	 *            the click mouse event
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
		// Visibility is taken from the flag before it is flipped. When foldedStatus is true the
		// component is shown with the down arrow; when false it is hidden with the right arrow.
		foldableComponent.setVisible(foldedStatus);

		if (foldedStatus) {
			foldLabel.setIcon(JCardsFrame.getImage("/pics/arrow_down.png"));
		} else {
			foldLabel.setIcon(JCardsFrame.getImage("/pics/arrow_right.png"));
		}

		// The flag is flipped after use, so it always describes what the next click will do.
		foldedStatus = !foldedStatus;
	}

	/**
	 * Sets an etched border on the label
	 * 
	 * @param e
	 *            the enter event
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		foldLabel.setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * Restores the empty border on the label
	 * 
	 * @param e
	 *            the exit event
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		foldLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 2));
	}

	/**
	 * Not used
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Not used
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
