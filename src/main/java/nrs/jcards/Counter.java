/*
 * Holds a named numeric value that moves by a fixed step: increment() adds the step and returns
 * the new value, and rollback() subtracts one step, so calling it right after increment() restores
 * the earlier value.
 */
package nrs.jcards;

public class Counter {

    private String name = null;
    private double value = 0;
    private double increment = 1;
    
    public Counter(String name) {
        this.name = name;
    }
    
    public Counter(String name, double value, double increment) {
        this.name = name;
        this.value = value;
        this.increment = increment;
    }
    
    /**
     * Both numbers are parsed as doubles, so "5" and "0.5" give a value of 5.0 and a step of 0.5;
     * unparseable text throws NumberFormatException.
     */
    public Counter(String name, String value, String increment) throws NumberFormatException {
        this.name = name;
        this.value = Double.valueOf(value).doubleValue();
        this.increment = Double.valueOf(increment).doubleValue();
    }
    
    public void setName(String newName) {
        name = newName;
    }
    
    public String getName() {
        return name;
    }
    
    public void setValue(double newValue) {
        value = newValue;
    }
    
    public double getValue() {
        return value;
    }
    
    public void setIncrement(double newIncrement) {
        // A zero step is ignored and the previous step kept.
        if (newIncrement != 0) {
            increment = newIncrement;
        }
    }
    
    public double getIncrement() {
        return increment;
    }
    
    public double increment() {
        value += increment;
        return value;
    }
    
    public void rollback() {
        value -= increment;
    }
    
    @Override
    public String toString() {
        String s = name + ", " + value + ", ";
        // Only positive steps get an explicit plus sign, since negatives already print their
        // minus: "n, 3.0, +1.0" or "n, 3.0, -2.0".
        if (increment > 0) {
            s += "+";
        }
        s += increment;
        return s;
    }
}
