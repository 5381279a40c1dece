/*
 * Builds and runs the main SWT/JFace window of a two-player board game: red graveyard, board view
 * and blue graveyard sit in a three-column grid under a menu bar and a status line. Local games
 * let each side be a human or a computer player, and a Timer drives the computer moves. Network
 * games go through a Client: the login and lobby dialogs call into it, and it calls back here, so
 * those callbacks hand widget work to the display thread with syncExec. The board, redPlayer and
 * bluePlayer fields are replaced by new, loaded and network games, while boardGUI and the two
 * graveyard views, created in createContents, are reused. Saved games are written and read with
 * Java serialization, and every class in a stream must pass a name allow-list.
 */
package galdarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import server.Tuple;
import server.messages.MsgGameOver;

/** 
* This is a 'main' class of the GUI
* It creates and own all the other GUI objects.
*/

public class GUI extends ApplicationWindow implements GameUI {
	Display display;
	Shell shell; 
	Board board;
	Player redPlayer;
	Player bluePlayer;
	MenuItem undoItem;
	MenuItem redoItem;
	Client client;
	List usersListGUI;
	/**
	 * Fixed server port that the login dialog passes to client.connect together with the typed
	 * server address.
	 */
	private final int Port = 7777;	
	/**
	 * Composite of the network dialog that is showing now: first the login form, then the lobby
	 * built by proccessAuthRes; closeNetworkGameWindow disposes its shell.
	 */
	public Composite m_composite;
	BoardGUI boardGUI;
	GraveYardGUI redGYGUI;
	GraveYardGUI blueGYGUI;
	/**
	 * Null while no computer-play timer exists; startComputerPlayer replaces it and
	 * stopComputerPlayer cancels it and sets it back to null.
	 */
	Timer computerPlayerTimer;
	ThemesManager themes;
	Deployment deployment;	
	boolean remoteUsersListUpdated;
	/**
	 * Holds the last list passed to updateUsersList; row i of usersListGUI shows entry i, so a
	 * selected row index picks the opponent tuple here.
	 */
	java.util.List<Tuple<Long, String>> clientsListCache;
	protected Composite mainComposite;
	
	public GUI() {
		this(null);
	}

	public GUI(Shell parentShell) {
		// addStatusLine configures the status line before JFace creates the shell; the players are
		// bound to the same board, and the client gets this window as its UI callback target.
		super(parentShell);
		
		addStatusLine();
		board = new Board();
		themes = new ThemesManager();
		deployment = new Deployment();
		redPlayer = new Player(Piece.Color.RED, board);
		bluePlayer = new Player(Piece.Color.BLUE, board);
		client = new Client(this);		
	}

	public static void main(String[] args) {
		GUI gui = new GUI();
		// With blocking on, open() runs the event loop and returns only after the window closes,
		// so the display is disposed after the game ends.
		gui.setBlockOnOpen(true);
		gui.open();
		Display.getCurrent().dispose();
	}
	
	/**
	 * Allow-list applied to every class named in a saved game stream. Leading '[' marks are
	 * stripped first, so "[[Lgaldarex.Piece;" is checked as "galdarex.Piece". An array of a
	 * primitive ("[I", "[[B") leaves a one-letter element and is accepted outright.
	 */
	private static boolean isSaveGameClass(String name) {
		String element = name;
		boolean isArray = false;
		while (element.startsWith("[")) {
			element = element.substring(1);
			isArray = true;
		}
		// Example: "[Lserver.Tuple;" becomes "Lserver.Tuple;" after the bracket loop, and then
		// "server.Tuple" once the L and ; are removed.
		if (isArray) {
			if (element.length() == 1) {
				return true;
			}
			if (element.startsWith("L") && element.endsWith(";")) {
				element = element.substring(1, element.length() - 1);
			}
		}
		// Matching is by prefix, so any class in these packages passes, including nested ones such
		// as "java.util.HashMap$Node".
		return element.startsWith("galdarex.")
				|| element.startsWith("server.")
				|| element.startsWith("java.lang.")
				|| element.startsWith("java.util.")
				|| element.startsWith("org.eclipse.swt.graphics.");
	}

	private void createBoard(Composite parent){
		// The board view gets its own container so it takes a single cell of the three-column
		// grid; both graveyard views must already exist because BoardGUI receives them.
		Composite container = new Composite(parent, SWT.NONE); 
		boardGUI = new BoardGUI( container, board, this, redGYGUI, blueGYGUI);	
		boardGUI.create();		
	}


	public void createMenu(Composite parent){
		// The bar menu is attached straight to the shell; each top-level cascade item owns one
		// drop-down menu, and the item handlers below work on the fields shared with the rest of
		// the window.
		final Menu menu = new Menu(getShell(),SWT.BAR);
		getShell().setMenuBar(menu);

		MenuItem fileItem = new MenuItem(menu, SWT.CASCADE);
		MenuItem gameItem = new MenuItem(menu, SWT.CASCADE);
		MenuItem themesItem = new MenuItem(menu, SWT.CASCADE);
		MenuItem helpItem = new MenuItem(menu, SWT.CASCADE);
		fileItem.setText("&File");
		gameItem.setText("&Game");
		themesItem.setText("&Themes");
		helpItem.setText("&Help");

		Menu fileMenu = new Menu(getShell(), SWT.DROP_DOWN);
		fileItem.setMenu(fileMenu);
		Menu gameMenu = new Menu(getShell(), SWT.DROP_DOWN);
		gameItem.setMenu(gameMenu);
		Menu themesMenu = new Menu(getShell(), SWT.DROP_DOWN);
		themesItem.setMenu(themesMenu);
		Menu helpMenu = new Menu(getShell(), SWT.DROP_DOWN);
		helpItem.setMenu(helpMenu);

		MenuItem newItem = new MenuItem(fileMenu, SWT.PUSH);
		newItem.setText("New &Game\tCtrl+N");
		// SWT.MOD1 is Ctrl on most platforms and Command on macOS, so the shown "Ctrl+N" text
		// matches the key binding on most platforms.
		newItem.setAccelerator(SWT.MOD1 + 'N');
		newItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newGame();
				System.out.println("NEW GAME MAN!!!");
			}
		});
		
		MenuItem newNetworkItem = new MenuItem(fileMenu, SWT.PUSH);
		newNetworkItem.setText("New Ne&twork Game\tCtrl+T");
		newNetworkItem.setAccelerator(SWT.MOD1 + 'T');
		newNetworkItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newNetworkGame();
				System.out.println("NEW NETWORK GAME MAN!!!");
			}
		});

		MenuItem openItem = new MenuItem(fileMenu, SWT.PUSH);
		openItem.setText("&Load Game\tCtrl+L");
		openItem.setAccelerator(SWT.MOD1 + 'L');
		openItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog_open = new FileDialog(getShell(), SWT.OPEN);
			    dialog_open.setFilterPath(System.getProperty ( "user.dir"));
			    dialog_open.open();			    
			    // The full path is the dialog's final directory joined with the chosen file name
			    // by the platform separator.
			    String fromFile = dialog_open.getFilterPath() + File.separatorChar + dialog_open.getFileName();
			    loadGame(fromFile);
			}
			/** load a game from a file 
			*/
			private boolean loadGame(String fromFile){
				// Returns true only after the board and both graveyards are replaced; every
				// failure returns false before any field or view is touched, so the running game
				// stays as it was.
				Map <Point, Piece> loadedRedGY;
				Map <Point, Piece> loadedBlueGY;
				Board loadedBoard;
				try {
				    FileInputStream fis = new FileInputStream(fromFile);
				    ObjectInputStream in = new ObjectInputStream(fis) {
				    	// ObjectInputStream calls resolveClass for each class descriptor before it
				    	// loads that class, so a name rejected here stops the read with
				    	// InvalidClassException before any object of that class is built.
				    	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				    		if (!isSaveGameClass(desc.getName())) {
				    			throw new InvalidClassException(desc.getName(), "unexpected class in saved game");
				    		}
				    		return super.resolveClass(desc);
				    	}
				    };
				    // The top-level object must be a LoadObject; anything else passes resolveClass
				    // but fails here with ClassCastException, a failed load below.
				    LoadObject lObject = (LoadObject) in.readObject();
				    in.close();
					System.out.println("Loaded a new game");						    
				    loadedBoard = lObject.getBoard();
				    loadedRedGY = lObject.getRedGY();
				    loadedBlueGY = lObject.getBlueGY();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					new Board();
					System.out.println("Load failed");
					return false;					
				} catch (IOException e) {
					// InvalidClassException from resolveClass is an IOException, so a rejected
					// class lands here; FileNotFoundException is also an IOException and must be
					// caught first to reach its own branch.
					e.printStackTrace();
					new Board();
					System.out.println("Load failed");
					return false;					
				} catch (ClassNotFoundException | ClassCastException e) {
					e.printStackTrace();
					loadedBoard = new Board();
					System.out.println("Load failed");
					return false;					
				} 
				
				// The players are taken from the loaded board because the board holds the
				// deserialized players that match its pieces; the new board goes to the view
				// before refresh, and each graveyard gets its map and images before it redraws.
				board = loadedBoard;
				redPlayer = board.getRedBluePlayers()[0];
				bluePlayer = board.getRedBluePlayers()[1];
			    boardGUI.setBoard(board);
			    boardGUI.refresh();
			    redGYGUI.setGraveYard(loadedRedGY);
			    blueGYGUI.setGraveYard(loadedBlueGY);
			    redGYGUI.loadImages();
			    blueGYGUI.loadImages();
			    redGYGUI.refresh();
			    blueGYGUI.refresh();
				// if a game with a computer player is loaded, reset the computer player timer
			    if (redPlayer.getType() == Player.Type.Computer || bluePlayer.getType() == Player.Type.Computer) {
					// Stopping first cancels any running timer, so after a load at most one timer
					// drives computer moves.
					stopComputerPlayer();
					startComputerPlayer();
			    }
			    setStatusMsg("Choose piece to move...");
			    return true;
			}


		});


		MenuItem saveItem = new MenuItem(fileMenu, SWT.PUSH);
		saveItem.setText("&Save Game\tCtrl+S");
		saveItem.setAccelerator(SWT.MOD1 + 'S');
		saveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    FileDialog dialog_save = new FileDialog(getShell(), SWT.SAVE);
		    	dialog_save.setFilterPath ( System.getProperty ( "user.dir"));
			    // FileDialog.open returns null when the user cancels, so nothing is written.
			    if (dialog_save.open() == null) {
			    	return; // cancelled
			    }
			    String toFile = dialog_save.getFilterPath() + File.separatorChar + dialog_save.getFileName();
			    // ".ts" is always appended, even when the chosen name already ends with it.
			    System.out.println("Did the save succeed?" + saveGame(toFile + ".ts"));
			}

			// Writes the board and both graveyard maps as one LoadObject, the same object loadGame
			// casts on reading; the .ts extension is added by the caller, so "game" in directory D
			// becomes D/game.ts.
			private boolean saveGame(String toFile) {
					try {	
						LoadObject sObject= new LoadObject(board, redGYGUI.getGraveYard(), blueGYGUI.getGraveYard());
						FileOutputStream fos = new FileOutputStream(toFile);
					    ObjectOutputStream out = new ObjectOutputStream(fos);
					    out.writeObject(sObject);
					    // Closing the stream flushes the buffered object data to the file; without
					    // it the file could be left short.
					    out.close();
					    System.out.println("saved to " + toFile );						    
				    } catch (FileNotFoundException e1) {
						e1.printStackTrace();
						return false;
				    } catch (IOException e) {
						e.printStackTrace();
						return false;						
				    }
				    return true;
			}			
		});
		
		MenuItem forfeitItem = new MenuItem(fileMenu, SWT.PUSH);
		forfeitItem.setText("&Forfiet");
		forfeitItem.setAccelerator(SWT.MOD1 + 'F');
		forfeitItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				forfeit();
			}
		});

		MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
		exitItem.setText("E&xit\tCtrl+Q");
		exitItem.setAccelerator(SWT.MOD1 + 'Q');
		exitItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The timer's thread is a non-daemon thread, so it is cancelled before the shell
				// closes; otherwise it would keep running after the window is gone.
				stopComputerPlayer();
				getShell().close();
			}
		});

		// Undo and Redo start disabled; undoEnable and redoEnable switch them, and each handler
		// still checks that a game is running and a step exists before it calls the board.
		undoItem = new MenuItem(gameMenu, SWT.PUSH);
		undoItem.setText("&Undo\tCtrl+U");
		undoItem.setAccelerator(SWT.MOD1+'U');
		undoItem.setEnabled(false);
		undoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(board.inGame()){ 
					if(board.canUndo()){
						board.undo(false);
						setStatusMsg("Choose piece to move...");
		 				boardGUI.refresh();
					}
					else{
						System.out.println("SHOULD NEVER HAPPEN!!!");
					}

				}else{
					System.out.println("SHOULD NEVER HAPPEN!!!");
				}
			}
		});
		redoItem = new MenuItem(gameMenu, SWT.PUSH);
		redoItem.setText("&Redo\tCtrl+R");
		redoItem.setAccelerator(SWT.MOD1+'R');
		redoItem.setEnabled(false);
		redoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(board.inGame()){
					if(board.canRedo()){ 
						board.redo(false);
						setStatusMsg("Choose piece to move...");
		 				boardGUI.refresh();
					}
					else{
						System.out.println("SHOULD NEVER HAPPEN!!!");
					}
				}else{
					System.out.println("SHOULD NEVER HAPPEN!!!");
				}
			}
		});
		
		MenuItem bestItem = new MenuItem(gameMenu, SWT.PUSH);
		bestItem.setText("&Best Scores\tCtrl+B");
		bestItem.setAccelerator(SWT.MOD1+'B');

		bestItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DisplayBestScoresTable();
			}
		});
		
		// availableThemes and themesNames are read with the same index, so both arrays must have
		// the same length. The first theme is the one marked as selected.
		for (int i=0; i < themes.availableThemes.length; ++i)
		{
			// Radio items in one menu are exclusive; the item at index 0 starts selected, and each
			// item carries its theme value as widget data for the handler.
			MenuItem themeItem = new MenuItem(themesMenu, SWT.RADIO);
			if (0 == i) {
				themeItem.setSelection(true);
			}
			themeItem.setText(themes.themesNames[i]);
			themeItem.setData(themes.availableThemes[i]);
	
			themeItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					MenuItem item = (MenuItem)e.getSource();
					// SWT sends a selection event to the item that is turned off as well as to the
					// one turned on, so only the newly selected item applies its theme.
					if(item.getSelection()) {
						themes.setTheme((String)item.getData());
						// Each view reloads its images before refresh, so the board and both
						// graveyards draw with the new theme.
						boardGUI.loadImages();//reload the images
						boardGUI.refresh();
						redGYGUI.loadImages();
						redGYGUI.refresh();
						blueGYGUI.loadImages();
						blueGYGUI.refresh();
					}
				}
			});
		}
		
		MenuItem aboutItem = new MenuItem(helpMenu, SWT.PUSH);
		aboutItem.setText("&About\tCtrl+A");
		aboutItem.setAccelerator(SWT.MOD1+'A');
		aboutItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog is modal to the main shell but open() returns at once; the label
				// holds all the text and pack sizes the dialog to fit it.
				Shell dialog = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
				dialog.setText("Help Info");
				GridLayout gridLayout = new GridLayout();
				gridLayout.numColumns = 2;
				dialog.setLayout(gridLayout);
				Label label1 = new Label(dialog, SWT.NONE);
				label1.setText("About:\n===========\n" +
						"This is a strategic board game designed for two players\n"+
						"Developed by:\n" +
						"Alex Sample\n" +
						"Blake Sample\n" +
						"Casey Sample\n" +
						"Drew Sample\n" +
						"Emery Sample\n" +
						"Finley Sample\n" +
						"===========\n" +
						"CS School TAU, 2008\n");
				dialog.pack();			
				dialog.open();	
			}
		});
		
		MenuItem howItem = new MenuItem(helpMenu, SWT.PUSH);
		howItem.setText("&How To Play\tCtrl+H");
		howItem.setAccelerator(SWT.MOD1+'H');
		howItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Shell dialog = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
				dialog.setText("Help Info");
				GridLayout gridLayout = new GridLayout();
				gridLayout.numColumns = 2;
				dialog.setLayout(gridLayout);				
				Label label1 = new Label(dialog, SWT.NONE);
				label1.setText(	"How to play:\n===========\n"+
						"For the rules of the game please read the section bellow.\n" +
						"Here we describe how to execute your strategy and assume\n" +
						"that you know the rules already.\n" +
						"You will be presented with the playing board with all the pieces\n" +
						"placed on the board already.\n" +
						"Units of the RED player displayed as <rank/picture> when they are visible.\n" +
						"For example red Marshal will be shown as 'marshal picture 1', red bomb as 'B',\n" +						
						"When the unit is invisible (blue player turn) it will be shown as red square.\n" +
						"The same true for the blue playerEmpty space show as grass (green squars) and the lake as blue ones.\n" +
						"In each turn the player that makes the move will be asked\n" +
						"to enter the row and column of the unit he wishes to move\n" +
						"and then the direction of the movement.\n" +
						"The direction is relative to the player side, e.i moving forward\n" +
						"will move the unit to the direction of the enemy lines.\n" );

				dialog.pack();			
				dialog.open();	
			}
		});
		
		MenuItem ruleItem = new MenuItem(helpMenu, SWT.PUSH);
		ruleItem.setText("&Rules\tCtrl+E");
		ruleItem.setAccelerator(SWT.MOD1+'E');
		ruleItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Shell dialog = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
				dialog.setText("Help Info");
				GridLayout gridLayout = new GridLayout();
				gridLayout.numColumns = 2;
				dialog.setLayout(gridLayout);			
				Label label1 = new Label(dialog, SWT.NONE);
				label1.setText("The rules of the game:\n=====================\n"+
						"For the full rules information please check Sam Sample site\n" +
						"url: http://www.samsample.example/stratego/stratego-rules-later.htm\n\n" +
						"Units and abilities:\n-------------------\n"+  
						"Each player has 40 pieces of different rank and special abilities.\n"+
						"One of these pieces is the Flag and the goal of each player is to capture\n"+ 
						"the flag of his opponent. The Flag cannot be moved by the player.\n"+ 
						"Another special piece is the Bomb, it will kill every enemy unit except from\n"+ 
						"the Miner who knows how to defuse it. Bombs can't be moved as well.\n"+ 
						"While Marshal is a highest rank among the units there is a special unit\n"+
						"that can kill the Marshal, it is the Spy.\n" +
						"Spy can kill Marshal, but will be defeated by any other unit.\n" +
						"Every movable unit except from Scouts can move only one space at a time.\n" +
						"Scouts can jump as many spaces as they like and attack enemy units far away.\n\n" +
						"Playing and winning the game:\n---------------------------\n" +
						"The game is played by two players, RED and BLUE. Red player moves first.\n"+
						"Then the players switch turn.\n"+
						"Each player can move one unit (not Bomb or Flag) on his turn.\n"+
						"Most units can move only one space except from the Scouts that can move\n"+
						"as many consecutive empty spaces as they like.\n"+
						"The direction of the movement is forward, backward, left or right.\n"+
						"Unit can be moved into an empty space or into a space occupied by the enemy unit.\n"+
						"In the later case the units attack the enemy unit.\n"+
						"All the enemy units have invisible rank, except those that\n"+
						"previously won the battle with player's unit.\n"+
						"The player that captures (attacks) the opponent's Flag wins the game.\n"+
						"If the player runs out of movable unit he looses the game.\n\n"+
						"How attack result is determined:\n"+
						"-------------------------------\n"+
						"If Spy attacks Marshal, the Marshal dies.\n"+
						"If Miner attacks a Bomb, he defuses the Bomb (wins), for any other unit the Bomb wins.\n"+
						"If any unit attacks the Flag it wins as well as the player winning the game.\n"+  
						"If the attacker and the defender units have the same rank they both die.\n"+
						"In any other case the unit with the lower rank wins and the other dies.\n");
				dialog.pack();			
				dialog.open();	
			}
		});
	}

	protected Control createContents(Composite parent) {	
		// JFace calls this during open(); the menu is built first and the graveyards are
		// constructed before createBoard, which hands them to BoardGUI.
		Composite all = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		all.setLayout(gridLayout);

		addStatusLine();
		createMenu (all);
		setStatus("Welcome to GaldaRex!");
		redGYGUI = new GraveYardGUI(all, this, redPlayer);  //[0] red.
		blueGYGUI = new GraveYardGUI(all, this, bluePlayer); //[1] blue.		
		redGYGUI.create();
		createBoard(all);
		blueGYGUI.create();
		getShell().setText("TAU STRATEGO");
		getShell().pack();
		return all;
	}
	/**
	* Collects the data from the user about both players, and if needed start a computer player timer.
	* and then nullify the last game representation.
	*/
	private void newGame() {
		// The choices go into new Player objects, and the fields are replaced only when Start is
		// pressed, so cancelling leaves the current game and players unchanged.
		final Player newRedPlayer = new Player(Piece.Color.RED, board);
		final Player newBluePlayer = new Player(Piece.Color.BLUE, board);
		
		Shell dialog = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setText("New Game");
		GridLayout gridLayout = new GridLayout(2, true);
		dialog.setLayout(gridLayout);


		// placing players with their types and deployments
		GridData span2cols = new GridData(SWT.FILL);
		span2cols.horizontalSpan = 2;
		
		// Red Player
		Group redGroup = new Group(dialog, SWT.SHADOW_NONE);
		redGroup.setLayout(new GridLayout(2, false));
		redGroup.setText("RED Player");
		redGroup.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		
		final Button redHumanButton = new Button(redGroup, SWT.RADIO);
		redHumanButton.setText("Human");
		redHumanButton.setLayoutData(span2cols);
		redHumanButton.setSelection(true);
		// The model default matches the radio button selected at start, because the type listeners
		// only fire when the user changes a selection.
		newRedPlayer.setType(Player.Type.Human);
		final Button redComputerButton = new Button(redGroup, SWT.RADIO);
		redComputerButton.setText("Computer");
		redComputerButton.setLayoutData(span2cols);
		redComputerButton.setEnabled(true);
		
		final Label redPlayerNameLabel = new Label(redGroup, SWT.NONE);
		redPlayerNameLabel.setText("Player Name");
		final Text redPlayerNameText = new Text(redGroup, SWT.BORDER);
		redPlayerNameText.setLayoutData(new GridData(GridData.FILL_BOTH));
		newRedPlayer.setName("");
		
		final Label redDeploymentLabel = new Label(redGroup, SWT.CENTER);
		redDeploymentLabel.setText("Deployment");
		final List redDeploymentList = new List(redGroup, SWT.SINGLE);
		redDeploymentList.setItems(Deployment.deploymentsNames);
		redDeploymentList.setSelection(0);
		// Deployment index 0 matches the list row selected at start; the list listener updates it
		// on every change.
		newRedPlayer.setDeploymentIdx(0);

		redHumanButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newRedPlayer.setType(Player.Type.Human);
				newRedPlayer.setName("");
				redPlayerNameText.setText(newRedPlayer.getName());
				redPlayerNameText.setEnabled(true);
			}
		});

		redComputerButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newRedPlayer.setType(Player.Type.Computer);
				// A computer player gets a fixed name and its name field is disabled; the Start
				// handler reads the text field only for human players.
				newRedPlayer.setName("RED Computer");
				redPlayerNameText.setText(newRedPlayer.getName());
				redPlayerNameText.setEnabled(false);
			}
		});

		redDeploymentList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newRedPlayer.setDeploymentIdx(redDeploymentList.getSelectionIndex());
			}
		});

		// Blue player
		Group blueGroup = new Group(dialog, SWT.SHADOW_NONE);
		blueGroup.setText("BLUE Player");
		blueGroup.setLayout(new GridLayout(2, false));
		
		final Button blueHumanButton = new Button(blueGroup, SWT.RADIO);
		blueHumanButton.setText("Human");
		blueHumanButton.setLayoutData(span2cols);
		blueHumanButton.setSelection(true);
		newBluePlayer.setType(Player.Type.Human);
		
		final Button blueComputerButton = new Button(blueGroup, SWT.RADIO);
		blueComputerButton.setText("Computer");
		blueComputerButton.setLayoutData(span2cols);
		blueComputerButton.setEnabled(true);
		
		final Label bluePlayerNameLabel = new Label(blueGroup, SWT.NONE);
		bluePlayerNameLabel.setText("Player Name");
		final Text bluePlayerNameText = new Text(blueGroup, SWT.BORDER);
		bluePlayerNameText.setLayoutData(new GridData(GridData.FILL_BOTH));
		newBluePlayer.setName("");
		
		final Label blueDeploymentLabel = new Label(blueGroup, SWT.CENTER);
		blueDeploymentLabel.setText("Deployment");
		final List blueDeploymentList = new List(blueGroup, SWT.SINGLE);
		blueDeploymentList.setItems(Deployment.deploymentsNames);
		blueDeploymentList.setSelection(0);
		newBluePlayer.setDeploymentIdx(0);

		blueHumanButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newBluePlayer.setType(Player.Type.Human);
				newBluePlayer.setName("");
				bluePlayerNameText.setText(newBluePlayer.getName());
				bluePlayerNameText.setEnabled(true);
			}
		});

		blueComputerButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newBluePlayer.setType(Player.Type.Computer);
				newBluePlayer.setName("BLUE Computer");
				bluePlayerNameText.setText(newBluePlayer.getName());
				bluePlayerNameText.setEnabled(false);
			}
		});

		blueDeploymentList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newBluePlayer.setDeploymentIdx(blueDeploymentList.getSelectionIndex());
			}
		});		
		
		// place ok and cancel buttons.
		Button okButton =  new Button( dialog, SWT.PUSH | SWT.CHECK );
		GridData okLayoutData = new GridData();
		okLayoutData.horizontalAlignment = SWT.RIGHT;
		okButton.setLayoutData(okLayoutData);
		okButton.setText("Start the Game!");
		
		Button cancelButton =  new Button( dialog, SWT.PUSH | SWT.CANCEL );
		GridData cancelLayoutData = new GridData();
		cancelLayoutData.horizontalAlignment = SWT.LEFT;
		cancelButton.setLayoutData(cancelLayoutData);
		cancelButton.setText("Run like a chiken");
		
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// check if all the data needed is there
				if (newRedPlayer.getType() == Player.Type.Human) {
					// A human's name is read from the text field when Start is pressed; an empty
					// name shows an error and returns, which keeps the dialog open for another
					// try.
					newRedPlayer.setName(redPlayerNameText.getText());
					if ("".equals(newRedPlayer.getName())) {
						MessageDialog.openError(dialog, "Need Player's name.", "Please enter RED Player name.");
						return;
					}
				}
				if (newBluePlayer.getType() == Player.Type.Human) {
					newBluePlayer.setName(bluePlayerNameText.getText());
					if ("".equals(newBluePlayer.getName())) {
						MessageDialog.openError(dialog, "Need Player's name.", "Please enter BLUE Player name.");
						return;
					}
				}
				dialog.close();
				
				redPlayer = newRedPlayer;
				bluePlayer = newBluePlayer;
				// clean current game representation and update players in the graveyards
				board.reset();
				// The board is reset before troops are placed, and troops are placed before
				// board.newGame, so the new game starts from a board that holds only the chosen
				// deployments.
				Deployment.placeTroopsToPlayer(board, redPlayer, newRedPlayer.getDeploymentIdx());
				Deployment.placeTroopsToPlayer(board, bluePlayer, newBluePlayer.getDeploymentIdx());
				redGYGUI.setPlayer(redPlayer);
				blueGYGUI.setPlayer(bluePlayer);
				// start a new game
				board.newGame(redPlayer, bluePlayer);			    
				// The board view redraws before the timer restarts, so the first computer move is
				// made on a board that is already shown.
				boardGUI.refresh();
				// if there is a computer player, restart the computer player timer
				if (redPlayer.getType() == Player.Type.Computer || bluePlayer.getType() == Player.Type.Computer) {
					stopComputerPlayer();
					startComputerPlayer();
				}
				setStatusMsg("Choose piece to move...");				
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialog.close();
			}
		});
			
		dialog.pack();			
		dialog.open();			
	}
	
	private void displayLoginDialog(Composite composite){
		// Fills the given composite with the login form: a server field, three radio modes and
		// credential fields, with Enter sending everything to the client.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 10;
		GridData span2cols = new GridData(SWT.FILL);
		span2cols.horizontalSpan = 2;
		composite.setLayout(gridLayout);
		
		//create components
		Label serverLabel = new Label(composite, SWT.NONE);
		serverLabel.setText("Server");
		final Text serverText = new Text(composite, SWT.BORDER);
		serverText.setText("127.0.0.1");
				
		final Button guestBtn = new Button(composite, SWT.RADIO);
		guestBtn.setText("Guest");
		guestBtn.setLayoutData(span2cols);
		guestBtn.setSelection(true);
		
		final Button userBtn = new Button(composite, SWT.RADIO);
		userBtn.setText("Existing User");
		userBtn.setLayoutData(span2cols);
		userBtn.setSelection(false);
		
		final Button registerNewUserBtn = new Button(composite, SWT.RADIO);
		registerNewUserBtn.setText("New User registration");
		registerNewUserBtn.setLayoutData(span2cols);
		registerNewUserBtn.setSelection(false);
		
		final Label userLabel = new Label(composite, SWT.NONE);
		userLabel.setText("user name");
		final Text userText = new Text(composite, SWT.BORDER);
		userText.setText("");
		userText.setEnabled(false);
		
		final Label passLabel = new Label(composite, SWT.NONE);
		passLabel.setText("password");
		final Text passText = new Text(composite, SWT.BORDER);
		passText.setText("");
		passText.setEnabled(false);
		
		final Label emailLabel = new Label(composite, SWT.NONE);
		emailLabel.setText("email");
		final Text emailText = new Text(composite, SWT.BORDER);
		emailText.setText("");
		emailText.setEnabled(false);
		
		final Button loginBtn = new Button( composite, SWT.PUSH | SWT.CANCEL );
		GridData connectLayoutData = new GridData();
		connectLayoutData.horizontalAlignment = SWT.CENTER;
		loginBtn.setLayoutData(connectLayoutData);
		loginBtn.setText("Enter");
		
		final Button closeBtn = new Button( composite, SWT.PUSH | SWT.CANCEL );
		closeBtn.setLayoutData(connectLayoutData);
		closeBtn.setText("Cancel");
		
		//option listeners
		guestBtn.addSelectionListener(new SelectionAdapter() {
				// Guest mode clears and disables all three credential fields, so only the guest
				// flag and the server address matter on Enter.
				public void widgetSelected(SelectionEvent e) {
					userBtn.setSelection(false);
					registerNewUserBtn.setSelection(false);
					guestBtn.setSelection(true);
					loginBtn.setText("Login");
					userText.setText("");
					userText.setEnabled(false);
					passText.setText("");
					passText.setEnabled(false);
					emailText.setText("");
					emailText.setEnabled(false);					
				}
		});
		
		userBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An existing user needs name and password, so those fields are enabled and the
				// email field is cleared and disabled.
				userBtn.setSelection(true);
				registerNewUserBtn.setSelection(false);
				guestBtn.setSelection(false);
				loginBtn.setText("Login");
				userText.setEnabled(true);
				passText.setEnabled(true);
				emailText.setText("");
				emailText.setEnabled(false);
			}
		});
			
		registerNewUserBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Registration enables name, password and email; the registration flag passed to
				// the client is read from this button.
				userBtn.setSelection(false);
				registerNewUserBtn.setSelection(true);
				guestBtn.setSelection(false);
				loginBtn.setText("Login");
				userText.setEnabled(true);
				passText.setEnabled(true);
				emailText.setText("");
				emailText.setEnabled(true);
			}
		});
						
		loginBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The client is configured from the current widget values before connect, so the
				// mode flags and credentials it uses are those showing when Enter is pressed.
				client.setName(userText.getText());
				client.setPass(passText.getText());
				client.setEmail(emailText.getText());
				client.setGuest(guestBtn.getSelection());
				client.setNeedsRegistration(registerNewUserBtn.getSelection());
	    		// On success the composite is kept in m_composite so proccessAuthRes can later
	    		// swap it for the lobby; on failure an error shows and the form stays open.
	    		if(client.connect(serverText.getText(), Port)){
	    			m_composite = composite;
	    		}else{
	    			MessageDialog.openError(composite.getShell(),"Connection failed.","Connection failed.");
	    		}
			}
		});

		closeBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.getShell().close();
			}
		});
	}
		
	public void displayNetworkGameProperties(Composite composite){
		// Builds the lobby in three columns: the user list on the left spans four rows, with
		// Start, Refresh and History beside it, then the deployment chooser and the login name.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);
		
		GridData listGridData = new GridData(SWT.FILL);
		listGridData.verticalSpan = 4;
		listGridData.horizontalSpan = 1;
		listGridData.grabExcessVerticalSpace = true;
		listGridData.minimumHeight = 120;
		listGridData.minimumWidth = 60;
		listGridData.widthHint = 100;
		usersListGUI = new List(composite, SWT.SINGLE);
		usersListGUI.setLayoutData(listGridData);
		
		GridData span2cols = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		span2cols.horizontalSpan = 2;		
		final Button startGameBtn = new Button( composite, SWT.PUSH | SWT.CANCEL );
		startGameBtn.setLayoutData(span2cols);
		startGameBtn.setText("Start");
		// Start and History stay disabled until the user selects a row of the list, because both
		// read the selected row's index.
		startGameBtn.setEnabled(false);
		
		final Button refreshBtn = new Button( composite, SWT.PUSH | SWT.CANCEL );
		refreshBtn.setLayoutData(span2cols);
		refreshBtn.setText("Refresh");		
		
		final Button historyBtn = new Button( composite, SWT.PUSH | SWT.CANCEL );
		historyBtn.setLayoutData(span2cols);
		historyBtn.setText("History");		
		historyBtn.setEnabled(false);
		
		final Label deploymentLabel = new Label(composite, SWT.CENTER);
		deploymentLabel.setText("Deployment");
		final List redDeploymentList = new List(composite, SWT.SINGLE);
		redDeploymentList.setItems(Deployment.deploymentsNames);
		redDeploymentList.setSelection(0);		
		// The client's deployment index starts at 0 to match the list row selected at start; the
		// list listener keeps it in step afterwards.
		client.setDepIndex(0);		
		Label loginStatus = new Label(composite, SWT.CENTER);
		loginStatus.setText("logged in as: " + client.getName());
		
		redDeploymentList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				client.setDepIndex(redDeploymentList.getSelectionIndex()) ;
			}
		});
		
		refreshBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The client fetches the list and the answer arrives through updateUsersList,
				// which replaces all rows, so the buttons are disabled again until a new row is
				// picked.
				client.updateUsersList();
				// the new list comes with no row selected
				startGameBtn.setEnabled(false);
				historyBtn.setEnabled(false);
			}
		});
		usersListGUI.addMouseListener(new MouseListener() {			
			public void mouseUp(MouseEvent event) {
			}
			
			public void mouseDown(MouseEvent event) {
			}
			
			public void mouseDoubleClick(MouseEvent event) {
				// canStartGame is a shared gate that setCanStartGame can close, so a double-click
				// does nothing while it is false.
				if (!canStartGame) {
					return;
				}
				//get selected item form the list
				int index = usersListGUI.getSelectionIndex();
				// getSelectionIndex returns -1 when no row is selected, for example after a
				// double-click on an empty part of the list.
				if (index == -1) {
					return;
				}
				Tuple<Long, String> opponent  = clientsListCache.get(index);				
				// The chosen row's tuple from clientsListCache and the selected deployment index
				// are passed to the client, which starts the game request.
				client.newGame(opponent, redDeploymentList.getSelectionIndex());
			}
		});
				
		startGameBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!canStartGame) {
					return;
				}
				//get selected item form the list
				int index = usersListGUI.getSelectionIndex();
				Tuple<Long,String> opponent = clientsListCache.get(index);				
				client.newGame(opponent, redDeploymentList.getSelectionIndex());
			}
		});
		
		// This close listener has an empty body, so closing the lobby does nothing more than the
		// default.
		composite.addListener (SWT.Close, new Listener () {
			public void handleEvent (Event event) {
			}			
		});
		
		usersListGUI.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				startGameBtn.setEnabled(true);
				historyBtn.setEnabled(true);
			}
		});
		historyBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = usersListGUI.getSelectionIndex();
				Tuple<Long,String> opponent = clientsListCache.get(index);				
				client.showHistory(opponent);
			}
		});
		
		// The lobby composite now becomes m_composite, and the parent is packed so the shell fits
		// the new content.
		m_composite = composite;
		composite.getParent().pack();	
	}
	public void closeMostRecentDialog() {
	}
	
	/**
	* set up the server details to start a new network game.
	*/
	public void newNetworkGame() {
		// The dialog's only child is the login composite; after authentication proccessAuthRes
		// replaces that composite with the lobby in the same shell.
		Shell dialog = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialog.setText("New Network Game");
		GridLayout gridLayout = new GridLayout();
		dialog.setLayout(gridLayout);
		Composite loginComposite = new Composite(dialog,SWT.SHADOW_NONE);
		displayLoginDialog(loginComposite);
		dialog.pack();			
        dialog.open();
	}
	
	
	/** 
	* Initiating computer player turn at the end of each 3 seconds.
	*	 
	* if the current player is a local computer player, let the AI play its move
	* and switch turns; if the game is over - stop.
	*/
	private void startComputerPlayer() {
		computerPlayerTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			// Runs on the Timer's own thread: board calls happen here, while every widget access
			// goes through syncExec to the display thread.
			public void run() {				
				// During a human's turn the tick does nothing, so in a human-versus-computer game
				// the computer moves at the first tick after the human's turn ends.
				if (!board.isGameOver() && board.getCurrPlayer().getType() == Player.Type.Computer) {
					// computer player is allways local
					if (!board.getCurrPlayer().isRemotePlayer()) {
						// The AI plays for the current color and the turn is switched before the
						// redraw, so the status header already names the next player.
						board.getAI().play(board.getCurrPlayerColor());
						board.switchTurns();					
						// syncExec blocks this timer thread until the display thread has redrawn,
						// so the next move cannot start before this one is shown.
						getShell().getDisplay().syncExec(new Runnable() {
							public void run() {
									setStatusMsg("Choose piece to move...");
									boardGUI.refresh();
								}
							});
						if (board.isGameOver()) {
							// Cancelling from inside its own task stops later runs, but the
							// current run finishes. boardGUI.gameOver then runs on the display.
							computerPlayerTimer.cancel();
							// game over..
							getShell().getDisplay().syncExec(new Runnable() {
								public void run() {
									boardGUI.gameOver();
								}
							});
						}
					}
				}				
			}
		};
		// The first run starts at once, since the start time is now, and later runs follow every
		// 3000 ms at a fixed rate.
		computerPlayerTimer.scheduleAtFixedRate(timerTask, new Date(), 3000);
	};
	
	public void netNewGame()
	{
		// Builds both players from the client's data: both are Human type, the local side takes
		// the client's own name and deployment, and the other side takes the opponent's and is
		// marked remote through the client.
		redPlayer = new Player(Piece.Color.RED, board);
		bluePlayer = new Player(Piece.Color.BLUE, board);
		board.reset();

		if(client.getPlayerColor() == Piece.Color.RED){
        	redPlayer.setType(Player.Type.Human);
			redPlayer.setName(client.getName());
			bluePlayer.setType(Player.Type.Human);
			bluePlayer.setName(client.getOpponentName());
			bluePlayer.setRemotePlayer(client);
			//My player is color = RED
			Deployment.placeTroopsToPlayer(board, redPlayer, client.getDeployment());
			Deployment.placeTroopsToPlayer(board, bluePlayer, client.getOpponentDeployment());
		} else {
            //My player is color = BLUE
			redPlayer.setType(Player.Type.Human);
			redPlayer.setName(client.getOpponentName());
            bluePlayer.setType(Player.Type.Human);
            bluePlayer.setName(client.getName());
            // Example: with the client playing BLUE, the red player gets the opponent's name and
            // deployment and becomes the remote side, while blue gets the local name.
            redPlayer.setRemotePlayer(client);
			Deployment.placeTroopsToPlayer(board, redPlayer, client.getOpponentDeployment());
			Deployment.placeTroopsToPlayer(board, bluePlayer, client.getDeployment());
		}
				
		redGYGUI.setPlayer(redPlayer);
        blueGYGUI.setPlayer(bluePlayer);
        board.newGame(redPlayer, bluePlayer);

		// Only the redraw goes through syncExec, so the board can be rebuilt from a thread other
		// than the display thread.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				boardGUI.refresh();
			}});
	}
	
	
	// stops the computer player timer
	private void stopComputerPlayer() {
		// Setting the field back to null makes later calls no-ops and lets startComputerPlayer
		// create a new timer.
		if (null != computerPlayerTimer) {
			computerPlayerTimer.cancel();
			computerPlayerTimer = null;
		}
	}

	public void redoEnable(boolean enable){
		redoItem.setEnabled(enable);
	}

	public void undoEnable(boolean enable)
	{
		undoItem.setEnabled(enable);
	}

	public void setStatusErr(String err)
	{

		// The error text carries the same move and player header as normal status messages.
		String str = getStatusLineHeader() + "Error: "+err;
		getStatusLineManager().setErrorMessage(str);
	}
	public void setStatusMsg(String msg)
	{
		try{
			// The error message is cleared first because the JFace status line shows an error in
			// place of the normal message until the error is cleared.
			getStatusLineManager().setErrorMessage(null);
			getStatusLineManager().setMessage(getStatusLineHeader() + msg);
		}catch(SWTException sw) {
		}
	}

	private String getStatusLineHeader()
	{
		// Gives "" when no game is running; otherwise, for a player named P1 playing RED with 4
		// moves made, it gives "MOVE NUMBER: 5 | PLAYER: P1 (RED) | ", since the count is shown
		// plus one as the coming move.
		String header;
		if(!board.inGame()){
			return "";
		}else{
			Player player = board.getCurrPlayer();
			String color = player.getColor().toString();
			String moves = Integer.toString(player.getMovesCount()+1);
			String name = player.getName();
			header = "MOVE NUMBER: "+ moves+" | PLAYER: "+name+" (" + color + ")" + " | "; 
		}
		return header;
	}
	
	
	public void DisplayBestScoresTable(){
		// The records are read from BestScores.loadBestScores and shown one per label in a
		// single-column modal dialog.
		BestScores best_s = BestScores.loadBestScores();
		
		
		Iterator<BestScores.TableRecord> iter = best_s.getScoresTable();
							
		Shell dialog = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setText("Best Scores");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		dialog.setLayout(gridLayout);
		
		Label []lab = new Label[20];
		// The labels are created from index 19 down to 0 and a grid places children in creation
		// order, so lab[19] is the top row and lab[0] the bottom one.
		for(int ii = 19; -1 < ii; ii--)
		{
			lab[ii]= new Label(dialog, SWT.NONE);
		}
		int counter = 0;
		// Each record of the table gets its own row.
		while( iter.hasNext() ){
			BestScores.TableRecord currentRec = iter.next();
			// Records fill lab[0] upward, so the first record shows in the bottom row and unused
			// labels above stay empty.
			lab[counter].setText("Name : " + currentRec.name + " Score :" + currentRec.score);
			counter++;
		}
		dialog.pack();			
        dialog.open();		
	}
	
	/**
	 * Returns the themes manager.
	 */
	public ThemesManager getThemesManager() {
		return themes;
	}
	
	/**
	 * Stores the flag only; nothing else in this class reads it.
	 */
	public void	setRemoteUsersListUpdated(boolean val){remoteUsersListUpdated = val;} 
	
	public void updateUsersList(final java.util.List<Tuple<Long, String>> list){
		// save the users list.
		clientsListCache = list;
		// The cache is stored before the redraw, so a row index always maps to the list that is on
		// screen; syncExec makes the caller wait until the rows are rebuilt.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				usersListGUI.removeAll();
				for (Tuple<Long, String> tup : list) {				
					// Only the tuple's second field is shown, in list order, which keeps row i
					// aligned with entry i of the cache.
					usersListGUI.add(tup.second);
				}
				usersListGUI.redraw();				
			}
		});		
	}	
	
	public  void proccessAuthRes(){
		// On the display thread the lobby composite is created in the login composite's shell
		// before the login composite is disposed, because the shell is read through m_composite.
		Display.getDefault().syncExec(new Runnable() {
					public void run() {
						mainComposite = new Composite(m_composite.getShell(), SWT.SHADOW_NONE);
						m_composite.dispose();
						
						displayNetworkGameProperties(mainComposite);
					}
				});
	}
	
	public void closeNetworkGameWindow(){
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Disposes the whole shell of the current network dialog, whichever of the login
				// form or the lobby m_composite holds.
				m_composite.getShell().dispose();
	}});
	}

	// returns true if either player is a remote player.
	public boolean isNetworkGame() {
		// True as soon as either side is marked remote, which netNewGame does for the opponent of
		// the local player.
		if((redPlayer.isRemotePlayer()) || (bluePlayer.isRemotePlayer())){
			return true;
		} else {
			return false;
		}
		
	}

	public boolean isComputerGame() {
		// True only when both sides are computer players.
		if ( (redPlayer.getType() == Player.Type.Computer) && (bluePlayer.getType() == Player.Type.Computer) ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isHumanvsComputerGame() {
		// True only when exactly one side is a computer: one must be a computer, and
		// isComputerGame rules out both.
		if ( (redPlayer.getType() == Player.Type.Computer) || (bluePlayer.getType() == Player.Type.Computer) ) {
			if (!isComputerGame()){				
				return true;
			}
		} 
		return false;

	}

	public void showErrorDialog(final String title, final String content)
	{
		// syncExec lets any thread ask for the dialog; the dialog is modal but open() returns at
		// once, so the caller is not held until it closes.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
					Shell dialog = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.DRAG);
					dialog.setText(title);
					GridLayout gridLayout = new GridLayout();
					gridLayout.numColumns = 1;
					dialog.setLayout(gridLayout);
					Label contentLabel = new Label(dialog, SWT.NONE);
					contentLabel.setText(content);							
					dialog.pack();			
			        dialog.open();
						}
					});		
	}
	
	public void showHistory(final Tuple<Long, String> opponent,final java.util.List<String> history){
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
		// One label is made per history string, in list order, and the title uses the opponent
		// tuple's second field.
		Shell dialog = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setText(opponent.second + "'s games history");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		dialog.setLayout(gridLayout);
		int n = history.size();
		Label records[] = new Label[n];
		for(int i = 0; i < n; i++){
			records[i] = new Label(dialog, SWT.NONE);
			records[i].setText(history.get(i));
		}						
		dialog.pack();			
        dialog.open();	
		}});
	}
	/**
	 * The answer is kept in a field because the Runnable cannot assign a local variable; syncExec
	 * waits for the box to close, so the field is set before the comparison below reads it.
	 */
	protected int lastMessageboxAnswer;
	public boolean wouldYouLikeToPlay(final String proposerName){
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				  MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_QUESTION
		                    | SWT.YES | SWT.NO);
		            messageBox.setText("A game challenge");
		            messageBox.setMessage("Would you like to play against " + proposerName + "?");
		            lastMessageboxAnswer = messageBox.open();      
		}});
		if(lastMessageboxAnswer == SWT.YES) return true;
		return false;
	}
	
	/**
	 * Starts true; the lobby's Start button and double-click act only while this is true.
	 */
	protected boolean canStartGame = true; 
	public boolean isCanStartGame() {
		return canStartGame;
	}

	public void setCanStartGame(boolean canStartGame) {
		this.canStartGame = canStartGame;
	}
	
	public void forfeit(){
		// In a network game the local player loses: the winner is the opposite of the client's
		// color, the opponent is sent a game-over message, and the client disconnects before the
		// board records the result.
		if(isNetworkGame()){//Network game
			Piece.Color winnerColor;
			if(client.getPlayerColor() == Piece.Color.RED){
				winnerColor = Piece.Color.BLUE;
			}else {
				winnerColor = Piece.Color.RED;
			}
			client.sendMsg(new MsgGameOver(winnerColor, client.getOpponentID()));
			client.disconnect();
			board.gameOver(winnerColor);
		}else{//Local game, Human vs AI or Human vs Human
			// In a local game the player whose turn it is forfeits; for example, if BLUE is to
			// move, RED is declared the winner and the board view shows the game-over state.
			if (board.getCurrPlayerColor() == Piece.Color.BLUE){
				board.gameOver(Piece.Color.RED);
			} else {
				board.gameOver(Piece.Color.BLUE);				
			}
			boardGUI.gameOver();
		}
	}
}
