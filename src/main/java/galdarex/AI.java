/*
 * Chooses and makes one computer move for a given color on the 10x10 piece grid it shares with the
 * Board. play tries three strategies in order and stops at the first that finds a move: capture an
 * exposed enemy that can be beaten, react to an adjacent enemy by a random attack or by fleeing to
 * an empty square, or step any movable piece onto a BLACK or rival square. Each strategy returns a
 * four-int array {sourceRow, sourceCol, destRow, destCol}, where -1 in entry 0 means no move.
 * Moves are applied only through Board.move.
 */
package galdarex;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.eclipse.swt.graphics.Point;

import galdarex.Piece.Color;

public class AI implements Serializable {
	/**
	 * Indexed [row][column]; the constructor replaces this array with the board's own gameBoard
	 * reference, so reads see that array and not a copy.
	 */
	private Piece[][] m_Pieces = new Piece[10][10];
	private Board m_Board;
	public AI(Board gameBoard) {
		m_Board = gameBoard;
		m_Pieces = gameBoard.gameBoard;
	}
	
	/**
	 * Board.move receives Points built as (column, row): entries 1 and 3 become x, and entries 0
	 * and 2 become y. If all three stages return -1, nothing moves and only a console line is
	 * printed.
	 */
	public void play(Color color) {

		// map the color to the index used by SearchToKill
		int icolor;
		// Any color other than RED maps to 1, the branch in which BLUE hunts RED.
		if(color == Color.RED) {
			icolor = 0;
		} else {
			icolor = 1;
		}
			
		// Stage 1: search to kill
		int[] source_dest = SearchToKill(icolor);
		
		if(source_dest[0] != -1) {
			m_Board.move(new Point(source_dest[1], source_dest[0]), new Point(source_dest[3], source_dest[2]));
			return;
		}
		
		// Stage 2: search to run away
		source_dest = SearchToRunAway(color);
		

		if(source_dest[0] != -1) {
			m_Board.move(new Point(source_dest[1], source_dest[0]), new Point(source_dest[3], source_dest[2]));
			return;
		}
		
			
		// Stage 3: move a random piece
		source_dest = moveRandomPiece(color);
		if(source_dest[0] != -1) {
			m_Board.move(new Point(source_dest[1], source_dest[0]), new Point(source_dest[3], source_dest[2]));
			return;
		}
		System.out.println("Computer failed to make a move.");
	}
	
	/**
	 * Pairs a candidate piece with its position, stored as x = row and y = column, which is the
	 * reverse of the Point order passed to Board.move.
	 */
	private class PieceData {
		public Piece piece;
		public Point location;
		public PieceData(Piece piece, Point location) {
			this.piece = piece;
			this.location = location;
		}
		

	}
		
	/**
	 * Draws own movable pieces at random until one has a neighbour whose color is BLACK or the
	 * rival's, checked above, below, left, then right; the first such neighbour becomes the
	 * destination. A piece with no such neighbour is removed, so there is at most one failed draw
	 * per piece. The method returns -1 in entry 0 when every piece is exhausted.
	 */
	private int[] moveRandomPiece(Color color) {
		int[] source_dest = new int[4];
		source_dest[0] = -1;
		
		Random randGen = new Random();
		List<PieceData> piecesList = new LinkedList<AI.PieceData>();
		Color rivalColor;
		
		if(color == Color.RED) {
			rivalColor = Color.BLUE;
		} else {
			rivalColor = Color.RED;
		}
		
			
		for(int i = 0; i < 10; ++i) {
			for(int j = 0; j < 10; ++j) {
				if(m_Pieces[i][j].getColor() == color && m_Pieces[i][j].isMovable()){
					piecesList.add(new PieceData(m_Pieces[i][j], new Point(i, j)));
				}
		    }
		}
		while(source_dest[0] == -1 && !piecesList.isEmpty()) {
			int randNum = randGen.nextInt(piecesList.size());
			PieceData currPiece = piecesList.get(randNum);
			int i = currPiece.location.x;
			int j = currPiece.location.y;
			if(i-1 >= 0 && (m_Pieces[i-1][j].getColor() == Color.BLACK || m_Pieces[i-1][j].getColor() == rivalColor)) {
				source_dest[0] = i;
				source_dest[1] = j;
				source_dest[2] = i-1;
				source_dest[3] = j;
				// Entry 0 now holds a row of at least 0, so continue ends the while loop with this
				// move.
				continue;
			}
			if(i+1 < 10 && (m_Pieces[i+1][j].getColor() == Color.BLACK || m_Pieces[i+1][j].getColor() == rivalColor)) {
				source_dest[0] = i;
				source_dest[1] = j;
				source_dest[2] = i+1;
				source_dest[3] = j;
				continue;
			}
			if(j-1 >= 0 && (m_Pieces[i][j-1].getColor() == Color.BLACK || m_Pieces[i][j-1].getColor() == rivalColor)) {
				source_dest[0] = i;
				source_dest[1] = j;
				source_dest[2] = i;
				source_dest[3] = j-1;
				continue;
			}
			if(j+1 <= 9 && (m_Pieces[i][j+1].getColor() == Color.BLACK || m_Pieces[i][j+1].getColor() == rivalColor)) {
				source_dest[0] = i;
				source_dest[1] = j;
				source_dest[2] = i;
				source_dest[3] = j+1;
				continue;
			}
			piecesList.remove(randNum);
		}
		
		return source_dest;
	}
	
	/**
	 * Scans exposed enemy pieces in row-major order and accepts an attack from an adjacent own
	 * piece when the attacker's rank is lower than the target's, or when a rank-10 attacker faces
	 * a rank-1 target. min starts at 11 and takes the rank of each accepted target, and only
	 * targets ranked below min are considered. Example: a rank-5 target found first sets min to 5;
	 * a later rank-3 target replaces it, but another rank-5 target does not.
	 */
	private int[] SearchToKill(int color) {

		int i, j, min = 11;
		// check if 1 spot in each direction is an enemy, if so find highest rank and that is the one to attack
		int[] source_dest = new int[4];
		source_dest[0] = -1;
		if(color == 0) { //search for red piece to kill blue
			for(i=0; i<10; i++) {
				for(j=0; j<10; j++) {
					if(m_Pieces[i][j].isExposed() && m_Pieces[i][j].getColor() == Color.BLUE) { //is blue piece

						// A success sets min to this target's rank, so the later directions for
						// the same target fail the < min test, and the first attacker found in the
						// order above, below, left, right is kept.
						if((i-1 >= 0) && (m_Pieces[i][j].getRank()<min) && (m_Pieces[i-1][j].getColor() == Color.RED) ) { //is red piece above
							if( m_Pieces[i-1][j].getRank() < m_Pieces[i][j].getRank() || (m_Pieces[i-1][j].getRank() == 10 && m_Pieces[i][j].getRank()==1) ) {					
								source_dest[0] = i-1;
								source_dest[1] = j;
								source_dest[2] = i;
								source_dest[3] = j;
								min = m_Pieces[i][j].getRank();
							}
						}
						if((i+1 <= 9) && (m_Pieces[i][j].getRank()<min) && (m_Pieces[i+1][j].getColor() == Color.RED)) { //is red piece below
							if( m_Pieces[i+1][j].getRank() < m_Pieces[i][j].getRank() || (m_Pieces[i+1][j].getRank() == 10 && m_Pieces[i][j].getRank()==1) ) {					
								source_dest[0] = i+1;
								source_dest[1] = j;
								source_dest[2] = i;
								source_dest[3] = j;
							min = m_Pieces[i][j].getRank();
							}
						}
						if((j-1 >= 0) && (m_Pieces[i][j].getRank()<min) && (m_Pieces[i][j-1].getColor() == Color.RED)) { //is red piece left
							if( m_Pieces[i][j-1].getRank() < m_Pieces[i][j].getRank() || (m_Pieces[i][j-1].getRank() == 10 && m_Pieces[i][j].getRank()==1) ) {					
								source_dest[0] = i;
								source_dest[1] = j-1;
								source_dest[2] = i;
								source_dest[3] = j;
							min = m_Pieces[i][j].getRank();
							}
						}
						if((j+1 <= 9) && (m_Pieces[i][j].getRank()<min) && (m_Pieces[i][j+1].getColor() == Color.RED)) { //is red piece right
							if( m_Pieces[i][j+1].getRank() < m_Pieces[i][j].getRank() || (m_Pieces[i][j+1].getRank() == 10 && m_Pieces[i][j].getRank()==1) ) {					
								source_dest[0] = i;
								source_dest[1] = j+1;
								source_dest[2] = i;
								source_dest[3] = j;
								min = m_Pieces[i][j].getRank();
							}
						}
					}
				}
			}
		} else {
			// Mirror of the branch above with the colors swapped: BLUE pieces attack exposed RED
			// ones.
			for(i=0; i<10; i++) {
				for(j=0; j<10; j++) {
					if(m_Pieces[i][j].isExposed() && m_Pieces[i][j].getColor() == Color.RED) { //is red piece

						if((i-1 >= 0) && (m_Pieces[i][j].getRank()<min) && (m_Pieces[i-1][j].getColor() == Color.BLUE)) { //is blue piece above
							if( m_Pieces[i-1][j].getRank() < m_Pieces[i][j].getRank() || (m_Pieces[i-1][j].getRank() == 10 && m_Pieces[i][j].getRank()==1) ) {					
								source_dest[0] = i-1;
								source_dest[1] = j;
								source_dest[2] = i;
								source_dest[3] = j;
								min = m_Pieces[i][j].getRank();
							}
						}
						if((i+1 <= 9) && (m_Pieces[i][j].getRank()<min) && (m_Pieces[i+1][j].getColor() == Color.BLUE)) { //is blue piece below
							if( m_Pieces[i+1][j].getRank() < m_Pieces[i][j].getRank() || (m_Pieces[i+1][j].getRank() == 10 && m_Pieces[i][j].getRank() == 1) ) {					
								source_dest[0] = i+1;
								source_dest[1] = j;
								source_dest[2] = i;
								source_dest[3] = j;
							min = m_Pieces[i][j].getRank();
							}
						}
						if((j-1 >= 0) && (m_Pieces[i][j].getRank()<min) && (m_Pieces[i][j-1].getColor() == Color.BLUE)) { // is blue piece left
							if( m_Pieces[i][j-1].getRank() < m_Pieces[i][j].getRank() || (m_Pieces[i][j-1].getRank() == 10 && m_Pieces[i][j].getRank()==1) ) {					
								source_dest[0] = i;
								source_dest[1] = j-1;
								source_dest[2] = i;
								source_dest[3] = j;
							min = m_Pieces[i][j].getRank();
							}
						}
						if((j+1 <= 9) && (m_Pieces[i][j].getRank()<min) && (m_Pieces[i][j+1].getColor() == Color.BLUE)) { //is blue piece right
							if( m_Pieces[i][j+1].getRank() < m_Pieces[i][j].getRank() || (m_Pieces[i][j+1].getRank() == 10 && m_Pieces[i][j].getRank()==1) ) {					
								source_dest[0] = i;
								source_dest[1] = j+1;
								source_dest[2] = i;
								source_dest[3] = j;
								min = m_Pieces[i][j].getRank();
							}
						}
					}
				}
			}
		}
		return source_dest;
	}
	private boolean isWinning(int attackerRank, int defenderRank) {
		
		if ((attackerRank > defenderRank) ||
			(attackerRank == 10 && defenderRank == 1) ||
			(defenderRank == 50 && attackerRank == 8) ){
			return true;
		}
		return false;
	}

	/**
	 * Coin flip that decides whether an unexposed rival is attacked instead of fled from.
	 */
	private boolean attack() {
		Random randGen = new Random();
		return randGen.nextBoolean();
	}
	
	/**
	 * Reads the source from entries 0 and 1 and writes the first empty neighbour, tried above,
	 * below, left, then right, into entries 2 and 3, then returns the same array. With no empty
	 * neighbour, entry 0 is set to -1. Example: a piece at row 0, column 5 skips the upward test
	 * and tries row 1, column 5 next.
	 */
	private int[] runAwayTo(int[] src_dest) {
		if(src_dest[0] > 0 &&
				   m_Pieces[src_dest[0]-1][src_dest[1]].isEmpty()) { //check if empty spot above piece
					src_dest[2] = src_dest[0]-1;
					src_dest[3] = src_dest[1];
					return src_dest;
					
				} else if((src_dest[0] < 9) &&
						m_Pieces[src_dest[0]+1][src_dest[1]].isEmpty()) { //check if empty spot below piece
					src_dest[2] = src_dest[0]+1;
					src_dest[3] = src_dest[1];
					return src_dest;				
				} else if((src_dest[1] > 0) &&
						m_Pieces[src_dest[0]][src_dest[1]-1].isEmpty()) { //check if empty spot left of piece
					src_dest[2] = src_dest[0];
					src_dest[3] = src_dest[1]-1;
					return src_dest;
				} else if((src_dest[1] < 9) &&
						m_Pieces[src_dest[0]][src_dest[1]+1].isEmpty()) { //check if empty spot right of piece
					src_dest[2] = src_dest[0];
					src_dest[3] = src_dest[1]+1;
					return src_dest;
				}
		src_dest[0] = -1;
		return src_dest;
	}

	/**
	 * Draws own movable pieces at random and handles each rival neighbour in the order above,
	 * below, left, right. An unexposed rival is attacked if the coin flip is true. An exposed
	 * rival, or a false flip, leads to runAwayTo, and the first successful flight is returned. A
	 * piece whose options all fail is dropped, and -1 in entry 0 comes back once every piece is
	 * exhausted.
	 */
	private int[] SearchToRunAway(Color color) {

		int[] source_dest = new int[4];
		source_dest[0] = -1;
		Random randGen = new Random();
		List<PieceData> piecesList = new LinkedList<AI.PieceData>();
		Color rivalColor;
		
		if(color == Color.RED) {
			rivalColor = Color.BLUE;
		} else {
			rivalColor = Color.RED;
		}
		
			
		for(int i = 0; i < 10; ++i) {
			for(int j = 0; j < 10; ++j) {
				if(m_Pieces[i][j].getColor() == color && m_Pieces[i][j].isMovable()){
					piecesList.add(new PieceData(m_Pieces[i][j], new Point(i, j)));
				}
		    }
		}
		while(source_dest[0] == -1 && !piecesList.isEmpty()) {
			int randNum = randGen.nextInt(piecesList.size());
			PieceData currPiece = piecesList.get(randNum);
			int i = currPiece.location.x;
			int j = currPiece.location.y;
			if(i-1 >= 0 && m_Pieces[i-1][j].getColor() == rivalColor) {
				// isExposed is tested first, so attack() is only called for unexposed rivals.
				if(!m_Pieces[i-1][j].isExposed() && attack()) {
					source_dest[0] = i;
					source_dest[1] = j;
					source_dest[2] = i-1;
					source_dest[3] = j;
					return source_dest;
				} else {
					// Entries 0 and 1 are rewritten before each call because a failed runAwayTo
					// leaves entry 0 at -1.
					source_dest[0] = i;
					source_dest[1] = j;
					source_dest = runAwayTo(source_dest);
					if(source_dest[0] != -1) {
						return source_dest;
					}
				}
			}
			if(i+1 < 10 && m_Pieces[i+1][j].getColor() == rivalColor) {
				if(!m_Pieces[i+1][j].isExposed() && attack()) {
					source_dest[0] = i;
					source_dest[1] = j;
					source_dest[2] = i+1;
					source_dest[3] = j;
					return source_dest;
				} else {
					source_dest[0] = i;
					source_dest[1] = j;
					source_dest = runAwayTo(source_dest);
					if(source_dest[0] != -1) {
						return source_dest;
					}
				}
			}
			if(j-1 >= 0 && m_Pieces[i][j-1].getColor() == rivalColor) {
				if(!m_Pieces[i][j-1].isExposed() && attack()) {
					source_dest[0] = i;
					source_dest[1] = j;
					source_dest[2] = i;
					source_dest[3] = j-1;
					return source_dest;
				} else {
					source_dest[0] = i;
					source_dest[1] = j;
					source_dest = runAwayTo(source_dest);
					if(source_dest[0] != -1) {
						return source_dest;
					}
				}
			}
			if(j+1 <= 9 && m_Pieces[i][j+1].getColor() == rivalColor) {
				if(!m_Pieces[i][j+1].isExposed() && attack()) {
					source_dest[0] = i;
					source_dest[1] = j;
					source_dest[2] = i;
					source_dest[3] = j+1;
					return source_dest;
				} else {
					source_dest[0] = i;
					source_dest[1] = j;
					source_dest = runAwayTo(source_dest);
					if(source_dest[0] != -1) {
						return source_dest;
					}
				}
			}
			piecesList.remove(randNum);
		}
		return source_dest;
	}
}
