/*
 * Starts a game between two players. Each player is a (Long, String) tuple paired with a
 * deployment index, and toString prints the Long part of each tuple as the player ID.
 */
package server.messages;

import server.Tuple;

public class MsgNewGame extends ServerMessage {

	private static final long serialVersionUID = -2548878101647193530L;
	/**
	 * These are public fields, so the deployment indexes can be changed directly, while the
	 * players go through setters.
	 */
	public int deploymentIndex1, deploymentIndex2;
	private Tuple<Long, String> player1;
	private Tuple<Long, String> player2;

	public MsgNewGame(Tuple<Long, String> p1, int deploymentIndex1,
			Tuple<Long, String> p2, int deploymentIndex2, long id) {
		super(Type.NEW_GAME, id);
		this.player1 = p1;
		this.player2 = p2;
		this.deploymentIndex1 = deploymentIndex1;
		this.deploymentIndex2 = deploymentIndex2;
	}

	@Override
	public String toString() {
		// Throws if either player is null.
		return "Start New Game session, initiated by playerID:"+player1.first+" his deployment-" + 
			deploymentIndex1 + " against playerID" + player2.first + " his deployment-" + deploymentIndex2;
	}

	public Tuple<Long, String> getPlayer1() {
		return player1;
	}

	public void setPlayer1(Tuple<Long, String> player1) {
		this.player1 = player1;
	}

	public Tuple<Long, String> getPlayer2() {
		return player2;
	}

	public void setPlayer2(Tuple<Long, String> player2) {
		this.player2 = player2;
	}
}
