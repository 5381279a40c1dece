/*
 * Serves one connected socket on its own thread. The constructor opens object streams with a class
 * filter and greets the client with a temporary ID. Then run reads messages one at a time and
 * hands each, under a lock on the server, to the handler for the client's current state. States go
 * CONNECTED, then HELLO once the hello matches, then AUTH after login, NEW_GAME on the first
 * deployment and INGAME on both, and back to AUTH at game over. Two clients in a game point at
 * each other through opponent, so the handlers change both sides' state and send on the opponent's
 * stream.
 */
package server;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;

import server.Server.ClientState;
import server.messages.MsgClientsList;
import server.messages.MsgGameOver;
import server.messages.MsgHello;
import server.messages.MsgHistory;
import server.messages.MsgLoginRequest;
import server.messages.MsgLoginResult;
import server.messages.MsgMoveRedo;
import server.messages.MsgMoveUndo;
import server.messages.MsgNewGame;
import server.messages.MsgNewGameRequest;
import server.messages.MsgNewGameResponse;
import server.messages.MsgRegistrationRequest;
import server.messages.ServerMessage;

import galdarex.Piece;

class ServerClient extends Thread {
	/** What a client may send: the messages and what they carry; any other class is refused. */
	private static final ObjectInputFilter MESSAGES = ObjectInputFilter.Config.createFilter(
			"server.messages.*;server.Tuple;galdarex.Piece$Color;org.eclipse.swt.graphics.Point;java.lang.*;java.util.*;!*");

	private final Server srv;
	/**
	 * Starts as the connection number the server assigned and is replaced by the account UID at
	 * login; it is the key for this object in the server's connected-clients map and the prefix of
	 * every log line.
	 */
	private Long id;

	private Socket socket;
	private Server.ClientState state;
	private ObjectInputStream in;

	private ObjectOutputStream out;
	/**
	 * Cleared by shutdown so run stops after the message it is handling.
	 */
	private boolean shouldContinue;
	/**
	 * Set on both sides while a game is being set up or played, null otherwise.
	 */
	private ServerClient opponent;
	private String clientName;

	private Account account;
 	
	public ServerClient(Server server, Socket clientSocket, long newid){
		srv = server;
		id = newid;
		opponent = null;

		logMsg(("Incomming client connection - assigned ID: "+ newid + "\n"));
		logMsg(("Changing client state to CONNECTED.\n"));
		
		shouldContinue = true;
		socket = clientSocket;				
		try {
			in = new ObjectInputStream(socket.getInputStream()); 		
			// The filter must be set before the first readObject, or the stream refuses the
			// change.
			in.setObjectInputFilter(MESSAGES);
			out = new ObjectOutputStream(socket.getOutputStream());			
		} catch (IOException e) {
			e.printStackTrace();			
			srv.dropClient(this); // a client gone before its streams were set up
			return;
		}
		// The client must echo this ID back in its own hello to leave the CONNECTED state.
		ServerMessage msg = new MsgHello(newid);
		sendMsg(msg);
		state = ClientState.CONNECTED;
	}

	void shutdown(){
		try {
			shouldContinue = false;
			// Leaving mid-game is handled as a game over: BLACK is neither RED nor BLUE, so the
			// result is recorded with winner code 0, the opponent goes back to AUTH and is sent
			// the message.
			if (opponent != null) {
				handleMsgStateInGame(new MsgGameOver(Piece.Color.BLACK, id));
			}					
			srv.getAM().deactivateAccount(account);
			if (account != null && account.isGuest()) {
				srv.getAM().releaseGuestID((int)account.getUID());
			}
			else if (account != null) { // a connection that never logged in has no account
				srv.getAM().storeAccount(account);
			}
			// The two-argument remove deletes the entry only while it still maps to this object.
			srv.getConnectedClients().remove(id, this); // the same account may have logged in again since
			socket.close();

		} catch (Exception e)
		{
		
			e.printStackTrace();
		}
	}
	
	public void run(){
		// Ends when shutdown clears the flag or when readMsg returns null after a read failure.
		while (shouldContinue)
		{
			ServerMessage msg = readMsg();
			if (msg == null) break;
			// one client's game messages change its opponent's state too
			synchronized (srv) {
				handleMsg(msg);
			}
		}
	}

	public ServerMessage readMsg()
	{
		ServerMessage msg = null;
		try {
			// Blocks until a whole object arrives; on any failure the client is dropped and null
			// is returned, which ends run.
			msg = (ServerMessage) in.readObject();
		} catch (IOException e) {
			logMsg("Connection problems - could not get client message.\n" +
					"Closing the socket and disconnecting client\n");
			srv.dropClient(this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			srv.dropClient(this);
		}  
		return msg;
	}

	public void sendMsg(final ServerMessage msg)
	{
		try {
			// SocketException is an IOException, so it is caught first; other write errors are
			// only printed and the client stays connected.
			out.writeObject(msg);
		} catch (SocketException e) {
			logMsg("Connection problems - could not send client message.\n" +
				"Closing the socket and disconnecting client\n");
			srv.dropClient(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void handleMsg(final ServerMessage msg)
	{
		switch (state){
			case CONNECTED:
				handleMsgStateConnected(msg);
				break;				
			case HELLO:
				handleMsgStateHello(msg);
				break;			
			case AUTH:
				handleMsgStateAuth(msg);
				break;				
			case NEW_GAME:
				handleMsgStateNewGame(msg);
				break;				
			case INGAME:
				handleMsgStateInGame(msg);
				break;				
			default:
				logMsg("Strange - unknown client state... Can't handle message\n");
				System.out.println("Client " + id + "is in unkown state, WTF??? o_O");
				break;				
		}	
	}
	private void handleMsgStateConnected(final ServerMessage msg) {
		//In this state client should only send hello msg
		ServerMessage.Type type = msg.getType();
		switch (type){
		case HELLO:			
			sendMsg(new MsgHello(id));
			// The hello is answered every time, but the client advances and is registered only
			// when it echoes its assigned ID: assigned 5 and echoing 5 moves to HELLO; echoing 3
			// leaves it in CONNECTED to retry.
			if (msg.getClientID() == id){
				state = ClientState.HELLO;
				srv.getConnectedClients().put(id, this);
			}						
			break;
		default:
			logMsg("Client sent illegal message type for its state - ignoring.");
			logMsg("\tState: CONNECTED, message: " + msg + "\n");				
			break;
		}
	}

		private void handleMsgStateHello(final ServerMessage msg) {			
		//In this state client should only send a login or registration request
		ServerMessage.Type type = msg.getType();
		switch (type){			
			case LOGIN_REQUEST:
			{
				MsgLoginRequest msgReq = (MsgLoginRequest)msg;
				ServerMessage retMsg;
				if (msgReq.isGuest()){
					logMsg("A guest was assigned\n");
					// The map entry is moved from the connection number to the account UID before
					// id changes, so later lookups by UID find this client.
					account = new Account (srv.getAM().assignGuestID());
					srv.getAM().activateAccount(account);
					logMsg("Changing client id to " + account.getUID() + "\n");
					srv.getConnectedClients().remove(id);
					srv.getConnectedClients().put(account.getUID(), this);
					id = account.getUID();
					retMsg = new MsgLoginResult(true, "Hello, stranger! You are " + account.getName(), account.getUID());
					((MsgLoginResult) retMsg).setGuest(true);
					state = ClientState.AUTH;
					logMsg("Changing client state to AUTH - " + account.getName() + "\n");
				}
				else {
					logMsg("Login request - user: " + msgReq.getUsername() + "\n");
					
					// Credentials are checked first and the account loaded second; a null load is
					// answered as a failure and the state stays HELLO.
					boolean isInfoOK = srv.getAM().checkCombination(msgReq.getUsername(), msgReq.getPass());
					if (isInfoOK){
						account = srv.getAM().retrieveAccount(msgReq.getUsername(), msgReq.getPass());
						if (account == null){
							retMsg = new MsgLoginResult(false, "DB problems", id);
							logMsg("DB failure\n");
						}
						else {
							srv.getAM().activateAccount(account);			
							logMsg("Changing client id to " + account.getUID() + "\n");
							srv.getConnectedClients().remove(id);
							srv.getConnectedClients().put(account.getUID(), this);
							id = account.getUID();
							retMsg = new MsgLoginResult(true, "Hello, friend!", account.getUID());
							state = ClientState.AUTH;
							logMsg("Changing client state to AUTH - " + account.getName() + "\n");
						}
					}
					else {
						retMsg = new MsgLoginResult(false, "Incorrect username/password combination for user: " 
								+ msgReq.getUsername(), id);
						logMsg("Failed to connect to user: " + msgReq.getUsername() + "\n");						
					}					
				} 				
				// On any failure the state is unchanged, so the client may send another login or
				// registration request.
				sendMsg(retMsg);
			}
			break;			
			case REGISTRATION_REQUEST:
			{
				MsgRegistrationRequest msgRegReq = (MsgRegistrationRequest)msg;
				boolean doesntExist = srv.getAM().checkNoSuchUser(msgRegReq.getUserName());
				ServerMessage retMsg;
				
				if (doesntExist)
				{
					// The new account takes the current connection number as its UID and is stored
					// and activated, but the state stays HELLO and the map key is unchanged.
					account = new Account(id, msgRegReq.getUserName(), msgRegReq.getPassword(), msgRegReq.getEmail(), 0);
					srv.getAM().storeAccount(account);
					srv.getAM().activateAccount(account);
					retMsg = new MsgLoginResult(true, "Welcome! Welcome to THE DUNGEON!", account.getUID());
					logMsg("Created new account: " + msgRegReq.getUserName() + "\n");
				}
				else 
				{
					retMsg = new MsgLoginResult(false, "The account already exists", id);
					logMsg("Failed to create user: " + msgRegReq.getUserName() + " - already exists" + "\n");
				}				
				sendMsg(retMsg);
			}
			break;			
			
			default:				
				logMsg("Client sent illegal message type for its state - ignoring.");
				logMsg("\tState: HELLO, message: " + msg + "\n");				
				break;
		}		
	}

	private void handleMsgStateAuth(final ServerMessage msg) {
		//In this state client should only send clients list, history, new game request/response or newGameMsg
		ServerMessage.Type type = msg.getType();
		switch (type){			
			case NEW_GAME:
				MsgNewGame gameMsg = (MsgNewGame) msg;
				// Only checked when assertions are enabled.
				assert (gameMsg.deploymentIndex2 == -1);
				state = ClientState.NEW_GAME;
				// The next line uses opponent without setting it here, so opponent must already be
				// non-null when this message arrives.
				srv.setupGameStage1(this, gameMsg.getPlayer2().first);
				opponent.state = ClientState.NEW_GAME;
				opponent.sendMsg(gameMsg);
				logMsg("Got newGameMsg with only one deployment, forwarding to opponent\n");
				break;		

			case CLIENTS_LIST:						
				MsgClientsList msgCL = new MsgClientsList(srv.getAM().getActiveClientsListAsStrings(account.getUID()), account.getUID());
				sendMsg(msgCL);
				logMsg("Requested Clients List.\n");
				break;
			
			case HISTORY:
				MsgHistory msgH = (MsgHistory) msg;
				// History is looked up by the opponent ID in the request's tuple; the reply keeps
				// the requester's client ID and that tuple.
				MsgHistory ret = new MsgHistory(srv.getAM().getHistory(msgH.getOpponent().first), msgH.getClientID(), msgH.getOpponent());
				sendMsg(ret);
				logMsg("Requested Client History.\n");
				break;												
			case NEW_GAME_REQUEST:
				MsgNewGameRequest req = (MsgNewGameRequest) msg;
				long opponentID = req.getGameInfo().getPlayer2().first;
				// A request for an ID not in the map is dropped with no reply to the sender.
				if (srv.getConnectedClients().get(opponentID) == null) {
					break;
				}
				// This local shadows the field; the field is left unchanged.
				ServerClient opponent = srv.getConnectedClients().get(opponentID);
				opponent.sendMsg(req);				
				break;
			case NEW_GAME_RESPONSE:
				MsgNewGameResponse resp = (MsgNewGameResponse) msg;
				// The challenger is player 1 of the game info and gets the response whether or not
				// it was accepted.
				long challengerID = resp.getGameInfo().getPlayer1().first;

				if (srv.getConnectedClients().get(challengerID)== null) {
					break;
				}
				ServerClient challenger = srv.getConnectedClients().get(challengerID);
				challenger.sendMsg(resp);
				// A refusal ends here with both states unchanged.
				if (!resp.isAccept()) {
					break;
				}				
				MsgNewGame newGame = resp.getGameInfo();				
				assert (newGame.deploymentIndex2 == -1);
				
				// Only this, the accepting side, moves to NEW_GAME and links to the challenger
				// here.
				state = ClientState.NEW_GAME;
				srv.setupGameStage1(this, newGame.getPlayer2().first);
				setOpponent(challenger);

				challenger.sendMsg(newGame);
				logMsg("Got newGameMsg with only one deployment, forwarding to opponent\n");
				break;			
			
			default:
				logMsg("Client sent illegal message type for its state - ignoring.");
				logMsg("\tState: AUTH, message: " + msg + "\n");				
				break;
		}
	}

	private void handleMsgStateNewGame(ServerMessage msg) {
		// Server here should receive only netGameMsg containing deployments of two players and repeat that message
		ServerMessage.Type type = msg.getType();
		switch (type){	
			case NEW_GAME:
				
				MsgNewGame gameMsg = (MsgNewGame) msg;
				// Both sides get the game with both deployments; both accounts are deactivated
				// while playing and the game is recorded with this account first.
				sendMsg(gameMsg);
				opponent.sendMsg(gameMsg);
				srv.getAM().deactivateAccount(account);
				srv.getAM().deactivateAccount(opponent.getAccount());
				state = ClientState.INGAME;
				opponent.state = ClientState.INGAME;						
				srv.getAM().addGame(account, opponent.getAccount());
				logMsg("Got a newGameMsg with both deployments, changing state to IN_GAME\n");
				break;
			default:
				logMsg("Client sent illegal message type for its state - ignoring.");
				logMsg("\tState: NEW_GAME, message: " + msg + "\n");				
				break;
		}		
	}

	private void handleMsgStateInGame(ServerMessage msg) {
		// Server here should receive only move, redo, undo or game over messages
		ServerMessage.Type type = msg.getType();
		switch (type){	
			case GAME_OVER:
				MsgGameOver msgOver = (MsgGameOver)msg;
				Piece.Color winColor = msgOver.getWinnerColor();
				Account first = null;
				Account second = null;
				int winner = 0;
				// Finds this pair among the ongoing games by reference, in either order, so first
				// and second match how the game was recorded; if none matches, both stay null.
				for (Tuple<Account, Account> game:srv.getAM().getOngoingGames()) {
					if ((game.first == account) && (game.second == opponent.getAccount())) {
						first = account;
						second = opponent.getAccount();
						break;
					}
					else if ((game.first == opponent.getAccount()) && (game.second == account)) {
						first = opponent.getAccount();
						second = account;
						break;
					}			
				}				
				// RED gives 1, BLUE gives 2, any other color (including null) gives 0.
				if (winColor == Piece.Color.RED) {
					winner = 1;
				}
				else {
					if (winColor == Piece.Color.BLUE) {
						winner = 2;
					}
					else {
						winner = 0;
					}
				}
				srv.getAM().finishGame(first, second, winner);
				// Both sides are unlinked, returned to AUTH and reactivated; the message is
				// forwarded before this side's opponent is cleared, because the send goes through
				// it.
				opponent.opponent = null;
				opponent.state = ClientState.AUTH;
				state = ClientState.AUTH;
				srv.getAM().activateAccount(opponent.getAccount());
				srv.getAM().activateAccount(account);
				
				opponent.sendMsg(msg);
				opponent = null;
				logMsg("Recieved a GAME_OVER message - msg: " + msg + "\n");
				break;
			case MOVE:				
				// Moves are relayed unchanged, while redo and undo are rebuilt carrying this
				// account's UID.
				opponent.sendMsg(msg);
				logMsg("Recieved a MOVE message - msg:\n" + msg + "\n");
				break;
			case REDO:
				opponent.sendMsg(new MsgMoveRedo(account.getUID()));
				logMsg("Recieved a REDO message\n");
				break;				
			case UNDO:
				opponent.sendMsg(new MsgMoveUndo(account.getUID()));
				logMsg("Recieved an UNDO message\n");				
				break;
			default:
				logMsg("Client sent illegal message type for its state - ignoring.");
				logMsg("\tState: IN_GAME, message: " + msg + "\n");				
				break;
		}		
	}

	public void setOpponent(ServerClient opponent) {
		this.opponent = opponent;
	}
	public String getClientName() {
		return clientName;
	}
	
	public Account getAccount() {
		return account;
	}
	
	private void logMsg(final String msg)
	{
		srv.logmsg("Client[" + id + "]: " + msg);
	}

	public ServerClient getOpponent() {
		return opponent;
	}

	public long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;		
	}
}
