package nrs.jcards;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nrs.jcards.fields.CalculatedFieldDef;
import nrs.jcards.fields.CategoryFieldDef;
import nrs.jcards.fields.CounterFieldDef;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.NumberFieldDef;
import nrs.jcards.gui.JCAPreviewPanel;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.SortDirective;
import nrs.jcards.gui.action.ActionEnum;
import nrs.jcards.gui.action.JCardsAction;
import nrs.jcards.gui.dialog.PasswordDialog;
import nrs.jcards.io.JCAReader;
import nrs.jcards.io.JCAWriter;
import nrs.jcards.io.filter.JCardsFileFilter;

/**
 * The program: holds the user settings, the cards, the main window and the open file, and gives
 * every part its texts from the resource bundles.
 */
public class JCards implements Observer {

    private static final Logger log = Logger.getLogger(JCards.class.getName());

    /** The program version, also written in the header of the files */
    public static final String VERSION = "6.5.1";

    /**
     * Loaded once, when the class loads; a missing bundle makes getBundle throw and the class fail
     * to load.
     */
    private static final ResourceBundle labels = ResourceBundle.getBundle("nrs.jcards.props.labels");
    private static final ResourceBundle buttons = ResourceBundle.getBundle("nrs.jcards.props.buttons");
    private static final ResourceBundle msgs = ResourceBundle.getBundle("nrs.jcards.props.msgs");
    private static final ResourceBundle menus = ResourceBundle.getBundle("nrs.jcards.props.menus");

    /** Made after the bundles, because it names its icons through the menus bundle */
    private static UserSettings userSettings = new UserSettings();

    private Cards cards;
    private JCardsFrame frame;
    /** Where Save writes; null for a new database, the example or a file opened from a URL */
    private File cardFile;
    /** The file the open database was read from, holding the images kept in it */
    private File sourceFile;
    private String password;
    /** The password of the source file, for the images kept in it */
    private String sourcePassword;
    /** True when the cards, fields, info or settings kept in the file changed since the last save */
    private boolean modified;
    /** True while a database is being loaded, so that its notifications mark no change */
    private boolean loading;

    /**
     * Start the program: read the settings, build the window, open the file named in args or the
     * last file, then welcome the user when the settings ask for it.
     */
    public JCards(String[] args) {
        // Log entries name the class and method by hand, so a rename must be made here too.
        log.entering("JCards", "JCards", args);
        loadSettings();
        cards = new Cards();
        // The observers are registered before any file opens, so the loads below already reach the
        // cards and go through the modified flag.
        DBDef.getInstance().addObserver(cards);
        DBDef.getInstance().addObserver(this);
        cards.addObserver(this);
        frame = new JCardsFrame(this);
        frame.setVisible(true);
        // A file named on the command line wins over the last file; an empty args opens the last
        // file when the settings ask for it.
        if (args != null && args.length > 0) {
            openFile(args[0]);
        } else if (userSettings.isOpenLastFile() && !userSettings.getRecentFiles().isEmpty()) {
            openFile(userSettings.getRecentFiles().get(0));
        }
        // The welcome comes after the open, so it shows over the database just loaded.
        if (userSettings.isShowWelcome()) {
            frame.getAction(ActionEnum.WELCOME).actionPerformed(null);
        }
        log.exiting("JCards", "JCards");
    }

    /**
     * Start JCards; an optional first argument names the file to open.
     */
    public static void main(final String[] args) {
        // The window and all Swing state are built on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new JCards(args);
            }
        });
    }

    /* ------------------------------------------------------------------------
        Texts
       ------------------------------------------------------------------------- */

    private static String getString(ResourceBundle bundle, String key) {
        // A missing key is logged and comes back as null; each public getter decides whether the
        // key or null stands in for it.
        try {
            return bundle.getString(key);
        } catch (MissingResourceException mrex) {
            log.log(Level.WARNING, "Missing resource {0}", key);
            return null;
        }
    }

    /**
     * A label text without its mnemonic marker; the key itself when missing.
     */
    public static String getLabelString(String key) {
        return getLabelString(key, false);
    }

    /**
     * A label text, with its '_' mnemonic marker when keepMnemonic is true.
     */
    public static String getLabelString(String key, boolean keepMnemonic) {
        String text = getString(labels, key);
        if (text == null) {
            return key;
        }
        return keepMnemonic ? text : JCardsAction.getTextWithoutMnemonic(text);
    }

    /**
     * A button text without its mnemonic marker; null when missing.
     */
    public static String getButtonString(String key) {
        return getButtonString(key, false);
    }

    /**
     * A button text, with its '_' mnemonic marker when keepMnemonic is true; null when missing.
     */
    public static String getButtonString(String key, boolean keepMnemonic) {
        // Checked with containsKey, so a missing button text logs nothing and returns null;
        // callers must allow for null.
        String text = buttons.containsKey(key) ? buttons.getString(key) : null;
        return (keepMnemonic || text == null) ? text : JCardsAction.getTextWithoutMnemonic(text);
    }

    /**
     * A menu text with its '_' mnemonic marker; the key itself when missing.
     */
    public static String getMenuString(String key) {
        String text = getString(menus, key);
        return (text == null) ? key : text;
    }

    /**
     * A message; the key itself when missing.
     */
    public static String getMessage(String key) {
        String text = getString(msgs, key);
        return (text == null) ? key : text;
    }

    /**
     * A message pattern filled with the arguments.
     */
    public static String getFormattedMessage(String key, Object... args) {
        return MessageFormat.format(getMessage(key), args);
    }

    public static UserSettings getUserSettings() {
        return userSettings;
    }

    /* ------------------------------------------------------------------------
        Settings
       ------------------------------------------------------------------------- */

    private static File getSettingsFile() {
        // The settings live under the user's home folder, at the path UserSettings gives.
        return new File(System.getProperty("user.home"), UserSettings.PREF_FILE_PATH);
    }

    /**
     * Start from the default settings, read the settings file of the user's home folder when there
     * is one, and apply the theme.
     */
    private void loadSettings() {
        log.entering("JCards", "loadSettings");
        // Defaults first, so keys missing from the file or an unreadable file leave the defaults
        // in force.
        userSettings = new UserSettings();
        File file = getSettingsFile();
        if (file.isFile()) {
            Properties props = new Properties();
            try (InputStream is = new FileInputStream(file)) {
                props.load(is);
                userSettings.setProperties(props);
            } catch (IOException ioex) {
                log.log(Level.WARNING, "Cannot read settings", ioex);
            }
        }
        // Setting the theme it already holds makes the theme read from the file take effect.
        userSettings.setTheme(userSettings.getTheme());
        log.exiting("JCards", "loadSettings");
    }

    /**
     * Write the settings with the window's size and location, the toolbar icons and the table
     * resize mode.
     */
    public void saveSettings() {
        log.entering("JCards", "saveSettings");
        Properties props = userSettings.getProperties();
        Dimension size = frame.getSize();
        // Stored as width x height and x,y, e.g. "900x600" and "120,80".
        props.put(UserSettings.PREF_SIZE, size.width + "x" + size.height);
        props.put(UserSettings.PREF_LOCATION, frame.getX() + "," + frame.getY());
        props.put(UserSettings.PREF_ICONS, userSettings.getUserIconList());
        props.put(UserSettings.PREF_TABLE_RESIZE, Integer.toString(frame.getTable().getAutoResizeMode()));
        File file = getSettingsFile();
        // The folders of the settings path may not exist yet; a failure here shows up as an
        // IOException on the open below.
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            props.store(os, "JCards " + VERSION);
        } catch (IOException ioex) {
            log.log(Level.WARNING, "Cannot write settings", ioex);
            frame.showError(getMessage("error"), getMessage("props.save.failed"), "JCards.saveSettings",
                    ioex, Level.WARNING);
        }
        log.exiting("JCards", "saveSettings");
    }

    /* ------------------------------------------------------------------------
        Accessors
       ------------------------------------------------------------------------- */

    public JCardsFrame getFrame() {
        return frame;
    }

    public Cards getCards() {
        return cards;
    }

    /**
     * The file Save writes to, or null when the database has none yet.
     */
    public File getCardFile() {
        return cardFile;
    }

    /**
     * The file the open database was read from, holding its images; null when there is none.
     */
    public File getSourceFile() {
        return sourceFile;
    }

    public String getPassword() {
        return password;
    }

    public String getSourcePassword() {
        return sourcePassword;
    }

    /**
     * Set or, with null, clear the password the file is saved with.
     */
    public void setPassword(String newPassword) {
        password = newPassword;
        // Setting or clearing a password is a change to save, because the file is written with it.
        setModified(true);
        frame.getStatusBar().setEncrypted(password != null);
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Mark the database as changed or saved.
     */
    public void setModified(boolean changed) {
        // While loading, notifications from the reset or the read neither mark a change nor touch
        // the title.
        if (!loading) {
            modified = changed;
            frame.updateTitle();
        }
    }

    /**
     * Any change of the cards (an import among them), the fields or the info text is a change to
     * save; a find is not.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Any other argument, null and DBDefUpdate among them, marks a change; only a find is left
        // out.
        if (!(arg instanceof CardUpdate) || ((CardUpdate) arg).cardOperation != CardUpdate.Event.FIND) {
            setModified(true);
        }
    }

    /* ------------------------------------------------------------------------
        Files
       ------------------------------------------------------------------------- */

    /**
     * Ask to save unsaved changes.
     * @return false when the user cancels or the save fails
     */
    boolean askSaveChanges() {
        // Nothing to save: go on without asking.
        if (!modified) {
            return true;
        }
        int ret = JOptionPane.showConfirmDialog(frame, getMessage("save.changes"), getMessage("confirm"),
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) {
            // Save may fall back to Save As, which the user can cancel, or fail; in both cases
            // modified stays true, so it tells whether the save happened.
            save();
            return !modified;
        }
        // No goes on without saving; Cancel or closing the dialog stops the caller.
        return ret == JOptionPane.NO_OPTION;
    }

    /**
     * Empty the fields and cards, forgetting the file and its password.
     */
    private void clear() {
        // The resets run with loading set, so their notifications leave modified as it is; it is
        // cleared once below.
        loading = true;
        DBDef.getInstance().reset();
        cards.reset();
        loading = false;
        // The new database has no file, so Save goes to Save As, and no password.
        cardFile = null;
        sourceFile = null;
        password = null;
        sourcePassword = null;
        frame.getStatusBar().setEncrypted(false);
        frame.setSortDirective(null);
        frame.updateViewMenu();
        setModified(false);
    }

    /**
     * Start a new, empty database, after asking to save changes.
     */
    public void newFile() {
        log.entering("JCards", "newFile");
        if (askSaveChanges()) {
            clear();
        }
        log.exiting("JCards", "newFile");
    }

    /**
     * Open a file, after asking to save changes.
     * @param fileName the file to open; null asks for it with a file chooser
     * @return true when the file was opened
     */
    public boolean openFile(String fileName) {
        log.entering("JCards", "openFile", fileName);
        if (!askSaveChanges()) {
            return false;
        }
        if (fileName == null) {
            // The chooser starts in the folder of the open file; with none, in the chooser's
            // default folder.
            JFileChooser chooser = new JFileChooser(cardFile == null ? null : cardFile.getParentFile());
            chooser.setDialogTitle(getMessage("open.file"));
            chooser.setFileFilter(new JCardsFileFilter());
            JCAPreviewPanel preview = new JCAPreviewPanel(false);
            chooser.setAccessory(preview);
            // The preview follows the chooser's selection through its property change events.
            chooser.addPropertyChangeListener(preview);
            if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
                return false;
            }
            fileName = chooser.getSelectedFile().getPath();
        }
        File file = new File(fileName);
        // A file opened from disk is both read from and saved back to.
        boolean opened = loadFile(file, file, file.getName());
        log.exiting("JCards", "openFile", opened);
        return opened;
    }

    /**
     * Open a file fetched from a URL, after asking to save changes. It has no file to save to
     * until it is saved as one.
     * @return true when the file was opened
     */
    public boolean openFile(URL url) {
        log.entering("JCards", "openFile", url);
        if (!askSaveChanges()) {
            return false;
        }
        boolean opened = false;
        try (InputStream is = url.openStream()) {
            // The temporary copy keeps a .jc5 ending when the URL has one; any other ending
            // becomes .jca.
            String ext = url.getPath().toLowerCase().endsWith(".jc5") ? ".jc5" : ".jca";
            File temp = File.createTempFile("jcards", ext);
            // The copy stays the source file, holding the images of the database, until the
            // program exits, so it is only deleted then.
            temp.deleteOnExit();
            Files.copy(is, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The undecoded name, kept when the URL is not a valid URI.
            String name = new File(url.getPath()).getName();
            try {
                // The status bar names the file decoded, e.g. my cards.jca for my%20cards.jca.
                name = new File(url.toURI().getPath()).getName();
            } catch (URISyntaxException usex) {
                log.log(Level.FINE, "Naming the file as the URL writes it", usex);
            }
            // No save target: Save goes to Save As and the URL joins no recent files.
            opened = loadFile(temp, null, name);
        } catch (IOException ioex) {
            log.log(Level.WARNING, "Cannot read " + url, ioex);
            frame.showError(getMessage("error.open"), getFormattedMessage("cannot.open.file", url),
                    "JCards.openFile", ioex, Level.WARNING);
        }
        log.exiting("JCards", "openFile", opened);
        return opened;
    }

    private void showOpenError(String key) {
        JOptionPane.showMessageDialog(frame, getMessage(key), getMessage("error.open"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Read a file, asking for its password when it is encrypted.
     * @param file the file to read
     * @param target the file Save writes to afterwards
     * @param name the name of the file opened, for the status bar
     */
    private boolean loadFile(File file, File target, String name) {
        // A blank file name is refused before the file system is asked.
        if (file.getName().trim().length() == 0) {
            showOpenError("empty.file");
            return false;
        }
        if (!file.isFile()) {
            showOpenError("no.file");
            return false;
        }
        // An empty header means the file is not a JCards file.
        Map<String, String> header = JCAReader.readHeader(file);
        if (header.isEmpty()) {
            showOpenError("not.jcards.file");
            return false;
        }
        // The password dialog leaves the entered password in password; it is read out and the old
        // one put back, so a cancelled or failed open keeps the password of the database still
        // open.
        String oldPassword = password;
        String filePassword = null;
        if (Boolean.parseBoolean(header.get("Encrypted"))) {
            password = null;
            PasswordDialog passDialog = new PasswordDialog(this, file, null, false);
            passDialog.pack();
            passDialog.setLocationRelativeTo(frame);
            passDialog.setVisible(true);
            filePassword = password;
            password = oldPassword;
            // Null means the user cancelled the dialog.
            if (filePassword == null) {
                return false;
            }
        }
        SortDirective sort;
        // The read runs with loading set; the finally clears it even when the read fails.
        loading = true;
        try {
            sort = JCAReader.read(file, filePassword, cards);
        } catch (Exception ex) {
            log.log(Level.WARNING, "Cannot read " + file, ex);
            // A failed read may have left part of a file in the cards and fields, so they are
            // emptied.
            clear();
            frame.showError(getMessage("error.open"), getFormattedMessage("cannot.open.file", file.getName()),
                    "JCards.loadFile", ex, Level.WARNING);
            return false;
        } finally {
            loading = false;
        }
        // The file, its password and its sort are taken over only after a whole read.
        cardFile = target;
        sourceFile = file;
        password = filePassword;
        sourcePassword = filePassword;
        frame.getStatusBar().setEncrypted(password != null);
        frame.setSortDirective(sort);
        frame.updateViewMenu();
        // Only a file with a save target joins the recent files.
        if (target != null) {
            userSettings.addRecentFile(target.getAbsolutePath());
            frame.updateRecentFiles();
        }
        setModified(false);
        // The message gets the name shown to the user and the number of cards read.
        frame.setStatus(getFormattedMessage("opened", name, cards.size()));
        return true;
    }

    /**
     * Save to the file last opened or saved; without one, Save As asks for it.
     */
    public void save() {
        if (cardFile == null) {
            frame.getAction(ActionEnum.SAVE_AS).actionPerformed(null);
        } else {
            // The older v5 layout is written when the file name ends in .jc5, in any case.
            saveFile(cardFile, cardFile.getName().toLowerCase().endsWith(".jc5"));
        }
    }

    /**
     * Save the database to a file, which becomes the file Save writes to.
     * @param file the file to write
     * @param version5 true to write the older v5 layout
     * @return true when saved
     */
    public boolean saveFile(File file, boolean version5) {
        log.entering("JCards", "saveFile", file);
        try {
            // The source file and its password go along because the images kept in the database
            // are read from there.
            JCAWriter.write(file, sourceFile, sourcePassword, password, cards, frame.getSortDirective(), version5);
        } catch (Exception ex) {
            log.log(Level.WARNING, "Cannot save " + file, ex);
            frame.showError(getMessage("error"), getFormattedMessage("cannot.save", file.getAbsolutePath()),
                    "JCards.saveFile", ex, Level.WARNING);
            return false;
        }
        // Only after a good write: the written file becomes the save target and the source of the
        // images, and its password the source password.
        cardFile = file;
        sourceFile = file;
        sourcePassword = password;
        userSettings.addRecentFile(file.getAbsolutePath());
        frame.updateRecentFiles();
        setModified(false);
        frame.setStatus(getFormattedMessage("saved.to", file.getAbsolutePath()));
        log.exiting("JCards", "saveFile");
        return true;
    }

    /**
     * Build a small example database, after asking to save changes. It is not saved.
     */
    public void createExampleDB() {
        log.entering("JCards", "createExampleDB");
        if (!askSaveChanges()) {
            return;
        }
        clear();
        DBDef def = DBDef.getInstance();
        // Copied into an ArrayList because Arrays.asList alone gives a fixed-size list.
        def.setCategory("Genres", new ArrayList<String>(Arrays.asList("Fiction", "History", "Science")));
        def.addCounter(new Counter("Books", 0, 1));
        CounterFieldDef number = new CounterFieldDef("No.", "Books");
        number.setNumType(NumberFieldDef.NUMBER_TYPE.INTEGER);
        def.addFieldDef(number);
        def.addFieldDef(FieldDef.createFieldDef("Title", FieldType.STRING));
        def.addFieldDef(FieldDef.createFieldDef("Author", FieldType.STRING));
        CategoryFieldDef genre = (CategoryFieldDef) FieldDef.createFieldDef("Genre", FieldType.CATEGORY);
        genre.setCategory("Genres");
        def.addFieldDef(genre);
        def.addFieldDef(FieldDef.createFieldDef("Bought", FieldType.DATE));
        NumberFieldDef price = (NumberFieldDef) FieldDef.createFieldDef("Price", FieldType.NUMBER);
        price.setDecimalPlaces(2);
        def.addFieldDef(price);
        def.addFieldDef(FieldDef.createFieldDef("Copies", FieldType.NUMBER));
        CalculatedFieldDef value = (CalculatedFieldDef) FieldDef.createFieldDef("Value", FieldType.CALCULATED);
        // Postfix: Value is Price times Copies, e.g. 12.5 and 2.0 give 25.0 for the first book.
        value.setCalculation("'Price' 'Copies' *");
        def.addFieldDef(value);
        def.addFieldDef(FieldDef.createFieldDef("Read", FieldType.BOOLEAN));
        def.addFieldDef(FieldDef.createFieldDef("Notes", FieldType.MEMO));
        // Names of fields added above; the others stay hidden in the table.
        def.setVisibleFields(Arrays.asList("No.", "Title", "Author", "Genre", "Price"));
        Object[][] books = {
            {"A Tale of Two Cities", "Charles Dickens", "Fiction", 12.5, 2.0, true, "First edition"},
            {"The Histories", "Herodotus", "History", 9.99, 1.0, false, null},
            {"On the Origin of Species", "Charles Darwin", "Science", 15.0, 1.0, true, "Well worn"}
        };
        Counter counter = def.getCounter("Books");
        for (Object[] book : books) {
            Map<String, Object> values = new HashMap<String, Object>();
            // Each book takes the next counter number, held as an int as the INTEGER number type
            // asks.
            values.put("No.", (int) counter.increment());
            values.put("Title", book[0]);
            values.put("Author", book[1]);
            values.put("Genre", book[2]);
            // Every example book is bought today.
            values.put("Bought", new Date());
            values.put("Price", book[3]);
            // Held as a double like Price, so the calculation gets two numbers.
            values.put("Copies", book[4]);
            values.put("Read", book[5]);
            Card card = new Card(values);
            // The notes may be null, as for the second book.
            card.setValue("Notes", book[6]);
            // Works out the calculations touched by Price, here Value, before the card joins the
            // cards.
            def.updateAllCalculations("Price", card);
            // The cards are added quietly and finishedLoad runs once for all of them.
            cards.addCardSilently(card);
        }
        cards.finishedLoad();
        frame.updateViewMenu();
        frame.setStatus(getLabelString("example"));
        log.exiting("JCards", "createExampleDB");
    }

    /**
     * Close the program after asking to save changes, and write the settings.
     * @return false when the user cancelled
     */
    boolean close() {
        if (!askSaveChanges()) {
            return false;
        }
        // The settings are written only when the close goes ahead.
        saveSettings();
        frame.dispose();
        return true;
    }

    /**
     * Exit the program after asking to save changes, writing the settings.
     */
    public void exit() {
        if (close()) {
            // The process ends only when the user did not cancel.
            System.exit(0);
        }
    }
}
