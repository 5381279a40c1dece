package server.messages;

/**
 * Asks the server to create a new account; on success the client logs in with it.
 */
public class MsgRegistrationRequest extends ServerMessage {

	private static final long serialVersionUID = 3186925830124587561L;
	private String userName;
	private String password;
	private String email;

	/**
	 * id goes to ServerMessage unchanged.
	 */
	public MsgRegistrationRequest(String userName, String password, String email, long id) {
		super(Type.REGISTRATION_REQUEST, id);
		this.userName = userName;
		this.password = password;
		this.email = email;
	}

	@Override
	public String toString() {
		// The password is masked so that toString can be logged without exposing it.
		return "Registration request message: user:" + userName + " pass:**** email:" + email;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		// Returns the password as sent; only toString masks it.
		return password;
	}

	public String getEmail() {
		return email;
	}
}
