package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;

import nrs.jcards.JCards;

/**
 * Action for the Tutorial menu: shows the tutorial page in the web browser.
 */
public class TutorialAction extends JCardsAction {

   /** The tutorial page on the class path */
   private static final String TUTORIAL_PAGE = "/nrs/jcards/help/tutorial.html";

   /**
    * Create a new action object for a frame.
    */
   public TutorialAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }

   /**
    * Invoked when an action occurs; the event may be null.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      jcards.getFrame().setStatus(JCards.getMessage("show.tutorial"));
      // Unlike help, the tutorial is always opened at the top of the page, with no fragment.
      jcards.getFrame().displayURL(TutorialAction.class.getResource(TUTORIAL_PAGE));
   }
}
