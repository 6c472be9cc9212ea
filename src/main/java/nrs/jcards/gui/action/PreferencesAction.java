package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.PreferencesDialog;

/**
 * Action for the Preferences menu and toolbar: opens the preferences dialog.
 */
public class PreferencesAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public PreferencesAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * Invoked when an action occurs.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // A new dialog is built each time, so it shows the current settings.
      PreferencesDialog prefs = new PreferencesDialog(jcards);
      // Packed before positioning, so the dialog is placed using its final size.
      prefs.pack();
      prefs.setLocationRelativeTo(jcards.getFrame());
      prefs.setVisible(true);
   }
}
