package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.CSVDialog;

/**
 * Action that puts up the CSV dialog to import data into JCards.
 */
public class CSVImportAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public CSVImportAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // Unlike export, there is no emptiness check. The dialog opens even with no cards or fields.
      CSVDialog csvD = new CSVDialog(jcards.getFrame(), jcards.getCards(), 
           jcards.getCardFile(), CSVDialog.TYPE.IMPORT);
      csvD.pack();
      csvD.setLocationRelativeTo(jcards.getFrame());
      csvD.setVisible(true);
   }

}
