/*
 * Abstract canvas task: subclasses handle mouse press, release and drag and key events, and draw
 * their own icon.
 */
package window.canvas;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public abstract class Task
{
	// 滑鼠
	public abstract void mousePressed(MouseEvent e);
	public abstract void mouseReleased(MouseEvent e);
	public abstract void keyPressedEvent(KeyEvent e);
	public abstract void mouseDragedEvent(MouseEvent e);

	// Task
	public abstract void drawIcon(Graphics g); 
}
