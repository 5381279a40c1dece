/*
 * Draws a 10x10 game board as a grid of SWT labels, one image per cell, and turns double-clicks on
 * those labels into moves. The constructor loads every image through loadImages. create() must
 * then run once to build the labels and attach their listeners. After that, refresh() redraws
 * every cell from the shared Board and also updates the undo/redo buttons and both graveyard
 * views. A two-click sequence keeps the chosen source square in moveFrom between clicks, and
 * piece2image decides, per game mode, whether an unexposed piece is drawn face up or as its team's
 * plain back. When a move ends the game, gameOver reports the result and, outside network games,
 * records the winner's move count in the best-scores table.
 */
package galdarex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

public class BoardGUI {
    /**
     * Both dimensions set the size of graphic_data and bound every loop here, so the Board is
     * expected to answer getPiece for rows and columns 0 to 9.
     */
    private final int ROWS = 10;
    private final int COLS = 10;
    private Composite parent;
    private Board board;
    private GraveYardGUI redGY;
    private GraveYardGUI blueGY;
    /**
     * Indexed [row][column]; entries stay null until create() runs, so refresh() and
     * addCellsListeners depend on create() having run first.
     */
    public Label[][] graphic_data = new Label[ROWS][COLS];
    /**
     * The square picked by the first double-click, or null when nothing is selected; x holds the
     * column and y the row, the reverse of graphic_data's index order, so row 2, column 7 is
     * stored as (7,2).
     */
    Point moveFrom;
    private Image emptyImg;
    private Image lakeImg;
    private Image redPieceImg;
    private Image redFlagImg;
    private Image redBombImg;
    private Image redMarshalImg;
    private Image redGeneralImg;
    private Image redColonelImg;
    private Image redMajorImg;
    private Image redCaptainImg;
    private Image redLieutenantImg;
    private Image redSergeantImg;
    private Image redMinerImg;
    private Image redScoutImg;
    private Image redSpyImg;
    private Image bluePieceImg;
    private Image blueFlagImg;
    private Image blueBombImg;
    private Image blueMarshalImg;
    private Image blueGeneralImg;
    private Image blueColonelImg;
    private Image blueMajorImg;
    private Image blueCaptainImg;
    private Image blueLieutenantImg;
    private Image blueSergeantImg;
    private Image blueMinerImg;
    private Image blueScoutImg;
    private Image blueSpyImg;
    private final GameUI ui;
    
    public BoardGUI(Composite parent, Board board, GameUI ui, GraveYardGUI redGYGUI, GraveYardGUI blueGYGUI) {
        this.board = board;
        this.parent = parent;
        this.ui = ui;
        this.blueGY = blueGYGUI;
        this.redGY = redGYGUI;

        // Images must exist before create() draws any cell, since create() asks piece2image for
        // every label.
        loadImages();
    }
    
    /**
     * Only swaps the model reference; the cells keep showing the old board until refresh() runs.
     */
    public void setBoard(final Board newBoard) {
    	this.board = newBoard;
    }
    
    public void loadImages() {


        Device dev = Display.getDefault();
		// The directory string is joined straight to each file name, so it has to end with its own
		// separator.
		String imagesDirectory = ui.getThemesManager().getImagesDirectory();
		ClassLoader cl = this.getClass().getClassLoader();
		// A fresh set of Images is created each time this runs. It runs once from the constructor,
		// and calling it again replaces the fields and disposes the old set.
		dispose();
		// ClassLoader.getResourceAsStream resolves the name from the classpath root, not from the
		// file system.
		this.emptyImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"gras.jpg"));
		this.lakeImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"water.jpg"));
		
		this.bluePieceImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Piece.jpg"));
		this.blueBombImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Bomb.jpg"));
		this.blueCaptainImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Captain.jpg"));
		this.blueColonelImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Colonel.jpg"));
		this.blueFlagImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Flag.jpg"));
		this.blueGeneralImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-General.jpg"));
		this.blueLieutenantImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Lieutenant.jpg"));
		this.blueMajorImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Major.jpg"));
		this.blueMarshalImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Marshal.jpg"));
		this.blueMinerImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Miner.jpg"));
		this.blueScoutImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Scout.jpg"));
		this.blueSergeantImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Sergeant.jpg"));
		this.blueSpyImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Blue-Spy.jpg"));
		
		this.redPieceImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Piece.jpg"));
		this.redBombImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Bomb.jpg"));
		this.redCaptainImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Captain.jpg"));
		this.redColonelImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Colonel.jpg"));
		this.redFlagImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Flag.jpg"));
		this.redGeneralImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-General.jpg"));
		this.redLieutenantImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Lieutenant.jpg"));
		this.redMajorImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Major.jpg"));
		this.redMarshalImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Marshal.jpg"));
		this.redMinerImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Miner.jpg"));
		this.redScoutImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Scout.jpg"));
		this.redSergeantImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Sergeant.jpg"));
		this.redSpyImg = new Image(dev, cl.getResourceAsStream(imagesDirectory+"Red-Spy.jpg"));

        
    }
    
    public void dispose() {
        // Null entries are skipped, so the call from loadImages before any image exists does
        // nothing; the fields are not cleared here, so they point at disposed images until
        // loadImages reassigns them.
        for (Image image : new Image[] { emptyImg, lakeImg, bluePieceImg, blueBombImg, blueCaptainImg, blueColonelImg,
                blueFlagImg, blueGeneralImg, blueLieutenantImg, blueMajorImg, blueMarshalImg, blueMinerImg, blueScoutImg,
                blueSergeantImg, blueSpyImg, redPieceImg, redBombImg, redCaptainImg, redColonelImg, redFlagImg,
                redGeneralImg, redLieutenantImg, redMajorImg, redMarshalImg, redMinerImg, redScoutImg, redSergeantImg, redSpyImg }) {
            if (image != null)
                image.dispose();
        }
    }

    /**
     * Create all of the UI widgets for this window. This sets the layout.
     */
    public void create() {
    	
    	// Ties image lifetime to the board's parent, so disposing it frees all 28 images.
    	parent.addDisposeListener(e -> dispose());
    	GridLayout layout = new GridLayout();
        // With ten equal columns and labels added in row-major order, the layout wraps after every
        // tenth label, so child k lands at row k/10, column k%10.
        layout.numColumns = COLS;
        layout.makeColumnsEqualWidth = true;
        layout.horizontalSpacing = 2;
        layout.verticalSpacing = 2;
        parent.setLayout(layout);

        //fill the layout with images
        for(int i=0; i<ROWS;i++) {
            for(int j=0; j<COLS;j++) {
                graphic_data[i][j] = new Label(parent, SWT.BORDER);
                Piece piece = this.board.getPiece(i, j);
                // Hiding uses whoever is current when the board is first drawn, the same rule
                // refresh() applies later.
                graphic_data[i][j].setImage(this.piece2image(piece, board.getCurrPlayer()));
                GridData griddata = new GridData();
                // A fixed 30x30 hint sets each cell's preferred size; with spacing 2, a row is
                // about 10*30 + 9*2 = 318 pixels plus label borders and layout margins.
                griddata.widthHint = 30;
                griddata.heightHint = 30;
                graphic_data[i][j].setLayoutData(griddata);
                // The hand Cursor is the display's own, shared by the 100 cells.
                Cursor cursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
                graphic_data[i][j].setCursor(cursor);
            }
        }
        addCellsListeners(graphic_data);
    }
    
    /**
     * System colors belong to the Display, so what this returns is not to be disposed by callers;
     * a color outside the four cases prints a message and yields null.
     */
    public Color pieceColor2SWTColor(Piece piece){
        switch (piece.getColor()) {
        case RED: return parent.getDisplay().getSystemColor(SWT.COLOR_RED);
        case BLUE: return parent.getDisplay().getSystemColor(SWT.COLOR_BLUE);
        case BLACK: return parent.getDisplay().getSystemColor(SWT.COLOR_BLACK);
        case CYAN: return parent.getDisplay().getSystemColor(SWT.COLOR_CYAN);
        }
        System.out.println("Internal error: unknown color!!!");
        return null;
    }
    
    private Image piece2image(final Piece piece, final Player currPlayer) {
    	// Empty and lake squares look the same to both players, so they are handled before any
    	// hiding rule.
    	if(piece.isEmpty()) return this.emptyImg;
    	if (piece.isLake()) return this.lakeImg;
    	
    	//flip the piece to it's back
    	if (ui.isNetworkGame()) {
    		// There is a server and a client during a network game. 
			if (currPlayer.isRemotePlayer()) {
				// Hide the enemy player's pieces
				if (piece.getColor() == currPlayer.getColor() && !piece.isExposed()) {
					// Network game with the remote player to move: that player's own unexposed
					// pieces are hidden, so the local user's pieces stay face up whichever side
					// moves.
					return piece.isRed()? redPieceImg : bluePieceImg;
				}
			} else {
				// Hide the enemy player's pieces
				if (piece.getColor() != currPlayer.getColor() && !piece.isExposed()) {
					// Local player to move: every unexposed piece not of that color, which is the
					// remote side's, shows its back.
					return piece.isRed()? redPieceImg : bluePieceImg;
				}
			}
    	} else if (ui.isComputerGame()) {
    		// Always reveal the pieces to a user during computer vs computer mode.
        } else if (ui.isHumanvsComputerGame()) {
        	// During human vs computer mode show the piece's back for the computer player only.
        	if (currPlayer.getType() == Player.Type.Computer) {
				// Hide the enemy player's pieces
				if (piece.getColor() == currPlayer.getColor() && !piece.isExposed()) {
					// Computer's turn: its own unexposed pieces are hidden, so the human does not
					// see the computer's pieces face up between turns.
					return piece.isRed()? redPieceImg : bluePieceImg;
				}
			} else {
				// Hide the enemy player's pieces
				if (piece.getColor() != currPlayer.getColor() && !piece.isExposed()) {
					// Human's turn: the other color, the computer's, is hidden.
					return piece.isRed()? redPieceImg : bluePieceImg;
				}
			}
    	} else {
    		// This is a human vs human game mode. Hide the enemy pieces. 
    		if (piece.getColor() != currPlayer.getColor() && !piece.isExposed()) {
				// Hiding follows the turn, so each redraw after switchTurns flips which side is
				// face up; on RED's turn, unexposed BLUE pieces show the blue back.
				return piece.isRed()? redPieceImg : bluePieceImg;
			}
    	}

    	// Reached for every piece the rules above leave visible, and for every piece in
    	// computer-vs-computer games, which hide nothing; an unknown type prints a message and
    	// falls through to return null.
    	switch (piece.getType()) {
    	case Marshal: return piece.isRed()? this.redMarshalImg : this.blueMarshalImg;
    	case General: return piece.isRed()? this.redGeneralImg : this.blueGeneralImg;
    	case Colonel: return piece.isRed()? this.redColonelImg : this.blueColonelImg;
    	case Major: return piece.isRed()? this.redMajorImg : this.blueMajorImg;
    	case Captain: return piece.isRed()? this.redCaptainImg : this.blueCaptainImg;
    	case Lieutenant: return piece.isRed()? this.redLieutenantImg : this.blueLieutenantImg;
    	case Sergeant: return piece.isRed()? this.redSergeantImg : this.blueSergeantImg;
    	case Miner: return piece.isRed()? this.redMinerImg : this.blueMinerImg;
    	case Scout: return piece.isRed()? this.redScoutImg : this.blueScoutImg;
    	case Spy: return piece.isRed()? this.redSpyImg : this.blueSpyImg;
    	case Flag: return piece.isRed()? this.redFlagImg : this.blueFlagImg;
    	case Bomb: return piece.isRed()? this.redBombImg : this.blueBombImg;
    	default: System.out.println("Internal error: unexpected piece type!!!");
    	}
    	return null;
    }
        
    public void addCellsListeners(final Label[][] labels) {
    	for(int i=0; i<ROWS;i++) {
            for(int j=0; j<COLS;j++) {
            	// Copies of the loop indices, since the anonymous listener needs effectively final
            	// values for its own cell.
            	final int row = i;
            	final int col = j;
            	labels[i][j].addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDoubleClick(final MouseEvent e) {
						// Before a game starts, a click only sets an error and returns without
						// redrawing.
						if (!board.inGame()) {
							ui.setStatusErr("You need to start the game first. (Ctrl+N)");
							return;
						}
						
						if (moveFrom==null) { //first click
							// In a network game the local user cannot select while the remote
							// player is to move, and no selection is stored then.
							if (ui.isNetworkGame() && board.getCurrPlayer().isRemotePlayer()) {
								ui.setStatusMsg("this is not your piece.");
							} else {
								// Point takes (x, y), so the column comes first; row 3, column 5
								// becomes (5,3).
								Point from = new Point(col,row);
								
								if(board.isLegalToMove(from)) {
									moveFrom = from;
									ui.setStatusMsg("Choose where do you want to move the piece.");
								} else {
									ui.setStatusErr("You can't move this one. Choose onother one.");
								}
							}
						} else { //second click
							Point to = new Point(col,row);
							
							// A rejected target also clears the selection, so the next click
							// starts over as a first click rather than as another target.
							if (board.isLegalMove(moveFrom, to)) {
								board.move(moveFrom, to);
								// Turns switch right after the move so that refresh() below hides
								// pieces for the next player.
								board.switchTurns();
								
								ui.setStatusMsg("Choose piece to move...");
		    					moveFrom = null;
		    					
		    					// The move itself may end the game; gameOver runs before the
		    					// refresh() at the end of this handler.
		    					if(!board.inGame()) {
		    						gameOver();
		    					}
							} else {
								moveFrom = null;
								ui.setStatusErr("You can't move to this location. Choose onother piece to move.");
							}
						}
						
						// Runs after every click that passes the in-game check, whether it
						// selected, moved or was rejected.
						refresh();
					}
            	});
            }
    	}
    }
    
	public void gameOver() {
		ui.setStatusMsg(board.getWinnerColor().toString() + " WINS !!!");
		// A BLACK result is reported as having no winner.
		if (board.getWinnerColor().equals(Piece.Color.BLACK)) {
			((galdarex.GUI)ui).showErrorDialog("Game Over","No winner, other user killed himself.");
		} else {
			((galdarex.GUI)ui).showErrorDialog("Game Over",board.getWinnerColor().toString() + " WINS !!!");
		}
		
		// Scores are kept only outside network games: the table is loaded, the winner's move count
		// and name are added, the table is saved, and then it is shown.
		if (!ui.isNetworkGame()) {
			BestScores scoresTable = BestScores.loadBestScores();

			scoresTable.addNewRecord(board.getWinner().getMovesCount(), board.getWinner().getName());
			BestScores.saveBestScores(scoresTable);

			ui.DisplayBestScoresTable();
		}
		System.out.println("GAME OVER MY FRIEND!!");
	}
	
	public void refresh() {		
		// All 100 cells are redrawn from the model, since a move, a capture or a turn switch can
		// change what any square shows.
		for(int i=0; i<ROWS;i++) {
            for(int j=0; j<COLS;j++) {
            	Piece piece = board.getPiece(i, j);
            	graphic_data[i][j].setImage(this.piece2image(piece, board.getCurrPlayer()));												
            }
    	}
		
		// Undo and redo are offered only while a game runs and only when the current player is not
		// remote; once the game ends, the buttons keep whatever state they last had.
		if (board.inGame()) {
			ui.undoEnable(board.canUndo() && !board.getCurrPlayer().isRemotePlayer());
			ui.redoEnable(board.canRedo() && !board.getCurrPlayer().isRemotePlayer());
		}
		
		// Graveyards are refreshed even when no game is running.
		redGY.refresh();
		blueGY.refresh();
	}

}
