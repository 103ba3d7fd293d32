/*
 * Test plumbing for the Swing calculators. edt hands work to the event dispatch thread and waits
 * for it. The reflection helpers read and set private widgets by field name through edt, and the
 * search helpers find buttons by label or windows by type. button does no thread hand-off of its
 * own and is called inside edt, as clickButton does.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the frames on the event dispatch thread and reaches their private widgets. */
final class Gui {

	private Gui() {}

	/**
	 * Checked and runtime exceptions from the task are caught on the event thread and rethrown
	 * here unchanged. An Error such as a failed assertion escapes the runnable, and invokeAndWait
	 * then reports it wrapped in an InvocationTargetException.
	 */
	static <T> T edt(Callable<T> task) throws Exception {
		final var result = new AtomicReference<T>();
		final var error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try { result.set(task.call()); }
			catch (final Exception ex) { error.set(ex); }
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}

	/** Starts a program's main and waits for its frame to show. */
	static JFrame started(Runnable main, String title) throws Exception {
		// main runs on the calling thread, not the event thread, so the frame may not be showing
		// yet when it returns; the polling in showing covers that gap.
		main.run();
		return showing(JFrame.class, f -> title.equals(f.getTitle()));
	}

	/** Waits for a showing window of the given type that passes the test. */
	static <T extends Window> T showing(Class<T> type, Predicate<T> test) throws Exception {
		// Tries up to 100 times, 50 ms apart, so about five seconds pass before the test fails.
		// Each scan of the open windows runs on the event thread.
		for (var i = 0; i < 100; i++) {
			final var found = edt(() -> {
				for (final var w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) return type.cast(w);
				return null;
			});
			if (found != null) return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getSimpleName());
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared by the runtime class itself, not inherited
		// ones. Because the cast is unchecked, a wrong widget type fails as a ClassCastException
		// in the caller.
		final var f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	static String text(Object owner, String name) throws Exception {
		return edt(() -> Gui.<JTextComponent>field(owner, name).getText());
	}

	static void type(Object owner, String name, String value) throws Exception {
		edt(() -> { Gui.<JTextComponent>field(owner, name).setText(value); return null; });
	}

	static void click(Object owner, String name) throws Exception {
		edt(() -> { Gui.<AbstractButton>field(owner, name).doClick(); return null; });
	}

	/** Asserts a report line that holds the key, then blanks, then the value. */
	static void assertRow(String report, String key, String value) {
		// Both key and value are quoted, so dots and parentheses match literally. "Network Q"
		// followed by any run of spaces and then "0.748" passes; a row with no space between them
		// does not.
		assertTrue(Pattern.compile(Pattern.quote(key) + " +" + Pattern.quote(value)).matcher(report).find(),
				key + "  " + value);
	}

	static JButton button(Container root, String label) {
		// Searches depth-first through nested containers. The first button whose trimmed text
		// equals the label wins, and null means none was found.
		for (final var c : root.getComponents()) {
			if (c instanceof JButton && label.equals(((JButton) c).getText().trim())) return (JButton) c;
			if (c instanceof Container) {
				final var found = button((Container) c, label);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void clickButton(JFrame frame, String label) throws Exception {
		edt(() -> {
			final var b = button(frame.getContentPane(), label);
			assertNotNull(b, label);
			b.doClick();
			return null;
		});
	}

	/** Each impedance mode enables only its own fields, in either program. */
	static void checkImpedanceModes(Object frame) throws Exception {
		final var measured = List.of("measRLabel", "measRField", "measXLabel", "measXField");
		final var kraus = List.of("antLengthLabel", "antLengthField");
		// Assume-50 mode must disable both field groups, since neither name list expects it.
		for (final var mode : List.of("rbMeasured", "rbKrausKing", "rbAssume50")) {
			click(frame, mode);
			for (final var name : measured)
				assertEquals(mode.equals("rbMeasured"), enabled(frame, name), mode + " " + name);
			for (final var name : kraus)
				assertEquals(mode.equals("rbKrausKing"), enabled(frame, name), mode + " " + name);
		}
	}

	private static boolean enabled(Object frame, String name) throws Exception {
		return edt(() -> Gui.<Component>field(frame, name).isEnabled());
	}

	static void dispose(Window w) throws Exception {
		// Accepts null so an AfterEach still runs cleanly when construction in BeforeEach failed.
		if (w != null) edt(() -> { w.dispose(); return null; });
	}
}
