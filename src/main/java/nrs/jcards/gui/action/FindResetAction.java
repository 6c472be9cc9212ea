package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for find reset.
 */
public class FindResetAction extends JCardsAction {
   
   /**
    * Create a new action object for a frame.
    */
   public FindResetAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Starts disabled and is not among the actions ActionManager toggles.
      setEnabled(false);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      jcards.getFrame().resetFind();
   }
}
