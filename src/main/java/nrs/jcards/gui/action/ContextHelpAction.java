package nrs.jcards.gui.action;

import java.awt.event.ActionEvent;
import java.net.URL;

import nrs.jcards.JCards;

/**
 * Action that handles context-sensitive help.
 */
public class ContextHelpAction extends JCardsAction {
   
   /** Fragment */
   private String fragment;

   /**
    * Create a new action object for a frame.
    */
   public ContextHelpAction(JCards jcards, ActionEnum action) {
      super(jcards, action);
   }
   
   /**
    * Set fragment name.
    */
   public void setFragment(String fragment) {
      // The value last set here is what the next actionPerformed uses.
      this.fragment = fragment;
   }
   
   /**
    * Invoked when an action occurs.
    */
   @Override
  public void actionPerformed(ActionEvent e) {
      // A null fragment is passed straight to HelpAction.getHelpFile.
      URL helpURL = HelpAction.getHelpFile(fragment);
      jcards.getFrame().setStatus(JCards.getMessage("show.help"));
      jcards.getFrame().displayURL(helpURL);
   }

}
