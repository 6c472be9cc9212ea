package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.util.List;

import nrs.jcards.DBDef;
import nrs.jcards.FindReplaceDetails;
import nrs.jcards.JCards;
import nrs.jcards.gui.dialog.FindDialog;

/**
 * Action for find.
 */
public class FindAction extends JCardsAction {
   
   /** The search details */
   protected FindReplaceDetails frDetails = new FindReplaceDetails();
   
   /**
    * Create a new action object for a frame.
    */
   public FindAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // Find only. The replace flag stays false in the initial details.
      frDetails.replaceOp = false;
      setEnabled(false);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // get field names
      List<String> fields = DBDef.getInstance().getFieldNames();
      // The details from the previous dialog are passed back in, so the last search is offered
      // again.
      FindDialog findDialog = new FindDialog(jcards.getFrame(), frDetails, 
           fields, jcards.getCards().isFindSubset());
      findDialog.pack();
      findDialog.setLocationRelativeTo(jcards.getFrame());
      findDialog.setVisible(true);
      // save the details for the next find and/or replace
      frDetails = findDialog.getDetails();
   }
}
