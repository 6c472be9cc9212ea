/*
 * Round-trip tests for saving and opening databases, through the menu actions and through
 * JCAReader directly. startWithDatabase builds one field of each type along with a category, a
 * counter, an info text, a descending sort by Price and three cards, the first of which has a
 * cover image. snapshot turns everything the file keeps into one string, so before and after can
 * be compared with one assertEquals. newAndOpen clears the database with New and reopens the file
 * through the Open chooser, checking the version it shows. The other cases are: the v5 format and
 * its warnings, password encryption, images kept inside the file, many cards' images saved at
 * once, and broken files rejected with the right message.
 */
package nrs.jcards.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SortOrder;
import javax.swing.UIManager;

import nrs.encryption.Decryptor;
import nrs.encryption.Encryptor;
import nrs.jcards.Card;
import nrs.jcards.Cards;
import nrs.jcards.Counter;
import nrs.jcards.DBDef;
import nrs.jcards.GuiSupport;
import nrs.jcards.InvalidFieldTypeException;
import nrs.jcards.JCards;
import nrs.jcards.fields.CalculatedFieldDef;
import nrs.jcards.fields.CategoryFieldDef;
import nrs.jcards.fields.CounterFieldDef;
import nrs.jcards.fields.DateFieldDef;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.ImageFieldDef;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.ScrollablePicture;
import nrs.jcards.gui.SortDirective;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.action.JCardsAction;
import nrs.jcards.gui.dialog.CardDialog;
import nrs.jcards.gui.dialog.PasswordDialog;

import org.junit.After;
import org.junit.Test;

/**
 * Saving and opening files as a user does: v6 and v5, with a password, with images kept in the
 * file, and the reader's errors.
 */
public class JCAReaderTest {

    /**
     * The default locale is captured once so that tearDown can undo the German locale one test
     * sets.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void tearDown() {
        GuiSupport.closeAll();
        Locale.setDefault(LOCALE);
    }

    /** A database with a field of every type, a category, a counter, an info text and three cards */
    private static JCards startWithDatabase(File image) throws Exception {
        GuiSupport.newHome();
        final JCards jcards = GuiSupport.start();
        GuiSupport.onEdt(() -> {
            DBDef def = DBDef.getInstance();
            // The Category and List fields below both draw their values from this category.
            def.setCategory("Genres", Arrays.asList("Fiction", "History"));
            // The v5 test later expects this counter's value back as 3.0.
            def.addCounter(new Counter("Books", 3, 1));
            def.addFieldDef(FieldDef.createFieldDef("Title", FieldType.STRING));
            def.addFieldDef(FieldDef.createFieldDef("Notes", FieldType.MEMO));
            def.addFieldDef(FieldDef.createFieldDef("Read", FieldType.BOOLEAN));
            def.addFieldDef(FieldDef.createFieldDef("Price", FieldType.NUMBER));
            CalculatedFieldDef calc = (CalculatedFieldDef) FieldDef.createFieldDef("Double", FieldType.CALCULATED);
            // Double is computed from Price; updateAllCalculations fills it in for each card
            // before the card is added.
            calc.setCalculation("'Price' 2 *");
            def.addFieldDef(calc);
            def.addFieldDef(new CounterFieldDef("No.", "Books"));
            for (FieldType type : new FieldType[] {FieldType.CATEGORY, FieldType.LIST}) {
                // The fields are named after their types. The cards below set them as "Category"
                // and "List", and "Category" is also a visible field.
                CategoryFieldDef cat = (CategoryFieldDef) FieldDef.createFieldDef(type.getName(), type);
                cat.setCategory("Genres");
                def.addFieldDef(cat);
            }
            DateFieldDef date = (DateFieldDef) FieldDef.createFieldDef("Bought", FieldType.DATE);
            date.setDateFormat("yyyy-MM-dd");
            def.addFieldDef(date);
            ImageFieldDef img = (ImageFieldDef) FieldDef.createFieldDef("Cover", FieldType.IMAGE);
            // The image is stored in the database file rather than referenced by path, which the
            // image tests depend on.
            img.setStoreInDB(true);
            def.addFieldDef(img);
            def.setVisibleFields(Arrays.asList("Title", "Price", "Category"));
            def.setDisplayColons(false);
            for (int i = 1; i <= 3; i++) {
                Map<String, Object> values = new HashMap<String, Object>();
                // Angle brackets and a non-ASCII letter check that the written text is escaped and
                // encoded correctly.
                values.put("Title", "Book <" + i + "> \u00e9");
                values.put("Notes", "Line 1\nLine " + i);
                values.put("Read", i != 2);
                values.put("Price", i * 1.5);
                values.put("No.", i * 1.0);
                values.put("Category", "History");
                values.put("List", "Fiction,History");
                // The date is parsed with the field's own format, so the card holds a date value,
                // not text.
                values.put("Bought", date.parseValue("2024-01-0" + i));
                Card card = new Card(values);
                // Only the first card gets the image; the others hold null.
                card.setValue("Cover", i == 1 ? image.getPath() : null);
                def.updateAllCalculations("Price", card);
                jcards.getCards().addCard(card);
            }
            jcards.getCards().setInfo("About the books");
            // Sorting by Price descending puts the first card, priced 1.5, in the last table row.
            jcards.getFrame().setSortDirective(new SortDirective("Price", SortOrder.DESCENDING));
        });
        return jcards;
    }

    /** Everything the file keeps, as text */
    private static String snapshot(JCards jcards) {
        return GuiSupport.call(() -> {
            DBDef def = DBDef.getInstance();
            StringBuilder sb = new StringBuilder();
            for (String name : def.getFieldNames()) {
                // A TreeMap prints the details in key order, so two snapshots do not differ just
                // because of map iteration order.
                sb.append(new TreeMap<String, String>(def.getFieldDef(name).getFieldDetails())).append('\n');
            }
            sb.append(def.getCategories()).append(def.getVisibleFields()).append(def.displayColons()).append('\n');
            for (Counter c : def.getCounters().values()) {
                sb.append(c.getName()).append(c.getValue()).append(c.getIncrement()).append('\n');
            }
            Cards cards = jcards.getCards();
            sb.append(cards.getInfo()).append('\n');
            SortDirective sort = jcards.getFrame().getSortDirective();
            // A missing sort prints "null" rather than throwing.
            sb.append(sort == null ? null : sort.colName + sort.sortOrder).append('\n');
            for (Iterator<Card> it = cards.iterator(); it.hasNext();) {
                sb.append(new TreeMap<String, Object>(it.next().getValues())).append('\n');
            }
            return sb.toString();
        });
    }

    private static File pngFile() throws Exception {
        File png = File.createTempFile("cover", ".png");
        png.deleteOnExit();
        // A blank 4 by 3 PNG gives the image field real image data.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    private static File tempFile(String suffix) throws Exception {
        File file = File.createTempFile("jcards", suffix);
        // Only the unused name is kept; the file is deleted so that saving creates it fresh.
        file.delete();
        file.deleteOnExit();
        return file;
    }

    /** New, then open the file through the chooser of the Open action, checking its preview */
    private static void newAndOpen(JCards jcards, File file, String version) {
        JCardsFrame frame = jcards.getFrame();
        GuiSupport.onEdt(() -> frame.getAction(ActionEnum.NEW).actionPerformed(null));
        // New must have cleared every field before the file is opened.
        assertEquals(0, DBDef.getInstance().getNumberOfFields());
        GuiSupport.later(() -> frame.getAction(ActionEnum.OPEN).actionPerformed(null));
        JDialog dialog = GuiSupport.waitForWindow(JDialog.class, JCards.getMessage("open.file"));
        JFileChooser chooser = GuiSupport.find(dialog, JFileChooser.class, null);
        GuiSupport.onEdt(() -> chooser.setSelectedFile(file));
        // The chooser shows the selected file's version as a label, for example 6.5.1 for a
        // current file and 5.1 for a v5 file.
        assertNotNull(GuiSupport.find(chooser, JLabel.class, l -> version.equals(l.getText())));
        // Approving is queued because opening the file can show dialogs, such as the password
        // prompt.
        GuiSupport.later(() -> chooser.approveSelection());
    }

    @Test
    public void savedDatabaseOpensAgainWithEverything() throws Exception {
        // Numbers come back as written under a locale with a decimal comma too
        Locale.setDefault(Locale.GERMANY);
        JCards jcards = startWithDatabase(pngFile());
        File file = tempFile(".jca");
        assertTrue(GuiSupport.call(() -> jcards.saveFile(file, false)));
        String saved = snapshot(jcards);
        // An image stored in the file appears in the card values as a pic: reference rather than
        // the original path.
        assertTrue(saved.contains("Cover=pic:"));

        newAndOpen(jcards, file, "6.5.1");
        assertEquals(saved, snapshot(jcards));
        assertEquals(file, jcards.getCardFile());
    }

    @Test
    public void saveWithoutFileGoesToSaveAsThenSavesToThatFile() throws Exception {
        GuiSupport.newHome();
        JCards jcards = GuiSupport.start();
        GuiSupport.onEdt(() -> DBDef.getInstance().addFieldDef(FieldDef.createFieldDef("Title", FieldType.STRING)));
        File file = tempFile(".jca");
        GuiSupport.later(() -> jcards.getFrame().getAction(ActionEnum.SAVE).actionPerformed(null));
        // With no card file, Save opens the Save As chooser. Its title is the menu text without
        // the mnemonic marker.
        JFileChooser chooser = GuiSupport.find(GuiSupport.waitForWindow(JDialog.class,
                JCardsAction.getTextWithoutMnemonic(JCards.getMenuString("save.as"))), JFileChooser.class, null);
        GuiSupport.onEdt(() -> chooser.setSelectedFile(file));
        GuiSupport.later(() -> chooser.approveSelection());
        assertEquals(file, jcards.getCardFile());
        GuiSupport.onEdt(() -> {
            Card card = new Card();
            card.setValue("Title", "Emma");
            jcards.getCards().addCard(card);
        });
        GuiSupport.later(() -> jcards.getFrame().getAction(ActionEnum.SAVE).actionPerformed(null));
        // The second Save writes straight to the chosen file and clears the modified flag.
        assertFalse(jcards.isModified());
        assertTrue(GuiSupport.call(() -> jcards.openFile(file.getPath())));
        assertEquals("Emma", jcards.getCards().getCard(0).getValue("Title"));
    }

    @Test
    public void saveAsVersion5WarnsAndKeepsTheValues() throws Exception {
        JCards jcards = startWithDatabase(pngFile());
        File file = tempFile(".jc5");
        // The four characters of ".jc5" are cut off, and the assertion after saving expects the
        // name with ".jc5", so the extension comes from the v5 filter.
        String name = file.getPath().substring(0, file.getPath().length() - 4);
        GuiSupport.later(() -> jcards.getFrame().getAction(ActionEnum.SAVE_AS).actionPerformed(null));
        JFileChooser chooser = GuiSupport.find(GuiSupport.waitForWindow(JDialog.class,
                JCardsAction.getTextWithoutMnemonic(JCards.getMenuString("save.as"))),
                JFileChooser.class, null);
        GuiSupport.onEdt(() -> chooser.setFileFilter(Arrays.stream(chooser.getChoosableFileFilters())
                .filter(f -> f.getDescription().equals(JCards.getLabelString("jcards.v5.files"))).findFirst().get()));
        assertNotNull(GuiSupport.find(chooser, JLabel.class, l -> "5.1".equals(l.getText())));
        GuiSupport.onEdt(() -> chooser.setSelectedFile(new File(name)));
        GuiSupport.later(() -> chooser.approveSelection());
        // Two questions come in order: a v5 warning answered with OK, then a continue question
        // answered with Yes.
        assertEquals(JCards.getMessage("version5.file"), GuiSupport.answer(JOptionPane.OK_OPTION));
        assertEquals(JCards.getMessage("continue.save"), GuiSupport.answer(JOptionPane.YES_OPTION));
        GuiSupport.idle();
        assertEquals(file, jcards.getCardFile());

        newAndOpen(jcards, file, "5.1");
        DBDef def = DBDef.getInstance();
        assertEquals(Arrays.asList("Title", "Price", "Category"), def.getVisibleFields());
        // After the v5 round trip, Price is a string field and its value is the text "3.0".
        assertEquals(FieldType.STRING, def.getFieldDef("Price").getType());
        assertEquals("History", def.getCategory("Genres").get(1));
        assertEquals(3.0, def.getCounter("Books").getValue(), 0);
        Card card = jcards.getCards().getCard(1);
        assertEquals("3.0", card.getValue("Price"));
        assertEquals("Line 1\nLine 2", card.getValue("Notes"));
        assertEquals(false, card.getValue("Read"));
        assertNotNull(card.getValue("Bought"));
        assertEquals("About the books", jcards.getCards().getInfo());
    }

    @Test
    public void passwordEncryptsAndIsAskedWhenOpening() throws Exception {
        JCards jcards = startWithDatabase(pngFile());
        JCardsFrame frame = jcards.getFrame();
        GuiSupport.later(() -> frame.getAction(ActionEnum.PASSWORD).actionPerformed(null));
        PasswordDialog setDialog = GuiSupport.waitForWindow(PasswordDialog.class, null);
        GuiSupport.onEdt(() -> {
            GuiSupport.find(setDialog, JPasswordField.class, null).setText("s\u00e9cret");
            // The first lookup fills the first password field. The second finds the field that is
            // still empty, so both fields get the same password.
            GuiSupport.find(setDialog, JPasswordField.class, f -> f.getPassword().length == 0).setText("s\u00e9cret");
        });
        GuiSupport.click(GuiSupport.button(setDialog, JCards.getButtonString("ok")));
        assertNotNull(GuiSupport.find(frame.getStatusBar(), JLabel.class,
                l -> JCards.getMessage("pass.updated").equals(l.getText())));
        File file = tempFile(".jca");
        assertTrue(GuiSupport.call(() -> jcards.saveFile(file, false)));
        String saved = snapshot(jcards);
        try (ZipFile zip = new ZipFile(file)) {
            // The file holds three entries. Decoding each as ISO-8859-1 maps every byte to one
            // char, so binary data can be searched. Only the header may say Encrypted=true, and no
            // entry may show the JCards or PNG text in plain bytes.
            assertEquals(3, zip.size());
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String text = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.ISO_8859_1);
                assertEquals(entry.getName().equals("header"), text.contains("Encrypted=true"));
                assertFalse(text.contains("JCards") || text.contains("PNG"));
            }
            // read a byte at a time, the data ends with the same last block
            byte[] key = Encryptor.getDigest("s\u00e9cret".getBytes(StandardCharsets.UTF_8));
            Decryptor bytewise = new Decryptor(zip.getInputStream(zip.getEntry("data")), key);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = bytewise.read(); b != -1; b = bytewise.read()) {
                bytes.write(b);
            }
            // Reading one byte at a time must give the same bytes as a bulk read of the same
            // entry.
            assertArrayEquals(new Decryptor(zip.getInputStream(zip.getEntry("data")), key).readAllBytes(),
                    bytes.toByteArray());
        }

        GuiSupport.onEdt(() -> frame.getAction(ActionEnum.NEW).actionPerformed(null));
        GuiSupport.later(() -> jcards.openFile(file.getPath()));
        PasswordDialog dialog = GuiSupport.waitForWindow(PasswordDialog.class, file.getName());
        JPasswordField field = GuiSupport.find(dialog, JPasswordField.class, null);
        JButton ok = (JButton) GuiSupport.button(dialog, JCards.getButtonString("ok"));
        // The same word without the accent must be refused, leaving the database empty.
        GuiSupport.onEdt(() -> field.setText("secret"));
        GuiSupport.click(ok);
        assertEquals(JCards.getMessage("incorrect.password"), GuiSupport.answer(JOptionPane.OK_OPTION));
        assertEquals(0, jcards.getCards().size());
        GuiSupport.onEdt(() -> field.setText("s\u00e9cret"));
        GuiSupport.click(ok);
        // The correct password restores everything the snapshot holds and keeps the password for
        // the next save.
        assertEquals(saved, snapshot(jcards));
        assertEquals("s\u00e9cret", jcards.getPassword());
    }

    @Test
    public void imageKeptInFileShowsAndExportsAfterTheOriginalIsDeleted() throws Exception {
        File png = pngFile();
        byte[] pngBytes = Files.readAllBytes(png.toPath());
        JCards jcards = startWithDatabase(png);
        File file = tempFile(".jca");
        assertTrue(GuiSupport.call(() -> jcards.saveFile(file, false)));
        // The original image is deleted so that anything shown or exported later must come from
        // the copy inside the file.
        assertTrue(png.delete());
        GuiSupport.onEdt(() -> jcards.getFrame().getAction(ActionEnum.NEW).actionPerformed(null));
        assertTrue(GuiSupport.call(() -> jcards.openFile(file.getPath())));
        // Saving over the file it was read from keeps the image
        assertTrue(GuiSupport.call(() -> jcards.saveFile(file, false)));

        // The first card, with the image, is the last row when sorted by price descending
        GuiSupport.onEdt(() -> jcards.getFrame().getTable().setRowSelectionInterval(2, 2));
        GuiSupport.later(() -> jcards.getFrame().editCard(false, false, false));
        CardDialog dialog = GuiSupport.waitForWindow(CardDialog.class, null);
        ScrollablePicture pic = GuiSupport.find(dialog, ScrollablePicture.class, null);
        assertNotNull(GuiSupport.call(() -> pic.getIcon()));
        // What the Export item of its right-click menu does
        GuiSupport.later(() -> pic.actionPerformed(new ActionEvent(pic, 0, "export")));
        JFileChooser chooser = GuiSupport.find(GuiSupport.waitForWindow(JDialog.class,
                UIManager.getString("FileChooser.saveDialogTitleText")), JFileChooser.class, null);
        File exported = tempFile(".png");
        GuiSupport.onEdt(() -> chooser.setSelectedFile(exported));
        GuiSupport.later(() -> chooser.approveSelection());
        // The exported file must match the original PNG byte for byte.
        assertArrayEquals(pngBytes, Files.readAllBytes(exported.toPath()));
    }

    @Test
    public void imagesOfManyCardsSavedAtOnceKeepTheirOwnFiles() throws Exception {
        // The two images alternate across the cards; the second is a file of a single byte, so a
        // mixed-up image shows as a length mismatch.
        File[] images = {pngFile(), tempFile(".png")};
        Files.write(images[1].toPath(), new byte[] {1});
        JCards jcards = startWithDatabase(images[0]);
        Card[] added = new Card[200];
        GuiSupport.onEdt(() -> {
            for (int i = 0; i < added.length; i++) {
                added[i] = new Card();
                added[i].setValue("Cover", images[i % 2].getPath());
                // 200 cards are added without notifications, each pointing at one of the two
                // images.
                jcards.getCards().addCardSilently(added[i]);
            }
        });
        File file = tempFile(".jca");
        assertTrue(GuiSupport.call(() -> jcards.saveFile(file, false)));
        for (int i = 0; i < added.length; i++) {
            // After the save, each card's Cover value refers to an image inside the file. Card i
            // must read back the bytes of image i % 2.
            assertArrayEquals(Files.readAllBytes(images[i % 2].toPath()),
                    JCAReader.readImage(file, null, (String) added[i].getValue("Cover")).readAllBytes());
        }
    }

    /**
     * Builds a minimal file: a header entry and, unless data is null, a data entry prefixed with
     * an XML declaration.
     */
    private static File zip(String header, String data) throws Exception {
        File file = tempFile(".jca");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            zos.putNextEntry(new ZipEntry("header"));
            zos.write(header.getBytes(StandardCharsets.UTF_8));
            if (data != null) {
                zos.putNextEntry(new ZipEntry("data"));
                zos.write(("<?xml version=\"1.0\"?>" + data).getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void readerRefusesBrokenFiles() throws Exception {
        Cards cards = new Cards();
        String fields = "<DBDef><Fields><field name=\"A\" type=\"%s\"/></Fields></DBDef>";
        try {
            // Under version 5.1, an unknown field type must throw InvalidFieldTypeException
            // carrying the type name.
            JCAReader.read(zip("Version=5.1", "<JCards>" + String.format(fields, "Bogus") + "<Cards/></JCards>"),
                    null, cards);
            fail("unknown field type read");
        } catch (InvalidFieldTypeException ifex) {
            assertEquals("Bogus", ifex.getMessage());
        }
        // Each case pairs a data entry with the message key JCAException must carry: no DBDef, no
        // Cards, a wrong root element, or no data entry at all.
        String[][] broken = {
            {"<JCards><Cards/></JCards>", "no.dbdef"},
            {"<JCards>" + String.format(fields, "String") + "</JCards>", "no.cards"},
            {"<Other/>", "not.jcards.file"},
            {null, "not.jcards.file"},
        };
        for (String[] b : broken) {
            try {
                JCAReader.read(zip("Version=6.5.1", b[0]), null, cards);
                fail(b[1]);
            } catch (JCAException jex) {
                assertEquals(JCards.getMessage(b[1]), jex.getMessage());
            }
        }
    }
}
