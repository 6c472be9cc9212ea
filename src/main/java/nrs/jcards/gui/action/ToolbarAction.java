package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;
import nrs.jcards.UserSettings;

/**
 * Action for the Toolbar check item of the View menu: shows or hides the toolbar.
 */
public class ToolbarAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public ToolbarAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * Invoked when an action occurs: switches the toolbar between shown and hidden.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      UserSettings settings = JCards.getUserSettings();
      // The setting is flipped first because updateToolbar reads it.
      settings.setViewToolbar(!settings.isViewToolbar());
      jcards.getFrame().updateToolbar();
   }
}
