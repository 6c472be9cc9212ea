/*
 * Checks that the Toolbar check item in the third menu hides and shows the toolbar and updates the
 * viewToolbar user setting. toolbarItem looks the item up again on each call by its menu text,
 * with the underscore mnemonic marker removed.
 */
package nrs.jcards.gui.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToolBar;

import nrs.jcards.GuiSupport;
import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;

import org.junit.After;
import org.junit.Test;

/**
 * View > Toolbar hides and shows the toolbar.
 */
public class ToolbarActionTest {

    @After
    public void tearDown() {
        GuiSupport.closeAll();
    }

    private static JCheckBoxMenuItem toolbarItem(JCardsFrame frame) {
        String text = JCards.getMenuString("toolbar").replace("_", "");
        return GuiSupport.call(() -> GuiSupport.find(frame.getJMenuBar().getMenu(2).getPopupMenu(),
                JCheckBoxMenuItem.class, i -> text.equals(i.getText())));
    }

    @Test
    public void viewMenuHidesAndShowsToolbar() throws Exception {
        GuiSupport.newHome();
        JCardsFrame frame = GuiSupport.start().getFrame();
        // The toolbar is found once and kept; its visibility is read after each click.
        JToolBar toolbar = GuiSupport.find(frame.getContentPane(), JToolBar.class, null);
        assertTrue(toolbarItem(frame).isSelected());
        // doClick runs on the event thread, so the action has finished before the assertions run.
        GuiSupport.onEdt(toolbarItem(frame)::doClick);
        assertFalse(toolbar.isVisible());
        assertFalse(JCards.getUserSettings().isViewToolbar());
        GuiSupport.onEdt(toolbarItem(frame)::doClick);
        assertTrue(toolbar.isVisible());
        assertTrue(toolbarItem(frame).isSelected());
    }
}
