package galdarex;

/**
 * The image themes of the board and the graveyards. Each theme is a classpath folder holding
 * the board images and a "dead/" folder with the graveyard images.
 */
public class ThemesManager {

	// availableThemes and themesNames are read with one index
	public String[] availableThemes = { "themes/classic/", "themes/night/" };
	public String[] themesNames = { "Classic", "Night" };
	private String currentTheme = availableThemes[0];

	/**
	 * @param theme one of availableThemes
	 */
	public void setTheme(String theme) {
		// Any string is accepted as given, so pass an entry of availableThemes, trailing slash
		// included.
		currentTheme = theme;
	}

	public String getImagesDirectory() {
		return currentTheme;
	}
}
