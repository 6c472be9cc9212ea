package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for deleting a card.
 */
public class DeleteCardAction extends JCardsAction {
   
   /**
    * Create a new action object for a frame.
    */
   public DeleteCardAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Stays disabled until cards exist. ActionManager turns it off again when the last card is
      // deleted.
      setEnabled(false);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      jcards.getFrame().deleteCard();
   }
}
