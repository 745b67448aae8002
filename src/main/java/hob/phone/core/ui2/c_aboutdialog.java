/*
 * Builds a fixed-size, non-resizable about dialog. Single cells spanning three grid columns hold a
 * title, a logo, version text, a build label and a server-version label. Below them sit a
 * scrolling read-only pane with the license texts and an OK button that hides the dialog. Strings
 * and the icon come from c_resourcemanager bundles, and only the server-version text changes after
 * construction, through m_setsdhversion.
 */
package hob.phone.core.ui2;

import hob.phone.common.c_resourcemanager;
import hob.phone.common.ui2.components.c_stylishpanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

public class c_aboutdialog extends JDialog
{

    private JButton btn_close;

    private JLabel lbl_sdhver;

    /**
     * Overwrites the text of the label placed in grid row 4; lbl_sdhver is only created in the
     * constructor, so it must have run first.
     */
    public void m_setsdhversion( String strp_sdhver )
    {
        lbl_sdhver.setText( "Server HOBPhone Version: " + strp_sdhver );
    }

    public c_aboutdialog()
    {
        setLocationByPlatform( true );
        setResizable( false );
        // A 1x1 grid makes the single styled panel fill the whole content pane.
        getContentPane().setLayout( new GridLayout( 1, 1, 0, 0 ) );

        JPanel panel = new c_stylishpanel();
        getContentPane().add( panel );
        GridBagLayout gbl_panel = new GridBagLayout();
        // The outer columns are 64 pixels wide and only the middle column takes extra width; among
        // the rows, only row 5, the license pane, takes extra height.
        gbl_panel.columnWeights = new double[] { 0.0, 1.0, 0.0 };
        gbl_panel.columnWidths = new int[] { 64, 0, 64 };
        gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0 };
        panel.setLayout( gbl_panel );

        JLabel lbl_title = new JLabel( c_resourcemanager.get( "hob.phone.core.resource.license", "hobphonetitle" ) );
        GridBagConstraints gbc_lbl_title = new GridBagConstraints();
        gbc_lbl_title.gridwidth = 3;
        gbc_lbl_title.insets = new Insets( 0, 0, 5, 0 );
        gbc_lbl_title.gridx = 0;
        gbc_lbl_title.gridy = 0;
        panel.add( lbl_title, gbc_lbl_title );
        lbl_title.setFont( new Font( "Tahoma", Font.BOLD, 14 ) );

        JLabel lbl_logo = new JLabel( c_resourcemanager.get_icon( "hob.phone.core.resource.icon", "icon_76" ) );
        GridBagConstraints gbc_lbl_logo = new GridBagConstraints();
        gbc_lbl_logo.fill = GridBagConstraints.BOTH;
        gbc_lbl_logo.gridwidth = 3;
        gbc_lbl_logo.insets = new Insets( 0, 0, 5, 0 );
        gbc_lbl_logo.gridx = 0;
        gbc_lbl_logo.gridy = 1;
        panel.add( lbl_logo, gbc_lbl_logo );

        JLabel lbl_hobphone = new JLabel( c_resourcemanager.get( "hob.phone.core.resource.license", "hobphoneversion" ) );
        GridBagConstraints gbc_lbl_hobphone = new GridBagConstraints();
        gbc_lbl_hobphone.gridwidth = 3;
        gbc_lbl_hobphone.insets = new Insets( 0, 0, 5, 0 );
        gbc_lbl_hobphone.gridx = 0;
        gbc_lbl_hobphone.gridy = 2;
        panel.add( lbl_hobphone, gbc_lbl_hobphone );

        lbl_sdhver = new JLabel( "" );
        GridBagConstraints gbc_lbl_sdhver = new GridBagConstraints();
        gbc_lbl_sdhver.gridwidth = 3;
        gbc_lbl_sdhver.insets = new Insets( 0, 0, 5, 5 );
        gbc_lbl_sdhver.gridx = 0;
        // This label is created before the build label but placed in row 4, below the build label
        // in row 3.
        gbc_lbl_sdhver.gridy = 4;
        panel.add( lbl_sdhver, gbc_lbl_sdhver );

        JLabel lbl_builddate = new JLabel( "Thu, 31-August-2017 16:24:39 CEST" );
        GridBagConstraints gbc_lbl_builddate = new GridBagConstraints();
        gbc_lbl_builddate.gridwidth = 3;
        gbc_lbl_builddate.insets = new Insets( 0, 0, 5, 0 );
        gbc_lbl_builddate.gridx = 0;
        gbc_lbl_builddate.gridy = 3;
        panel.add( lbl_builddate, gbc_lbl_builddate );

        JTextPane txt_licenses = new JTextPane();
        txt_licenses.setFont( new Font( "Tahoma", 0, 9 ) );
        txt_licenses.setEditable( false );
        txt_licenses.setText( c_resourcemanager.get( "hob.phone.core.resource.license", "license" )
                + "\n\nThird Party Software: \n\n"
                + c_resourcemanager.get( "hob.phone.core.resource.license", "licensejspeex" )
                + "\n\n" + c_resourcemanager.get( "hob.phone.core.resource.license", "licensespeex" ) + "\n\n" );
        // Moves the caret back to the start so the pane opens showing the top of the text.
        txt_licenses.setCaretPosition( 0 );
        JScrollPane scrollPane = new JScrollPane( txt_licenses );
        scrollPane.setOpaque( false );
        scrollPane.setBorder( new BevelBorder( BevelBorder.LOWERED, null, null, null, null ) );
        // With a small preferred size the fixed dialog size governs, and fill BOTH with the row 5
        // weight stretches the pane over the space left.
        scrollPane.setPreferredSize( new Dimension( 100, 50 ) );
        // With horizontal scrolling turned off, long license lines wrap to the pane width.
        scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        GridBagConstraints gbc_scrollPane = new GridBagConstraints();
        gbc_scrollPane.fill = GridBagConstraints.BOTH;
        gbc_scrollPane.anchor = GridBagConstraints.NORTHWEST;
        gbc_scrollPane.insets = new Insets( 0, 0, 5, 0 );
        gbc_scrollPane.gridwidth = 3;
        gbc_scrollPane.gridx = 0;
        gbc_scrollPane.gridy = 5;
        panel.add( scrollPane, gbc_scrollPane );

        btn_close = new JButton( c_resourcemanager.get( "hob.phone.core.resource.base", "ok" ) );
        GridBagConstraints gbc_btn_close = new GridBagConstraints();
        gbc_btn_close.fill = GridBagConstraints.HORIZONTAL;
        gbc_btn_close.anchor = GridBagConstraints.NORTH;
        // The button sits in the 64-pixel right column of the last row, which matches its 64 by 23
        // size limits.
        gbc_btn_close.gridx = 2;
        gbc_btn_close.gridy = 6;
        panel.add( btn_close, gbc_btn_close );
        btn_close.setMaximumSize( new Dimension( 64, 23 ) );
        btn_close.setMinimumSize( new Dimension( 64, 23 ) );

        btn_close.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Hides rather than disposes, so the same instance, with its server-version text,
                // can be shown again.
                setVisible( false );
            }
        } );
        GridBagConstraints gbc_txt_licenses = new GridBagConstraints();
        gbc_txt_licenses.gridwidth = 3;
        gbc_txt_licenses.insets = new Insets( 0, 0, 5, 5 );
        gbc_txt_licenses.gridx = 0;
        gbc_txt_licenses.gridy = 3;

        // The fixed 320 by 400 size, together with setResizable(false), sets the space the grid
        // rows share out.
        setSize( 320, 400 );
    }

    @Override
    public boolean isOpaque()
    {
        return super.isOpaque();
    }

}
