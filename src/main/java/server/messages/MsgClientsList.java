/*
 * Carries the connected clients as (Long, String) tuples; a null list marks the message as a
 * request, and a non-null list marks it as a response.
 */
package server.messages;

import java.util.List;

import server.Tuple;

public class MsgClientsList extends ServerMessage {
	private static final long serialVersionUID = -5398601542225045333L;
	public List<Tuple<Long, String>> list;
	
	public MsgClientsList(long id) {
		super(Type.CLIENTS_LIST, id);
		list = null;
	}
	public MsgClientsList(List<Tuple<Long, String>> clients, long id) {
		super(Type.CLIENTS_LIST, id);
		list = clients;
	}

	/**
	 * A request with a null list and an empty response both count as empty.
	 */
	public boolean isEmpty(){
		if (list == null || list.isEmpty())
			return true;
		return false;
	}

	@Override
	public String toString() {
		StringBuffer res = new StringBuffer("Clients List message:");
		// The text reads as a response whenever the list is non-null, even if it is empty.
		if (list != null) {
			res.append("responce, and the list is:\n");
			for (Tuple<Long, String> c: list) {
				res.append("\t" + c.first +  ":" + c.second + "\n");
			}
		}
		else {
			res.append("request");
		}
		return res.toString();
	}

	public List<Tuple<Long, String>> getList() {
		return list;
	}

}
