package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for comments.
 */
public class CommentsAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public CommentsAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // Enabled from creation, and ActionManager never toggles it.
      jcards.getFrame().showCommentDialog();
   }
}
