package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.WelcomeDialog;

/**
 * Action for the Welcome menu: opens the welcome dialog.
 */
public class WelcomeAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public WelcomeAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * Invoked when an action occurs.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      WelcomeDialog welcome = new WelcomeDialog(jcards);
      // Packed before placing, so the dialog is centred over the main frame at its final size.
      welcome.pack();
      welcome.setLocationRelativeTo(jcards.getFrame());
      welcome.setVisible(true);
   }
}
