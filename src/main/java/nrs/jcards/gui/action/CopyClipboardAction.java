package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for copying cards to clipboard.
 */
public class CopyClipboardAction extends JCardsAction {
   
   /**
    * Constructor
    * @param jcards the JCards object
    * @param action this action
    */
   public CopyClipboardAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Disabled until cards exist. It is one of the card actions toggled on load, new and delete.
      setEnabled(false);
   }
      
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      jcards.getFrame().copyToClipboard();
   }
}
