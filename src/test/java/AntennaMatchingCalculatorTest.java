/*
 * Exercises the antenna matching calculator window through the Gui helpers. Each test gets a fresh
 * frame built on the event dispatch thread, sets private input fields and radio buttons by field
 * name, presses Calculate, and checks the report text in the output area. Rows are matched as key,
 * then spaces, then value, so changes to column padding do not break them, but changes to labels,
 * units or decimal places do.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AntennaMatchingCalculatorTest {

	/**
	 * Rebuilt before and disposed after every test, so no input or output carries over from one
	 * test to the next.
	 */
	private AntennaMatchingCalculator frame;

	@BeforeEach
	void open() throws Exception {
		frame = Gui.edt(AntennaMatchingCalculator::new);
	}

	@AfterEach
	void close() throws Exception {
		Gui.dispose(frame);
	}

	/**
	 * Presses the button by its visible label, then reads the whole report. The click has finished
	 * on the event thread before the text is read.
	 */
	private String calculate() throws Exception {
		Gui.clickButton(frame, "Calculate Matching Network");
		return Gui.text(frame, "outputArea");
	}

	/**
	 * Selects measured impedance, fills R and X, and clicks the coupling check box once. The click
	 * toggles the box, and the tests that use this helper expect the report to say coupling is
	 * disabled.
	 */
	private void measured(String r, String x) throws Exception {
		Gui.click(frame, "rbMeasured");
		Gui.type(frame, "measRField", r);
		Gui.type(frame, "measXField", x);
		Gui.click(frame, "mutualCouplingCheck");
	}

	@Test
	void mainOpensTheWindowWithDefaultInputs() throws Exception {
		// main runs on the test thread and the window is then found by its exact title, so any
		// change to the title string makes this test time out.
		final var shown = Gui.started(() -> AntennaMatchingCalculator.main(new String[0]),
				"CB Dual-Antenna Matching Calculator  --  Laport / Wilkinson / Q-Match");
		try {
			assertEquals("27.185", Gui.text(shown, "freqField"));
			assertEquals("2.44", Gui.text(shown, "spacingField"));
			assertEquals("0.66", Gui.text(shown, "velFactorField"));
			assertEquals("0.625", Gui.text(shown, "antLengthField"));
		} finally {
			Gui.dispose(shown);
		}
	}

	@Test
	void calculateWritesTheReportForMeasuredLaportWithoutCoupling() throws Exception {
		measured("78", "22");
		Gui.click(frame, "rbLaport");
		final var out = calculate();
		// All nine numbered sections land in the one output area, each written as two spaces, ">
		// ", the number and a dot.
		for (var n = 1; n <= 9; n++) assertTrue(out.contains("  > " + n + ". "), "section " + n);
		assertTrue(out.contains("MUTUAL COUPLING DISABLED"));
		Gui.assertRow(out, "Series capacitor C1", "266.1 pF");
		Gui.assertRow(out, "Network Q", "0.748");
		Gui.assertRow(out, "Shunt cap C2", "56.2 pF");
		Gui.assertRow(out, "Series ind L2", "219.1 nH");
		assertTrue(out.contains("Mode: LAPORT BRIDGE"));
		assertTrue(out.contains("Z0=78.0 ohm"));
		Gui.assertRow(out, "Gain vs single element", "+6.0 dB  (theoretical max)");
	}

	@Test
	void impedanceModeEnablesOnlyItsFields() throws Exception {
		Gui.checkImpedanceModes(frame);
	}

	@Test
	void clearEmptiesTheOutputAndHoverShadesTheButton() throws Exception {
		calculate();
		// The lookup and both dispatched events run in one event-thread task, so each colour read
		// back is the one set by the enter or exit handler.
		final var clear = Gui.edt(() -> Gui.button(frame.getContentPane(), "Clear"));
		final var shades = Gui.edt(() -> {
			clear.dispatchEvent(new MouseEvent(clear, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
			final var in = clear.getBackground();
			clear.dispatchEvent(new MouseEvent(clear, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
			return new Color[]{in, clear.getBackground()};
		});
		assertEquals(new Color(100, 100, 120), shades[0]);
		assertEquals(new Color(140, 140, 160), shades[1]);
		Gui.clickButton(frame, "Clear");
		assertEquals("", Gui.text(frame, "outputArea"));
	}

	@Test
	void badInputShowsOnlyTheError() throws Exception {
		// An empty frequency field must replace the whole report with the two error lines, with no
		// partial sections before or after them.
		Gui.type(frame, "freqField", "");
		assertEquals("  ERROR: Invalid value for Frequency: \"\"\n"
				+ "  Please check all input fields contain valid numbers.\n", calculate());
	}

	@Test
	void reactanceIsCancelledBySeriesCapacitorOrInductorOrNotAtAll() throws Exception {
		measured("78", "0.11");
		// +0.11 ohm is already large enough to get a series capacitor, while -0.1 ohm further down
		// is reported as negligible. The -22 ohm case switches to a series inductor of 128.8 nH.
		assertTrue(calculate().contains("+0.11 ohm (inductive)\n    Series capacitor C1"));
		Gui.type(frame, "measXField", "-22");
		final var out = calculate();
		assertTrue(out.contains("-22.00 ohm (capacitive)"));
		Gui.assertRow(out, "Series inductor L1", "128.8 nH");
		Gui.assertRow(out, "L1 (reactance cancel)", "128.8 nH");
		Gui.type(frame, "measXField", "-0.1");
		final var none = calculate();
		assertTrue(none.contains("Negligible -- no cancellation required"));
		Gui.assertRow(none, "Reactance cancellation", "Not required");
	}

	@Test
	void longElementTakesTheLargeArgumentCosineIntegral() throws Exception {
		// In Kraus-King mode at 0.875 wavelengths, with coupling toggled off, the self-impedance
		// is expected as 229.94 + j570.97 ohm.
		Gui.click(frame, "rbKrausKing");
		Gui.type(frame, "antLengthField", "0.875");
		Gui.click(frame, "mutualCouplingCheck");
		final var out = calculate();
		Gui.assertRow(out, "R11", "229.94 ohm");
		Gui.assertRow(out, "X11", "570.97 ohm");
	}
}
