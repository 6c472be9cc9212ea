package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for field statistics.
 */
public class FieldStatisticsAction extends JCardsAction {
   
   /**
    * Create a new action object for a frame.
    */
   public FieldStatisticsAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // One of the field actions: enabled when a field is added, disabled when no fields remain.
      setEnabled(false);
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      jcards.getFrame().showStatisticsDialog(false);      
   }

}
