package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.DBDef;
import nrs.jcards.JCards;

/**
 * Action that makes every field a visible column of the table.
 */
public class ViewAllAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public ViewAllAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      DBDef def = DBDef.getInstance();
      // Every field name is passed, so no field stays hidden as a table column.
      def.setVisibleFields(def.getFieldNames());
   }
}
