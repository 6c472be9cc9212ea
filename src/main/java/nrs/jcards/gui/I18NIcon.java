package nrs.jcards.gui;

/**
 * A toolbar icon: the action resource name as key, the localised name shown for it and the path
 * of its graphic.
 */
public class I18NIcon {

    /**
     * ActionManager looks up the toolbar action by this key; an icon whose key finds no action is
     * left off the toolbar.
     */
    private String key;
    private String name;
    private String graphic;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGraphic(String graphic) {
        this.graphic = graphic;
    }

    /**
     * The localised name, as shown in lists.
     */
    @Override
    public String toString() {
        // Lists of icons show this localised name, or null while no name has been set.
        return name;
    }
}
