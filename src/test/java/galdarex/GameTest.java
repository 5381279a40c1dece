/*
 * Opens a non-blocking GUI window for each test, after deleting the best-scores file in the
 * working directory, and closes it through the Exit menu afterwards. Tests act as a user does,
 * through menu items, dialog buttons and double clicks on board labels. They then read the model
 * through gui.board, the graveyard widgets and the status line. Board labels are indexed
 * graphic_data[y][x], while cell and move take x first. Some tests reach into the board model to
 * stage an ending. After a test, the window waits for the computer's moves, which run on Timer
 * threads.
 */
package galdarex;

import static galdarex.Widgets.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The game window (galdarex.GUI) in local games, driven through its menus, dialogs and board.
 */
class GameTest {

	GUI gui;
	Shell window;

	@BeforeEach
	void open() {
		// Joined with a backslash separator. Clearing the scores makes records() count only this
		// test's games.
		new File(System.getProperty("user.dir") + "\\" + BestScores.BESTSCORESFILENAME).delete();
		gui = new GUI();
		gui.setBlockOnOpen(false);
		gui.open();
		window = gui.getShell();
	}

	@AfterEach
	void exit() {
		// The window may already be closed, as exitClosesTheWindow does.
		if (!window.isDisposed())
			select(menuItem(window, "E&xit"));
		// a computer's move under way at Exit ends on the event loop, against the closed window
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 seconds while any thread named Timer- exists, pumping the event loop. An
		// SWTException from such a late move is ignored.
		while (System.currentTimeMillis() < end
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-")))
			try {
				pause(10);
			} catch (SWTException late) {
			}
		for (Shell shell : display.getShells())
			shell.dispose();
	}

	/** Starts a local game from the New Game dialog; a null name makes that side the computer. */
	void newGame(String red, String blue) {
		select(menuItem(window, "New &Game"));
		Shell dialog = shell(window, "New Game");
		String[] names = { red, blue };
		for (int i = 0; i < 2; i++) {
			// The dialog's groups are taken in order: red first, then blue.
			Group group = all(dialog, Group.class).get(i);
			if (names[i] == null)
				click(button(group, "Computer"));
			else
				all(group, Text.class).get(0).setText(names[i]);
		}
		click(button(dialog, "Start the Game!"));
	}

	Label cell(int x, int y) {
		// Labels are stored by row, so y comes first.
		return gui.boardGUI.graphic_data[y][x];
	}

	void move(int x1, int y1, int x2, int y2) {
		// The first double click picks the piece and the second picks the target cell.
		doubleClick(cell(x1, y1));
		doubleClick(cell(x2, y2));
	}

	static int records() {
		int n = 0;
		// The loop's update step calls next, so n ends as the number of table records.
		for (Iterator<BestScores.TableRecord> it = BestScores.loadBestScores().getScoresTable(); it.hasNext(); it.next())
			n++;
		return n;
	}

	static int centerColor(Image image) {
		ImageData data = image.getImageData();
		// Hashes the RGB of the pixel at (15, 15) through the palette, so images are compared by
		// content rather than by object.
		return data.palette.getRGB(data.getPixel(15, 15)).hashCode();
	}

	@Test
	void startShowsMenusBoardGraveyardsAndStatus() {
		assertEquals("[&File, &Game, &Themes, &Help]", java.util.Arrays.toString(
				java.util.Arrays.stream(window.getMenuBar().getItems()).map(i -> i.getText()).toArray()));
		int lakes = 0;
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++)
				if (gui.board.getPiece(y, x).isLake())
					lakes++;
		// The 10 by 10 grid holds 8 lake cells. A land cell at (0, 4) and a cell at (2, 4) must
		// show differently colored images.
		assertEquals(8, lakes);
		assertNotEquals(centerColor(cell(0, 4).getImage()), centerColor(cell(2, 4).getImage()));
		// Each graveyard is a grid of 10 rows of 4 cells, 40 in all, matching one army's 40
		// pieces.
		assertEquals(10, gui.redGYGUI.graphic_data.length);
		assertEquals(4, gui.blueGYGUI.graphic_data[9].length);
		assertEquals("Welcome to GaldaRex!", status(gui));
	}

	@Test
	void newGameDialogPlacesBothArmiesAndRefusesEmptyNames() {
		select(menuItem(window, "New &Game"));
		Shell dialog = shell(window, "New Game");
		boolean[] refused = closeWhenOpen("Need Player's name.");
		click(button(dialog, "Start the Game!"));
		// The start is refused while the names are empty. Cancelling afterwards closes the dialog
		// without starting a game.
		assertTrue(refused[0]);
		click(button(dialog, "Run like a chiken"));
		assertTrue(dialog.isDisposed());
		assertFalse(gui.board.inGame());

		newGame("Alice", "Bob");
		int red = 0, blue = 0;
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++) {
				Piece piece = gui.board.getPiece(y, x);
				red += piece.getColor() == Piece.Color.RED ? 1 : 0;
				blue += piece.getColor() == Piece.Color.BLUE ? 1 : 0;
			}
		// A full army of 40 per side, and red moves first.
		assertEquals(40, red);
		assertEquals(40, blue);
		assertEquals(Piece.Color.RED, gui.board.getCurrPlayerColor());
		assertTrue(status(gui).contains("PLAYER: Alice (RED)"));
	}

	@Test
	void doubleClicksPlayAndADefenderThatWinsIsExposed() {
		newGame("Alice", "Bob");
		Image hiddenBlue = cell(0, 0).getImage();
		// A cell with no red piece cannot be picked.
		doubleClick(cell(5, 5));
		assertTrue(status(gui).contains("You can't move this one"));
		// A diagonal step is refused, and the turn stays with red.
		move(1, 6, 2, 5);
		assertTrue(status(gui).contains("You can't move to this location"));
		assertEquals(Piece.Color.RED, gui.board.getCurrPlayerColor());

		// the red scout attacks the unmoved blue Colonel at (1, 3) and loses
		move(1, 6, 1, 3);
		assertEquals(Piece.Color.BLUE, gui.board.getCurrPlayerColor());
		assertTrue(gui.board.getPiece(6, 1).isEmpty());
		// The dead scout fills the first slot of red's graveyard, and the next slot is still
		// empty.
		assertNotNull(gui.redGYGUI.graphic_data[0][0].getImage());
		assertNull(gui.redGYGUI.graphic_data[0][1].getImage());
		move(0, 3, 0, 4);
		// Moving a blue piece does not reveal it: its label keeps the same image as an unrevealed
		// piece. The Colonel that won at (1, 3) is exposed and shows another image.
		assertEquals(hiddenBlue, cell(0, 4).getImage());
		assertTrue(gui.board.getPiece(3, 1).isExposed());
		assertEquals(Piece.Type.Colonel, gui.board.getPiece(3, 1).getType());
		assertNotEquals(hiddenBlue, cell(1, 3).getImage());
	}

	@Test
	void computersPlayEachOther() {
		newGame(null, null);
		Player red = gui.board.getRedBluePlayers()[0];
		Player blue = gui.board.getRedBluePlayers()[1];
		waitFor("the red computer's move", () -> red.getMovesCount() == 1);
		assertEquals(0, blue.getMovesCount());
		waitFor("the blue computer's move", () -> blue.getMovesCount() == 1);
	}

	@Test
	void humanWinAgainstTheComputerEndsItsPlay() {
		newGame("Alice", null);
		pause(300);
		move(0, 6, 0, 5);
		assertEquals(Piece.Color.BLUE, gui.board.getCurrPlayerColor());
		// Forfeiting while the computer, blue, is to move gives red the win.
		select(menuItem(window, "&Forfiet"));
		Shell result = shell(window, "Game Over");
		assertEquals("[RED WINS !!!]", labels(result).toString());
		// Waits past any computer move: blue's count stays 0, so the game's end stopped the
		// computer. The human's win adds exactly one record.
		pause(3500);
		assertEquals(0, gui.board.getRedBluePlayers()[1].getMovesCount());
		assertEquals(1, records());
	}

	@Test
	void aGameTheComputerEndsShowsTheBestScores() {
		newGame("Alice", null);
		pause(300);
		Board board = gui.board;
		Player red = board.getRedBluePlayers()[0];
		Player blue = board.getRedBluePlayers()[1];
		// Replaces the board with a staged position: an exposed red scout and red flag, a blue
		// marshal at (4, 6) and a blue flag.
		board.reset();
		board.newGame(red, blue);
		Piece scout = new Piece(Piece.Color.RED, 9);
		scout.setExposed(true);
		Piece[] pieces = { scout, new Piece(Piece.Color.RED, 100), new Piece(Piece.Color.BLUE, 1),
				new Piece(Piece.Color.BLUE, 100) };
		Point[] places = { new Point(4, 8), new Point(0, 9), new Point(4, 6), new Point(9, 0) };
		for (int i = 0; i < 4; i++) {
			(i < 2 ? red : blue).addPiece(places[i], pieces[i]);
			board.replacePiece(pieces[i], places[i].y, places[i].x);
		}
		// After red's step the scout stands beside the marshal. Blue's win leaves red only its
		// flag, and the test expects the Game Over dialog and then the Best Scores window.
		move(4, 8, 4, 7);
		Shell result = shell(window, "Game Over");
		assertEquals("[BLUE WINS !!!]", labels(result).toString());
		shell(window, "Best Scores");
	}

	@Test
	void undoAndRedoAreEnabledOnlyWhenPossible() {
		newGame("Alice", "Bob");
		// Undo is off at the start and turns on once each side has moved once.
		assertFalse(gui.undoItem.getEnabled());
		move(0, 6, 0, 5);
		move(0, 3, 0, 4);
		assertTrue(gui.undoItem.getEnabled());
		assertFalse(gui.redoItem.getEnabled());
		select(gui.undoItem);
		// Undo reverts both moves: (0, 5) is empty, both scouts are back on rows 6 and 3, and red
		// is to move again.
		assertTrue(gui.board.getPiece(5, 0).isEmpty());
		assertEquals(9, gui.board.getPiece(6, 0).getRank());
		assertEquals(9, gui.board.getPiece(3, 0).getRank());
		assertEquals(Piece.Color.RED, gui.board.getCurrPlayerColor());
		assertTrue(gui.redoItem.getEnabled());
		select(gui.redoItem);
		// Redo replays both moves.
		assertEquals(Piece.Color.RED, gui.board.getPiece(5, 0).getColor());
		assertEquals(Piece.Color.BLUE, gui.board.getPiece(4, 0).getColor());
	}

	void fileDialog(String menu, String name) {
		assertTrue(answerNativeDialog(() -> select(menuItem(window, menu)), true, name));
	}

	@Test
	void aSavedGameLoadsBackAndOtherFilesAreRefused() throws Exception {
		newGame("Alice", "Bob");
		// The red scout attacks the Colonel and dies, so the saved game has blue to move and a red
		// 9 in the graveyard.
		move(1, 6, 1, 3);
		fileDialog("&Save Game", "saved");
		// The .ts extension is added to the typed name.
		assertTrue(new File("saved.ts").exists());

		// A second game is started so that loading must replace it.
		newGame("Carol", "Dave");
		fileDialog("&Load Game", "saved.ts");
		assertEquals(Piece.Color.BLUE, gui.board.getCurrPlayerColor());
		assertEquals("Alice", gui.board.getRedBluePlayers()[0].getName());
		assertTrue(gui.board.getPiece(6, 1).isEmpty());
		assertEquals(9, gui.redGYGUI.getGraveYard().get(new Point(0, 0)).getRank());
		assertNotNull(gui.redGYGUI.graphic_data[0][0].getImage());

		try (FileOutputStream out = new FileOutputStream("notagame.ts")) {
			out.write("not a saved game".getBytes());
		}
		Board loaded = gui.board;
		fileDialog("&Load Game", "notagame.ts");
		// A file that is not a saved game leaves the current board object in place.
		assertSame(loaded, gui.board);
	}

	@Test
	void forfeitLosesForTheSideToMoveAndRecordsTheWinner() {
		newGame("Alice", "Bob");
		// Red is to move at the start, so red forfeits, blue wins and Bob's name is the recorded
		// one.
		select(menuItem(window, "&Forfiet"));
		assertEquals("[BLUE WINS !!!]", labels(shell(window, "Game Over")).toString());
		assertEquals(1, records());
		assertEquals("Bob", BestScores.loadBestScores().getScoresTable().next().name);
	}

	@Test
	void bestScoresShowsEveryRecord() {
		BestScores scores = new BestScores();
		scores.addNewRecord(30, "Alice");
		scores.addNewRecord(12, "Bob");
		for (int i = 0; i < 18; i++)
			scores.addNewRecord(20, "Carol");
		scores.addNewRecord(5, "Dave"); // a 21st record, lower than the 20 kept
		BestScores.saveBestScores(scores);
		select(menuItem(window, "&Best Scores"));
		String shown = labels(shell(window, "Best Scores")).toString();
		// Records are shown as "Name : X Score :N".
		assertTrue(shown.contains("Name : Alice Score :30"), shown);
		assertTrue(shown.contains("Name : Bob Score :12"), shown);
		assertFalse(shown.contains("Dave"), shown);
	}

	@Test
	void themesSwitchTheImages() throws Exception {
		int classic = centerColor(cell(0, 0).getImage());
		// The graveyard image read before the switch must be disposed by the theme change.
		Image replaced = (Image) get(gui.redGYGUI, "redScoutImg");
		select(menuItem(window, "Night"));
		assertNotEquals(classic, centerColor(cell(0, 0).getImage()));
		assertTrue(replaced.isDisposed());
		select(menuItem(window, "Classic"));
		// Switching back restores the classic pixels.
		assertEquals(classic, centerColor(cell(0, 0).getImage()));
	}

	@Test
	void helpOpensAboutHowToPlayAndRules() {
		String[] items = { "&About", "&How To Play", "&Rules" };
		String[] starts = { "About:", "How to play:", "The rules of the game:" };
		for (int i = 0; i < 3; i++) {
			select(menuItem(window, items[i]));
			Shell help = shell(window, "Help Info");
			assertTrue(labels(help).get(0).startsWith(starts[i]));
			// Each help item opens a "Help Info" window whose first label begins with that item's
			// heading. The window is closed before the next item.
			help.dispose();
		}
	}

	@Test
	void exitClosesTheWindow() throws Exception {
		Image[] images = { cell(0, 0).getImage(), (Image) get(gui.blueGYGUI, "blueSpyImg") };
		select(menuItem(window, "E&xit"));
		assertTrue(window.isDisposed());
		// Exit disposes the window and the board and graveyard images.
		assertTrue(images[0].isDisposed() && images[1].isDisposed());
	}
}
