/*
 * Builds a Swing window that designs a feed network for two in-phase CB antennas and prints the
 * results into three read-only text tabs. The constructor assembles the input panels and the tabs.
 * The Calculate button runs calculate, which reads every field through parse and picks a
 * self-impedance from the selected mode. It then optionally adds a mutual impedance computed from
 * the Si/Ci series, and derives cancellation, L-network, feed-line and array figures from the
 * resulting active impedance. Each run fills three new StringBuilders through line, section and kv
 * and then replaces the text of all three tabs, so no result carries over between runs.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Three feed network options for phased array CB antenna systems on vehicles:
 *
 *   Q-Match Harness       -- RG-59 75 ohm, lambda/4 transformers, center T
 *   Wilkinson Splitter    -- 50 ohm throughout, lambda/4, isolated ports
 *   Laport Bridge         -- full mutual coupling compensation, 90 deg lines
 *
 * Antenna self-impedance options:
 *   Assume 50 ohm         -- standard manufacturer specification
 *   User measured         -- enter R and X from a VNA measurement
 *   Calculated            -- Kraus (1950) / King (1956) induced-EMF method
 */
public class KE7VYL_TruckerHarness extends JFrame {

    /**
     * Inputs read by calculate on every run; parse turns bad text into a NumberFormatException
     * naming the field. The starting text comes from tf.
     */
    private JTextField freqField;
    private JTextField spacingField;
    private JTextField velFactorField;
    /**
     * Read only when rbKrausKing is selected; updateFieldStates disables it otherwise but keeps
     * its text.
     */
    private JTextField antLengthField;   // physical length in wavelengths for Kraus/King mode
    /**
     * Impedance mode group; calculate tests rbMeasured first, then rbKrausKing, and treats
     * anything else as the assumed 50 + j0 case.
     */
    private JRadioButton rbAssume50;
    private JRadioButton rbMeasured;
    private JRadioButton rbKrausKing;
    /**
     * Enabled only in Measured mode by updateFieldStates, and read by calculate only in that mode.
     */
    private JTextField measRField;
    private JTextField measXField;
    private JLabel measRLabel;
    private JLabel measXLabel;
    private JLabel antLengthLabel;
    /**
     * When cleared, calculate leaves R12 and X12 at zero, so the active impedance equals the
     * self-impedance.
     */
    private JCheckBox mutualCouplingCheck;
    /**
     * Feed mode group; calculate tests rbQMatch, then rbWilkinson, and prints the Laport bridge
     * for any other state.
     */
    private JRadioButton rbQMatch;
    private JRadioButton rbWilkinson;
    private JRadioButton rbLaport;
    /**
     * One result area per tab, replaced whole on each Calculate and emptied by Clear All.
     */
    private JTextArea tabOut1;
    private JTextArea tabOut2;
    private JTextArea tabOut3;

    /**
     * Fixed decimal patterns for report values; F3 prints 27.185 as 27.185, and F1 prints 266.08
     * as 266.1.
     */
    private static final DecimalFormat F0 = new DecimalFormat("0");
    private static final DecimalFormat F1 = new DecimalFormat("0.0");
    private static final DecimalFormat F2 = new DecimalFormat("0.00");
    private static final DecimalFormat F3 = new DecimalFormat("0.000");
    private static final DecimalFormat F4 = new DecimalFormat("0.0000");

    // eta0 = sqrt(mu0/eps0) = free-space impedance = 376.730313 ohm
    private static final double ETA0 = 376.730313;
    // C_euler = Euler-Mascheroni constant
    private static final double EULER_MASCHERONI = 0.5772156649;

    /**
     * Palette shared by the panels, borders, buttons and the dark output areas.
     */
    private static final Color DARK_BLUE  = new Color(0x00, 0x33, 0x66);
    private static final Color MID_BLUE   = new Color(0x00, 0x66, 0xCC);
    private static final Color LIGHT_GRAY = new Color(245, 247, 250);
    private static final Color PANEL_BG   = new Color(230, 236, 245);
    private static final Color OUTPUT_BG  = new Color(20, 30, 45);
    private static final Color OUTPUT_FG  = new Color(180, 220, 255);

    /**
     * Child panels are built in a required order: buildSystemPanel must run before
     * buildImpedancePanel. The updateFieldStates call at the end of buildImpedancePanel uses
     * antLengthLabel and antLengthField, which would still be null if the order were swapped.
     */
    public KE7VYL_TruckerHarness() {
        super("N0CALL Trucker Harness Calculator  v1.0");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(1400, 720));
        setBackground(LIGHT_GRAY);
        setJMenuBar(buildMenuBar());

        JPanel root = new JPanel(new BorderLayout(8, 8));
        root.setBackground(LIGHT_GRAY);
        root.setBorder(new EmptyBorder(12, 12, 12, 12));
        root.add(buildTitlePanel(),    BorderLayout.NORTH);

        JPanel leftPanel = new JPanel(new BorderLayout(8, 8));
        leftPanel.setBackground(LIGHT_GRAY);
        leftPanel.setPreferredSize(new Dimension(620, 700));
        leftPanel.setMinimumSize(new Dimension(580, 600));
        JPanel controls = new JPanel();
        controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));
        controls.setBackground(LIGHT_GRAY);
        controls.add(buildSystemPanel());
        controls.add(Box.createVerticalStrut(6));
        controls.add(buildImpedancePanel());
        controls.add(Box.createVerticalStrut(6));
        controls.add(buildFeedNetworkPanel());
        controls.add(Box.createVerticalStrut(6));
        controls.add(buildButtonRow());
        // Placing the controls in NORTH keeps each panel at its preferred height instead of
        // stretching it to fill the column.
        leftPanel.add(controls, BorderLayout.NORTH);

        JTabbedPane tabs = buildTabbedOutput();
        // Inputs sit on the left and the output tabs on the right, with the divider set just past
        // the left panel's 620 pixel preferred width.
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, tabs);
        split.setDividerLocation(640);
        split.setDividerSize(6);
        // A resize weight of 0 gives all extra width from enlarging the window to the output tabs.
        split.setResizeWeight(0.0);
        split.setContinuousLayout(true);
        split.setBackground(LIGHT_GRAY);

        root.add(split, BorderLayout.CENTER);
        add(root);
        // pack sizes the frame from its children's preferred sizes, bounded below by the 1400x720
        // minimum. A null parent then centres the frame on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * A single Help menu whose only item opens the modal About dialog.
     */
    private JMenuBar buildMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.setBackground(DARK_BLUE);
        menuBar.setOpaque(true);
        menuBar.setBorder(new EmptyBorder(2, 4, 2, 4));

        JMenu helpMenu = new JMenu("Help");
        helpMenu.setForeground(Color.WHITE);
        helpMenu.setOpaque(true);
        helpMenu.setBackground(DARK_BLUE);
        helpMenu.setFont(new Font("SansSerif", Font.BOLD, 13));

        JMenuItem aboutItem = new JMenuItem("About  N0CALL Trucker Harness Calculator");
        aboutItem.setFont(new Font("SansSerif", Font.PLAIN, 13));
        aboutItem.setBackground(Color.WHITE);
        aboutItem.setForeground(DARK_BLUE);
        aboutItem.setOpaque(true);
        aboutItem.addActionListener(e -> showAbout());

        helpMenu.add(aboutItem);
        menuBar.add(helpMenu);
        return menuBar;
    }

    private void showAbout() {
        JOptionPane.showMessageDialog(this,
            "N0CALL Trucker Harness Calculator  v1.0\n\n" +
            "John Q. Sample\n" +
            "March 2026\n" +
            "sample-author.example\n\n" +
            "Dual CB antenna phased array feed network design.\n" +
            "Q-Match Harness  |  Wilkinson Splitter  |  Laport Bridge\n\n" +
            "Antenna impedance via assumed 50 ohm, VNA measurement,\n" +
            "or Kraus (1950) / King (1956) induced-EMF Si/Ci method.\n\n" +
            "Based on:\n" +
            "  E.A. Laport, Radio Antenna Engineering, McGraw-Hill, 1952\n" +
            "  J.D. Kraus, Antennas, McGraw-Hill, 1950\n" +
            "  R.W.P. King, The Theory of Linear Antennas, Harvard, 1956",
            "About N0CALL Trucker Harness Calculator",
            JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Dark title band with the program name on top and a subtitle listing the three feed modes and
     * three impedance modes.
     */
    private JPanel buildTitlePanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBackground(DARK_BLUE);
        p.setBorder(new EmptyBorder(10, 16, 10, 16));
        JLabel title = new JLabel("N0CALL Trucker Harness Calculator  v1.0");
        title.setFont(new Font("SansSerif", Font.BOLD, 16));
        title.setForeground(Color.WHITE);
        JLabel sub = new JLabel(
            "Q-Match Harness  |  Wilkinson Splitter  |  Laport Bridge     " +
            "Impedance: 50 ohm / Measured / Kraus-King induced-EMF");
        sub.setFont(new Font("SansSerif", Font.PLAIN, 11));
        sub.setForeground(new Color(180, 210, 255));
        p.add(title, BorderLayout.NORTH);
        p.add(sub,   BorderLayout.SOUTH);
        return p;
    }

    /**
     * Grid rows 0 to 3 hold frequency, spacing, velocity factor and element length. The
     * element-length label is stored in a field so that updateFieldStates can enable and disable
     * it with its text field.
     */
    private JPanel buildSystemPanel() {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBackground(PANEL_BG);
        p.setBorder(titledBorder(" System Parameters "));

        // The assignment inside each call stores the new field for calculate while adding it to
        // the row.
        addRow(p, 0, "Operating Frequency:",      freqField      = tf("27.185", 9), "MHz");
        addRow(p, 1, "Mirror-to-Mirror Spacing:",  spacingField   = tf("2.44",   9), "metres");
        addRow(p, 2, "Coax Velocity Factor:",       velFactorField = tf("0.66",   9), "(RG-58 / RG-59 ~0.66)");

        // Antenna element physical length -- used when Kraus/King method is selected
        antLengthLabel = lbl("Element Length (Kraus/King):");
        antLengthField = tf("0.625", 9);
        addRow(p, 3, antLengthLabel, antLengthField, "wavelengths  (e.g. 0.625 = 5/8 wave)");

        return p;
    }

    /**
     * Convenience overload that wraps plain label text in a styled JLabel.
     */
    private void addRow(JPanel p, int row, String labelText, JTextField field, String unit) {
        addRow(p, row, lbl(labelText), field, unit);
    }

    /**
     * Lays out a three-column row: the label in column 0, and the field in column 1 with
     * horizontal fill and weight 0.3 so it absorbs extra width. The italic unit text goes in
     * column 2.
     */
    private void addRow(JPanel p, int row, JLabel label, JTextField field, String unit) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = row; c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 4, 4, 8);
        p.add(label, c);
        c = new GridBagConstraints();
        c.gridx = 1; c.gridy = row; c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.3; c.insets = new Insets(4, 0, 4, 8);
        p.add(field, c);
        JLabel u = lbl(unit);
        u.setFont(new Font("SansSerif", Font.ITALIC, 12));
        u.setForeground(new Color(80, 100, 140));
        c = new GridBagConstraints();
        c.gridx = 2; c.gridy = row; c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(4, 0, 4, 4);
        p.add(u, c);
    }

    // -------------------------------------------------------------------------
    // Impedance panel
    // -------------------------------------------------------------------------
    private JPanel buildImpedancePanel() {
        // Stacks the three impedance radio buttons, the Measured R/X row, the mutual-coupling
        // checkbox and its note in one grid column. The grid is wrapped in an outer panel, and the
        // radios are wired to updateFieldStates.
        JPanel outer = new JPanel(new BorderLayout(6, 6));
        outer.setBackground(LIGHT_GRAY);

        JPanel p = new JPanel(new GridBagLayout());
        p.setBackground(PANEL_BG);
        p.setBorder(titledBorder(" Antenna Impedance Mode "));

        ButtonGroup impGroup = new ButtonGroup();
        // The escapes render the ohm sign and an em dash; Assume 50 is the only button created
        // selected.
        rbAssume50  = rb("Assume 50 + j0 \u03a9  (manufacturer specification)", true);
        rbMeasured  = rb("Measured  (enter R + jX below from VNA measurement)", false);
        rbKrausKing = rb("Calculate  \u2014  Kraus (1950) / King (1956) induced-EMF method", false);
        impGroup.add(rbAssume50);
        impGroup.add(rbMeasured);
        impGroup.add(rbKrausKing);

        GridBagConstraints c = new GridBagConstraints();
        // REMAINDER gives each added component a whole grid row; the same constraints object is
        // reused, with only gridy and insets changed.
        c.anchor = GridBagConstraints.WEST; c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(3, 8, 3, 8); c.gridy = 0; p.add(rbAssume50, c);
        c.gridy = 1; p.add(rbMeasured,  c);
        c.gridy = 2; p.add(rbKrausKing, c);

        // Measured R / X row
        JPanel mRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
        mRow.setBackground(PANEL_BG);
        // 78 and 22 ohm are only starting text and are used solely in Measured mode.
        measRLabel = lbl("  Measured R (ohm):"); measRField = tf("78.0", 7);
        measXLabel = lbl("  Measured X (ohm):"); measXField = tf("22.0", 7);
        JLabel xHint = lbl("  ( + = inductive )");
        xHint.setFont(new Font("SansSerif", Font.ITALIC, 11));
        xHint.setForeground(new Color(80, 100, 140));
        mRow.add(measRLabel); mRow.add(measRField);
        mRow.add(measXLabel); mRow.add(measXField);
        mRow.add(xHint);
        c.gridy = 3; p.add(mRow, c);

        // Mutual coupling checkbox
        mutualCouplingCheck = new JCheckBox(
            "Include mutual coupling  (Laport active impedance method)", true);
        mutualCouplingCheck.setFont(new Font("SansSerif", Font.BOLD, 12));
        mutualCouplingCheck.setForeground(DARK_BLUE);
        mutualCouplingCheck.setBackground(PANEL_BG);
        // The wider top inset separates the checkbox from the radios; the note row sets its own
        // inset next.
        c.gridy = 4; c.insets = new Insets(10, 8, 2, 8); p.add(mutualCouplingCheck, c);

        JLabel mutNote = lbl("   When OFF: Z12 = 0+j0. Antenna impedance per mode above (Assume 50 defaults to 50+j0).");
        mutNote.setFont(new Font("SansSerif", Font.ITALIC, 11));
        mutNote.setForeground(new Color(80, 100, 140));
        c.gridy = 5; c.insets = new Insets(0, 8, 6, 8); p.add(mutNote, c);

        outer.add(p, BorderLayout.CENTER);

        // All three radios get the listener, because selecting one through the ButtonGroup does
        // not fire an action on the button it deselects.
        ActionListener toggle = e -> updateFieldStates();
        rbAssume50.addActionListener(toggle);
        rbMeasured.addActionListener(toggle);
        rbKrausKing.addActionListener(toggle);
        // Syncs enablement with the initial Assume 50 selection, which disables both the R/X
        // inputs and the element-length inputs.
        updateFieldStates();
        return outer;
    }

    /**
     * Measured mode enables only the R/X widgets, Kraus/King mode enables only the element-length
     * widgets, and Assume 50 disables both. Disabling leaves the typed text in place.
     */
    private void updateFieldStates() {
        boolean showRX   = rbMeasured.isSelected();
        boolean showElem = rbKrausKing.isSelected();
        measRLabel.setEnabled(showRX);   measRField.setEnabled(showRX);
        measXLabel.setEnabled(showRX);   measXField.setEnabled(showRX);
        antLengthLabel.setEnabled(showElem); antLengthField.setEnabled(showElem);
    }

    // -------------------------------------------------------------------------
    // Feed network panel
    // -------------------------------------------------------------------------
    private JPanel buildFeedNetworkPanel() {
        // Feed-mode radios and a warning line sit in the centre, with the Calculate and Clear All
        // buttons stacked on the east side.
        JPanel p = new JPanel(new BorderLayout(12, 0));
        p.setBackground(PANEL_BG);
        p.setBorder(titledBorder(" Feed Network Mode "));

        JPanel radios = new JPanel(new GridBagLayout());
        radios.setBackground(PANEL_BG);
        ButtonGroup netGroup = new ButtonGroup();
        rbQMatch   = rb("Q-Match Harness  (odd \u03bb/4 multiples of 75\u03a9 RG-59, centre T-junction)", false);
        // Wilkinson is the default feed mode.
        rbWilkinson = rb("Wilkinson Power Splitter  (50\u03a9 throughout, isolated ports)  \u2190 recommended", true);
        rbLaport   = rb("Laport Bridge  (full mutual coupling compensation + 90\u00b0 lines)", false);
        netGroup.add(rbQMatch); netGroup.add(rbWilkinson); netGroup.add(rbLaport);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST; c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(4, 4, 4, 8);
        c.fill = GridBagConstraints.HORIZONTAL; c.weightx = 1.0;
        c.gridy = 0; radios.add(rbQMatch,    c);
        c.gridy = 1; radios.add(rbWilkinson, c);
        c.gridy = 2; radios.add(rbLaport,    c);
        JLabel warn = lbl("  \u26a0  Q-Match: outer conductor is ACTIVE. Do NOT add choke balun \u2014 destroys transformation.");
        warn.setFont(new Font("SansSerif", Font.ITALIC, 11));
        warn.setForeground(new Color(180, 60, 0));
        c.gridy = 3; c.insets = new Insets(4, 4, 2, 8); radios.add(warn, c);

        JPanel rightBtns = new JPanel(new GridBagLayout());
        rightBtns.setBackground(PANEL_BG);
        rightBtns.setBorder(new EmptyBorder(4, 8, 4, 8));
        JButton calcBtn  = btn("  Calculate  ", MID_BLUE, DARK_BLUE);
        JButton clearBtn = btn("  Clear All  ", MID_BLUE, DARK_BLUE);
        // calculate runs on the event thread from the button's action.
        calcBtn.addActionListener(e -> calculate());
        // The lambda reads the tabOut fields at click time; buildTabbedOutput assigns them later
        // in the constructor, before the window is shown.
        clearBtn.addActionListener(e -> {
            tabOut1.setText(""); tabOut2.setText(""); tabOut3.setText("");
        });
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(6, 0, 6, 0);
        c.gridx = 0; c.gridy = 0; rightBtns.add(calcBtn,  c);
        c.gridy = 1; rightBtns.add(clearBtn, c);

        p.add(radios,    BorderLayout.CENTER);
        p.add(rightBtns, BorderLayout.EAST);
        return p;
    }

    /**
     * An empty panel with zero preferred size; inside the NORTH-placed control column it therefore
     * gets no height.
     */
    private JPanel buildButtonRow() {
        JPanel p = new JPanel();
        p.setBackground(MID_BLUE);
        p.setPreferredSize(new Dimension(0, 0));
        return p;
    }

    // -------------------------------------------------------------------------
    // Output tabs
    // -------------------------------------------------------------------------
    private JTabbedPane buildTabbedOutput() {
        // Creates the three output areas with placeholder text and wraps each in a scroll pane as
        // one tab.
        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(new Font("SansSerif", Font.BOLD, 12));
        tabs.setPreferredSize(new Dimension(820, 700));
        tabs.setMinimumSize(new Dimension(400, 400));
        tabOut1 = outputArea("  Tab 1: System parameters and impedance results will appear here.\n");
        tabOut2 = outputArea("  Tab 2: Feed network design will appear here.\n");
        tabOut3 = outputArea("  Tab 3: Component summary and array performance will appear here.\n");
        tabs.addTab("  System & Impedance  ", scroll(tabOut1));
        tabs.addTab("  Feed Network  ",       scroll(tabOut2));
        tabs.addTab("  Components & Array  ", scroll(tabOut3));
        return tabs;
    }

    /**
     * Monospaced text keeps the padded columns written by kv aligned. The areas are read-only, so
     * only calculate and Clear All change them.
     */
    private JTextArea outputArea(String initial) {
        JTextArea a = new JTextArea();
        a.setFont(new Font("Monospaced", Font.PLAIN, 12));
        a.setBackground(OUTPUT_BG); a.setForeground(OUTPUT_FG);
        a.setCaretColor(Color.WHITE);
        a.setEditable(false); a.setText(initial);
        return a;
    }

    private JScrollPane scroll(JTextArea a) {
        JScrollPane sp = new JScrollPane(a);
        sp.setBorder(new LineBorder(new Color(60, 80, 120), 1));
        // Makes each scroll-arrow or wheel unit move 14 pixels.
        sp.getVerticalScrollBar().setUnitIncrement(14);
        return sp;
    }

    // -------------------------------------------------------------------------
    // Calculate
    // -------------------------------------------------------------------------
    private void calculate() {
        // Every report goes into its own buffer, and the tabs are written only at the end. All
        // parse calls happen before the first report line, so on bad input the catch leaves tab 1
        // holding just the error and tabs 2 and 3 empty.
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        StringBuilder sb3 = new StringBuilder();

        try {
            double freqMHz = parse(freqField, "Frequency");
            double spacing = parse(spacingField, "Spacing");
            double vf      = parse(velFactorField, "Velocity factor");

            double freqHz  = freqMHz * 1e6;
            // With c = 3e8 m/s, 27.185 MHz gives lambda of about 11.0355 m, and the 2.44 m spacing
            // gives a ratio of about 0.2211. A frequency of 0 raises no exception: lambda becomes
            // infinite and ratio and k become 0.
            double lambda  = 3.0e8 / freqHz;
            double ratio   = spacing / lambda;
            // About 0.5694 rad/m at the default frequency.
            double k       = 2.0 * Math.PI / lambda;   // free-space wave number

            // ------------------------------------------------------------------
            // Step 1: Antenna self-impedance
            // Three options: assumed 50, user-measured, or Kraus/King calculated.
            // ------------------------------------------------------------------
            double R11, X11;
            String impSrc;

            // Measured mode wins if selected, then Kraus/King, and otherwise the fixed 50 + j0.
            if (rbMeasured.isSelected()) {
                R11 = parse(measRField, "Measured R");
                X11 = parse(measXField, "Measured X");
                impSrc = "User-measured (VNA)";

            } else if (rbKrausKing.isSelected()) {
                // Element length is given in wavelengths, so h scales with frequency.
                double elemLen = parse(antLengthField, "Element length");
                // h is the dipole half-length: the element is the monopole half of that dipole,
                // so h is elemLen wavelengths. The default 0.625 at 27.185 MHz gives h of about
                // 6.897 m, so k*h is about 3.927 rad and k*2h about 7.854 rad.
                double h       = elemLen * lambda;

                // Induced-EMF dipole impedance, halved for the single element
                double[] radZX = krausKingDipole(k * h, k * (2.0 * h), k, 0.001);
                R11    = radZX[0] / 2.0;
                X11    = radZX[1] / 2.0;
                impSrc = "Kraus (1950) / King (1956) induced-EMF, element = "
                         + F4.format(elemLen) + " wavelengths";

            } else {
                // Default: assume 50 + j0
                R11    = 50.0;
                X11    = 0.0;
                impSrc = "Assumed 50 + j0 ohm (manufacturer specification)";
            }

            // Read once per run; both Step 2 and the Tab 1 mutual-impedance section follow this
            // flag.
            boolean withMutual = mutualCouplingCheck.isSelected();

            // ------------------------------------------------------------------
            // Step 2: Mutual impedance
            // When mutual coupling is DISABLED, R12 = X12 = 0 (isolated antennas).
            // When ENABLED, compute via Laport (Brown) equations.
            // ------------------------------------------------------------------
            double R12 = 0.0, X12 = 0.0;

            if (withMutual) {
                // With the defaults, theta is 2 pi times 0.2211, about 1.389 rad, and 2 theta is
                // about 2.778; both are below 8, so the Taylor branch of cosineIntegral is used. A
                // spacing of zero or less makes theta zero or negative, where cosineIntegral
                // returns negative infinity and R12 comes out non-finite.
                double theta = 2.0 * Math.PI * ratio;
                R12 = mutualResistance(theta);
                X12 = mutualReactance(theta);
            }

            // ------------------------------------------------------------------
            // Step 3: Active impedances
            // Broadside firing: both elements in phase, I2/I1 = 1 @ 0 deg.
            // ------------------------------------------------------------------
            double Ra = R11 + R12;   // Ract = R11 + R12
            double Xa = X11 + X12;   // Xact = X11 + X12

            // ------------------------------------------------------------------
            // Step 4: Series reactance cancellation
            // ------------------------------------------------------------------
            double C1_pF = Double.NaN, L1_nH = Double.NaN;
            // Reactance within 0.1 ohm is left alone. Positive Xa gets a series capacitor of
            // reactance abs(Xa), C = 1/(2 pi f abs(Xa)), and negative Xa gets an inductor L =
            // abs(Xa)/(2 pi f). Measured mode with mutual coupling off gives Xa = 22 and about
            // 266.1 pF. At most one of C1_pF and L1_nH is set, and later sections choose between
            // them with isNaN.
            if (Math.abs(Xa) > 0.1) {
                if (Xa > 0) {
                    C1_pF = 1e12 / (2.0 * Math.PI * freqHz * Math.abs(Xa));
                } else {
                    L1_nH = Math.abs(Xa) * 1e9 / (2.0 * Math.PI * freqHz);
                }
            }

            // ------------------------------------------------------------------
            // Step 5: L-network
            // ------------------------------------------------------------------
            double lnetQ = 0, C2_pF = 0, XC2 = 0, L2_nH = 0, XL2 = 0;
            // Within 0.5 ohm of 50 the network is skipped and lnetQ stays 0. Later sections test
            // lnetQ against 0.01 instead of Ra. The two agree because an active network always has
            // Q of at least 0.1 (Ra = 50.5 gives exactly 0.1).
            if (Math.abs(Ra - 50.0) > 0.5) {
                // Q = sqrt(Rhi/Rlo - 1), the shunt reactance is Rhi/Q and the series reactance is
                // Q*Rlo. For Ra = 78: Q is about 0.748, XC2 about 104.2 ohm and XL2 about 37.4
                // ohm, which gives C2 about 56.2 pF and L2 about 219.1 nH at 27.185 MHz.
                double Rlo = Math.min(50.0, Ra);
                double Rhi = Math.max(50.0, Ra);
                lnetQ = Math.sqrt(Rhi / Rlo - 1.0);
                XC2   = Rhi / lnetQ;
                XL2   = lnetQ * Rlo;
                C2_pF = 1e12 / (2.0 * Math.PI * freqHz * XC2);
                L2_nH = XL2 * 1e9 / (2.0 * Math.PI * freqHz);
            }

            // ------------------------------------------------------------------
            // Step 6: Feed network design
            // In Q-Match mode, both elements are identical (Ra, Xa).
            // ------------------------------------------------------------------
            double L4_m  = lambda / 4.0 * vf;
            // Quarter-wave 75 ohm transformer on the real part only. Ra = 50 gives Zin 112.5, two
            // arms in parallel 56.25 and SWR 1.125. Ra = 78 gives 72.12 and 36.06, with SWR about
            // 1.39, or about 1.44 with one arm alone.
            double Zin   = (75.0 * 75.0) / Ra;
            double Zpar  = Zin / 2.0;
            double swrN  = swr(Zpar, 50.0);
            double swrD  = swr(Zin,  50.0);
            // 50 * sqrt(2), about 70.71 ohm, the arm impedance printed for the Wilkinson mode.
            double wilkArmZ = 50.0 * Math.sqrt(2.0);
            // AF = 2*cos(pi*ratio*cos(theta)); broadside is theta = 90 deg from the array axis,
            // where both paths are equal, so AF is 2 and gain about 6.02 dB at any spacing.
            double AF        = 2.0 * Math.cos(Math.PI * ratio * Math.cos(Math.PI / 2.0));
            // Math.cos(PI/2) returns about 6e-17 rather than 0, so AF is 2 to rounding. The gain
            // is 20*log10(2), about 6.02 dB, for any spacing.
            double gain_dB   = 20.0 * Math.log10(Math.abs(AF));

            // Rules are 66 characters after a two-space indent, framing each tab's header and
            // footer.
            String bar = "  " + "-".repeat(66);
            String eq = "  " + "=".repeat(66);

            // =================================================================
            // TAB 1: System parameters and antenna impedance
            // =================================================================
            line(sb1, eq);
            line(sb1, "  N0CALL TRUCKER HARNESS CALCULATOR  v1.0");
            line(sb1, "  John Q. Sample  |  March 2026  |  sample-author.example");
            line(sb1, eq);

            // Tab 1 echoes the inputs and the derived wavelength values in the same units used
            // above.
            section(sb1, "1. PHYSICAL PARAMETERS");
            kv(sb1, "Frequency",               F3.format(freqMHz) + " MHz");
            kv(sb1, "Free-space wavelength",   F3.format(lambda)  + " m");
            kv(sb1, "Mirror-to-mirror spacing",F3.format(spacing) + " m");
            kv(sb1, "Spacing in wavelengths",  F4.format(ratio)   + " lambda");
            kv(sb1, "Coax velocity factor",    F3.format(vf));
            kv(sb1, "lambda/4 physical length",F3.format(L4_m)    + " m");

            section(sb1, "2. ANTENNA SELF-IMPEDANCE");
            kv(sb1, "Source",       impSrc);
            kv(sb1, "R11",          F2.format(R11) + " ohm");
            // A reactance of exactly zero is labelled inductive, because the test is X11 >= 0.
            kv(sb1, "X11",          F2.format(X11) + " ohm  (" + (X11>=0?"inductive":"capacitive") + ")");
            kv(sb1, "Z11",          F2.format(R11) + " + j" + F2.format(X11) + " ohm");

            section(sb1, "3. MUTUAL IMPEDANCE  (d = " + F4.format(ratio) + " lambda)");
            // Mirrors Step 2: the Z12 lines appear only when mutual coupling was computed.
            if (withMutual) {
                kv(sb1, "Method",  "Laport / Brown induced-EMF approximation");
                kv(sb1, "R12",     F2.format(R12) + " ohm");
                kv(sb1, "X12",     F2.format(X12) + " ohm");
                kv(sb1, "Z12",     F2.format(R12) + " + j" + F2.format(X12) + " ohm");
            } else {
                kv(sb1, "Status",  "MUTUAL COUPLING DISABLED  --  Z12 = 0 + j0 ohm");
            }

            section(sb1, "4. ACTIVE IMPEDANCES  (broadside, I2/I1 = 1 @ 0 deg)");
            // Only the real and imaginary sums from Step 3 are shown, since the current ratio is
            // fixed at 1.
            kv(sb1, "Zact = Z11 + (I2/I1) * Z12", F2.format(Ra) + " + j" + F2.format(Xa) + " ohm");
            kv(sb1, "Both elements", "identical (symmetric broadside)");

            line(sb1, bar);
            line(sb1, "  Tip: for best accuracy measure active impedance on the actual truck.");
            line(sb1, "  Terminate one antenna in 50 ohm, measure the other with a VNA,");
            line(sb1, "  then enter the result using Measured mode above.");
            line(sb1, eq);

            // =================================================================
            // TAB 2: Feed network
            // =================================================================
            line(sb2, eq);
            line(sb2, "  N0CALL TRUCKER HARNESS CALCULATOR  v1.0  --  FEED NETWORK");
            line(sb2, eq);

            section(sb2, "5. SERIES REACTANCE CANCELLATION");
            // Uses the same 0.1 ohm threshold as Step 4. When the reactance is larger and C1_pF is
            // NaN, L1_nH must be the one that was set.
            if (Math.abs(Xa) <= 0.1) {
                kv(sb2, "Active reactance", "Negligible -- no cancellation required");
            } else if (!Double.isNaN(C1_pF)) {
                kv(sb2, "Active reactance",      "+" + F2.format(Xa) + " ohm (inductive)");
                kv(sb2, "Series capacitor C1",   F1.format(C1_pF) + " pF");
                kv(sb2, "After cancellation",    F2.format(Ra)    + " + j0 ohm");
            } else {
                kv(sb2, "Active reactance",      F2.format(Xa) + " ohm (capacitive)");
                kv(sb2, "Series inductor L1",    F1.format(L1_nH) + " nH");
                kv(sb2, "After cancellation",    F2.format(Ra)    + " + j0 ohm");
            }

            section(sb2, "6. L-NETWORK  (50 ohm <-> " + F1.format(Ra) + " ohm)");
            // Tests lnetQ, not Ra; see the note on the step 5 threshold.
            if (lnetQ < 0.01) {
                kv(sb2, "Status", "Not required  --  Ract approx 50 ohm");
            } else {
                kv(sb2, "Network Q",          F3.format(lnetQ));
                kv(sb2, "Shunt cap C2",       F1.format(C2_pF) + " pF  (Xc = " + F2.format(XC2) + " ohm)");
                kv(sb2, "Series ind L2",      F1.format(L2_nH) + " nH  (XL = " + F2.format(XL2) + " ohm)");
            }

            section(sb2, "7. FEED NETWORK DESIGN");

            // Q-Match output is the only mode whose SWR figures are computed, from swrN and swrD.
            if (rbQMatch.isSelected()) {
                line(sb2, "  Mode: Q-MATCH HARNESS  (RG-59, 75 ohm)");
                line(sb2, "");
                line(sb2, "  Zin = Z0^2 / Zant = 75^2 / " + F2.format(Ra) + " = " + F2.format(Zin) + " ohm  (per arm)");
                line(sb2, "  Two arms in parallel: " + F2.format(Zpar) + " ohm");
                line(sb2, "");
                line(sb2, "  IMPORTANT: outer conductor is ACTIVE -- carries the standing wave");
                line(sb2, "  current that performs the impedance transformation.");
                line(sb2, "  Do NOT add a choke balun -- it destroys the transformation.");
                line(sb2, "");
                line(sb2, "  Valid cable lengths  (ODD lambda/4 multiples ONLY):");
                line(sb2, "  Even multiples = half-wave repeater = no transformation.");
                // n takes 1, 3 and 5, giving about 1.821, 5.463 and 9.104 m with the defaults.
                for (int n = 1; n <= 5; n += 2) {
                    String note = (n == 1) ? "  <- minimum" : (n == 3 ? "  <- typical trucker length" : "");
                    line(sb2, "    n=" + n + "  " + n + " x lambda/4 = " + F3.format(n * L4_m) + " m" + note);
                }
                line(sb2, "");
                kv(sb2, "Normal operation SWR",              F2.format(swrN) + " : 1");
                kv(sb2, "One antenna disconnected SWR",      F2.format(swrD) + " : 1");
                kv(sb2, "  (single arm presents)",           F2.format(Zin) + " ohm to radio");

            } else if (rbWilkinson.isSelected()) {
                line(sb2, "  Mode: WILKINSON POWER SPLITTER  (50 ohm throughout)");
                line(sb2, "");
                line(sb2, "  TX ---[lambda/4, " + F1.format(wilkArmZ) + " ohm]--- Port 1 --- matching block ---> Ant 1");
                line(sb2, "      \\--[lambda/4, " + F1.format(wilkArmZ) + " ohm]--- Port 2 --- matching block ---> Ant 2");
                line(sb2, "             [Riso = 100 ohm across ports]");
                line(sb2, "");
                kv(sb2, "Arm impedance",       F2.format(wilkArmZ) + " ohm  (~75 ohm RG-59 acceptable approx.)");
                kv(sb2, "Arm physical length", F3.format(L4_m) + " m  (vf = " + F2.format(vf) + ")");
                kv(sb2, "Isolation resistor",  "100 ohm  (non-inductive, 1W)");
                kv(sb2, "Harness to mirrors",  "EQUAL LENGTH  --  critical for phase balance");
                line(sb2, "");
                kv(sb2, "Normal operation SWR",              "1.00 : 1  (matched throughout)");
                kv(sb2, "One antenna disconnected SWR",      "1.00 : 1  (Riso absorbs power)");
                line(sb2, "");
                line(sb2, "  [OK] Choke balun at each mirror bracket IS appropriate.");
                line(sb2, "  [OK] Any equal harness length -- no lambda/4 constraint.");
                line(sb2, "  [OK] Graceful degradation on antenna failure.");

            } else {
                // Laport bridge
                line(sb2, "  Mode: LAPORT BRIDGE  (full mutual coupling compensation)");
                line(sb2, "");
                // The 90 degree line Z0 printed here is R11, while the antenna label shows the
                // active resistance Ra.
                line(sb2, "  Gen A ---[90 deg, Z0=" + F1.format(R11) + " ohm]---[cancel]---> Ant 1 (" + F1.format(Ra) + " ohm)");
                line(sb2, "       N---[90 deg, Z0=" + F1.format(R11) + " ohm]---[cancel]---> Ant 2 (" + F1.format(Ra) + " ohm)");
                line(sb2, "  Gen B /");
                line(sb2, "");
                kv(sb2, "90 deg line Z0",       F1.format(R11) + " ohm  (= R11)");
                kv(sb2, "90 deg line phys length", F3.format(L4_m) + " m  (vf = " + F2.format(vf) + ")");
                // Same selection rule as section 5: print whichever cancellation part Step 4 set,
                // or neither.
                if (!Double.isNaN(C1_pF)) {
                    kv(sb2, "Series cancel cap C1",  F1.format(C1_pF) + " pF at each antenna");
                } else if (!Double.isNaN(L1_nH)) {
                    kv(sb2, "Series cancel ind L1",  F1.format(L1_nH) + " nH at each antenna");
                }
                // Prints the L-network only when Step 5 ran; the note above Step 5 explains why
                // lnetQ can stand in for Ra.
                if (lnetQ > 0.01) {
                    kv(sb2, "Shunt cap C2 (L-net)",  F1.format(C2_pF) + " pF");
                    kv(sb2, "Series ind L2 (L-net)", F1.format(L2_nH) + " nH");
                }
                line(sb2, "");
                kv(sb2, "Bridge balance",     "R11 = R22 = Z0  [OK]");
                kv(sb2, "Mutual impedance",   "Cancelled -- generators fully isolated");
                kv(sb2, "Antenna failure mode","Other antenna unaffected");
                line(sb2, "");
                line(sb2, "  [OK] Choke balun at each mirror bracket IS appropriate.");
            }

            line(sb2, eq);

            // =================================================================
            // TAB 3: Matching block components and array performance
            // =================================================================
            line(sb3, eq);
            line(sb3, "  N0CALL TRUCKER HARNESS CALCULATOR  v1.0  --  COMPONENTS & ARRAY");
            line(sb3, eq);

            // Tab 3 lists the per-mirror matching parts chosen in Steps 4 and 5.
            section(sb3, "8. MATCHING BLOCK SUMMARY  (one per mirror, identical)");
            line(sb3, "");
            // The schematic is fixed text and always shows L2, C1 and C2; the lines below state
            // which parts are actually needed.
            line(sb3, "  50 ohm ---[L2]---[C1]---+---> Antenna (" + F1.format(Ra) + " + j" + F1.format(Xa) + " ohm)");
            line(sb3, "                           |");
            line(sb3, "                          [C2]");
            line(sb3, "                           |");
            line(sb3, "                          GND");
            line(sb3, "");
            // Reuses the NaN test from Step 4 to pick capacitor, inductor or no cancellation part.
            if (!Double.isNaN(C1_pF)) {
                kv(sb3, "C1 (reactance cancel)", F1.format(C1_pF) + " pF  -- NP0/C0G ceramic, 500V");
            } else if (!Double.isNaN(L1_nH)) {
                kv(sb3, "L1 (reactance cancel)", F1.format(L1_nH) + " nH  -- high-Q toroid");
            } else {
                kv(sb3, "Reactance cancellation", "Not required");
            }
            if (lnetQ > 0.01) {
                kv(sb3, "L2 (series match)", F1.format(L2_nH) + " nH  -- air-core or toroid");
                kv(sb3, "C2 (shunt match)",  F1.format(C2_pF) + " pF  -- NP0/C0G ceramic, 500V");
            } else {
                kv(sb3, "L-network", "Not required  (Ract approx 50 ohm)");
            }
            kv(sb3, "Component tolerance", "+/-5% acceptable. Use NP0/C0G for temperature stability.");
            kv(sb3, "Weatherproofing", "Conformal coat or potting -- mirror environment is harsh.");

            section(sb3, "9. ARRAY PERFORMANCE  (broadside = along highway)");
            kv(sb3, "Element spacing",         F4.format(ratio) + " lambda");
            kv(sb3, "Feed",                    "Equal amplitude, 0 deg phase --> broadside");
            kv(sb3, "Array factor (broadside)",F3.format(Math.abs(AF)));
            kv(sb3, "Gain vs single element",  "+" + F1.format(gain_dB) + " dB  (theoretical max)");
            // The practical range subtracts a fixed 1.5 dB, so 6.02 dB prints as +4.5 to +6.0.
            kv(sb3, "Practical estimate",       "+" + F1.format(gain_dB - 1.5) + " to +" + F1.format(gain_dB) + " dB");
            line(sb3, "");
            line(sb3, bar);
            line(sb3, "  N0CALL Trucker Harness Calculator  v1.0");
            line(sb3, "  John Q. Sample  |  March 2026  |  sample-author.example");
            line(sb3, eq);

        } catch (NumberFormatException ex) {
            // Only parse failures are caught here; the message from parse names the field and
            // quotes its trimmed text.
            line(sb1, "  ERROR: " + ex.getMessage());
            line(sb1, "  Please check all input fields contain valid numbers.");
        }

        // Resetting the caret to 0 scrolls each area back to the top after its text is replaced.
        tabOut1.setText(sb1.toString()); tabOut1.setCaretPosition(0);
        tabOut2.setText(sb2.toString()); tabOut2.setCaretPosition(0);
        tabOut3.setText(sb3.toString()); tabOut3.setCaretPosition(0);
    }

    // -------------------------------------------------------------------------
    // Kraus/King center-fed dipole, induced-EMF method
    //
    // Returns {R, X} in ohm, with Ci/Si evaluated at fullPhi:
    //   R =  (eta0/(2*pi*sin^2(halfPhi))) * (C_E + ln(fullPhi) - Ci(fullPhi)
    //            + 0.5*sin(fullPhi)*(Si(2*fullPhi) - 2*Si(fullPhi))
    //            + 0.5*cos(fullPhi)*(Ci(2*fullPhi) - 2*Ci(fullPhi) + C_E + ln(fullPhi/2)))
    //   X =  (eta0/(2*pi*sin^2(halfPhi))) * (Si(fullPhi)
    //            + 0.5*cos(fullPhi)*(2*Si(fullPhi) - Si(2*fullPhi))
    //            + 0.5*sin(fullPhi)*(Ci(2*fullPhi) - 2*Ci(fullPhi) + Ci(thin)))
    //
    // halfPhi = beta * h
    // fullPhi = 2 * beta * h
    // beta    = 2*pi / lambda
    // wireRad = wire radius in metres
    // -------------------------------------------------------------------------
    private double[] krausKingDipole(double halfPhi, double fullPhi,
                                     double beta, double wireRad) {
        // The caller passes k*h and k*2h. With the default 0.625 wavelength, sin(3.927) is about
        // -0.7071, so sinHalf2 is 0.5 and the common prefactor ETA0/(2 pi * 0.5) is about 119.9
        // ohm.
        double sinHalf  = Math.sin(halfPhi);
        // Element lengths that are whole multiples of 0.5 such as 0.5 or 1.0 land here, because
        // halfPhi is then a multiple of pi. The 1e6 sentinel is halved by the caller, so R11 and
        // X11 both become 5e5 ohm.
        if (Math.abs(sinHalf) < 1e-6) {
            // Degenerate: sin(halfPhi) = 0 makes the formula singular, return large value
            return new double[]{ 1.0e6, 1.0e6 };
        }
        double sinHalf2 = sinHalf * sinHalf;

        // With the defaults fullPhi is about 7.854, which takes the Taylor branch of
        // cosineIntegral, while 2*fullPhi of about 15.708 takes the asymptotic branch.
        double ciFull  = cosineIntegral(fullPhi);
        double ci2Full = cosineIntegral(2.0 * fullPhi);
        double siFull  = sineIntegral(fullPhi);
        double si2Full = sineIntegral(2.0 * fullPhi);

        // The log terms need fullPhi > 0; at fullPhi = 0 halfPhi is 0 too, so the sin(halfPhi)
        // check above returns first.
        double Rrad = ETA0 / (2.0 * Math.PI * sinHalf2) * (
            EULER_MASCHERONI + Math.log(fullPhi)
            - ciFull
            + 0.5 * Math.sin(fullPhi)  * (si2Full - 2.0 * siFull)
            + 0.5 * Math.cos(fullPhi)  * (ci2Full - 2.0 * ciFull
                                          + EULER_MASCHERONI + Math.log(fullPhi / 2.0))
        );

        // Thin-wire correction term
        // fullPhi / beta is 2h, so thinArg reduces to beta * a^2 / h. With the defaults (h about
        // 6.897 m, a = 1 mm) it is about 8.3e-8, which stays above the 1e-10 cutoff. The
        // fullPhi > 0 guard avoids dividing by zero.
        double thinArg = (fullPhi > 0) ? (2.0 * beta * wireRad * wireRad / (fullPhi / beta)) : 0.0;
        // Below 1e-10 the term is set to zero instead of evaluating Ci at a near-zero argument,
        // where it heads toward negative infinity.
        double ciThin  = (thinArg > 1e-10) ? cosineIntegral(thinArg) : 0.0;

        // Xrad
        double Xrad = (ETA0 / (2.0 * Math.PI * sinHalf2)) * (
            siFull + 0.5 * Math.cos(fullPhi) * (2.0 * siFull - si2Full)
                   + 0.5 * Math.sin(fullPhi) * (ci2Full - 2.0 * ciFull + ciThin)
        );

        // Index 0 is resistance and index 1 is reactance, for the whole dipole; calculate halves
        // both.
        return new double[]{ Rrad, Xrad };
    }

    // -------------------------------------------------------------------------
    // Laport mutual impedance  (Brown)
    //   R12 = 15 * [ 2*Ci(theta) - Ci(2*theta)*cos(theta) - Si(2*theta)*sin(theta) ]
    //   X12 = -15 * [ 2*Si(theta) - Si(2*theta)*cos(theta) + Ci(2*theta)*sin(theta) ]
    //   theta = 2*pi*(d/lambda)
    // -------------------------------------------------------------------------
    private double mutualResistance(double theta) {
        // Brown's R12 needs Ci at theta and 2 theta and Si at 2 theta, combined with cos and sin
        // of theta. A theta of 0 or less makes Ci return negative infinity, so the result is not
        // finite.
        double ciT   = cosineIntegral(theta);
        double ci2T  = cosineIntegral(2.0 * theta);
        double si2T  = sineIntegral(2.0 * theta);
        return 15.0 * (2.0*ciT - ci2T*Math.cos(theta) - si2T*Math.sin(theta));
    }

    /**
     * Uses the same Si/Ci pair at 2 theta as mutualResistance, with Si at theta and an overall
     * sign of -15.
     */
    private double mutualReactance(double theta) {
        double siT   = sineIntegral(theta);
        double si2T  = sineIntegral(2.0 * theta);
        double ci2T  = cosineIntegral(2.0 * theta);
        return -15.0 * (2.0*siT - si2T*Math.cos(theta) + ci2T*Math.sin(theta));
    }

    // Ci(x) = -integral(x,inf) cos(t)/t dt -- Taylor series (x<8) / asymptotic (x>=8)
    private double cosineIntegral(double x) {
        // Zero or negative x returns negative infinity, the limit of Ci as x approaches 0 from
        // above. For x below 8 the series is Ci = C_E + ln x + sum over n = 1..60 of (-x^2)^n /
        // (2n * (2n)!). powerTerm holds (-x^2)^n/(2n)!, built by multiplying by -x^2/((2n-1)(2n))
        // each step.
        if (x <= 0) return Double.NEGATIVE_INFINITY;
        if (x < 8.0) {
            double sum = 0.0, powerTerm = 1.0, xSq = x * x;
            for (int n = 1; n <= 60; n++) {
                powerTerm *= -xSq / ((2.0*n-1.0)*(2.0*n));
                sum += powerTerm / (2.0*n);
            }
            return EULER_MASCHERONI + Math.log(x) + sum;
        } else {
            // Odd n add (n-1)!/x^n to the sin(x) coefficient, and even n add to the cos(x)
            // coefficient. Ten terms use factorials up to 9! = 362880.
            double sumA = 0.0, sumB = 0.0, t = 1.0 / x;
            // t = +-1/x^n, its sign flipping after each even n; Ci(x) ~ sumA sin(x) - sumB cos(x).
            for (int n = 1; n <= 10; n++) {
                if (n % 2 == 1) sumA += t * factorial(n-1);
                else            sumB += t * factorial(n-1);
                t /= (n % 2 == 0) ? -x : x;
            }
            return sumA * Math.sin(x) - sumB * Math.cos(x);
        }
    }

    // Si(x) = integral(0,x) sin(t)/t dt -- Taylor series
    private double sineIntegral(double x) {
        // term holds (-1)^n x^(2n+1)/(2n+1)!, and each is divided by 2n+1 before summing 61 terms.
        // x = 0 gives 0, and a negative x gives the negated value, since the series has only odd
        // powers.
        double sum = 0.0, term = x;
        for (int n = 0; n <= 60; n++) {
            sum += term / (2.0*n+1.0);
            term *= -x*x / ((2.0*n+2.0)*(2.0*n+3.0));
        }
        return sum;
    }

    /**
     * Only called with 0 to 9, from the x >= 8 branch of cosineIntegral. Returns 1 for n below 2.
     */
    private double factorial(int n) {
        double r = 1.0;
        for (int i = 2; i <= n; i++) r *= i;
        return r;
    }

    /**
     * Reflection magnitude is abs((Z - Z0)/(Z + Z0)) and SWR is (1+G)/(1-G); Z = 56.25 against 50
     * gives G of about 0.0588 and SWR 1.125. A non-positive Z, or G of 1 or more, returns the cap
     * 999 instead of dividing by zero or a negative.
     */
    private double swr(double Z, double Z0) {
        if (Z <= 0) return 999.0;
        double G = Math.abs((Z - Z0) / (Z + Z0));
        return (G >= 1.0) ? 999.0 : (1.0 + G) / (1.0 - G);
    }

    // -------------------------------------------------------------------------
    // Widget helpers
    // -------------------------------------------------------------------------
    private JRadioButton rb(String text, boolean selected) {
        // Radio button in the panel font and colours, with the focus outline turned off.
        JRadioButton r = new JRadioButton(text, selected);
        r.setFont(new Font("SansSerif", Font.PLAIN, 12));
        r.setForeground(DARK_BLUE); r.setBackground(PANEL_BG); r.setFocusPainted(false);
        return r;
    }

    /**
     * Plain 12-point label in the dark text colour, shared by every row and note.
     */
    private JLabel lbl(String text) {
        JLabel l = new JLabel(text);
        l.setFont(new Font("SansSerif", Font.PLAIN, 12));
        l.setForeground(DARK_BLUE);
        return l;
    }

    /**
     * Right-aligned monospaced field with a rounded blue outline and inner padding; cols sets the
     * preferred width in characters.
     */
    private JTextField tf(String defaultVal, int cols) {
        JTextField t = new JTextField(defaultVal, cols);
        t.setFont(new Font("Monospaced", Font.PLAIN, 13));
        t.setHorizontalAlignment(JTextField.RIGHT);
        t.setBorder(BorderFactory.createCompoundBorder(
            new LineBorder(MID_BLUE, 1, true),
            new EmptyBorder(3, 6, 3, 6)));
        return t;
    }

    /**
     * Opaque, filled button whose background switches to hover while the pointer is over it and
     * back to bg when it leaves. Calculate and Clear All both pass MID_BLUE and DARK_BLUE.
     */
    private JButton btn(String label, Color bg, Color hover) {
        JButton b = new JButton(label);
        b.setFont(new Font("SansSerif", Font.BOLD, 14));
        b.setBackground(bg);
        b.setForeground(DARK_BLUE);
        b.setOpaque(true);
        b.setContentAreaFilled(true);
        b.setFocusPainted(false);
        b.setBorder(BorderFactory.createCompoundBorder(
            new LineBorder(bg.darker(), 1),
            new EmptyBorder(9, 24, 9, 24)));
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        b.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) { b.setBackground(hover); b.repaint(); }
            @Override
            public void mouseExited(MouseEvent e)  { b.setBackground(bg);    b.repaint(); }
        });
        b.setVisible(true);
        return b;
    }

    /**
     * Rounded blue outline with a bold title at top left, plus inner padding, used by the three
     * input panels.
     */
    private Border titledBorder(String title) {
        return BorderFactory.createCompoundBorder(
            new TitledBorder(new LineBorder(MID_BLUE, 1, true), title,
                TitledBorder.LEFT, TitledBorder.TOP,
                new Font("SansSerif", Font.BOLD, 12), DARK_BLUE),
            new EmptyBorder(6, 10, 6, 10));
    }

    /**
     * Trims the text and parses it as a double; a failure is rethrown with the field name and the
     * text, which calculate prints in its catch. Text that Double.parseDouble accepts, such as NaN
     * or Infinity, passes through unchecked.
     */
    private double parse(JTextField f, String name) throws NumberFormatException {
        try { return Double.parseDouble(f.getText().trim()); }
        catch (NumberFormatException e) {
            throw new NumberFormatException("Invalid value for " + name + ": \"" + f.getText().trim() + "\"");
        }
    }

    /**
     * Appends one report line ending in a newline.
     */
    private void line(StringBuilder s, String t)    { s.append(t).append("\n"); }
    /**
     * Writes a blank line, the heading after "  > " and a 62-dot rule.
     */
    private void section(StringBuilder s, String t) {
        s.append("\n  > ").append(t).append("\n");
        s.append("  ").append(".".repeat(62)).append("\n");
    }
    /**
     * Left-justifies the key in 36 columns after a four-space indent, so values line up in the
     * monospaced output.
     */
    private void kv(StringBuilder s, String k, String v) {
        s.append(String.format("    %-36s  %s\n", k, v));
    }

    // -------------------------------------------------------------------------
    // Entry point
    // -------------------------------------------------------------------------
    public static void main(String[] args) {
        // Runs on the event thread; the look and feel is set before the frame is built so its
        // components use it. Any failure there is ignored, leaving the default look and feel.
        SwingUtilities.invokeLater(() -> {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                UIManager.put("Button.foreground", DARK_BLUE);
            } catch (Exception ignored) {}
            new KE7VYL_TruckerHarness().setVisible(true);
        });
    }
}
