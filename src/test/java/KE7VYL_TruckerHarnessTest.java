/*
 * Drives the trucker harness calculator, whose report is split over three tab text areas. The
 * tests check which numbered sections land in which tab, the error path, the About dialog, and
 * several threshold and formula cases. Each test builds a fresh frame on the event thread in open
 * and disposes it in close. Inputs are set through private fields by name via Gui, and Calculate
 * is pressed by its label.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KE7VYL_TruckerHarnessTest {

	private KE7VYL_TruckerHarness frame;

	@BeforeEach
	void open() throws Exception {
		frame = Gui.edt(KE7VYL_TruckerHarness::new);
	}

	@AfterEach
	void close() throws Exception {
		Gui.dispose(frame);
	}

	/**
	 * Returns the three tab texts, in tab order, after one Calculate press.
	 */
	private String[] calculate() throws Exception {
		Gui.clickButton(frame, "Calculate");
		return new String[]{Gui.text(frame, "tabOut1"), Gui.text(frame, "tabOut2"), Gui.text(frame, "tabOut3")};
	}

	/**
	 * Checks sections 1 to 9 in both directions: numbers from from to to must appear and every
	 * other number must be absent, so a section that moves to another tab fails here.
	 */
	private static void assertSections(String tab, int from, int to) {
		for (var n = 1; n <= 9; n++)
			assertEquals(n >= from && n <= to, tab.contains("  > " + n + ". "), "section " + n);
	}

	@Test
	void mainOpensTheWindow() throws Exception {
		Gui.dispose(Gui.started(() -> KE7VYL_TruckerHarness.main(new String[0]),
				"N0CALL Trucker Harness Calculator  v1.0"));
	}

	@Test
	void calculateFillsTheThreeTabs() throws Exception {
		Gui.click(frame, "rbQMatch");
		final var tabs = calculate();
		// Sections 1-4 go to tab one, 5-7 to tab two and 8-9 to tab three.
		assertSections(tabs[0], 1, 4);
		assertSections(tabs[1], 5, 7);
		assertSections(tabs[2], 8, 9);
		assertTrue(tabs[0].contains("Laport / Brown induced-EMF approximation"));
		assertTrue(tabs[1].contains("Mode: Q-MATCH HARNESS"));
		Gui.assertRow(tabs[2], "Gain vs single element", "+6.0 dB  (theoretical max)");
	}

	@Test
	void impedanceModeEnablesOnlyItsFields() throws Exception {
		Gui.checkImpedanceModes(frame);
	}

	@Test
	void clearAllEmptiesTheTabsAndKeepsTheInputs() throws Exception {
		// A non-default frequency shows that Clear All leaves the inputs untouched while it
		// empties all three tabs.
		Gui.type(frame, "freqField", "26.965");
		calculate();
		Gui.clickButton(frame, "Clear All");
		for (final var tab : new String[]{"tabOut1", "tabOut2", "tabOut3"}) assertEquals("", Gui.text(frame, tab));
		assertEquals("26.965", Gui.text(frame, "freqField"));
	}

	@Test
	void aboutOpensTheAboutDialog() throws Exception {
		// The menu click is queued with invokeLater rather than run through edt, which would wait
		// for the action to return. The dialog is then found by polling for any showing JDialog.
		SwingUtilities.invokeLater(() -> frame.getJMenuBar().getMenu(0).getItem(0).doClick());
		final var dialog = Gui.showing(JDialog.class, d -> true);
		try {
			assertEquals("About N0CALL Trucker Harness Calculator", dialog.getTitle());
			// The option pane is read as the first child of the dialog's content pane.
			final var message = Gui.edt(() -> ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
			assertTrue(message.toString().startsWith("N0CALL Trucker Harness Calculator  v1.0\n"));
		} finally {
			Gui.dispose(dialog);
		}
	}

	@Test
	void badInputShowsTheErrorInTabOneOnly() throws Exception {
		// A non-numeric spacing puts only the two error lines in tab one and leaves tabs two and
		// three empty.
		Gui.type(frame, "spacingField", "two");
		final var tabs = calculate();
		assertEquals("  ERROR: Invalid value for Spacing: \"two\"\n"
				+ "  Please check all input fields contain valid numbers.\n", tabs[0]);
		assertEquals("", tabs[1]);
		assertEquals("", tabs[2]);
	}

	@Test
	void lNetworkIsSkippedWithinHalfAnOhmOf50() throws Exception {
		Gui.click(frame, "rbMeasured");
		Gui.click(frame, "mutualCouplingCheck");
		// 50.5 ohm is within half an ohm of 50, so no L-network is built. 49.4 ohm is 0.6 ohm off,
		// so the shunt capacitor C2 appears.
		Gui.type(frame, "measRField", "50.5");
		var tabs = calculate();
		Gui.assertRow(tabs[1], "Status", "Not required  --  Ract approx 50 ohm");
		Gui.assertRow(tabs[2], "L-network", "Not required");
		Gui.type(frame, "measRField", "49.4");
		tabs = calculate();
		assertFalse(tabs[1].contains("Not required  --  Ract approx 50 ohm"));
		assertTrue(tabs[2].contains("C2 (shunt match)"));
	}

	@Test
	void wholeWavelengthElementGivesTheHalvedSentinel() throws Exception {
		Gui.click(frame, "rbKrausKing");
		// A length of exactly one wavelength must report R11 and X11 both as 500000.00 ohm.
		Gui.type(frame, "antLengthField", "1.0");
		final var tab = calculate()[0];
		Gui.assertRow(tab, "R11", "500000.00 ohm");
		Gui.assertRow(tab, "X11", "500000.00 ohm");
	}

	@Test
	void krausKingModelsTheElementAsTheMonopoleHalfOfADipole() throws Exception {
		Gui.click(frame, "rbKrausKing");
		// Kraus-King at the default length of 0.625 wavelength gives 106.46 - j385.67 ohm.
		final var tab = calculate()[0];
		Gui.assertRow(tab, "R11", "106.46 ohm");
		Gui.assertRow(tab, "X11", "-385.67 ohm");
	}

	@Test
	void wideSpacingTakesTheLargeArgumentCosineIntegral() throws Exception {
		// A spacing of 10, compared with the default 2.44, must give a mutual impedance of 10.45 -
		// j24.84 ohm.
		Gui.type(frame, "spacingField", "10");
		final var tab = calculate()[0];
		Gui.assertRow(tab, "R12", "10.45 ohm");
		Gui.assertRow(tab, "X12", "-24.84 ohm");
	}
}
