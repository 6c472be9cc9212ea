/*
 * Creates one action object per ActionEnum constant by reflection, keeps them in a map keyed by
 * resource name, and then observes both the DBDef singleton and the card collection. Database
 * events switch the field-dependent actions and the category export on or off. Card events do the
 * same for the card-dependent actions and for undelete. Observer registration comes after the
 * creation loop, so updates only arrive once the map has been filled.
 */
package nrs.jcards.gui.action;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import nrs.jcards.CardUpdate;
import nrs.jcards.Cards;
import nrs.jcards.DBDef;
import nrs.jcards.DBDefUpdate;
import nrs.jcards.JCards;

/**
 * Collection of actions.
 */
public class ActionManager implements Observer {
   
   /* Action map */
   private Map<String, JCardsAction> actionMap = new HashMap<String, JCardsAction>();
   
   /** Logger */
   private static final Logger log = Logger.getLogger(ActionManager.class.getName());
   
   /**
    * Set up actions.
    */
   public ActionManager(JCards jcards) {
      
      log.entering("ActionManager", "()");
      // The try encloses the whole loop, so an exception from one constant stops creation of every
      // constant after it; the exception is only logged, and the constructor goes on to register
      // the observers.
      try {
         // create all the classes
         for (ActionEnum action : ActionEnum.values()) {
            log.fine("Creating action " + action.getClassName());
            
            // For example, ABOUT resolves to "nrs.jcards.gui.action.AboutAction"; the raw Class
            // makes the constructor assignment below unchecked.
            Class        actionClass       = Class.forName("nrs.jcards.gui.action." + action.getClassName());
            log.finer("Created class");
            // getConstructor finds only public constructors, so each action class must declare
            // (JCards, ActionEnum) as public.
            Constructor<JCardsAction> actionConstructor = actionClass.getConstructor(JCards.class, ActionEnum.class);
            log.finer("Created constructor");
            JCardsAction actionObject      = actionConstructor.newInstance(jcards, action);
            log.finer("Created new instance");

            // FIND_REPLACE, for example, is stored under "replace", so getAction(ActionEnum) and
            // getAction("replace") return the same object.
            actionMap.put(action.getResourceName(), actionObject);
         }
      } catch (Exception ex) {
         log.log(Level.SEVERE, "Cannot create action", ex);
      }

      // register as observer
      DBDef.getInstance().addObserver(this);
      jcards.getCards().addObserver(this);
      
      log.exiting("ActionManager", "()");
   }
   
   /**
    * Get an action.
    */
   public JCardsAction getAction(ActionEnum action) {
	   // Returns null if the action for this constant was never created.
	   return actionMap.get(action.getResourceName());
   }
   
   /**
    * Get an action using the resource as key.
    */
   public JCardsAction getAction(String resourceName) {
      return actionMap.get(resourceName);
   }
   
   /**
    * Toggle whether an action is enabled or not.
    */
   public void toggleActionEnabled(ActionEnum actionEn, boolean enable) {
      JCardsAction action = getAction(actionEn);
      // There is no null check here, so an action missing from the map throws
      // NullPointerException.
      action.setEnabled(enable);
   }
   
   /**
    * Toggle actions that take fields.
    */
   private void toggleFieldActions(boolean enable) {
      // These actions need at least one field defined in the database.
      getAction(ActionEnum.FIELD_STATS).setEnabled(enable);
      getAction(ActionEnum.NEW_CARD).setEnabled(enable);
      getAction(ActionEnum.PRINT).setEnabled(enable);
      getAction(ActionEnum.SAVE).setEnabled(enable);
      getAction(ActionEnum.SAVE_AS).setEnabled(enable);
   }
   
   /**
    * Toggle actions that take cards.
    */
   private void toggleCardActions(boolean enable) {
      // These actions need at least one card.
      getAction(ActionEnum.COPY_CARD).setEnabled(enable);
      getAction(ActionEnum.COPY_CLIPBOARD).setEnabled(enable);
      getAction(ActionEnum.CSV_EXPORT).setEnabled(enable);
      getAction(ActionEnum.DB_STATS).setEnabled(enable);
      getAction(ActionEnum.DELETE_CARD).setEnabled(enable);
      getAction(ActionEnum.EDIT_CARD).setEnabled(enable);
      getAction(ActionEnum.FIND).setEnabled(enable);
      getAction(ActionEnum.FIND_REPLACE).setEnabled(enable);
      getAction(ActionEnum.HTML_CARD).setEnabled(enable);
      getAction(ActionEnum.HTML_TABLE).setEnabled(enable);
      getAction(ActionEnum.XML_EXPORT).setEnabled(enable);
   }
   
   /* ------------------------------------------------------------------------
       Observer
      ------------------------------------------------------------------------- */

   /**
    * Something has changed.
    */
   @Override
  public void update(Observable o, Object arg) {
      // Packs both arguments so the logger records them together on entry.
      final Object params[] = {o, arg};
      log.entering("ActionManager", "update", params);
      
      if (o instanceof DBDef) {
         log.finer("DBDef update");
         // The cast assumes DBDef always notifies with a DBDefUpdate argument.
         DBDefUpdate event = (DBDefUpdate) arg;
         log.finest("DBDefUpdate.event = " + event.getEvent());
         // enable and disable actions
         switch (event.getEvent()) {
            // add field
            case FIELD_ADD:
               toggleFieldActions(true);
               break;
            // delete field
            // reset
            case FIELD_DELETE:
            case RESET:
               // Disables only when the last field is gone; deleting one of three fields leaves
               // the field actions enabled.
               if (DBDef.getInstance().getNumberOfFields() == 0) {
                  toggleFieldActions(false);
               }
               break;
               // a category has been updated
            case CATEGORY_UPDATED:
               toggleActionEnabled(ActionEnum.CATEGORY_EXPORT, true);
               break;
               // a category is no longer on the file
            case CATEGORY_REMOVED:
               // Category export stays enabled while any category remains.
               if (! DBDef.getInstance().areCategoriesDefined()) {
                  toggleActionEnabled(ActionEnum.CATEGORY_EXPORT, false);
               }              
               break;
         }
      } else if (o instanceof Cards) {
         log.finer("Cards update");
         Cards cards = (Cards) o;
         // The cast assumes Cards always notifies with a CardUpdate argument; other operations
         // fall through the switch and change nothing.
         CardUpdate cu = (CardUpdate) arg;
         log.finest("CardUpdate.cardOperation = " + cu.cardOperation);
         switch (cu.cardOperation) {
            // data has been loaded
            case LOAD:
               // Sets the card actions from the loaded size: loading an empty file disables them,
               // loading five cards enables them.
               toggleCardActions(cards.size() > 0);
               break;
            case CARD_NEW:
               if (cards.size() > 0) {
                  toggleCardActions(true);
                  // A new card makes earlier deletions no longer undoable from the menu, so
                  // undelete is switched off.
                  toggleActionEnabled(ActionEnum.UNDELETE, false);
               }
               break;
            case CARD_DELETE:
               if (cards.size() == 0) {
                  toggleCardActions(false);
               }            
               // Undelete is enabled after every delete, even when the last card was removed and
               // the card actions were disabled.
               toggleActionEnabled(ActionEnum.UNDELETE, true);
               break;
         }
      }
      log.exiting("ActionManager", "update");
   }

}
