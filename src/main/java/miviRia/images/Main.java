/*
 * Starts the program by passing its arguments on to NinePatchTestApplication.main.
 */
package miviRia.images;

public class Main {
	public static void main(String[] args) {
		NinePatchTestApplication.main(args);
	}
}
