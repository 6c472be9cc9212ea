package nrs.jcards.gui;

import javax.swing.JLabel;

/**
 * A label showing the result of a calculated field and holding that result as a number.
 */
public class CalculatedLabel extends JLabel {

    /** The calculated value, null when there is none */
    private Double value;

    /**
     * Null clears the value, e.g. when the calculation has no result.
     */
    public void setValue(Double value) {
        this.value = value;
    }

    public Double getValue() {
        return value;
    }
}
