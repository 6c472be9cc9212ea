package nrs.jcards.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.RequestingUserName;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.UIManager;

import nrs.jcards.Card;
import nrs.jcards.DBDef;
import nrs.jcards.JCards;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.InputCheck;
import nrs.jcards.gui.DisplayCardPanel;
import nrs.jcards.gui.JCardsButton;
import nrs.jcards.gui.JCardsFrame;

/**
 * Dialog for editing and printing Cards.
 * All information on a Card is edited here.
 * The specific entry fields are in a <code>DisplayCardPanel</code>.
 */
public class CardDialog extends BaseDialog implements ActionListener, Printable, WindowListener
{
   /**
    * Used for constructor tracing and for print failures.
    */
   private final static Logger log = Logger.getLogger(CardDialog.class.getName());

   /** Our parent */
   private JCardsFrame jcardsFrame;
   /** The index of the card being edited */
   private int cardIndex = -1;
   /** Whether we are editing or viewing */
   private boolean editCard = false;
   /** Whether we are copying an existing card. */
   private boolean copyCard = false;
   /** The entry panel for the card's fields. */
   private DisplayCardPanel dcp = null;
   /** The preferred size of this dialog. */
   private Dimension preferredSize;
    
   /* Action commands */
   private final static String OK         = "ok";
   private final static String CANCEL     = "cancel";
   private final static String EDIT       = "edit";
   private final static String NEXT       = "next";
   private final static String PREVIOUS   = "previous";
   private final static String PRINT      = "print";
   private final static String RESET      = "reset";
   private final static String UPDATE     = "update";

   /**
    * Create a card dialog for viewing or editing a card.
    * @param jcardsFrame The parent frame.
    * @param card The card to display, may be null.
    */
   public CardDialog (JCardsFrame jcardsFrame, Card card, boolean copy,
                      boolean editing, int cardSelection)
   {
      super (jcardsFrame, true);
      setTitle (JCards.getLabelString("edit.card"));

      this.jcardsFrame = jcardsFrame;
      copyCard = copy;
      editCard = editing;
      cardIndex = cardSelection;

      getContentPane().setLayout (new BorderLayout());

      // A null card means a new card. Reset is then not offered, and cancel rolls back counters.
      boolean newCard = (card == null);

      dcp = new DisplayCardPanel (this, newCard, editCard);
      dcp.display (card, jcardsFrame, this, copyCard);
      JScrollPane scrollPane = new JScrollPane (dcp);
      getContentPane().add (scrollPane, BorderLayout.CENTER);
      log.fine ("Added DisplayCardPanel");

      // Toolbar with OK and Cancel
      JPanel toolbar = new JPanel (new FlowLayout (FlowLayout.RIGHT));

      // Toolbar buttons show only icons; JCardsButton sets their text from the command, which is
      // then cleared.
      JButton print = new JCardsButton (PRINT, JCardsFrame.getImage("/pics/print.png"));
      print.setText(null);
      print.addActionListener (this);
      toolbar.add(print);

      JButton cancel = new JCardsButton (CANCEL, JCardsFrame.getImage("/pics/cancel.png"));
      cancel.setText(null);
      cancel.addActionListener (this);
      cancel.setMnemonic (KeyEvent.VK_ESCAPE);
      // Escape, bound by BaseDialog, takes Cancel's path, so counters are given back.
      getRootPane().getActionMap().put ("cancel", new AbstractAction()
      {
         public void actionPerformed (ActionEvent e)
         {
            CardDialog.this.actionPerformed (new ActionEvent (CardDialog.this, ActionEvent.ACTION_PERFORMED, CANCEL));
         }
      });

      // View mode gets previous/next navigation and Edit as the default button. Edit mode gets OK
      // as the default, so Enter confirms in either mode.
      if (!editing)
      {
         JButton previous = new JCardsButton (PREVIOUS, JCardsFrame.getImage("/pics/previous.png"));
         previous.setText(null);
         previous.addActionListener (this);
         previous.setMnemonic (KeyEvent.VK_LEFT);
         toolbar.add (previous);

         JButton next = new JCardsButton (NEXT, JCardsFrame.getImage("/pics/next.png"));
         next.setText(null);
         next.addActionListener (this);
         next.setMnemonic (KeyEvent.VK_RIGHT);
         toolbar.add (next);

         toolbar.add (cancel);

         JButton edit = new JCardsButton (EDIT, JCardsFrame.getImage("/pics/edit.png"));
         edit.setText(null);
         edit.addActionListener (this);
         toolbar.add (edit);

         // Set this button as default
         getRootPane().setDefaultButton(edit);
      }
      else
      {
         // The Update button is shown only when the database defines calculations.
         if (DBDef.getInstance().areCalculationsDefined())
         {
            JButton update = new JCardsButton (UPDATE, JCardsFrame.getImage("/pics/calculation.png"));
            update.setText(null);
            update.addActionListener (this);
            toolbar.add (update);
         }

         // Reset restores the stored values, so it exists only when editing an existing card in
         // place.
         if (!newCard && !copyCard)
         {
            JButton reset = new JCardsButton (RESET, JCardsFrame.getImage("/pics/reset.png"));
            reset.setText(null);
            reset.addActionListener (this);
            toolbar.add (reset);
         }

         toolbar.add (cancel);

         JButton ok = new JCardsButton (OK, JCardsFrame.getImage("/pics/ok.png"));
         ok.setText(null);
         ok.setMnemonic (KeyEvent.VK_ENTER);
         ok.addActionListener (this);
         toolbar.add (ok);

         // Set this button as default
         getRootPane().setDefaultButton(ok);
      }
      getContentPane().add (toolbar, BorderLayout.SOUTH);


      addWindowListener (this);
      log.finest ("Leaving CardDialog constructor");
   }

   /**
    * Handler for all actions of the card dialog.
    */
   public void actionPerformed (ActionEvent e)
   {
      String cmd = e.getActionCommand();
      if (cmd.equals(OK))
      {
         // Calculated fields are refreshed before validation, so the stored card holds current
         // results.
         if (DBDef.getInstance().areCalculationsDefined())
            dcp.updateCalculations();

         if (!updateValues())
            return;

         dispose();
      }
      else if (cmd.equals(EDIT))
      {
         // The view dialog is closed before the frame opens a new dialog in edit mode. Both are
         // modal, so this order avoids stacking them.
         dispose();
         jcardsFrame.editCard (false, true, false);
      }
      else if (cmd.equals (NEXT))
      {
         // Moves to the next card (+1) or the previous one (-1) and redraws the same panel. The
         // frame decides which card that is.
         Card card = jcardsFrame.editOtherCard(1);
         dcp.display (card, jcardsFrame, this, false);
      }
      else if (cmd.equals (PREVIOUS))
      {
         Card card = jcardsFrame.editOtherCard(-1);
         dcp.display (card, jcardsFrame, this, false);
      }
      else if (cmd.equals (UPDATE))
      {
         dcp.updateCalculations();
      }
      else if (cmd.equals(CANCEL))
      {
         // New or copied cards may have consumed counter values while the form was filled;
         // cancelling gives them back.
         if (cardIndex == -1 || copyCard)
            dcp.rollbackCounters();

         dispose(); // changes cancelled
      }
      else if (cmd.equals(PRINT))
         print();
      else if (cmd.equals(RESET))
         dcp.setValues(true);
   }

   /**
    * Update all values from what the user entered, prompting if there is a problem.
    * @return true if there are no errors
    */
   private boolean updateValues()
   {
      // Every field is checked in turn. The first invalid value shows its message and aborts, and
      // nothing is stored until all fields pass.
      Map<String, JComponent> entries = dcp.getEntries();
      Map<String, Object> values = new HashMap<String, Object>(entries.size());
      DBDef def = DBDef.getInstance();
      for (String fieldName : entries.keySet())
      {
         FieldDef fd = def.getFieldDef(fieldName);
         JComponent comp = entries.get(fieldName);
         InputCheck ic = fd.checkInputValue(comp);
         if (ic.isValid())
         {
            values.put(fd.getName(), ic.getValue());
         }
         else
         {
            JOptionPane.showMessageDialog (this, ic.getMessage(),
                                   JCards.getMessage("incorrect.value"), JOptionPane.ERROR_MESSAGE);
            return false;
         }
      }
      // A copy is always added as a new card, even though it has a source index.
      if (!copyCard && (cardIndex >= 0) )
         jcardsFrame.replaceCard(cardIndex, new Card(values));
      else
         jcardsFrame.addCard (new Card(values));
      return true;
   }

   /**
    * Print the Card currently being edited.
    * A NullPointerException from the print dialog is caught and reported as a JDK printing bug.
    */
   private void print()
   {
      // Build a print service, then use it
      PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
      // The user's default printer is preselected in the dialog.
      PrintService svc = PrintServiceLookup.lookupDefaultPrintService();
      PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
      RequestingUserName user = new RequestingUserName(System.getProperty("user.name"), null);
      attrs.add (user);
      JobName job = new JobName("JCards Card Print", null);
      attrs.add (job);
      // Cards are requested in landscape by default; the user may change this in the dialog.
      attrs.add (OrientationRequested.LANDSCAPE);

      try
      {
         // The NullPointerException catch around this call handles a failure inside the JDK print
         // dialog. It is reported as a warning instead of propagating.
         PrintService selection = ServiceUI.printDialog(null, 100, 100, services, svc, null, attrs);
         if (selection != null)
         {
            try
            {
               DocPrintJob dpj = selection.createPrintJob();
               // This dialog is the Printable, so the job calls back into print(Graphics,
               // PageFormat, int).
               SimpleDoc doc = new SimpleDoc (this, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
               dpj.print(doc, attrs);
               jcardsFrame.setStatus (JCards.getMessage("printed.card"));
            }
            catch (PrintException pex)
            {
               log.log(Level.WARNING, "Print exception", pex);
               jcardsFrame.showError (JCards.getMessage("error"), JCards.getMessage("cannot.print"),
                                      "CardDialog.print", pex, Level.WARNING);
            }
         }
      }
      catch (NullPointerException npex)
      {
         log.log(Level.WARNING, "JDK printing bug encountered", npex);
         JOptionPane.showMessageDialog(this, JCards.getMessage("jdk.print.bug"),
                                       JCards.getMessage("warning"), JOptionPane.WARNING_MESSAGE);
      }
   }

   /**
    * Return the preferred size of this dialog, 500 x 400 if none has been set.
    */
   public Dimension getPreferredSize()
   {
      // 500 x 400 is used until a size is set, e.g. from the position and size saved when the
      // dialog last closed.
      return ((preferredSize == null) ? new Dimension(500, 400) : preferredSize);
   }

   /**
    * Set the preferred size of this dialog.
    */
   public void setPreferredSize(Dimension dim)
   {
      preferredSize = dim;
   }

   /**
    * Recursively sets the background on the whole component tree.
    */
   private void setPrintBackground(Component[] comps, Color col)
   {
      for (Component c : comps)
      {
         c.setBackground(col);
         if (c instanceof Container)
         {
            setPrintBackground(((Container)c).getComponents(), col);
         }
      }
   }

   /**
    * This is called once for each Page printed.
    */
   public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
          throws PrinterException
   {
      // index 0 is the first and only page we will print
      if (pageIndex == 0)
      {
         Graphics2D g2d = (Graphics2D) graphics;
         // Moves the origin to the printable area so the panel is not clipped by the page margins.
         g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

         // Disable double buffer
         RepaintManager currentManager = RepaintManager.currentManager(dcp);
         // Backgrounds are made white for paper. Double buffering is off while painting so the
         // panel draws straight onto the printer graphics, then buffering and the window colour
         // from UIManager are restored for the screen.
         setPrintBackground(dcp.getComponents(), Color.WHITE);
         currentManager.setDoubleBufferingEnabled(false);
         dcp.paint(g2d);
         currentManager.setDoubleBufferingEnabled(true);
         Color backCol = UIManager.getColor("window");
         setPrintBackground(dcp.getComponents(), backCol);
         dcp.repaint();

         // Only page 0 exists. Any other index returns NO_SUCH_PAGE, which ends the job.
         return PAGE_EXISTS;
      }
      else
      {
         // We print nothing on the second page
         return NO_SUCH_PAGE;
      }
   }

   /**
    * Need to implement this for window listener support.
    */
   public void windowActivated(WindowEvent e)
   {
   }

   /**
    * Need to implement this for window listener support.
    */
   public void windowClosed(WindowEvent e)
   {
   }

   /**
    * Store our position/size in the parent so it can be reused the next time we pop up.
    */
   public void windowClosing(WindowEvent e)
   {
      // Only the window close control triggers this. Closing by OK, Cancel or Edit calls dispose
      // directly and does not save the size or position.
      jcardsFrame.setCardDialogSize (getSize());
      jcardsFrame.setCardDialogPosition (getLocation());
   }

   /**
    * Need to implement this for window listener support.
    */
   public void windowDeactivated(WindowEvent e)
   {
   }

   /**
    * Need to implement this for window listener support.
    */
   public void windowDeiconified(WindowEvent e)
   {
   }

   /**
    * Need to implement this for window listener support.
    */
   public void windowIconified(WindowEvent e)
   {
   }

   /**
    * Need to implement this for window listener support.
    */
   public void windowOpened(WindowEvent e)
   {
   }
}
