/*
 * Holds a board and the red and blue graveyard maps as one Serializable value; the constructor and
 * getters hand back the same references.
 */
package galdarex;

import java.io.Serializable;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

public class LoadObject implements Serializable {
	private Board board;
	private Map<Point, Piece> redGY;
	private Map<Point, Piece> blueGY;
	
	LoadObject(Board board, Map<Point, Piece> redGY, Map<Point, Piece> blueGY) {
		this.board=board;
		this.redGY=redGY;
		this.blueGY=blueGY;
	}
	
	Board getBoard(){
		return board;
	}
	
	Map<Point, Piece> getRedGY() {
		return redGY;
	}
	
	Map<Point, Piece> getBlueGY(){
		return blueGY;
	}

}
