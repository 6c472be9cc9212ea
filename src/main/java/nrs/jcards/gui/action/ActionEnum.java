/*
 * Lists every application action as a constant that pairs the simple name of its implementing
 * class with a resource key and, for most constants, a classpath icon path. ActionManager adds the
 * package prefix "nrs.jcards.gui.action." to each class name to load and construct the action by
 * reflection, and stores the result under the resource name. Each class name must therefore match
 * a class in that package with a public (JCards, ActionEnum) constructor. Each resource name must
 * be unique, or a later constant replaces an earlier one in the manager's map.
 */
package nrs.jcards.gui.action;

/**
 * Enum of different actions.
 */
public enum ActionEnum {
   ABOUT      ("AboutAction",       "about"),
   CATEGORY_EXPORT  ("CategoryExportAction",     "cat.export"),
   COMMENTS   ("CommentsAction",    "comments",      "/pics/comment.png"),
   CONTEXT_HELP ("ContextHelpAction", "context.help", "/pics/help.png"),
   COPY_CARD  ("CopyCardAction",    "card.copy",     "/pics/copy.png"),
	COPY_CLIPBOARD ("CopyClipboardAction",  "copy.clip",    "/pics/clipboard.png"),
   CSV_EXPORT ("CSVExportAction",   "csv.export"),
   CSV_IMPORT ("CSVImportAction",   "csv.import",    "/pics/import.png"),
   DB_DIALOG  ("DBAction",          "fields",        "/pics/database.png"),
   DB_STATS   ("DBStatisticsAction","db.stats",      "/pics/stats.png"),
   DELETE_CARD("DeleteCardAction",  "card.del",      "/pics/remove.png"),
   EDIT_CARD  ("EditCardAction",    "card.edit",     "/pics/edit.png"),
   EXIT       ("ExitAction",        "exit",          "/pics/exit.png"),
   FIELD_STATS("FieldStatisticsAction","field.stats","/pics/stats_field.png"),
   FIND       ("FindAction",        "find",          "/pics/find.png"),
   /**
    * The class name here does not follow the constant name: FIND_REPLACE is built from
    * ReplaceAction and stored under the key "replace".
    */
   FIND_REPLACE("ReplaceAction",    "replace"),
	FIND_RESET ("FindResetAction",   "find.reset",    "/pics/reset.png"),
   HELP       ("HelpAction",        "help",          "/pics/help.png"),
   HTML_CARD  ("HTMLCardsAction",   "html.card"),
   HTML_TABLE ("HTMLTableAction",   "html.table"),
   NEW        ("NewAction",         "new",           "/pics/new.png"),
   NEW_CARD   ("NewCardAction",     "card.new",      "/pics/add.png"),
   OPEN       ("OpenAction",        "open",          "/pics/open.png"),
   OPEN_URL   ("OpenURLAction",     "open.url",      "/pics/www.png"),
   PASSWORD   ("PasswordAction",    "pass.set",      "/pics/password.png"),
   PREFS      ("PreferencesAction", "prefs",         "/pics/configure.png"),
   PRINT      ("PrintAction",       "print",         "/pics/print.png"),
   SAVE       ("SaveAction",        "save",          "/pics/save.png"),
   SAVE_AS    ("SaveAsAction",      "save.as",       "/pics/saveas.png"),
   TOOLBAR    ("ToolbarAction",     "toolbar"),
   TUTORIAL   ("TutorialAction",    "tutorial"),
   UNDELETE   ("UndeleteCardAction","card.undel",    "/pics/undelete.png"),
   VIEW_ALL   ("ViewAllAction",     "all"),
   WELCOME    ("WelcomeAction",     "welcome"),
   XML_EXPORT ("XMLExportAction",   "xml.export");

   /** Action class name */
   private String className;  
   
	/** Resource name */
	private String  resourceName;

	/** Icon file name */
	private String  iconName;
	
	/* Constructors */
	
	ActionEnum(String className, String resource) {
	   // This constructor leaves iconName null, so getIconName returns null for the constants
	   // declared with only two arguments, such as ABOUT or TOOLBAR.
	   this.className    = className;
		this.resourceName = resource;
	}
	
	/**
	 * Used by the constants that carry an icon path; the path is stored as given, with its leading
	 * slash.
	 */
	ActionEnum(String className, String resource, String icon) {
	   this.className    = className;
		this.resourceName = resource;
		this.iconName     = icon;
	}
	
   /** Return class name */
   public String getClassName() {
      // Only the simple name is returned; callers add the package prefix themselves.
      return className;
   }
   
	/** Return resource name */
	public String getResourceName() {
		// Besides naming resources, this value is the key ActionManager uses to store and look up
		// the action object.
		return resourceName;
	}
	
	/** Return icon name */
	public String getIconName() {
		// May be null; see the two-argument constructor.
		return iconName;
	}

}
