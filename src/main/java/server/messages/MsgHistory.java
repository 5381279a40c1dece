/*
 * Carries a list of history strings and the opponent's (Long, String) tuple, both kept as the
 * given references, under the given client ID.
 */
package server.messages;

import java.util.List;

import server.Tuple;

public class MsgHistory extends ServerMessage {

	Tuple<Long, String> opponent;
	List<String> history;

	public MsgHistory(List<String> list, long myID, Tuple<Long, String> opponent) {
	
		super(Type.HISTORY, myID);
		this.opponent = opponent;
		this.history = list;
	}
	
	
	public List<String> getHistory() {
		return this.history;
	}


	public Tuple<Long, String> getOpponent() {
		return this.opponent;
	}

}
