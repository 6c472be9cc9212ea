package nrs.jcards.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import nrs.jcards.Card;
import nrs.jcards.DBDef;
import nrs.jcards.GuiSupport;
import nrs.jcards.JCards;
import nrs.jcards.fields.CalculatedFieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.StringFieldDef;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.dialog.CSVDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * CSV import and export through the CSV dialog.
 */
public class CSVIOTest {

	/**
	 * Kept so tearDown can put back the locale a test changes.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	private JCards jcards;
	private File dir;

	@Before
	public void setUp() throws Exception {
		GuiSupport.newHome();
		jcards = GuiSupport.start();
		dir = Files.createTempDirectory("csv").toFile();
	}

	@After
	public void tearDown() {
		GuiSupport.closeAll();
		// Restores the locale set by the round-trip test, so later tests run under the default.
		Locale.setDefault(LOCALE);
	}

	/** Components of a type below root, in order. */
	private static <T extends Component> List<T> all(Container root, Class<T> type, List<T> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			} else if (c instanceof Container) {
				all((Container) c, type, found);
			}
		}
		return found;
	}

	/** Open the CSV dialog with the action, fill it in and press OK. */
	private CSVDialog run(ActionEnum action, String fd, String td, String charset, File file, boolean header,
			boolean sixth) {
		GuiSupport.later(() -> jcards.getFrame().getAction(action).actionPerformed(null));
		CSVDialog dialog = GuiSupport.waitForWindow(CSVDialog.class, null);
		GuiSupport.onEdt(() -> {
			// The boxes are picked by position in layout order: field delimiter, text delimiter,
			// then charset. Moving a component in the dialog changes which one each line sets.
			List<JComboBox> boxes = all(dialog, JComboBox.class, new ArrayList<>());
			boxes.get(0).setSelectedItem(fd);
			boxes.get(1).setSelectedItem(td);
			boxes.get(2).setSelectedItem(charset);
			// A null file leaves the path empty, which is how the "no.file" message is reached.
			all(dialog, JTextField.class, new ArrayList<>()).get(0).setText(file == null ? "" : file.getPath());
			List<JCheckBox> checks = all(dialog, JCheckBox.class, new ArrayList<>());
			checks.get(0).setSelected(header);
			checks.get(1).setSelected(sixth);
		});
		GuiSupport.click(GuiSupport.button(dialog, JCards.getButtonString("ok")));
		return dialog;
	}

	private File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void importsIntoEmptyAndThenMatchingDatabase() throws Exception {
		// Header line names the fields. Ann's name holds the field delimiter, her notes hold a
		// quoted line break with a blank line inside, and Bob's unquoted value keeps its
		// backslash.
		File csv = write("in.csv", "Name,Town,Notes\n\"Smith, Ann\",Leeds,\"line one\n\nline two\"\nBob,\"York\",C:\\short\n");
		run(ActionEnum.CSV_IMPORT, ",", "\"", "UTF8", csv, true, true);
		GuiSupport.idle();
		assertEquals(Arrays.asList("Name", "Town", "Notes"), DBDef.getInstance().getFieldNames());
		assertEquals(2, jcards.getCards().size());
		Card ann = jcards.getCards().getCard(0);
		assertEquals("Smith, Ann", ann.getValue("Name"));
		assertEquals("line one\n\nline two", ann.getValue("Notes"));
		assertEquals("York", jcards.getCards().getCard(1).getValue("Town"));
		// The View menu's third item is a check box named after the imported Notes field. This
		// depends on the menu and item positions.
		assertTrue(GuiSupport.call(() -> {
			javax.swing.JMenu view = jcards.getFrame().getJMenuBar().getMenu(2);
			return view.getItem(2) instanceof JCheckBoxMenuItem && view.getItem(2).getText().equals("Notes");
		}));

		// Importing the same file into a database whose fields now match adds cards without adding
		// fields: still 3 fields, and 2 + 2 = 4 cards, with card 3 being Bob's second copy.
		run(ActionEnum.CSV_IMPORT, ",", "\"", "UTF8", csv, true, true);
		GuiSupport.idle();
		assertEquals(3, DBDef.getInstance().getNumberOfFields());
		assertEquals(4, jcards.getCards().size());
		assertEquals("C:\\short", jcards.getCards().getCard(3).getValue("Notes"));
	}

	@Test
	public void tooManyValuesOnALineGiveItsMessage() throws Exception {
		// The third line has 3 values against 2 header names, and the message quotes that count.
		// The good line before it is still kept, so 1 card.
		run(ActionEnum.CSV_IMPORT, ",", "\"", "UTF8", write("bad.csv", "A,B\n1,2\n1,2,3\n"), true, false);
		String msg = GuiSupport.answer(JOptionPane.OK_OPTION);
		assertTrue(msg, msg.contains(JCards.getFormattedMessage("csv.too.many.fields", 3)));
		assertEquals(1, jcards.getCards().size());
	}

	@Test
	public void valueItsFieldCannotReadIsReportedAndCalculationsAreWorkedOut() throws Exception {
		// The fields exist before the import, so Price is read as a number and Twice is worked out
		// from it.
		GuiSupport.onEdt(() -> {
			DBDef.getInstance().addFieldDef(new StringFieldDef("Name"));
			DBDef.getInstance().addFieldDef(FieldType.NUMBER.createFieldDef("Price"));
			CalculatedFieldDef twice = new CalculatedFieldDef("Twice");
			twice.setCalculation("'Price' 2 *");
			DBDef.getInstance().addFieldDef(twice);
		});
		run(ActionEnum.CSV_IMPORT, ",", "\"", "UTF8", write("text.csv", "Name,Price\nAnn,cheap\nBob,12.5\n"), true, false);
		assertEquals(JCards.getFormattedMessage("csv.parse.error", 2, "Price"), GuiSupport.answer(JOptionPane.OK_OPTION));
		GuiSupport.idle();
		assertEquals("Ann", jcards.getCards().getCard(0).getValue("Name"));
		assertNull(jcards.getCards().getCard(0).getValue("Price"));
		// The unreadable Price stays null and its calculation gives 0.0, while Bob's gives 12.5 *
		// 2 = 25.0.
		assertEquals(0.0, jcards.getCards().getCard(0).getValue("Twice"));
		assertEquals(25.0, jcards.getCards().getCard(1).getValue("Twice"));
	}

	@Test
	public void exportImportsBackToTheSameCards() throws Exception {
		// Numbers come back as written under a locale with a decimal comma too
		Locale.setDefault(Locale.GERMANY);
		List<Map<String, Object>> values = new ArrayList<>();
		GuiSupport.onEdt(() -> {
			for (String name : new String[] {"Name", "Town", "Notes"}) {
				DBDef.getInstance().addFieldDef(new StringFieldDef(name));
			}
			DBDef.getInstance().addFieldDef(FieldType.NUMBER.createFieldDef("Price"));
			Map<String, Object> bob = new HashMap<>();
			bob.put("Name", "Bob");
			bob.put("Price", 12.5);
			Map<String, Object> zoe = new HashMap<>();
			zoe.put("Name", "Zo\u00eb; Ann");
			zoe.put("Town", "Leeds");
			zoe.put("Notes", "one\ntwo");
			zoe.put("Price", 123.456);
			for (Map<String, Object> v : Arrays.asList(bob, zoe)) {
				// Copies are taken before each map goes into a Card, so the expected values are
				// not the card's own map.
				values.add(new HashMap<>(v));
				jcards.getCards().addCard(new Card(v));
			}
		});
		File csv = new File(dir, "out.csv");
		run(ActionEnum.CSV_EXPORT, ";", "|", "ISO8859_1", csv, true, false);
		GuiSupport.idle();
		byte[] bytes = Files.readAllBytes(csv.toPath());
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		// Zoë's name contains the ';' field delimiter, so it is wrapped in the '|' text delimiter.
		// ISO-8859-1 keeps ë as one byte.
		assertTrue(text, text.startsWith("Name;Town;Notes;Price\n") && text.contains("|Zo\u00eb; Ann|"));
		// Closing the overwrite question keeps the file
		CSVDialog again = run(ActionEnum.CSV_EXPORT, ",", "\"", "UTF8", csv, false, false);
		// Closing the overwrite question counts as no, so the file must match the first export
		// byte for byte.
		assertEquals(JCards.getMessage("file.exists"), GuiSupport.answer(JOptionPane.CLOSED_OPTION));
		// The export did not go ahead, so the dialog is still open and must be closed here.
		GuiSupport.onEdt(again::dispose);
		assertEquals(text, new String(Files.readAllBytes(csv.toPath()), StandardCharsets.ISO_8859_1));

		// Read back with the same delimiters and charset it was written with.
		run(ActionEnum.CSV_IMPORT, ";", "|", "ISO8859_1", csv, true, true);
		GuiSupport.idle();
		assertEquals(4, jcards.getCards().size());
		for (int i = 0; i < 2; i++) {
			// The re-imported cards follow the two originals at indexes 2 and 3. 12.5 and 123.456
			// must come back as equal numbers despite the German locale.
			assertEquals(values.get(i), jcards.getCards().getCard(i + 2).getValues());
		}
	}

	@Test
	public void sameDelimitersEmptyNameAndNoDataGiveTheirMessages() throws Exception {
		// A field delimiter equal to the text delimiter is refused before the file is read, so
		// x.csv never needs to exist.
		CSVDialog dialog = run(ActionEnum.CSV_IMPORT, "^", "^", "UTF8", new File(dir, "x.csv"), true, false);
		assertEquals(JCards.getMessage("same.field.text.delim"), GuiSupport.answer(JOptionPane.OK_OPTION));
		GuiSupport.onEdt(dialog::dispose);
		dialog = run(ActionEnum.CSV_IMPORT, ",", "\"", "UTF8", null, true, false);
		assertEquals(JCards.getMessage("no.file"), GuiSupport.answer(JOptionPane.OK_OPTION));
		GuiSupport.onEdt(dialog::dispose);

		// With no cards, each export action shows its message without opening any dialog.
		GuiSupport.later(() -> jcards.getFrame().getAction(ActionEnum.CSV_EXPORT).actionPerformed(null));
		assertEquals(JCards.getMessage("no.data.export"), GuiSupport.answer(JOptionPane.OK_OPTION));
		for (ActionEnum action : new ActionEnum[] {ActionEnum.HTML_CARD, ActionEnum.HTML_TABLE,
				ActionEnum.XML_EXPORT}) {
			GuiSupport.later(() -> jcards.getFrame().getAction(action).actionPerformed(null));
			assertEquals(JCards.getMessage("no.data.save"), GuiSupport.answer(JOptionPane.OK_OPTION));
		}
	}
}
