/*
 * Announces the end of a game and carries the winning piece color, which toString prints directly
 * as the winner.
 */
package server.messages;

import galdarex.Piece;

public class MsgGameOver extends ServerMessage {
	private static final long serialVersionUID = 7542943919846153804L;
	private Piece.Color winnerColor;
	
	public MsgGameOver(Piece.Color winner, long id)	{
		super(Type.GAME_OVER, id);
		winnerColor = winner;
	}
	
	@Override
	public String toString() {
		return "GameOver message, and the winning color number is - " + winnerColor;
	}

	public Piece.Color getWinnerColor() {
		return winnerColor;
	}
}
