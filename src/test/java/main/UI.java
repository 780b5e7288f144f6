package main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import window.layer.LayerItem;

/** Test helper: one MainPanel per test JVM, driven through its own menus, buttons and canvas. */
public class UI {
	static MainPanel m;

	static synchronized MainPanel app() throws Exception {
		if (m == null) {
			SwingUtilities.invokeAndWait(() -> m = new MainPanel());
			for (int i = 0; i < 100 && !on(() -> m.frame.isShowing()); i++) Thread.sleep(100);
		}
		return m;
	}

	static <T> T on(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> ex = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { r.set(c.call()); } catch (Exception e) { ex.set(e); }
		});
		if (ex.get() != null) throw ex.get();
		return r.get();
	}

	/** Waits up to five seconds for the condition, e.g. for the code after a dialog to finish. */
	static boolean until(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 50 && !on(c); i++) Thread.sleep(100);
		return on(c);
	}

	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Closes the canvas without asking to save. */
	static void closeCanvas() throws Exception {
		app();
		run(() -> {
			m.mHistory.change = false;
			if (m.canvas.isVisible()) m.canvas.close();
		});
	}

	/** A fresh canvas the size of img, holding img as its one layer. */
	static LayerItem canvas(BufferedImage img) throws Exception {
		app();
		closeCanvas();
		run(() -> {
			m.wTool.releasedButton();
			m.canvas.openCanvas(img.getWidth(), img.getHeight());
			m.wLayer.layerList.addLayer("test", 0, img);
			m.canvas.paintPanel.scalePanel();
		});
		return layer();
	}

	static BufferedImage image(int w, int h, int argb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, argb);
		return img;
	}

	/** Alpha of the selection at (x, y), 0 where nothing is selected. */
	static int mask(int x, int y) {
		BufferedImage mask = IDP.getMaskImage();
		return mask == null ? 0 : mask.getRGB(x, y) >>> 24;
	}

	static LayerItem layer() throws Exception {
		return on(() -> m.wLayer.layerList.getSelectedLayer());
	}

	static int layers() throws Exception {
		return on(() -> m.wLayer.layerList.getLayerListSize());
	}

	static JMenuItem item(String... path) {
		MenuElement e = m.menuBar;
		for (String t : path) {
			MenuElement next = null;
			for (MenuElement c : (e instanceof JMenu ? ((JMenu) e).getPopupMenu() : e).getSubElements()) {
				if (c instanceof JMenuItem && t.equals(((JMenuItem) c).getText())) next = c;
			}
			if (next == null) throw new AssertionError("no menu item " + t);
			e = next;
		}
		return (JMenuItem) e;
	}

	/** Clicks a menu item and waits for it to finish. */
	static void menu(String... path) throws Exception {
		run(() -> item(path).doClick());
	}

	/** Clicks a menu item that opens a modal dialog, without waiting. */
	static void menuLater(String... path) {
		SwingUtilities.invokeLater(() -> item(path).doClick());
	}

	static JInternalFrame frame(String title) throws Exception {
		return on(() -> {
			for (JInternalFrame f : m.desktop.getAllFrames()) if (f.isVisible() && title.equals(f.getTitle())) return f;
			throw new AssertionError("no window " + title);
		});
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || (k instanceof AbstractButton && (text.equals(((AbstractButton) k).getText()) || text.equals(((AbstractButton) k).getToolTipText()))))) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	static <T extends Component> java.util.List<T> all(Container c, Class<T> type) {
		java.util.List<T> l = new java.util.ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) l.add(type.cast(k));
			if (k instanceof Container) l.addAll(all((Container) k, type));
		}
		return l;
	}

	static void click(Container c, String button) throws Exception {
		run(() -> find(c, AbstractButton.class, button).doClick());
	}

	/** The showing modal dialog (JOptionPane, file chooser), waited for. */
	static Window dialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) if (w instanceof java.awt.Dialog && w.isShowing()) return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** What the component paints into a w x h image. */
	static BufferedImage shot(JComponent c, int w, int h) throws Exception {
		return on(() -> {
			BufferedImage s = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			c.paint(s.getGraphics());
			return s;
		});
	}

	/** The showing popup menu of the frame, e.g. a tool's right-click popup. */
	static javax.swing.JPopupMenu popup() throws Exception {
		return on(() -> all(m.frame.getLayeredPane(), javax.swing.JPopupMenu.class).stream().filter(javax.swing.JPopupMenu::isShowing).findFirst().get());
	}

	/** Answers the showing option dialog with the button whose text is UIManager's key, e.g. "OptionPane.noButtonText". */
	static void answer(String key) throws Exception {
		Window d = dialog();
		click(d, javax.swing.UIManager.getString(key));
	}

	/** Selects the n-th tool of the Tool window (0 move ... 7 poisson). */
	static void tool(int n) throws Exception {
		run(() -> {
			JToggleButton b = (JToggleButton) m.wTool.getContentPane().getComponent(n);
			if (!b.isSelected()) b.doClick();
		});
	}

	/** Presses at the first point, drags through the others and releases at the last, on the canvas. */
	static void drag(int... xy) throws Exception {
		JComponent p = m.canvas.paintPanel;
		run(() -> {
			mouse(p, MouseEvent.MOUSE_PRESSED, xy[0], xy[1]);
			for (int i = 2; i < xy.length; i += 2) mouse(p, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1]);
			mouse(p, MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1]);
		});
	}

	static void mouse(JComponent p, int id, int x, int y) {
		p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void rightPress(int x, int y) throws Exception {
		JComponent p = m.canvas.paintPanel;
		run(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3)));
	}

	/** Presses a key on the canvas. */
	static void key(int code) throws Exception {
		JComponent p = m.canvas.paintPanel;
		run(() -> p.dispatchEvent(new java.awt.event.KeyEvent(p, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
	}

	/** Selects the n-th visible toggle of the tool bar, e.g. brush or texture brush. */
	static void barToggle(int n) throws Exception {
		run(() -> {
			JToggleButton b = bar(JToggleButton.class).get(n);
			if (!b.isSelected()) b.doClick();
		});
	}

	/** The visible components of this type in the tool bar, in order. */
	static <T extends Component> java.util.List<T> bar(Class<T> type) {
		java.util.List<T> l = all(m.toolbar, type);
		l.removeIf(c -> !c.isVisible());
		return l;
	}
}
