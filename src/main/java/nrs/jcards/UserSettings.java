/*
 * Holds the user's preferences for the card application and converts them to and from a
 * java.util.Properties set: setProperties reads a loaded set into the fields, and getProperties
 * builds a new set from them for storing. The desktop icon bar choice is kept as a list of
 * I18NIcon objects built from a fixed key-to-image table, with display names looked up through
 * JCards.getMenuString. Recent files are kept most-recent-first and capped at MAX_RECENT_FILES.
 * The web browser location is found lazily by scanning platform directories named in a resource
 * bundle. getProperties writes no size, location, table resize or icons keys, but setProperties
 * applies each of them when present.
 */
package nrs.jcards;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.UIManager;

import nrs.jcards.gui.I18NIcon;
import nrs.jcards.gui.action.JCardsAction;

/**
 * This class contains user settings and preferences
 */
public class UserSettings {
    private static final Logger log = Logger.getLogger(UserSettings.class.getName());
    /**
     * Date and time patterns in java.text.SimpleDateFormat syntax, each combining day, month, year
     * and clock fields in a different order or with a different separator.
     */
    public static final String[] DATE_FORMATS = {
        "dd/MM/yyyy", "dd/MM/yyyy HH:mm", "dd/MM/yy", "dd/MM/yy HH:mm",
        "MM/dd/yyyy", "MM/dd/yyyy HH:mm", "MM/dd/yy", "MM/dd/yy HH:mm",
        "dd.MM.yyyy", "dd.MM.yyyy HH:mm", "MM.yyyy",
        "yyyy", "dd MMM yyyy", "dd MMM yyyy HH:mm",
        "HH:mm", "HH:mm:ss",
        "yyyy-MM-dd", "yyyy-MM-dd HH:mm",
        "MM/dd", "MM/yy", "MM/yyyy", };
    /**
     * Image paths start with a slash, so they name resources from the classpath root rather than
     * paths relative to this package.
     */
    public static final String ICON = "/pics/jcards.png";
    public static final String ICON_ADD = "/pics/add.png";
    public static final String ICON_ARROW_DOWN = "/pics/arrow_down.png";
    public static final String ICON_ARROW_RIGHT = "/pics/arrow_right.png";
    public static final String ICON_BACKGROUND = "/pics/jcards-background.png";
    public static final String ICON_CALCULATION = "/pics/calculation.png";
    public static final String ICON_CANCEL = "/pics/cancel.png";
    public static final String ICON_CATEGORIES = "/pics/categories.png";
    public static final String ICON_CLIPBOARD = "/pics/clipboard.png";
    public static final String ICON_COLUMNS = "/pics/columns.png";
    public static final String ICON_COMMENT = "/pics/comment.png";
    public static final String ICON_COPY = "/pics/copy.png";
    public static final String ICON_COUNTER = "/pics/counter.png";
    public static final String ICON_DB = "/pics/database.png";
    public static final String ICON_DELETE = "/pics/remove.png";
    public static final String ICON_DOWN = "/pics/down.png";
    public static final String ICON_EDIT = "/pics/edit.png";
    public static final String ICON_END = "/pics/end.png";
    public static final String ICON_EXIT = "/pics/exit.png";
    public static final String ICON_EXPORT = "/pics/export.png";
    public static final String ICON_FIELDS = "/pics/fields.png";
    public static final String ICON_FIND = "/pics/find.png";
    public static final String ICON_HELP = "/pics/help.png";
    public static final String ICON_IMAGE = "/pics/image.png";
    public static final String ICON_IMPORT = "/pics/import.png";
    public static final String ICON_ICONS = "/pics/icons.png";
    /**
     * ICON_LEFT and ICON_PREVIOUS name the same image, as do ICON_RIGHT and ICON_NEXT further
     * down.
     */
    public static final String ICON_LEFT = "/pics/previous.png";
    public static final String ICON_NEW = "/pics/new.png";
    public static final String ICON_NEXT = "/pics/next.png";
    public static final String ICON_OK = "/pics/ok.png";
    public static final String ICON_OPEN = "/pics/open.png";
    public static final String ICON_OPEN_URL = "/pics/www.png";
    public static final String ICON_PASSWORD = "/pics/password.png";
    public static final String ICON_PREFERENCES = "/pics/configure.png";
    public static final String ICON_PREVIOUS = "/pics/previous.png";
    public static final String ICON_PRINT = "/pics/print.png";
    public static final String ICON_RESET = "/pics/reset.png";
    public static final String ICON_RIGHT = "/pics/next.png";
    public static final String ICON_SAVE = "/pics/save.png";
    public static final String ICON_SAVE_AS = "/pics/saveas.png";
    public static final String ICON_SORT_ASC = "/pics/sort_asc.png";
    public static final String ICON_SORT_DSC = "/pics/sort_dsc.png";
    public static final String ICON_START = "/pics/start.png";
    public static final String ICON_STATS = "/pics/stats.png";
    public static final String ICON_STATS_FIELD = "/pics/stats_field.png";
    public static final String ICON_UNDELETE = "/pics/undelete.png";
    public static final String ICON_UP = "/pics/up.png";
    // Icons used by the Desktop Icon Bar
    private static final String[][] ALL_ICONS = {
        {"new", ICON_NEW},
        {"exit", ICON_EXIT},
        {"card.del", ICON_DELETE},
        {"card.edit", ICON_EDIT},
        {"card.new", ICON_ADD},
        {"card.undel", ICON_UNDELETE},
        {"card.copy", ICON_COPY},
        {"copy.clip", ICON_CLIPBOARD},
        {"fields", ICON_DB},
        {"find", ICON_FIND},
        {"open", ICON_OPEN},
        {"open.url", ICON_OPEN_URL},
        {"prefs", ICON_PREFERENCES},
        {"print", ICON_PRINT},
        {"save", ICON_SAVE},
        {"save.as", ICON_SAVE_AS},
        {"pass.set", ICON_PASSWORD}
    };
    /**
     * The default icon bar that resetIcons builds, in this order; each entry must be a key in
     * ALL_ICONS, or resetIcons drops it without warning.
     */
    private static final String[] DESKTOP_ICONS = {
        "new", "open", "save", "card.new", "card.edit", "card.del",
        "find", "fields", "prefs"
    };
    /**
     * Keys under which getProperties writes each setting and setProperties reads it back.
     */
    private static final String PREF_AUTO_EDIT = "autoEdit";
    private static final String PREF_BROWSER = "webBrowser";
    private static final String PREF_FONT = "font";
    public static final String PREF_ICONS = "icons";
    public static final String PREF_FILE = "jca.properties";
    public static final String PREF_FILE_DIR = ".jca";
    /**
     * Resolves to ".jca/jca.properties", a relative path, so it still has to be joined to a base
     * directory by whatever loads it.
     */
    public static final String PREF_FILE_PATH = PREF_FILE_DIR + "/" + PREF_FILE;
    public static final String PREF_IMAGE_EDITOR = "imageEditor";
    public static final String PREF_LASTFILE = "lastFile";
    public static final String PREF_LOCATION = "location";
    private static final String PREF_OPEN_LAST_FILE = "openLastFile";
    public static final String PREF_SIZE = "size";
    private static final String PREF_SYS_BROWSER = "systemBrowser";
    private static final String PREF_TABLE_EDIT = "tableEdit";
    public static final String PREF_TABLE_RESIZE = "tableResize";
    private static final String PREF_THEME = "theme";
    private static final String PREF_TOOLBAR = "toolbar";
    private static final String PREF_WELCOME = "welcome";
    private static final String PREF_WORD_WRAP = "wordWrap";
    /**
     * Bounds both the list kept by addRecentFile and the keys setProperties reads, lastFile0
     * through lastFile4.
     */
    public static final int MAX_RECENT_FILES = 5;
    private List<String> recentFiles = new ArrayList<String>();
    /**
     * Stays null until a valid size property is parsed or the setter is called.
     */
    private Dimension overrideSize;
    /**
     * Stays null until a valid location property is parsed or the setter is called.
     */
    private Point initLocation;
    /**
     * Default resize mode, replaced only by a tableResize property that parses as an int.
     */
    private int tableAutoResizeMode = JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
    boolean viewToolbar = true;
    /**
     * Null only until the constructor's call to resetIcons.
     */
    private List<I18NIcon> userIcons = null;
    private String browserLocation;
    private String imageEditor;
    private Font font = new Font("SansSerif", Font.PLAIN, 12);
    /**
     * Look-and-feel class name; it changes only when setTheme succeeds or setProperties finds a
     * theme key.
     */
    private String theme = "javax.swing.plaf.metal.MetalLookAndFeel";
    private boolean openLastFile = true;
    private boolean autoEdit = true;
    private boolean wordWrap = true;
    private boolean showWelcome = true;
    private boolean tableEdit = true;
    private boolean useSystemBrowser = true;


    /**
     * Building the default icons calls getAllIcons, so the menu strings must be available when a
     * UserSettings is created.
     */
    public UserSettings() {
        resetIcons();
    }

    /**
     * Get All Icons from the list of all possible icons
     * 
     * @param keyOnName boolean If true then set the key on the name, otherwise on the key. 
     * @return Map<String, I18NIcon>
     */
    public Map<String, I18NIcon> getAllIcons(boolean keyOnName) {
        // Creates a fresh I18NIcon for every ALL_ICONS row on each call, so callers never share
        // icon objects between calls.
        log.entering("UserSettings", "getAllIcons");
        Map<String, I18NIcon> icons = new HashMap<String, I18NIcon>(ALL_ICONS.length);
        for (int i = 0; i < ALL_ICONS.length; i++) {
            log.log(Level.FINEST, "Creating icon {0}", ALL_ICONS[i][0]);
            I18NIcon icon = new I18NIcon();
            icon.setKey(ALL_ICONS[i][0]);
            // The display name is the localized menu text for the key, with its mnemonic marker
            // removed.
            icon.setName(JCardsAction.getTextWithoutMnemonic(JCards.getMenuString(ALL_ICONS[i][0])));
            icon.setGraphic(ALL_ICONS[i][1]);
            // When keyed on name, two keys whose menu text is the same collapse into one entry,
            // and the later row in ALL_ICONS wins.
            if (keyOnName) {
                icons.put(icon.getName(), icon);
            } else {
                icons.put(icon.getKey(), icon);
            }
        }
        log.exiting("UserSettings", "getAllIcons");
        return icons;
    }

    /**
     * Replaces the current icon bar with DESKTOP_ICONS, looked up by key in a fresh map from
     * getAllIcons(false).
     */
    public final void resetIcons() {
        log.entering("UserSettings", "resetIcons");
        userIcons = new ArrayList<I18NIcon>(DESKTOP_ICONS.length);
        Map<String, I18NIcon> allIcons = getAllIcons(false);
        for (String key:DESKTOP_ICONS) {
            I18NIcon icon = allIcons.get(key);
            // A default key missing from ALL_ICONS yields null here and is skipped, so the bar can
            // be shorter than DESKTOP_ICONS.
            if (icon != null) {
                userIcons.add(icon);
            }
        }
        log.exiting("UserSettings", "resetIcons");
    }

    public Dimension getOverrideSize() {
        return overrideSize;
    }

    public void setOverrideSize(Dimension overrideSize) {
        this.overrideSize = overrideSize;
    }

    public Point getInitLocation() {
        return initLocation;
    }

    public void setInitLocation(Point initLocation) {
        this.initLocation = initLocation;
    }

    /**
     * @return the userIcons
     */
    public List<I18NIcon> getUserIcons() {
        // Returns a copy, so a caller adding to or removing from the result does not change the
        // stored icon bar.
        return new ArrayList<I18NIcon>(userIcons);
    }

    /**
     * Get a String representing icon names (keys).
     * 
     * @return String A comma separated list of icon names.
     */
    public String getUserIconList() {
        // Produces the comma-separated key list that setProperties later splits back into icons;
        // the order matches the bar.
        log.entering("UserSettings", "getUserIconList");
        StringBuilder sb = new StringBuilder();
        for (I18NIcon icon:userIcons) {
            sb.append(icon.getKey());
            sb.append(",");
        }
        // Drops the trailing comma: keys new and open give "new,open," and then "new,open". With
        // no icons the builder is empty and the result is "".
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        log.exiting("UserSettings", "getUserIconList", sb.length());
        return sb.toString();
    }

    /**
     * Set the user icons using the icon keys.
     * 
     * @param newUserIcons the keys of the user icons to set
     */
    public void setUserIconKeys(String[] newUserIcons) {
        log.entering("UserSettings", "setUserIconKeys", newUserIcons);
        // Looks up keys, not localized names, so stored key lists still work after the language
        // changes.
        Map<String, I18NIcon> icons = getAllIcons(false);
        setUserIcons(icons, newUserIcons);
        log.exiting("UserSettings", "setUserIconKeys");
    }

    public void setUserIcons(List<I18NIcon> newUserIcons) {
        // Copies the list so later changes to the caller's list do not reach the icon bar.
        userIcons = new ArrayList<I18NIcon>(newUserIcons);
    }

    private void setUserIcons(Map<String, I18NIcon> allIcons, String[] newUserIcons) {
        log.entering("UserSettings", "setUserIcons");
        // A zero-length array leaves the current icons unchanged rather than emptying the bar.
        if (newUserIcons.length != 0) {
            userIcons = new ArrayList<I18NIcon>(newUserIcons.length);
            for (String name:newUserIcons) {
                I18NIcon icon = allIcons.get(name);
                // An unknown key trips this assertion only when assertions are enabled; otherwise
                // the check below skips it.
                assert icon != null :"Cannot get icon for " +name;
                if (icon != null) {
                    userIcons.add(icon);
                }
            }
        }
        log.exiting("UserSettings", "setUserIcons");
    }

    public boolean isOpenLastFile() {
        return openLastFile;
    }

    public void setOpenLastFile(boolean openLast) {
        this.openLastFile = openLast;
    }

    public boolean isAutoEdit() {
        return autoEdit;
    }

    public void setAutoEdit(boolean ae) {
        this.autoEdit = ae;
    }

    public boolean isWordWrap() {
        return wordWrap;
    }

    public void setWordWrap(boolean ww) {
        this.wordWrap = ww;
    }

    /**
     * @param showWelcome the showWelcome to set
     */
    public void setShowWelcome(boolean showWelcome) {
        this.showWelcome = showWelcome;
    }

    /**
     * @return the showWelcome
     */
    public boolean isShowWelcome() {
        return showWelcome;
    }

    /**
     * Builds a new Properties set from the current fields; every value is a String, as Properties
     * storage expects.
     */
    public Properties getProperties() {
        log.entering("UserSettings", "getProperties");
        Properties props = new Properties();
        props.put(PREF_AUTO_EDIT, Boolean.toString(autoEdit));
        // Encodes name, style and size as comma-separated fields; the default font gives
        // "SansSerif,0,12", since Font.PLAIN is 0.
        String fontString = font.getName()+","+font.getStyle()+","+font.getSize();
        props.put(PREF_FONT, fontString);
        props.put(PREF_OPEN_LAST_FILE, Boolean.toString(openLastFile));
        props.put(PREF_SYS_BROWSER, Boolean.toString(useSystemBrowser));
        props.put(PREF_TABLE_EDIT, Boolean.toString(tableEdit));
        props.put(PREF_THEME, theme);
        props.put(PREF_TOOLBAR, Boolean.toString(viewToolbar));
        props.put(PREF_WELCOME, Boolean.toString(showWelcome));
        props.put(PREF_WORD_WRAP, Boolean.toString(wordWrap));
        // Left out when null, because Properties, being a Hashtable, rejects null values with a
        // NullPointerException.
        if (browserLocation != null) {
            props.put(PREF_BROWSER, browserLocation);
        }
        if (imageEditor != null) {
            props.put(PREF_IMAGE_EDITOR, imageEditor);
        }
        // Writes each recent file as lastFile0, lastFile1 and so on, so index 0 holds the most
        // recent.
        for (int i=0;i<recentFiles.size();i++) {
            props.put(PREF_LASTFILE+i, recentFiles.get(i));
        }
        log.exiting("UserSettings", "getProperties", props);
        return props;
    }

    /**
     * Overwrites the fields from the given set; the set must not be null. Keys the method does not
     * know are ignored.
     */
    public void setProperties(Properties props) {
        log.entering("UserSettings", "setProperties", props);
        // Boolean.valueOf returns false for a missing key, so absent boolean settings become
        // false, not the field defaults of true.
        openLastFile = Boolean.valueOf(props.getProperty(PREF_OPEN_LAST_FILE));
        log.log(Level.CONFIG, "Open last file={0}", openLastFile);
        autoEdit = Boolean.valueOf(props.getProperty(PREF_AUTO_EDIT));
        log.log(Level.CONFIG, "Auto edit={0}", autoEdit);
        tableEdit = Boolean.valueOf(props.getProperty(PREF_TABLE_EDIT));
        log.log(Level.CONFIG, "Table edit={0}", tableEdit);
        wordWrap = Boolean.valueOf(props.getProperty(PREF_WORD_WRAP));
        log.log(Level.CONFIG, "Word wrap={0}", wordWrap);
        useSystemBrowser = Boolean.valueOf(props.getProperty(PREF_SYS_BROWSER));
        log.log(Level.CONFIG, "Use system browser={0}", useSystemBrowser);
        browserLocation = props.getProperty(PREF_BROWSER);
        log.log(Level.CONFIG, "Browser={0}", browserLocation);
        imageEditor = props.getProperty(PREF_IMAGE_EDITOR);
        log.log(Level.CONFIG, "Image editor={0}", imageEditor);
        showWelcome = Boolean.valueOf(props.getProperty(PREF_WELCOME));
        log.log(Level.CONFIG, "Show welcome={0}", showWelcome);
        String fontString = props.getProperty(PREF_FONT);
        if (fontString != null) {
            String[] fontParts = fontString.split(",");
            // A value that does not split into exactly three parts, such as a font name containing
            // a comma, leaves the current font unchanged.
            if (fontParts.length == 3) {
                try {
                    font = new Font(fontParts[0], Integer.parseInt(fontParts[1]), Integer.parseInt(fontParts[2]));
                } catch (NumberFormatException nfex) {
                    log.log(Level.WARNING, "Bad font: {0}", fontString);
                }
            }
        }
        log.log(Level.CONFIG, "Font={0}", font);
        // Unlike the other flags, a missing toolbar key defaults to true.
        viewToolbar = Boolean.valueOf(props.getProperty(PREF_TOOLBAR, "true"));
        log.log(Level.CONFIG, "View toolbar={0}", viewToolbar);
        String ptheme = props.getProperty(PREF_THEME);
        log.log(Level.CONFIG, "Theme={0}", ptheme);
        if (ptheme != null) {
            theme = ptheme;
        }
        // Expects "WIDTHxHEIGHT": "800x600" has its x at index 3, giving width "800" and height
        // "600". A missing or leading x leaves the size unset.
        String size = props.getProperty(PREF_SIZE);
        if (size != null) {
            log.log(Level.CONFIG, "Size={0}", size);
            try {
                int pos = size.indexOf("x");
                if (pos > 0) {
                    String w = size.substring(0, pos);
                    String h = size.substring(pos + 1);
                    setOverrideSize(new Dimension(Integer.parseInt(w), Integer.parseInt(h)));
                }
            } catch (Exception ex) {
                log.log(Level.CONFIG, "setProperties: Cannot set size", ex);
            }
        }
        // Expects "X,Y": "100,50" gives Point(100, 50). A negative x such as "-10,5" still works,
        // since the comma is at index 3.
        String location = props.getProperty(PREF_LOCATION);
        if (location != null) {
            log.log(Level.CONFIG, "Location={0}", location);
            try {
                int pos = location.indexOf(",");
                if (pos > 0) {
                    String x = location.substring(0, pos);
                    String y = location.substring(pos + 1);
                    setInitLocation(new Point(Integer.parseInt(x), Integer.parseInt(y)));
                }
            } catch (Exception ex) {
                log.log(Level.CONFIG, "setProperties: Cannot set initial location", ex);
            }
        }
        String trMode = props.getProperty(PREF_TABLE_RESIZE);
        if (trMode != null) {
            log.log(Level.CONFIG, "Table reside mode={0}", trMode);
            try {
                // Any int is accepted; the value is not checked against the JTable AUTO_RESIZE
                // constants.
                this.tableAutoResizeMode = Integer.parseInt(trMode);
            } catch (NumberFormatException nfex) {
                log.log(Level.CONFIG, "setProperties: Cannot set table resize mode", nfex);
            }
        }
        String icons = props.getProperty(PREF_ICONS);
        if (icons != null) {
            log.log(Level.CONFIG, "Icons={0}", icons);
            // Splits the list that getUserIconList produces and replaces the icon bar through the
            // key lookup.
            String[] iconArray = icons.split(",");
            setUserIconKeys(iconArray);
        }
        // Reloads recent files from scratch; a gap such as a missing lastFile1 does not stop
        // lastFile2 being read.
        recentFiles.clear();
        for (int i=0; i<MAX_RECENT_FILES;i++) {
            String recentFile = props.getProperty(PREF_LASTFILE+i);
            if (recentFile != null) {
                File f = new File(recentFile);
                String path = f.getAbsolutePath();
                // Keeps only files that still exist as regular files, stored as absolute paths so
                // that two spellings of one file count once.
                if (f.exists() && f.isFile() && 
                        !recentFiles.contains(path)) {
                    recentFiles.add(path);
                    log.log(Level.CONFIG, "Recent file {0}", path);
                }
            }
        }
        log.exiting("UserSettings", "setProperties");
    }

    /**
     * @return the viewToolbar
     */
    public boolean isViewToolbar() {
        return viewToolbar;
    }

    /**
     * @param vToolbar the viewToolbar to set
     */
    public void setViewToolbar(boolean vToolbar) {
        this.viewToolbar = vToolbar;
    }

    public List<String> getRecentFiles() {
        // Returns the stored list itself, so changes made by a caller change the settings too.
        return recentFiles;
    }
    
    public void addRecentFile(String file) {
        log.entering("UserSettings", "addRecentFile", file);
        // Removes an earlier copy first so the file appears once. The match is by exact string,
        // and the path is not made absolute here.
        recentFiles.remove(file);
        recentFiles.add(0, file); // most recent first
        // Example: with [a,b,c,d,e], adding c gives [c,a,b,d,e] and nothing is trimmed; adding f
        // gives six entries, and e at index 5 is dropped.
        if (recentFiles.size() > MAX_RECENT_FILES) {
            recentFiles.remove(MAX_RECENT_FILES); // remove least recent
        }
        log.exiting("UserSettings", "addRecentFile");
    }

    /**
     * Get the Web Browser location
     * 
     * @return location of web browser (if exists) or 'null'
     */
    public String getBrowserLocation() {
        // Looks up the browser lazily and caches it; if none is found it stays null and the scan
        // repeats on every call.
        if (browserLocation == null) {
            List<String> bList = findWebBrowser();
            if (!bList.isEmpty()) {
                // The list is sorted, so this is the alphabetically first browser path found.
                browserLocation = bList.get(0);
            }
        }
        return browserLocation;
    }

    /**
     * @param browserLocation the browserLocation to set
     */
    public void setBrowserLocation(String browserLocation) {
        this.browserLocation = browserLocation;
    }

    /**
     * Find all the given web browsers.
     *
     * @return List List of locations for the given web browsers
     */
    public static List<String> findWebBrowser() {
        // Both getBundle and getString throw MissingResourceException if the bundle or a key is
        // absent.
        ResourceBundle browserBundle = ResourceBundle.getBundle("nrs.jcards.props.browsers");
        String os = System.getProperty("os.name").toLowerCase();
        List<String> browserList = new ArrayList<String>();
        // The first match wins, so a name containing "mac" is never tested against "win".
        if (os.contains("mac")) {
            // A bare program name, not a path; it is not checked for existence like the other
            // entries.
            browserList.add("safari");
        } else if (os.contains("win")) {
            // Only the default program directory is searched
            String[] winBrowsers = browserBundle.getString("win.browsers").split(",");
            for (String winBrowser:winBrowsers) {
                // Each bundle entry is treated as a path relative to the Program Files directory
                // on drive C.
                File f = new File("C:/Program Files/", winBrowser);
                if (f.exists() && f.isFile() && !browserList.contains(f.getAbsolutePath())) {
                    browserList.add(f.getAbsolutePath());
                }
            }
        } else {
            // Unix, Linux
            String[] unixPaths = browserBundle.getString("unix.paths").split(",");
            for (String path:unixPaths) {
                // Every directory is tried with every browser name, so each existing path and name
                // pair yields one absolute path, with duplicates removed.
                String[] browsers = browserBundle.getString("unix.browsers").split(",");
                for (String browser:browsers) {
                    File f = new File(path, browser);
                    if (f.exists() && f.isFile() && !browserList.contains(f.getAbsolutePath())) {
                        browserList.add(f.getAbsolutePath());
                    }
                }
            }
        }
        // Sorting makes the result independent of bundle order and decides which entry
        // getBrowserLocation picks.
        Collections.sort(browserList);
        return browserList;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        // A null font is ignored, so the font field is never null.
        if (font != null) {
            this.font = font;
        }
    }

    /**
     * Get the theme name
     * 
     * @return the theme
     */
    public String getTheme() {
        return theme;
    }

    /**
     * Set the theme name
     *
     * @param newTheme The new theme
     */
    public void setTheme(String newTheme) {
        if (newTheme != null) {
            try {
                // The new look and feel must load before the name is stored; if it fails, the
                // warning is logged and the old theme name is kept.
                UIManager.setLookAndFeel(newTheme);
                theme = newTheme;
            } catch (Exception ex) {
                log.log(Level.WARNING, "Cannot set theme to "+newTheme, ex);
            }
        }
    }

    /**
     * @return the tableEdit
     */
    public boolean isTableEdit() {
        return tableEdit;
    }

    /**
     * @param tableEdit the tableEdit to set
     */
    public void setTableEdit(boolean tableEdit) {
        this.tableEdit = tableEdit;
    }

    /**
     * @return the useSystemBrowser
     */
    public boolean isUseSystemBrowser() {
        return useSystemBrowser;
    }

    /**
     * @param useSystemBrowser the useSystemBrowser to set
     */
    public void setUseSystemBrowser(boolean useSystemBrowser) {
        this.useSystemBrowser = useSystemBrowser;
    }

    /**
     * @return the table auto resize mode
     */
    public int getTableAutoResizeMode() {
        // Either the default mode or whatever int setProperties parsed; no setter exists, so only
        // properties change it.
        return tableAutoResizeMode;
    }

    /**
     * @return the imageEditor
     */
    public String getImageEditor() {
        return imageEditor;
    }

    /**
     * @param imageEditor the imageEditor to set
     */
    public void setImageEditor(String imageEditor) {
        // Stored as given; null removes the imageEditor key from the next getProperties result.
        this.imageEditor = imageEditor;
    }
}
