/*
 * Tracks one side of a game: its pieces keyed by board point, its captured pieces laid out for the
 * graveyard grid, and its move history for undo and redo. Four stacks hold from/to pairs. move
 * records a move that is not an attack; undoLastMove pops it, moves the piece back here and on the
 * Board, and pushes it onto the redo pair; redoLastMove replays it through the Board. A new move
 * empties the redo pair and an attack empties the undo pair, so undo never reaches back past an
 * attack.
 */
package galdarex;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.eclipse.swt.graphics.Point;

public class Player implements Serializable {

	public enum Type {Human, Computer};
	
	private final Piece.Color myColor;
	private final Board board;
	/**
	 * The from and to stacks are pushed and popped together, so index k of each describes the same
	 * move.
	 */
	private Stack<Point> lastMoveFrom;
	private Stack<Point> lastMoveTo;
	private Stack<Point> lastUndoneFrom;
	private Stack<Point> lastUndoneTo;
	private int movesCount;
	private String name; // name of the player
	private Type type; // type of the player: Human, Computer
	private int deploymentIdx;
	private Map<Point, Piece> pieces; // player's pieces
	private Map<Point, Piece> graveYard; // player's graveYard
	/**
	 * Next free graveyard slot; x runs 0 to 3 and then wraps to the next row.
	 */
	private Point currGYlocation = new Point(0, 0); 
	private Client netClient=null;
	
	public Player(Piece.Color color, Board board) {
		this.myColor = color;
		this.board = board;
		lastMoveFrom = new Stack<Point>();
		lastMoveTo = new Stack<Point>();
		lastUndoneFrom = new Stack<Point>();
		lastUndoneTo = new Stack<Point>();
		movesCount = 0;
		name = "New " + color + " Player";
		pieces = new HashMap<Point, Piece>();
		graveYard = new HashMap<Point, Piece>();
	}

	public Piece.Color getColor() {
		return myColor;
	}

	public boolean isMyPiece(Piece piece) {
		// Only ranked pieces, bombs and flags count, so empty squares and lakes belong to no
		// player even when their color matches.
		if (piece.isBomb() || piece.isFlag() || piece.isMovable()) {
			if (piece.getColor() == myColor)
				return true;
		}
		return false;
	}

	public boolean canUndoMove() {
		return !lastMoveFrom.isEmpty();
	}

	public void undoLastMove() {
		Point undoFrom = lastMoveFrom.pop();
		Point undoTo = lastMoveTo.pop();
		// The recorded direction is reversed to put the piece back on its source point, both here
		// and on the Board.
		movePiece(undoTo, undoFrom); 
		board.undoOneMove(undoTo, undoFrom);
		lastUndoneFrom.push(undoFrom);
		lastUndoneTo.push(undoTo);
		movesCount--; 
	}

	public void clearUndoStacks() {
		lastMoveFrom.clear();
		lastMoveTo.clear();
	}

	public boolean canRedoMove() {
		// Checking one stack is enough, since the two redo stacks change together.
		return !lastUndoneTo.isEmpty();
	}

	/**
	 * Board.move updates the pieces map; the redone move is counted again.
	 */
	public void redoLastMove() {
		Point redoFrom = lastUndoneFrom.pop();
		Point redoTo = lastUndoneTo.pop();
		board.move(redoFrom, redoTo, false);
		board.switchTurns();
		lastMoveFrom.push(redoFrom);
		lastMoveTo.push(redoTo);
		movesCount++;
	}

	public void clearRedoStacks() {
		lastUndoneFrom.clear();
		lastUndoneTo.clear();
	}

	public int getMovesCount() {
		return movesCount;
	}

	public void move(Point src, Point dest) {
		clearRedoStacks();
		// An attack is not recorded and wipes the undo history, so neither it nor any earlier move
		// can be undone.
		if (board.isAttack(this, src, dest)) {
			clearUndoStacks();
		} else {
			lastMoveFrom.push(src);
			lastMoveTo.push(dest);
		}
		// Counted whether or not the move was recorded.
		movesCount++;
	}

	/**
	 * True when the last two recorded moves were src to dest and then dest to src, so this move
	 * would repeat the shuttle. Example: after A to B and B to A, check3Moves(A, B) is true and
	 * check3Moves(B, A) is false.
	 */
	public boolean check3Moves(Point src, Point dest) {
		if (lastMoveFrom.size() >= 2 && lastMoveFrom.elementAt(lastMoveFrom.size() - 2).equals(src)
				&& lastMoveTo.elementAt(lastMoveTo.size() - 2).equals(dest)
				&& lastMoveFrom.elementAt(lastMoveFrom.size() - 1).equals(dest)
				&& lastMoveTo.elementAt(lastMoveTo.size() - 1).equals(src))
			return true;
		return false;
	}

	public void addPiece(Point location, Piece newPiece) {
		pieces.put(location, newPiece);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void movePiece(Point src, Point dest) {
		// If src holds no piece, a null value is stored at dest.
		Piece tmp = pieces.get(src);
		pieces.remove(src);
		pieces.put(dest, tmp);
	}

	public void removePiece(Point src) {
		// A copy of the slot is stored because currGYlocation changes right after; the first four
		// pieces fill (0,0) to (3,0) and the fifth goes to (0, 1).
		graveYard.put(new Point(currGYlocation.x, currGYlocation.y), pieces.get(src));
		pieces.remove(src);
		currGYlocation.x++;
		if (currGYlocation.x == 4) { // go to next row on dead gui board
			currGYlocation.y++;
			currGYlocation.x = 0;
		}
	}
	public Piece getPiece(Point src) {
		return pieces.get(src);
	}

	public Map<Point, Piece> getGraveYard() {
		return graveYard;
	}

	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public int getDeploymentIdx() {
		return deploymentIdx;
	}

	public void setDeploymentIdx(int deploymentIdx) {
		this.deploymentIdx = deploymentIdx;
	}

	public boolean isRemotePlayer() {		
		if (netClient != null)
			return true;
		else return false;
	}
	public void setRemotePlayer(Client client) {
		netClient = client;
	}
	public Client getRemote() {
		return netClient;
	}
	
	@Override
	public String toString() {
		return "Player[" + type + "|" + myColor + "]";
	}

	
	
}
