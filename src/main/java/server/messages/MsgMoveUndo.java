/*
 * Undo request carrying only its type and client ID.
 */
package server.messages;

public class MsgMoveUndo extends ServerMessage {
	private static final long serialVersionUID = -2679418927921953682L;

	public MsgMoveUndo(long id) {
		super(Type.UNDO, id);

	}
}
