/*
 * Serializable base for every message in this package, pairing a Type tag with a client ID. Each
 * subclass here passes its own Type constant to the constructor and adds its own payload.
 */
package server.messages;

import java.io.Serializable;

public class ServerMessage implements Serializable {

	private static final long serialVersionUID = -2004225408586438960L;

	public static enum Type {
		HELLO,
		LOGIN_REQUEST,
		LOGIN_RESULT,
		NEW_GAME,
		GAME_OVER,
		CLIENTS_LIST,
		MOVE,
		BYE,
		REDO,
		UNDO,
		HISTORY,
		REGISTRATION_REQUEST,
		NEW_GAME_REQUEST,
		NEW_GAME_RESPONSE
	}
	
	protected Type type;
	protected long clientID;
	
	/**
	 * Package-private, so only classes in server.messages can call this constructor.
	 */
	ServerMessage(Type type, long id) {
		this.type = type;
		this.clientID = id;
	}

	@Override
	public String toString() {
		return "Generic Message, please override!!! message type:" + type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}
}
