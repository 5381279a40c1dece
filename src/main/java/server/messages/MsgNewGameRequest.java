/*
 * Proposes a new game from the named player; gameInfo stays null until setGameInfo attaches a
 * MsgNewGame with the game setup.
 */
package server.messages;

public class MsgNewGameRequest extends ServerMessage {

	private String proposerName;
	private MsgNewGame gameInfo;

	public MsgNewGameRequest(String proposerName, long id) {
		super(Type.NEW_GAME_REQUEST, id);
		this.proposerName = proposerName;
	}

	public String getProposerName() {
		return proposerName;
	}

	public void setProposerName(String proposerName) {
		this.proposerName = proposerName;
	}

	public MsgNewGame getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(MsgNewGame gameInfo) {
		this.gameInfo = gameInfo;
	}

}
