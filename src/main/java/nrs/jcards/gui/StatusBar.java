package nrs.jcards.gui;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import nrs.jcards.CardUpdate;
import nrs.jcards.JCards;

import org.jdesktop.swingx.JXStatusBar;

/** The status bar for the JCardsFrame.
 * The reset find, comment and file 
 * encrypted labels are also aligned RIGHT.
 * 
 * <pre>
 *  File password is set (locked)  <img src="images/password.png"/>
 *  File comment is set <img src="images/comment.png"/>
 *  Records  x   if 0
 *  X / y   if x records found from y total records - ALIGN RIGHT
 *  status text  - FILL
 * </pre>
 */
public class StatusBar extends JXStatusBar implements Observer {
    /**
     * Remember this many previous messages
     */
    private static int MAX_OLD_MSGS = 10;

    /**
     * The logger
     */
    private static final Logger log = Logger.getLogger( StatusBar.class.getName());

    /** The length of time to display the message for
     */
    private static final int TIMEOUT = 5000;

    /** The top-level gui
     */
    private JCardsFrame jcardsFrame;
    
    /** Used to display locked status if set password used.
     */
    private JLabel encrypted;
    
    /** Used to display if there is comment for this file
     */
    private JLabel comment;
    
    /** Used to display the number of records
     */
    private JLabel records;
    
    /** Used to display the status text, eg when saving
     */
    private JLabel statusText;
    
    /** The timer used to blank the status text after
     * TIMEOUT milliseconds.
     */
    private Timer blankTimer;

    /**
     * Newest message first; the deque is capped at MAX_OLD_MSGS by dropping the oldest before each
     * add.
     */
    private Deque<String> oldMsgs = new ArrayDeque<>( MAX_OLD_MSGS);
    
    /* Clears the status text when the blank timer fires.
     */
    private Action blankAction = new AbstractAction() {
        @Override
        public void actionPerformed( ActionEvent e) {
            // Only the text is cleared; the history tooltip stays.
            statusText.setText( null);
        }
    };

    /**
     * @param jcardsFrame the top-level gui
     */
    public StatusBar( final JCardsFrame jcardsFrame) {
        super();
        this.jcardsFrame = jcardsFrame;

        records = new JLabel();
        // Centered text position applies while there is no icon; when a find result adds the reset
        // icon it is switched to RIGHT.
        records.setHorizontalTextPosition( SwingConstants.CENTER);
        records.setToolTipText( JCards.getLabelString( "num.records"));
        records.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent evt) {
                // Clicking the record count clears an active find; with no find active it still
                // calls resetFind.
                resetFind();
            }});
        
        comment = new JLabel();
        comment.setIcon( JCardsFrame.getImage( "/pics/comment.png"));
        comment.setToolTipText( JCards.getLabelString( "comment"));
        comment.setEnabled( false);
        comment.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e) {
                showCommentDialog();
            }});
        
        encrypted = new JLabel();
        encrypted.setIcon( JCardsFrame.getImage( "/pics/password.png"));
        encrypted.setToolTipText( JCards.getLabelString( 
                "file.unencrypted"));
        encrypted.setEnabled( false);
        encrypted.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent evt) {
                showPasswordDialog();
            }});
        
        statusText = new JLabel();

        // One-shot timer: each message is blanked TIMEOUT ms (5 s) after the latest setStatus
        // call.
        blankTimer = new Timer( TIMEOUT, blankAction);
        blankTimer.setRepeats( false);

        // Status text takes the remaining width; the three indicators keep fixed width at the
        // right in this order.
        add( statusText, new JXStatusBar.Constraint( JXStatusBar.Constraint.ResizeBehavior.FILL));
        add( records, new JXStatusBar.Constraint( JXStatusBar.Constraint.ResizeBehavior.FIXED));
        add( comment, new JXStatusBar.Constraint( JXStatusBar.Constraint.ResizeBehavior.FIXED));
        add( encrypted, new JXStatusBar.Constraint( JXStatusBar.Constraint.ResizeBehavior.FIXED));
    }
    
    /** Set the status message.
     * As this will be executed in
     * the Event Dispatch Thread it does not
     * need to be synchronised.
     * @param text the status message
     */
    public void setStatus( String text) {
        log.entering( "StatusBar", "setStatus", text);

        // Restarting the timer gives each new message its full display time, instead of being
        // blanked by an earlier message's timer.
        if ( blankTimer.isRunning())
            blankTimer.stop();

        statusText.setText( text);
        blankTimer.start();
        
        //set tooltip of old messages
        if ( oldMsgs.size() >= MAX_OLD_MSGS)
            oldMsgs.removeLast();
        oldMsgs.addFirst( text);
        // The pre block keeps one message per line in the tooltip; message text is not escaped, so
        // markup in it would be interpreted.
        StringBuilder sb = new StringBuilder( "<html><pre>");
        for ( String msg : oldMsgs) {
            sb.append( msg).append( "\n");
        }
        sb.append( "</pre></html>");
        statusText.setToolTipText( sb.toString());

        log.exiting( "StatusBar", "setStatus");
    }

    /** Set whether to display the locked icon on 
     * the status bar.
     * @param fileEncrypted if <code>true</code> then 
     * the set password icon is displayed, else
     * the file unencrypted icon is displayed.
     */
    public void setEncrypted( boolean fileEncrypted) {
        log.entering( "StatusBar", "setEncrypted", fileEncrypted);
        // The icon is always shown; disabled renders it greyed out to signal an unencrypted file.
        encrypted.setEnabled( fileEncrypted);
        if ( fileEncrypted)
            encrypted.setToolTipText( JCards.getLabelString( 
                    "file.encrypted"));
        else
            encrypted.setToolTipText( JCards.getLabelString( 
                    "file.unencrypted"));
        log.exiting( "StatusBar", "setEncrypted");
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update( Observable o, Object arg) {
        log.entering( "StatusBar", "update"); 
        // Assumes every notification carries a CardUpdate; any other argument throws
        // ClassCastException.
        CardUpdate cu = (CardUpdate) arg;

        switch ( cu.cardOperation) {

        case CARD_NEW:
        case CARD_DELETE:
        case LOAD:
        case FIND:
            String text, tt = null;
            Icon icon = null;
            Color color;
            // A positive found count means a find is active: shown as "found/total" in red with a
            // reset icon, e.g. "3/120".
            if ( cu.foundCards > 0) {
                text = cu.foundCards + "/" + cu.numCards;
                tt = JCards.getLabelString( "find.reset");
                icon = JCardsFrame.getImage( "/pics/reset.png");
                records.setHorizontalTextPosition( SwingConstants.RIGHT);
                color = Color.RED;
            } else {
                text = Integer.toString( cu.numCards);
                tt = JCards.getLabelString( "num.records");
                // The icon is set to null here, removing the reset icon once the find is cleared.
                color = SystemColor.textText;
            }
            records.setText( text);
            records.setToolTipText( tt);
            records.setForeground( color);
            records.setIcon( icon);
            records.repaint();
            break;
            
        case SET_INFO:
            // cardIndex is used as a flag here: 0 disables the comment icon, any other value
            // enables it.
            if ( cu.cardIndex == 0)
                comment.setEnabled( false);
            else
                comment.setEnabled( true);
            
        }
        log.exiting( "StatusBar", "update");
    }
    
    private void resetFind() {
        jcardsFrame.resetFind();
    }
    
    private void showPasswordDialog() {
        jcardsFrame.showPasswordDialog();
    }
    
    private void showCommentDialog() {
        jcardsFrame.showCommentDialog();
    }
    
}
