package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for editing a card.
 */
public class EditCardAction extends JCardsAction {
   
   /**
    * Create a new action object for a frame.
    */
   public EditCardAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      setEnabled(false);
   }
      
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // The second flag is read from the user settings on each call, so a changed setting applies
      // at once.
      jcards.getFrame().editCard(false, JCards.getUserSettings().isAutoEdit(), false);
   }
}
