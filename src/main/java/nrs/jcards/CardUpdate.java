/*
 * Bundles the kind of card event with the card index, total card count and number of found cards,
 * all set by the single constructor as public fields.
 */
package nrs.jcards;

public class CardUpdate
{
    public enum Event
    {
        LOAD,
        CARD_NEW,
        CARD_UPDATE,
        CARD_DELETE,
        SET_INFO,
        FIND,
        REPLACE
    }

    public Event cardOperation;

    public int cardIndex = -1;
    public int numCards = -1;
    public int foundCards = 0;

    public CardUpdate(Event cardOp, int cardIndex, int numCards, int foundCards)
    {
        this.cardOperation = cardOp;
        this.cardIndex = cardIndex;
        this.numCards = numCards;
        this.foundCards = foundCards;
    }
}
