package in.ac.lorretix.sandhan.util;

/**
 * Application-wide constants; ROWS sets how many results each page shows.
 */
public class Configuration {
	//number of rows per page
	public static final int ROWS = 10;
	//the version of the application
	public static final String VERSION = "2.2";

}
