/*
 * Shows a card's picture as a label icon, optionally scaled into a fixed box, and offers a
 * right-click menu to export the picture to a file or open it in an editor. setImage reads the
 * whole stream into memory, builds and scales the image, and records its name. The popup handlers
 * rely on that name; for pictures stored internally it carries the ImageFieldDef.PIC prefix, and
 * export reloads the bytes through JCardsFrame.loadImageFromDB. displayError swaps the picture for
 * a broken-image text, after which a fixed preferred size applies and the popup is not shown.
 */
package nrs.jcards.gui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import nrs.jcards.JCards;
import nrs.jcards.fields.ImageFieldDef;
import nrs.jcards.io.JCAReader;

/** Class used to display the picture on the card.
 * It uses the resizeDimension to modify the image 
 * before display. If maintainAspectRatio is
 * <code>true</code> then the longer side of the image
 * is fitted to the resizeDimension and the other side
 * is scaled to keep the aspect ratio.
 * 
 */
public class ScrollablePicture extends JLabel implements ActionListener, MouseListener {

    /** Whether the picture is missing, so an error text is shown in its place
     */
    private boolean missingPicture;
    
    /** this flag controls resizing
     */
    private boolean maintainAspectRatio;
    
    /** The dimension to resize the image to.
     */
    private Dimension resizeDimension;
    
    /** The name of the picture to display.
     * If it starts with "pic:" then it must be
     * loaded from the DB by the JCardsFrame.loadImageFromDB 
     */
    private String imgName;
    
    /** the right-click menu for this image
     */
    private JPopupMenu popupMenu;
    /**
     * Export is hidden by setImage for names without the PIC prefix, as it reloads the bytes by
     * that name from the database.
     */
    private JMenuItem exportMI, editMI;

    private JCardsFrame jcardsFrame;
    
    private static final Logger log = Logger.getLogger( ScrollablePicture.class.getName());

    /**
     * Bundle keys for the two menu items; JCardsMenuItem also sets each key as the item's action
     * command, which actionPerformed compares against.
     */
    private static final String EXPORT = "export";

    private static final String EDIT = "edit.pic";
    
    public ScrollablePicture( boolean maintainAspectRatio,
            Dimension resizeDimension, JCardsFrame jcardsFrame) {
        this.maintainAspectRatio = maintainAspectRatio;
        this.resizeDimension = resizeDimension;
        this.jcardsFrame = jcardsFrame;

        setAutoscrolls( true); //enable synthetic drag events
        
        // The label listens to its own presses and releases to show the popup.
        addMouseListener( this);
        
        popupMenu = new JPopupMenu();
        exportMI = new JCardsMenuItem( EXPORT);
        exportMI.setIcon( JCardsFrame.getImage( "/pics/export.png"));
        exportMI.addActionListener( this);
        popupMenu.add( exportMI);
        editMI = new JCardsMenuItem( EDIT);
        editMI.setIcon( JCardsFrame.getImage( "/pics/image.png"));
        editMI.addActionListener( this);
        popupMenu.add( editMI);
    }

    /**
     * Marks the picture missing, which fixes the preferred size and disables the popup, and shows
     * the localized broken-image text on an opaque white background.
     */
    public void displayError() {
        missingPicture = true;

        setText( JCards.getLabelString( "image.broken"));
        setHorizontalAlignment( SwingConstants.CENTER);
        setOpaque( true);
        setBackground( Color.WHITE);
        setForeground( Color.BLACK);
    }

    /** As the image may be downloaded and converted to bytes
     * outside of a SwingWorker this method MUST be called from
     * a SwingWorker.
     * @param imageInputStream the image stream
     * @param imgName the name of the picture one the card
     */
    public void setImage( InputStream imageInputStream, String imgName) {
        log.entering( "ScrollablePicture", "setImage", imgName);
        // A null stream means there is nothing to decode, so the error text is shown directly.
        if ( imageInputStream == null) {
            displayError();
        } else {
            try ( BufferedInputStream bis = new BufferedInputStream( imageInputStream)) {
                // available() only sizes the initial capacity; the array grows as the loop reads
                // past it.
                ByteArrayOutputStream baos = new ByteArrayOutputStream( imageInputStream.available());
                byte[] buf = new byte[10000];
                int read;
                while ( ( read = bis.read( buf)) != -1) {
                    baos.write( buf, 0, read);
                }
                bis.close();
                buf = null;
                log.finest( "Read image bytes");
                // ImageIcon decodes the bytes and waits for loading, so the width and height used
                // by the scaling below are known.
                Image img = new ImageIcon( baos.toByteArray()).getImage();
                log.finest( "Converted to image");
                baos = null;

                if ( resizeDimension != null) {
                    log.log( Level.FINEST, "Resizing to {0}", resizeDimension);
                    //if aspect ratio is intact then project 
                    //image into resizeDimension
                    float rwidth = resizeDimension.width;
                    float rheight = resizeDimension.height;
                    // With a 400x200 image and a 100x100 box the width is longer, so the height
                    // becomes 100 / 400 * 200 = 50 and the result is 100x50. A square image keeps
                    // the box size, and without maintainAspectRatio the image is stretched to the
                    // box.
                    if ( maintainAspectRatio) {
                        if ( img.getWidth( null) > img.getHeight( null)) {
                            rheight = rwidth / img.getWidth( null) * img.getHeight( null);
                        } else if ( img.getHeight( null) > img.getWidth( null)) {
                            rwidth = rheight / img.getHeight( null) * img.getWidth( null);
                        }
                    }
                    // The casts truncate, so a computed height of 66.7 becomes 66.
                    img = img.getScaledInstance(
                            (int) rwidth, 
                            (int) rheight,
                            Image.SCALE_SMOOTH);
                    log.finest( "Resized");
                } 

                ImageIcon imgI = new ImageIcon( img);
                // A failed decode is detected only here, after scaling, and shows the error text
                // instead of an icon.
                if ( imgI.getImageLoadStatus() == MediaTracker.ERRORED) {
                    displayError();
                } else { 
                    setIcon( imgI);
                    setToolTipText( JCards.getLabelString( "pic.tt"));
                }

                this.imgName = imgName;
                // External pictures have no database copy for export to read, so the export item
                // is hidden for them.
                if ( !imgName.startsWith( ImageFieldDef.PIC)) {
                    exportMI.setVisible( false);
                }

            } catch ( IOException ioe) {
                // Read or close failures are logged and replaced by the error text.
                log.log( Level.WARNING, "Cannot display image "+imgName, ioe);
                displayError();
            }
        }
        log.exiting( "ScrollablePicture", "setImage");
    }

    /* (non-Javadoc)
     * @see javax.swing.JLabel#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension dim;
        
        // A missing picture has no icon, so a fixed 200x50 box gives the error text room;
        // otherwise the icon decides the size.
        if ( missingPicture)
            dim = new Dimension( 200, 50);
        else
            dim = super.getPreferredSize();
        
        return dim;
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked( MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed( MouseEvent e) {
        // Both press and release are checked because platforms differ on which of the two is the
        // popup trigger.
        if ( !missingPicture) {
            if ( e.isPopupTrigger()) {
                popupMenu.show( this, e.getX(), e.getY());
            }
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased( MouseEvent e) {
        if ( !missingPicture) {
            if ( e.isPopupTrigger()) {
                popupMenu.show( this, e.getX(), e.getY());
            }
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered( MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited( MouseEvent e) {
    }

    /**
     * Copies the database copy of the picture to imgFile in 64 KiB chunks and reports success on
     * the status bar. It returns false after showing an error dialog when the stream is null or
     * opening or writing the file fails.
     */
    private boolean exportImage( File imgFile) {
        log.entering( "ScrollablePicture", "exportImage", imgFile.getAbsolutePath());
        boolean exported = false;
        InputStream imageIS = jcardsFrame.loadImageFromDB( imgName);
        if ( imageIS != null) {
            // try-with-resources closes both streams even if the copy fails; the explicit close
            // flushes the output before the success message is set.
            try ( BufferedInputStream bis = new BufferedInputStream( imageIS);
                    BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( imgFile))) {
                byte[] buffer = new byte[65536];
                int read;
                while ( ( read = bis.read( buffer)) != -1) {
                    bos.write( buffer, 0, read);
                }
                bos.close();
                bis.close();
                jcardsFrame.setStatus( JCards.getFormattedMessage( "img.exported", imgFile.getName()));
                exported = true;
            } catch ( FileNotFoundException fnex) {
                log.log( Level.WARNING, "Cannot export image to " + imgFile.getAbsolutePath(), fnex);
            } catch ( IOException ioex) {
                log.log( Level.WARNING, "Cannot write to file "+ imgFile.getAbsolutePath(), ioex);
            }
        }
        if ( !exported) {
            jcardsFrame.showError( JCards.getMessage( "error"),
                    JCards.getFormattedMessage( "cannot.save", imgFile.getAbsolutePath()),
                    "ScrollablePicture.exportImage", null, Level.WARNING); //$NON-NLS-1$
        }
        log.exiting( "ScrollablePicture", "exportImage", exported);
        return exported;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e) {
        String action = e.getActionCommand();
        if ( action.equals( EXPORT)) {
            JFileChooser fc = new JFileChooser();
            // The suggested file name is "image" plus a dot and the extension that
            // JCAReader.splitFilename finds in the stored name once the PIC prefix is removed.
            String name = "image";
            JCAReader.SplitFilename sf = JCAReader.splitFilename( imgName.substring( ImageFieldDef.PIC.length()));
            name += "."+sf.extension;
            fc.setSelectedFile( new File( name));
            if ( fc.showSaveDialog( this) == JFileChooser.APPROVE_OPTION) {
                // The returned flag is not needed here because exportImage reports failures
                // itself.
                exportImage( fc.getSelectedFile());
            }
        } else if ( action.equals( EDIT)) {
            String imageToEdit = imgName;
            // An internal picture has no file of its own, so it is first copied to a temporary
            // file an editor can open. If that copy fails, exportImage has already shown the error
            // and the action stops.
            if ( imgName.startsWith( ImageFieldDef.PIC)) {
                log.finer( "Exporting internal image to temporary file");
                try {
                    JCAReader.SplitFilename sf = JCAReader.splitFilename( imgName);
                    File tempFile = File.createTempFile( "image", 
                            "."+sf.extension);
                    // deleteOnExit removes the copy only when the JVM ends, and nothing here reads
                    // the file back into the card.
                    tempFile.deleteOnExit();
                    if ( !exportImage( tempFile)) {
                        return;
                    }
                    imageToEdit = tempFile.getAbsolutePath();
                } catch ( IOException ioex) {
                    log.log( Level.WARNING, "Cannot export to temporary image", ioex); //$NON-NLS-1$
                    jcardsFrame.showError( JCards.getMessage( "error"), 
                            JCards.getFormattedMessage( "cannot.open.file", imgName),  //$NON-NLS-1$
                            "ScrollablePicture.actionPerformed", ioex, Level.WARNING); //$NON-NLS-1$
                    return;
                }
            }
            // A configured editor is used only if its path exists. On a successful start the
            // method returns; on failure or when the path is missing it falls through to the
            // desktop handler.
            String imgEditor = JCards.getUserSettings().getImageEditor();
            if ( imgEditor != null) {
                File f = new File( imgEditor);
                if ( f.exists()) {
                    //we have an editor, try to start it
                    try {
                        new ProcessBuilder( imgEditor, 
                                imageToEdit).start();
                        return;
                    } catch ( IOException ioex) {
                        log.log( Level.WARNING, "Cannot open image " + imgName +//$NON-NLS-1$ 
                                " in editor " + imgEditor, ioex); //$NON-NLS-1$
                        jcardsFrame.showError( JCards.getMessage( "error"), 
                                JCards.getFormattedMessage( "cannot.open.file", imageToEdit),  //$NON-NLS-1$
                                "ScrollablePicture.actionPerformed", ioex, Level.WARNING); //$NON-NLS-1$
                    }
                }
            } 
            try {
                // The desktop's edit action is preferred, with open as the fallback; if neither is
                // supported, or Desktop is unavailable, nothing happens.
                if ( Desktop.isDesktopSupported()) {
                    Desktop d = Desktop.getDesktop();
                    if ( d.isSupported( Desktop.Action.EDIT)) {
                        d.edit( new File( imageToEdit));
                    } else if ( d.isSupported( Desktop.Action.OPEN)) {
                        d.open( new File( imageToEdit));
                    }
                }
            } catch ( IOException ioex) {
                log.log( Level.WARNING, "Cannot edit image "+ //$NON-NLS-1$
                        imgName, ioex); 
                jcardsFrame.showError( JCards.getMessage( "error"), 
                        JCards.getFormattedMessage( "cannot.open.file", imageToEdit), 
                        "ScrollablePicture.actionPerformed", ioex, Level.WARNING);
            }
        }
    }

}
