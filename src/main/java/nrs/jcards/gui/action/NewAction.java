package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for starting a new, empty database.
 */
public class NewAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public NewAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * Invoked when an action occurs; unsaved changes are offered for saving first.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // All of the new-file work, including the prompt about unsaved changes, is left to JCards.
      jcards.newFile();
   }
}
