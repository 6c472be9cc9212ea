/*
 * Builds menu items whose text and mnemonic come from a resource bundle string: the JCardsAction
 * helpers strip the mnemonic marker from the display text and find the marked letter. An item
 * built from a JCardsAction takes both from that action instead.
 */
package nrs.jcards.gui;

import javax.swing.Action;
import javax.swing.JMenuItem;

import nrs.jcards.JCards;
import nrs.jcards.gui.action.JCardsAction;

/** 
 * @see JCardsMenu
 */
public class JCardsMenuItem extends JMenuItem {
    public JCardsMenuItem( String resourceBundleKey) {
        String text = JCards.getMenuString( resourceBundleKey);
        setText( JCardsAction.getTextWithoutMnemonic( text));
        int mnIndex = JCardsAction.getMnemonicIndex( text);
        if ( mnIndex > -1) {
            setMnemonic( JCardsAction.getMnemonic( text));
            setDisplayedMnemonicIndex( mnIndex);
        }
        // The bundle key doubles as the action command, so one listener can tell items apart by
        // the key they were built from.
        setActionCommand( resourceBundleKey);
    }
    
    public JCardsMenuItem( JCardsAction jcAction) {
        super( jcAction);
        setMnemonic( jcAction.getMnemonic());
        setDisplayedMnemonicIndex( jcAction.getMnemonicIndex());
    }

    /**
     * super installs the action first, then setText replaces the action's name with the bundle
     * text.
     */
    public JCardsMenuItem( Action action, String resourceBundleKey) {
        super( action);
        String text = JCards.getMenuString( resourceBundleKey);
        setText( JCardsAction.getTextWithoutMnemonic( text));
        int mnIndex = JCardsAction.getMnemonicIndex( text);
        if ( mnIndex > -1) {
            setMnemonic( JCardsAction.getMnemonic( text));
            setDisplayedMnemonicIndex( mnIndex);
        }
    }

}
