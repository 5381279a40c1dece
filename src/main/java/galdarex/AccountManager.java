/*
 * Runs an SWT window for logging in and for registering accounts, which are stored one per line as
 * comma-separated records in AccountManager.txt in the working directory. The register dialog
 * calls readAccounts in mode 0 to check that the name is free. It then checks that the password
 * and its confirmation match, and appends "user,hash,e-mail,0" through the static Output writer,
 * which is opened on the first confirm. Log in calls readAccounts in mode 1, which matches the
 * name and checks the password with passwordMatches. That check accepts a salted PBKDF2 string or
 * a plain stored value.
 */
package galdarex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AccountManager {

	private Shell shell = null;
	/**
	 * Opened in append mode by createWriter and left open across dialogs; each record is flushed
	 * right after it is written.
	 */
	static PrintWriter Output = null;
	static BufferedReader Input = null;
	/**
	 * Per-window flag that the confirm handler clears after the first call, so the writer is
	 * opened at most once per AccountManager.
	 */
	boolean toCreate = true;

	/**
	 * Opens the writer only when the argument is true; if opening fails, the exception is dropped
	 * and Output keeps its previous value, which is null before the first successful open.
	 */
	public static void createWriter(boolean toCreate) {
		try {
			if (toCreate == true)
				Output = new PrintWriter(new FileWriter("./AccountManager.txt", true));	
		} catch (IOException ex) {}

	}
	
	// a password is kept as "pbkdf2$salt$hash"; an account of an earlier version holds it in plain text
	static String hashPassword(String password, byte[] salt) {
		try {
			// PBKDF2-HMAC-SHA256 with 65536 iterations and a 256-bit key; the same password and
			// salt always give the same string, which passwordMatches relies on.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			// With a 16-byte salt (24 Base64 characters) and a 32-byte hash (44 characters), the
			// result is 7 + 24 + 1 + 44 = 76 characters. The standard Base64 alphabet holds
			// neither '$' nor ',', so the value splits back into three parts and never breaks the
			// comma-separated record.
			return "pbkdf2$" + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException ex) {
			// Wrapped in an unchecked exception so that callers need no throws clause.
			throw new IllegalStateException(ex);
		}
	}

	static boolean passwordMatches(String stored, String password) {
		// The '$' is escaped because split takes a regular expression.
		String[] parts = stored.split("\\$");
		// Anything that is not exactly three parts led by "pbkdf2" is compared as plain text.
		if (parts.length != 3 || !parts[0].equals("pbkdf2"))
			return stored.equals(password);
		byte[] salt = Base64.getDecoder().decode(parts[1]);
		// Rehashes the typed password with the stored salt and compares the full encoded strings
		// with MessageDigest.isEqual, which does not stop at the first differing byte.
		return MessageDigest.isEqual(stored.getBytes(), hashPassword(password, salt).getBytes());
	}

	/**
	 * Mode 0 asks only whether the name exists; any other mode asks whether the name and password
	 * both match. The file is reopened on every call, and a missing or unreadable file ends in
	 * false. A match on any line makes the result true.
	 */
	public static boolean readAccounts(Text NewUserBox, Text NewPasswordBox, Text NeweMailBox, int new_old_account) {

		boolean alreadyExists = false;
		String line, user, pass, eMail, end;
        int first_sep, second_sep, third_sep;
        
		try {
			Input = new BufferedReader(new FileReader("./AccountManager.txt"));
			for(line = Input.readLine(); line != null; line = Input.readLine()) {
				first_sep = line.indexOf(',');
				user = line.substring(0, first_sep);
				end = line.substring(first_sep+1, line.length());
				second_sep = end.indexOf(','); 
				pass = end.substring(0, second_sep);
				end = end.substring(second_sep+1, end.length());
				third_sep = end.indexOf(','); 
				eMail = end.substring(0, third_sep);
				if (new_old_account == 0) {
					// a user name is taken whatever the password and e-mail
					if (user.equals(NewUserBox.getText()))
						alreadyExists = true;
				}
				else {
					if (user.equals(NewUserBox.getText()) && passwordMatches(pass, NewPasswordBox.getText())) 
						alreadyExists = true;
				}
			}
			// Reached only when reading completes; the catch below skips it.
			Input.close();
		} catch (IOException ex) {}
		return (alreadyExists);
	}
	
	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		// Standard SWT loop: dispatch events, sleep when idle, and stop once the main shell is
		// disposed.
		Display display = Display.getDefault();
		AccountManager app = new AccountManager();
		app.createShell();
		app.shell.open();
		while (!app.shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Create contents of the window.
	 */
	private void createShell() {
		shell = new Shell();
		
		Rectangle monitor_bounds = shell.getMonitor().getBounds();
		// The window starts at one third of the monitor's width and height.
		shell.setSize( new Point(monitor_bounds.width/3, monitor_bounds.height/3) );		
		shell.setText("Account Manager");
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 2;
		shell.setLayout(gridLayout1);
		
		Label name = new Label(shell, SWT.NONE);
		name.setText("User:");
		final Text UserBox = new Text(shell, SWT.BORDER);
		
		Label pass = new Label(shell, SWT.NONE);
		pass.setText("Password:");
		final Text PassBox = new Text(shell, SWT.BORDER);
		// Typed text in the password box is drawn in white.
		PassBox.setForeground(new Color(Display.getDefault(), new RGB(255,255,255)));
		
		Sash sash = new Sash(shell, SWT.HORIZONTAL);
		
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout layout = new GridLayout(); 
		layout.numColumns = 1;
		layout.marginHeight = 15;
		composite.setLayout(layout);
		
		Button Login = new Button(composite,SWT.PUSH);
		Login.setText("Log in");	
		
		Button newAccount = new Button(composite,SWT.PUSH);
		newAccount.setText("Create New Account");
		
		Button guest = new Button(composite,SWT.PUSH);
		guest.setText("Join As Guest");
		
		Login.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				boolean alreadyExists = false;
				// In mode 1 readAccounts ignores its e-mail argument, so UserBox fills that slot.
				alreadyExists = readAccounts(UserBox, PassBox, UserBox, 1);
				if (!alreadyExists) {
					MessageBox messageBox = new MessageBox(shell, SWT.OK);
					messageBox.setText("Error");
					messageBox.setMessage("User Doesn't Exist");
					messageBox.open();
				}
			}
		});

		newAccount.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) 
			{
				// Dialog for entering the new account's details
				final Shell dialog = new Shell (shell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
				dialog.setText ("Add New Contact");
			
				GridLayout gridLayout = new GridLayout();
				gridLayout.numColumns = 2;
				gridLayout.verticalSpacing = 20;
				gridLayout.horizontalSpacing = 60;
				// Two equal columns, one label and its field per row.
				gridLayout.makeColumnsEqualWidth = true;
				dialog.setLayout(gridLayout);	

				Label label1 = new Label(dialog, SWT.NONE);
				label1.setText("UserName:");
			
				final Text NewUserBox = new Text(dialog, SWT.BORDER);
				
				Label label2 = new Label(dialog, SWT.NONE);
				label2.setText("Password:");
			
				final Text NewPasswordBox = new Text(dialog, SWT.BORDER);	
				
				Label label3 = new Label(dialog, SWT.NONE);
				label3.setText("Confirm Password:");
			
				final Text NewConfirmBox = new Text(dialog, SWT.BORDER);
				
				Label label4 = new Label(dialog, SWT.NONE);
				label4.setText("E-mail:");
			
				final Text NeweMailBox = new Text(dialog, SWT.BORDER);		
				
				Button confirm = new Button(dialog,SWT.PUSH);
				confirm.setText("Confirm Data");

				GridData data = new GridData();
				data.widthHint = 100;
				label1.setLayoutData(data);
				
				data = new GridData();
				data.widthHint = 100;
				label2.setLayoutData(data);
				
				data = new GridData();
				data.widthHint = 100;
				label3.setLayoutData(data);
				
				data = new GridData();
				data.widthHint = 100;
				label4.setLayoutData(data);
				
				data = new GridData();
				data.widthHint = 100;
				data = new GridData(GridData.FILL_HORIZONTAL);
				NewUserBox.setLayoutData(data);
				
				data = new GridData(GridData.FILL_HORIZONTAL);
				NewPasswordBox.setLayoutData(data);
				
				data = new GridData(GridData.FILL_HORIZONTAL);
				NewConfirmBox.setLayoutData(data);

				data = new GridData(GridData.FILL_HORIZONTAL);
				NeweMailBox.setLayoutData(data);
				
				data = new GridData(GridData.FILL_HORIZONTAL);
				
				data = new GridData();
				data.horizontalSpan = 1;
				confirm.setLayoutData (data);
				confirm.addSelectionListener(new SelectionAdapter() 
				{

					public void widgetSelected(SelectionEvent event) 
					{	
						// The first confirm in this window opens the shared writer; later dialogs
						// reuse it.
						if (toCreate) {
							createWriter(toCreate);
							toCreate = false;
						}
						boolean alreadyExists = false;

						// The name check runs before the password comparison, so a taken name is
						// reported even when the two passwords differ.
						alreadyExists = readAccounts(NewUserBox, NewPasswordBox, NeweMailBox, 0);
						if (alreadyExists == true) {
							MessageBox messageBox = new MessageBox(dialog, SWT.OK);
							messageBox.setText("Error");
							messageBox.setMessage("User Already Exists");
							messageBox.open();
							alreadyExists = false;
						}
						else if (NewPasswordBox.getText().equals(NewConfirmBox.getText())){
							Output.print(NewUserBox.getText());
							Output.print(",");
							// A fresh 16-byte random salt for each account makes equal passwords
							// store as different strings.
							byte[] salt = new byte[16];
							new SecureRandom().nextBytes(salt);
							Output.print(hashPassword(NewPasswordBox.getText(), salt));
							Output.print(",");
							Output.print(NeweMailBox.getText());
							Output.print(",");
							// The trailing field is always 0; its preceding comma is what lets
							// readAccounts find the end of the e-mail.
							Output.print(0);
							Output.println();
							// Flushed so that the next readAccounts call, which opens its own
							// reader, sees the new line.
							Output.flush();
							// The dialog closes only on success; both error branches leave it open
							// for correction.
							dialog.close();
						}
						else {
							MessageBox messageBox = new MessageBox(dialog, SWT.OK);
							messageBox.setText("Error");
							messageBox.setMessage("Passwords don't match");
							messageBox.open();
						}
					}
				});
				dialog.pack();
				dialog.open () ;
			}
		});
	}
}
