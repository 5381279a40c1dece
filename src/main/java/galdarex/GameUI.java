/*
 * Declares what a game front end provides: undo and redo toggles, status and error text, themes, a
 * best-scores table and game-mode checks.
 */
package galdarex;

public interface GameUI {
	public void undoEnable(boolean enable);
	public void redoEnable(boolean enable);
	public void setStatusMsg(String msg);
	public void setStatusErr(String msg);
	public ThemesManager getThemesManager();
	public void DisplayBestScoresTable();
	public boolean isNetworkGame();
	public boolean isComputerGame();
	public boolean isHumanvsComputerGame();
}
