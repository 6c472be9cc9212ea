package nrs.jcards;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Runs the program as a user would, under a display (Xvfb), with its own home folder, and drives
 * its windows and modal dialogs from the test thread.
 */
public final class GuiSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private GuiSupport() {
    }

    /**
     * A new home folder whose settings file holds the given settings; user.home points at it.
     * Settings left out are false, as UserSettings reads them, except those given.
     */
    public static File newHome(String... settings) throws IOException {
        File home = Files.createTempDirectory("jcards-home").toFile();
        Properties props = new Properties();
        // These defaults keep the welcome dialog and the last file from opening, so start shows no
        // modal dialog.
        props.put("welcome", "false");
        props.put("openLastFile", "false");
        props.put("autoEdit", "true");
        props.put("tableEdit", "false");
        props.put("systemBrowser", "false");
        for (String setting : settings) {
            // Each setting is "key=value", split at the first '=' so the value may hold '='. A
            // setting without '=' throws StringIndexOutOfBoundsException.
            int eq = setting.indexOf('=');
            props.put(setting.substring(0, eq), setting.substring(eq + 1));
        }
        File dir = new File(home, UserSettings.PREF_FILE_DIR);
        dir.mkdirs();
        try (OutputStream os = new FileOutputStream(new File(dir, UserSettings.PREF_FILE))) {
            props.store(os, null);
        }
        // Call this before start, so that the program finds this folder as its home.
        System.setProperty("user.home", home.getAbsolutePath());
        return home;
    }

    /**
     * Start the program on the event thread, as main does, and wait until it has started. A modal
     * dialog shown while starting (welcome, password) keeps it waiting: use startLater then.
     */
    public static JCards start(final String... args) {
        return call(new Callable<JCards>() {
            @Override
            public JCards call() {
                return new JCards(args);
            }
        });
    }

    /**
     * Start the program on the event thread without waiting for it.
     */
    public static void startLater(final String... args) {
        // Returns at once, so a modal dialog shown while starting does not block the test thread.
        JCards.main(args);
    }

    /**
     * Run on the event thread and wait. Must not open a modal dialog: use later for that.
     */
    public static void onEdt(final Runnable r) {
        call(new Callable<Object>() {
            @Override
            public Object call() {
                r.run();
                return null;
            }
        });
    }

    /**
     * Compute on the event thread and wait for the result.
     */
    public static <T> T call(Callable<T> c) {
        final AtomicReference<T> result = new AtomicReference<T>();
        try {
            // invokeAndWait throws an Error when called from the event thread, so the task runs
            // directly here.
            if (EventQueue.isDispatchThread()) {
                return c.call();
            }
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        result.set(c.call());
                    } catch (Exception ex) {
                        // Checked exceptions are wrapped here; invokeAndWait reports them as
                        // InvocationTargetException, which is wrapped again below.
                        throw new RuntimeException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // Null when the callable returned null.
        return result.get();
    }

    /**
     * Run on the event thread later, for what opens a modal dialog, and let it start.
     */
    public static void later(Runnable r) {
        EventQueue.invokeLater(r);
        // The empty task queued behind r returns only once r has run or has opened a modal dialog,
        // whose own loop keeps dispatching events.
        idle();
    }

    /**
     * Click a button as a user would: later, so that a dialog it opens does not block the test.
     */
    public static void click(final AbstractButton button) {
        later(new Runnable() {
            @Override
            public void run() {
                // doClick runs the listeners at once on this thread, which is why it is queued and
                // not called.
                button.doClick();
            }
        });
    }

    /**
     * Wait until the events queued so far have been handled.
     */
    public static void idle() {
        onEdt(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Wait for a showing window of a type, with a title holding the given text when not null.
     */
    public static <T extends Window> T waitForWindow(final Class<T> type, final String title) {
        // 200 tries of 50 ms wait about ten seconds before failing.
        for (int i = 0; i < 200; i++) {
            T window = call(new Callable<T>() {
                @Override
                public T call() {
                    for (Window w : Window.getWindows()) {
                        // The title must match in full, not just contain the text.
                        if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(getTitle(w)))) {
                            return type.cast(w);
                        }
                    }
                    return null;
                }
            });
            if (window != null) {
                return window;
            }
            sleep(50);
        }
        fail("No window " + type.getSimpleName() + " " + title);
        // Never reached, as fail throws; the return satisfies the compiler.
        return null;
    }

    private static String getTitle(Window w) {
        if (w instanceof JDialog) {
            return ((JDialog) w).getTitle();
        }
        return (w instanceof java.awt.Frame) ? ((java.awt.Frame) w).getTitle() : null;
    }

    /**
     * Wait for a message or question box (JOptionPane) and return its pane.
     */
    public static JOptionPane waitForOptionPane() {
        for (int i = 0; i < 200; i++) {
            JOptionPane pane = call(new Callable<JOptionPane>() {
                @Override
                public JOptionPane call() {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            JOptionPane p = find((JDialog) w, JOptionPane.class, null);
                            if (p != null) {
                                return p;
                            }
                        }
                    }
                    return null;
                }
            });
            if (pane != null) {
                return pane;
            }
            sleep(50);
        }
        fail("No message box");
        return null;
    }

    /**
     * Answer a message box with one of its options, e.g. JOptionPane.YES_OPTION; return its
     * message.
     */
    public static String answer(final int option) {
        final JOptionPane pane = waitForOptionPane();
        // The message is read before answering, while the pane still shows.
        final String message = String.valueOf(pane.getMessage());
        later(new Runnable() {
            @Override
            public void run() {
                // Setting the value closes the box. It is queued so that the code that showed the
                // box goes on running on the event thread.
                pane.setValue(Integer.valueOf(option));
            }
        });
        return message;
    }

    /**
     * The first component of a type below root that passes the test (null: any).
     */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            // Depth first, in component order. Root itself is never tested.
            if (type.isInstance(c) && (test == null || test.test(type.cast(c)))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The button below root whose text or tool tip is the given text.
     */
    public static AbstractButton button(Container root, final String text) {
        AbstractButton b = call(new Callable<AbstractButton>() {
            @Override
            public AbstractButton call() {
                return find(root, AbstractButton.class, new Predicate<AbstractButton>() {
                    @Override
                    public boolean test(AbstractButton b) {
                        // The tool tip lets icon-only toolbar buttons be found.
                        return text.equals(b.getText()) || text.equals(b.getToolTipText());
                    }
                });
            }
        });
        assertNotNull("No button " + text, b);
        return b;
    }

    /**
     * Press Escape in a dialog: run the action its root pane binds to the key.
     */
    public static void pressEscape(final JDialog dialog) {
        onEdt(new Runnable() {
            @Override
            public void run() {
                JRootPane root = dialog.getRootPane();
                Object key = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                        .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
                // The dialog must bind Escape in its root pane; otherwise the action lookup gives
                // null.
                root.getActionMap().get(key).actionPerformed(null);
            }
        });
    }

    /**
     * Close every window and forget the fields, so the next test starts afresh.
     */
    public static void closeAll() {
        onEdt(new Runnable() {
            @Override
            public void run() {
                for (Window w : Window.getWindows()) {
                    // Hidden windows are disposed as well, so none lingers into the next test.
                    w.dispose();
                }
                // DBDef is one instance shared by every test, so its observers and fields are
                // cleared here.
                DBDef.getInstance().deleteObservers();
                DBDef.getInstance().reset();
            }
        });
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException iex) {
            // Restores the interrupt flag so that the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
