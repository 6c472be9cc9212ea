package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;

/**
 * Confirm the current operation, the twin of CancelAction.
 */
public class OKAction extends AbstractAction {

   private OKActionI okActionI;

   /**
    * Constructor. Needs to know whom to tell of the click.
    * @param okActionI the dialog connected to this action
    */
   public OKAction(OKActionI okActionI) {
      // Must not be null: every click goes straight to it.
      this.okActionI = okActionI;
      putValue(Action.NAME, JCards.getButtonString("ok"));
      putValue(Action.SMALL_ICON, JCardsFrame.getImage("/pics/ok.png"));
   }

   @Override
  public void actionPerformed(ActionEvent e) {
      // The event is ignored; the dialog decides what OK means.
      okActionI.okClicked();
   }
}
