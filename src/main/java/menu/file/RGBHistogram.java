/*
 * Public 256-entry int arrays for red, green and blue, plus a double size, all starting at zero.
 */
package menu.file;

public class RGBHistogram {
	
	public int R[] = new int[256];
	public int G[] = new int[256];
	public int B[] = new int[256];
	public double size = 0;
	
}
