/*
 * Offers the installed Swing look-and-feels by name in a combo box and switches the UI when the
 * user picks one. The inner model does not use DefaultComboBoxModel's storage; it keeps its own
 * name list, a name-to-info map and a selected index. Choosing an item through setSelectedItem
 * applies that look-and-feel and refreshes the tree rooted at the component given to the
 * constructor. getThemeClassName and setThemeClassName translate between the index and a
 * look-and-feel class name; the setter only moves the index and applies nothing.
 */
package nrs.jcards.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

@SuppressWarnings("rawtypes")
public class LnFComboBox extends JComboBox {
    private class LnFComboBoxModel extends DefaultComboBoxModel {
        private List<String> lnfList = new ArrayList<>( 5);
        
        /**
         * Keyed by display name, so two installed look-and-feels with the same name share one
         * entry, the later one winning.
         */
        private Map<String, UIManager.LookAndFeelInfo> lnfMap = new HashMap<>( 5); 
        
        /**
         * Index into lnfList of the shown item; it stays 0 when the current look-and-feel's name
         * is not among the installed ones.
         */
        private int selectedIndex = 0;
        
        public LnFComboBoxModel() { 
            for ( UIManager.LookAndFeelInfo lnf : UIManager.getInstalledLookAndFeels()) {
                lnfList.add( lnf.getName());
                lnfMap.put( lnf.getName(), lnf);
            }
            LookAndFeel lnf = UIManager.getLookAndFeel();
            if ( lnf != null) {
                selectedIndex = lnfList.indexOf( lnf.getName());
                if ( selectedIndex == -1)
                    selectedIndex = 0;
            }
        }
        
        /* (non-Javadoc)
         * @see javax.swing.DefaultComboBoxModel#getElementAt(int)
         */
        @Override
        public Object getElementAt( int index) {
            return lnfList.get( index);
        }

        /* (non-Javadoc)
         * @see javax.swing.DefaultComboBoxModel#getIndexOf(java.lang.Object)
         */
        @Override
        public int getIndexOf( Object anObject) {
            return lnfList.indexOf( anObject);
        }

        /* (non-Javadoc)
         * @see javax.swing.DefaultComboBoxModel#getSize()
         */
        @Override
        public int getSize() {
            return lnfList.size();
        }

        /* (non-Javadoc)
         * @see javax.swing.DefaultComboBoxModel#getSelectedItem()
         */
        @Override
        public Object getSelectedItem() {
            return lnfList.get( selectedIndex);
        }

        public void setSelectedIndex( int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public String getSelectedTheme() {
            // Maps the selected name back to its info to get the class name that UIManager needs.
            return lnfMap.get( lnfList.get( selectedIndex)).getClassName();
        }

        public void setSelectedTheme( String className) {
            // Scans the map for a matching class name; an unknown class name leaves the selection
            // as it was, and no look-and-feel is applied and no listeners are notified here.
            for ( Map.Entry<String, UIManager.LookAndFeelInfo> e : lnfMap.entrySet()) {
                if ( e.getValue().getClassName().equals( className)) {
                    selectedIndex = lnfList.indexOf( e.getKey());
                    break;
                }
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.DefaultComboBoxModel#setSelectedItem(java.lang.Object)
         */
        @Override
        public void setSelectedItem( Object anObject) {
            // Null and names not in the list are ignored, leaving the selection unchanged.
            if ( anObject != null && lnfList.indexOf( anObject) > -1) {
                selectedIndex = lnfList.indexOf( anObject);
                String lnfName = (String) anObject;
                try {
                    // If loading or applying the class fails, the failure is logged and the index
                    // still points at the new item although the look-and-feel did not change.
                    UIManager.setLookAndFeel( lnfMap.get( lnfName).getClassName());
                    if ( comp != null) {
                        // updateComponentTreeUI makes existing components pick up the new UI
                        // delegates; without it only components created later would change.
                        SwingUtilities.updateComponentTreeUI( comp);
                        comp.repaint();
                    }
                } catch ( Exception ex) {
                    Logger log = Logger.getLogger( LnFComboBoxModel.class.getName());
                    log.log( Level.WARNING, "Cannot set LnF", ex);
                }
            }
        }
        
    }
    
    /**
     * Root of the tree refreshed after a switch; when null the look-and-feel is set but nothing is
     * refreshed.
     */
    private Component comp;
    
    public LnFComboBox( Component comp) {
        this.comp = comp;
        setModel( new LnFComboBoxModel());
    }

    public String getThemeClassName() {
        LnFComboBoxModel cbModel = (LnFComboBoxModel) getModel();
        return cbModel.getSelectedTheme();
    }
    
    public void setThemeClassName( String className) {
        LnFComboBoxModel cbModel = (LnFComboBoxModel) getModel();
        cbModel.setSelectedTheme( className);
    }
}
