package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for restoring the card deleted last.
 */
public class UndeleteCardAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public UndeleteCardAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // ActionManager enables it after each delete and disables it after a new card.
      setEnabled(false);
   }

   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      jcards.getCards().undeleteCard();
      // Turned off after one restore; the next delete enables it again.
      setEnabled(false);
   }
}
