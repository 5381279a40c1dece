/*
 * Reports whether a login succeeded, with a reason string, and a guest flag that starts false and
 * changes only through setGuest.
 */
package server.messages;

public class MsgLoginResult extends ServerMessage {
		
	private static final long serialVersionUID = -90748281254899817L;
	private boolean success;
	private String reason;
	private boolean isGuest = false;
	
	
	public MsgLoginResult(boolean success, String reason, long id) {
		super(Type.LOGIN_RESULT, id);
		this.success = success;
		this.reason = reason;
	}
	
	@Override
	public String toString() {
		StringBuffer res = new StringBuffer("The login attempt was ");
		if (success) {
			res.append("successful.");
		} else {
			// The reason appears in the text only for a failed attempt.
			res.append("unsuccessful. reason:" + reason);
		}
		return res.toString();
	}

	public boolean isSuccessful() {
		return this.success;
	}

	public String getReason() {
		return this.reason;
	}

	public boolean isGuest() {
		return this.isGuest;
	}
	
	public void setGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}
}
