/*
 * Carries one move as a source Point and a destination Point under the given client ID.
 */
package server.messages;

import java.io.Serializable;

import org.eclipse.swt.graphics.Point;

public class MsgMove extends ServerMessage implements Serializable{
	

	private static final long serialVersionUID = -6545240789250741346L;

	public Point from;
	public Point to;

	public MsgMove(Point from, Point to, long id) {
		super(Type.MOVE, id);
		this.from = from;
		this.to = to;
	}

	/**
	 * Both points are dereferenced, so a null from or to throws a NullPointerException.
	 */
	@Override
	public String toString() {
		return "Move message: from[" + from.x + "," + from.y + "]"
		+" to[" + to.x + "," + to.y + "]";
	}

}
