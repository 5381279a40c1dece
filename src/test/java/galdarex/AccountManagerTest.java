/*
 * Drives the account manager window through the Widgets helpers. Each test starts and ends without
 * AccountManager.txt and without open shells. open builds the window as one program run does,
 * through the private createShell method and shell field read by reflection. create and refused
 * fill the text fields in order and report whether a native message box answered the press. The
 * assertions read the file back: one account per line as name, password field, email and a
 * trailing 0, with new passwords kept as a pbkdf2 hash while a line holding a plain password still
 * logs in.
 */
package galdarex;

import static galdarex.Widgets.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The account manager window (galdarex.AccountManager) and its file ./AccountManager.txt.
 */
class AccountManagerTest {

	static final File ACCOUNTS = new File("AccountManager.txt");

	/**
	 * Runs both before and after each test, so a failing test leaves neither the file nor stray
	 * windows for the next one.
	 */
	@BeforeEach
	@AfterEach
	void removeAccounts() {
		ACCOUNTS.delete();
		for (Shell shell : display.getShells())
			shell.dispose();
	}

	/** A new window, as one run of the program opens it. */
	static Shell open() throws Exception {
		AccountManager app = new AccountManager();
		Method create = AccountManager.class.getDeclaredMethod("createShell");
		create.setAccessible(true);
		create.invoke(app);
		Shell shell = (Shell) get(app, "shell");
		shell.open();
		return shell;
	}

	/** Fills the new account dialog and confirms; tells whether an error message held it. */
	static boolean create(Shell window, String user, String pass, String confirm, String email) {
		click(button(window, "Create New Account"));
		Shell dialog = shell(window, "Add New Contact");
		List<Text> fields = all(dialog, Text.class);
		String[] values = { user, pass, confirm, email };
		// The dialog's Text fields are taken in order: user, password, confirmation, email.
		for (int i = 0; i < 4; i++)
			fields.get(i).setText(values[i]);
		boolean refused = answerNativeDialog(() -> click(button(dialog, "Confirm Data")), false, "");
		// A refused account keeps the dialog open and an accepted one closes it, so the dialog's
		// state must agree with whether a message box appeared.
		assertEquals(refused, !dialog.isDisposed());
		if (refused)
			dialog.dispose();
		return refused;
	}

	/** Presses Log in; tells whether the error message came. */
	static boolean refused(Shell window, String user, String pass) {
		List<Text> fields = all(window, Text.class);
		fields.get(0).setText(user);
		fields.get(1).setText(pass);
		return answerNativeDialog(() -> click(button(window, "Log in")), false, "");
	}

	@Test
	void accountsOfEarlierRunsStillLogIn() throws Exception {
		Files.write(ACCOUNTS.toPath(), List.of("cid,pw3,cid@localhost,0")); // as an earlier version kept it
		assertFalse(create(open(), "ann", "pw1", "pw1", "ann@localhost"));
		Shell secondRun = open();
		assertFalse(create(secondRun, "bob", "pw2", "pw2", "bob@localhost"));
		List<String> lines = Files.readAllLines(ACCOUNTS.toPath());
		assertEquals(3, lines.size());
		// The dollar sign is escaped for the regex. The password field must be a pbkdf2 hash, and
		// the line must not hold the plain password.
		assertTrue(lines.get(1).matches("ann,pbkdf2\\$[^,]+,ann@localhost,0"), lines.get(1));
		assertFalse(lines.get(2).contains("pw2"), lines.get(2));
		assertFalse(refused(secondRun, "cid", "pw3"));
		assertFalse(refused(secondRun, "ann", "pw1"));
		assertFalse(refused(secondRun, "bob", "pw2"));
		// A known user with another user's password is refused, as is an unknown name with an
		// empty password.
		assertTrue(refused(secondRun, "bob", "pw1"));
		assertTrue(refused(secondRun, "nobody", ""));
	}

	@Test
	void anExistingAccountOrDifferentPasswordsAreRefused() throws Exception {
		Shell window = open();
		assertFalse(create(window, "ann", "pw1", "pw1", "ann@localhost"));
		assertTrue(create(window, "ann", "pw1", "pw1", "ann@localhost"));
		assertTrue(create(window, "cid", "pw1", "pw2", "cid@localhost"));
		// Only ann's line was written: the duplicate name and the mismatched confirmation each add
		// nothing to the file.
		assertEquals(1, Files.readAllLines(ACCOUNTS.toPath()).size());
	}
}
