/*
 * Models what sits on one square: a color plus an integer rank that encodes both strength and the
 * special kinds, from which setType derives the Type. Ranks are -1 for lake, 0 for empty, 1 to 10
 * for Marshal through Spy, 50 for bomb and 100 for flag, and every is-test compares against these
 * numbers.
 */
package galdarex;

import java.io.Serializable;

public class Piece implements Serializable {

	static final long serialVersionUID = 1L;

	public enum Type {
		Marshal, General, Colonel, Major, Captain, Lieutenant, Sergeant, Miner, Scout, Spy, Empty, Lake, Flag, Bomb
	}

	public enum Color {
		RED, BLUE, BLACK, CYAN
	}

	/**
	 * Rank drives every query; type is only a decoding of it made by setType.
	 */
	private int Rank;
	private Type type;
	private Color color;
	private boolean exposed = false;

	// constructor for pieces with rank
	public Piece(Color color, int rank) {
		this.Rank = rank;
		this.color = color;
		setType();
	}

	// for empty, lake, flag and bomb
	public Piece(Color color, Type type) {
		// Any other type hits the default, which leaves Rank at 0, so setType turns the piece into
		// Empty; for example, new Piece(RED, Type.Spy) yields an empty piece.
		switch (type) {
		case Empty:
			this.Rank = 0;
			break;
		case Lake:
			this.Rank = -1;
			break;
		case Flag:
			this.Rank = 100;
			break;
		case Bomb:
			this.Rank = 50;
			break;
		default:
			System.out
					.println("Don't know how to handle this, what is the rank?");
			break;
		}
		this.color = color;
		setType();

	}

	public void setType() {
		// A rank outside the listed codes leaves type unchanged, which is null for a newly built
		// piece.
		switch (this.Rank) {
		case -1:
			type = Type.Lake;
			break;
		case 0:
			type = Type.Empty;
			break;
		case 1:
			type = Type.Marshal;
			break;
		case 2:
			type = Type.General;
			break;
		case 3:
			type = Type.Colonel;
			break;
		case 4:
			type = Type.Major;
			break;
		case 5:
			type = Type.Captain;
			break;
		case 6:
			type = Type.Lieutenant;
			break;
		case 7:
			type = Type.Sergeant;
			break;
		case 8:
			type = Type.Miner;
			break;
		case 9:
			type = Type.Scout;
			break;
		case 10:
			type = Type.Spy;
			break;
		case 50:
			type = Type.Bomb;
			break;
		case 100:
			type = Type.Flag;
			break;
		}
	}

	public int getRank() {
		return Rank;
	}

	public String getRankAsString() {
		int rank = getRank();

		// Ranks 1 to 9 print as digits, 10 as S and 50 as B; every other rank, including 0 and -1,
		// falls through to F.
		if (rank >= 1 && rank <= 9) {
			return "" + rank;
		} else if (rank == 10) {
			return "S";
		} else if (rank == 50) {
			return "B";
		} else {
			return "F";
		}
	}
	
	public Color getColor() {
		return color;
	}

	public String colorAsString() {
		if (color == Color.RED) {
			return "R";
		} else if (color == Color.BLUE) {
			return "B";
		} else if (color == Color.CYAN) {
			return "L";
		}

		else if (color == Color.BLACK) {
			return "_";
		}

		// Reached only when color is null, since all four enum values return above.
		return " ";
	}

	public boolean isEmpty() {
		if (this.Rank == 0) {
			return true;
		}
		return false;
	}

	public boolean isBomb() {
		if (this.Rank == 50) {
			return true;
		}
		return false;

	}

	public boolean isFlag() {
		if (this.Rank == 100) {
			return true;
		}
		return false;
	}

	public boolean isLake() {
		if (this.Rank == -1) {
			return true;
		}
		return false;
	}

	public boolean isMovable() {
		// Only ranks 1 to 10 move, so bombs (50), flags (100), empty squares and lakes do not.
		if (this.Rank >= 1 && this.Rank <= 10) {
			return true;
		}
		return false;
	}

	public boolean isMiner() {
		if (Rank == 8) {
			return true;
		}
		return false;
	}

	public boolean isSpy() {
		if (Rank == 10) {
			return true;
		}
		return false;
	}

	public boolean isMarshal() {
		if (Rank == 1) {
			return true;
		}
		return false;
	}

	public boolean isScout() {
		if (Rank == 9) {
			return true;
		}
		return false;
	}

	public boolean isExposed() {
		return exposed;
	}

	public void setExposed(boolean exposed) {
		this.exposed = exposed;
	}

	public Type getType(){
		return type;
	}
	
	public boolean isRed() {
		if (this.color == Color.RED) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "Piece:[" + this.color + "]";
	}

}
