package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for saving to the file last opened or saved.
 */
public class SaveAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public SaveAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // One of the field actions: enabled once a field exists.
      setEnabled(false);
   }

   /**
    * Invoked when an action occurs; without a file, Save As asks for one.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // JCards decides whether a current file exists; if not, the user is asked for one.
      jcards.save();
   }
}
