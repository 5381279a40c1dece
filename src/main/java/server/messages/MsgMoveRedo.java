/*
 * Redo request carrying only its type and client ID.
 */
package server.messages;

public class MsgMoveRedo extends ServerMessage {
	private static final long serialVersionUID = -6720665142280415835L;

	public MsgMoveRedo(long id) {
		super(Type.REDO, id);
	}
}
