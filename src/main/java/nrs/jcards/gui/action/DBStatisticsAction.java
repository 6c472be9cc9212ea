package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for database statistics.
 */
public class DBStatisticsAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public DBStatisticsAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      setEnabled(false);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // True selects database statistics. FieldStatisticsAction passes false to the same method.
      jcards.getFrame().showStatisticsDialog(true);
   }
}
