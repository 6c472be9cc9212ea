package nrs.jcards.gui.action;

import nrs.jcards.JCards;

/**
 * Action for find and replace: the find dialog with its replace options.
 */
public class ReplaceAction extends FindAction {

   /**
    * Create a new action object for a frame.
    */
   public ReplaceAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // The same find action, but with the replace options enabled.
      frDetails.replaceOp = true;
   }
}
