package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import nrs.jcards.Cards;
import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.CSVDialog;

/**
 * Action that puts up the CSV dialog to export data from JCards.
 */
public class CSVExportAction extends JCardsAction {
   
   /**
    * Create a new action object for a frame.
    */
   public CSVExportAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Starts disabled. ActionManager enables it with the other card actions once cards exist.
      setEnabled(false);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      Cards cards = jcards.getCards();
      // Export is refused only when there are neither cards nor fields. Fields alone are enough to
      // open the dialog.
      if (cards.size() == 0 && DBDef.getInstance().getNumberOfFields() == 0) {
         JOptionPane.showMessageDialog(jcards.getFrame(), 
              JCards.getMessage("no.data.export"), 
              JCards.getMessage("error"), JOptionPane.INFORMATION_MESSAGE);
	      return;
      }
      CSVDialog csvD = new CSVDialog(jcards.getFrame(), cards, jcards.getCardFile(), CSVDialog.TYPE.EXPORT);
      csvD.pack();
      csvD.setLocationRelativeTo(jcards.getFrame());
      csvD.setVisible(true);
   }

}
