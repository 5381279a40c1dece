/*
 * Holds a 10×10 Stratego-style grid of Piece objects and decides moves and attacks on it. It also
 * tracks whose turn it is, how many movable units each colour has left, and whether the game is
 * over. Players keep their own piece records, so move reads pieces through currPlayer and
 * pendingPlayer and updates both the grid and the players. newGame must run before any move,
 * legality check or undo, since these use the player fields. switchTurns swaps the current and
 * pending players, and move never calls it. Undo and redo are delegated to the players, with a
 * message sent to a remote opponent unless forced.
 */
package galdarex;

import java.io.Serializable;

import org.eclipse.swt.graphics.Point;

import server.messages.MsgMoveRedo;
import server.messages.MsgMoveUndo;
import galdarex.Piece.Color;
import galdarex.Piece.Type;

public class Board implements Serializable{

	static final long serialVersionUID = 1L;
	/**
	 * Indexed [row][column]: the grid is read as gameBoard[p.y][p.x] throughout.
	 */
	public Piece[][] gameBoard = new Piece[10][10];

	/**
	 * Raised only by replacePiece for movable pieces; when either count reaches zero through
	 * oneLessUnit, the game ends.
	 */
	private int nRedUnitsOnBoard;
	private int nBlueUnitsOnBoard;
	private Color winnerColor;
	private boolean inGame;
	private boolean isGameOver;
	private int nMovesSinceLastAttack;
	private Player currPlayer;
	private Player pendingPlayer;
	private Player redPlayer;
	private Player bluePlayer;
	private AI ai;

	public Board() {
		reset();
		ai = new AI(this);
	}

	/**
	 * Clears only the grid, counters and flags; the players and the AI are kept. The eight lake
	 * squares share one Piece instance.
	 */
	public void reset() {

		for (int i=0; i<10; i++)
			for (int j=0; j<10; j++)
				gameBoard[i][j] = new Piece(Color.BLACK, Type.Empty);

		inGame = false;
		isGameOver = false;
		nMovesSinceLastAttack = 0;
		nRedUnitsOnBoard = 0;
		nBlueUnitsOnBoard = 0;
		winnerColor = Color.BLACK;

		// init lake squares
		gameBoard[4][2] = gameBoard[4][3] = gameBoard[5][2] = gameBoard[5][3] =
				gameBoard[4][6] = gameBoard[4][7] = gameBoard[5][6] = gameBoard[5][7] = 
				new Piece(Color.CYAN, Type.Lake);

	}

	public Piece getPiece(int i, int j) {
		return (gameBoard[i][j]);
	}

	public void replacePiece(Piece newPiece, int i, int j) {
		gameBoard[i][j] = newPiece;
		// Only pieces that report isMovable are counted toward the units left on board.
		if (newPiece.isMovable())
			oneMoreUnit(newPiece);
	}

	private void oneMoreUnit(Piece piece) {

		if (piece.getColor() == Color.RED)
			nRedUnitsOnBoard++;
		else
			nBlueUnitsOnBoard++;
	}

	public boolean isAttack(Player player, Point src, Point dest) {
		// True when the source is the player's colour and the destination is neither the player's
		// colour nor empty.
		if( ( gameBoard[src.y][src.x].getColor().equals(player.getColor()) ) && 
				( !gameBoard[dest.y][dest.x].getColor().equals(player.getColor()) ) && 
				( !gameBoard[dest.y][dest.x].isEmpty() ) )
			return true;

		return false;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	/////moves from Point src to Point dest
	//////////////////////////////////////////////////////////////////////////////////////
	public void move(Point src, Point dest) {
		move(src, dest, true);
	}
	
		
	/**
	 * With report false, neither the remote player nor currPlayer's move record is notified; only
	 * the board and the player piece records change.
	 */
	public void move(Point src, Point dest, boolean report) {
		
		/// send the move to the remote player if needed
		if (pendingPlayer.isRemotePlayer() && report)
			pendingPlayer.getRemote().sendMove(src, dest);
		
		if (report)
			currPlayer.move(src, dest);

		// The defender comes from pendingPlayer's records when the square has that player's
		// colour, otherwise from the grid.
		Piece moveTo = (gameBoard[dest.y][dest.x].getColor().equals(pendingPlayer.getColor())) ? 
				pendingPlayer.getPiece(dest) : gameBoard[dest.y][dest.x];
		Piece moveFrom = currPlayer.getPiece(src);
		
		
		if (moveFrom == null)
			System.out.println("NULL!!, " + currPlayer.getColor());

		// The source is cleared before the outcome is decided, so a losing attacker needs no
		// further grid write.
		gameBoard[src.y][src.x] = new Piece(Color.BLACK, Type.Empty); // replace src piece with BLACK empty piece

		if (moveTo.isEmpty()) { //---------------------------move to empty square 
			gameBoard[dest.y][dest.x] = moveFrom;
			currPlayer.movePiece(src, dest);
			nMovesSinceLastAttack++;
			return;
		}
		///else-----------------------------------------move to un-empty square-----------------------------------
		nMovesSinceLastAttack = 0; // cancels the move-undo option
		//-------------------------------------------expose both moveFrom and moveTo
		moveFrom.setExposed(true);
		moveTo.setExposed(true);

		// Equal ranks are checked before the flag and bomb cases, and both pieces are removed.
		if (moveFrom.getRank() == moveTo.getRank()) {// 2 pieces dies
			gameBoard[dest.y][dest.x] = new Piece(Color.BLACK, Type.Empty);// replace dest piece with BLACK empty piece
			currPlayer.removePiece(src);
			pendingPlayer.removePiece(dest);
			oneLessUnit(moveFrom);
			oneLessUnit(moveTo);
			return;
		}
		if (moveTo.isFlag()) {
			gameOver(moveFrom.getColor());
			return;
		}

		if (moveTo.isBomb()) {
			// A miner takes the bomb's square; any other attacker dies, and the bomb stays and is
			// exposed.
			if (moveFrom.isMiner()) {
				pendingPlayer.removePiece(dest);
				gameBoard[dest.y][dest.x] = moveFrom;
				currPlayer.movePiece(src, dest);

			} else {
				getPiece(dest.y, dest.x).setExposed(true);
				oneLessUnit(moveFrom);
				currPlayer.removePiece(src);
			}

			return;
		}
		if (moveFrom.isSpy() && moveTo.isMarshal()) {
			pendingPlayer.removePiece(dest);
			gameBoard[dest.y][dest.x] = moveFrom;
			currPlayer.movePiece(src, dest);
			oneLessUnit(moveTo);
			return;
		}
		// no special cases:
		if(moveFrom.getRank() > moveTo.getRank()) {

			// A higher rank value loses. An attacker of rank 5 against rank 3 is removed; rank 3
			// against rank 5 wins and moves in.
			oneLessUnit(moveFrom);
			currPlayer.removePiece(src);

		} else {

			oneLessUnit(moveTo);
			pendingPlayer.removePiece(dest);
			gameBoard[dest.y][dest.x] = moveFrom;
			currPlayer.movePiece(src, dest);

		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	//	move end
	//////////////////////////////////////////////////////////////////////////////////////
	public void switchTurns () 
	{
		// Any current player other than red hands the turn to red.
		if(currPlayer == redPlayer)
		{
			currPlayer = bluePlayer;
			pendingPlayer = redPlayer;
		}
		else
		{
			currPlayer = redPlayer;
			pendingPlayer = bluePlayer;
		}
	}

	private void oneLessUnit(Piece piece) {

		// Any colour other than RED is counted as blue.
		if (piece.getColor() == Color.RED) {
			nRedUnitsOnBoard--;
			if (nRedUnitsOnBoard == 0)
				gameOver(Color.BLUE);
		} else {
			nBlueUnitsOnBoard--;

			if (nBlueUnitsOnBoard == 0)
				gameOver(Color.RED);
		}
	}

	public void gameOver(Color winColor) {
		inGame = false;
		isGameOver = true;
		winnerColor = winColor;
	}

	public boolean isLegalToMove(Point src) {

		// out of limits
		if ( !isInsideTheBoard(src) )
			return false; 

		// cant move square that is not your color or not movable
		if (currPlayer.isMyPiece(gameBoard[src.y][src.x]) && gameBoard[src.y][src.x].isMovable())
			return true;

		return false;
	}

	private boolean isInsideTheBoard(Point location) {
		if( !(location.x >=0 && location.x <10) )
			return false;
		if( !(location.y >=0 && location.y <10) )
			return false;

		return true;
	}

	/**
	 * Checks only the squares strictly between src and dst, where a lake or any piece blocks.
	 * Because isLegalMove rejects diagonals, at most one axis loop runs: from row 3 to row 7 the
	 * loop checks rows 4 to 6.
	 */
	private boolean isPathFree(Point src, Point dst) {

		if (src.x != dst.x) {

			if (src.x < dst.x) {

				for ( int i = src.x + 1; i < dst.x; i++) {
					if ( gameBoard[src.y][i].getType() != Type.Empty ) {
						return false;
					}
				}
			} else {

				for ( int i = src.x - 1; i > dst.x; i-- ) {
					if ( gameBoard[src.y][i].getType() != Type.Empty ) {
						return false;
					}
				}
			}
		}


		if (src.y != dst.y) {

			if (src.y < dst.y) {

				for ( int i = src.y + 1; i < dst.y; i++ ) {
					if ( gameBoard[i][src.x].getType() != Type.Empty ) {
						return false;
					}
				}
			} else {

				for ( int i = src.y - 1; i > dst.y; i-- ) {
					if ( gameBoard[i][src.x].getType() != Type.Empty ) {
						return false;
					}
				}
			}
		}

		return true;
	}

	public boolean isLegalMove(Point src, Point dest) {

		// Only dest is bounds-checked here, so src must already be on the board, as isLegalToMove
		// ensures.
		if (!isInsideTheBoard(dest))
			return false;

		Piece moveFrom = gameBoard[src.y][src.x];
		Piece moveTo = gameBoard[dest.y][dest.x];

		// Check if piece belongs to the mover
		if ( !currPlayer.isMyPiece(moveFrom) )
			return false;

		// must move along a single axis
		if ( src.x != dest.x && src.y != dest.y ) // movement wasn't even one axis
			return false; 

		/* =================================== */
		if ( moveFrom.getType() != Type.Scout ) { // all but scout can move only one step

			// Together with the single-axis check, this limits other pieces to one orthogonal
			// step.
			if( ( Math.abs(dest.x-src.x) > 1) || ( Math.abs(dest.y-src.y) > 1) )
				return false;
		} else { // scout goes unlimited

			// A scout may cross any number of free squares; the destination itself may still hold
			// an enemy.
			if ( !isPathFree(src, dest) )
				return false;
		}
		/* =================================== */

		// cant move into a lake
		if (moveTo.isLake()) 
			return false;

		// cant attack your own piece
		if (currPlayer.isMyPiece(moveTo))
			return false;

		// Cant make the same move three times in a row
		if (currPlayer.check3Moves(src, dest))
			return false;

		return true;
	}

	public Piece.Color getWinnerColor() 
	{
		return winnerColor;
	}

	/**
	 * Any winner colour other than RED gives the blue player, including BLACK before the game has
	 * ended.
	 */
	public Player getWinner() {
		if (winnerColor == Color.RED)
			return redPlayer;
		else
			return bluePlayer;
	}
	/**
	 * Does not call reset; red always moves first.
	 */
	public void newGame(Player redPlayer, Player bluePlayer) {		
		this.redPlayer = redPlayer;
		this.bluePlayer = bluePlayer;
		inGame = true;

		currPlayer = redPlayer;
		pendingPlayer = bluePlayer;
	}

	public boolean inGame() {

		return inGame;
	}

	public boolean isGameOver() {

		return isGameOver;
	}

	public Color getCurrPlayerColor() {

		if (currPlayer != null)
			return currPlayer.getColor();

		return Color.RED; // should have no effect
	}

	public Player getCurrPlayer() {
		return currPlayer;
	}

	public boolean canUndo() {

		// An attack resets the counter to zero, so undo needs at least two quiet moves since the
		// last attack. undoOneMove only moves a piece back and cannot restore a captured one.
		if (nMovesSinceLastAttack < 2)
			return false;

		if ( (redPlayer.canUndoMove() && bluePlayer.canUndoMove()))
			return true;

		return false;
	}

	/**
	 * With red to move, blue made the last move, so blue is undone first; forced true suppresses
	 * the MsgMoveUndo to the remote opponent.
	 */
	public void undo(boolean forced) {
		// deletes the last 2 moves
		boolean isRedTurn = (currPlayer.getColor() == redPlayer.getColor());

		if (isRedTurn) {
			bluePlayer.undoLastMove();
			redPlayer.undoLastMove();
			if (bluePlayer.isRemotePlayer() && !forced) {
				bluePlayer.getRemote().sendMsg( new MsgMoveUndo(bluePlayer.getRemote().getClientID()) );
			}
		} else {
			redPlayer.undoLastMove();
			bluePlayer.undoLastMove();
			if (redPlayer.isRemotePlayer() && !forced) {
				redPlayer.getRemote().sendMsg( new MsgMoveUndo(redPlayer.getRemote().getClientID()) );
			}
		}
	}

	/**
	 * Moves whatever stands at src back to dest and empties src; the counter is lowered but never
	 * below zero.
	 */
	public void undoOneMove(Point src, Point dest) {
		// restores the pieces on the board by undoing one move

		Piece moveFrom = gameBoard[src.y][src.x];
		gameBoard[dest.y][dest.x] = moveFrom;
		gameBoard[src.y][src.x] = new Piece(Color.BLACK, Type.Empty);
		if (nMovesSinceLastAttack > 0)
			nMovesSinceLastAttack--;
	}

	public boolean canRedo() {		
		return redPlayer.canRedoMove() && bluePlayer.canRedoMove();
	}

	public void redo(boolean forced) {
		// redoes the last move of both players

		boolean isRedTurn = (currPlayer.getColor() == redPlayer.getColor()); 

		// The order is the reverse of undo: with red to move, red's move is replayed before
		// blue's.
		if (isRedTurn) {
			redPlayer.redoLastMove();
			bluePlayer.redoLastMove();
			if (bluePlayer.isRemotePlayer() && !forced) {				
				bluePlayer.getRemote().sendMsg( new MsgMoveRedo(bluePlayer.getRemote().getClientID()) );
			}

		} else {
			bluePlayer.redoLastMove();
			redPlayer.redoLastMove();
			if (redPlayer.isRemotePlayer() && !forced) {
				redPlayer.getRemote().sendMsg( new MsgMoveRedo(redPlayer.getRemote().getClientID()) );
			}
		}
	}

	public AI getAI() {
		return ai;

	}

	/**
	 * Index 0 is red and index 1 is blue.
	 */
	public Player[] getRedBluePlayers() {		
		Player[] tmp = new Player[2];
		tmp[0] = redPlayer;
		tmp[1] = bluePlayer;

		return tmp;		
	}
}
