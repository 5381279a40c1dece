/*
 * Hello message with no payload beyond its type and client ID.
 */
package server.messages;

public class MsgHello extends ServerMessage {
	private static final long serialVersionUID = 7720332403955318743L;

	public MsgHello(long id)
	{
		super(Type.HELLO, id);
	}
	
	@Override
	public String toString() {
		return "Hello message";
	}
}
