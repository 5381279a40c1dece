/*
 * Asks to log in with a username and password; a null or empty username marks the request as a
 * guest login.
 */
package server.messages;

public class MsgLoginRequest extends ServerMessage {

	private static final long serialVersionUID = -4832945941871307204L;
	private String username;
	private String pass;
	private boolean isGuest;

	public MsgLoginRequest(String username, String password, long id) {
		super(Type.LOGIN_REQUEST, id);
		this.username = username;
		this.pass = password;
		// isGuest is fixed here, and setUsername does not recompute it later.
		isGuest = (username == null || username.equals(""));
	}

	/**
	 * The password is never printed; asterisks appear in its place.
	 */
	@Override
	public String toString() {
		StringBuffer res = new StringBuffer("Login request message: ");
		if (isGuest) {
			res.append("logging in as a guest");
		}
		else {
			res.append("logging in as user:" + username + " pass:****");
		}
		return res.toString();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public boolean isGuest() {
		return this.isGuest;
	} 
}
