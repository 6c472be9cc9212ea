/*
 * Creates a radio-button menu item whose text and mnemonic are set by
 * JCardsAction.setButtonProperties from the bundle string for the given key.
 */
package nrs.jcards.gui;

import javax.swing.JRadioButtonMenuItem;

import nrs.jcards.JCards;
import nrs.jcards.gui.action.JCardsAction;

/**
 * @see JCardsMenu
 */
public class JCardsRadioButtonMenuItem extends JRadioButtonMenuItem {
    public JCardsRadioButtonMenuItem( String resourceBundleKey) {
        String text = JCards.getMenuString( resourceBundleKey);
        JCardsAction.setButtonProperties( text, this);
    }

}
