package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for copying cards.
 */
public class CopyCardAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public CopyCardAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Disabled until ActionManager sees cards.
      setEnabled(false);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // Same call as EditCardAction, but with the second and third flags set to true.
      jcards.getFrame().editCard(false, true, true);
   }
}
