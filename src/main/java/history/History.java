/*
 * Abstract history entry that can step forward and backward and report an integer type.
 */
package history;

public abstract class History {
	public abstract void stepForward();
	public abstract void stepBackward();
	public abstract int getHistoryType();
}
