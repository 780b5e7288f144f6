/*
 * Program entry point: constructing MainPanel builds the editor window and schedules its display.
 */
package main;

public class Main {
	public static void main(String[] args) {
		new MainPanel();
	}
}
