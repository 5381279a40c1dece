/*
 * Shows a player's captured pieces as a 10-row, 4-column grid of bordered labels inside an SWT
 * composite. The constructor runs loadImages, which reads the piece images from the current theme.
 * create builds the label grid and ties freeing the images to the grid's composite. refresh then
 * blanks every cell and draws each graveyard entry at its (x, y) slot. The graveyard map is the
 * one held by the Player, so refresh shows later removals without it being set again; create must
 * run before refresh, because refresh writes into the labels that create makes.
 */
package galdarex;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class GraveYardGUI implements Serializable {
	
	private Composite parent;
	/**
	 * The player's own map object, keyed by slot: x is the column from 0 to 3 and y is the row.
	 */
	private Map<Point, Piece> graveYard;
	private Player player;

	/**
	 * Cells are indexed [row][column]; they are filled by create and stay null until it runs.
	 */
	public Label[][] graphic_data = new Label[10][4];
	Point moveFrom;

	private Image emptyImg, lakeImg;

	private Image redPieceImg, redFlagImg, redBombImg;
	private Image redMarshalImg, redGeneralImg, redColonelImg, redMajorImg, redCaptainImg, redLieutenantImg, redSergeantImg,
			redMinerImg, redScoutImg, redSpyImg;

	private Image bluePieceImg, blueFlagImg, blueBombImg;
	private Image blueMarshalImg, blueGeneralImg, blueColonelImg, blueMajorImg, blueCaptainImg, blueLieutenantImg, blueSergeantImg,
			blueMinerImg, blueScoutImg, blueSpyImg;
	
	private final GameUI ui;

	public GraveYardGUI(Composite parent, GameUI ui, Player player) {
		
		graveYard = player.getGraveYard();		
		this.parent = parent;
		this.ui = ui;
		this.player = player;

		loadImages();
	}

	/**
	 * All images are read from the theme's "dead/" folder on the classpath; each needs the SWT
	 * display, so call this on the UI thread. The images of an earlier call are disposed.
	 */
	public void loadImages() {
		// Frees the images of an earlier theme before these fields are overwritten; on the first
		// call every field is null and dispose skips them.
		dispose();
		Device dev = Display.getDefault();
		// The directory string is joined to "dead/" with no separator added, so it needs its own
		// trailing slash.
		String path = ui.getThemesManager().getImagesDirectory() + "dead/"; 
		ClassLoader cl = this.getClass().getClassLoader();

		blueBombImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Bomb.jpg"));
		blueCaptainImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Captain.jpg"));
		blueColonelImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Colonel.jpg"));
		blueFlagImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Flag.jpg"));
		blueGeneralImg = new Image(dev, cl.getResourceAsStream(path+"Blue-General.jpg"));
		blueLieutenantImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Lieutenant.jpg"));
		blueMajorImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Major.jpg"));
		blueMarshalImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Marshal.jpg"));
		blueMinerImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Miner.jpg"));
		blueScoutImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Scout.jpg"));
		blueSergeantImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Sergeant.jpg"));
		blueSpyImg = new Image(dev, cl.getResourceAsStream(path+"Blue-Spy.jpg"));

		redBombImg = new Image(dev, cl.getResourceAsStream(path+"Red-Bomb.jpg"));
		redCaptainImg = new Image(dev, cl.getResourceAsStream(path+"Red-Captain.jpg"));
		redColonelImg = new Image(dev, cl.getResourceAsStream(path+"Red-Colonel.jpg"));
		redFlagImg = new Image(dev, cl.getResourceAsStream(path+"Red-Flag.jpg"));
		redGeneralImg = new Image(dev, cl.getResourceAsStream(path+"Red-General.jpg"));
		redLieutenantImg = new Image(dev, cl.getResourceAsStream(path+"Red-Lieutenant.jpg"));
		redMajorImg = new Image(dev, cl.getResourceAsStream(path+"Red-Major.jpg"));
		redMarshalImg = new Image(dev, cl.getResourceAsStream(path+"Red-Marshal.jpg"));
		redMinerImg = new Image(dev, cl.getResourceAsStream(path+"Red-Miner.jpg"));
		redScoutImg = new Image(dev, cl.getResourceAsStream(path+"Red-Scout.jpg"));
		redSergeantImg = new Image(dev, cl.getResourceAsStream(path+"Red-Sergeant.jpg"));
		redSpyImg = new Image(dev, cl.getResourceAsStream(path+"Red-Spy.jpg"));

	}
	
	public void create() {
		Composite composite = new Composite(parent, SWT.NONE);
		// Disposing the composite frees the loaded images, so they live exactly as long as the
		// grid.
		composite.addDisposeListener(e -> dispose());
		GridLayout gridLayout = new GridLayout(4, true); // each cell has the same width
		composite.setLayout(gridLayout);

		// With four equal columns the labels fill row by row in creation order, so
		// graphic_data[i][j] lands in row i, column j.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 4; j++) {
				graphic_data[i][j] = new Label(composite, SWT.BORDER); // empty image, later will be replaced with actual ones
				GridData griddata = new GridData();
				griddata.widthHint = 30;
				griddata.heightHint = 30;
				graphic_data[i][j].setLayoutData(griddata);

				// change mouse cursor over board
				Cursor cursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
				graphic_data[i][j].setCursor(cursor);            
			}
		}    
	}

	/**
	 * Maps the piece's enum color to the matching system color; system colors belong to the
	 * display and need no disposing.
	 */
	public Color pieceColor2SWTColor(Piece piece) {
		switch (piece.getColor()) {
		case RED: return parent.getDisplay().getSystemColor(SWT.COLOR_RED);
		case BLUE: return parent.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		case BLACK: return parent.getDisplay().getSystemColor(SWT.COLOR_BLACK);
		case CYAN: return parent.getDisplay().getSystemColor(SWT.COLOR_CYAN);
		}
		
		System.out.println("Internal error: unknown color!!!");
		return null;
	}
	
	/**
	 * Empty and lake squares are tested first, by rank. The player's own pieces and exposed enemy
	 * pieces show their face, picked by type and by red or blue; hidden enemy pieces show a plain
	 * back in their color.
	 */
	private Image piece2image(Piece piece, Piece.Color currPlayer) {
		if (piece.isEmpty()) {
			return emptyImg;
		} else if (piece.isLake()) {
			return lakeImg;
		} else if (piece.getColor() == currPlayer || piece.isExposed()==true) {
			switch (piece.getType()) {
			case Marshal: return piece.isRed() ? redMarshalImg : blueMarshalImg;
			case General: return piece.isRed() ? redGeneralImg : blueGeneralImg;
			case Colonel: return piece.isRed() ? redColonelImg : blueColonelImg;
			case Major: return piece.isRed() ? redMajorImg : blueMajorImg;
			case Captain: return piece.isRed() ? redCaptainImg : blueCaptainImg;
			case Lieutenant: return piece.isRed() ? redLieutenantImg : blueLieutenantImg;
			case Sergeant: return piece.isRed() ? redSergeantImg : blueSergeantImg;
			case Miner: return piece.isRed() ? redMinerImg : blueMinerImg;
			case Scout: return piece.isRed() ? redScoutImg : blueScoutImg;
			case Spy: return piece.isRed() ? redSpyImg : blueSpyImg;
			case Flag: return piece.isRed() ? redFlagImg : blueFlagImg;
			case Bomb: return piece.isRed() ? redBombImg : blueBombImg;
			}

			System.out.println("Internal error: unexpected piece type!!!");
			return null;
		} else {
			return piece.isRed() ? redPieceImg : bluePieceImg;
		}
	}	
	
	public void refresh()
	{
		// Blanks all 40 cells first, so a slot that is no longer in the map does not keep an old
		// image.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 4; j++) {
				graphic_data[i][j].setImage(emptyImg);
			}
		}
		
		//show graveyard
		Iterator<Point> it = graveYard.keySet().iterator();
		
		while (it.hasNext()) {
			
			Point tmp = it.next();
			Piece piece = graveYard.get(tmp);

			// y picks the row and x the column. Example: the fifth piece removed by
			// Player.removePiece sits at (0, 1) and is drawn in graphic_data[1][0].
			graphic_data[tmp.y][tmp.x].setImage(piece2image(piece, player.getColor()));
		}
	}
	
	public void setGraveYard(Map<Point, Piece> graveYard) {
		this.graveYard = graveYard;
	}

	public Map<Point, Piece> getGraveYard() {
		return graveYard;
	}

	/**
	 * Rebinds to the new player's live graveyard map, so setGraveYard is not needed after this.
	 */
	public void setPlayer(Player player) {
		this.player = player;
		this.graveYard = player.getGraveYard();
	}

	// the display owns the cells' cursor
	public void dispose() {
		// Covers the 24 images read by loadImages; the null test lets this run before any load.
		for (Image image : new Image[] { blueBombImg, blueCaptainImg, blueColonelImg, blueFlagImg, blueGeneralImg,
				blueLieutenantImg, blueMajorImg, blueMarshalImg, blueMinerImg, blueScoutImg, blueSergeantImg, blueSpyImg,
				redBombImg, redCaptainImg, redColonelImg, redFlagImg, redGeneralImg, redLieutenantImg, redMajorImg,
				redMarshalImg, redMinerImg, redScoutImg, redSergeantImg, redSpyImg }) {
			if (image != null)
				image.dispose();
		}
	}

}
