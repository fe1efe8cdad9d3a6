package it.velvotra.resolve.model;

/**
 * One entry of the navigation drawer.
 */
public class NavigationDrawerItem {

	private String title;

	public NavigationDrawerItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
