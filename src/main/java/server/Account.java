package galdarex;

/**
 * Account data kept by the server: name, password, e-mail and win count.
 */
public class ServerPlayer {

	private String UserName;
	private String Password;
	private String eMail;
	private int NumOfWins;
	
	public ServerPlayer(String Name,String Password,String eMail,int wins) {
		UserName = Name;
		this.Password=Password;
		this.eMail=eMail;
		this.NumOfWins = wins;
	}
}
