/*
 * Serves as the base internal frame for the application's panels. It stores the main panel, a
 * size, a content panel and an RGBA background colour for subclasses. Subclasses define open,
 * close, relocate and addMenuEvent. The placement helpers use width and height, so subclasses must
 * set both before calling them.
 */
package template;

import java.awt.Dimension;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;

import main.MainPanel;

public abstract class TemplatePanel extends JInternalFrame {

	private static final long serialVersionUID = 1L;
	public MainPanel main;
	
	protected int width;
	protected int height;
	protected JPanel mainPanel;
	
	protected int backA = 240;
	protected int backR = 237;
	protected int backG = 240;
	protected int backB = 243;
	
	
	public TemplatePanel(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable, MainPanel main) {
		super(title, resizable, closable, maximable, minimable);
		this.main = main;
	}

	@Override
	public void doDefaultCloseAction() {
		// The frame's close action is routed to the subclass's close, which in the shown
		// subclasses hides the frame.
		close();
	}
	
	public abstract void open();
	public abstract void close();
	public abstract void addMenuEvent(JMenu menu);
	public abstract void relocate(JDesktopPane desktop);
	
	protected void createFrame(JPanel panel) {
		// A null panel leaves the existing content pane in place.
		if (panel != null) {
			setContentPane(panel);
			getRootPane().setOpaque(false);
		}
	}
	
	public void setlocateCenter() {
		Dimension dimension = main.desktop.getSize();
		// For example, an 800x600 desktop and a 200x110 panel place the frame at (300, 245).
		setLocation((dimension.width - width ) / 2, (dimension.height - height) / 2);
	}
	
	public void setlocateLeftSide() {
		Dimension dimension = main.desktop.getSize();
		// The frame's bottom edge lines up with the desktop's bottom, at the left edge.
		setLocation(0, dimension.height - height );
	}
	
	public void setlocateRightSide() {
		Dimension dimension = main.desktop.getSize();
		setLocation(dimension.width - width , dimension.height - height);
	}
	
}
