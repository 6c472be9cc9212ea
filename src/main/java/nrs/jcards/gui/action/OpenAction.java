package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for opening a file chosen by the user.
 */
public class OpenAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public OpenAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * Invoked when an action occurs; JCards asks for the file with a chooser.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // The cast selects the String overload of openFile, since a URL overload exists as well.
      jcards.openFile((String) null);
   }
}
