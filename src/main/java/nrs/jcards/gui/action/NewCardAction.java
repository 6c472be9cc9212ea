package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for adding a new card.
 */
public class NewCardAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public NewCardAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // One of the field actions: enabled once a field exists.
      setEnabled(false);
   }

   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // Meant for when a field exists; the constructor leaves this action disabled until then.
      jcards.getFrame().editCard(true, true, false);
   }
}
