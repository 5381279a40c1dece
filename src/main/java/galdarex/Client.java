package galdarex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

import server.Server;
import server.Tuple;
import server.messages.MsgClientsList;
import server.messages.MsgGameOver;
import server.messages.MsgHello;
import server.messages.MsgHistory;
import server.messages.MsgLoginRequest;
import server.messages.MsgLoginResult;
import server.messages.MsgMove;
import server.messages.MsgNewGame;
import server.messages.MsgNewGameRequest;
import server.messages.MsgNewGameResponse;
import server.messages.MsgRegistrationRequest;
import server.messages.ServerMessage;

/**
 * Client side of the server protocol. State moves CONNECTED -> HELLO -> HELLO2 (or HELLO3 ->
 * HELLO2) -> AUTH -> NEW_GAME -> INGAME, and each incoming message is handled according to the
 * current state.
 */
public class Client {

	/**
	 * connection related:
	 */
	Socket socket;
	ObjectInputStream in;
	ObjectOutputStream out;
	/**
	 * Volatile because the reader thread and the GUI thread both read and clear it.
	 */
	private volatile boolean connected;
	MsgReader reader;
	private long clientID;
	
	private Server.ClientState state;// should be able to only take values like
								// CONNECTING, LOGIN, etc...
	GUI gui;
	private String serverIP;
	private String name;
	private String pass;
	boolean isGuest = false;
	boolean needsRegistration = false;
	private List<Tuple<Long, String>> otherClients;

	/**
	 * game related:
	 */
	private int depIndex; // will be 0 or 1 for now.
	private Piece.Color playerColor = Piece.Color.BLACK;
	private String opponentName;
	private Long opponentID;
	private int opponentDeployment;
	private String email;

	public Client(GUI gui) {
		state = Server.ClientState.OFFLINE;
		name = "";
		pass = "";
		this.gui = gui;
	}

	/**
	 * connect data member using the {*serverIP, 7777} pair.
	 */
	public void connect() {
		connect(serverIP, 7777);
	}

	/**
	 * tries to connect the client to the server. returns true if successful,
	 * false otherwise.
	 * 
	 * @param serverIP
	 *            needs to be a legal IP address
	 * @param port
	 *            needs to be a legal port number
	 * @return true for successful connection. false otherwise
	 */
	public boolean connect(String serverIP, int port) {
		// The old reader must stop before the socket and stream fields are replaced.
		if (connected)
			disconnect(); // in order to avoid double connection
		try {
			socket = new Socket(serverIP, port);
			// The output stream is made first because the ObjectInputStream constructor blocks
			// until it reads the peer's stream header.
			out = new ObjectOutputStream(socket.getOutputStream());
			in = new ObjectInputStream(socket.getInputStream());
			connected = true;
			state = Server.ClientState.CONNECTED; // we now connected to a server.
			// the reader starts after the state is set, as the server's hello may be waiting
			reader = new MsgReader();
			reader.start();
			logmsg("connected to server: " + serverIP + ":" + port);
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			return false;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		System.out.println("Standing by for hello");
		return true;
	}

	/**
	 * disconnects the client from the connected server (if any.)
	 */
	public void disconnect() {
		if (!connected)
			return;
		connected = false;
		try {
			in.close();
			out.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// the reader is done with this connection before another is opened; meanwhile the
		// display runs what the reader may be waiting on
		try {
			// The reader thread calls disconnect itself on GAME_OVER, and joining itself would
			// never end. Events are pumped so a reader blocked in syncExec can finish.
			while (Thread.currentThread() != reader && reader.isAlive())
				if (Display.getCurrent() == null || !Display.getCurrent().readAndDispatch())
					reader.join(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// OFFLINE is set only after the reader has stopped.
		state = Server.ClientState.OFFLINE;
	}

	/*
	 * Inner class for thread type for messages reading and output
	 */
	private class MsgReader extends Thread {
		public MsgReader() {
			// mark as daemon so that program would terminate even if the
			// MsgReaderThread is up and
			// even without us prompt the thread to terminate.
			setDaemon(true);
		}

		public void run() {
			// Ends once connected is false. Closing the streams in disconnect makes readObject
			// throw, which also ends the loop.
			while (connected) {
				try {
					// read message:
					ServerMessage msg = (ServerMessage) in.readObject();
					logmsg("Got message from server: " + msg.toString());
					msgHandler(msg);
				} catch (IOException e) {
					logmsg("Connection problems, closing the socket, disconnecting");
					try {
						socket.close();
						connected = false;
					} catch (IOException e1) {
					}
				} catch (ClassNotFoundException e) {
					// A message of an unknown class is skipped and reading goes on.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called from both the GUI thread and the reader thread. Only a SocketException drops the
	 * connection; other IO errors are only printed.
	 */
	public void sendMsg(ServerMessage msg) {
		try {
			out.writeObject(msg);
		} catch (SocketException se) {
			logmsg("Connection problems, closing the socket, disconnecting");
			try {
				socket.close();
				connected = false;
			} catch (IOException e1) {
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * this method will handle the message (based on the approved message types
	 * matrix) and update internal data of the client.
	 * 
	 * @param msg
	 *            the message to handle
	 */
	public void msgHandler(ServerMessage msg) {
		// need to take an action based on the client's state.
		switch (state) {
		// Runs on the reader thread. A message not expected in the current state is logged and
		// dropped.
		case CONNECTED:
			handleMsgStateConn(msg);
			break;

		case HELLO:
			handleMsgStateHello1(msg);
			break;

		case HELLO2:
			handleMsgStateHello2(msg);
			break;

		case HELLO3:
			handleMsgStateHello3(msg);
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
			logmsg("Strange, unknown client state");
			break;
		}
	}

	/**
	 * Reached after a registration request. On success this logs in with the same name and pass.
	 * On failure the state stays HELLO3.
	 */
	private void handleMsgStateHello3(ServerMessage msg) {
		ServerMessage.Type msgType = msg.getType();
		switch (msgType) {
		case LOGIN_RESULT: {
			MsgLoginResult loginRes = (MsgLoginResult)msg;
			if (loginRes.isSuccessful()) {
				needsRegistration = false;
				login(getName(),getPass());
				state = Server.ClientState.HELLO2;
			} else {
				gui.showErrorDialog("failed to register user",
						loginRes.getReason());
			}
		}
			break;
		default:
			logmsg("recieved illegal message type for this state, ignoring");
			logmsg("\tState: HELLO, message: " + msg);
			break;
		}
	}

	private void handleMsgStateConn(ServerMessage msg) {
		ServerMessage.Type msgType = msg.getType();
		switch (msgType) {
		case HELLO: {
			// The reply carries the client ID the server assigned.
			MsgHello msgHello = new MsgHello(msg.getClientID());
			clientID = msgHello.getClientID();
			sendMsg(msgHello);
			state = Server.ClientState.HELLO;

		}
			break;
		default:
			logmsg("recieved illegal message type for this state, ignoring");
			logmsg("State: CONNECTED, client: " + msg.getClientID()
					+ " message: " + msg);
			break;
		}
	}

	/**
	 * The second HELLO decides between registering first and logging in directly.
	 */
	private void handleMsgStateHello1(ServerMessage msg) {

		ServerMessage.Type msgType = msg.getType();
		switch (msgType) {
		case HELLO: {
			// Hello message own client id is (should be) opaque.
			if (needsRegistration) {
				ServerMessage msgRegReq = new MsgRegistrationRequest(name,pass,email, clientID);
				sendMsg(msgRegReq);
				state = Server.ClientState.HELLO3;
				
			} else {
				login(getName(),getPass());
				state = Server.ClientState.HELLO2;
			}

		}
			break;
		default:
			logmsg("recieved illegal message type for this state, ignoring");
			logmsg("\tState: HELLO, message: " + msg);
			break;
		}
	}

	/**
	 * After a failed login the state stays HELLO2, so a later LOGIN_RESULT is still handled.
	 */
	private void handleMsgStateHello2(ServerMessage msg) {
		ServerMessage.Type msgType = msg.getType();
		switch (msgType) {
		case LOGIN_RESULT: {
			MsgLoginResult m = (MsgLoginResult) msg;
			if (m.isSuccessful()) {
				// The login result's ID replaces the one from HELLO. A guest is named from it,
				// e.g. ID 42 gives "guest42".
				clientID = m.getClientID();
				if (m.isGuest())
					name = "guest" + clientID;
				// The client list is requested as soon as login succeeds.
				sendMsg(new MsgClientsList(clientID));
				gui.proccessAuthRes();
				state = Server.ClientState.AUTH;
			} else {
				gui.showErrorDialog("could not connect", m.getReason());
			}
		}
			break;
		default:
			logmsg("recieved illegal message type for this state, ignoring");
			logmsg("\tState: HELLO, message: " + msg);
			break;
		}
	}

	private void handleMsgStateAuth(ServerMessage msg) {
		ServerMessage.Type msgType = msg.getType();
		switch (msgType) {
		case NEW_GAME: {
			state = Server.ClientState.NEW_GAME;
			MsgNewGame msgNew = (MsgNewGame) msg;
			// In AUTH, NEW_GAME carries only the proposer's deployment, and -1 marks the second
			// one as unset. The assert only runs with assertions enabled.
			assert (msgNew.deploymentIndex2 == -1);
			// The server indicated that a new game should commence.
			// Send cliennt message to start a new game (Server will match the
			// clientIDs and start the game.
			MsgNewGame gameInfo = new MsgNewGame(msgNew.getPlayer1(), msgNew.deploymentIndex1,
					msgNew.getPlayer2(), depIndex, clientID);
			sendMsg(gameInfo);
		}
			break;

		case CLIENTS_LIST: {
			MsgClientsList m = (MsgClientsList) msg;
			otherClients = m.getList();
			gui.updateUsersList(m.getList());
		}
			break;
		case HISTORY: {
			MsgHistory msgH = (MsgHistory) msg;
			gui.showHistory(msgH.getOpponent(), msgH.getHistory());
		}
			break;
		case NEW_GAME_REQUEST: {
			// Request from other client to start a new net game...
			MsgNewGameRequest req = (MsgNewGameRequest)msg;
			// Blocks the reader thread until the user answers. The request's game info is returned
			// unchanged.
			boolean answer = gui.wouldYouLikeToPlay(req.getProposerName());
			MsgNewGameResponse resp = new MsgNewGameResponse(answer, getName(), clientID);
			resp.setGameInfo(req.getGameInfo());
			sendMsg(resp);
		}
			break;
		case NEW_GAME_RESPONSE: {
			MsgNewGameResponse ans = (MsgNewGameResponse)msg;
			if (ans.isAccept()) {
				// The proposer closes its window here; the other side closes it when the game
				// starts.
				gui.closeNetworkGameWindow();

			} else {
				gui.showErrorDialog("Other side refused!",ans.getResponder() + " doesn't want to play with you.");
			}
		}
			break;
		default:
			logmsg("recieved illegal message type for this state, ignoring");
			logmsg("State: AUTH, client: " + msg.getClientID() + " message: "
					+ msg);
			break;
		}
	}

	private void handleMsgStateNewGame(ServerMessage msg) {
		ServerMessage.Type msgType = msg.getType();
		switch (msgType) {

		case NEW_GAME: {
			MsgNewGame msgNew = (MsgNewGame) msg;
			assert (msgNew.deploymentIndex2 != -1);
			state = Server.ClientState.INGAME;
			// Player1, the proposer, plays RED and the other side plays BLUE. The Long ID is
			// unboxed for the comparison.
			if (clientID == msgNew.getPlayer1().first) {
				this.playerColor = Piece.Color.RED;
				opponentName = msgNew.getPlayer2().second;
				opponentID = msgNew.getPlayer2().first;
				opponentDeployment = msgNew.deploymentIndex2;
			} else {
				this.playerColor = Piece.Color.BLUE;
				opponentName = msgNew.getPlayer1().second;
				opponentID = msgNew.getPlayer1().first;
				opponentDeployment = msgNew.deploymentIndex1;
				gui.closeNetworkGameWindow();
			}
			gui.netNewGame();

		}
			break;

		default:
			logmsg("recieved illegal message type for this state, ignoring");
			logmsg("State: MOVE, message: " + msg);
			break;
		}
	}

	private void handleMsgStateInGame(ServerMessage msg) {
		ServerMessage.Type msgType = msg.getType();
		switch (msgType) {

		case GAME_OVER: {
			MsgGameOver mOver = (MsgGameOver) msg;
			// Runs on the reader thread, so disconnect skips the join and the read loop ends after
			// this returns.
			disconnect();
			// the side whose move ended the game has shown the result already
			if (!gui.board.isGameOver()) {
				gui.board.gameOver(mOver.getWinnerColor());
				gui.boardGUI.gameOver();
			}
		}
			break;

		case MOVE: {
			MsgMove m = (MsgMove) msg;
			// The opponent's move is applied, then the turn passes to this client.
			gui.board.move(m.from, m.to);
			gui.board.switchTurns();
			// refresh the screen a bit uglyly...
			gui.getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					gui.boardGUI.refresh();
				}
			});
			// The client that receives the finishing move reports the result to the server and
			// closes the connection.
			if (gui.board.isGameOver()) {
				sendMsg(new MsgGameOver(gui.board.getWinnerColor(), clientID));
				disconnect();
				gui.boardGUI.gameOver();
			}
			break;
		}
		case UNDO: {
			if (gui.board.canUndo()) {
				gui.board.undo(true);
				gui.getShell().getDisplay().syncExec(new Runnable() {
					public void run() {
						gui.boardGUI.refresh();
					}
				});
			} else {
				logmsg("Could not undo");
			}
		}
			break;
		case REDO: {
			if (gui.board.canRedo()) {
				gui.board.redo(true);
				gui.getShell().getDisplay().syncExec(new Runnable() {
					public void run() {
						gui.boardGUI.refresh();
					}
				});
			} else {
				logmsg("Could not redo");
			}
		}
			break;
		default:
			logmsg("recieved illegal message type for this state, ignoring");
			logmsg("State: MOVE, message: " + msg);
			break;
		}
	}

	// //functions called by the GUI on user actions:

	private void logmsg(String msg) {
		// clientID is 0 until the server's HELLO arrives.
		System.out.println("Client [" + clientID + "]: " + msg);
	}

	// action on userActions:

	/**
	 * called by the GUI when the user requests a new game; sends a new game
	 * request to the opponent.
	 * 
	 * @param opponent
	 *            the id and name of the opponent
	 * @param depIndex
	 *            the index of the deployment in Deployment.deploymentsNames
	 */
	public void newGame(Tuple<Long, String> opponent, int depIndex) {
		// Game requests are only valid once logged in and not already in a game.
		if (state != Server.ClientState.AUTH) {
			logmsg("Illegal call to new game, the user should login first");
			return;
		}

		// This client is player1 with its own deployment. The opponent's deployment stays -1 until
		// the opponent fills it in.
		MsgNewGame newGame = new MsgNewGame(new Tuple<Long,String>(clientID, name), depIndex,
				opponent, -1, clientID);
		
		MsgNewGameRequest msg = new MsgNewGameRequest(getName(), getClientID());
		msg.setGameInfo(newGame);
		sendMsg(msg);
	}

	public void sendMove(Point src, Point dst) {
		if (state != Server.ClientState.INGAME) {
			logmsg("ERR: sending moved while not in the game is bad for you");
		}
		MsgMove msg = new MsgMove(src, dst, clientID);
		sendMsg(msg);
	}

	// getters and setters for local data:
	public void setServerIP(String ip) {
		this.serverIP = ip;
	}

	public void setName(String name) {
		this.name = name;

	}

	public void setPass(String pass) {
		this.pass = pass;

	}

	/**
	 * otherClients is set only by CLIENTS_LIST in AUTH and is null before that. Names keep the
	 * list's order.
	 */
	public String[] getCurrentUserNames() {
		String[] userNames = new String[otherClients.size()];
		int i = 0;
		for (Tuple<Long, String> tup : otherClients) {
			userNames[i] = tup.second;
			i++;
		}
		return userNames;
	}

	public void updateUsersList() {
		sendMsg(new MsgClientsList(clientID));
	}

	public String getName() {
		return name;
	}

	public String getPass() {

		return pass;
	}

	public void login(String userName, String pass) {
		// A guest sends null name and pass.
		if (isGuest)
			sendMsg(new MsgLoginRequest(null, null, clientID));
		else
			sendMsg(new MsgLoginRequest(userName, pass, clientID));
	}

	/**
	 * @param i
	 *            the index of the deployment in Deployment.deploymentsNames
	 */
	public void setDepIndex(int i) {
		this.depIndex = i;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public Piece.Color getPlayerColor() {
		return playerColor;
	}

	/**
	 * Get the index of the deployment chosen by the current player.
	 * @return the index of the deployment in Deployment.deploymentsNames
	 */
	public int getDeployment() {
		return this.depIndex;
	}

	public int getOpponentDeployment() {
		return this.opponentDeployment;
	}

	public void showHistory(Tuple<Long, String> opponent) {
		if (state != Server.ClientState.AUTH) {
			logmsg("Illegal call to show history, the user should login first");
			return;
		}
		ServerMessage historyMsg = new MsgHistory(null, getClientID(),
				opponent);
		sendMsg(historyMsg);
	}

	public long getClientID() {
		return clientID;
	}
	public void setClientID(long clientID) {
		this.clientID=clientID;
	}
	public boolean isGuest() {
		return isGuest;
	}

	public void setGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}
	
	public boolean isNeedsRegistration() {
		return needsRegistration;
	}
	
	public void setNeedsRegistration(boolean needsRegistration) {
		this.needsRegistration = needsRegistration;
	}
	
	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * opponentID is set only when a game starts.
	 */
	public long getOpponentID() {
		return opponentID;
	}
}
