/*
 * Answers a new-game proposal with an accept flag and the responder's name. The game setup is not
 * set by the constructor and stays null until setGameInfo is called.
 */
package server.messages;

public class MsgNewGameResponse extends ServerMessage {

	private boolean accept;
	private MsgNewGame gameInfo;
	private String responder;
	public MsgNewGame getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(MsgNewGame gameInfo) {
		this.gameInfo = gameInfo;
	}

	public MsgNewGameResponse(boolean accept, String responder, long id) {
		super(Type.NEW_GAME_RESPONSE, id);
		this.accept = accept;
		this.responder = responder;

	}

	public boolean isAccept() {
		return accept;
	}

	public void setAccept(boolean accept) {
		this.accept = accept;
	}

	public String getResponder() {
		return responder;
	}

	public void setResponder(String responder) {
		this.responder = responder;
	}

}
