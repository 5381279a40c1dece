package galdarex;

/**
 * The image themes of the board and the graveyards. Each theme is a classpath folder holding
 * the board images and a "dead/" folder with the graveyard images.
 */
public class ThemesManager {

	// availableThemse and themesNames are read with one index
	public String[] availableThemse = { "themes/classic/", "themes/night/" };
	public String[] themesNames = { "Classic", "Night" };
	private String currentTheme = availableThemse[0];

	/**
	 * @param theme one of availableThemse
	 */
	public void setTheme(String theme) {
		currentTheme = theme;
	}

	public String getImagesDirectory() {
		return currentTheme;
	}
}
