/*
 * Opens a database each way a user can: the URL dialog against a local HTTP server, drops on the
 * frame's drop target as a file list and as a URI string, the recent files submenu, the welcome
 * dialog's example link, and openFile with bad names. saveExample writes the example database to a
 * temporary file and then starts a new empty database, so every test opens a file holding three
 * cards. drop builds its own Transferable and drop events, so no native drag is needed. Each test
 * makes a fresh home, and tearDown closes all windows.
 */
package nrs.jcards.gui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import nrs.jcards.GuiSupport;
import nrs.jcards.JCards;
import nrs.jcards.gui.JCardsFrame;
import nrs.jcards.gui.dialog.URLDialog;
import nrs.jcards.gui.dialog.WelcomeDialog;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Opening a file as a user does: from a URL, by dropping it, from the recent files, the example
 * from the welcome dialog, and the open errors.
 */
public class OpenActionsTest {

    @After
    public void tearDown() {
        GuiSupport.closeAll();
    }

    /** The example database saved to a file, then a new empty database */
    private static File saveExample(JCards jcards) throws Exception {
        File file = File.createTempFile("example", ".jca");
        file.deleteOnExit();
        GuiSupport.onEdt(() -> {
            // The order matters: create the example, save it (which gives it a card file), then
            // New so that the assertion below sees zero cards.
            jcards.createExampleDB();
            jcards.saveFile(file, false);
            jcards.newFile();
        });
        assertEquals(0, jcards.getCards().size());
        return file;
    }

    @Test
    public void openURLFetchesAndOpensTheFile() throws Exception {
        GuiSupport.newHome();
        JCards jcards = GuiSupport.start();
        byte[] bytes = Files.readAllBytes(saveExample(jcards).toPath());
        // Port 0 lets the system pick a free port on the loopback address; the URL reads it back
        // from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The exact length is sent as Content-Length, followed by the whole saved file.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        try {
            GuiSupport.later(() -> jcards.getFrame().getAction(ActionEnum.OPEN_URL).actionPerformed(null));
            URLDialog dialog = GuiSupport.waitForWindow(URLDialog.class, null);
            // The path holds %20. The status message expected below uses the decoded name "my
            // cards.jca" and the three cards read.
            GuiSupport.onEdt(() -> dialog.setURL("http://127.0.0.1:" + server.getAddress().getPort() + "/my%20cards.jca"));
            GuiSupport.click(GuiSupport.button(dialog, JCards.getButtonString("ok")));
            GuiSupport.idle();
            assertEquals(3, jcards.getCards().size());
            // A database fetched from a URL has no local card file.
            assertNull(jcards.getCardFile());
            String status = JCards.getFormattedMessage("opened", "my cards.jca", 3);
            assertNotNull(GuiSupport.find(jcards.getFrame().getStatusBar(), JLabel.class,
                    l -> status.equals(l.getText())));

            GuiSupport.later(() -> jcards.getFrame().getAction(ActionEnum.OPEN_URL).actionPerformed(null));
            URLDialog bad = GuiSupport.waitForWindow(URLDialog.class, null);
            // Text that cannot be parsed as a URL must give the bad.url message.
            GuiSupport.onEdt(() -> bad.setURL("no url"));
            GuiSupport.click(GuiSupport.button(bad, JCards.getButtonString("ok")));
            assertEquals(JCards.getMessage("bad.url"), GuiSupport.answer(JOptionPane.OK_OPTION));
        } finally {
            // The server is stopped with no delay, even when an assertion fails.
            server.stop(0);
        }
    }

    /** Drop data of a flavor on the window, as it gets a drop from the desktop without a native drag */
    private static void drop(JCards jcards, DataFlavor flavor, Object data) {
        // This Transferable offers only the one flavor and returns the same data whatever flavor
        // is asked for.
        Transferable files = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {flavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor f) {
                return flavor.equals(f);
            }

            @Override
            public Object getTransferData(DataFlavor f) {
                return data;
            }
        };
        DropTarget target = jcards.getFrame().getDropTarget();
        // The drag and drop events are subclassed so that acceptance and dropComplete do nothing
        // and the flavor checks go to the fake Transferable, instead of to a drag source that does
        // not exist here.
        DropTargetDragEvent drag = new DropTargetDragEvent(target.getDropTargetContext(), new Point(10, 10),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return files.isDataFlavorSupported(flavor);
            }

            @Override
            public void acceptDrag(int action) {
            }
        };
        DropTargetDropEvent drop = new DropTargetDropEvent(target.getDropTargetContext(), new Point(10, 10),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            @Override
            public Transferable getTransferable() {
                return files;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return files.isDataFlavorSupported(flavor);
            }

            @Override
            public void acceptDrop(int action) {
            }

            @Override
            public void dropComplete(boolean success) {
            }
        };
        // dragEnter runs first and finishes, then the drop is queued so that anything it opens
        // does not block the test thread. idle waits for the open to finish.
        GuiSupport.onEdt(() -> target.dragEnter(drag));
        GuiSupport.later(() -> target.drop(drop));
        GuiSupport.idle();
    }

    @Test
    public void fileDroppedOnTheWindowOpens() throws Exception {
        GuiSupport.newHome();
        JCards jcards = GuiSupport.start();
        File file = saveExample(jcards);
        drop(jcards, DataFlavor.javaFileListFlavor, Collections.singletonList(file));
        assertEquals(3, jcards.getCards().size());
        assertEquals(file.getAbsoluteFile(), jcards.getCardFile().getAbsoluteFile());

        // A file URI as file managers hand it over: "my%20cards.jca" for "my cards.jca"
        File spaced = new File(Files.createTempDirectory("drop").toFile(), "my cards.jca");
        Files.copy(file.toPath(), spaced.toPath());
        GuiSupport.onEdt(jcards::newFile);
        // toURI encodes the space as %20, as a file manager would; the open must still find "my
        // cards.jca".
        drop(jcards, DataFlavor.stringFlavor, spaced.toURI().toString());
        // The card file must equal the absolute file, so the URI was turned back into a plain
        // path.
        assertEquals(spaced.getAbsoluteFile(), jcards.getCardFile());
    }

    @Test
    public void recentFilesMenuOpensASavedFile() throws Exception {
        GuiSupport.newHome();
        JCards jcards = GuiSupport.start();
        File file = saveExample(jcards);
        JMenu recent = GuiSupport.call(() -> {
            // The first entry of the first menu that is itself a submenu is taken as the recent
            // files list.
            for (int i = 0; i < jcards.getFrame().getJMenuBar().getMenu(0).getItemCount(); i++) {
                JMenuItem item = jcards.getFrame().getJMenuBar().getMenu(0).getItem(i);
                if (item instanceof JMenu) {
                    return (JMenu) item;
                }
            }
            return null;
        });
        // The file saved just before must be the first recent entry, labelled with its absolute
        // path.
        JMenuItem item = GuiSupport.call(() -> recent.getItem(0));
        assertEquals(file.getAbsolutePath(), item.getText());
        GuiSupport.onEdt(() -> item.doClick());
        assertEquals(3, jcards.getCards().size());
    }

    @Test
    public void welcomeDialogOpensTheExample() throws Exception {
        // The welcome setting makes the dialog appear on start. startLater leaves the test thread
        // free to wait for it.
        GuiSupport.newHome("welcome=true");
        GuiSupport.startLater();
        WelcomeDialog welcome = GuiSupport.waitForWindow(WelcomeDialog.class, null);
        JLabel example = GuiSupport.call(() -> GuiSupport.find(welcome, JLabel.class,
                l -> "jcards.example".equals(l.getName())));
        GuiSupport.later(() -> {
            // The label's mouse listeners are called directly with a click event rather than
            // through dispatch.
            for (MouseListener ml : example.getMouseListeners()) {
                ml.mouseClicked(new MouseEvent(example, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            }
        });
        JTable table = GuiSupport.waitForWindow(JCardsFrame.class, null).getTable();
        assertEquals(3, table.getRowCount());
        assertTrue(table.getColumnCount() > 1);
        // Opening the example also closes the welcome dialog.
        assertTrue(!welcome.isShowing());
    }

    @Test
    public void openErrorsAreShown() throws Exception {
        GuiSupport.newHome();
        JCards jcards = GuiSupport.start();
        File text = File.createTempFile("text", ".jca");
        text.deleteOnExit();
        Files.write(text.toPath(), "not a zip".getBytes("UTF-8"));
        // Each case pairs a name with the message key it must produce: a blank name, a file that
        // does not exist, and a file that is not a zip.
        String[][] cases = {
            {" ", "empty.file"},
            {new File(text.getParentFile(), "missing.jca").getPath(), "no.file"},
            {text.getPath(), "not.jcards.file"},
        };
        for (String[] c : cases) {
            // openFile is queued because it shows an error dialog; answer closes that dialog with
            // OK and returns its message.
            GuiSupport.later(() -> jcards.openFile(c[0]));
            assertEquals(JCards.getMessage(c[1]), GuiSupport.answer(JOptionPane.OK_OPTION));
        }
    }
}
