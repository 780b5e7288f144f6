/*
 * Public red, green and blue tables of 256 rows by two ints, plus a double size.
 */
package menu.file;

public class GradientHistogram {
	
	public int R[][] = new int[256][2];
	public int G[][] = new int[256][2];
	public int B[][] = new int[256][2];
	public double size = 0;
	
}
