/*
 * Runs each export menu action on two cards in a fresh home and checks the files it writes. The
 * first card has markup characters in its name and a town; the second has a name only. The
 * database also has an info text. export() queues the action, waits for the dialog titled by the
 * label string and ticks accessory checkboxes by their label text. It then approves the file and
 * reads it back once the event queue is idle. Each test writes into its own temporary directory.
 * The category test instead fills in CatExportDialog and confirms the exported message.
 */
package nrs.jcards.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import nrs.jcards.Card;
import nrs.jcards.DBDef;
import nrs.jcards.GuiSupport;
import nrs.jcards.JCards;
import nrs.jcards.fields.StringFieldDef;
import nrs.jcards.gui.dialog.CatExportDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * HTML cards, HTML table, XML and category exports, as the user runs them from the menu.
 */
public class ExportActionsTest {

   private JCards jcards;
   private File dir;

   @Before
   public void setUp() throws Exception {
      GuiSupport.newHome();
      jcards = GuiSupport.start();
      // A directory per test keeps file names such as cards.html from clashing between tests.
      dir = Files.createTempDirectory("export").toFile();
      GuiSupport.onEdt(() -> {
         DBDef.getInstance().addFieldDef(new StringFieldDef("Name"));
         DBDef.getInstance().addFieldDef(new StringFieldDef("Town"));
         Map<String, Object> ann = new HashMap<>();
         // The characters <, & and > must come out escaped in HTML, as the cards test checks.
         ann.put("Name", "Ann <&>");
         ann.put("Town", "Leeds");
         jcards.getCards().addCard(new Card(ann));
         Map<String, Object> bob = new HashMap<>();
         bob.put("Name", "Bob");
         // Bob has no Town, which gives the XML test one empty field.
         jcards.getCards().addCard(new Card(bob));
         jcards.getCards().setInfo("About my list");
      });
   }

   @After
   public void tearDown() {
      GuiSupport.closeAll();
   }

   /** Run an export action, tick the named options in the file chooser and save to the file. */
   private String export(ActionEnum action, String title, File file, String... options) throws Exception {
      GuiSupport.later(() -> jcards.getFrame().getAction(action).actionPerformed(null));
      // The dialog is found by its title, which is the translated label of the action.
      JDialog d = GuiSupport.waitForWindow(JDialog.class, JCards.getLabelString(title));
      GuiSupport.onEdt(() -> {
         JFileChooser chooser = GuiSupport.find(d, JFileChooser.class, null);
         for (String option : options) {
            // Each option is ticked by matching its checkbox text to the translated label, and
            // before the selection is approved.
            GuiSupport.find(chooser, JCheckBox.class, b -> b.getText().equals(JCards.getLabelString(option)))
                 .setSelected(true);
         }
         chooser.setSelectedFile(file);
         chooser.approveSelection();
      });
      // idle waits for the event thread to finish writing before the file is read.
      GuiSupport.idle();
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
   }

   private static int count(String text, String part) {
      // The limit -1 keeps trailing empty pieces. For example, "a<tr>b<tr>" split on "<tr>" gives
      // ["a","b",""], so the count is 3-1=2. quote makes the part match literally, not as a regex.
      return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
   }

   @Test
   public void htmlCardsWithInfoOpenInTheBrowser() throws Exception {
      File urls = new File(dir, "urls.txt");
      File browser = new File(dir, "browser.sh");
      // The stub browser appends its first argument to urls.txt.
      Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" >> " + urls + "\n").getBytes());
      browser.setExecutable(true);
      // The system browser is turned off so that the script's location from the settings is used.
      JCards.getUserSettings().setUseSystemBrowser(false);
      JCards.getUserSettings().setBrowserLocation(browser.getPath());

      File html = new File(dir, "cards.html");
      String page = export(ActionEnum.HTML_CARD, "html.card", html, "include.comments", "open.in.browser");
      assertEquals(2, count(page, "class=\"card\""));
      assertTrue(page, page.contains("Ann &lt;&amp;&gt;") && page.contains("Leeds") && page.contains("Bob")
           && page.contains("About my list") && page.contains("<title>JCards</title>"));
      // This waits up to about five seconds for the script to create the file, then another 100 ms
      // so its line is fully written.
      for (int i = 0; i < 100 && !urls.exists(); i++) {
         GuiSupport.sleep(50);
      }
      GuiSupport.sleep(100);
      // The browser must be handed the file URL of the exported page.
      assertEquals(html.toURI().toURL().toString(), new String(Files.readAllBytes(urls.toPath())).trim());
   }

   @Test
   public void htmlTableHasAHeaderRowAndARowPerCard() throws Exception {
      File file = new File(dir, "table.html");
      String page = export(ActionEnum.HTML_TABLE, "html.table", file);
      // Three rows: one header row plus one per card.
      assertEquals(3, count(page, "<tr>"));
      assertTrue(page, page.contains("<th>Name</th>") && page.contains("<td>Leeds</td>")
           && page.contains("<td>Bob</td>"));
      // The info text appears only when include.comments is ticked, and this export does not tick
      // it.
      assertFalse(page.contains("About my list"));
      // Closing the overwrite question keeps the file
      GuiSupport.onEdt(() -> jcards.getCards().addCard(new Card(new HashMap<>())));
      export(ActionEnum.HTML_TABLE, "html.table", file);
      GuiSupport.answer(JOptionPane.CLOSED_OPTION);
      assertEquals(page, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
   }

   @Test
   public void xmlWithAndWithoutEmptyFields() throws Exception {
      File without = new File(dir, "without.xml");
      File with = new File(dir, "with.xml");
      export(ActionEnum.XML_EXPORT, "xml.export", without);
      export(ActionEnum.XML_EXPORT, "xml.export", with, "include.empty.fields", "include.comments");
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      Document doc = f.newDocumentBuilder().parse(without);
      // Two cards give three fields without empty ones: Ann's Name and Town plus Bob's Name. Bob's
      // empty Town brings the count to four when empty fields are included.
      assertEquals(2, doc.getElementsByTagName("Card").getLength());
      assertEquals(3, doc.getElementsByTagName("field").getLength());
      assertEquals(0, doc.getElementsByTagName("info").getLength());
      doc = f.newDocumentBuilder().parse(with);
      assertEquals(4, doc.getElementsByTagName("field").getLength());
      assertEquals("About my list", doc.getElementsByTagName("info").item(0).getTextContent());
   }

   @Test
   public void categoriesExportOneLineEachWithTheChosenDelimiter() throws Exception {
      GuiSupport.onEdt(() -> {
         DBDef.getInstance().setCategory("Colour", Arrays.asList("red", "green"));
         DBDef.getInstance().setCategory("Size", Arrays.asList("S", "M"));
      });
      File file = new File(dir, "cats.txt");
      // Each pair holds the combo box entry and the character it must put between the values.
      String[][] delims = {{",", ","}, {"<space>", " "}, {"<tab>", "\t"}};
      for (String[] delim : delims) {
         // The same file is written on every pass, and each pass reopens the dialog.
         GuiSupport.later(() -> jcards.getFrame().getAction(ActionEnum.CATEGORY_EXPORT).actionPerformed(null));
         CatExportDialog d = GuiSupport.waitForWindow(CatExportDialog.class, null);
         GuiSupport.onEdt(() -> {
            GuiSupport.find(d, JTextField.class, null).setText(file.getPath());
            GuiSupport.find(d, JComboBox.class, null).setSelectedItem(delim[0]);
         });
         GuiSupport.click(GuiSupport.button(d, JCards.getButtonString("ok")));
         assertEquals(JCards.getMessage("exported"), GuiSupport.answer(JOptionPane.OK_OPTION));
         // Lines are compared as sets, so the order of the categories is not checked.
         assertEquals(new HashSet<>(Arrays.asList("Colour=red" + delim[1] + "green", "Size=S" + delim[1] + "M")),
              new HashSet<>(Files.readAllLines(file.toPath())));
      }
   }
}
