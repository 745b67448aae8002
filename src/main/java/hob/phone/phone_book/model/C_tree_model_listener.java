package hob.phone.phone_book.model;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Listener on the contacts tree model. The tree is rebuilt by the GUI itself,
 * so the events need no handling here.
 */
public class C_tree_model_listener implements TreeModelListener {

    /**
     * All four callbacks stay empty; this class only fulfils TreeModelListener, since the GUI
     * rebuilds the tree itself.
     */
    @Override
    public void treeNodesChanged(final TreeModelEvent dsp_event) {
        // nothing to do
    }

    @Override
    public void treeNodesInserted(final TreeModelEvent dsp_event) {
        // nothing to do
    }

    @Override
    public void treeNodesRemoved(final TreeModelEvent dsp_event) {
        // nothing to do
    }

    @Override
    public void treeStructureChanged(final TreeModelEvent dsp_event) {
        // nothing to do
    }
}
