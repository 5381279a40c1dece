/*
 * Tests Board's rules on a fresh board with a red and a blue Player for each test. put registers a
 * piece in the player's map at (x, y) and on the board, whose getPiece and replacePiece take the
 * row y first. play asserts that a move is legal, makes it and passes the turn. fight stages a
 * one-step attack and returns what stands on the attacked cell afterwards. The assertions fix the
 * ranks: a lower number beats a higher one, 1 is the marshal, 10 the spy, 8 the miner, 50 a bomb
 * and 100 the flag.
 */
package galdarex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The deployments and the rules of Board: where a piece may move and how fights end.
 */
class BoardTest {

	Board board;
	Player red;
	Player blue;

	@BeforeEach
	void newBoard() {
		board = new Board();
		red = new Player(Piece.Color.RED, board);
		blue = new Player(Piece.Color.BLUE, board);
		board.newGame(red, blue);
	}

	Piece put(Player player, int rank, int x, int y) {
		Piece piece = new Piece(player.getColor(), rank);
		player.addPiece(new Point(x, y), piece);
		// The board takes (row, column), so x and y are swapped here.
		board.replacePiece(piece, y, x);
		return piece;
	}

	boolean legal(int x1, int y1, int x2, int y2) {
		return board.isLegalMove(new Point(x1, y1), new Point(x2, y2));
	}

	void play(int x1, int y1, int x2, int y2) {
		assertTrue(legal(x1, y1, x2, y2));
		board.move(new Point(x1, y1), new Point(x2, y2));
		// The turn is handed over explicitly after each move, so the next play is checked for the
		// other side.
		board.switchTurns();
	}

	@Test
	void deploymentsPlaceFullMirroredArmies() {
		new Deployment();
		// The expected rank counts of one army in TreeMap order, for example eight 9s, six 50s and
		// one 100. They add up to 40 pieces.
		String army = "{1=1, 2=1, 3=2, 4=3, 5=4, 6=4, 7=4, 8=5, 9=8, 10=1, 50=6, 100=1}";
		String[] layouts = new String[2];
		for (int type = 0; type < 2; type++) {
			newBoard();
			Deployment.placeTroopsToPlayer(board, red, type);
			Deployment.placeTroopsToPlayer(board, blue, type);
			Map<Integer, Integer> redArmy = new TreeMap<Integer, Integer>();
			StringBuilder layout = new StringBuilder();
			for (int row = 0; row < 4; row++) {
				for (int col = 0; col < 10; col++) {
					// Red fills rows 6 to 9 and blue rows 3 down to 0, mirrored on both axes. Red
					// at row 6, column 0 must match blue's rank at row 3, column 9.
					Piece redPiece = board.getPiece(6 + row, col);
					Piece bluePiece = board.getPiece(3 - row, 9 - col);
					assertEquals(Piece.Color.RED, redPiece.getColor());
					assertEquals(Piece.Color.BLUE, bluePiece.getColor());
					assertEquals(redPiece.getRank(), bluePiece.getRank());
					assertSame(redPiece, red.getPiece(new Point(col, 6 + row)));
					redArmy.merge(redPiece.getRank(), 1, Integer::sum);
					layout.append(redPiece.getRank()).append(' ');
				}
			}
			assertEquals(army, redArmy.toString());
			layouts[type] = layout.toString();
		}
		// The two deployment types must give different layouts.
		assertNotEquals(layouts[0], layouts[1]);
	}

	@Test
	void piecesMoveOneStepAlongAnAxisAndScoutsAlongFreeLines() {
		put(red, 5, 4, 8);
		put(red, 9, 0, 9);
		put(red, 50, 9, 9);
		put(red, 100, 8, 9);
		put(blue, 5, 9, 0);
		assertTrue(board.isLegalToMove(new Point(4, 8)));
		// The bomb at (9, 9) and the flag at (8, 9) cannot move. The piece at (9, 0) is blue's
		// while red is to move, and (10, 0) lies outside the 10 by 10 board.
		assertFalse(board.isLegalToMove(new Point(9, 9)));
		assertFalse(board.isLegalToMove(new Point(8, 9)));
		assertFalse(board.isLegalToMove(new Point(9, 0)));
		assertFalse(board.isLegalToMove(new Point(10, 0)));
		assertTrue(legal(4, 8, 4, 7));
		// A diagonal step, a two-cell step for a non-scout and a step off the board are each
		// refused.
		assertFalse(legal(4, 8, 5, 7));
		assertFalse(legal(4, 8, 4, 6));
		assertFalse(legal(4, 8, 4, 10));
		// The scout crosses the whole empty column in one move.
		assertTrue(legal(0, 9, 0, 0));
		put(red, 6, 0, 3);
		// Once a red piece stands at (0, 3), the scout can neither pass it nor land on it.
		assertFalse(legal(0, 9, 0, 0));
		assertFalse(legal(0, 9, 0, 3));
		put(red, 6, 2, 6);
		// Refused although it is a single straight step to a cell with no piece: (2, 5) is not a
		// cell a piece may enter.
		assertFalse(legal(2, 6, 2, 5));
	}

	@Test
	void theSameMoveBackAndForthIsRefusedTheThirdTime() {
		put(red, 5, 4, 8);
		put(blue, 5, 4, 1);
		play(4, 8, 4, 7);
		play(4, 1, 4, 2);
		play(4, 7, 4, 8);
		play(4, 2, 4, 1);
		// After a forward step and a step back by both sides, the same step a third time is
		// refused, while a different step by the same piece is still allowed.
		assertFalse(legal(4, 8, 4, 7));
		assertTrue(legal(4, 8, 3, 8));
	}

	/** Red attacks from (4, 7) the blue piece on (4, 6); both keep a spare unit. */
	Piece fight(int attacker, int defender) {
		// Resets the board, so a test can call fight several times.
		newBoard();
		put(red, attacker, 4, 7);
		put(blue, defender, 4, 6);
		// The spare units keep a side from being left without a movable piece when its fighter
		// dies, since that alone would end the game.
		put(red, 5, 0, 9);
		put(blue, 5, 9, 0);
		play(4, 7, 4, 6);
		return board.getPiece(6, 4);
	}

	@Test
	void theLowerRankWinsAndEqualRanksBothDie() {
		Piece winner = fight(3, 5);
		// The 3 beats the 5 and is revealed. The dead 5 fills blue's first graveyard slot, and the
		// attacker's old cell (7, 4) is empty.
		assertEquals(3, winner.getRank());
		assertTrue(winner.isExposed());
		assertEquals(5, blue.getGraveYard().get(new Point(0, 0)).getRank());
		assertTrue(board.getPiece(7, 4).isEmpty());

		// Here the defender, a 2, beats the attacking 6 and stays on its own cell, now exposed.
		assertEquals(2, fight(6, 2).getRank());
		assertEquals(6, red.getGraveYard().get(new Point(0, 0)).getRank());
		assertTrue(board.getPiece(6, 4).isExposed());

		// Equal ranks remove both pieces: the cell is empty and each graveyard holds one piece.
		assertTrue(fight(4, 4).isEmpty());
		assertEquals(1, red.getGraveYard().size());
		assertEquals(1, blue.getGraveYard().size());
		assertFalse(board.isGameOver());
	}

	@Test
	void spyKillsTheMarshalAndMinerDefusesBombs() {
		assertTrue(fight(10, 1).isSpy());
		assertTrue(fight(1, 10).isMarshal());
		assertTrue(fight(8, 50).isMiner());
		// A non-miner attacking a bomb dies. The bomb stays, now exposed, and the 9 goes to red's
		// graveyard.
		Piece bomb = fight(9, 50);
		assertTrue(bomb.isBomb());
		assertTrue(bomb.isExposed());
		assertEquals(9, red.getGraveYard().get(new Point(0, 0)).getRank());
	}

	@Test
	void takingTheFlagOrTheLastUnitEndsTheGame() {
		fight(9, 100);
		assertTrue(board.isGameOver());
		assertFalse(board.inGame());
		assertEquals(Piece.Color.RED, board.getWinnerColor());
		assertSame(red, board.getWinner());

		// Red's 7 loses to blue's 3 and only red's flag is left, which cannot move, so blue wins
		// without taking the flag.
		newBoard();
		put(red, 7, 4, 7);
		put(red, 100, 0, 9);
		put(blue, 3, 4, 6);
		play(4, 7, 4, 6);
		assertTrue(board.isGameOver());
		assertEquals(Piece.Color.BLUE, board.getWinnerColor());
	}

	@Test
	void undoNeedsAMoveOfEachSideSinceTheLastFight() {
		put(red, 5, 4, 8);
		put(red, 5, 0, 7);
		put(blue, 5, 4, 1);
		put(blue, 6, 0, 6);
		play(4, 8, 4, 7);
		// After only red's move, undo is off. It turns on once blue has moved too.
		assertFalse(board.canUndo());
		play(4, 1, 4, 2);
		assertTrue(board.canUndo());
		// This step attacks the blue 6 at (0, 6), which the red 5 wins. After blue's next move,
		// only one side has moved since the fight, so undo is off again.
		play(0, 7, 0, 6);
		play(4, 2, 4, 3);
		assertFalse(board.canUndo());
	}

	@Test
	void undoKeepsThePieceAndRedoIsCountedAndNeedsBothSides() {
		Piece winner = fight(3, 5);
		play(9, 0, 9, 1);
		play(4, 6, 4, 5);
		play(9, 1, 9, 2);
		// Undoes the last red and blue moves. The fight's winner returns to (4, 6) as the same
		// object, still exposed, and red's move count drops from 2 to 1.
		board.undo(false);
		assertSame(winner, board.getPiece(6, 4));
		assertSame(winner, red.getPiece(new Point(4, 6)));
		assertTrue(winner.isExposed());
		assertEquals(1, red.getMovesCount());
		assertTrue(board.canRedo());
		board.redo(false);
		assertEquals(2, red.getMovesCount());
		assertSame(winner, board.getPiece(5, 4));
		board.undo(false);
		// A new move after an undo clears the redo.
		play(4, 6, 3, 6);
		assertFalse(board.canRedo());
	}
}
