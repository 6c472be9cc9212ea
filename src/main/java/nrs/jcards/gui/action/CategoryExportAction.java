package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.JOptionPane;

import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.CatExportDialog;

/**
 * Action that puts up the dialog to export categories.
 */
public class CategoryExportAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public CategoryExportAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Starts disabled. ActionManager enables it when a category is updated and disables it once
      // none remain.
      setEnabled(false);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      Map cats = DBDef.getInstance().getCategories();
      // Null or empty categories are checked again here, and the user gets a message instead of
      // the dialog.
      if (cats != null && ! cats.isEmpty()) {
         CatExportDialog ced = new CatExportDialog(jcards.getFrame());
         ced.pack();
         ced.setLocationRelativeTo(jcards.getFrame());
         ced.setVisible(true);
      } else {
         JOptionPane.showMessageDialog(jcards.getFrame(), 
           JCards.getMessage("no.cats"),
           JCards.getMessage("error"),
           JOptionPane.INFORMATION_MESSAGE);
      }
   }

}
