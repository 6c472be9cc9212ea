package nrs.jcards.gui.action;

/**
 * Implemented by dialogs whose OK button is an OKAction.
 */
public interface OKActionI {

   /**
    * Called when OK is clicked.
    */
   void okClicked();
}
