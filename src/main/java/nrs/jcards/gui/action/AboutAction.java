package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.AboutDialog;

/**
 * Action for About menu and toolbar.
 */
public class AboutAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public AboutAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // A new dialog is built on each call. It is packed before positioning so that centring over
      // the frame uses its real size.
      AboutDialog aboutDialog = new AboutDialog(jcards.getFrame());
      aboutDialog.pack();
      aboutDialog.setLocationRelativeTo(jcards.getFrame());
      aboutDialog.setVisible(true);
   }
}
