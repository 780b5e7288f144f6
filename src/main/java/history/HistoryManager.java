/*
 * Records layer edits as undo and redo steps, replays them on the layer list, and builds the Undo
 * (Ctrl+Z) and Redo (Ctrl+Y) menu items. Each hittory* method wraps one edit in a History subclass
 * and hands it to addHistory, which keeps historyList with the newest entry first. stepBackward
 * and stepForward move historyIndex over that list and call the entry's own undo or redo, which
 * acts on main.wLayer.layerList. Every recorded or replayed step sets the change flag, and only
 * clearHistory resets it. addMenuEvent must run before any step is recorded or cleared, because
 * setMenu touches both menu items.
 */
package history;

import constant.CS;
import constant.NAME;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import main.MainPanel;

import menu.edit.MyMenuItem;

import window.layer.LayerItem;
import window.layer.LayerList;

/**
 * レイヤー操作の履歴（元に戻す・やり直し）
 * historyList は新しい順、historyIndex は戻した段階数。
 */
public class HistoryManager extends MyMenuItem {

	/** 未保存の変更があるか */
	public boolean change = false;

	/**
	 * historyIndex counts the undone steps: entries 0 to historyIndex-1 are undone, and entry
	 * historyIndex is the next one to undo. At most maxHistory entries are kept.
	 */
	private int historyIndex = 0, maxHistory = 24;
	private ArrayList<History> historyList = new ArrayList<History>();

	JMenuItem mForward;
	JMenuItem mBackward;

	public HistoryManager(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		mBackward = new JMenuItem(NAME.BACKWARD);
		mBackward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stepBackward();
			}
		});
		mBackward.setMnemonic(KeyEvent.VK_Z);
		mBackward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));

		mForward = new JMenuItem(NAME.FORWARD);
		mForward.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stepForward();
			}
		});
		mForward.setMnemonic(KeyEvent.VK_Y);
		mForward.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));

		menu.add(mBackward);
		menu.add(mForward);
		menu.addSeparator();
		setMenu();
	}

	// 1段階戻る
	void stepBackward() {
		// When every entry is undone, so the index equals the size (an empty list included), there
		// is nothing older left to undo.
		if (historyIndex >= historyList.size()) return;
		historyList.get(historyIndex).stepBackward();
		historyIndex += 1;
		replayed();
	}

	// 1段階進む
	void stepForward() {
		// Index 0 means nothing is undone, so there is nothing to redo. The index is lowered
		// before the entry is read because the entry to redo sits just before it.
		if (historyIndex == 0) return;
		historyIndex -= 1;
		historyList.get(historyIndex).stepForward();
		replayed();
	}

	/**
	 * Shared tail of undo and redo: it marks the document changed, refreshes which menu items are
	 * enabled and repaints the canvas.
	 */
	private void replayed() {
		change = true;
		setMenu();
		main.canvas.paintPanel.repaint_New();
	}

	private void setMenu() {
		mBackward.setEnabled(historyIndex < historyList.size());
		mForward.setEnabled(historyIndex > 0);
	}

	// 履歴登録：戻した分を捨て、最大数を超えたら最も古いものを消す
	private void addHistory(History history) {
		// Undone entries sit at the front, so removing index 0 historyIndex times drops them. For
		// example, [C,B,A] with index 1 becomes [B,A], then [D,B,A] once D is added, and C can no
		// longer be redone.
		while (historyIndex > 0) {
			historyList.remove(0);
			historyIndex -= 1;
		}
		// When the list is full its last element is the oldest. Removing it first keeps the size
		// at 24 after the insert.
		if (historyList.size() == maxHistory) {
			historyList.remove(maxHistory - 1);
		}
		historyList.add(0, history);
		change = true;
		setMenu();
	}

	/**
	 * Empties the list and the undo count and marks the document unchanged, which leaves both menu
	 * items disabled.
	 */
	public void clearHistory() {
		historyIndex = 0;
		historyList.clear();
		change = false;
		setMenu();
	}

	public void hittoryChangeImage(int index, BufferedImage before, BufferedImage after) {
		// Only after passes through copy; before is stored as given.
		addHistory(new ChangeImage(index, before, copy(after)));
	}

	public void hittoryAddLayer(int index, LayerItem item) {
		addHistory(new AddLayer(CS.HISTORY_ADDIMAGE, index, copy(item)));
	}

	public void hittoryCopyLayer(int index, LayerItem item) {
		addHistory(new AddLayer(CS.HISTORY_COPYIMAGE, index, copy(item)));
	}

	public void hittoryMargeLayer(int index, LayerItem upper, BufferedImage lowerBefore, BufferedImage lowerAfter) {
		addHistory(new MargeLayer(index, copy(upper), lowerBefore, copy(lowerAfter)));
	}

	// 削除前に呼ばれる
	public void hittoryDelete(int index, LayerItem item) {
		addHistory(new DeleteLayer(index, copy(item)));
	}

	public void hittoryChangeIndex(int from, int to) {
		addHistory(new ChangeIndex(from, to));
	}

	public void hittoryChangeSize(int oldW, int oldH, int newW, int newH) {
		addHistory(new ChangeSize(oldW, oldH, newW, newH, null, null));
	}

	public void hittoryChangeImageSize(int oldW, int oldH, int newW, int newH, LinkedList<LayerItem> oldLayers, LinkedList<LayerItem> newLayers) {
		addHistory(new ChangeSize(oldW, oldH, newW, newH, oldLayers, newLayers));
	}

	public void hittoryTrimmingImage(int oldW, int oldH, int newW, int newH, LinkedList<LayerItem> oldLayers, LinkedList<LayerItem> newLayers) {
		addHistory(new ChangeSize(oldW, oldH, newW, newH, oldLayers, newLayers));
	}

	// 履歴のイメージをレイヤーに渡すときは複製する（後の結合などで履歴が書き換わらないように）
	private static BufferedImage copy(BufferedImage image) {
		// Builds a throwaway LayerItem around the image and returns that item's image data.
		return new LayerItem("", image).getImageData();
	}

	// レイヤーも同じく、記録するときとレイヤーリストへ戻すときに複製する
	private static LayerItem copy(LayerItem item) {
		// Carries over the name, image, draw offset and checked state of the item.
		return new LayerItem(item.getImageName(), item.getImageData(), item.drawX, item.drawY, item.isChecked());
	}

	private LayerList layers() {
		return main.wLayer.layerList;
	}

	// イメージ変更
	private class ChangeImage extends History {
		private int index;
		private BufferedImage before, after;

		ChangeImage(int index, BufferedImage before, BufferedImage after) {
			this.index = index;
			this.before = before;
			this.after = after;
		}

		public void stepForward() {
			// Both directions hand the layer list a copy of the stored image and then select the
			// changed layer.
			layers().historyChangeLayerImage(index, copy(after));
			layers().setLayerSelection(index);
		}

		public void stepBackward() {
			layers().historyChangeLayerImage(index, copy(before));
			layers().setLayerSelection(index);
		}

		public int getHistoryType() {
			return CS.HISTORY_CHANGEIMAGE;
		}
	}

	// レイヤー追加・複製
	private class AddLayer extends History {
		/**
		 * type lets one class record both an added layer and a copied layer. Undo removes the
		 * layer at index and selects layer 0.
		 */
		private int type, index;
		private LayerItem item;

		AddLayer(int type, int index, LayerItem item) {
			this.type = type;
			this.index = index;
			this.item = item;
		}

		public void stepForward() {
			layers().historyAddLayer(index, copy(item));
			layers().setLayerSelection(index);
		}

		public void stepBackward() {
			layers().historyDeleteLayer(index);
			layers().setLayerSelection(0);
		}

		public int getHistoryType() {
			return type;
		}
	}

	// レイヤー削除
	private class DeleteLayer extends AddLayer {
		/**
		 * Deleting is adding in reverse: redo removes the layer at index, and undo inserts the
		 * saved item there again.
		 */
		DeleteLayer(int index, LayerItem item) {
			super(CS.HISTORY_DELETEIMAGE, index, item);
		}

		public void stepForward() {
			super.stepBackward();
		}

		public void stepBackward() {
			super.stepForward();
		}
	}

	// 下のレイヤーと結合
	private class MargeLayer extends History {
		private int index;
		private LayerItem upper;
		private BufferedImage lowerBefore, lowerAfter;

		MargeLayer(int index, LayerItem upper, BufferedImage lowerBefore, BufferedImage lowerAfter) {
			this.index = index;
			this.upper = upper;
			this.lowerBefore = lowerBefore;
			this.lowerAfter = lowerAfter;
		}

		public void stepForward() {
			// Redo removes the upper layer at index and then writes the merged image at that same
			// index.
			layers().historyDeleteLayer(index);
			layers().historyChangeLayerImage(index, copy(lowerAfter));
			layers().setLayerSelection(index);
		}

		public void stepBackward() {
			// Undo runs redo's steps in reverse order. It restores the lower image while the upper
			// layer is still absent, then inserts upper back at index.
			layers().historyChangeLayerImage(index, copy(lowerBefore));
			layers().historyAddLayer(index, copy(upper));
			layers().setLayerSelection(index);
		}

		public int getHistoryType() {
			return CS.HISTORY_MARGEIMAGE;
		}
	}

	// レイヤー順序変更
	private class ChangeIndex extends History {
		private int from, to;

		ChangeIndex(int from, int to) {
			this.from = from;
			this.to = to;
		}

		public void stepForward() {
			layers().historyChangeLayerIndex(from, to);
			layers().setLayerSelection(to);
		}

		public void stepBackward() {
			// Undo moves the layer back from to to from and selects it at its old position.
			layers().historyChangeLayerIndex(to, from);
			layers().setLayerSelection(from);
		}

		public int getHistoryType() {
			return CS.HISTORY_CHANGEINDEX;
		}
	}

	// キャンバスサイズ変更（layers が null でなければ画像サイズ変更・トリミング）
	private class ChangeSize extends History {
		private int oldW, oldH, newW, newH;
		private LinkedList<LayerItem> oldLayers, newLayers;

		ChangeSize(int oldW, int oldH, int newW, int newH, LinkedList<LayerItem> oldLayers, LinkedList<LayerItem> newLayers) {
			this.oldW = oldW;
			this.oldH = oldH;
			this.newW = newW;
			this.newH = newH;
			this.oldLayers = oldLayers;
			this.newLayers = newLayers;
		}

		public void stepForward() {
			apply(newW, newH, newLayers);
		}

		public void stepBackward() {
			apply(oldW, oldH, oldLayers);
		}

		/**
		 * A null list means only the canvas size changed, so the layers are left alone. Otherwise
		 * the list is emptied and refilled, each item appended at the current size so the recorded
		 * order is kept, and the first layer is selected. In both cases the paint panel is resized
		 * and rescaled.
		 */
		private void apply(int width, int height, LinkedList<LayerItem> list) {
			if (list != null) {
				layers().removeAllLayer();
				for (LayerItem item : list) {
					layers().historyAddLayer(layers().getLayerListSize(), copy(item));
				}
				layers().setLayerSelection(0);
			}
			main.canvas.paintPanel.reSize(width, height);
			main.canvas.paintPanel.scalePanel();
		}

		public int getHistoryType() {
			// The type depends on oldLayers alone, so an image resize and a trim both report
			// HISTORY_CHANGEIMAGESIZE.
			return (oldLayers == null) ? CS.HISTORY_CHANGESIZE : CS.HISTORY_CHANGEIMAGESIZE;
		}
	}
}
