/*
 * Keeps at most 20 name and score records in descending score order, and saves or loads the whole
 * object with Java serialization to StrategoScores.tab in the working directory. addNewRecord
 * inserts each record at its sorted place and then trims the tail. loadBestScores returns an empty
 * table on any failure.
 */
package galdarex;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class BestScores implements Serializable {

	static final long serialVersionUID = 1L;
	public final static String BESTSCORESFILENAME = "StrategoScores.tab";

	/**
	 * A non-static inner class, so each record also refers to its enclosing BestScores; both must
	 * be Serializable for writeObject to succeed.
	 */
	public class TableRecord implements Serializable {
		static final long serialVersionUID = 1L;
		
		public String name;
		public int score;
		
		public TableRecord(int score, String name) {
			this.name = name;
			this.score = score;
		}
		
	} // end of inner TableRecord class
	
	private final int MAXTABLESIZE = 20;
	
	private LinkedList<TableRecord> scoresTable = new LinkedList<TableRecord>();
	
	public void addNewRecord(int score, String name) {
		
		int i=0;
		
		// find the correct place for this new record 
		while (i < scoresTable.size()) {
			// Using >= places a new score after existing equal ones: with 50, 30, 30 and a new 30,
			// i stops at 3.
			if (scoresTable.get(i).score >= score) 
				i++;
			else
				break;
		}
		scoresTable.add(i, new TableRecord(score, name));
		
		if (scoresTable.size() > MAXTABLESIZE)
			// remove the last record if we passed the max size, the new one when it is the lowest 
			scoresTable.removeLast();
	}
	
	public void printScoreTable() {
		Iterator<TableRecord> iter;
		TableRecord currentRec;

		iter = getScoresTable();

		System.out.println("\n--- BEST SCORES---\n");

		while (iter.hasNext()) {
			currentRec = iter.next();
			System.out.println("\nName: " + currentRec.name + "      score: " + currentRec.score);
		}
		System.out.println("\n\n");
	}
	public Iterator<TableRecord> getScoresTable() {
		return scoresTable.iterator();
	}
	
	public static void saveBestScores(BestScores bestScores) {
		try {		
			// The file path is joined with a backslash separator.
			FileOutputStream fileOut = new FileOutputStream (System.getProperty("user.dir") + "\\" + BESTSCORESFILENAME);
				
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
				
			out.writeObject(bestScores);
			
			out.close();
			fileOut.close();
		}
		catch(Exception i) {
			// Any failure in opening or writing is reported on the console and otherwise ignored.
			System.out.println ("Error: failed to save best scores table.\n");
		}
	}
	
	public static BestScores loadBestScores() {
		try {		
			FileInputStream fileIn = new FileInputStream(System.getProperty("user.dir") + "\\" + BESTSCORESFILENAME);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			BestScores scores = (BestScores) in.readObject();
			
			in.close();
			fileIn.close();
			
			return scores;
		} catch (Exception e) {
			// create a new empty table
			BestScores scores = new BestScores();
			return scores;
		}
	}
	
}
