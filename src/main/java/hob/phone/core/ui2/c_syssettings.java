/*
 * A settings dialog with three side tabs: codec choices (G.711, Speex, GSM and 16 kHz sampling),
 * three recordable call messages, and advanced options (echo cancellation, simple mode, dial
 * replacement rules, jitter buffer). m_display first copies the phone engine's settings config
 * into the widgets through m_loadstate and then shows the dialog. The OK button builds a fresh
 * c_settingsconfig from the widgets in m_savestate, hands it to the engine and hides the dialog,
 * while Cancel only hides it. Recording and playback use files in a hobphone folder under
 * CHM.m_OurHome and are driven by per-second TimerTask objects that update a shared status label.
 * Two flags, boc_playerstate and boc_recorderstate, together with enabling and disabling the nine
 * record, delete and play buttons, stop a second recording or playback from starting while one
 * runs.
 */
package hob.phone.core.ui2;

import hob.phone.common.c_debug;
import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.configuration.ci_dialrule;
import hob.phone.common.ui2.components.c_fading_border;
import hob.phone.common.ui2.components.c_stylishpanel;
import hob.phone.core.audio.c_audioexception;
import hob.phone.core.audio.c_audiohandler;
import hob.phone.core.audio.c_manager;
import hob.phone.core.ca_phonemanager;
import hob.phone.core.configuration.c_settingsconfig;
import hob.tools.CHM;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class c_syssettings extends JDialog {

   /**
    * Status line under the message rows. The recording task writes its countdown text here, the
    * playback task writes elapsed seconds, and whichever task finishes clears it to an empty
    * string.
    */
   private final JLabel  lblRecordingPressStop;
   /**
    * Shown by m_recordmessage when a recording starts. It is hidden again only by c_recordingtimer
    * when the countdown ends, not by m_stoprecording itself.
    */
   private final JButton ds_btnstop;
   /**
    * Enable flags for recorded messages 1 to 3. m_loadstate fills them from the config,
    * m_savestate writes them into the new config, and m_isrecordedmessageenabled reports them
    * directly.
    */
   private final JCheckBox dsc_chckbxEnableRecordedMessage_1;
   private final JCheckBox dsc_chckbxEnableRecordedMessage_2;
   private final JCheckBox dsc_chckbxEnableRecordedMessage_3;
   /**
    * Table model over the dial replacement rules with three columns: find, replace and line. Every
    * cell is editable, and edits are written straight into the ci_dialrule objects held in
    * dsc_rows. A line value of 0 is shown as the first entry of the outer dsc_comboline. The model
    * and that combo editor together translate between 0 and the label for the resource key all.
    */
   private class c_rulesmodel extends AbstractTableModel
   {
      /**
       * Localized column headers. Their count sets getColumnCount, and column 2 is the line column
       * that gets the combo editor in the dialog constructor.
       */
      private final String[]                     strrc_columns = new String[] {c_resourcemanager.get("hob.phone.core.resource.base", "find"),c_resourcemanager.get("hob.phone.core.resource.base", "replace"),c_resourcemanager.get("hob.phone.core.resource.base", "line")};
      /**
       * Row storage, set in the constructor or in m_setrules, so it is not null once the model
       * exists.
       */
      private List<ci_dialrule>                  dsc_rows;

      /**
       * A non-null list is copied in through m_setrules. A null list gives an empty row list. Both
       * paths fire a structure change so a table that is already attached rebuilds its view.
       */
      public c_rulesmodel(ArrayList<ci_dialrule> dsp_rules)
      {
         if (dsp_rules!=null)
         {
            m_setrules(dsp_rules);
         }
         else
         {
            dsc_rows=new ArrayList<ci_dialrule>();
            this.fireTableStructureChanged();
         }
      }
      /**
       * Starts empty. The real rows arrive later through m_setrules, called from m_loadstate.
       */
      public c_rulesmodel()
      {
         this(null);
      }
      /**
       * Replaces the row contents with the entries of dsp_rules, which must not be null because
       * addAll iterates it. The list itself is copied, but the rule objects are the same ones the
       * caller holds, so later cell edits change those objects. A structure change is fired; the
       * dialog turns off automatic column creation, so the columns and the line combo editor
       * survive this event.
       */
      public final void m_setrules(List<ci_dialrule> dsp_rules)
      {
         if (dsc_rows==null)
         {
            dsc_rows=new ArrayList<ci_dialrule>();
         }
         dsc_rows.clear();
         dsc_rows.addAll(dsp_rules);
         this.fireTableStructureChanged();
      }
      @Override
      public int getRowCount()
      {
         return dsc_rows.size();
      }

      @Override
      public int getColumnCount()
      {
         return strrc_columns.length;
      }

      @Override
      public Object getValueAt(int imp_row,int imp_col)
      {
         if (imp_row>=0&&imp_row<dsc_rows.size())
         {
            ci_dialrule dsl_rule=dsc_rows.get(imp_row);
            switch(imp_col)
            {
            case 0:
               return dsl_rule.m_getfind();
            case 1:
               return dsl_rule.m_getreplace();
            case 2:
               Integer tempInt=dsl_rule.m_getline();
               if (tempInt.equals(0))
               {
                  return dsc_comboline.getItemAt(0);
               }
               return tempInt;
            default:
               return null;
            }
         }
         return null;
      }
      @Override
      public String getColumnName(int imp_col)
      {
         if (imp_col>=0&&imp_col<strrc_columns.length)
         {
            return strrc_columns[imp_col];
         }
         return "";
      }
      @Override
      public boolean isCellEditable(int imp_row,int imp_col)
      {
         return true;
      }
      @Override
      public void setValueAt(Object dsp_val,int imp_row,int imp_col)
      {
         if (imp_row>=0&&imp_row<dsc_rows.size())
         {
            ci_dialrule dsl_rule=dsc_rows.get(imp_row);
            switch(imp_col)
            {
            case 0:
               dsl_rule.m_setfind((String) dsp_val);
               break;
            case 1:
               dsl_rule.m_setreplace((String) dsp_val);
               break;
            case 2:
               try
               {
                  dsl_rule.m_setline(Integer.valueOf(dsp_val.toString()));
               }
               catch (NumberFormatException e)
               {
                  setValueAt(0,imp_row,imp_col);
               }
               break;
            default:
               break;
            }
            this.fireTableCellUpdated(imp_row,imp_col);
         }
      }
      /**
       * An index outside the list, such as -1 when nothing is selected, is ignored without an
       * event.
       */
      public void removeRow(int imp_row)
      {
         if (imp_row>=0&&imp_row<dsc_rows.size())
         {
            dsc_rows.remove(imp_row);
            this.fireTableRowsDeleted(imp_row,imp_row);
         }
      }
      /**
       * Appends a default c_settingsconfig.c_rule and reports only the new last index. For
       * example, with 2 rows the new row gets index 2, and the insert event covers 2 to 2.
       */
      public void addRow()
      {
         dsc_rows.add(new c_settingsconfig.c_rule());
         this.fireTableRowsInserted(dsc_rows.size()-1,dsc_rows.size()-1);
      }
      /**
       * Returns the list the table displays, not a copy. m_savestate passes it into the new
       * config.
       */
      public List<ci_dialrule> m_getrules()
      {
         return dsc_rows;
      }
   }

   /**
    * Storage choice between local and LDAP. The LDAP button is hidden and both buttons share one
    * ButtonGroup, so local stays selected unless m_loadstate clears it. m_savestate passes the
    * negation of the local choice into the config.
    */
   private final JRadioButton            dsc_rdbtnlocal      = new JRadioButton(c_resourcemanager.get("hob.phone.core.resource.base", "save_local"));
   private final JRadioButton            dsc_rdbtnldap       = new JRadioButton(c_resourcemanager.get("hob.phone.core.resource.base", "save_ldap"));
   /**
    * Advanced options. The number search box is hidden but is still loaded by m_loadstate and
    * saved by m_savestate like the others.
    */
   private final JCheckBox               dsc_chksimple       = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base","simple_mode"));                                 // simple
   private final JCheckBox               dsc_chkrules        = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "replacement_rules"));                           // rules
   private final JCheckBox               dsc_chknumbersearch = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base","number_search"));                                 // ab
   /**
    * Rule table on the advanced tab. Its enabled state follows dsc_chkrules whenever that box is
    * clicked.
    */
   private final JTable                  dsc_rules           = new JTable();
   private final c_rulesmodel            dsc_rulesmodel;
   private final JComboBox               dsc_comboline       = new JComboBox(new Object[]{c_resourcemanager.get("hob.phone.core.resource.base", "all"), String.valueOf(1), String.valueOf(2), String.valueOf(3), String.valueOf(4), String.valueOf(5)});
   private final JPanel                  ds_pnlcodecs        = new JPanel();
   /**
    * Read-only, wrapping text area on the codecs tab. The hover listeners fill it through
    * m_setinfolabel and clear it through m_resetinfolabel.
    */
   private final JTextArea               textinfo            = new JTextArea();
   /**
    * Quality index to restore when VBR is switched off; the default 2 is the middle speexmid
    * entry. Only the combo's action listener updates it, and only while VBR is off.
    */
   private int                           imc_lastqualityindex= 2;

   private final Border                  ds_fading_border_dark=new c_fading_border(c_resourcemanager.get_color("contour_dark"));

   /**
    * G.711 choices. The initial selection is a default only; m_loadstate overwrites it from the
    * config before the dialog is shown.
    */
   private final JCheckBox               chckbxPCMU          = new JCheckBox("PMCU (µ-Law)");
   private final JCheckBox               chckbxPCMA          = new JCheckBox("PCMA (A-Law)");

   /**
    * GSM and Speex choices; each value is read into the config by m_savestate.
    */
   private final JCheckBox               chckbxgsm           = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "gsm0610"));
   private final JCheckBox               chckbxSpeexNB       = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "narrow_band"));
   private final JCheckBox               chckbxSpeexWB       = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "wide_band"));


   /**
    * Opus choices, loaded by nothing shown here but passed into the config by m_savestate.
    */
   private final JCheckBox               chckbxOpusNB        = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "narrow_band"));
   private final JCheckBox               chckbxOpusWB        = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "wide_band"));

   /**
    * Echo cancellation. It is loaded from c_manager's audio configuration rather than the settings
    * config, and saved through the engine's enable_aec call.
    */
   private final JCheckBox               chckbxAEC           = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "aec"));

   /**
    * Five Speex quality entries ordered lowest to highest. The index order matches the switch
    * statements in m_savestate and m_loadstate.
    */
   private final JComboBox               comboBoxQuality     = new JComboBox();

   /**
    * When selected, the mouse listener forces the highest quality entry and locks the quality
    * combo.
    */
   private final JCheckBox               chckbxVBR           = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "vbr"));
   /**
    * One record, delete and play button per message slot. m_disablerecdelplay and
    * m_enablerecdelplay toggle all nine together while a recording or playback runs.
    */
   private final JButton                 dsc_btnplay3        = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "play"));
   private final JButton                 dsc_btndelete3      = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "delete"));
   private final JButton                 dsc_btnrecord3      = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "record"));
   private final JButton                 dsc_btnplay2        = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "play"));
   private final JButton                 dsc_btndelete2      = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "delete"));
   private final JButton                 dsc_btnrecord2      = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "record"));
   private final JButton                 dsc_btnplay1        = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "play"));
   private final JButton                 dsc_btndelete1      = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "delete"));
   private final JButton                 dsc_btnrecord1      = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "record"));

   /**
    * Jitter buffer in milliseconds. It starts at 60, the spinner arrows stay within 0 to 300, and
    * the step is 5, so one up click from 60 gives 65.
    */
   private final SpinnerNumberModel      ds_jitterbuffer     = new SpinnerNumberModel(60, 0, 300, 5);
   /**
    * True from a successful m_playmessage until the playback task sees the player stopped or
    * m_stopplaying clears it. The play buttons use it to decide between starting and stopping.
    */
   private boolean                       boc_playerstate;
   /**
    * True while a recording runs. m_recordmessage refuses to start another recording while it is
    * set.
    */
   private boolean                       boc_recorderstate;
   /**
    * Result of m_playmessage. IM_ERR_PLAY makes the caller show the play error dialog.
    * IM_ERR_HANDLED means m_playmessage has already shown its own message, so the caller stays
    * silent. IM_SUCCESS switches the button text to stop.
    */
   private enum ied_playerstate
   {

      IM_ERR_PLAY,
      IM_ERR_HANDLED,
      IM_SUCCESS;
   }
   /**
    * Most recent player created by m_playmessage. m_stopplaying stops it, and the reference is
    * kept after playback ends.
    */
   private c_audiohandler.c_player dsc_player;
   /**
    * Builds the whole widget tree and wires the listeners to the message, info-text and save
    * helpers below. No settings are read here, so the selections made in this constructor are only
    * defaults until m_display calls m_loadstate.
    */
   private c_syssettings()
   {
      super();
      // This minimum is replaced at the end of the constructor by the packed size.
      setMinimumSize(new Dimension(450,340));
      List<Image> ds_icons=new LinkedList<Image>();
      ds_icons.add(((ImageIcon)c_resourcemanager.get_icon("icon_24")).getImage());
      ds_icons.add(((ImageIcon)c_resourcemanager.get_icon("icon_16")).getImage());
      this.setIconImages(ds_icons);
      setTitle(c_resourcemanager.get("hob.phone.core.resource.base", "audiodialogtitle"));
      setBounds(100,100,630,340);
      GridBagLayout gridBagLayout = new GridBagLayout();
      gridBagLayout.columnWidths = new int[] {540,0};
      gridBagLayout.rowHeights = new int[] {0,0};
      gridBagLayout.columnWeights = new double[]{1.0,Double.MIN_VALUE};
      gridBagLayout.rowWeights = new double[]{1.0,Double.MIN_VALUE};
      // Lighter contour border, shared by the tab holder and the inner codec tabs.
      c_fading_border ds_fading_border=new c_fading_border(c_resourcemanager.get_color("contour"));
      this.getContentPane().setLayout(gridBagLayout);
      {
         JPanel dsl_pnlback = new c_stylishpanel();
         
         GridBagConstraints gbc_panel_back = new GridBagConstraints();
         gbc_panel_back.fill = GridBagConstraints.BOTH;
         gbc_panel_back.gridx = 0;
         gbc_panel_back.gridy = 0;
         this.getContentPane().add(dsl_pnlback,gbc_panel_back);
         GridBagLayout gbl_dsl_pnlback = new GridBagLayout();
         gbl_dsl_pnlback.columnWeights=new double[]{1};
         // The tab area in row 0 takes all spare height, and the OK/Cancel row 1 keeps its
         // preferred height.
         gbl_dsl_pnlback.rowWeights=new double[]{1,0};
         dsl_pnlback.setLayout(gbl_dsl_pnlback);
         JPanel dsl_tabpaneholder=new JPanel();
         dsl_tabpaneholder.setBorder(ds_fading_border);
         GridBagConstraints gbc_dsl_tabpaneholder = new GridBagConstraints();
         gbc_dsl_tabpaneholder.fill = GridBagConstraints.BOTH;
         dsl_pnlback.add(dsl_tabpaneholder,gbc_dsl_tabpaneholder);
         dsl_tabpaneholder.setLayout(new GridLayout(0,1,0,0));
         
         // Side tabs are added in the order codecs (index 0), recorded messages (index 1) and
         // advanced (index 2). The setTitleAt(1) call further down relies on this order.
         JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
         tabbedPane.setBorder(null);
         tabbedPane.setOpaque(false);
         tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
         
         GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
         gbc_tabbedPane.insets = new Insets(0,0,5,0);
         gbc_tabbedPane.gridx = 0;
         gbc_tabbedPane.gridy = 0;
         gbc_tabbedPane.fill = GridBagConstraints.BOTH;
         gbc_tabbedPane.anchor = GridBagConstraints.NORTHWEST;
         dsl_tabpaneholder.add(tabbedPane);
         
         tabbedPane.addTab(c_resourcemanager.get("hob.phone.core.resource.base", "codecs"), null, ds_pnlcodecs, null);
         ds_pnlcodecs.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
         ds_pnlcodecs.setOpaque(false);
         GridBagLayout gbl_ds_pnlcodecs = new GridBagLayout();
         gbl_ds_pnlcodecs.columnWidths = new int[] {0,0};
         gbl_ds_pnlcodecs.rowHeights = new int[] {0,0,0,0};
         gbl_ds_pnlcodecs.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
         // Row 2 holds the info text panel and absorbs extra height, so the checkbox and codec tab
         // rows stay compact.
         gbl_ds_pnlcodecs.rowWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
         ds_pnlcodecs.setLayout(gbl_ds_pnlcodecs);
         
         // Created here, not at its declaration. m_savestate compares its state with the stored 16
         // kHz setting to decide whether to offer a restart.
         chckbx16000 = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "16k_sampling"));
         chckbx16000.setOpaque(false);
         GridBagConstraints gbc_chckbx16000 = new GridBagConstraints();
         gbc_chckbx16000.anchor = GridBagConstraints.WEST;
         gbc_chckbx16000.insets = new Insets(0, 0, 5, 0);
         gbc_chckbx16000.gridx = 0;
         gbc_chckbx16000.gridy = 0;
         ds_pnlcodecs.add(chckbx16000, gbc_chckbx16000);
         
         JTabbedPane ds_tabcodecs = new JTabbedPane();
         ds_tabcodecs.setBorder(ds_fading_border);
         ds_tabcodecs.setOpaque(false);
         
         GridBagConstraints gbc_ds_tabcodecs = new GridBagConstraints();
         gbc_ds_tabcodecs.anchor = GridBagConstraints.NORTH;
         gbc_ds_tabcodecs.insets = new Insets(0, 0, 5, 0);
         gbc_ds_tabcodecs.fill = GridBagConstraints.HORIZONTAL;
         gbc_ds_tabcodecs.gridx = 0;
         gbc_ds_tabcodecs.gridy = 1;
         ds_pnlcodecs.add(ds_tabcodecs, gbc_ds_tabcodecs);
         
         JPanel pnlG711 = new JPanel();
         pnlG711.setOpaque(false);
         ds_tabcodecs.addTab("G.711", null, pnlG711, null);
         GridBagLayout gbl_pnlG711 = new GridBagLayout();
         gbl_pnlG711.columnWidths = new int[] {413,0};
         gbl_pnlG711.rowHeights = new int[] {25,25,25,0};
         gbl_pnlG711.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
         gbl_pnlG711.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
         pnlG711.setLayout(gbl_pnlG711);
         
         JSeparator separator = new JSeparator();
         GridBagConstraints gbc_separator = new GridBagConstraints();
         gbc_separator.fill = GridBagConstraints.BOTH;
         gbc_separator.insets = new Insets(0, 0, 5, 0);
         gbc_separator.gridx = 0;
         gbc_separator.gridy = 0;
         pnlG711.add(separator, gbc_separator);
         chckbxPCMA.setOpaque(false);
         // Hovering shows the G.711 description in textinfo, and leaving clears it. The same
         // enter/exit pattern repeats below for each codec and option box, each with its own
         // resource key.
         chckbxPCMA.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               m_setinfolabel("str_infog711");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }
         });
         // Default only; m_loadstate sets the stored value before the dialog appears.
         chckbxPCMA.setSelected(true);
         GridBagConstraints gbc_chckbxPCMA = new GridBagConstraints();
         gbc_chckbxPCMA.fill = GridBagConstraints.BOTH;
         gbc_chckbxPCMA.insets = new Insets(0, 0, 5, 0);
         gbc_chckbxPCMA.gridx = 0;
         gbc_chckbxPCMA.gridy = 1;
         pnlG711.add(chckbxPCMA, gbc_chckbxPCMA);
         chckbxPCMU.setOpaque(false);
         chckbxPCMU.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               m_setinfolabel("str_infog711");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }
         });
         chckbxPCMU.setSelected(true);
         GridBagConstraints gbc_chckbxPCMU = new GridBagConstraints();
         gbc_chckbxPCMU.fill = GridBagConstraints.BOTH;
         gbc_chckbxPCMU.gridx = 0;
         gbc_chckbxPCMU.gridy = 2;
         pnlG711.add(chckbxPCMU, gbc_chckbxPCMU);
         
         JPanel pnlSpeex = new JPanel();
         pnlSpeex.setOpaque(false);
         ds_tabcodecs.addTab("Speex", null, pnlSpeex, null);
         GridBagLayout gbl_pnlSpeex = new GridBagLayout();
         // Three Speex columns: bandwidth choices, a vertical separator, and the VBR and quality
         // controls.
         gbl_pnlSpeex.columnWidths = new int[] {121,28,236,0};
         gbl_pnlSpeex.rowHeights = new int[] {0,69,0};
         gbl_pnlSpeex.columnWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
         gbl_pnlSpeex.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
         pnlSpeex.setLayout(gbl_pnlSpeex);
         
         JSeparator separator_1 = new JSeparator();
         separator_1.setOrientation(SwingConstants.HORIZONTAL);
         GridBagConstraints gbc_separator_1 = new GridBagConstraints();
         gbc_separator_1.anchor = GridBagConstraints.WEST;
         gbc_separator_1.gridwidth = 3;
         gbc_separator_1.fill = GridBagConstraints.VERTICAL;
         gbc_separator_1.insets = new Insets(0, 0, 5, 5);
         gbc_separator_1.gridx = 0;
         gbc_separator_1.gridy = 0;
         pnlSpeex.add(separator_1, gbc_separator_1);
         
         JPanel panel_1 = new JPanel();
         panel_1.setOpaque(false);
         GridBagConstraints gbc_panel_1 = new GridBagConstraints();
         gbc_panel_1.anchor = GridBagConstraints.WEST;
         gbc_panel_1.insets = new Insets(0, 0, 0, 5);
         gbc_panel_1.gridx = 0;
         gbc_panel_1.gridy = 1;
         pnlSpeex.add(panel_1, gbc_panel_1);
         panel_1.setLayout(new BoxLayout(panel_1, BoxLayout.Y_AXIS));
         chckbxSpeexNB.setOpaque(false);
         chckbxSpeexNB.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               m_setinfolabel("str_infospeexnb");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }
         });
         panel_1.add(chckbxSpeexNB);
         chckbxSpeexNB.setSelected(true);
         chckbxSpeexWB.setOpaque(false);
         chckbxSpeexWB.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               m_setinfolabel("str_infospeexwb");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }
         });
         panel_1.add(chckbxSpeexWB);
         
         JSeparator separator_2 = new JSeparator();
         separator_2.setOrientation(SwingConstants.VERTICAL);
         GridBagConstraints gbc_separator_2 = new GridBagConstraints();
         gbc_separator_2.anchor = GridBagConstraints.WEST;
         gbc_separator_2.fill = GridBagConstraints.VERTICAL;
         gbc_separator_2.insets = new Insets(0, 0, 0, 5);
         gbc_separator_2.gridx = 1;
         gbc_separator_2.gridy = 1;
         pnlSpeex.add(separator_2, gbc_separator_2);
         
         JPanel panel_2 = new JPanel();
         panel_2.setOpaque(false);
         comboBoxQuality.setOpaque(false);
         chckbxVBR.setOpaque(false);
         GridBagConstraints gbc_panel_2 = new GridBagConstraints();
         gbc_panel_2.anchor = GridBagConstraints.WEST;
         gbc_panel_2.gridx = 2;
         gbc_panel_2.gridy = 1;
         pnlSpeex.add(panel_2, gbc_panel_2);
         panel_2.setLayout(new GridLayout(0, 1, 0, 0));
         chckbxVBR.addChangeListener(new ChangeListener()
         {
            @Override
            public void stateChanged(ChangeEvent e)
            {
               
            }
         });
         chckbxVBR.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               m_setinfolabel("str_infovbr");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }

            // Runs after the click has toggled the box, so isSelected gives the new state. Turning
            // VBR on selects the last entry and disables the combo; turning it off restores the
            // remembered index. For example, with 3 remembered, VBR on selects 4 (five items minus
            // one) without touching the 3, and VBR off selects 3 again.
            @Override
            public void mouseClicked(MouseEvent e)
            {
               if (chckbxVBR.isSelected())
               {
                  comboBoxQuality.setSelectedIndex(comboBoxQuality.getItemCount()-1);
                  comboBoxQuality.setEnabled(false);
               }
               else
               {
                  comboBoxQuality.setSelectedIndex(imc_lastqualityindex);
                  comboBoxQuality.setEnabled(true);
               }
            }

         });
         panel_2.add(chckbxVBR);
         chckbxVBR.setSelected(true);
         
         
         JPanel panel_11 = new JPanel();
         panel_11.setOpaque(false);
         FlowLayout flowLayout = (FlowLayout) panel_11.getLayout();
         flowLayout.setAlignment(FlowLayout.LEFT);
         panel_2.add(panel_11);
         JLabel lblQuality = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "quality"));
         // Remembers the chosen index only while VBR is off. The forced highest selection made
         // while VBR is on therefore never replaces the remembered value.
         panel_11.add(lblQuality);comboBoxQuality.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               if(!c_syssettings.this.chckbxVBR.isSelected()){
                  imc_lastqualityindex=comboBoxQuality.getSelectedIndex();
               }
            }
         });
         comboBoxQuality.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               m_setinfolabel("str_infoquality");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }
         });
         
         // The label order defines the quality index: 0 speexvlow, 1 speexlow, 2 speexmid, 3
         // speexhigh, 4 speexmax.
         comboBoxQuality.setModel(new DefaultComboBoxModel(new String[]{c_resourcemanager.get("hob.phone.core.resource.base", "speexvlow"),c_resourcemanager.get("hob.phone.core.resource.base", "speexlow"),c_resourcemanager.get("hob.phone.core.resource.base", "speexmid"),c_resourcemanager.get("hob.phone.core.resource.base", "speexhigh"),c_resourcemanager.get("hob.phone.core.resource.base", "speexmax")}));
         // Starts on the middle entry, matching the initial imc_lastqualityindex.
         comboBoxQuality.setSelectedIndex(imc_lastqualityindex);
         panel_11.add(comboBoxQuality);
         comboBoxQuality.setAlignmentY(Component.TOP_ALIGNMENT);
         comboBoxQuality.setAlignmentX(Component.LEFT_ALIGNMENT);
         
         JPanel pnlGsm = new JPanel();
         FlowLayout flowLayout_1 = (FlowLayout) pnlGsm.getLayout();
         flowLayout_1.setAlignment(FlowLayout.LEFT);
         pnlGsm.setOpaque(false);
         chckbxgsm.setOpaque(false);
         chckbxgsm.setSelected(true);
         chckbxgsm.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               // Uses the same resource key as the checkbox label, so the hover text is the GSM
               // label text.
               m_setinfolabel("gsm0610");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }
         });
         pnlGsm.add(chckbxgsm);
         // GSM becomes the third inner codec tab, after G.711 and Speex.
         ds_tabcodecs.addTab(c_resourcemanager.get("hob.phone.core.resource.base", "gsm"), null, pnlGsm, null);
         
         JPanel ds_text = new c_stylishpanel();
         ds_text.setBorder(ds_fading_border_dark);
         GridBagConstraints gbc_textinfo_1 = new GridBagConstraints();
         gbc_textinfo_1.insets = new Insets(0, 0, 5, 0);
         gbc_textinfo_1.fill = GridBagConstraints.BOTH;
         gbc_textinfo_1.gridx = 0;
         gbc_textinfo_1.gridy = 2;
         ds_pnlcodecs.add(ds_text,gbc_textinfo_1);
         ds_text.setLayout(new BoxLayout(ds_text, BoxLayout.X_AXIS));
         
         textinfo.setWrapStyleWord(true);
         ds_text.add(textinfo);
         textinfo.setLineWrap(true);
         textinfo.setOpaque(false);
         textinfo.setEditable(false);
         textinfo.setFocusable(false);
         textinfo.setBackground(UIManager.getColor("Button.background"));
         
         JPanel ds_pnlmessages = new JPanel();
         ds_pnlmessages.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
         ds_pnlmessages.setOpaque(false);
         
         GridBagConstraints gbc_ds_pnlmessages = new GridBagConstraints();
         gbc_ds_pnlmessages.insets = new Insets(0, 0, 5, 5);
         gbc_ds_pnlmessages.gridy = 3;
         gbc_ds_pnlmessages.anchor = GridBagConstraints.NORTHWEST;
         gbc_ds_pnlmessages.gridx = 0;
         // JTabbedPane.add with a constraints object that is neither a String nor an Icon adds the
         // panel as a tab without a title taken from the constraints. setTitleAt(1) then names it;
         // index 1 holds because the codecs tab was added first.
         tabbedPane.add(ds_pnlmessages, gbc_ds_pnlmessages);
         
         tabbedPane.setTitleAt(1, c_resourcemanager.get("hob.phone.core.resource.base", "recorded_messages"));
         
         GridBagLayout gbl_ds_pnlmessages = new GridBagLayout();
         gbl_ds_pnlmessages.columnWidths = new int[] {450,0};
         gbl_ds_pnlmessages.rowHeights = new int[] {23,23,23,0,0,0};
         gbl_ds_pnlmessages.columnWeights = new double[]{0.0,Double.MIN_VALUE};
         // Row 4, the status label, takes the spare height; row 5 holds the stop button.
         gbl_ds_pnlmessages.rowWeights = new double[]{0.0,0.0,0.0,Double.MIN_VALUE,1.0,0.0};
         ds_pnlmessages.setLayout(gbl_ds_pnlmessages);
         
         JPanel ds_pnlmsg1 = new JPanel();
         ds_pnlmsg1.setOpaque(false);
         
         GridBagConstraints gbc_ds_pnlmsg1 = new GridBagConstraints();
         gbc_ds_pnlmsg1.anchor = GridBagConstraints.NORTHWEST;
         gbc_ds_pnlmsg1.insets = new Insets(0, 0, 5, 0);
         gbc_ds_pnlmsg1.gridx = 0;
         gbc_ds_pnlmsg1.gridy = 0;
         ds_pnlmessages.add(ds_pnlmsg1, gbc_ds_pnlmsg1);
         GridBagLayout gbl_ds_pnlmsg1 = new GridBagLayout();
         gbl_ds_pnlmsg1.columnWidths = new int[] { 220, 64, 64, 64, 0 };
         gbl_ds_pnlmsg1.rowHeights = new int[] { 23, 0 };
         gbl_ds_pnlmsg1.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
         gbl_ds_pnlmsg1.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
         ds_pnlmsg1.setLayout(gbl_ds_pnlmsg1);
         
         dsc_chckbxEnableRecordedMessage_1 = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "enable_recmsg_1"));
         dsc_chckbxEnableRecordedMessage_1.setOpaque(false);
         
         GridBagConstraints gbc_chckbxEnableRecordedMessage_1 = new GridBagConstraints();
         gbc_chckbxEnableRecordedMessage_1.fill = GridBagConstraints.BOTH;
         gbc_chckbxEnableRecordedMessage_1.insets = new Insets(0, 0, 0, 5);
         gbc_chckbxEnableRecordedMessage_1.gridx = 0;
         gbc_chckbxEnableRecordedMessage_1.gridy = 0;
         ds_pnlmsg1.add(dsc_chckbxEnableRecordedMessage_1, gbc_chckbxEnableRecordedMessage_1);
         // A false result shows the record error dialog. This covers an unknown slot, a folder
         // that cannot be created, no recorder, or a recording already running.
         dsc_btnrecord1.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               if (!m_recordmessage(1))
               {
                  m_errorprompt(c_resourcemanager.get("hob.phone.core.resource.base", "record_error_message"),c_resourcemanager.get("hob.phone.core.resource.base", "record_error"));
               }
            }
         });
         
         GridBagConstraints gbc_dsl_btnrecord = new GridBagConstraints();
         gbc_dsl_btnrecord.fill = GridBagConstraints.HORIZONTAL;
         gbc_dsl_btnrecord.insets = new Insets(0, 0, 0, 5);
         gbc_dsl_btnrecord.gridx = 1;
         gbc_dsl_btnrecord.gridy = 0;
         ds_pnlmsg1.add(dsc_btnrecord1, gbc_dsl_btnrecord);
         dsc_btndelete1.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               m_deletemessage(1);
            }
         });
         GridBagConstraints gbc_dsl_btndelete = new GridBagConstraints();
         gbc_dsl_btndelete.fill = GridBagConstraints.HORIZONTAL;
         gbc_dsl_btndelete.insets = new Insets(0, 0, 0, 5);
         gbc_dsl_btndelete.gridx = 2;
         gbc_dsl_btndelete.gridy = 0;
         ds_pnlmsg1.add(dsc_btndelete1, gbc_dsl_btndelete);
         // While nothing plays, this starts slot 1 and switches the button text to stop on
         // success. While playing, the same button stops playback and reverts to play. During
         // playback only the clicked play button stays enabled, so only that button reaches the
         // else branch.
         dsc_btnplay1.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               if (!boc_playerstate)
               {
                  c_syssettings.ied_playerstate im_ret=m_playmessage(1, dsc_btnplay1);
                  if(im_ret == c_syssettings.ied_playerstate.IM_ERR_PLAY)
                  {
                     m_errorprompt(c_resourcemanager.get("hob.phone.core.resource.base", "play_error_message"),c_resourcemanager.get("hob.phone.core.resource.base", "play_error"));
                  }
                  else if(im_ret == c_syssettings.ied_playerstate.IM_SUCCESS)
                  {
                     dsc_btnplay1.setText(c_resourcemanager.get("hob.phone.core.resource.base", "stop"));
                  }
               }
               else
               {
                  m_stopplaying();
                  dsc_btnplay1.setText(c_resourcemanager.get("hob.phone.core.resource.base", "play"));
               }
            }
         });
         GridBagConstraints gbc_dsl_btnplay = new GridBagConstraints();
         gbc_dsl_btnplay.fill = GridBagConstraints.HORIZONTAL;
         gbc_dsl_btnplay.gridx = 3;
         gbc_dsl_btnplay.gridy = 0;
         ds_pnlmsg1.add(dsc_btnplay1, gbc_dsl_btnplay);
         
         JPanel ds_pnlmsg2 = new JPanel();
         ds_pnlmsg2.setOpaque(false);
         GridBagConstraints gbc_ds_pnlmsg2 = new GridBagConstraints();
         gbc_ds_pnlmsg2.anchor = GridBagConstraints.SOUTHWEST;
         gbc_ds_pnlmsg2.insets = new Insets(0, 0, 5, 0);
         gbc_ds_pnlmsg2.gridx = 0;
         gbc_ds_pnlmsg2.gridy = 1;
         ds_pnlmessages.add(ds_pnlmsg2, gbc_ds_pnlmsg2);
         GridBagLayout gbl_ds_pnlmsg2 = new GridBagLayout();
         gbl_ds_pnlmsg2.columnWidths = new int[] {220,64,64,64,0};
         gbl_ds_pnlmsg2.rowHeights = new int[] {23,0};
         gbl_ds_pnlmsg2.columnWeights = new double[]{0.0,0.0,0.0,0.0,Double.MIN_VALUE};
         gbl_ds_pnlmsg2.rowWeights = new double[]{0.0,Double.MIN_VALUE};
         ds_pnlmsg2.setLayout(gbl_ds_pnlmsg2);
         dsc_chckbxEnableRecordedMessage_2 = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "enable_recmsg_2"));
         dsc_chckbxEnableRecordedMessage_2.setOpaque(false);
         GridBagConstraints gbc_chckbxEnableRecordedMessage = new GridBagConstraints();
         gbc_chckbxEnableRecordedMessage.anchor = GridBagConstraints.WEST;
         gbc_chckbxEnableRecordedMessage.insets = new Insets(0,0,0,5);
         gbc_chckbxEnableRecordedMessage.gridx = 0;
         gbc_chckbxEnableRecordedMessage.gridy = 0;
         ds_pnlmsg2.add(dsc_chckbxEnableRecordedMessage_2,gbc_chckbxEnableRecordedMessage);
         dsc_btnrecord2.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               if(!m_recordmessage(2))
               {
                  m_errorprompt(c_resourcemanager.get("hob.phone.core.resource.base", "record_error_message"),c_resourcemanager.get("hob.phone.core.resource.base", "record_error"));
               }
            }
         });
         GridBagConstraints gbc_dsl_btnrecord1 = new GridBagConstraints();
         gbc_dsl_btnrecord1.fill = GridBagConstraints.HORIZONTAL;
         gbc_dsl_btnrecord1.anchor = GridBagConstraints.WEST;
         gbc_dsl_btnrecord1.insets = new Insets(0, 0, 0, 5);
         gbc_dsl_btnrecord1.gridx = 1;
         gbc_dsl_btnrecord1.gridy = 0;
         ds_pnlmsg2.add(dsc_btnrecord2, gbc_dsl_btnrecord1);
         dsc_btndelete2.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               m_deletemessage(2);
            }
         });
         GridBagConstraints gbc_dsl_btndelete1 = new GridBagConstraints();
         gbc_dsl_btndelete1.fill = GridBagConstraints.HORIZONTAL;
         gbc_dsl_btndelete1.anchor = GridBagConstraints.WEST;
         gbc_dsl_btndelete1.insets = new Insets(0, 0, 0, 5);
         gbc_dsl_btndelete1.gridx = 2;
         gbc_dsl_btndelete1.gridy = 0;
         ds_pnlmsg2.add(dsc_btndelete2, gbc_dsl_btndelete1);
         // Same play/stop toggle as slot 1, for message 2.
         dsc_btnplay2.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               if (!boc_playerstate)
               {
                  ied_playerstate iml_ret=m_playmessage(2, dsc_btnplay2);
                  if(iml_ret == ied_playerstate.IM_ERR_PLAY)
                  {
                     m_errorprompt(c_resourcemanager.get("hob.phone.core.resource.base", "play_error_message"),c_resourcemanager.get("hob.phone.core.resource.base", "play_error"));
                  }
                  else if(iml_ret == ied_playerstate.IM_SUCCESS)
                  {
                     dsc_btnplay2.setText(c_resourcemanager.get("hob.phone.core.resource.base", "stop"));
                  }
                  
               }
               else
               {
                  m_stopplaying();
                  dsc_btnplay2.setText(c_resourcemanager.get("hob.phone.core.resource.base", "play"));
               }
            }
         });
         GridBagConstraints gbc_dsl_btnplay1 = new GridBagConstraints();
         gbc_dsl_btnplay1.fill = GridBagConstraints.HORIZONTAL;
         gbc_dsl_btnplay1.anchor = GridBagConstraints.WEST;
         gbc_dsl_btnplay1.gridx = 3;
         gbc_dsl_btnplay1.gridy = 0;
         ds_pnlmsg2.add(dsc_btnplay2, gbc_dsl_btnplay1);
         
         JPanel ds_pnlmsg3 = new JPanel();
         ds_pnlmsg3.setOpaque(false);
         GridBagConstraints gbc_ds_pnlmsg3 = new GridBagConstraints();
         gbc_ds_pnlmsg3.insets = new Insets(0, 0, 5, 0);
         gbc_ds_pnlmsg3.anchor = GridBagConstraints.NORTHWEST;
         gbc_ds_pnlmsg3.gridx = 0;
         gbc_ds_pnlmsg3.gridy = 2;
         ds_pnlmessages.add(ds_pnlmsg3, gbc_ds_pnlmsg3);
         GridBagLayout gbl_ds_pnlmsg3 = new GridBagLayout();
         gbl_ds_pnlmsg3.columnWidths = new int[] {220,64,64,64,0};
         gbl_ds_pnlmsg3.rowHeights = new int[] {23,0,0};
         gbl_ds_pnlmsg3.columnWeights = new double[]{0.0,0.0,0.0,0.0,Double.MIN_VALUE};
         gbl_ds_pnlmsg3.rowWeights = new double[]{0.0,0.0,Double.MIN_VALUE};
         ds_pnlmsg3.setLayout(gbl_ds_pnlmsg3);
         dsc_chckbxEnableRecordedMessage_3 = new JCheckBox(c_resourcemanager.get("hob.phone.core.resource.base", "enable_recmsg_3"));
         dsc_chckbxEnableRecordedMessage_3.setOpaque(false);
         GridBagConstraints gbc_chckbxEnableRecordedMessage1 = new GridBagConstraints();
         gbc_chckbxEnableRecordedMessage1.anchor = GridBagConstraints.WEST;
         gbc_chckbxEnableRecordedMessage1.insets = new Insets(0, 0, 5, 5);
         gbc_chckbxEnableRecordedMessage1.gridx = 0;
         gbc_chckbxEnableRecordedMessage1.gridy = 0;
         ds_pnlmsg3.add(dsc_chckbxEnableRecordedMessage_3, gbc_chckbxEnableRecordedMessage1);
         dsc_btnrecord3.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               if(!m_recordmessage(3))
               {
                  m_errorprompt(c_resourcemanager.get("hob.phone.core.resource.base", "record_error_message"),c_resourcemanager.get("hob.phone.core.resource.base", "record_error"));
               }
            }
         });
         GridBagConstraints gbc_dsl_btnrecord2 = new GridBagConstraints();
         gbc_dsl_btnrecord2.fill = GridBagConstraints.HORIZONTAL;
         gbc_dsl_btnrecord2.anchor = GridBagConstraints.WEST;
         gbc_dsl_btnrecord2.insets = new Insets(0, 0, 5, 5);
         gbc_dsl_btnrecord2.gridx = 1;
         gbc_dsl_btnrecord2.gridy = 0;
         ds_pnlmsg3.add(dsc_btnrecord3, gbc_dsl_btnrecord2);
         dsc_btndelete3.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               m_deletemessage(3);
            }
         });
         
         GridBagConstraints gbc_dsl_btndelete2 = new GridBagConstraints();
         gbc_dsl_btndelete2.fill = GridBagConstraints.HORIZONTAL;
         gbc_dsl_btndelete2.anchor = GridBagConstraints.WEST;
         gbc_dsl_btndelete2.insets = new Insets(0, 0, 5, 5);
         gbc_dsl_btndelete2.gridx = 2;
         gbc_dsl_btndelete2.gridy = 0;
         ds_pnlmsg3.add(dsc_btndelete3, gbc_dsl_btndelete2);
         // Same play/stop toggle as slot 1, for message 3.
         dsc_btnplay3.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               if (!boc_playerstate)
               {
                  ied_playerstate im_ret=m_playmessage(3, dsc_btnplay3);
                  if(im_ret == ied_playerstate.IM_ERR_PLAY)
                  {
                     m_errorprompt(c_resourcemanager.get("hob.phone.core.resource.base", "play_error_message"),
                           c_resourcemanager.get("hob.phone.core.resource.base", "play_error"));                     
                  }
                  else if(im_ret == ied_playerstate.IM_SUCCESS)
                  {
                     dsc_btnplay3.setText(c_resourcemanager.get("hob.phone.core.resource.base", "stop"));
                  }
               }
               else
               {
                  m_stopplaying();
                  dsc_btnplay3.setText(c_resourcemanager.get("hob.phone.core.resource.base", "play"));
               }
            }
         });
         GridBagConstraints gbc_dsl_btnplay2 = new GridBagConstraints();
         gbc_dsl_btnplay2.insets = new Insets(0, 0, 5, 0);
         gbc_dsl_btnplay2.fill = GridBagConstraints.HORIZONTAL;
         gbc_dsl_btnplay2.anchor = GridBagConstraints.WEST;
         gbc_dsl_btnplay2.gridx = 3;
         gbc_dsl_btnplay2.gridy = 0;
         ds_pnlmsg3.add(dsc_btnplay3, gbc_dsl_btnplay2);
         
         
         JPanel panel = new JPanel();
         panel.setOpaque(false);
         GridBagConstraints gbc_panel = new GridBagConstraints();
         gbc_panel.insets = new Insets(0, 0, 5, 0);
         gbc_panel.anchor = GridBagConstraints.EAST;
         gbc_panel.gridx = 0;
         gbc_panel.gridy = 3;
         ds_pnlmessages.add(panel, gbc_panel);
         panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
         
         // Only one storage option can be selected. Local starts selected, and the hidden LDAP
         // button can still be set by m_loadstate.
         ButtonGroup dsl_group=new ButtonGroup();
         dsc_rdbtnldap.setVisible(false);
         dsc_rdbtnldap.setOpaque(false);
         dsc_rdbtnldap.setHorizontalAlignment(SwingConstants.LEFT);
         dsl_group.add(dsc_rdbtnldap);
         panel.add(dsc_rdbtnldap);
         dsc_rdbtnlocal.setOpaque(false);
         dsc_rdbtnlocal.setHorizontalAlignment(SwingConstants.LEFT);
         panel.add(dsc_rdbtnlocal);
         dsl_group.add(dsc_rdbtnlocal);
         dsc_rdbtnlocal.setSelected(true);
         
         // Empty until a recording or playback task writes to it.
         lblRecordingPressStop = new JLabel("");
         GridBagConstraints gbc_lblRecordingPressStop = new GridBagConstraints();
         gbc_lblRecordingPressStop.insets = new Insets(0, 0, 5, 0);
         gbc_lblRecordingPressStop.gridx = 0;
         gbc_lblRecordingPressStop.gridy = 4;
         ds_pnlmessages.add(lblRecordingPressStop, gbc_lblRecordingPressStop);
         
         // Ends a recording early through m_stoprecording. It is visible only during a recording.
         ds_btnstop = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "stop"));
         ds_btnstop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               m_stoprecording();
            }
         });
         ds_btnstop.setVisible(false);
         GridBagConstraints gbc_ds_btnstop = new GridBagConstraints();
         gbc_ds_btnstop.gridx = 0;
         gbc_ds_btnstop.gridy = 5;
         ds_pnlmessages.add(ds_btnstop, gbc_ds_btnstop);
         
         JPanel ds_pnlsettings = new JPanel();
         ds_pnlsettings.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
         // Advanced tab at index 2. Its row 4, the rules panel, takes the spare height.
         tabbedPane.addTab(c_resourcemanager.get("hob.phone.core.resource.base", "advanced"),null,ds_pnlsettings,null);
         ds_pnlsettings.setOpaque(false);
         GridBagLayout gbl_ds_pnlsettings = new GridBagLayout();
         gbl_ds_pnlsettings.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
         gbl_ds_pnlsettings.columnWeights = new double[] { 0.0, 0.0 };
         gbl_ds_pnlsettings.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0,  1.0,
            0.0, 0.0 };
         ds_pnlsettings.setLayout(gbl_ds_pnlsettings);
         chckbxAEC.setOpaque(false);
         chckbxAEC.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               m_setinfolabel("str_infoaec");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }
         });
         GridBagConstraints gbc_chckbxAEC = new GridBagConstraints();
         gbc_chckbxAEC.gridwidth = 2;
         gbc_chckbxAEC.anchor = GridBagConstraints.NORTHWEST;
         gbc_chckbxAEC.insets = new Insets(0, 0, 5, 0);
         gbc_chckbxAEC.weightx = 1.0;
         gbc_chckbxAEC.gridx = 0;
         gbc_chckbxAEC.gridy = 0;
         ds_pnlsettings.add(chckbxAEC, gbc_chckbxAEC);
         
         
         dsc_chksimple.setOpaque(false);
         GridBagConstraints gbc_checkBox = new GridBagConstraints();
         gbc_checkBox.gridwidth = 2;
         gbc_checkBox.weightx = 1.0;
         gbc_checkBox.anchor = GridBagConstraints.WEST;
         gbc_checkBox.insets = new Insets(0, 0, 5, 0);
         gbc_checkBox.gridx = 0;
         gbc_checkBox.gridy = 1;
         ds_pnlsettings.add(dsc_chksimple, gbc_checkBox);
         // Enables or disables the rule table when the box is clicked. The stored rules are still
         // saved either way.
         dsc_chkrules.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               dsc_rules.setEnabled(dsc_chkrules.isSelected());
            }
         });
         dsc_chkrules.setOpaque(false);
         GridBagConstraints gbc_checkBox_1 = new GridBagConstraints();
         gbc_checkBox_1.gridwidth = 2;
         gbc_checkBox_1.weightx = 1.0;
         gbc_checkBox_1.anchor = GridBagConstraints.WEST;
         gbc_checkBox_1.insets = new Insets(0, 0, 5, 0);
         gbc_checkBox_1.gridx = 0;
         gbc_checkBox_1.gridy = 3;
         ds_pnlsettings.add(dsc_chkrules, gbc_checkBox_1);
         dsc_chknumbersearch.setVisible(false);
         dsc_chknumbersearch.setOpaque(false);
         GridBagConstraints gbc_chckbxEnableAddressbookSearch = new GridBagConstraints();
         gbc_chckbxEnableAddressbookSearch.gridwidth = 2;
         gbc_chckbxEnableAddressbookSearch.anchor = GridBagConstraints.WEST;
         gbc_chckbxEnableAddressbookSearch.insets = new Insets(0, 0, 5, 0);
         gbc_chckbxEnableAddressbookSearch.gridx = 0;
         gbc_chckbxEnableAddressbookSearch.gridy = 2;
         ds_pnlsettings.add(dsc_chknumbersearch,gbc_chckbxEnableAddressbookSearch);
         
         JPanel dsl_rulespanel = new JPanel();
         dsl_rulespanel.setOpaque(false);
         GridBagConstraints gbc_rulespanel = new GridBagConstraints();
         gbc_rulespanel.gridwidth = 2;
         gbc_rulespanel.insets = new Insets(0,0,5,0);
         gbc_rulespanel.gridy = 4;
         gbc_rulespanel.fill = GridBagConstraints.BOTH;
         gbc_rulespanel.gridx = 0;
         ds_pnlsettings.add(dsl_rulespanel,gbc_rulespanel);
         GridBagLayout gbl_panel = new GridBagLayout();
         gbl_panel.rowHeights=new int[]{0,80};
         gbl_panel.columnWidths=new int[]{180,180,64,64};
         gbl_panel.columnWeights=new double[]{0,1,0,0};
         gbl_panel.rowWeights=new double[]{1,0};
         dsl_rulespanel.setLayout(gbl_panel);
         JPanel panel_12 = new JPanel();
         GridBagConstraints gbc_panel_11 = new GridBagConstraints();
         gbc_panel_11.gridheight = 2;
         gbc_panel_11.fill = GridBagConstraints.BOTH;
         gbc_panel_11.gridwidth = 4;
         gbc_panel_11.gridx = 0;
         gbc_panel_11.gridy = 0;
         dsl_rulespanel.add(panel_12, gbc_panel_11);
         panel_12.setLayout(new BorderLayout(0, 0));
         
         // Ends a pending cell edit when the table loses focus, for example to the OK button, so a
         // typed value reaches the model before m_savestate reads it.
         dsc_rules.putClientProperty("terminateEditOnFocusLost",Boolean.TRUE);
         dsc_rulesmodel=new c_rulesmodel();
         dsc_rules.setModel(dsc_rulesmodel);
         // Column 2 gets the line combo as its editor. Automatic column creation is turned off
         // afterwards so that the structure-change events from m_setrules do not rebuild the
         // columns and drop this editor. The model must already be set because the columns are
         // built from it.
         TableColumn dsl_linecol=dsc_rules.getColumnModel().getColumn(2);
         dsl_linecol.setCellEditor(new DefaultCellEditor(dsc_comboline));
         dsc_rules.setAutoCreateColumnsFromModel(false);
         
         JScrollPane dsl_rulesscroll=new JScrollPane(dsc_rules);
         dsl_rulesscroll.setOpaque(false);
         panel_12.add(dsl_rulesscroll);
         dsl_rulesscroll.setPreferredSize(new Dimension(452,80));
         JButton ds_btndelete = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "delete"));
         ds_btndelete.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e)
            {
               // Stops any open edit first, so the edited value lands in its row before a row
               // index is removed.
               if (dsc_rules.isEditing())
               {
                  dsc_rules.getCellEditor().stopCellEditing();
               }
               int iml_row=dsc_rules.getSelectedRow();
               if(iml_row>-1)
               {
                  dsc_rulesmodel.removeRow(iml_row);
               }
               // An empty table is refilled with one default rule, so a delete never leaves the
               // table without a row.
               if(dsc_rules.getRowCount()<1)
               {
                  dsc_rulesmodel.addRow();                                             
               }
            }
         });
         ds_btndelete.setMinimumSize(new Dimension(64,23));
         ds_btndelete.setMaximumSize(new Dimension(64,23));
         ds_btndelete.setPreferredSize(new Dimension(64,23));
         GridBagConstraints gbc_ds_btndelete = new GridBagConstraints();
         gbc_ds_btndelete.anchor = GridBagConstraints.WEST;
         gbc_ds_btndelete.gridx = 3;
         dsl_rulespanel.add(ds_btndelete,gbc_ds_btndelete);
         JButton ds_btnnew= new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "add"));
         ds_btnnew.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e)
            {
               // Appends a default rule at the end.
               dsc_rulesmodel.addRow();
            }
         });
         ds_btnnew.setMaximumSize(new Dimension(64,23));
         ds_btnnew.setMinimumSize(new Dimension(64,23));
         ds_btnnew.setPreferredSize(new Dimension(64,23));
         GridBagConstraints gbc_ds_btnnew = new GridBagConstraints();
         gbc_ds_btnnew.anchor = GridBagConstraints.EAST;
         gbc_ds_btnnew.insets = new Insets(0,0,0,5);
         gbc_ds_btnnew.gridx = 2;
         dsl_rulespanel.add(ds_btnnew,gbc_ds_btnnew);
         
         // Shows and edits ds_jitterbuffer; m_savestate reads the value back through
         // m_get_jitterbufferms.
         JSpinner ds_spin_jitterbuffer = new JSpinner();
         ds_spin_jitterbuffer.setModel(ds_jitterbuffer);
         GridBagConstraints gbc_ds_spin_jitterbuffer = new GridBagConstraints();
         gbc_ds_spin_jitterbuffer.anchor = GridBagConstraints.NORTHWEST;
         gbc_ds_spin_jitterbuffer.gridx = 1;
         gbc_ds_spin_jitterbuffer.gridy = 5;
         ds_pnlsettings.add(ds_spin_jitterbuffer,gbc_ds_spin_jitterbuffer);
         
         
         JLabel ds_lbljitterbuffer = new JLabel(c_resourcemanager.get("hob.phone.core.resource.base", "jitterbufferin"));
         GridBagConstraints gbc_ds_lbljitterbuffer = new GridBagConstraints();
         gbc_ds_lbljitterbuffer.ipadx = 10;
         gbc_ds_lbljitterbuffer.gridx = 0;
         gbc_ds_lbljitterbuffer.gridy = 5;
         ds_pnlsettings.add(ds_lbljitterbuffer,gbc_ds_lbljitterbuffer);
         
         JPanel buttonPane = new JPanel();
         GridBagConstraints gbc_buttonPane = new GridBagConstraints();
         gbc_buttonPane.insets = new Insets(0, 0, 5, 0);
         gbc_buttonPane.fill = GridBagConstraints.HORIZONTAL;
         gbc_buttonPane.anchor = GridBagConstraints.WEST;
         gbc_buttonPane.gridy = 1;
         gbc_buttonPane.gridx = 0;
         dsl_pnlback.add(buttonPane, gbc_buttonPane);
         buttonPane.setPreferredSize(new Dimension(10, 32));
         buttonPane.setOpaque(false);
         GridBagLayout gbl_buttonPane = new GridBagLayout();
         gbl_buttonPane.columnWeights = new double[]{1.0,0.0};
         gbl_buttonPane.rowWeights = new double[] { 0.0 };
         buttonPane.setLayout(gbl_buttonPane);
         JButton okButton = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "ok"));
         okButton.setMinimumSize(new Dimension(64, 23));
         okButton.setMaximumSize(new Dimension(64, 23));
         // Saves the widget values into the settings and engine, then hides the dialog. This needs
         // dsc_configsettings to have been loaded by m_display, because m_savestate reads it
         // before replacing it.
         okButton.addMouseListener(new MouseAdapter(){
            
            @Override
            public void mouseClicked(MouseEvent e)
            {
               m_savestate();
               m_hide();
            }
         });
         okButton.setPreferredSize(new Dimension(64, 23));
         okButton.setActionCommand("OK");
         GridBagConstraints gbc_okButton = new GridBagConstraints();
         gbc_okButton.anchor = GridBagConstraints.EAST;
         gbc_okButton.gridheight = 0;
         gbc_okButton.insets = new Insets(0, 0, 0, 5);
         gbc_okButton.gridx = 0;
         gbc_okButton.gridy = 0;
         buttonPane.add(okButton, gbc_okButton);
         // Marks OK as the root pane's default button for the Enter key.
         getRootPane().setDefaultButton(okButton);

         JButton cancelButton = new JButton(c_resourcemanager.get("hob.phone.core.resource.base", "cancel"));
         cancelButton.setMaximumSize(new Dimension(64, 23));
         cancelButton.setMinimumSize(new Dimension(64, 23));
         // Hides without saving. Changes left in the widgets are overwritten by m_loadstate on the
         // next m_display.
         cancelButton.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseClicked(MouseEvent e)
            {
               m_hide();
            }
         });
         cancelButton.setPreferredSize(new Dimension(64, 23));
         cancelButton.setActionCommand("Cancel");
         GridBagConstraints gbc_cancelButton = new GridBagConstraints();
         gbc_cancelButton.gridheight = 0;
         gbc_cancelButton.anchor = GridBagConstraints.EAST;
         gbc_cancelButton.gridx = 1;
         gbc_cancelButton.gridy = 0;
         buttonPane.add(cancelButton, gbc_cancelButton);

         JPanel pnlOpus = new JPanel();
         pnlOpus.setOpaque(false);
         GridBagLayout gbl_pnlOpus = new GridBagLayout();
         gbl_pnlOpus.columnWidths = new int[] {158,1,97,0};
         gbl_pnlOpus.rowHeights = new int[] {23,0,0,0};
         gbl_pnlOpus.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
         gbl_pnlOpus.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
         pnlOpus.setLayout(gbl_pnlOpus);
         
         JSeparator separator_3 = new JSeparator();
         GridBagConstraints gbc_separator_3 = new GridBagConstraints();
         gbc_separator_3.fill = GridBagConstraints.BOTH;
         gbc_separator_3.insets = new Insets(0, 0, 5, 0);
         gbc_separator_3.gridx = 0;
         gbc_separator_3.gridy = 0;
         pnlOpus.add(separator_3, gbc_separator_3);

         GridBagConstraints gbc_chckbxNB = new GridBagConstraints();
         gbc_chckbxNB.fill = GridBagConstraints.BOTH;
         gbc_chckbxNB.insets = new Insets(0, 0, 5, 5);
         gbc_chckbxNB.gridx = 0;
         gbc_chckbxNB.gridy = 1;
         chckbxOpusNB.setEnabled(true);
         chckbxOpusNB.setOpaque(false);
         chckbxOpusNB.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               m_setinfolabel("str_infoopusnb");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }
         });
         pnlOpus.add(chckbxOpusNB, gbc_chckbxNB);
         
         GridBagConstraints gbc_chckbxWB = new GridBagConstraints();
         gbc_chckbxWB.fill = GridBagConstraints.BOTH;
         gbc_chckbxWB.insets = new Insets(0, 0, 0, 5);
         gbc_chckbxWB.gridx = 0;
         gbc_chckbxWB.gridy = 2;
         chckbxOpusWB.setEnabled(true);
         chckbxOpusWB.setOpaque(false);
         chckbxOpusWB.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseEntered(MouseEvent e)
            {
               m_setinfolabel("str_infoopuswb");
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
               m_resetinfolabel();
            }
         });
         pnlOpus.add(chckbxOpusWB, gbc_chckbxWB);
      }
      
      {
         // pack sizes the dialog to its contents, and that packed size then becomes the minimum,
         // replacing the 450x340 minimum set at the start.
         this.pack();
         this.setPreferredSize(new Dimension(450,340));
         this.setMinimumSize(this.getSize());
      }
   }

   /**
    * Maps slots 1 to 3 to file names from the resource keys call_msg1 to call_msg3; any other slot
    * returns silently. The file lives in the hobphone folder under CHM.m_OurHome, which is created
    * if missing, and a failed creation also returns silently. A missing file shows an information
    * dialog. An existing file is deleted only after Yes in the confirm dialog.
    */
   private void m_deletemessage(int imp_msg)
   {
      String str_file;
      switch(imp_msg)
      {
      case 1:
         str_file=c_resourcemanager.get("hob.phone.core.resource.base", "call_msg1");
         break;
      case 2:
         str_file=c_resourcemanager.get("hob.phone.core.resource.base", "call_msg2");
         break;
      case 3:
         str_file=c_resourcemanager.get("hob.phone.core.resource.base", "call_msg3");
         break;
      default:
         str_file=null;
      }
      if(str_file==null){
         return;
      }
      // For example, with m_OurHome "/h" and separator "/", the folder becomes "/h/hobphone". The
      // same path is built in m_playmessage and m_recordmessage.
      String str_folder=String.format("%s%s%s", CHM.m_OurHome,File.separator,"hobphone");
      File ds_folder=new File(str_folder);
      if(!ds_folder.exists()){
         if(!ds_folder.mkdirs())
         {
            return;
         }
      }
      File dsl_file=new File(ds_folder,str_file);
      if(!dsl_file.exists())
      {
         JOptionPane.showMessageDialog(this, c_resourcemanager.get("hob.phone.core.resource.base", "recording_notfound_message"), c_resourcemanager.get("hob.phone.core.resource.base", "recording_notfound"), JOptionPane.INFORMATION_MESSAGE);                  
         return;
      }
      else
      {
         int iml_result=JOptionPane.showConfirmDialog(this, c_resourcemanager.get("hob.phone.core.resource.base", "confirm_delete_question"), c_resourcemanager.get("hob.phone.core.resource.base", "confirm_delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
         if(iml_result==JOptionPane.YES_OPTION)
         {
            // Checks again after the dialog and deletes only a regular file, so a directory with
            // that name is left in place.
            if(dsl_file.exists()&&dsl_file.isFile())
            {
               dsl_file.delete();
            }
         }
      }
   }
   /**
    * Per-second task for one playback, bound to its player and the play button that started it.
    * Each tick either counts elapsed seconds into the status label or, once the player reports
    * stopped, cancels itself and resets the label, flag, button text and buttons. It runs on the
    * java.util.Timer created in m_playmessage.
    */
   private class c_playertimer extends TimerTask
   {
      private int imc_time=0;
      private final c_audiohandler.c_player dsc_playee;
      private final JButton dsc_btnplay;
      public c_playertimer(c_audiohandler.c_player dsp_player, JButton dsp_btnplay)
      {
         dsc_playee=dsp_player;
         dsc_btnplay=dsp_btnplay;
      }
      @Override
      public void run()
      {
         // Reached after playback ends on its own or after m_stopplaying stopped the player. The
         // reset of the label and button text happens here in both cases.
         if(dsc_playee.m_isstopped())
         {
            cancel();
            lblRecordingPressStop.setText("");
            boc_playerstate=false;
            dsc_btnplay.setText(c_resourcemanager.get("hob.phone.core.resource.base", "play"));
            m_enablerecdelplay();
         }
         else
         {
            // The first tick runs at once and shows 1, the tick one second later shows 2, and so
            // on.
            imc_time++;
            lblRecordingPressStop.setText(String.valueOf(imc_time));
         }
      }
   }
   /**
    * Latest playback task. m_stopplaying drops this reference, but the task keeps running until
    * its own tick cancels it.
    */
   private c_playertimer dsc_playertimer=null;
   /**
    * Resolves the slot's file the same way as m_deletemessage. It returns IM_ERR_PLAY for an
    * unknown slot, a folder that cannot be created, a null player or a playback already flagged,
    * and IM_ERR_HANDLED after telling the user the file is missing. It returns IM_SUCCESS after
    * starting playback. Being synchronized on the dialog, two calls cannot both pass the
    * boc_playerstate check.
    */
   private synchronized ied_playerstate m_playmessage(int imp_msg, JButton dsp_btnplay)
   {
      String str_file;
      switch(imp_msg)
      {
      case 1:
         str_file=c_resourcemanager.get("hob.phone.core.resource.base", "call_msg1");
         break;
      case 2:
         str_file=c_resourcemanager.get("hob.phone.core.resource.base", "call_msg2");
         break;
      case 3:
         str_file=c_resourcemanager.get("hob.phone.core.resource.base", "call_msg3");
         break;
      default:
         str_file=null;
      }
      if(str_file==null){
         return ied_playerstate.IM_ERR_PLAY;
      }
      String str_folder=String.format("%s%s%s", CHM.m_OurHome,File.separator,"hobphone");
      File ds_folder=new File(str_folder);
      if(!ds_folder.exists()){
         if(!ds_folder.mkdirs())
         {
            return ied_playerstate.IM_ERR_PLAY;
         }
      }
      File dsl_file=new File(ds_folder,str_file);
      if(!dsl_file.exists())
      {
         JOptionPane.showMessageDialog(this, c_resourcemanager.get("hob.phone.core.resource.base", "recording_notfound_message"), c_resourcemanager.get("hob.phone.core.resource.base", "recording_notfound"), JOptionPane.INFORMATION_MESSAGE);                  
         return ied_playerstate.IM_ERR_HANDLED;
      }
      else
      {
         // The player is created before the state check below. A null result falls through to
         // IM_ERR_PLAY.
         dsc_player=c_audiohandler.c_player.m_getinstance(c_manager.m_internalaudioformat(), dsl_file);
         if(dsc_player!=null && !boc_playerstate)
         {
            boc_playerstate=true;
            // Disables all nine buttons except the clicked play button, which then serves as the
            // stop control.
            m_disablerecdelplay(dsp_btnplay);
            dsc_player.start();
            // Each playback gets its own Timer. The first tick runs without delay, then one runs
            // every 1000 ms.
            Timer dsl_timer=new Timer();
            dsc_playertimer=new c_playertimer(dsc_player,dsp_btnplay);
            dsl_timer.schedule(dsc_playertimer,0,1000);
            return ied_playerstate.IM_SUCCESS;
         }
         else
         {
            return ied_playerstate.IM_ERR_PLAY;
         }
      }
   }
   /**
    * Clears the flag and asks the current player to stop. The task is not cancelled here: it keeps
    * ticking until it sees the player stopped, then clears the label and resets the button itself.
    * The buttons are re-enabled immediately, even when no player exists.
    */
   private void m_stopplaying()
   {
      if(boc_playerstate)
      {
         boc_playerstate=false;
      }
      if(dsc_player!=null)
      {
         dsc_player.m_stopplaying();
         dsc_playertimer=null;
      }
      m_enablerecdelplay();
   }

   /**
    * Per-second countdown for one recording, starting at 15. Each tick shows the recording text
    * with the remaining seconds and counts down. At zero or below the task cancels itself, stops
    * the recorder and resets the flag, label, stop button and buttons. Traced: ticks at 0 s to 14
    * s show 15 down to 1, and the tick at 15 s ends the recording.
    */
   private class c_recordingtimer extends TimerTask
   {
      private int imc_time=15;
      private final c_audiohandler.c_recorder dsc_recorder;
      public c_recordingtimer(c_audiohandler.c_recorder dsp_recorder)
      {
         dsc_recorder=dsp_recorder;
      }
      @Override
      public void run()
      {
         // Uses <= so that a count set to 0 by m_settimer ends the recording on the very next
         // tick.
         if(imc_time<=0)
         {
            cancel();
            dsc_recorder.m_stoprecording();
            boc_recorderstate=false;
            lblRecordingPressStop.setText("");
            ds_btnstop.setVisible(false);
            m_enablerecdelplay();
         }
         else
         {
            // Post-decrement: the current value is formatted into the resource text first, then
            // lowered for the next tick.
            String str_temp=c_resourcemanager.get("hob.phone.core.resource.base", "recording", imc_time--);
            lblRecordingPressStop.setText(str_temp);
         }
      }
      /**
       * m_stoprecording uses this with 0, so the next tick, within about a second, stops the
       * recorder.
       */
      public void m_settimer(int imp_time)
      {
         imc_time=imp_time;
      }
   }

   /**
    * Latest recording task. m_stoprecording zeroes its countdown before dropping the reference.
    */
   private c_recordingtimer dsc_recordingtask=null;
   /**
    * Uses the same slot-to-file and folder rules as playback. The file is not checked for
    * existence, and the recorder simply gets the path. It returns false for an unknown slot, a
    * folder that cannot be created, a null recorder or while a recording is flagged. On true, the
    * stop button is visible, all nine buttons are disabled and the countdown task runs every
    * second.
    */
   private synchronized boolean m_recordmessage(int imp_msg)
   {
      String str_file;
      switch(imp_msg)
      {
      case 1:
         str_file=c_resourcemanager.get("hob.phone.core.resource.base", "call_msg1");
         break;
      case 2:
         str_file=c_resourcemanager.get("hob.phone.core.resource.base", "call_msg2");
         break;
      case 3:
         str_file=c_resourcemanager.get("hob.phone.core.resource.base", "call_msg3");
         break;
      default:
         str_file=null;
      }
      if(str_file==null){
         return false;
      }
      String str_folder=String.format("%s%s%s", CHM.m_OurHome,File.separator,"hobphone");
      File ds_folder=new File(str_folder);
      if(!ds_folder.exists()){
         if(!ds_folder.mkdirs())
         {
            return false;
         }
      }
      File dsl_file=new File(ds_folder,str_file);
      c_audiohandler.c_recorder dsl_recorder=c_audiohandler.c_recorder.m_getinstance(c_manager.m_internalaudioformat(), dsl_file);
      if(dsl_recorder!=null && !boc_recorderstate)
      {
         boc_recorderstate=true;
         ds_btnstop.setVisible(true);
         // Unlike playback, no button stays enabled; the separate stop button is the only way to
         // end early.
         m_disablerecdelplay();
         dsl_recorder.start();
         Timer dsl_timer=new Timer();
         dsc_recordingtask=new c_recordingtimer(dsl_recorder);
         dsl_timer.schedule(dsc_recordingtask,0,1000);
         return true;
      }
      else
      {
         return false;
      }
   }
   /**
    * Disables every record, delete and play button so no other file operation can start meanwhile.
    */
   private void m_disablerecdelplay()
   {
      dsc_btndelete1.setEnabled(false);
      dsc_btndelete2.setEnabled(false);
      dsc_btndelete3.setEnabled(false);
      dsc_btnplay1.setEnabled(false);
      dsc_btnplay2.setEnabled(false);
      dsc_btnplay3.setEnabled(false);
      dsc_btnrecord1.setEnabled(false);
      dsc_btnrecord2.setEnabled(false);
      dsc_btnrecord3.setEnabled(false);
   }
   /**
    * Disables all nine buttons, then enables only the given one. Playback uses this so its own
    * play button can act as stop.
    */
   private void m_disablerecdelplay(JButton dsl_enabled)
   {
      m_disablerecdelplay();
      dsl_enabled.setEnabled(true);

   }
   /**
    * Restores all nine buttons. It is called when a playback or recording ends, whether by its
    * task or by an explicit stop.
    */
   private void m_enablerecdelplay()
   {
      dsc_btndelete1.setEnabled(true);
      dsc_btndelete2.setEnabled(true);
      dsc_btndelete3.setEnabled(true);
      dsc_btnplay1.setEnabled(true);
      dsc_btnplay2.setEnabled(true);
      dsc_btnplay3.setEnabled(true);
      dsc_btnrecord1.setEnabled(true);
      dsc_btnrecord2.setEnabled(true);
      dsc_btnrecord3.setEnabled(true);
   }

   /**
    * Clears the flag and zeroes the countdown, so the task's next tick stops the recorder, hides
    * the stop button and clears the label. The buttons are re-enabled at once, up to about a
    * second before the recorder itself is stopped by that tick.
    */
   private void m_stoprecording()
   {
      if(boc_recorderstate)
      {
         boc_recorderstate=false;
      }
      if(dsc_recordingtask!=null)
      {
         dsc_recordingtask.m_settimer(0);
         dsc_recordingtask=null;
      }
      m_enablerecdelplay();
   }
   /**
    * Engine that supplies and receives the settings. When it is null, m_savestate still builds a
    * new config but pushes nothing.
    */
   private ca_phonemanager      dsc_phoneengine;
   /**
    * Config last read by m_loadstate or built by m_savestate. m_savestate reads its 16 kHz value
    * before replacing it.
    */
   private c_settingsconfig     dsc_configsettings;
   private JCheckBox chckbx16000;

   /**
    * Builds the widgets through the private constructor, then attaches the engine. Settings are
    * loaded only later, in m_display.
    */
   public c_syssettings(ca_phonemanager ds_phoneengine)
   {
      this();
      dsc_phoneengine=ds_phoneengine;
   }
   /**
    * Clears the hover description when the pointer leaves a control.
    */
   protected void m_resetinfolabel()
   {
      textinfo.setText("");
   }
   /**
    * Looks the tag up in the base resource bundle and shows the text in the info area.
    */
   private void m_setinfolabel(String str_tag)
   {
      textinfo.setText(c_resourcemanager.get("hob.phone.core.resource.base", str_tag));
   }
   /**
    * Loads before showing, so every opening reflects the current config and discards edits left by
    * an earlier Cancel.
    */
   public void m_display()
   {
      m_loadstate();
      this.setVisible(true);
   }
   private void m_hide()
   {
      this.setVisible(false);
   }
   /**
    * Collects every widget into a new c_settingsconfig and pushes it to the engine. When the 16
    * kHz choice changed, it also offers a restart.
    */
   private void m_savestate()
   {
      boolean bol_16kchanged=false;
      int iml_quality=comboBoxQuality.getSelectedIndex();
      c_settingsconfig.ied_quality iel_quality;
      // Maps the combo index to the quality enum, from 0 lowest to 4 highest. An index of -1 (no
      // selection) or any other value falls back to mid.
      switch(iml_quality)
      {
      case 0:
         iel_quality=c_settingsconfig.ied_quality.IM_LOWEST;
         break;
      case 1:
         iel_quality=c_settingsconfig.ied_quality.IM_LOW;
         break;
      case 2:
         iel_quality=c_settingsconfig.ied_quality.IM_MID;
         break;
      case 3:
         iel_quality=c_settingsconfig.ied_quality.IM_HIGH;
         break;
      case 4:
         iel_quality=c_settingsconfig.ied_quality.IM_HIGHEST;
         break;
      default:
         iel_quality=c_settingsconfig.ied_quality.IM_MID;
         break;
      }
      // True when the stored and the selected 16 kHz values differ, in either direction. The
      // comparison must run before dsc_configsettings is replaced below.
      if((dsc_configsettings.m_16k() && !chckbx16000.isSelected())||(!dsc_configsettings.m_16k() && chckbx16000.isSelected()))
      {
         bol_16kchanged=true;
      }
      // The new config object is built from every widget. The storage argument is the negation of
      // the local radio button, and the jitter value is read from the spinner model.
      dsc_configsettings=new c_settingsconfig(chckbxPCMU.isSelected(),chckbxPCMA.isSelected(),chckbxgsm.isSelected(),chckbx16000.isSelected(),chckbxSpeexWB.isSelected(),chckbxSpeexNB.isSelected(),chckbxVBR.isSelected(),iel_quality,chckbxOpusNB.isSelected(),chckbxOpusWB.isSelected(),dsc_chckbxEnableRecordedMessage_1.isSelected(),dsc_chckbxEnableRecordedMessage_2.isSelected(),dsc_chckbxEnableRecordedMessage_3.isSelected(),!dsc_rdbtnlocal.isSelected(),dsc_chkrules.isSelected(),dsc_chksimple.isSelected(),dsc_chknumbersearch.isSelected(),m_get_jitterbufferms());

      // Passes the model's own rule list into the new config.
      dsc_configsettings.m_setrules(dsc_rulesmodel.m_getrules());
      if(null != dsc_phoneengine)
      {
         // The steps run in this order: store the config, apply codecs, set AEC, set the jitter
         // buffer through a static call, save audio settings, offer a restart if 16 kHz changed,
         // then reconfigure the GUI. A c_phoneexception from any step skips the steps after it and
         // is logged at level 900.
         try
         {
            dsc_phoneengine.m_save_configsettings(dsc_configsettings);
            dsc_phoneengine.m_enablecodecs(dsc_configsettings);
            dsc_phoneengine.enable_aec(chckbxAEC.isSelected());
            ca_phonemanager.m_set_jitterbuffer_ms(m_get_jitterbufferms());
            dsc_phoneengine.m_save_audiosettings();

            if(bol_16kchanged)
            {
               m_restartprompt();
            }

            dsc_phoneengine.get_gui().m_reconfiguregui();
         }
         catch (c_phoneexception e)
         {
            c_debug.m_writetolog(900,"Error while saving Audio settings"+e.getCause().getLocalizedMessage());
         }
      }
   }
   /**
    * Yes asks the engine to restart the phone; No or closing the dialog leaves everything running.
    */
   private void m_restartprompt()
   {
      int im_result=JOptionPane.showConfirmDialog(this, c_resourcemanager.get("hob.phone.core.resource.base", "restart_prompt"), c_resourcemanager.get("hob.phone.core.resource.base", "restart_prompt_title"), JOptionPane.YES_NO_OPTION);
      switch(im_result)
      {
      case JOptionPane.YES_OPTION:
         dsc_phoneengine.m_restartphone();
         break;
      case JOptionPane.NO_OPTION:
         break;
      default:
      }
   }

   /**
    * Modal error box over this dialog, used for record and play failures.
    */
   private void m_errorprompt(String strp_message,String strp_title)
   {
      JOptionPane.showMessageDialog(this, strp_message, strp_title, JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Fetches the current config from the engine when one is set, then copies each value into its
    * widget. AEC comes from c_manager's audio configuration instead; if that throws
    * c_audioexception, the trace is printed and the AEC box keeps its previous state.
    */
   private void m_loadstate()
   {
      if(null != dsc_phoneengine)
      {
         dsc_configsettings=dsc_phoneengine.m_get_settingsconfig();
      }
      try {
         this.chckbxAEC.setSelected(c_manager.get_instance().get_audioconfiguration().use_aec());
      } catch (c_audioexception e) {
         e.printStackTrace();
      }
      chckbxPCMA.setSelected(dsc_configsettings.m_pcma());
      chckbxPCMU.setSelected(dsc_configsettings.m_pcmu());
      chckbxgsm.setSelected(dsc_configsettings.m_gsm());
      chckbx16000.setSelected(dsc_configsettings.m_16k());
      chckbxSpeexNB.setSelected(dsc_configsettings.m_speexnb());
      chckbxSpeexWB.setSelected(dsc_configsettings.m_speexwb());
      chckbxVBR.setSelected(dsc_configsettings.m_speexvbr());

      // Reverse of the mapping in m_savestate; for example, IM_HIGH selects index 3, the speexhigh
      // entry.
      c_settingsconfig.ied_quality iel_quality=dsc_configsettings.m_speexquality();
      switch(iel_quality)
      {
      case IM_HIGH:
         comboBoxQuality.setSelectedIndex(3);
         break;
      case IM_HIGHEST:
         comboBoxQuality.setSelectedIndex(4);
         break;
      case IM_LOW:
         comboBoxQuality.setSelectedIndex(1);
         break;
      case IM_LOWEST:
         comboBoxQuality.setSelectedIndex(0);
         break;
      case IM_MID:
         comboBoxQuality.setSelectedIndex(2);
         break;
      default:
         break;
      }

      dsc_chckbxEnableRecordedMessage_1.setSelected(dsc_configsettings.m_recmsg1());
      dsc_chckbxEnableRecordedMessage_2.setSelected(dsc_configsettings.m_recmsg2());
      dsc_chckbxEnableRecordedMessage_3.setSelected(dsc_configsettings.m_recmsg3());
      dsc_rdbtnlocal.setSelected(dsc_configsettings.m_localstore());
      dsc_chksimple.setSelected(dsc_configsettings.m_simplemode());
      dsc_chkrules.setSelected(dsc_configsettings.m_dialplan());
      dsc_chknumbersearch.setSelected(dsc_configsettings.m_cacheab());
      // Copies the stored rules into the table model. The structure event keeps the existing
      // columns and the line editor because automatic column creation is off.
      dsc_rulesmodel.m_setrules(dsc_configsettings.m_getrules());
      // Shows the stored jitter value in the spinner.
      m_set_jitterbufferms(dsc_configsettings.m_get_jitterms_value());
   }
   /**
    * Reports the current checkbox state, including changes not yet saved. Slots other than 1 to 3
    * give false.
    */
   public boolean m_isrecordedmessageenabled(int imp_msg)
   {
      switch(imp_msg)
      {
      case 1:
         return dsc_chckbxEnableRecordedMessage_1.isSelected();
      case 2:
         return dsc_chckbxEnableRecordedMessage_2.isSelected();
      case 3:
         return dsc_chckbxEnableRecordedMessage_3.isSelected();
      default:
         return false;
      }
   }

   /**
    * Reads the spinner model's current number as an int in milliseconds.
    */
   private int m_get_jitterbufferms()
   {
      return ds_jitterbuffer.getNumber().intValue();
   }
   /**
    * Puts the value into the spinner model, which updates the spinner shown on the advanced tab.
    */
   private void m_set_jitterbufferms(int imp_ms)
   {
      ds_jitterbuffer.setValue(imp_ms);
   }
}
