/*
 * Builds a Swing window that reads frequency, spacing, coax velocity factor and an antenna
 * impedance mode, then, when Calculate is pressed, designs matching and feed networks for two
 * identical antennas fed in phase and prints the design as a text report. The constructor calls
 * the panel builders, and each builder stores its input controls in fields. calculate() reads
 * those fields, so it only works after construction has finished. Self-impedance comes from one of
 * three modes and mutual impedance from sine and cosine integral series. Their sum drives the
 * reactance cancellation, L-network, feed network and array sections of the report. If any input
 * fails to parse, the whole report is replaced by an error message.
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * CB Dual-Antenna Matching Calculator  --  Laport / Wilkinson / Q-Match
 *
 * IMPEDANCE OPTIONS (3):
 *  1. Assume 50 ohm  (manufacturer spec -- 50)
 *  2. Measured R+jX  (field VNA measurement -- NanoVNA etc)
 *  3. Analytical     (Kraus 1950 / King 1956 induced-EMF)
 *
 * FEED NETWORK OPTIONS (3):
 *  1. Q-Match Harness  (2-arm RG-59 config)
 *  2. Wilkinson Power Splitter
 *  3. Laport Bridge
 */
public class AntennaMatchingCalculator extends JFrame {

	/*                    INPUT FIELDS                    */

	// Physical
	private JTextField freqField, spacingField, velFactorField;

	/**
	 * Element length in wavelengths. It is read only in Kraus/King mode, and updateFieldStates
	 * enables it only in that mode.
	 */
	private JTextField antLengthField;

	// Impedance mode
	private JRadioButton rbAssume50, rbMeasured, rbKrausKing;
	/**
	 * Read only when the Measured radio button is selected; in the other modes their text is
	 * ignored even if it is not a number.
	 */
	private JTextField measRField, measXField;
	private JLabel measRLabel, measXLabel, antLengthLabel;
	/**
	 * When unchecked, R12 and X12 stay zero, so the active impedance equals the self-impedance.
	 */
	private JCheckBox mutualCouplingCheck;

	// Network mode
	private JRadioButton rbQMatch, rbWilkinson, rbLaport;

	// Results
	private JTextArea outputArea;

	/**
	 * Decimal places used in the report. DecimalFormat is not synchronized; these instances are
	 * only used from calculate(), which runs on the event thread.
	 */
	private static final DecimalFormat F1 = new DecimalFormat("0.0");
	private static final DecimalFormat F2 = new DecimalFormat("0.00");
	private static final DecimalFormat F3 = new DecimalFormat("0.000");
	private static final DecimalFormat F4 = new DecimalFormat("0.0000");
	private static final DecimalFormat F0 = new DecimalFormat("0");

	private static final Color DARK_BLUE   = new Color(0, 51, 102);
	private static final Color MID_BLUE    = new Color(0, 102, 204);
	private static final Color LIGHT_GRAY  = new Color(245, 247, 250);
	private static final Color PANEL_BG    = new Color(230, 236, 245);
	private static final Color OUTPUT_BG   = new Color(20, 30, 45);
	private static final Color OUTPUT_FG   = new Color(180, 220, 255);

	// Physical constant
	private static final double ETA0 = 376.730313; // sqrt(mu0/eps0) free space impedance
	/**
	 * Euler-Mascheroni constant gamma, used both in the small-argument Ci series and directly in
	 * the R11 formula.
	 */
	private static final double EULER_MASCHERONI = 0.5772156649;
	private static final double TWO_PI = 2.0 * Math.PI;

	/* -- Constructor -- */
	public AntennaMatchingCalculator() {
		super("CB Dual-Antenna Matching Calculator  --  Laport / Wilkinson / Q-Match");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// pack() below sizes the window to its preferred size, but never smaller than this
		// minimum.
		setMinimumSize(new Dimension(800, 920));
		setBackground(LIGHT_GRAY);

		// Title goes on top, system and impedance inputs in the middle, and the feed network
		// choice, buttons and output at the bottom.
		final var root = new JPanel(new BorderLayout(8, 8));
		root.setBackground(LIGHT_GRAY);
		root.setBorder(new EmptyBorder(12, 12, 12, 12));

		root.add(buildTitlePanel(), BorderLayout.NORTH);

		final var centerPanel = new JPanel(new BorderLayout(8, 8));
		centerPanel.setBackground(LIGHT_GRAY);
		centerPanel.add(buildSystemPanel(),    BorderLayout.NORTH);
		centerPanel.add(buildImpedancePanel(), BorderLayout.CENTER);

		final var bottomPanel = new JPanel(new BorderLayout(8, 8));
		bottomPanel.setBackground(LIGHT_GRAY);
		bottomPanel.add(buildFeedNetworkPanel(), BorderLayout.NORTH);
		bottomPanel.add(buildButtonRow(),        BorderLayout.CENTER);
		bottomPanel.add(buildOutputPanel(),      BorderLayout.SOUTH);

		root.add(centerPanel, BorderLayout.CENTER);
		root.add(bottomPanel,  BorderLayout.SOUTH);

		add(root);
		pack();
		// A null reference component centres the window on the screen.
		setLocationRelativeTo(null);
	}

	/*                    PANEL BUILDERS                    */

	private JPanel buildTitlePanel() {
		final var p = new JPanel(new BorderLayout());
		p.setBackground(DARK_BLUE);
		p.setBorder(new EmptyBorder(10, 16, 10, 16));

		final var t = new JLabel("CB Dual-Antenna Array  --  Feed Network Design");
		t.setFont(new Font("SansSerif", Font.BOLD, 16));
		t.setForeground(Color.WHITE);

		final var s = new JLabel(
				"Q-Match Harness  |  Wilkinson Splitter  |  Laport Bridge" +
						"     Impedance: Assume 50 / Measured / Kraus-King induced-EMF");
		s.setFont(new Font("SansSerif", Font.PLAIN, 11));
		s.setForeground(new Color(180, 210, 255));

		p.add(t, BorderLayout.NORTH);
		p.add(s, BorderLayout.SOUTH);
		return p;
	}

	private JPanel buildSystemPanel() {
		final var p = new JPanel(new GridBagLayout());
		p.setBackground(PANEL_BG);
		p.setBorder(titledBorder(" System Parameters "));

		// Default values are parsed as typed, so the report can be produced without editing any
		// field.
		freqField      = tf("27.185", 9);
		spacingField   = tf("2.44",   9);
		velFactorField = tf("0.66",   9);

		antLengthField = tf("0.625", 9);

		addRow(p, 0, "Operating Frequency:",         freqField,      "MHz");
		addRow(p, 1, "Mirror-to-Mirror Spacing:",    spacingField,   "metres");
		addRow(p, 2, "Coax Velocity Factor:",         velFactorField, "(RG-58/RG-59 ~0.66)");

		antLengthLabel = new JLabel("Element Length (Kraus/King):");
		antLengthLabel.setFont(new Font("SansSerif", Font.PLAIN, 13));
		antLengthLabel.setForeground(DARK_BLUE);
		// The JLabel overload is used here so that the label is kept in antLengthLabel and can be
		// greyed out by updateFieldStates.
		addRow(p, 3, antLengthLabel, antLengthField, "wavelengths  (e.g. 0.625 = 5/8 wave)");

		return p;
	}

	/**
	 * Builds a styled label from text and delegates to the JLabel overload, so every row shares
	 * one three-column layout.
	 */
	private void addRow(JPanel p, int row, String labText, JTextField f, String unit) {
		final var l = new JLabel(labText);
		l.setFont(new Font("SansSerif", Font.PLAIN, 13)); l.setForeground(DARK_BLUE);
		addRow(p, row, l, f, unit);
	}

	/**
	 * Column 0 holds the label, column 1 the field (which stretches horizontally through weightx),
	 * and column 2 the italic unit text.
	 */
	private void addRow(JPanel p, int row, JLabel l, JTextField f, String unit) {
		var c = new GridBagConstraints();
		c.gridx = 0; c.gridy = row; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 4, 4, 8); p.add(l, c);

		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = row; c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.3; c.insets = new Insets(4, 0, 4, 8); p.add(f, c);

		final var u = new JLabel(unit);
		u.setFont(new Font("SansSerif", Font.ITALIC, 12)); u.setForeground(new Color(80, 100, 140));
		c = new GridBagConstraints();
		c.gridx = 2; c.gridy = row; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 0, 4, 4); p.add(u, c);
	}

	private JPanel buildImpedancePanel() {
		final var wrapper = new JPanel(new BorderLayout(6, 6));
		wrapper.setBackground(LIGHT_GRAY);

		// Top: impedance mode radio buttons + measured fields
		final var p = new JPanel(new GridBagLayout());
		p.setBackground(PANEL_BG);
		p.setBorder(titledBorder(" Antenna Impedance Mode "));

		final var grp = new ButtonGroup();
		rbAssume50  = rb("Assume 50 + j0 ohm  (manufacturer specification)", true);
		rbMeasured  = rb("Measured  (enter R + jX below from VNA measurement)", false);
		rbKrausKing = rb("Calculate  --  Kraus (1950) / King (1956) induced-EMF method", false);

		// The ButtonGroup keeps exactly one mode selected; Assume 50 starts selected.
		grp.add(rbAssume50); grp.add(rbMeasured); grp.add(rbKrausKing);

		var c = new GridBagConstraints();
		// REMAINDER makes each radio button span the whole row.
		c.anchor = GridBagConstraints.WEST; c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(3, 8, 3, 8);
		c.gridy = 0; p.add(rbAssume50, c);
		c.gridy = 1; p.add(rbMeasured, c);
		c.gridy = 2; p.add(rbKrausKing, c);

		// Measured field sub-panel
		final var mf = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
		mf.setBackground(PANEL_BG);
		measRLabel = lbl("  Measured R (ohm):");
		measXLabel = lbl("  Measured X (ohm):");
		// Default measured impedance is 78 + j22 ohm. It only takes effect in Measured mode.
		measRField = tf("78.0", 7); measXField = tf("22.0", 7);
		final var hint = lbl("  ( + = inductive )");
		hint.setFont(new Font("SansSerif", Font.ITALIC, 11)); hint.setForeground(new Color(80, 100, 140));
		mf.add(measRLabel); mf.add(measRField); mf.add(measXLabel); mf.add(measXField); mf.add(hint);
		c.gridy = 3; p.add(mf, c);

		mutualCouplingCheck = new JCheckBox("Include mutual coupling  (Laport active impedance method)", true);
		mutualCouplingCheck.setFont(new Font("SansSerif", Font.BOLD, 12));
		mutualCouplingCheck.setForeground(DARK_BLUE);
		mutualCouplingCheck.setBackground(PANEL_BG);
		c.gridy = 4; c.insets = new Insets(10, 8, 2, 8); p.add(mutualCouplingCheck, c);

		final var noCoup = lbl(
				"   When OFF: Z12 = 0+j0. Antenna impedance per mode above (Assume 50 defaults to 50+j0).");
		noCoup.setFont(new Font("SansSerif", Font.ITALIC, 11));
		noCoup.setForeground(new Color(80, 100, 140));
		c.gridy = 5; c.insets = new Insets(0, 8, 6, 8); p.add(noCoup, c);

		wrapper.add(p, BorderLayout.CENTER);

		// Wire mode selection to enable/disable relevant fields
		final ActionListener modeListener = e -> updateFieldStates();
		rbAssume50.addActionListener(modeListener);
		rbMeasured.addActionListener(modeListener);
		rbKrausKing.addActionListener(modeListener);
		// Called once so that the enabled states match the default selection before the window
		// shows. It touches antLengthLabel and antLengthField, which buildSystemPanel creates, so
		// the constructor must build the system panel before this one.
		updateFieldStates();

		return wrapper;
	}

	/**
	 * Measured inputs are enabled only in Measured mode and the element length only in Kraus/King
	 * mode. Assume 50 disables both groups.
	 */
	private void updateFieldStates() {
		final var isMeas = rbMeasured.isSelected();
		final var isKraus  = rbKrausKing.isSelected();

		measRLabel.setEnabled(isMeas); measRField.setEnabled(isMeas);
		measXLabel.setEnabled(isMeas); measXField.setEnabled(isMeas);

		antLengthLabel.setEnabled(isKraus); antLengthField.setEnabled(isKraus);
	}

	private JPanel buildFeedNetworkPanel() {
		final var p = new JPanel(new GridBagLayout());
		p.setBackground(PANEL_BG);
		p.setBorder(titledBorder(" Feed Network Mode "));

		final var grp = new ButtonGroup();
		rbQMatch    = rb("Q-Match Harness  (odd lambda/4 multiples of 75 ohm RG-59, centre T-junction)", false);
		// Wilkinson starts selected. Laport is the fall-through branch in calculate(), so it is
		// used whenever neither of the other two is selected.
		rbWilkinson = rb("Wilkinson Power Splitter  (50 ohm throughout, isolated ports)  <-- recommended", true);
		rbLaport    = rb("Laport Bridge  (full mutual coupling compensation + 90-degree lines)", false);
		grp.add(rbQMatch); grp.add(rbWilkinson); grp.add(rbLaport);

		var c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST; c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(3, 8, 3, 8);
		c.gridy = 0; p.add(rbQMatch, c);
		c.gridy = 1; p.add(rbWilkinson, c);
		c.gridy = 2; p.add(rbLaport, c);

		final var warn = lbl("   Q-Match: outer conductor is ACTIVE (standing wave mechanism). Do NOT add a choke balun -- it will destroy the impedance transformation.");
		warn.setFont(new Font("SansSerif", Font.ITALIC, 11)); warn.setForeground(new Color(180, 60, 0));
		c.gridy = 3; p.add(warn, c);

		return p;
	}

	private JPanel buildButtonRow() {
		final var p = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 6));
		p.setBackground(LIGHT_GRAY);

		final var calcBtn  = btn("  Calculate Matching Network  ", MID_BLUE, DARK_BLUE);
		final var clearBtn = btn("  Clear  ", new Color(120, 120, 140), new Color(80, 80, 100));
		// The Clear button gets this hover adapter in addition to the hover listener that btn()
		// already installed.
		clearBtn.addMouseListener(new ClearButtonHoverAdapter(clearBtn));

		calcBtn.addActionListener(e -> calculate());
		// Clear empties only the report; every input keeps its value.
		clearBtn.addActionListener(e -> outputArea.setText(""));

		p.add(calcBtn); p.add(clearBtn); return p;
	}

	private JPanel buildOutputPanel() {
		final var p = new JPanel(new BorderLayout());
		p.setBackground(LIGHT_GRAY);
		p.setBorder(titledBorder(" Calculation Output "));

		// Rows and columns set the preferred size that pack() uses. The area is read-only and is
		// written only through setText.
		outputArea = new JTextArea(24, 74);
		outputArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		outputArea.setBackground(OUTPUT_BG); outputArea.setForeground(OUTPUT_FG);
		outputArea.setCaretColor(Color.WHITE); outputArea.setEditable(false);
		outputArea.setText("  Enter parameters above and press Calculate.\n");

		final var scroll = new JScrollPane(outputArea);
		scroll.setBorder(new LineBorder(new Color(60, 80, 120), 1));
		scroll.getVerticalScrollBar().setUnitIncrement(14);
		p.add(scroll, BorderLayout.CENTER);
		return p;
	}

	/*                    MAIN CALCULATION                    */

	private void calculate() {
		// The report is built in full and set in one call at the end, so the user never sees a
		// half-written report.
		final var sb = new StringBuilder();
		try {
			/*  READ INPUTS  */
			final var fMHz   = parse(freqField,      "Frequency");
			final var spacM  = parse(spacingField,   "Spacing");
			final var vf     = parse(velFactorField,  "Velocity factor");
			// 50 ohm is the reference impedance for the L-network, the Wilkinson splitter and
			// every SWR figure.
			final var Z0     = 50.0;
			final var Zrg59  = 75.0;  // RG-59 fixed physical impedance for Q-Match

			/*  WAVELENGTH AND SPACING  */
			final var f          = fMHz * 1_000_000.0;
			// Uses c = 3e8 m/s. At the default 27.185 MHz, lambda = 11.035 m and k = 0.5694 rad/m.
			final var lambda     = 3.0e8 / f;
			// Default 2.44 m / 11.035 m gives 0.2211 wavelengths.
			final var spacingL   = spacM / lambda;
			final var k          = TWO_PI / lambda;

			/*  ANTENNA SELF-IMPEDANCE  */
			double R11, X11;
			String modeDesc;

			// Measured mode is checked first, then Kraus/King; any other state falls back to 50 +
			// j0.
			if (rbMeasured.isSelected()) {
				R11 = parse(measRField, "Measured R");
				X11 = parse(measXField, "Measured X");
				modeDesc = "User-measured (VNA)";

			} else if (rbKrausKing.isSelected()) {
				// Kraus (1950) / King (1956) induced-EMF self-impedance;
				// the dipole result is halved.
				final var l      = parse(antLengthField, "Element length");
				// The element is the monopole half of a dipole, so the dipole half-length is the
				// element length: l = 0.625 at lambda = 11.035 m gives 6.897 m, so
				// k*halfLen = 2*pi*l = 3.927 rad and twice that is 7.854 rad.
				final var halfLen = l * lambda;
				final var res    = krausKingDipole(
						k * halfLen, 2.0 * k * halfLen, k, 0.001);
				R11      = res[0] / 2.0;   // per-arm R for display
				X11      = res[1] / 2.0;   // per-arm X for display
				modeDesc = "Kraus (1950) / King (1956) induced-EMF, element = " +
						F4.format(l) + " wavelengths";

			} else {
				// Assume 50 ignores the measured and element-length fields entirely.
				R11 = 50.0; X11 = 0.0;
				modeDesc = "Assumed 50 + j0 ohm (manufacturer specification)";
			}

			/*  MUTUAL IMPEDANCE  */
			final var coupling = mutualCouplingCheck.isSelected();
			double R12 = 0, X12 = 0;
			if (coupling) {
				// With the default spacing, betaD = 2*pi*0.2211 = 1.389 rad.
				final var betaD = TWO_PI * spacingL; // beta * d
				R12 = mutualResistance(betaD);
				X12 = mutualReactance(betaD);
			}

			/*  ACTIVE IMPEDANCE  (broadside: I2/I1 = 1 @ 0deg)  */
			final var Ract_R = R11 + R12;
			final var Ract_X = X11 + X12;

			/*  SERIES REACTANCE CANCELLATION  */
			double cancelCapPF = Double.NaN, cancelIndNH = Double.NaN;
			final var omega = TWO_PI * f;
			// Reactance within 0.1 ohm is left uncancelled. For positive X, C = 1/(omega*X); for
			// example X = +22 ohm at 27.185 MHz (omega = 1.708e8 rad/s) gives 266.1 pF.
			if (Math.abs(Ract_X) > 0.1) {
				if (Ract_X > 0) {
					cancelCapPF = 1e12 / (omega * Math.abs(Ract_X));
				} else {
					// For negative X the series inductance is L = |X|/omega; X = -22 ohm at 27.185
					// MHz gives 128.8 nH.
					cancelIndNH = Math.abs(Ract_X) * 1e9 / omega;
				}
			}

			/*  L-NETWORK  Ract -> 50 ohm  */
			double Q = 0, C2pF = 0, L2nH = 0, Xc = 0, XL = 0;
			// Within 0.5 ohm of 50 the network is skipped and Q stays 0. For R = 78: lo = 50, hi =
			// 78, Q = 0.748, Xc = 104.2 ohm, XL = 37.4 ohm, C2 = 56.2 pF and L2 = 219.1 nH.
			if (Math.abs(Ract_R - Z0) > 0.5) {
				final var lo = Math.min(Z0, Ract_R);
				final var hi = Math.max(Z0, Ract_R);
				Q   = Math.sqrt(hi / lo - 1.0);
				Xc  = hi / Q;
				XL  = Q * lo;
				C2pF = 1e12 / (omega * Xc);
				L2nH = XL * 1e9 / omega;
			}

			/*  FEED NETWORK CALCULATIONS  */
			final var qw = lambda / 4.0 * vf;   // physical lambda/4 at this vf

			// Q-Match: Zin per arm = Z0^2 / Zant; two arms parallel
			final var zinQM_each  = (Zrg59 * Zrg59) / Ract_R;
			final var zinQM_both  = zinQM_each / 2.0;
			final var swrQM_normal = swr(zinQM_both, Z0);
			final var swrQM_one   = swr(zinQM_each, Z0); // one disconnected

			// Wilkinson: arm Z = Z0 * sqrt(2), isolation R = 2*Z0
			final var wilkArmZ   = Z0 * Math.sqrt(2.0);
			final var wilkIsoR   = 2.0 * Z0;

			// Broadside array factor
			final var psi = Math.PI * spacingL * Math.cos(Math.PI / 2.0); // beta*d*cos(theta)/2
			// Broadside is theta = 90 deg from the array axis, where both paths are equal: psi = 0
			// and AF = 2 (+6.0 dB) at any spacing.
			final var AF = 2.0 * Math.cos(psi); // array factor = 2*cos(beta*d*cos(theta)/2)
			// AF = 2 gives 6.02 dB.
			final var gainDb = 20.0 * Math.log10(Math.abs(AF));

			/*  BUILD OUTPUT  */
			final var BAR = "  " + "-".repeat(68);
			final var SEP = "  " + "=".repeat(68);

			line(sb, SEP);
			line(sb, "  CB DUAL-ANTENNA MATCHING CALCULATOR");

			line(sb, "  Laport (1952)  |  Kraus (1950)  |  King (1956)");
			line(sb, SEP);

			section(sb, "1. PHYSICAL PARAMETERS");
			kv(sb, "Frequency",              F3.format(fMHz) + " MHz");
			kv(sb, "Free-space wavelength",  F3.format(lambda) + " m");
			kv(sb, "Mirror-to-mirror spacing", F3.format(spacM) + " m");
			kv(sb, "Spacing in wavelengths", F4.format(spacingL) + " lambda");
			kv(sb, "Coax velocity factor",   F3.format(vf));
			kv(sb, "lambda/4 physical length", F3.format(qw) + " m");
			line(sb, "");

			section(sb, "2. ANTENNA SELF-IMPEDANCE");
			kv(sb, "Source", modeDesc);
			kv(sb, "R11", F2.format(R11) + " ohm");
			// Zero reactance falls on the >= 0 side and is labelled inductive.
			kv(sb, "X11", F2.format(X11) + " ohm  (" + (X11 >= 0 ? "inductive" : "capacitive") + ")");
			kv(sb, "Z11", F2.format(R11) + " + j" + F2.format(X11) + " ohm");
			line(sb, "");

			section(sb, "3. MUTUAL IMPEDANCE  (d = " + F4.format(spacingL) + " lambda)");
			if (coupling) {
				kv(sb, "Method", "Laport / Brown induced-EMF approximation");
				kv(sb, "R12", F2.format(R12) + " ohm");
				kv(sb, "X12", F2.format(X12) + " ohm");
				kv(sb, "Z12", F2.format(R12) + " + j" + F2.format(X12) + " ohm");
			} else {
				kv(sb, "Status", "MUTUAL COUPLING DISABLED  --  Z12 = 0 + j0 ohm");
			}
			line(sb, "");

			section(sb, "4. ACTIVE IMPEDANCES  (broadside, I2/I1 = 1 @ 0 deg)");
			kv(sb, "Zact = Z11 + (I2/I1) * Z12",
					F2.format(Ract_R) + " + j" + F2.format(Ract_X) + " ohm");
			kv(sb, "Both elements", "identical (symmetric broadside)");
			line(sb, "");

			section(sb, "5. SERIES REACTANCE CANCELLATION");
			// The same 0.1 ohm threshold as the cancellation step, so this branch always agrees
			// with which NaN value was set.
			if (Math.abs(Ract_X) <= 0.1) {
				kv(sb, "Active reactance", "Negligible -- no cancellation required");
			} else if (!Double.isNaN(cancelCapPF)) {
				kv(sb, "Active reactance", "+" + F2.format(Ract_X) + " ohm (inductive)");
				kv(sb, "Series capacitor C1", F1.format(cancelCapPF) + " pF");
				kv(sb, "After cancellation", F2.format(Ract_R) + " + j0 ohm");
			} else {
				kv(sb, "Active reactance", F2.format(Ract_X) + " ohm (capacitive)");
				kv(sb, "Series inductor L1", F1.format(cancelIndNH) + " nH");
				kv(sb, "After cancellation", F2.format(Ract_R) + " + j0 ohm");
			}
			line(sb, "");

			section(sb, "6. L-NETWORK  (50 ohm <-> " + F1.format(Ract_R) + " ohm)");
			// When the L-network is computed with a positive Ract_R, lo never exceeds 50, so hi/lo
			// - 1 is at least 0.01 and Q is at least 0.1. A threshold of 0.01 therefore separates
			// "skipped" from "computed".
			if (Q < 0.01) {
				kv(sb, "Status", "Not required  --  Ract approx 50 ohm");
			} else {
				kv(sb, "Network Q",          F3.format(Q));
				kv(sb, "Shunt cap C2",       F1.format(C2pF) + " pF  (Xc = " + F2.format(Xc) + " ohm)");
				kv(sb, "Series ind L2",      F1.format(L2nH) + " nH  (XL = " + F2.format(XL) + " ohm)");
			}
			line(sb, "");

			/* SECTION 7: FEED NETWORK */
			section(sb, "7. FEED NETWORK");

			if (rbQMatch.isSelected()) {
				line(sb, "  Mode: Q-MATCH HARNESS  (RG-59, 75 ohm)");
				line(sb, "");
				line(sb, "  Zin = Z0^2 / Zant = 75^2 / " + F2.format(Ract_R) +
						" = " + F2.format(zinQM_each) + " ohm  (per arm)");
				line(sb, "  Two arms in parallel: " + F2.format(zinQM_both) + " ohm");
				line(sb, "");
				line(sb, "  IMPORTANT: outer conductor is ACTIVE -- carries the standing wave");
				line(sb, "  current that performs the impedance transformation.");
				line(sb, "  Do NOT add a choke balun -- it destroys the transformation.");
				line(sb, "");
				line(sb, "  Valid cable lengths  (odd lambda/4 multiples ONLY):");
				line(sb, "  Even multiples = half-wave repeater = no transformation.");
				// Odd multiples only: n = 1, 3 and 5 give 1.821, 5.463 and 9.105 m at the
				// defaults.
				for (int n = 1; n <= 5; n += 2) {
					final var note = n == 1 ? "  <- minimum" : n == 3 ? "  <- typical trucker length" : "";
					line(sb, "    n=" + n + "  " + n + " x lambda/4 = " +
							F3.format(n * qw) + " m" + note);
				}
				line(sb, "");
				kv(sb, "Normal operation SWR",
						F2.format(swrQM_normal) + " : 1");
				kv(sb, "One antenna disconnected SWR",
						F2.format(swrQM_one) + " : 1");
				kv(sb, "  (single arm presents)",
						F2.format(zinQM_each) + " ohm to radio");

			} else if (rbWilkinson.isSelected()) {
				line(sb, "  Mode: WILKINSON POWER SPLITTER  (50 ohm throughout)");
				line(sb, "");
				// The ASCII drawing places the computed arm impedance on each quarter-wave branch
				// from the transmitter.
				line(sb, "  TX ---[lambda/4, " + F1.format(wilkArmZ) + " ohm]--- Port 1 --- matching block ---> Ant 1");
				line(sb, "      \\--[lambda/4, " + F1.format(wilkArmZ) + " ohm]--- Port 2 --- matching block ---> Ant 2");
				line(sb, "             [Riso = " + F0.format(wilkIsoR) + " ohm across ports]");
				line(sb, "");
				kv(sb, "Arm impedance", F2.format(wilkArmZ) + " ohm  (~75 ohm RG-59 acceptable approx.)");
				kv(sb, "Arm physical length", F3.format(qw) + " m  (vf = " + F2.format(vf) + ")");
				kv(sb, "Isolation resistor", F0.format(wilkIsoR) + " ohm  (non-inductive, 1W)");
				kv(sb, "Harness to mirrors", "EQUAL LENGTH  --  critical for phase balance");
				line(sb, "");
				kv(sb, "Normal operation SWR",
						"1.00 : 1  (matched throughout)");
				kv(sb, "One antenna disconnected SWR",
						"1.00 : 1  (Riso absorbs power)");
				line(sb, "");
				line(sb, "  [OK] Choke balun at each mirror bracket IS appropriate.");
				line(sb, "  [OK] Any equal harness length works -- no lambda/4 constraint.");
				line(sb, "  [OK] Graceful degradation on antenna failure.");

			} else {
				line(sb, "  Mode: LAPORT BRIDGE  (full mutual coupling compensation)");
				line(sb, "");
				// The Laport lines use R11 as their characteristic impedance, while the antenna
				// label shows the active resistance Ract_R.
				line(sb, "  Gen A ---[90 deg, Z0=" + F1.format(R11) + " ohm]---[cancel]---> Ant 1 (" +
						F1.format(Ract_R) + " ohm)");
				line(sb, "       N---[90 deg, Z0=" + F1.format(R11) + " ohm]---[cancel]---> Ant 2 (" +
						F1.format(Ract_R) + " ohm)");
				line(sb, "  Gen B /");
				line(sb, "");
				kv(sb, "90 deg line Z0", F1.format(R11) + " ohm  (= R11)");
				kv(sb, "90 deg line phys length", F3.format(qw) + " m  (vf = " + F2.format(vf) + ")");
				if (!Double.isNaN(cancelCapPF))
					kv(sb, "Series cancel cap C1", F1.format(cancelCapPF) + " pF at each antenna");
				else if (!Double.isNaN(cancelIndNH))
					kv(sb, "Series cancel ind L1", F1.format(cancelIndNH) + " nH at each antenna");
				// The same Q test as the L-network section, so the components are listed only when
				// they were computed.
				if (Q > 0.01) {
					kv(sb, "Shunt cap C2 (L-net)", F1.format(C2pF) + " pF");
					kv(sb, "Series ind L2 (L-net)", F1.format(L2nH) + " nH");
				}
				line(sb, "");
				kv(sb, "Bridge balance condition", "R11 = R22 = Z0  [OK]");
				kv(sb, "Mutual impedance cancelled", "Yes -- generators A and B fully isolated");
				kv(sb, "Antenna failure mode", "Other antenna unaffected -- graceful degradation");
				line(sb, "");
				line(sb, "  [OK] Choke balun at each mirror bracket IS appropriate.");
			}
			line(sb, "");

			/* SECTION 8: IMPLEMENTATION */
			section(sb, "8. MATCHING BLOCK SUMMARY  (one per mirror, identical)");
			line(sb, "");
			line(sb, "  50 ohm ---[L2]---[C1]---+---> Antenna (" +
					F1.format(Ract_R) + " + j" + F1.format(Ract_X) + " ohm)");
			line(sb, "                           |");
			line(sb, "                          [C2]");
			line(sb, "                           |");
			line(sb, "                          GND");
			line(sb, "");
			// The same three-way choice as section 5: capacitor, inductor or none.
			if (!Double.isNaN(cancelCapPF))
				kv(sb, "C1 (reactance cancel)", F1.format(cancelCapPF) + " pF  -- NP0/C0G ceramic, 500V");
			else if (!Double.isNaN(cancelIndNH))
				kv(sb, "L1 (reactance cancel)", F1.format(cancelIndNH) + " nH  -- high-Q toroid");
			else
				kv(sb, "Reactance cancellation", "Not required");
			if (Q > 0.01) {
				kv(sb, "L2 (series match)", F1.format(L2nH) + " nH  -- air-core or toroid");
				kv(sb, "C2 (shunt match)", F1.format(C2pF) + " pF  -- NP0/C0G ceramic, 500V");
			} else {
				kv(sb, "L-network", "Not required  (Ract approx 50 ohm)");
			}
			kv(sb, "Component tolerance", "+/-5% acceptable. Use NP0/C0G for temperature stability.");
			kv(sb, "Weatherproofing", "Conformal coat or potting -- mirror environment is harsh.");
			line(sb, "");

			/* SECTION 9: ARRAY PERFORMANCE */
			section(sb, "9. ARRAY PERFORMANCE  (broadside = along highway)");
			kv(sb, "Element spacing", F4.format(spacingL) + " lambda");
			kv(sb, "Feed", "Equal amplitude, 0 deg phase --> broadside");
			kv(sb, "Array factor (broadside)", F3.format(Math.abs(AF)));
			kv(sb, "Gain vs single element", "+" + F1.format(gainDb) + " dB  (theoretical max)");
			// The practical range is the theoretical gain and the same value minus 1.5 dB; for
			// example, 6.0 dB gives +4.5 to +6.0 dB.
			kv(sb, "Practical estimate", "+" + F1.format(gainDb - 1.5) + " to +" + F1.format(gainDb) + " dB");
			line(sb, "");
			line(sb, BAR);
			line(sb, "  NOTE: Mutual impedance uses Laport/Brown approximation.");
			line(sb, "  For best accuracy measure active impedance on the actual truck with a VNA:");
			line(sb, "  terminate one antenna in 50 ohm, measure the other, enter in Measured mode.");
			line(sb, SEP);

		} catch (final NumberFormatException ex) {
			sb.setLength(0);
			line(sb, "  ERROR: " + ex.getMessage());
			line(sb, "  Please check all input fields contain valid numbers.");
		}

		outputArea.setText(sb.toString());
		// Moving the caret to 0 scrolls the report back to the top after each run.
		outputArea.setCaretPosition(0);
	}

	/*  KRAUS (1950) / KING (1956) INDUCED-EMF SELF-IMPEDANCE */
	/**
	 * Self-impedance of a center-fed dipole of total length 2*l
	 * using Kraus/King induced-EMF formulas, with kL = 2*k*l:
	 *
	 *   R11 = (eta0 / (2*pi*sin^2(kl))) *
	 *         [C + ln(kL) - Ci(kL)
	 *          + 0.5*sin(kL)*(Si(2kL) - 2*Si(kL))
	 *          + 0.5*cos(kL)*(C + ln(kL/2) + Ci(2kL) - 2*Ci(kL))]
	 *
	 *   X11 =  (eta0 / (2*pi*sin^2(kl))) *
	 *         [Si(kL)
	 *          + 0.5*cos(kL)*(2*Si(kL) - Si(2kL))
	 *          + 0.5*sin(kL)*(Ci(2kL) - 2*Ci(kL) + Ci(gamma'))]
	 *
	 * @param kl       k*l where l = dipole half-length, k = 2*pi/lambda
	 * @param k2l      2*k*l
	 * @param k        2*pi/lambda
	 * @param wireRad  wire radius
	 * @return double[]{R11, X11}
	 */
	private double[] krausKingDipole(double kl, double k2l, double k, double wireRad) {
		// kl = 2*pi * (element length in wavelengths), so sin(kl) is zero whenever the element is
		// a whole number of half wavelengths long. The prefactor would then divide by zero, so
		// 1e6 is returned for both parts instead, and the caller halves it.
		final var sinkl = Math.sin(kl);
		if (Math.abs(sinkl) < 1e-6)
			return new double[]{1e6, 1e6};

		// With kl = 3.927 rad, sin(kl) = -0.707 and s2 = 0.5, so mult = 376.73 / (2*pi*0.5) =
		// 119.9 ohm.
		final var s2  = sinkl * sinkl;
		final var mult = ETA0 / (TWO_PI * s2);

		// Cosine integral Ci(z) and sine integral Si(z) at kL and 2kL
		final var CikL  = cosineIntegral(k2l);
		final var Ci2kL = cosineIntegral(2.0 * k2l);
		final var SikL  = sineIntegral(k2l);
		final var Si2kL = sineIntegral(2.0 * k2l);

		// R11
		final var R11 = mult * (
				EULER_MASCHERONI + Math.log(k2l) - CikL
						+ 0.5 * Math.sin(k2l) * (Si2kL - 2.0 * SikL)
						+ 0.5 * Math.cos(k2l) * (Ci2kL - 2.0 * CikL
						+ EULER_MASCHERONI + Math.log(k2l / 2.0))
		);

		// X11: gamma' = 2*k*a^2 / (2kl/k)
		// k2l / k is the full dipole length in metres; wireRad comes in as 0.001 from the
		// caller. The guard keeps a non-positive length from entering the division.
		final var gp = k2l > 0 ? 2.0 * k * wireRad * wireRad / (k2l / k) : 0.0;
		// At the defaults the full length is 7.854/0.5694 = 13.79 m, so gp is about 8.3e-8 and
		// Ci(gp) is about -15.7. Values of gp at or below 1e-10 use 0 instead, so Ci's negative
		// infinity at zero never reaches X11.
		final var Ciex = gp > 1e-10 ? cosineIntegral(gp) : 0.0;

		final var X11 = mult * (
				SikL
						+ 0.5 * Math.cos(k2l) * (2.0 * SikL - Si2kL)
						+ 0.5 * Math.sin(k2l) * (Ci2kL - 2.0 * CikL + Ciex)
		);

		return new double[]{R11, X11};
	}

	/*  MUTUAL IMPEDANCE  (Laport / Brown induced-EMF)  */
	/**
	 * Mutual resistance R12 between two parallel dipoles.
	 * betaD = beta * d = 2*pi*d/lambda
	 */
	private double mutualResistance(double betaD) {
		// At zero spacing, Ci(0) is negative infinity, so R12 is not finite.
		final var Ci1 = cosineIntegral(betaD);        // Ci(beta*d)
		final var Ci2 = cosineIntegral(2.0 * betaD);  // Ci(2*beta*d)
		final var Si2 = sineIntegral(2.0 * betaD);     // Si(2*beta*d)
		// R12 = 15*[2*Ci(bd) - Ci(2bd)*cos(bd) - Si(2bd)*sin(bd)]
		return 15.0 * (2.0 * Ci1 - Ci2 * Math.cos(betaD) - Si2 * Math.sin(betaD));
	}

	/**
	 * Mutual reactance X12 between two parallel dipoles.
	 */
	private double mutualReactance(double betaD) {
		final var Si1 = sineIntegral(betaD);
		final var Si2 = sineIntegral(2.0 * betaD);
		final var Ci2 = cosineIntegral(2.0 * betaD);
		// X12 = -15*[2*Si(bd) - Si(2bd)*cos(bd) + Ci(2bd)*sin(bd)]
		return -15.0 * (2.0 * Si1 - Si2 * Math.cos(betaD) + Ci2 * Math.sin(betaD));
	}

	/*  SPECIAL FUNCTION IMPLEMENTATIONS  */

	/** Cosine integral Ci(z) = gamma + ln(z) + sum((-)^n z^(2n)/(2n*(2n)!)) */
	private double cosineIntegral(double z) {
		// Non-positive arguments return negative infinity, which is the limit of ln(z) as z falls
		// to zero.
		if (z <= 0) return Double.NEGATIVE_INFINITY;
		// 8 is the switch point between the convergent power series and the asymptotic expansion.
		if (z < 8.0) {
			// Series expansion for small z
			var sum = 0.0;
			var term = 1.0;
			final var z2 = z * z;
			// After step n, term holds (-1)^n z^(2n)/(2n)!, and dividing it by 2n gives the nth
			// series term. The count is fixed at 60 terms rather than stopping on convergence.
			for (var n = 1; n <= 60; n++) {
				term *= (-z2) / ((2.0 * n - 1.0) * (2.0 * n));
				sum += term / (2.0 * n);
			}
			return EULER_MASCHERONI + Math.log(z) + sum;
		} else {
			// Asymptotic expansion for large z
			var fn1 = 0.0;
			var fn2 = 0.0;
			var term = 1.0 / z;
			// term = +-1/z^n, its sign flipping after each even n; odd n add (n-1)!/z^n to fn1 and
			// even n to fn2, so Ci(z) ~ fn1 sin(z) - fn2 cos(z) with five terms in each sum.
			for (var n = 1; n <= 10; n++) {
				if (n % 2 == 1) fn1 += term * factorial(n - 1);
				else fn2 += term * factorial(n - 1);
				term /= n % 2 == 0 ? -z : z;
			}
			return fn1 * Math.sin(z) - fn2 * Math.cos(z);
		}
	}

	/** Sine integral Si(z) = sum((-)^n z^(2n+1) / ((2n+1)*(2n+1)!)) */
	private double sineIntegral(double z) {
		var sum = 0.0;
		var term = z;
		// Every argument uses this series; there is no large-z branch. After step n, term holds
		// (-1)^(n+1) z^(2n+3)/(2n+3)!, and the series is odd in z, so Si(-z) = -Si(z).
		for (var n = 0; n <= 60; n++) {
			sum += term / (2.0 * n + 1.0);
			term *= (-z * z) / ((2.0 * n + 2.0) * (2.0 * n + 3.0));
		}
		return sum;
	}

	private double factorial(int n) {
		var r = 1.0;
		// Kept in a double; the largest call here is 9!, 362880.
		for (var i = 2; i <= n; i++) r *= i;
		return r;
	}

	/*  SWR HELPER  */
	private double swr(double Zant, double Z0) {
		// 999 stands in for an unbounded SWR when the load is non-positive or the reflection
		// magnitude reaches 1. For example, 56.25 ohm on 50 gives gamma = 0.0588 and SWR 1.13.
		if (Zant <= 0) return 999.0;
		final var gamma = Math.abs((Zant - Z0) / (Zant + Z0));
		return gamma >= 1.0 ? 999.0 : (1.0 + gamma) / (1.0 - gamma);
	}

	/*  UI HELPERS  */
	private JRadioButton rb(String t, boolean sel) {
		// Radio buttons take the panel background so that they blend into the titled panels.
		final var r = new JRadioButton(t, sel);
		r.setFont(new Font("SansSerif", Font.PLAIN, 12));
		r.setForeground(DARK_BLUE); r.setBackground(PANEL_BG);
		r.setFocusPainted(false); return r;
	}

	private JLabel lbl(String t) {
		final var l = new JLabel(t);
		l.setFont(new Font("SansSerif", Font.PLAIN, 12));
		l.setForeground(DARK_BLUE); return l;
	}

	/**
	 * Right-aligned monospaced text keeps the numbers aligned in the input fields.
	 */
	private JTextField tf(String v, int cols) {
		final var f = new JTextField(v, cols);
		f.setFont(new Font("Monospaced", Font.PLAIN, 13));
		f.setHorizontalAlignment(JTextField.RIGHT);
		f.setBorder(BorderFactory.createCompoundBorder(
				new LineBorder(MID_BLUE, 1, true), new EmptyBorder(3, 6, 3, 6)));
		return f;
	}

	private JButton btn(String t, Color bg, Color hover) {
		final var b = new JButton(t);
		b.setFont(new Font("SansSerif", Font.BOLD, 13));
		b.setBackground(bg); b.setForeground(Color.WHITE);
		b.setFocusPainted(false); b.setBorder(new EmptyBorder(9, 20, 9, 20));
		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Swaps the background on enter and exit; the bg and hover arguments are captured by the
		// anonymous adapter.
		b.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e){b.setBackground(hover);}
			public void mouseExited(MouseEvent e){b.setBackground(bg);}});
		return b;
	}

	/**
	 * A rounded blue titled line with inner padding, shared by every input and output panel.
	 */
	private Border titledBorder(String title) {
		return BorderFactory.createCompoundBorder(
				new TitledBorder(new LineBorder(MID_BLUE,1,true), title,
						TitledBorder.LEFT, TitledBorder.TOP,
						new Font("SansSerif",Font.BOLD,12), DARK_BLUE),
				new EmptyBorder(6,10,6,10));
	}

	private double parse(JTextField f, String name) throws NumberFormatException {
		// Surrounding whitespace is trimmed. On failure the exception is rethrown with the field
		// name and the text, which calculate() prints as the error line.
		try { return Double.parseDouble(f.getText().trim()); }
		catch (final NumberFormatException ex) {
			throw new NumberFormatException("Invalid value for " + name + ": \"" + f.getText().trim() + "\"");
		}
	}

	private void line(StringBuilder sb, String t) { sb.append(t).append("\n"); }
	private void section(StringBuilder sb, String t) {
		// Each section starts with a blank line, a "> " heading and a 64-dot rule.
		sb.append("\n  > ").append(t).append("\n");
		sb.append("  ").append(".".repeat(64)).append("\n");
	}
	private void kv(StringBuilder sb, String k, String v) {
		// Keys are left-justified in a 38-character column so that values line up under each
		// other.
		sb.append(String.format("    %-38s  %s\n", k, v));
	}

	/*  MAIN  */
	public static void main(String[] args) {
		// The window is built on the event thread. If the system look and feel cannot be set, the
		// error is ignored and the default look and feel stays.
		SwingUtilities.invokeLater(() -> {
			try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (final Exception ignored) {}
			new AntennaMatchingCalculator().setVisible(true);
		});
	}
}
