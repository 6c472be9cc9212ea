package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.DBDialog;

/**
 * Action for database.
 */
public class DBAction extends JCardsAction {
   
   /**
    * Create a new action object for a frame.
    */
   public DBAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // ActionManager never disables this, so the dialog can open on an empty file to define the
      // first fields.
      DBDialog dbDialog = new DBDialog(jcards.getFrame(), jcards.getCards(), false);
      dbDialog.pack();
      dbDialog.setLocationRelativeTo(jcards.getFrame());
      dbDialog.setVisible(true);
   }
}
