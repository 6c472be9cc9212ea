package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.PasswordDialog;

/**
 * Action for setting, changing or clearing the password the file is saved with.
 */
public class PasswordAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public PasswordAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * Invoked when an action occurs; the dialog asks for the password twice.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // Kept so that the value after the dialog can be compared with it.
      String oldPassword = jcards.getPassword();
      PasswordDialog dialog = new PasswordDialog(jcards, null, oldPassword, true);
      dialog.pack();
      dialog.setLocationRelativeTo(jcards.getFrame());
      dialog.setVisible(true);
      String password = jcards.getPassword();
      // Null-safe comparison: going from set to null or back counts as a change, and two nulls do
      // not.
      if (password == null ? oldPassword != null : !password.equals(oldPassword)) {
         jcards.getFrame().setStatus(JCards.getMessage(password == null ? "pass.cleared" : "pass.updated"));
      }
   }
}
