package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.util.logging.Level;

import nrs.jcards.JCards;

/**
 * Action for printing the table of cards.
 */
public class PrintAction extends JCardsAction {

   /**
    * Create a new action object for a frame.
    */
   public PrintAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
      // One of the field actions: enabled once a field exists.
      setEnabled(false);
   }

   /**
    * Invoked when an action occurs. The print dialog lets the user choose the printer.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      try {
         // JTable.print shows the print dialog and returns false when the user cancels, in which
         // case no status is set.
         if (jcards.getFrame().getTable().print()) {
            jcards.getFrame().setStatus(JCards.getMessage("printed.table"));
         }
      } catch (PrinterException pex) {
         // A printer failure is reported through the frame at WARNING level.
         jcards.getFrame().showError(JCards.getMessage("error"), JCards.getMessage("cannot.print"),
              "PrintAction", pex, Level.WARNING);
      }
   }
}
