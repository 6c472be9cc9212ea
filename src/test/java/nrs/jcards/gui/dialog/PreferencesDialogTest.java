/*
 * Opens Tools > Preferences and changes every option: six checkboxes, the look and feel, and an
 * added toolbar icon. One test confirms with OK, the other with Cancel. With OK the options must
 * reach the window, the user settings and the database, and must come back after a restart from
 * the saved file. With Cancel the settings must stay at their defaults and the preference file
 * must be unchanged byte for byte. tearDown puts back the Metal look and feel and display colons.
 * Both are global state that would otherwise carry into later tests.
 */
package nrs.jcards.gui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import nrs.jcards.DBDef;
import nrs.jcards.GuiSupport;
import nrs.jcards.JCards;
import nrs.jcards.UserSettings;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.LnFComboBox;
import nrs.jcards.gui.action.ActionEnum;

import org.junit.After;
import org.junit.Test;

/**
 * Tools > Preferences: OK applies the settings to the window and keeps them; Cancel changes
 * nothing.
 */
public class PreferencesDialogTest {
    /**
     * Metal is the look and feel a fresh home starts with, as the cancel test asserts.
     */
    private static final String METAL = "javax.swing.plaf.metal.MetalLookAndFeel";
    private static final String NIMBUS = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

    @After
    public void tearDown() {
        GuiSupport.closeAll();
        JCards.getUserSettings().setTheme(METAL);
        DBDef.getInstance().setDisplayColons(true);
    }

    /** Open Preferences, change every setting, and return the dialog. */
    private static PreferencesDialog openAndChange(JCardsFrame frame) {
        GuiSupport.later(() -> frame.getAction(ActionEnum.PREFS).actionPerformed(null));
        PreferencesDialog prefs = GuiSupport.waitForWindow(PreferencesDialog.class, null);
        GuiSupport.onEdt(() -> {
            // doClick flips each box from its default. So after OK the test expects load.last,
            // table.edit and word.wrap on and auto.edit off, which are the opposite of the
            // defaults the cancel test checks.
            for (String key : new String[] {"load.last", "auto.edit", "table.edit", "word.wrap", "show.labels",
                "show.colon"}) {
                String text = JCards.getLabelString(key);
                GuiSupport.find(prefs.getContentPane(), JCheckBox.class, c -> text.equals(c.getText())).doClick();
            }
            GuiSupport.find(prefs.getContentPane(), LnFComboBox.class, null).setSelectedItem("Nimbus");
            JList<?> icons = GuiSupport.find(prefs.getContentPane(), JList.class, null);
            // The first icon is selected and then added with the select button. After OK the
            // toolbar must hold 10 components; after Cancel the settings must still list 9 user
            // icons.
            icons.setSelectedIndex(0);
        });
        GuiSupport.onEdt(GuiSupport.button(prefs, JCards.getButtonString("select"))::doClick);
        return prefs;
    }

    @Test
    public void okAppliesSettingsAndKeepsThemAfterRestart() throws Exception {
        GuiSupport.newHome();
        JCards jcards = GuiSupport.start();
        JCardsFrame frame = jcards.getFrame();
        GuiSupport.onEdt(() -> DBDef.getInstance().addFieldDef(FieldDef.createFieldDef("Name", FieldType.STRING)));
        PreferencesDialog prefs = openAndChange(frame);
        JTabbedPane tabs = GuiSupport.find(prefs.getContentPane(), JTabbedPane.class, null);
        assertArrayEquals(new String[] {JCards.getLabelString("tab.global"), JCards.getLabelString("tab.db"),
            JCards.getLabelString("tab.icons")}, new String[] {tabs.getTitleAt(0), tabs.getTitleAt(1),
                tabs.getTitleAt(2)});
        // The font button opens a font dialog whose spinner sets the table font size, here 20.
        GuiSupport.click(GuiSupport.button(prefs, JCards.getButtonString("font").replace("_", "")));
        JDialog fontDialog = GuiSupport.waitForWindow(JDialog.class, JCards.getLabelString("font.set"));
        GuiSupport.onEdt(() -> GuiSupport.find(fontDialog.getContentPane(), JSpinner.class, null).setValue(20));
        GuiSupport.click(GuiSupport.button(fontDialog, JCards.getButtonString("ok")));
        GuiSupport.click(GuiSupport.button(prefs, JCards.getButtonString("ok")));

        UserSettings settings = JCards.getUserSettings();
        assertTrue(settings.isOpenLastFile() && settings.isTableEdit() && settings.isWordWrap());
        assertFalse(settings.isAutoEdit());
        assertEquals(20, frame.getTable().getFont().getSize());
        assertEquals(NIMBUS, UIManager.getLookAndFeel().getClass().getName());
        JToolBar toolbar = GuiSupport.find(frame.getContentPane(), JToolBar.class, null);
        assertEquals(10, toolbar.getComponentCount());
        assertFalse(DBDef.getInstance().displayFieldNames() || DBDef.getInstance().displayColons());
        // Field labels and colons belong to the database definition, so changing them marks the
        // database as modified. It is saved to a file so that the restart can open it and check
        // those options.
        assertTrue(jcards.isModified());
        File cards = File.createTempFile("prefs", ".jca");
        GuiSupport.onEdt(() -> jcards.saveFile(cards, false));

        GuiSupport.closeAll();
        // Starting with the saved file as argument restores both the preference file and the
        // database options.
        JCardsFrame restarted = GuiSupport.start(cards.getAbsolutePath()).getFrame();
        settings = JCards.getUserSettings();
        assertTrue(settings.isOpenLastFile() && settings.isTableEdit() && settings.isWordWrap());
        assertEquals(20, restarted.getTable().getFont().getSize());
        assertEquals(NIMBUS, UIManager.getLookAndFeel().getClass().getName());
        assertEquals(10, GuiSupport.find(restarted.getContentPane(), JToolBar.class, null).getComponentCount());
        assertFalse(DBDef.getInstance().displayFieldNames() || DBDef.getInstance().displayColons());
    }

    @Test
    public void cancelChangesNothing() throws Exception {
        File home = GuiSupport.newHome();
        // The preference file is read before start so the bytes can be compared after Cancel.
        byte[] saved = Files.readAllBytes(new File(home, UserSettings.PREF_FILE_PATH).toPath());
        JCards jcards = GuiSupport.start();
        PreferencesDialog prefs = openAndChange(jcards.getFrame());
        GuiSupport.click(GuiSupport.button(prefs, JCards.getButtonString("cancel")));

        UserSettings settings = JCards.getUserSettings();
        assertFalse(settings.isOpenLastFile() || settings.isTableEdit() || settings.isWordWrap());
        assertTrue(settings.isAutoEdit());
        assertEquals(METAL, UIManager.getLookAndFeel().getClass().getName());
        assertEquals(9, settings.getUserIcons().size());
        assertTrue(DBDef.getInstance().displayFieldNames() && DBDef.getInstance().displayColons());
        assertFalse(jcards.isModified());
        assertArrayEquals(saved, Files.readAllBytes(new File(home, UserSettings.PREF_FILE_PATH).toPath()));
    }
}
