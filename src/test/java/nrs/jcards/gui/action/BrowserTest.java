/*
 * Tests open the running JCards window's help, find, welcome and card dialog links and check which
 * URL reaches the browser command named in the settings. start() writes a fresh home whose
 * webBrowser setting points at the stubs/browser script, then notes how long the shared log
 * already is. waitForUrl reads only lines added after that mark, so URLs from earlier runs or
 * tests are ignored. assertHasSection fetches the page and checks that its fragment has a matching
 * id. press and label fake mouse events on labels found by name or text. The no-browser test runs
 * only where findWebBrowser finds nothing.
 */
package nrs.jcards.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import nrs.jcards.Card;
import nrs.jcards.DBDef;
import nrs.jcards.GuiSupport;
import nrs.jcards.JCards;
import nrs.jcards.UserSettings;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.dialog.CardDialog;
import nrs.jcards.gui.dialog.FindDialog;
import nrs.jcards.gui.dialog.WelcomeDialog;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The URL jobs hand the right page to the browser of the settings: stubs/browser, which appends
 * each URL to /tmp/jcards-browser.log.
 */
public class BrowserTest {
    /**
     * The log is never emptied, so it grows across runs and tests; logStart is the byte offset
     * where this test's output begins.
     */
    private static final File LOG = new File("/tmp/jcards-browser.log");
    private long logStart;

    @After
    public void tearDown() {
        GuiSupport.closeAll();
    }

    /** Start with stubs/browser as the browser. */
    private JCardsFrame start() throws Exception {
        GuiSupport.newHome("webBrowser=" + new File("stubs/browser").getAbsolutePath());
        // The mark is taken before the frame starts, so a URL handed over during start-up still
        // counts for this test.
        logStart = LOG.length();
        return GuiSupport.start().getFrame();
    }

    /** Wait until the browser was handed a URL ending in the given text; return that URL. */
    private String waitForUrl(String end) throws Exception {
        // 100 polls of 50 ms each give the browser stub about five seconds before the test fails.
        for (int i = 0; i < 100; i++) {
            if (LOG.length() > logStart) {
                byte[] all = Files.readAllBytes(LOG.toPath());
                // Only the bytes after the mark are decoded. For example, a log of 120 bytes at
                // start and 180 bytes now yields the 60 new bytes.
                String added = new String(all, (int) logStart, all.length - (int) logStart, StandardCharsets.UTF_8);
                for (String line : added.split("\n")) {
                    // Matching on the end of the line means the scheme and path prefix of the help
                    // file's location do not matter.
                    if (line.endsWith(end)) {
                        return line;
                    }
                }
            }
            GuiSupport.sleep(50);
        }
        fail("The browser was not handed " + end);
        // fail always throws, so this return only satisfies the compiler.
        return null;
    }

    /** Check that the page handed to the browser has the section of its fragment. */
    private static void assertHasSection(String url) throws Exception {
        String page;
        // The fragment is cut off before the page is opened. The URL must contain '#', otherwise
        // indexOf gives -1 and substring throws.
        try (InputStream is = new URL(url.substring(0, url.indexOf('#'))).openStream()) {
            page = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        // For example, help.html#search passes only if the page text contains id="search".
        assertTrue(url, page.contains("id=\"" + url.substring(url.indexOf('#') + 1) + "\""));
    }

    private static void press(final JLabel label, final int id) {
        // The event is dispatched on the event thread with click count 1 at point (1,1), with no
        // modifiers and not as a popup trigger, so the label's own listeners react as they would
        // to a real mouse.
        GuiSupport.onEdt(() -> label.dispatchEvent(new MouseEvent(label, id, System.currentTimeMillis(), 0, 1, 1, 1,
                false)));
    }

    private static JLabel label(Component root, String text) {
        // A label matches if its component name equals the text or its visible text contains it,
        // so a name key such as jcards.tutorial works as well as a message fragment.
        return GuiSupport.call(() -> GuiSupport.find((java.awt.Container) root, JLabel.class,
                l -> text.equals(l.getName()) || (l.getText() != null && l.getText().contains(text))));
    }

    @Test
    public void helpShowsHelpPage() throws Exception {
        JCardsFrame frame = start();
        // HELP runs directly on the event thread and the test waits for it to finish. The
        // dialog-opening actions below are queued with later instead, which leaves the test thread
        // free to wait for the window.
        GuiSupport.onEdt(() -> frame.getAction(ActionEnum.HELP).actionPerformed(null));
        waitForUrl("/nrs/jcards/help/help.html");
        assertNotNull(label(frame.getStatusBar(), JCards.getMessage("show.help")));
    }

    @Test
    public void helpButtonOfFindDialogShowsSearchSection() throws Exception {
        JCardsFrame frame = start();
        GuiSupport.later(() -> frame.getAction(ActionEnum.FIND).actionPerformed(null));
        FindDialog find = GuiSupport.waitForWindow(FindDialog.class, null);
        // The menu string carries an underscore mnemonic marker that the button text does not
        // have.
        GuiSupport.click(GuiSupport.button(find, JCards.getMenuString("context.help").replace("_", "")));
        assertHasSection(waitForUrl("/nrs/jcards/help/help.html#search"));
    }

    @Test
    public void tutorialFromWelcomeDialogShowsTutorialPage() throws Exception {
        JCardsFrame frame = start();
        GuiSupport.later(() -> frame.getAction(ActionEnum.WELCOME).actionPerformed(null));
        WelcomeDialog welcome = GuiSupport.waitForWindow(WelcomeDialog.class, null);
        press(label(welcome, "jcards.tutorial"), MouseEvent.MOUSE_CLICKED);
        waitForUrl("/nrs/jcards/help/tutorial.html");
        assertNotNull(label(frame.getStatusBar(), JCards.getMessage("show.tutorial")));
        // Following the tutorial link must also dispose of the welcome dialog.
        assertFalse(welcome.isDisplayable());
    }

    @Test
    public void welcomeFromHelpMenuShowsOnlineExamplesAndKeepsShowAtStart() throws Exception {
        JCardsFrame frame = start();
        GuiSupport.later(() -> frame.getAction(ActionEnum.WELCOME).actionPerformed(null));
        WelcomeDialog welcome = GuiSupport.waitForWindow(WelcomeDialog.class, null);
        // The test clicks the first checkbox in the dialog and saves the settings. After a
        // restart, the welcome dialog must appear again.
        GuiSupport.onEdt(GuiSupport.find(welcome.getContentPane(), JCheckBox.class, null)::doClick);
        press(label(welcome, "jcards.online.examples"), MouseEvent.MOUSE_CLICKED);
        waitForUrl("/examples/");
        GuiSupport.onEdt(frame.getAction(ActionEnum.WELCOME).jcards::saveSettings);
        GuiSupport.closeAll();
        GuiSupport.startLater();
        GuiSupport.waitForWindow(WelcomeDialog.class, null);
    }

    @Test
    public void urlInStringFieldOpensInBrowser() throws Exception {
        JCardsFrame frame = start();
        GuiSupport.onEdt(() -> {
            DBDef.getInstance().addFieldDef(FieldDef.createFieldDef("Link", FieldType.STRING));
            Map<String, Object> values = new HashMap<>();
            values.put("Link", "http://example.org/page");
            frame.addCard(new Card(values));
        });
        GuiSupport.later(() -> frame.editCard(false, false, false));
        CardDialog card = GuiSupport.waitForWindow(CardDialog.class, null);
        // This link gets a mouse press, whereas the welcome dialog labels above get clicks.
        press(label(card, "http://example.org/page"), MouseEvent.MOUSE_PRESSED);
        waitForUrl("http://example.org/page");
    }

    @Test
    public void noBrowserShowsMessage() throws Exception {
        List<String> found = UserSettings.findWebBrowser();
        // If a browser is found on this machine, the test is skipped rather than failed.
        Assume.assumeTrue("a browser is installed here", found.isEmpty());
        // This home has no webBrowser entry, so the HELP action finds no browser to use.
        GuiSupport.newHome();
        JCardsFrame frame = GuiSupport.start().getFrame();
        GuiSupport.later(() -> frame.getAction(ActionEnum.HELP).actionPerformed(null));
        assertEquals(JCards.getMessage("no.browser"), GuiSupport.answer(JOptionPane.OK_OPTION));
    }
}
