/*
 * Tests the program as a whole: each test gives it a new home folder through GuiSupport, starts it
 * on the event thread and checks its main window, the first-run welcome dialog, About, the View
 * menu and exit. Modal dialogs are opened with later and answered from the test thread, while
 * reads of Swing state go through call or onEdt. The tearDown step disposes every window and
 * resets the shared field definitions, so fields one test adds are gone in the next.
 */
package nrs.jcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.dialog.AboutDialog;
import nrs.jcards.gui.dialog.WelcomeDialog;

import org.junit.After;
import org.junit.Test;

/**
 * Start, settings, About and exit of the program.
 */
public class JCardsTest {

    @After
    public void tearDown() {
        GuiSupport.closeAll();
    }

    /** The menu item with the given text, searched through the menu bar. */
    private static JMenuItem menuItem(final JCardsFrame frame, final String text) {
        // Reads the menu bar on the event thread; the result is null when no menu, at any depth,
        // holds an item with exactly this text.
        return GuiSupport.call(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenuItem item = find(frame.getJMenuBar().getMenu(i), text);
                if (item != null) {
                    return item;
                }
            }
            return null;
        });
    }

    /**
     * Depth-first search; since JMenu is itself a JMenuItem, a submenu whose own text matches is
     * returned before its items are looked at.
     */
    private static JMenuItem find(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
            // A submenu is searched twice, once to test and once to return, so a match inside it
            // is returned and a miss lets the loop go on.
            if (c instanceof JMenu && find((JMenu) c, text) != null) {
                return find((JMenu) c, text);
            }
        }
        return null;
    }

    @Test
    public void startShowsWindowWithMenusToolbarTableAndStatusBar() throws Exception {
        GuiSupport.newHome();
        JCardsFrame frame = GuiSupport.start().getFrame();
        assertTrue(frame.isShowing());
        assertEquals(5, frame.getJMenuBar().getMenuCount());
        // The menu resource string carries underscores that the shown menu text lacks, so they are
        // stripped before comparing.
        assertEquals(JCards.getMenuString("file").replace("_", ""), frame.getJMenuBar().getMenu(0).getText());
        JTable table = frame.getTable();
        assertEquals(0, table.getRowCount());
        assertTrue(frame.getStatusBar().isShowing());
        // A toolbar counts only when it shows and holds at least one component.
        Predicate<javax.swing.JToolBar> shown = t -> t.isShowing() && t.getComponentCount() > 0;
        assertTrue(GuiSupport.find(frame.getContentPane(), javax.swing.JToolBar.class, shown) != null);
    }

    @Test
    public void newHomeShowsWelcomeFirst() throws Exception {
        // An empty home folder has no settings file, so, as the test expects, the welcome dialog
        // shows first; startLater is needed because that modal dialog would keep start waiting.
        System.setProperty("user.home", Files.createTempDirectory("jcards-new").toString());
        GuiSupport.startLater();
        WelcomeDialog welcome = GuiSupport.waitForWindow(WelcomeDialog.class, null);
        assertTrue(welcome.isModal());
        assertTrue(GuiSupport.waitForWindow(JCardsFrame.class, null).isShowing());
    }

    @Test
    public void aboutHasFourTabs() throws Exception {
        GuiSupport.newHome();
        final JCardsFrame frame = GuiSupport.start().getFrame();
        GuiSupport.later(() -> frame.getAction(ActionEnum.ABOUT).actionPerformed(null));
        AboutDialog about = GuiSupport.waitForWindow(AboutDialog.class, null);
        assertEquals(4, GuiSupport.call(() -> GuiSupport.find(about.getContentPane(), JTabbedPane.class, null)
                .getTabCount()).intValue());
    }

    @Test
    public void tableResizeModeFromViewMenuIsKeptAfterRestart() throws Exception {
        GuiSupport.newHome();
        JCards jcards = GuiSupport.start();
        final JMenuItem off = menuItem(jcards.getFrame(), JCards.getMenuString("resize.off").replace("_", ""));
        GuiSupport.onEdt(off::doClick);
        assertEquals(JTable.AUTO_RESIZE_OFF, jcards.getFrame().getTable().getAutoResizeMode());
        // close returns true once the program has shut; the settings it writes land in the same
        // home folder, which the restart reads back.
        assertTrue(GuiSupport.call(jcards::close));
        JCards restarted = GuiSupport.start();
        assertEquals(JTable.AUTO_RESIZE_OFF, restarted.getFrame().getTable().getAutoResizeMode());
    }

    @Test
    public void viewMenuShowsAndHidesColumnsAndAllShowsEveryField() throws Exception {
        GuiSupport.newHome();
        JCardsFrame frame = GuiSupport.start().getFrame();
        GuiSupport.onEdt(() -> {
            for (String name : new String[] {"Name", "Town", "Age"}) {
                DBDef.getInstance().addFieldDef(FieldDef.createFieldDef(name, FieldType.STRING));
            }
            DBDef.getInstance().setVisibleFields(Arrays.asList("Name"));
        });
        // Each View menu item flips its field's column: Town is shown, then Name hidden, leaving
        // one column, Town; the All item then shows all three.
        GuiSupport.onEdt(menuItem(frame, "Town")::doClick);
        GuiSupport.onEdt(menuItem(frame, "Name")::doClick);
        assertEquals(1, GuiSupport.call(frame.getTable()::getColumnCount).intValue());
        assertEquals("Town", GuiSupport.call(() -> frame.getTable().getColumnName(0)));
        GuiSupport.onEdt(menuItem(frame, JCards.getMenuString("all").replace("_", ""))::doClick);
        assertEquals(3, GuiSupport.call(frame.getTable()::getColumnCount).intValue());
    }

    @Test
    public void exitAsksToSaveChangesAndWritesSettings() throws Exception {
        File home = GuiSupport.newHome();
        final JCards jcards = GuiSupport.start();
        // Adding a field changes the database, which is what makes exit and close ask to save.
        GuiSupport.onEdt(() -> DBDef.getInstance().addFieldDef(FieldDef.createFieldDef("Name", FieldType.STRING)));
        // exit opens a modal question, so it runs later; Cancel must leave the frame showing.
        GuiSupport.later(jcards::exit);
        GuiSupport.answer(JOptionPane.CANCEL_OPTION);
        assertTrue(jcards.getFrame().isShowing());
        // A one-element array carries close's result out of the lambda, which cannot assign a
        // local.
        final boolean[] closed = new boolean[1];
        GuiSupport.later(() -> closed[0] = jcards.close());
        assertEquals(JCards.getMessage("save.changes"), GuiSupport.answer(JOptionPane.NO_OPTION));
        // Waits until the event that ran close has finished, so closed holds its result.
        GuiSupport.idle();
        assertTrue(closed[0]);
        assertFalse(jcards.getFrame().isDisplayable());
        Properties props = new Properties();
        try (InputStream is = new FileInputStream(new File(home, UserSettings.PREF_FILE_PATH))) {
            props.load(is);
        }
        // The settings file written on close holds the size as width x height and the location as
        // the frame's x,y.
        assertTrue(props.getProperty(UserSettings.PREF_SIZE).matches("\\d+x\\d+"));
        assertEquals(jcards.getFrame().getX() + "," + jcards.getFrame().getY(),
                props.getProperty(UserSettings.PREF_LOCATION));
    }
}
