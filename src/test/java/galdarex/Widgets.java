package galdarex;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives the programs' SWT windows from the tests as a user would: menus, buttons, double-clicks,
 * and waiting on the event loop for what the programs show.
 */
public class Widgets {

	/**
	 * All helpers use this one display, so the programs' windows must be created on it for the
	 * waits below to dispatch their events.
	 */
	public static final Display display = Display.getDefault();

	/**
	 * Spins the event loop until the condition holds, so UI work can run meanwhile; fails the test
	 * after 20000 ms, that is 20 seconds.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			spin();
		}
	}

	/**
	 * Keeps dispatching events for the whole period instead of sleeping the thread.
	 */
	public static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			spin();
	}

	/**
	 * Sleeps 5 ms only when no event was waiting, so busy queues are drained at full speed.
	 */
	private static void spin() {
		if (!display.readAndDispatch()) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** An open shell with this title whose parent is the given shell (any parent when null). */
	public static Shell findShell(Shell parent, String title) {
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())
					&& (parent == null || shell.getParent() == parent))
				return shell;
		}
		return null;
	}

	public static Shell shell(Shell parent, String title) {
		waitFor("the shell " + title, () -> findShell(parent, title) != null);
		return findShell(parent, title);
	}

	/** Closes the modal dialog with this title once it opens, and tells whether it did. */
	public static boolean[] closeWhenOpen(String title) {
		// An array so the timer callback can report back; it stays false while the dialog has not
		// appeared.
		boolean[] closed = { false };
		display.timerExec(100, new Runnable() {
			public void run() {
				Shell shell = findShell(null, title);
				if (shell == null) {
					// Checks again every 100 ms, with no limit, until the dialog shows.
					display.timerExec(100, this);
				} else {
					shell.close();
					closed[0] = true;
				}
			}
		});
		return closed;
	}

	static void post(int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
	}

	/**
	 * Runs the action; when it opens a native modal dialog, types the keys into it (after Ctrl+L,
	 * which opens a file dialog's location entry, when asked) and presses Enter. Tells whether a
	 * dialog held the action until then.
	 */
	public static boolean answerNativeDialog(Runnable action, boolean location, String keys) {
		boolean[] typed = { false };
		Runnable answer = () -> {
			typed[0] = true;
			Event move = new Event();
			move.type = SWT.MouseMove;
			move.x = 40;
			move.y = 40;
			display.post(move);
			if (location) {
				post(SWT.KeyDown, SWT.CTRL, '\0');
				post(SWT.KeyDown, 0, 'l');
				post(SWT.KeyUp, 0, 'l');
				post(SWT.KeyUp, SWT.CTRL, '\0');
			}
			for (char c : (keys + "\r").toCharArray()) {
				// Enter goes out with keyCode CR; the other characters go out with keyCode 0.
				post(SWT.KeyDown, c == '\r' ? SWT.CR : 0, c);
				post(SWT.KeyUp, c == '\r' ? SWT.CR : 0, c);
			}
		};
		// The action blocks while a modal dialog is open, and the timer fires inside that dialog's
		// event loop after 1500 ms.
		display.timerExec(1500, answer);
		action.run();
		// Cancels the answer if the action returned before it fired; typed stays false then.
		display.timerExec(-1, answer);
		return typed[0];
	}

	/**
	 * Depth first: a control comes before the controls nested in it.
	 */
	public static <T extends Control> List<T> all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(all((Composite) child, type));
		}
		return found;
	}

	public static Button button(Composite root, String text) {
		for (Button button : all(root, Button.class)) {
			if (button.getText().equals(text))
				return button;
		}
		throw new AssertionError("no button " + text);
	}

	public static List<String> labels(Composite root) {
		List<String> texts = new ArrayList<String>();
		for (Label label : all(root, Label.class))
			texts.add(label.getText());
		return texts;
	}

	public static void click(Button button) {
		// notifyListeners does not change the selection, so a radio button is selected first.
		if ((button.getStyle() & SWT.RADIO) != 0)
			button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The menu bar item whose text starts with the given text, searched in every menu. */
	public static MenuItem menuItem(Shell shell, String text) {
		for (MenuItem top : shell.getMenuBar().getItems()) {
			// Only the menus directly under the bar are searched; the first prefix match wins.
			for (MenuItem item : top.getMenu().getItems()) {
				if (item.getText().startsWith(text))
					return item;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	public static void select(MenuItem item) {
		if ((item.getStyle() & SWT.RADIO) != 0) {
			// Done by hand, since notifyListeners leaves the other radio items selected.
			for (MenuItem other : item.getParent().getItems())
				other.setSelection(other == item);
		}
		item.notifyListeners(SWT.Selection, new Event());
	}

	public static void doubleClick(Control control) {
		control.notifyListeners(SWT.MouseDoubleClick, new Event());
	}

	/** The text of the game window's status line. */
	public static String status(GUI gui) {
		// The first CLabel in depth-first order.
		return all(gui.getShell(), CLabel.class).get(0).getText();
	}

	/** Opens the window of Server or TestClient on the tests' display, as their open() does. */
	public static Shell openWindow(Object program) throws Exception {
		Shell shell = new Shell(display);
		set(program, "display", display);
		set(program, "shell", shell);
		Method populate = program.getClass().getDeclaredMethod("populateGUI", Shell.class);
		populate.setAccessible(true);
		populate.invoke(program, shell);
		shell.open();
		return shell;
	}

	public static void set(Object object, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	public static Object get(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
