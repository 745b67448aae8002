/*
 * Shows a modal dialog that lists network addresses and reports the one the user picks, or null,
 * to a receiver. The constructor builds the widgets through lazy getters, but only when the
 * receiver is non-null. `show` stores the list, wraps it in a fresh table model, resets the
 * selection and the submit button, then opens the dialog. Submit, double-click, cancel and window
 * closing each pass an address or null to the receiver and end in `closeMe`. A static frame is the
 * owner of every dialog; it carries the title and icons and is disposed on each close.
 */
package hob.phone.core.ui2;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.core.abstractions.ci_inetareceiver;
import hob.phone.core.c_runtimeexception;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Frame for NIC-Selection.
 * @see ci_inetareceiver
 */
public final class c_frameinetaselection extends JDialog
{
    //---------------------------------------------------------------
    private final class c_nictablemodel extends DefaultTableModel
    {
        /**
         * The model reads the outer `dsr_inetas` on every call instead of copying it, so the table
         * shows whatever list `show` stored last, in one column.
         */
        @Override
        public int getColumnCount()
        {
        
            return strr_colNames.length;
        }
        
        //---
        @Override
        public String getColumnName(final int imp_col)
        {
        
            return strr_colNames[imp_col];
        }
        
        //---
        @Override
        public int getRowCount()
        {
        
            return dsr_inetas.size();
        }
        
        //---
        @Override
        public Object getValueAt(final int imp_row, final int imp_col)
        {
        
            if (imp_col == 0) {
                return dsr_inetas.get(imp_row).getHostAddress();
            }
            return null;
        }
        
        //---
        @Override
        public boolean isCellEditable(final int imp_row, final int imp_col)
        {
        
            // No cell can be edited, so a double-click reaches the mouse listener in `getTable`
            // rather than starting a cell editor.
            return(false);
        }
    }
    
    //***************************************************************
    private static final JFrame ds_parent = new JFrame();

    /**
     * Stays null until `show` runs; the selection listener and `selectionDone` both check for
     * that.
     */
    private List<InetAddress> dsr_inetas;

    private JPanel pane_content = null;
    private JPanel pnl_center = null;
    private JPanel pnl_north = null;
    private JPanel pnl_south = null;
    private JPanel pnl_west = null;

    private JButton btn_cancel;
    private JButton btn_submit;
    private JLabel	lbl_selectedName;
    private JLabel	lbl_name;
    private JTable	table;
    private JScrollPane pane_scroll;

    private final String[] strr_colNames = {c_resourcemanager.get("hob.phone.core.resource.base", "interface")};

    private final String strf_NOSELECTION = c_resourcemanager.get("hob.phone.core.resource.base", "make_selection");

    private final ci_inetareceiver ds_nic_receiver;
    private final String str_targetname;

    /**
     * Creates the NIC-Selection dialog for the given receiver and target name.
     */
    public c_frameinetaselection(final ci_inetareceiver dsp_nicreceiver, final String strp_targetname)
    {
    
        // The dialog is modal, so the `setVisible(true)` in `show` blocks until `closeMe` hides
        // the dialog again.
        super(ds_parent, true);
        str_targetname = strp_targetname;
        // The owner frame is made visible with zero bounds and then shifted by minus its own width
        // and height, so it exists as a showing owner without covering the screen.
        ds_parent.setVisible(true);
        ds_parent.setBounds(new Rectangle(0, 0));
        ds_parent.setLocation(- ds_parent.getWidth(), - ds_parent.getHeight());
        // With a null receiver `initialize` is skipped, so no table or buttons exist; `show`
        // depends on them being built.
        if (dsp_nicreceiver != null) {
            ds_nic_receiver = dsp_nicreceiver;
            initialize();
        } else {
            c_debug.out(c_debug.c_level.EXCEPTION, getClass().toString(), "Cannot build NIC-Selection: nic receiver is null.");
            ds_nic_receiver = null;
        }
    }

    //---
    private void closeMe()
    {
    
        // Resets the label first, so the next `show` starts with the selection prompt rather than
        // the previous choice.
        lbl_selectedName.setText(strf_NOSELECTION);
        setVisible(false);
        // Disposes the shared static owner, which every instance of this dialog uses.
        ds_parent.dispose();
    }
    
    //----
    private JButton getBtn_cancel()
    {
    
        if (btn_cancel == null) {
            btn_cancel = new JButton("", c_resourcemanager.get_icon("delete"));
            btn_cancel.setToolTipText(c_resourcemanager.get("hob.phone.core.resource.base", "cancel"));
            btn_cancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent ev)
                {
    
                    try {
                        // Cancel reports "no interface" as null. The checked exception is wrapped
                        // because `actionPerformed` cannot throw it.
                        ds_nic_receiver.set_ineta(null);
                    } catch (c_phoneexception e) {
                        throw new RuntimeException(e);
                    }
                    closeMe();
                }
            });
        }
        return btn_cancel;
    }
    
    //---
    private JButton getBtn_submit()
    {
    
        if (btn_submit == null) {
            btn_submit = new JButton("", c_resourcemanager.get_icon("mobilephone"));
            btn_submit.setToolTipText(c_resourcemanager.get("hob.phone.core.resource.base", "accept"));
            // Stays disabled until the selection listener sees a valid row; `show` disables it
            // again on every opening.
            btn_submit.setEnabled(false);
            btn_submit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent ev)
                {
    
                    int iml_index;
                    
                    iml_index = table.getSelectedRow();
                    try {
                        // The button is enabled only after a valid selection, so the index is
                        // normally not -1 here.
                        selectionDone(iml_index);
                    } catch (c_phoneexception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
        return btn_submit;
    }
    
    //---
    private JPanel getJContentPane()
    {
    
        if (pane_content == null) {
            pane_content = new JPanel();
            pane_content.setLayout(new BorderLayout());
            pane_content.setBounds(new Rectangle(0, 0, 445, 200));
            pane_content.add(getPnl_north(), BorderLayout.NORTH);
            pane_content.add(getPnl_south(), BorderLayout.SOUTH);
            pane_content.add(getPnl_west(), BorderLayout.WEST);
            pane_content.add(getPnl_center(), BorderLayout.CENTER);
        }
        return pane_content;
    }
    
    //---
    private JScrollPane getJScrollPane()
    {
    
        if (pane_scroll == null) {
            pane_scroll = new JScrollPane();
            // The table only becomes visible as the viewport view set on the next line.
            pane_scroll.add(getTable());
            pane_scroll.setViewportView(table);
        }
        return pane_scroll;
    }
    
    //---
    private JLabel getLbl_name()
    {
    
        if (lbl_name == null) {
            lbl_name = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "selected_interface"));
        }
        return lbl_name;
    }
    
    //---
    private JLabel getLbl_selectedName()
    {
    
        if (lbl_selectedName == null) {
            lbl_selectedName = new JLabel(strf_NOSELECTION);
        }
        return lbl_selectedName;
    }
    
    //---
    private JPanel getPnl_center()
    {
    
        if (pnl_center == null) {
            pnl_center = new JPanel();
            pnl_center.setLayout(new BorderLayout());
            pnl_center.setSize(new Dimension(90, 132));
            pnl_center.add(getJScrollPane());
        }
        return pnl_center;
    }
    
    //---
    private JPanel getPnl_north()
    {
    
        if (pnl_north == null) {
            pnl_north = new JPanel();
            pnl_north.setLayout(new BorderLayout());
            pnl_north.setSize(new Dimension(250, 25));
            pnl_north.add(getLbl_name(), BorderLayout.NORTH);
            pnl_north.add(getLbl_selectedName(), BorderLayout.SOUTH);
        }
        return pnl_north;
    }
    
    //---
    private JPanel getPnl_south()
    {
    
        if (pnl_south == null) {
            final GridBagConstraints submitConstraints = new GridBagConstraints();
            submitConstraints.gridx = 0;
            submitConstraints.gridy = 0;
            final GridBagConstraints cancelConstraints = new GridBagConstraints();
            cancelConstraints.gridx = 1;
            cancelConstraints.gridy = 0;
            pnl_south = new JPanel();
            pnl_south.setLayout(new GridBagLayout());
            pnl_south.add(getBtn_submit(), submitConstraints);
            pnl_south.add(getBtn_cancel(), cancelConstraints);
        }
        return pnl_south;
    }
    
    //---
    private JPanel getPnl_west()
    {
    
        if (pnl_west == null) {
            pnl_west = new JPanel();
            pnl_west.setLayout(new BorderLayout());
            pnl_west.setSize(new Dimension(335, 143));
        }
        return pnl_west;
    }
    
    //---
    private JTable getTable()
    {
    
        if (table == null) {
            table = new JTable();
            // Together these settings allow exactly one whole row to be selected, never single
            // cells or columns.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setCellSelectionEnabled(false);
            table.setColumnSelectionAllowed(false);
            table.setRowSelectionAllowed(true);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent e)
                {
    
                    final int iml_selected = table.getSelectedRow();
                    // Selection events also fire for `clearSelection` and for a model swap, when
                    // the row is -1. The bounds check makes those events do nothing.
                    if (iml_selected > - 1 && dsr_inetas != null && iml_selected < dsr_inetas.size()) {
                        // The label shows the host name, which `getHostName` may resolve by
                        // reverse lookup, while the table shows the raw address.
                        lbl_selectedName.setText(dsr_inetas.get(table.getSelectedRow()).getHostName());
                        btn_submit.setEnabled(true);
                    }
                }
            });
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e)
                {
    
                    int im_row;
                    
                    // The first click of a double-click has already selected the row, so
                    // `getSelectedRow` returns the clicked row here.
                    if (e.getClickCount() > 1) {
                        im_row = table.getSelectedRow();
                        if (im_row >= 0) {
                            try {
                                selectionDone(im_row);
                            } catch (c_phoneexception e1) {
                                // Here the checked exception is wrapped in `c_runtimeexception`,
                                // while the button and window handlers wrap it in a plain
                                // `RuntimeException`.
                                throw new c_runtimeexception(e1);
                            }
                        }
                    }
                }
            });
        }
        return table;
    }
    
    //---
    private void initialize()
    {
    
        setSize(250, 300);
        setContentPane(getJContentPane());
        setTitle(c_resourcemanager.get("hob.phone.core.resource.base", "hobphone") + " - " + str_targetname);
        // The owner gets the same title, and the icon list is set on the owner. The dialog sets no
        // icons of its own, so it shows the owner's icons.
        ds_parent.setTitle(getTitle());
        
        final List<Image> ds_icons = new LinkedList<>();
        ds_icons.add(((ImageIcon)c_resourcemanager.get_icon("icon_24")).getImage());
        ds_icons.add(((ImageIcon)c_resourcemanager.get_icon("icon_16")).getImage());
        ds_parent.setIconImages(ds_icons);
        
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent we)
            {
    
                try {
                    // Closing the window is treated like cancel: the receiver is told null before
                    // the dialog closes.
                    ds_nic_receiver.set_ineta(null);
                } catch (c_phoneexception e) {
                    throw new RuntimeException(e);
                }
                closeMe();
            }
        });
        // A null argument centers the dialog on the screen.
        setLocationRelativeTo(null);
        setResizable(false);
        // The dialog stays hidden until `show` is called.
        setVisible(false);
    }

    //---
    private void selectionDone(final int imp_id) throws c_phoneexception
    {
        
        // If the list exists and the index is below its size, the address of the selected row goes
        // to the receiver. For example, with two addresses and row 1 selected, the second address
        // is sent. Otherwise the receiver gets null.
        if (dsr_inetas != null && imp_id < dsr_inetas.size()) {
            ds_nic_receiver.set_ineta(dsr_inetas.get(table.getSelectedRow()));
        } else {
            ds_nic_receiver.set_ineta(null);
        }
        closeMe();
    }
    
    //---
    /**
     * Opens the NIC-Selection-Dialog.
     */
    public void show(final List<InetAddress> dsrp_inetas)
    {
    
        // A new model instance makes the table reread its row count from the newly stored list.
        dsr_inetas = dsrp_inetas;
        table.setModel(new c_nictablemodel());
        btn_submit.setEnabled(false);
        // Clearing the selection triggers the listener with -1, which the guard ignores. The label
        // keeps the prompt that `closeMe` or the constructor set.
        table.clearSelection();
        // This call blocks because the dialog is modal, and returns once `closeMe` hides the
        // dialog.
        setVisible(true);
    }
}
