package nrs.jcards;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import nrs.jcards.fields.CategoryFieldDef;
import nrs.jcards.fields.DateFieldDef;
import nrs.jcards.fields.FieldDef;
import nrs.jcards.fields.FieldType;
import nrs.jcards.fields.ImageFieldDef;
import nrs.jcards.fields.ListFieldDef;
import nrs.jcards.io.JCAReader;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Holds every loaded card plus an optional subset left by the last find; index-based methods
 * address that subset while a find is active, so the same index can name different cards before
 * and after resetFind. Also listens to the db definition so card values follow field renames,
 * retypes and deletions.
 */
public class Cards extends Observable implements Observer {

    private static final Logger log = Logger.getLogger(Cards.class.getName());
    private String info;
    private List<Card> cards = new ArrayList<>();
    private List<Card> foundCards;
    private Card deletedCard;
    private Card rowCard;
    private DBDef dbDef = DBDef.getInstance();
    /**
     * Cache key for getValueAt; -1 means no row cached yet, so the first call always looks up the
     * card.
     */
    private int oldRowIndex = -1;
    /**
     * The last number given to an image reference by setDBImageFileNamesBeforeSave.
     */
    private long lastImageRef;
    /**
     * Set by matchField during a find pass so findCards can tell a replace that changed nothing
     * from one that did.
     */
    private boolean replacedText;
    /**
     * Written by hand around the per-card output so cards can be streamed one at a time instead of
     * building the whole document first.
     */
    private static final String CARDS_START = "<Cards>\n";
    private static final String CARDS_END = "</Cards>\n";

    /**
     * Blank or whitespace-only text is stored as null, so getXML and the writers omit the info
     * element rather than writing an empty one.
     */
    public void setInfo(String newInfo) {
        if (newInfo != null) {
            newInfo = newInfo.trim();
            if (newInfo.length() == 0) {
                newInfo = null;
            }
        }
        info = newInfo;
        setChanged();
        // The event index carries 1 when info is now set and 0 when it was cleared.
        int set = newInfo == null ? 0 : 1;
        notifyObservers(new CardUpdate(CardUpdate.Event.SET_INFO, set, cards.size(),
                0));
    }

    public String getInfo() {
        return info;
    }

    /**
     * Silently add a card. Doesn't notify any observers.
     * @param card 
     */
    public void addCardSilently(Card card) {
        log.finest("Adding card");
        cards.add(card);
    }
    
    /**
     * Notify observers that finished loading cases.
     * Updates should be suppressed when doing a load otherwise the gui may
     * try to repeatedly redraw itself, which is quite a time overhead.
     */
    public void finishedLoad() {
        log.entering("Cards", "finishedLoad");
        setChanged();
        notifyObservers(new CardUpdate(CardUpdate.Event.LOAD, -1, cards.size(),
                0));
        log.exiting("Cards", "finishedLoad");
    }

    /**
     * Add a new card.
     *
     * @param newCard the card to add
     * @return index of the new card
     */
    public int addCard(Card newCard) {
        log.entering("Cards", "addCard", newCard);
        cards.add(newCard);
        List <String> visFields = dbDef.getVisibleFields();
        // Keeps at least one visible column once cards exist; this assumes the db definition has
        // at least one field, else getFieldDef(0) has nothing to return.
        if (visFields.isEmpty()) {
            // There are no visible fields yet, so just take the first one
            // in the db definition list.
            FieldDef fd = dbDef.getFieldDef(0);
            visFields.add(fd.getName());
        }
        // Looked up after adding because the caller needs the card's position in the full list.
        int index = cards.indexOf(newCard);
        // Any active find is dropped so the new card is visible; observers get no FIND event for
        // this.
        foundCards = null;
        setChanged();
        notifyObservers(new CardUpdate(CardUpdate.Event.CARD_NEW, index, cards.size(), 0));
        log.exiting("Cards", "addCard", index);
        return index;
    }

    /**
     * Delete a card at the specified index. The index refers to the found
     * cards if a find is active, otherwise to the full list of cards.
     * The deleted card is kept so that it can be undeleted.
     * @param index 
     */
    public void deleteCard(int index) {
        log.entering("Cards", "deleteCard", index);
        // The index is resolved against the found subset when one exists, but the card is removed
        // from both lists by identity.
        List<Card> listCards = foundCards == null ? cards : foundCards;
        deletedCard = listCards.get(index);
        cards.remove(deletedCard);
        int foundCardsCount = 0;
        if (foundCards != null) {
            foundCards.remove(deletedCard);
            // Deleting the last found card ends the find, so later indexes refer to the full list
            // again.
            if (foundCards.isEmpty()) {
                // This was the last found card to be deleted.
                resetFind();
            } else {
                foundCardsCount = foundCards.size();
            }
        }
        log.finer("Notifying observers");
        setChanged();
        // The event index is the caller's index, so it is relative to the found list when a find
        // was active.
        notifyObservers(new CardUpdate(CardUpdate.Event.CARD_DELETE, index, cards.size(), foundCardsCount));
        log.exiting("Cards", "deleteCard");
    }

    /**
     * Undelete the last card that was deleted.
     */
    public void undeleteCard() {
        log.entering("Cards", "undeleteCard");
        // Only one deletion is remembered; calling undelete twice restores nothing the second
        // time.
        if (deletedCard != null) {
            log.finer("Undeleting card");
            // The card is appended to the end, not put back at its old position.
            cards.add(deletedCard);
            // In case other cards have been deleted, use a search to find
            // the index!
            int index = cards.indexOf(deletedCard);
            Card restoredCard = deletedCard;
            deletedCard = null;
            int foundCardCount = 0;
            if (foundCards != null) {
                // Re-added to an active find even if it no longer matches the search, so the user
                // sees it come back.
                foundCards.add(restoredCard);
                foundCardCount = foundCards.size();
            }
            log.finer("Notify observers");
            setChanged();
            notifyObservers(new CardUpdate(CardUpdate.Event.CARD_NEW, index, cards.size(), foundCardCount));
        }
        log.exiting("Cards", "undeleteCard");
    }

    /**
     * Return the card at index, taken from the found cards if a find is
     * active. If index is not set to a valid card, result is undefined.
     * @param index
     * @return 
     */
    public Card getCard(int index) {
        List<Card> cardList = foundCards == null ? cards : foundCards;
        assert index > -1 : "Cannot getCard index="+ index;
        return cardList.get(index);
    }

    /**
     * Set a card to a new value.
     * @param index
     * @param newCard
     * @return the real internal index of the card in the cards list
     */
    public int setCard(int index, Card newCard) {
        log.entering("Cards", "setCard", index);
        List<Card> cardList = foundCards == null ? cards : foundCards;
        // Values are copied into the existing card rather than replacing the object, so the card
        // keeps its identity in both cards and foundCards.
        Card c = cardList.get(index);
        c.setValues(newCard.getValues());
        int foundCardCount = foundCards == null ? 0 : foundCards.size();
        log.finer("Notify observers");
        setChanged();
        notifyObservers(new CardUpdate(CardUpdate.Event.CARD_UPDATE, index, cards.size(),
                foundCardCount));
        log.exiting("Cards", "setCard");
        // The event above carries the view index; this return gives the position in the full list,
        // and the two differ during a find.
        return cards.indexOf(c);
    }

    /**
     * Update the cards to account for any change in the attributes of the
     * fields.
     * @param o
     * @param arg 
     */
    @Override
    public void update(Observable o, Object arg) {
        log.entering("Cards", "update");
        assert arg != null : "Cards update arg is null";
        // The only observable this class registers with is expected to send DBDefUpdate; any other
        // argument type throws ClassCastException.
        DBDefUpdate update = (DBDefUpdate) arg;
        log.log(Level.FINEST, "Event = {0}", update.getEvent());
        switch (update.getEvent()) {
            case FIELD_DELETE:
                log.finer("Removing field from cards");
                for (Card card : cards) {
                    card.removeValue(update.getOldName());
                }
                break;
            case FIELD_CHANGE:
                log.finer("Changing fields in cards");
                FieldDef oldFD = (FieldDef) update.getOldObject();
                FieldDef newFD = (FieldDef) update.getNewObject();
                for (Card card : cards) {
                    card.changeFieldName(oldFD.getName(), newFD.getName());
                    // The name change is applied first, so the type conversion must use the new
                    // name.
                    if (oldFD.getType() != newFD.getType()) {
                        // The value is first given the text of its old type, such as a date in its
                        // format, as the new definition cannot format the old value.
                        Object value = card.getValue(newFD.getName());
                        if (value != null) {
                            card.setValue(newFD.getName(), oldFD.formatValue(value));
                        }
                        card.changeFieldType(newFD.getName(),
                                oldFD.getType(), newFD.getType());
                    }
                }
                // Falls through: a changed calculation is worked out again, as for a new field.
            case FIELD_ADD:
                FieldDef addedFD = (FieldDef) update.getNewObject();
                if (addedFD.getType() == FieldType.CALCULATED) {
                    log.finer("Working out the calculation in cards");
                    for (Card card : cards) {
                        card.setValue(addedFD.getName(), dbDef.updateCalculation(addedFD, card.getValues()));
                    }
                }
                break;
            case CATEGORY_ITEM_RENAMED:
                log.finer("Changing category item");
                String catName = update.getNewName();
                String newCatItem = (String) update.getNewObject();
                Object oldCatItem = update.getOldObject();
                for (String fieldName: dbDef.getFieldNames()) {
                    FieldDef fd = dbDef.getFieldDef(fieldName);
                    if (fd instanceof CategoryFieldDef) {
                        CategoryFieldDef cfd = (CategoryFieldDef) fd;
                        if (cfd.getCategory().equals(catName)) {
                            // Found a field that maps to the changed category.
                            for (Card card : cards) {
                                // Only cards holding the old item get the new one; a list value
                                // holds its chosen items joined by commas.
                                Object value = card.getValue(fieldName);
                                if (oldCatItem.equals(value)) {
                                    card.setValue(fieldName, newCatItem);
                                } else if (fd instanceof ListFieldDef && value != null) {
                                    String[] items = value.toString().split(",");
                                    for (int i = 0; i < items.length; i++) {
                                        if (oldCatItem.equals(items[i])) {
                                            items[i] = newCatItem;
                                        }
                                    }
                                    card.setValue(fieldName, String.join(",", items));
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        log.exiting("Cards", "update");
    }

    /**
     * Return a copy of the cards as an xml element with sub card elements. For
     * the purpose of general output, only non-empty field values are output.
     *
     * @return
     */
    public Element getXML() {
        return getXML(false, false);
    }

    /**
     * Return a copy of the cards as an xml element with sub card elements.
     *
     * @param includeEmptyFields if true print all fields even if they have empty
     * values
     * @param onlyIncludeVisibleFields ignore fields that are not marked as 
     * visible in the dbDef.
     * @return
     */
    public Element getXML(boolean includeEmptyFields, boolean onlyIncludeVisibleFields) {
        log.entering("Cards", "getXML");
        Element cardsEl = new Element("Cards");
        if (info != null) {
            Element infoTag = new Element("info");
            infoTag.setText(info);
            cardsEl.addContent(infoTag);
        }
        for (Card c : cards) {
            cardsEl.addContent(getCardXML(c, includeEmptyFields, onlyIncludeVisibleFields, 
                    false));
        }
        log.exiting("Cards", "getXML");
        return cardsEl;
    }
    
    /**
     * Generate the xml representation of the cards to outputstream
     *
     * @param xmlOut
     * @param os
     * @param includeEmptyFields if true print all fields even if they have empty
     * values
     * @param onlyIncludeVisibleFields ignore fields that are not marked as 
     * visible in the dbDef.
     * @param includeComments if true, include comments such as description.
     * Even if false, dates will always be formatted
     * @throws IOException
     */
    public void writeCardsToOutputStream(XMLOutputter xmlOut, OutputStream os, 
            boolean includeEmptyFields, boolean onlyIncludeVisibleFields,
            boolean includeComments) throws IOException {
        log.entering("Cards", "writeCardsToOutputStream");
        os.write(CARDS_START.getBytes("UTF-8"));
        if (includeComments && info != null) {
            Element infoEl = new Element("info");
            infoEl.setText(info);
            xmlOut.output(infoEl, os);
            // Separator uses the platform default charset; it is plain ASCII, so it matches the
            // UTF-8 content.
            os.write("\n".getBytes());
        }
        for (Card c : cards) {
            // Passes format=true, so every field value goes through its FieldDef formatter, unlike
            // getXML and writeCardsToWriter.
            xmlOut.output(getCardXML(c, includeEmptyFields, onlyIncludeVisibleFields, true), os);
            os.write("\n".getBytes());
        }
        os.write(CARDS_END.getBytes("UTF-8"));
        log.exiting("Cards", "writeCardsToOutputStream");
    }
    
    /**
     * Generate the xml representation of the cards.
     * @param card
     * @param includeEmptyFields if true print all fields even if they have empty
     * values
     * @param onlyIncludeVisibleFields ignore fields that are not marked as 
     * visible in the dbDef.
     * @param format set true to format all field values; date fields are
     * always formatted
     * @return 
     */
    private Element getCardXML(Card card, boolean includeEmptyFields, 
            boolean onlyIncludeVisibleFields, boolean format) {
        Map<String, Object> cardValues = card.getValues();
        Element cardEl = new Element("Card");
        // Field order comes from the db definition, not from the card, so every card lists fields
        // in the same order.
        List<String> fields = onlyIncludeVisibleFields ? dbDef.getVisibleFields() :
                dbDef.getFieldNames();
        for (String fieldName : fields) {
            Object objValue = cardValues.get(fieldName);
            // Empty fields are still written as an element with no text when includeEmptyFields is
            // set.
            if (objValue == null && !includeEmptyFields) {
                continue;
            }
            Element fieldEl = new Element("field");
            fieldEl.setAttribute("name", fieldName);
            if (objValue != null) {
                FieldDef fieldDef = dbDef.getFieldDef(fieldName);
                String fieldValue;
                // Date fields are always formatted because their Date.toString form would not read
                // back the same way.
                if (!format && !(fieldDef instanceof DateFieldDef)) {
                    fieldValue =  objValue.toString().trim();
                } else {
                    fieldValue = fieldDef.formatValue(objValue);
                }
                fieldEl.setText(fieldValue);
            }
            cardEl.addContent(fieldEl);
        }
        return cardEl;
    }

    /**
     * Write cards to a writer rather than a stream.
     * @param xmlOut
     * @param writer
     * @param includeEmptyFields
     * @param onlyIncludeVisibleFields
     * @throws IOException 
     */
    public void writeCardsToWriter(XMLOutputter xmlOut, Writer writer, 
            boolean includeEmptyFields, boolean onlyIncludeVisibleFields) throws IOException {
        log.entering("Cards", "writeCardsToWriter");
        writer.write(CARDS_START);
        if (info != null) {
            Element infoEl = new Element("info");
            infoEl.setText(info);
            xmlOut.output(infoEl, writer);
        }
        for (Card c : cards) {
            xmlOut.output(getCardXML(c, includeEmptyFields, onlyIncludeVisibleFields, false), writer);
        }
        writer.write(CARDS_END);
        log.exiting("Cards", "writeCardsToWriter");
    }

    /**
     * Return cards in a comma separated value format.
     * @param fieldDelim delimiting character for fields, e.g. ','
     * @param textDelim delimits text types. Added at begin and end of each
     * text field.
     * @param concatNL concatenate newlines to single space for text fields
     * @return 
     */
    public String getCSV(String fieldDelim, String textDelim, boolean concatNL) {
        log.entering("Cards", "getCSV");
        StringBuilder sb = new StringBuilder();
        // Every card gets one column per field in db definition order, so rows line up even when
        // values are missing.
        for (Iterator<Card> cardIt = cards.iterator(); cardIt.hasNext();) {
            Card c = cardIt.next();
            for (Iterator<String> fieldIt = dbDef.getFieldNames().iterator(); fieldIt.hasNext();) {
                String field = fieldIt.next();
                Object val = c.getValue(field);
                String sval;
                if (val == null) {
                    sb.append(textDelim);
                    sb.append(textDelim);
                } else {
                    if (val instanceof String) {
                        // Only String values get text delimiters; embedded delimiter characters
                        // are not escaped.
                        sval = textDelim + val + textDelim;
                        if (concatNL) {
                            sval = sval.replace('\n', ' ');
                        }
                    } else if (val instanceof Date) {
                        Date dval = (Date) val;
                        DateFieldDef dfd = (DateFieldDef) dbDef.getFieldDef(field);
                        sval = dfd.formatDate(dval);
                    } else {
                        sval = val.toString();
                    }
                    sb.append(sval);
                }
                sb.append(fieldDelim);
            }
            // lose last field delim and add newline
            sb.setLength(sb.length() - 1);
            sb.append("\n");
        }
        // lose last newline
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        log.exiting("Cards", "getCSV");
        return sb.toString();
    }

    /**
     * Determine if a field match can be found, replacing the text when a
     * replace operation is requested.
     * @param c
     * @param fieldName
     * @param fieldText
     * @param frDetails
     * @return true if can be found.
     */
    private boolean matchField(Card c, String fieldName, String fieldText, 
            FindReplaceDetails frDetails) {
        boolean matched = false;
        String lowerFieldText = fieldText.toLowerCase();
        String lowerSearchText = frDetails.searchText.toLowerCase();
        int startIndex = -1;
        // A case-insensitive hit is checked first as a cheap filter; matchCase and wholeWords then
        // narrow it.
        if ((startIndex = lowerFieldText.indexOf(lowerSearchText)) > -1) {
            matched = true;
            if (frDetails.matchCase) {
                matched = false;
                startIndex = -1;
                if ((startIndex = fieldText.indexOf(frDetails.searchText)) > -1) {
                    matched = true;
                }
            }
            if (matched && frDetails.wholeWords) {
                matched = false;
                startIndex = -1;
                if (lowerSearchText.equals(lowerFieldText)) {
                    // Big short cut
                    matched = true;
                    startIndex = 0;
                } else {
                    // The text match was part of a word, not the whole word.
                    // To determine the word, use simple tokenizing
                    // to get the word using space as delimiter.
                    int tokenIndex = 0;
                    // Splits on single whitespace characters, so punctuation stays part of a word:
                    // "cat." does not match "cat". The running offset adds 1 per separator; with
                    // "a b" and search "b", tokenIndex goes 0 then 2.
                    // With match case on, words are compared in their own case.
                    String wordsText = frDetails.matchCase ? fieldText : lowerFieldText;
                    String word = frDetails.matchCase ? frDetails.searchText : lowerSearchText;
                    String[] ltokens = wordsText.split("\\s");
                    for (int i = 0; i < ltokens.length; i++) {
                        if (word.equals(ltokens[i])) {
                            // match
                            matched = true;
                            startIndex = tokenIndex;
                            break;
                        }
                        // jump length of matched token and length of space
                        tokenIndex = tokenIndex + ltokens[i].length() + 1;
                    }
                }
            }
        }
        if (matched && frDetails.replaceOp && startIndex > -1) {
            // We ask for startIndex > -1 over and above the matched boolean
            //  because startIndex is double duty and may actually have been
            //  set to 0 in the matchCase and/or wholeWords code.
            startIndex = lowerFieldText.indexOf(lowerSearchText, startIndex);
            assert startIndex > -1: "matchField cannot find search text";
            if (startIndex > -1) {
                StringBuilder sb = new StringBuilder(fieldText.length());
                sb.append(fieldText.substring(0, startIndex));
                sb.append(frDetails.replaceText);
                sb.append(fieldText.substring(startIndex + frDetails.searchText.length()));
                // Setting the value marks the card changed but does not notify observers;
                // findCards sends one REPLACE event at the end.
                c.setValue(fieldName, sb.toString());
                replacedText = true;
            }
        }
        return matched;
    }

    /**
     * Determine if the card can be found by looking at the value of the
     * field given in frDetails, or at every field if none is given.
     *
     * @param c 
     * @param frDetails
     * @return true if can be found.
     */
    private boolean matchCard(Card c, 
            FindReplaceDetails frDetails) {
        Object fieldValue = null;
        String fieldText = null;
        boolean matched = false;
        // A null field means search every field; the card counts as matched at the first field
        // that matches, so with replace on, only that field is changed.
        if (frDetails.field == null) {
            // Search every field
            String fieldName;
            Map<String, Object> fhash = c.getValues();
            for (Iterator<String> fit = fhash.keySet().iterator(); fit.hasNext();) {
                fieldName = fit.next();
                fieldValue = fhash.get(fieldName);
                if (fieldValue == null) {
                    continue;
                }
                fieldText = fieldValue.toString();
                matched = matchField(c, fieldName, fieldText, frDetails);
                if (matched) {
                    break;
                }
            }
        } else {
            fieldValue = c.getValue(frDetails.field);
            if (fieldValue != null) {
                fieldText = fieldValue.toString();
                matched = matchField(c, frDetails.field, fieldText, frDetails);
            }
        }
        return matched;
    }

    /**
     * Find the cards that match search text and return the number found.
     * If no cards are found, foundCards is set to null.
     *
     * @param frDetails search details; if replaceOp is set then replace,
     * else find
     * @return number of cards found
     */
    public int findCards(FindReplaceDetails frDetails) {
        log.entering("Cards", "findCards", frDetails);
        List<Card> matchedCards = new ArrayList<>();
        replacedText = false;
        assert frDetails.searchText != null : "Cannot findCards - search is null";
        Iterator<Card> cit;
        // Searching within results only narrows when there is a non-empty subset; otherwise the
        // full list is searched.
        if (frDetails.findInResults && foundCards != null && !foundCards.isEmpty()) {
            cit = foundCards.iterator();
        } else {
            cit = cards.iterator();
        }
        for (; cit.hasNext();) {
            Card c = cit.next();
            if (matchCard(c, frDetails)) {
                matchedCards.add(c);
            }
        }
        if (!matchedCards.isEmpty()) {
            setChanged();
            // A replace leaves the current found subset unchanged, so replaced cards are not
            // filtered into view.
            if (!frDetails.replaceOp) {
                foundCards = matchedCards;
                notifyObservers(new CardUpdate(CardUpdate.Event.FIND, -1, cards.size(), 
                        foundCards.size()));
            } else if (replacedText) {
                notifyObservers(new CardUpdate(CardUpdate.Event.REPLACE, -1, cards.size(), 0));
            }
        } else {
            // With no matches any existing subset is dropped without notifying observers, unlike
            // resetFind.
            foundCards = null;
            oldRowIndex = -1;
        }
        log.exiting("Cards", "findCards");
        return matchedCards.size();
    }

    /**
     * Reset find and clear any found cards.
     */
    public void resetFind() {
        log.entering("Cards", "resetFind");
        if (foundCards != null) {
            foundCards = null;
            setChanged();
            notifyObservers(new CardUpdate(CardUpdate.Event.FIND, -1, cards.size(), 0));
        }
        log.exiting("Cards", "resetFind");
    }

    public int size() {
        return cards.size();
    }

    /**
     * Every change that observers are told of forgets the row cached by getValueAt.
     */
    @Override
    protected synchronized void setChanged() {
        oldRowIndex = -1;
        super.setChanged();
    }
    
    /**
     * Remove all cards, found cards, the deleted card and the info text,
     * then notify observers.
     */
    public void reset() {
        log.entering("Cards", "reset");
        cards.clear();
        foundCards = null;
        deletedCard = null;
        info = null;
        log.finer("Notify observers");
        setChanged();
        notifyObservers(new CardUpdate(CardUpdate.Event.LOAD, -1, cards.size(), 0));
        log.exiting("Cards", "reset");
    }
    
    /**
     * Return a string summary of the date values of a stat field: earliest, 
     * latest, and median (average for date types)
     * @param fieldName name of the date field for which to calculate stats
     * @return formatted string containing statistical info for the date field
     */
    public String getDateStatistics(String fieldName) {
        log.entering("Cards", "getDateStatistics");
        Date earliest = new Date();
        Date latest = new Date();
        // Seeded from the first card so a non-null first value starts both bounds; a null seed is
        // replaced by the first non-null date in the loop.
        Date date = (Date) getCard(0).getValue(fieldName);
        earliest = date;
        latest = date;
        Date average = date;
        for (int i = 0; i < getRowCount(); i++) {
            Card card = getCard(i);
            date = (Date) card.getValue(fieldName);
            if (date == null) {
                continue;
            }
            if (earliest == null) {
                earliest = date;
                latest = date;
            }
            if (date.before(earliest)) {
                earliest = date;
            } else if (date.after(latest)) {
                latest = date;
            }
        }
        StringBuilder stats = new StringBuilder();
        if (earliest != null) {
            long diff = latest.getTime() - earliest.getTime();
            if (diff > 0) {
                // Reported as the median, but this is the midpoint of the range: with earliest at
                // 0 ms and latest at 10 ms it gives 5 ms.
                diff /= 2;
                average = new Date(earliest.getTime() + diff);
            } else {
                average = earliest;
            }
            DateFieldDef dfd = (DateFieldDef) DBDef.getInstance().getFieldDef(fieldName);
            stats.append(JCards.getFormattedMessage("stats.earliest", dfd.formatDate(earliest)));
            stats.append("\n");
            stats.append(JCards.getFormattedMessage("stats.latest", dfd.formatDate(latest)));
            stats.append("\n");
            stats.append(JCards.getFormattedMessage("stats.median", dfd.formatDate(average)));
        }
        log.exiting("Cards", "getDateStatistics", stats);
        return stats.toString();
    }
    
    /**
     * Return a string summary of the min, max, average, and total value of
     * the fieldName field.
     * @param fieldName
     * @return formatted string containing statistical info
     */
    public String getNumericStatistics(String fieldName) {
        log.entering("Cards", "getNumericStatistics", fieldName);
        double total=0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        int dataCount = 0;
        // Seeding min and max from card 0 is redundant with the sentinels but gives the same
        // result; like getDateStatistics this needs a non-empty list.
        Number num = (Number) getCard(0).getValue(fieldName);
        if (num != null) {
            min = max = num.doubleValue();
        }
        for (int i=0; i < getRowCount(); i++) {
            Card card = getCard(i);
            num = (Number) card.getValue(fieldName);
            if (num == null) {
                continue;
            }
            double val = num.doubleValue();
            if (val < min) {
                min = val;
            }
            if (val > max) {
                max = val;
            }
            total += val;
            dataCount++;
        }
        StringBuilder stats = new StringBuilder();
        // Nothing is reported when no card has a value, so an empty string means no data.
        if (dataCount > 0) {
            double average = total / dataCount;
            stats.append(JCards.getFormattedMessage("stats.min", new Double(min)));
            stats.append("\n");
            stats.append(JCards.getFormattedMessage("stats.max", new Double(max)));
            stats.append("\n");
            stats.append(JCards.getFormattedMessage("stats.total", new Double(total)));
            stats.append("\n");
            stats.append(JCards.getFormattedMessage("stats.avg", new Double(average)));
        }
        log.exiting("Cards", "getNumericStatistics", stats);
        return stats.toString();
    }
    
    /**
     * Return an iterator over all cards.
     *
     * @return iterator of cards
     */
    public Iterator<Card> iterator() {
        return cards.iterator();
    }
    
    // Methods supporting a table model, so that the table can make use of
    // the Cards class and therefore the find mechanism.
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Tables ask for every column of one row in turn, so the row's card is looked up once and
        // reused.
        if (rowIndex != oldRowIndex) {
            // Must match getRowCount, which also counts the found subset when a find is active.
            List<Card> cardList = foundCards == null ? cards : foundCards;
            rowCard = cardList.get(rowIndex);
        }
        oldRowIndex = rowIndex;
        FieldDef fd = dbDef.getVisibleFieldDef(columnIndex);
        assert fd != null : "Cards.getValueAt cannot get FieldDef for "+ rowIndex +","+ columnIndex;
        return rowCard.getValue(fd.getName());
    }
    
    public int getRowCount() {
        List<Card> cardList = foundCards == null ? cards : foundCards;
        return cardList.size();
    }
    
    public int getColumnCount() {
        int colCount = 0;
        List visFields = DBDef.getInstance().getVisibleFields();
        if (visFields != null) {
            colCount = visFields.size();
        }
        return colCount;
    }
    
    public boolean isFindSubset() {
        return foundCards != null;
    }
   
   /**
    * Replace all card field refs of the image field that refer to files with
    * a database reference, which is a filename built from the current time
    * plus a random number. Return a map with keys: dbName and values: file
    * name, which will be used to copy the files to the db. 
    * If the image field value is null it is skipped; if it is already in db
    * format (reference) it is added to the map with a null value.
    * @param fieldName 
    * @return  map of image reference to the original existing physical file
    */
   public Map<String,String> setDBImageFileNamesBeforeSave(String fieldName) {
       log.entering("Cards", "setDBImageFileNamesBeforeSave", fieldName);
       Map<String,String> images = new HashMap<String,String>();
       for (Card card : cards) {
           String path = (String) card.getValue(fieldName);
           if (path == null) {
               // This card does not have the field set
               continue;
           }
           if (path.startsWith(ImageFieldDef.PIC)) {
               // This card already references a db file
               images.put(path, null);
               continue;
           }
           JCAReader.SplitFilename sf = JCAReader.splitFilename(path);
           String ext = null;
           if (sf.extension != null) {
               ext= '.'+ sf.extension;
           }
           // Current milliseconds plus up to 999 random ones, and always after the last name given,
           // so no two images named while the program runs get the same name.
           long refNumber = Math.max(new Date().getTime() + (long)(Math.random()*1000), lastImageRef + 1);
           lastImageRef = refNumber;
           // A file with no extension gets the text "null" appended, because ext stays null.
           String ref = ImageFieldDef.PIC + refNumber + ext;
           card.setValue(fieldName, ref);
           images.put(ref, path);
       }
       log.exiting("Cards", "setDBImageFileNamesBeforeSave", images.size());
       return images;
   }
   
   /**
    * Clears image field values that hold a db reference ("pic:" prefix), leaving plain file paths
    * in place.
    */
   public void removeImageDBFileRefs(String fieldName) {
       log.entering("Cards", "removeImageDBFileRefs", fieldName);
       for (Card card : cards) {
           String path = (String) card.getValue(fieldName);
           if (path == null) {
               // This card does not have the field set
               continue;
           }
           if (path.startsWith(ImageFieldDef.PIC)) {
               // This card contains a db format reference to an image
               card.removeValue(fieldName);
           }
       }
       log.exiting("Cards", "removeImageDBFileRefs");
   }

}
