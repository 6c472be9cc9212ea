package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;

/**
 * Cancel the current operation.
 */
public class CancelAction extends AbstractAction {
	
	private JDialog dialog;
	
	/**
	 * Constructor. Needs to know what dialog is connected to.
	 * @param parent the JDialog connected to this action
	 */
	public CancelAction(JDialog parent) {
		// The dialog must not be null, or actionPerformed throws NullPointerException.
		dialog = parent;
		putValue(Action.NAME, JCards.getButtonString("cancel"));
		putValue(Action.SMALL_ICON, JCardsFrame.getImage("/pics/cancel.png"));
		// Escape with no modifiers is the accelerator. The same key code is also set as the
		// mnemonic.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		putValue(Action.MNEMONIC_KEY, KeyEvent.VK_ESCAPE);
	}
	
	@Override
  public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}

}
