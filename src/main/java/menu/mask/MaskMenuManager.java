package menu.mask;

import constant.NAME;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import main.IDP;
import main.MainPanel;

import menu.edit.MyMenuItem;

import window.layer.LayerItem;

/**
 * Mask menu with its own undo and redo. historyList keeps up to maxHistory mask images with the
 * newest at index 0; historyIndex counts the undo steps taken back from the newest.
 */
public class MaskMenuManager extends MyMenuItem {

	private int historyIndex = 0, maxHistory = 24;
	/**
	 * A null entry records a cleared mask.
	 */
	ArrayList<BufferedImage> historyList = new ArrayList<BufferedImage>();

	JMenuItem mForward;
	JMenuItem mBackward;
	NoiseCut noisecut;

	public MaskMenuManager(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {

		mForward = new JMenuItem(NAME.FORWARD);
		menu.add(mForward);

		mBackward = new JMenuItem(NAME.BACKWARD);
		menu.add(mBackward);

		mForward.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				stepForward();
			}
		});
		mForward.setMnemonic(KeyEvent.VK_Y);

		mForward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.ALT_MASK));

		mBackward.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				stepBackward();
			}
		});
		mBackward.setMnemonic(KeyEvent.VK_Z);
		mBackward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.ALT_MASK));

		JMenuItem clear = new JMenuItem(NAME.CLEAR);
		clear.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				clearMask();
			}
		});

		clear.setMnemonic(KeyEvent.VK_A);
		clear.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));

		JMenuItem invert = new JMenuItem(NAME.INVERT);
		invert.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (IDP.getMaskImage() != null) {
					IDP.maskInvert();

					// The mask is drawn into a fresh canvas-sized image so the history entry is a
					// separate object from the live mask.
					BufferedImage newImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas.getCanvasHeight(),
							BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newImage.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);

					main.mMaskHistory.hittoryChangeImage(newImage); // memory

					main.canvas.paintPanel.repaint_New();
				}

			}
		});

		JMenuItem opning = new JMenuItem(NAME.OPNING);
		opning.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (IDP.getMaskImage() != null) {
					IDP.maskOpning();

					BufferedImage newImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas.getCanvasHeight(),
							BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newImage.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);

					main.mMaskHistory.hittoryChangeImage(newImage); // memory

					main.canvas.paintPanel.repaint_New();
				}
			}
		});

		JMenuItem closing = new JMenuItem(NAME.CLOSING);
		closing.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (IDP.getMaskImage() != null) {
					IDP.maskClosing();
					BufferedImage newImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas.getCanvasHeight(),
							BufferedImage.TYPE_INT_ARGB);
					Graphics ng = newImage.getGraphics();
					ng.drawImage(IDP.getMaskImage(), 0, 0, null);

					main.mMaskHistory.hittoryChangeImage(newImage); // memory

					main.canvas.paintPanel.repaint_New();
				}
			}
		});

		noisecut = new NoiseCut(NAME.NOISECUT, false, false, false, false, main);
		main.desktop.add(noisecut);

		JMenuItem maskcut = new JMenuItem(NAME.NOISECUT);
		maskcut.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (IDP.getMaskImage() != null) {
					noisecut.open();
				}
			}
		});

		// Both start disabled; recording a change enables undo.
		mForward.setEnabled(false);
		mBackward.setEnabled(false);

		menu.add(mForward);
		menu.add(mBackward);
		menu.addSeparator();
		menu.add(opning);
		menu.add(closing);
		menu.add(invert);
		menu.addSeparator();
		menu.add(maskcut);
		menu.addSeparator();
		menu.add(clear);

	}

	/** Method that call when select "Stap Bachkward" */
	protected void stepBackward() {

		// Limit number of times undone
		if (historyIndex == maxHistory - 1) {
			return;
		}

		// Example: with 3 entries, undos move the index to 1 and then 2. At 3 the index equals the
		// size and shows the state before any recorded change, with no mask. A fourth undo stops
		// here.
		if (historyIndex >= historyList.size()) {
			return;
		}

		mForward.setEnabled(true); // enable "Redo"

		historyIndex += 1; // Number of undo + 1

		if (historyIndex == historyList.size()) {
			// Initial state
			IDP.setMask(null);

			main.canvas.paintPanel.repaint_New();
			return;
		}

		// Null entries clear the mask; others are copied so the live mask is a separate object
		// from the stored entry.
		if (historyList.get(historyIndex) == null) {
			IDP.setMask(historyList.get(historyIndex));
		} else {
			BufferedImage maskImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas.getCanvasHeight(),
					BufferedImage.TYPE_INT_ARGB);
			Graphics g = maskImage.getGraphics();
			g.drawImage(historyList.get(historyIndex), 0, 0, null);

			IDP.setMask(maskImage);
		}

		if (historyIndex == maxHistory - 1 || historyIndex >= historyList.size()) {
			// Number of undo carryed maximum
			mBackward.setEnabled(false);
		}

		main.canvas.paintPanel.repaint_New();

	}

	/** Method that call when select "Stap Forward" */
	protected void stepForward() {

		// Index 0 is the newest state, so there is nothing to redo.
		if (historyIndex == 0) {
			return;
		}

		mBackward.setEnabled(true); // enable "Undo"

		historyIndex -= 1; // Number of undo - 1

		if (historyList.get(historyIndex) == null) {
			IDP.setMask(historyList.get(historyIndex));
		} else {
			BufferedImage maskImage = new BufferedImage(main.canvas.getCanvasWidth(), main.canvas.getCanvasHeight(),
					BufferedImage.TYPE_INT_ARGB);
			Graphics g = maskImage.getGraphics();
			g.drawImage(historyList.get(historyIndex), 0, 0, null);

			IDP.setMask(maskImage);
		}

		if (historyIndex == 0) {
			// Current state to redo is not possible next time
			mForward.setEnabled(false);
		}

		main.canvas.paintPanel.repaint_New();

	}

	/**
	 * Method called from the "history" class each time operations on the.
	 *
	 * @param afImage = Image after the movement operations
	 */
	public void hittoryChangeImage(BufferedImage afImage) {

		checkHistory();
		// The newest state goes to the front, after checkHistory has made room. A copy is kept,
		// because invert, grow, shrink and noise cut change the live mask in place.
		if (afImage != null) afImage = new LayerItem("", afImage).getImageData();
		historyList.add(0, afImage); // Save state

	}

	/**
	 * Undo / Redo status is used to check if there is, it clears "redo possible".
	 */
	public void checkHistory() {

		// Runs before every new entry. It first discards undone entries: with 5 entries and index
		// 2, the 2 newest are removed, leaving 3 entries and index 0. Then it drops the oldest at
		// exactly maxHistory, so the list never exceeds 24 once the new entry is added.
		mForward.setEnabled(false); // disable "Redo" possible
		mBackward.setEnabled(true); // Enable "Undo" can

		// Delete past saved only if it was a redo
		while (historyIndex > 0) {
			historyList.remove(0);
			historyIndex -= 1;
		}

		// Deletes oldest record when variable number of times undoes reaches the
		// maximum
		if (historyList.size() == maxHistory) {
			// maximum element is max history
			historyList.remove(maxHistory - 1);
		}

	}

	public void clearMask() {
		if (IDP.getMaskImage() != null) {

			BufferedImage nullImage = null;
			// A null entry lets undo bring back the mask being cleared.
			hittoryChangeImage(nullImage); // memory

			IDP.setMask(nullImage);
			main.canvas.paintPanel.repaint_New();
		}
	}

	/**
	 * Resets the index, the list and the mask; the enabled states of the menu items are left as
	 * they are.
	 */
	public void clearHistory() {

		historyIndex = 0;
		historyList.clear();
		BufferedImage nullImage = null;
		IDP.setMask(nullImage);

	}

}
