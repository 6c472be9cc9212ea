package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for Exit operation.
 */
public class ExitAction extends JCardsAction {
   
   /**
    * Create a new action object for a frame.
    */
   public ExitAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // Always enabled. Everything about shutting down is left to JCards.exit.
      jcards.exit();
   }
}
