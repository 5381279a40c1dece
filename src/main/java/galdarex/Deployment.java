package galdarex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * Reads the deployment matrices into static fields. The constructor must run before
 * placeTroopsToPlayer.
 */
public class Deployment {

	private static Map<String, int[][]> deployments;
	public static String[] deploymentsNames;
	private static class DeploymentFileFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			if (dir.equals(new File("deployments")) && (new File("deployments\\" + name +".deployment")).exists()) {
				return true;
			}
			return false;
		}

	}
	/**
	 * Creates all the deployments and initializes the deployment names.
	 */
	public Deployment() {

		ClassLoader classLoader = this.getClass().getClassLoader();
		deployments = new HashMap<String, int[][]>();

		int[][] newDeployment;

		// The order of this array defines the deployment index: 0 is cyclonsDefense, 1 is
		// theTempestDefense.
		deploymentsNames = new String[] { "cyclonsDefense", "theTempestDefense" };

		for (String deployment : deploymentsNames) {

			// Each resource holds 4 lines of 10 integers separated by single spaces. Extra values
			// are ignored.
			newDeployment = new int[4][10];

			// Read from the classpath as "deployments/<name>" with no extension.
			InputStream inputStream = classLoader
					.getResourceAsStream("deployments/" + deployment);
			InputStreamReader inputReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputReader);
			
			String currentLine; // current line in the deployment file.
			String[] lineValues; // a tokenized line for init value in matrix
									// row.
			for (int row = 0; row < 4; row++) {
				// Get values for the row.
				lineValues = null;
				try {
					currentLine = reader.readLine();
					lineValues = currentLine.split(" ");
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

				// Put the values from the current line as a new row
				for (int col = 0; col < 10; col++) {
					// A missing line, fewer than ten values, or a double space throws here.
					newDeployment[row][col] = Integer.parseInt(lineValues[col]);
				}
			}
			try {
				reader.close();
				inputReader.close();
				inputStream.close();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			deployments.put(deployment, newDeployment);
		}

	}

	/**
	 * Set the pieces on the given player, so that each piece has an index on
	 * the given player.
	 * 
	 * @param p
	 *            The player which the deployment will be placed on.
	 * @param type
	 *            Index of one of the predefined deployments. note: the
	 *            deployment files are loaded from a 'deployments' folder on
	 *            the classpath.
	 */
	public static void placeTroopsToPlayer(Board board, Player p, int type) {
		// type indexes deploymentsNames, so it must be 0 or 1.
		String deploymentName = deploymentsNames[type];
		// Get the deployment from the list.
		int[][] deployment = deployments.get(deploymentName);
		 

		Piece.Color playerColor = p.getColor();

		// Create all the pieces by the given deployment, and place them on the
		// board.
		for (int i = 0; i < deployment.length; i++) {

			for (int j = 0; j < deployment[i].length; j++) {

				Piece piece = new Piece(playerColor, deployment[i][j]);
				// Point holds (column, row), while replacePiece takes the row first.
				Point location = new Point(colLocation(playerColor, j),
						rowLocation(playerColor, i)); // (x,y)

				// Add the piece to the player.
				p.addPiece(location, piece);

				// Put the player's own piece on the board, so both hold the same Piece
				// TODO: consider changing the board matrix to support empty
				// cells (and no dummy pieces)
				board.replacePiece(piece, location.y, location.x);

			}

		}
	}

	/**
	 * RED fills rows 6..9 and any other color fills rows 3..0. Index 0 gives row 6 for RED and row
	 * 3 otherwise, so row 0 of the matrix is nearest the middle for both sides.
	 */
	private static int rowLocation(Piece.Color c, int index) {
		if (c == Piece.Color.RED )
			return index + 6;
		else
			return 9 - (index + 6);
	}

	/**
	 * Other colors are mirrored: index 0 gives column 0 for RED and column 9 otherwise. Together
	 * with the rows, this rotates the deployment half a turn.
	 */
	private static int colLocation(Piece.Color c, int index) {
		if (c == Piece.Color.RED )
			return index;
		else
			return 9 - index;
	}

}
