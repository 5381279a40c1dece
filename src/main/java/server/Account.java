/*
 * Holds one user's identity, credentials and win count; a guest account reuses its guest number as
 * its UID and carries an empty password and email.
 */
package server;

public class Account {

	private long UID;
	private String UserName;
	private String Password;
	private String eMail;
	private int NumOfWins;
	private boolean guest = false;
	
	public Account(long uid,String Name,String Password,String eMail,int wins) {
		UID = uid;
		UserName = Name;
		this.Password=Password;
		this.eMail=eMail;
		this.NumOfWins = wins;
	}

	// a guest account, named as the client names itself
	public Account(int guestID) {
		// For example, guest 7 gets UID 7 and the name guest7.
		this(guestID, "guest" + guestID, "", "", 0);
		guest = true;
	}

	public long getUID() {
		return UID;
	}

	public String getName() {
		return UserName;
	}

	public String getPassword() {
		return Password;
	}

	public boolean isGuest() {
		return guest;
	}

	public void addWin() {
		NumOfWins++;
	}
}
