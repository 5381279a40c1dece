/*
 * Runs one Server window for the whole class, started and stopped through its buttons. Game
 * windows are opened as Side instances, which answer challenges from a preset flag. login opens a
 * window, picks Guest, Existing User or New User registration in the New Network Game dialog and
 * presses Login. lobby waits until that same dialog shows "logged in as: name". pick refreshes the
 * player list and selects a name. Tests rely on accounts the server already holds, such as Kim and
 * a player listed as God. After each test the clients disconnect and their windows close, while
 * the server keeps listening on port 7777.
 */
package galdarex;

import static galdarex.Widgets.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.Server;
import server.TestClient;

/**
 * Network games: the server window started with its Start button, and game windows that log in
 * from the New Network Game dialog.
 */
class NetworkTest {

	/** A game window whose user answers a challenge with the given answer. */
	static class Side extends GUI {
		/**
		 * Accepts by default; a test sets this to false to refuse a challenge.
		 */
		boolean accept = true;
		String askedBy;

		@Override
		public boolean wouldYouLikeToPlay(String proposerName) {
			// Keeps the challenger's name so a test can check that it reached this side.
			askedBy = proposerName;
			return accept;
		}
	}

	/**
	 * Static, so one server serves every test in the class.
	 */
	static Server server = new Server();
	static Shell serverWindow;
	java.util.List<Side> sides = new ArrayList<Side>();

	@BeforeAll
	static void startServer() throws Exception {
		serverWindow = openWindow(server);
		click(button(serverWindow, "Start"));
		// Returns only once the log shows the server listening.
		waitFor("the server to listen", () -> serverLog().contains("Ready - listening"));
	}

	@AfterAll
	static void stopServer() {
		// Stops the server before its window is disposed.
		click(button(serverWindow, "Stop"));
		serverWindow.dispose();
	}

	@AfterEach
	void closeSides() {
		for (Side side : sides)
			side.client.disconnect();
		// what the clients had read still reaches the open windows
		pause(300);
		for (Side side : sides)
			side.close();
		for (Shell shell : display.getShells()) {
			// The server window stays open across tests.
			if (shell != serverWindow)
				shell.dispose();
		}
	}

	static String serverLog() {
		// The first Text of the server window is its log.
		return all(serverWindow, Text.class).get(0).getText();
	}

	/** Opens a game window and presses the login button with the given choice and fields. */
	Side login(String choice, String user, String pass, String email) {
		Side side = new Side();
		side.setBlockOnOpen(false);
		side.open();
		sides.add(side);
		select(menuItem(side.getShell(), "New Ne&twork Game"));
		enter(shell(side.getShell(), "New Network Game"), choice, user, pass, email);
		return side;
	}

	/** Fills in the login fields of the New Network Game dialog and presses its login button. */
	static void enter(Shell dialog, String choice, String user, String pass, String email) {
		click(button(dialog, choice));
		java.util.List<Text> fields = all(dialog, Text.class);
		// Fields from index 1 are filled; the Text at index 0 is left as it is.
		fields.get(1).setText(user);
		fields.get(2).setText(pass);
		fields.get(3).setText(email);
		click(button(dialog, "Login"));
	}

	/** The lobby that replaces the login fields once the server accepted the login. */
	static Composite lobby(Side side, String name) {
		Shell dialog = shell(side.getShell(), "New Network Game");
		waitFor("the lobby of " + name, () -> labels(dialog).contains("logged in as: " + name));
		return dialog;
	}

	Side guest() {
		Side side = login("Guest", "", "", "");
		// A guest is logged in once the server has assigned a name starting with "guest".
		waitFor("a guest login", () -> side.client.getName().startsWith("guest"));
		lobby(side, side.client.getName());
		return side;
	}

	/** Refreshes the lobby's player list and selects the named player in it. */
	static void pick(Composite lobby, String name) {
		List players = all(lobby, List.class).get(0);
		click(button(lobby, "Refresh"));
		// The list is filled from the server's reply, so the test waits for the name to arrive.
		waitFor(name + " in the lobby", () -> Arrays.asList(players.getItems()).contains(name));
		players.setSelection(Arrays.asList(players.getItems()).indexOf(name));
		// setSelection sends no Selection event in SWT, so the listeners are notified by hand.
		players.notifyListeners(SWT.Selection, new Event());
	}

	Side[] startGame() {
		Side red = guest();
		Side blue = guest();
		// The window that presses Start challenges the other. Its Side accepts by default, so both
		// boards start.
		pick(lobby(red, red.client.getName()), blue.client.getName());
		click(button(lobby(red, red.client.getName()), "Start"));
		waitFor("both boards", () -> red.board.inGame() && blue.board.inGame());
		return new Side[] { red, blue };
	}

	@Test
	void loginAsGuestUserOrNewUserAndTheirErrors() {
		guest();
		lobby(login("Existing User", "Kim", "hihi", ""), "Kim");
		Side wrong = login("Existing User", "Kim", "haha", "");
		// A wrong password for Kim ends in a "could not connect" box with the reason.
		assertTrue(labels(shell(wrong.getShell(), "could not connect")).get(0).startsWith("Incorrect username/password"));
		// A new registration logs straight in, and the new account can then log in as an existing
		// user.
		lobby(login("New User registration", "Robin", "pw", "robin@localhost"), "Robin");
		lobby(login("Existing User", "Robin", "pw", ""), "Robin");
		Side taken = login("New User registration", "Kim", "pw", "kim2@localhost");
		// Registering a name that is already taken is refused with its own message.
		assertEquals("[The account already exists]", labels(shell(taken.getShell(), "failed to register user")).toString());
	}

	@Test
	void aLoginAfterAWrongPasswordSucceedsAgainAndAgain() {
		// The first attempt uses a wrong password. Each round closes the error box, logs in
		// correctly in the same dialog, closes it and reopens it, and every later round fails once
		// before succeeding.
		Side side = login("Existing User", "Kim", "haha", "");
		for (int i = 0; i < 3; i++) {
			Shell dialog = shell(side.getShell(), "New Network Game");
			if (i > 0)
				enter(dialog, "Existing User", "Kim", "haha", "");
			shell(side.getShell(), "could not connect").dispose();
			enter(dialog, "Existing User", "Kim", "hihi", "");
			lobby(side, "Kim");
			dialog.dispose();
			select(menuItem(side.getShell(), "New Ne&twork Game"));
		}
		side.client.disconnect();
		// After disconnecting, the server must drop the client from its connected clients.
		waitFor("Kim to leave the server's clients", () -> !server.getConnectedClients().containsKey(251986L));
	}

	@Test
	void lobbyListsFreePlayersWithDeploymentsAndHistory() {
		Side guest = guest();
		lobby(login("Existing User", "Kim", "hihi", ""), "Kim");
		Composite lobby = lobby(guest, guest.client.getName());
		List deployments = all(lobby, List.class).get(1);
		assertEquals("[cyclonsDefense, theTempestDefense]", Arrays.toString(deployments.getItems()));
		deployments.setSelection(1);
		// Selecting the second deployment by hand sets the client's deployment index to 1.
		deployments.notifyListeners(SWT.Selection, new Event());
		assertEquals(1, guest.client.getDeployment());
		pick(lobby, "Kim");
		assertTrue(Arrays.asList(guest.client.getCurrentUserNames()).contains("Kim"));
		// History opens a window with the selected player's finished games.
		click(button(lobby, "History"));
		shell(guest.getShell(), "Kim's games history");
		List players = all(lobby, List.class).get(0);
		click(button(lobby, "Refresh"));
		// Start is off right after a refresh, and a double click with nothing selected must not
		// fail.
		assertFalse(button(lobby, "Start").isEnabled());
		players.deselectAll();
		doubleClick(players);
	}

	@Test
	void aChallengeIsAskedAndCanBeRefusedOrAccepted() {
		Side red = guest();
		Side blue = guest();
		blue.accept = false;
		Composite lobby = lobby(red, red.client.getName());
		pick(lobby, blue.client.getName());
		click(button(lobby, "Start"));
		// The refusal box on the challenger's side begins with the refusing player's name, and no
		// game starts.
		assertTrue(labels(shell(red.getShell(), "Other side refused!")).get(0).startsWith(blue.client.getName()));
		assertEquals(red.client.getName(), blue.askedBy);
		assertFalse(red.board.inGame());

		blue.accept = true;
		// The same lobby can challenge again once the other side accepts.
		click(button(lobby, "Start"));
		waitFor("both boards", () -> red.board.inGame() && blue.board.inGame());
		// The challenger plays red, and on its window the blue player is marked remote.
		assertEquals(Piece.Color.RED, red.client.getPlayerColor());
		assertEquals(Piece.Color.BLUE, blue.client.getPlayerColor());
		assertEquals(blue.client.getName(), red.board.getRedBluePlayers()[1].getName());
		assertTrue(red.bluePlayer.isRemotePlayer());
	}

	@Test
	void movesUndoRedoAndForfeitReachTheOtherSideAndTheServerRecordsTheGame() {
		Side[] sides = startGame();
		Side red = sides[0], blue = sides[1];
		// Labels are indexed [row][column]. Red moves from row 6 to row 5 in column 0, and blue's
		// board must show it.
		doubleClick(red.boardGUI.graphic_data[6][0]);
		doubleClick(red.boardGUI.graphic_data[5][0]);
		waitFor("red's move on blue's board", () -> blue.board.getPiece(5, 0).getColor() == Piece.Color.RED);
		doubleClick(blue.boardGUI.graphic_data[3][0]);
		doubleClick(blue.boardGUI.graphic_data[4][0]);
		waitFor("blue's move on red's board", () -> red.board.getPiece(4, 0).getColor() == Piece.Color.BLUE);

		// Red's undo reverts both last moves on blue's board as well, and the redo brings them
		// back there.
		select(red.undoItem);
		waitFor("the undo on blue's board", () -> blue.board.getPiece(5, 0).isEmpty() && blue.board.getPiece(4, 0).isEmpty());
		select(red.redoItem);
		waitFor("the redo on blue's board", () -> blue.board.getPiece(5, 0).getColor() == Piece.Color.RED
				&& blue.board.getPiece(4, 0).getColor() == Piece.Color.BLUE);

		// Red forfeits, so blue's window shows blue winning. The server's history for red holds
		// one line naming blue as the winner.
		select(menuItem(red.getShell(), "&Forfiet"));
		assertEquals("[BLUE WINS !!!]", labels(shell(blue.getShell(), "Game Over")).toString());
		String redName = red.client.getName(), blueName = blue.client.getName();
		assertEquals("[" + redName + " vs " + blueName + ": " + blueName + " won]",
				server.getAM().getHistory(red.client.getClientID()).toString());

		Composite lobby = lobby(login("Existing User", "Kim", "hihi", ""), "Kim");
		List players = all(lobby, List.class).get(0);
		// Refreshes until God is listed, which shows the list was filled, and red's name is gone
		// after the game.
		waitFor(redName + " to leave the lobby", () -> {
			click(button(lobby, "Refresh"));
			pause(100);
			return Arrays.asList(players.getItems()).contains("God") && !Arrays.asList(players.getItems()).contains(redName);
		});
	}

	static int resultDialogs(Side side) {
		// Waits a second so a duplicate result dialog has time to appear, then counts Game Over
		// shells owned by that window.
		pause(1000);
		int n = 0;
		for (Shell shell : display.getShells())
			n += shell.getParent() == side.getShell() && "Game Over".equals(shell.getText()) ? 1 : 0;
		return n;
	}

	@Test
	void aCaptureOfTheFlagShowsTheResultOnceOnEachSide() {
		Side[] sides = startGame();
		for (Side side : sides) {
			// The same red scout is added to both boards so the two models stay alike.
			Piece scout = new Piece(Piece.Color.RED, 9);
			side.redPlayer.addPiece(new Point(7, 1), scout);
			side.board.replacePiece(scout, 1, 7);
		}
		// Red moves the scout from row 1 to row 0 in column 7, a capture that ends the game on
		// both sides.
		doubleClick(sides[0].boardGUI.graphic_data[1][7]);
		doubleClick(sides[0].boardGUI.graphic_data[0][7]);
		for (Side side : sides) {
			assertEquals("[RED WINS !!!]", labels(shell(side.getShell(), "Game Over")).toString());
			// Exactly one result dialog appears on each side.
			assertEquals(1, resultDialogs(side));
		}
	}

	@Test
	void stopDropsTheClientsAndStartListensAgain() throws Exception {
		Side ann = login("New User registration", "Ann", "pw", "ann@localhost");
		Side ben = login("New User registration", "Ben", "pw", "ben@localhost");
		lobby(ann, "Ann");
		lobby(ben, "Ben");
		// A test client is connected too, so Stop must drop it along with the game clients.
		Text log = (Text) get(testClientAfterHello(), "log");
		click(button(serverWindow, "Stop"));
		waitFor("the dropped clients", () -> ann.client.socket.isClosed() && ben.client.socket.isClosed());
		waitFor("the test client dropped", () -> log.getText().contains("Connection problems"));

		// With the server stopped, a login attempt shows "Connection failed.".
		boolean[] failed = closeWhenOpen("Connection failed.");
		login("Guest", "", "", "");
		assertTrue(failed[0]);

		// Holding port 7777 makes Start fail to listen. Stop is pressed before the port is freed.
		try (ServerSocket taken = new ServerSocket(7777)) {
			click(button(serverWindow, "Start"));
			waitFor("the failed listen", () -> serverLog().contains("Could not listen on port 7777"));
			click(button(serverWindow, "Stop"));
		}
		click(button(serverWindow, "Start"));
		// Two occurrences of the phrase split the log into three parts, as long as text follows
		// the second: the listen from startServer and this one.
		waitFor("the server to listen again", () -> serverLog().split("Ready - listening").length == 3);
		guest();
	}

	/** A test client window that connected and sent its hello. */
	static TestClient testClientAfterHello() throws Exception {
		TestClient testClient = new TestClient();
		Shell window = openWindow(testClient);
		Text log = all(window, Text.class).get(0);
		click(button(window, "connect"));
		waitFor("the server's hello", () -> log.getText().contains("Got message from server: Hello message"));
		click(button(window, "Send Hello Msg"));
		// "Hello message" now appears twice: the server's greeting and the answer to the hello
		// sent here.
		waitFor("the second hello", () -> log.getText().split("Hello message").length == 3);
		return testClient;
	}

	@Test
	void testClientShowsWhatTheServerSends() throws Exception {
		Text unconnected = all(openWindow(new TestClient()), Text.class).get(0);
		// Without a connection the test client refuses to send and says so in its log.
		click(button(unconnected.getShell(), "Send Hello Msg"));
		waitFor("the refused send", () -> unconnected.getText().contains("Not connected"));
		TestClient testClient = testClientAfterHello();
		Text log = (Text) get(testClient, "log");
		click(button(log.getShell(), "Send Move Msg"));
		// The server's log shows the move the test client sent.
		waitFor("the move in the server's log", () -> serverLog().contains("Move message: from[2,2] to[2,3]"));
		((Socket) get(testClient, "serverSocket")).close();
		// Gives the server time to handle the closed socket.
		pause(300);
	}

	@Test
	void aClientThatSendsSomethingOtherThanAMessageIsDropped() throws Exception {
		try (Socket socket = new Socket("localhost", 7777)) {
			// The output stream is made first so its header goes out. The ObjectInputStream
			// constructor waits for the server's header, and the server greets with a Hello
			// message object.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			assertEquals("Hello message", in.readObject().toString());
			// Sends a serialized object that is not a server message.
			out.writeObject(new BestScores());
			socket.setSoTimeout(5000);
			// A timeout would mean the server kept the connection open in silence. Any other
			// IOException means it dropped the client.
			assertFalse(assertThrows(IOException.class, in::readObject) instanceof SocketTimeoutException);
		}
	}
}
