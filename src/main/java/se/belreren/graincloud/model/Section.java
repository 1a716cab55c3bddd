/*
 * Groups a header with a list of cards and a list of actions. Both lists are stored and returned
 * as the same objects, and are null until set.
 */
package se.belreren.graincloud.model;

import java.util.ArrayList;

public class Section {

    private String header;
    /**
     * Null rather than empty until setCards is called.
     */
    private ArrayList<Card> cards;
    /**
     * Null until setActions is called.
     */
    private ArrayList<Action> actions;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public ArrayList<Card> getCards() {
        return cards;
    }

    public void setCards(ArrayList<Card> cards) {
        this.cards = cards;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }
}
