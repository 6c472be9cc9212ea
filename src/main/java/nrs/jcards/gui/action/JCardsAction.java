package nrs.jcards.gui.action;

import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;

/**
 * Base of every action of the menus and the toolbar. The name and its mnemonic come from the menus
 * bundle, keyed by the action's resource name, where '_' marks the mnemonic letter.
 */
public abstract class JCardsAction extends AbstractAction {

   /** The mnemonic marker in bundle texts */
   private static final char MNEMONIC = '_';

   /** The program, for the frame, the cards and the file */
   protected JCards jcards;

   /** Logger named after the concrete action class */
   protected Logger log = Logger.getLogger(getClass().getName());

   /** Menu text with its mnemonic marker */
   private String text;

   /**
    * Set the name, mnemonic, tool tip and icon of the action.
    */
   public JCardsAction(JCards jcards, ActionEnum action) {
      this.jcards = jcards;
      // Example: "Save _As" shows as "Save As", mnemonic 'A', index 5; a null text gives no
      // mnemonic.
      text = JCards.getMenuString(action.getResourceName());
      putValue(Action.NAME, getTextWithoutMnemonic(text));
      putValue(Action.SHORT_DESCRIPTION, getTextWithoutMnemonic(text));
      // The command is the stable resource name rather than the translated text.
      putValue(Action.ACTION_COMMAND_KEY, action.getResourceName());
      if (getMnemonicIndex(text) > -1) {
         putValue(Action.MNEMONIC_KEY, Integer.valueOf(getMnemonic(text)));
         putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, Integer.valueOf(getMnemonicIndex(text)));
      }
      if (action.getIconName() != null) {
         putValue(Action.SMALL_ICON, JCardsFrame.getImage(action.getIconName()));
      }
   }

   /**
    * The mnemonic of this action, 0 when its text has none.
    */
   public char getMnemonic() {
      return getMnemonic(text);
   }

   /**
    * The index of the mnemonic in the text shown, -1 when there is none.
    */
   public int getMnemonicIndex() {
      return getMnemonicIndex(text);
   }

   /**
    * The character after the first '_', upper case so that it serves as a key code; 0 when there
    * is none.
    */
   public static char getMnemonic(String text) {
      int index = getMnemonicIndex(text);
      // A '_' at the very end has nothing to mark, so it gives 0 even though the index is not -1.
      if (index < 0 || index + 1 >= text.length()) {
         return 0;
      }
      // Upper case because the key codes of letters are their upper-case characters.
      return Character.toUpperCase(text.charAt(index + 1));
   }

   /**
    * The position of the mnemonic in the text without its marker, -1 when there is none.
    */
   public static int getMnemonicIndex(String text) {
      // The marker's position in the bundle text is also the mnemonic's position once the marker
      // is removed, since everything before it stays in place.
      return (text == null) ? -1 : text.indexOf(MNEMONIC);
   }

   /**
    * The text with its first '_' removed.
    */
   public static String getTextWithoutMnemonic(String text) {
      int index = getMnemonicIndex(text);
      if (index < 0) {
         return text;
      }
      // Only the first '_' is removed; any later ones are shown as they are.
      return text.substring(0, index) + text.substring(index + 1);
   }

   /**
    * Set the text and the mnemonic of a button or menu from a bundle text.
    */
   public static void setButtonProperties(String text, AbstractButton button) {
      button.setText(getTextWithoutMnemonic(text));
      int index = getMnemonicIndex(text);
      if (index > -1) {
         button.setMnemonic(getMnemonic(text));
         button.setDisplayedMnemonicIndex(index);
      }
   }
}
