/*
 * Checks the Edit menu's undo (BACKWARD) and redo (FORWARD) against the app's history record,
 * mHistory. Each case makes several recorded changes (image menu actions, layer list calls, canvas
 * resizes), then steps back and forward, comparing layer count, canvas size and pixels at each
 * stop. Where a change and its record are separate calls, as for a resize or a reorder, both run
 * in one invokeAndWait block so nothing runs between them.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import constant.NAME;
import window.layer.LayerItem;

class HistoryTest {

	static void back() throws Exception { UI.menu(NAME.EDIT, NAME.BACKWARD); }
	static void forward() throws Exception { UI.menu(NAME.EDIT, NAME.FORWARD); }

	@Test
	void undoAndRedoInvertAddLayerAndCanvasSize() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(40, 30, 0xff102030));
		UI.menu(NAME.IMAGE, NAME.INVERT);
		// Inverting 0xff102030 per channel gives 0xffefdfcf: 0x10 becomes 0xef, 0x20 becomes 0xdf,
		// 0x30 becomes 0xcf, and alpha is kept.
		assertEquals(0xffefdfcf, UI.layer().getImage().getRGB(5, 5));
		UI.run(() -> m.wLayer.layerList.addNewLayer());
		// The panel is resized, and the size step is recorded with its old 40 x 30 and new 50 x
		// 60, in the same event-queue task.
		UI.run(() -> { m.canvas.paintPanel.reSize(50, 60); m.mHistory.hittoryChangeSize(40, 30, 50, 60); });
		assertTrue(m.mHistory.change);
		// Three undos take back the resize, the new layer and the invert in that order, leaving
		// the single original layer.
		back(); back(); back();
		assertEquals(1, UI.layers());
		assertEquals(40, m.canvas.getCanvasWidth());
		assertEquals(0xff102030, UI.layer().getImage().getRGB(5, 5));
		forward(); forward(); forward();
		assertEquals(2, UI.layers());
		assertEquals(60, m.canvas.getCanvasHeight());
		// After redo the inverted layer sits at index 1, because the redone new layer is at index
		// 0 above it.
		assertEquals(0xffefdfcf, UI.on(() -> m.wLayer.layerList.getLayerItem(1).getImage().getRGB(5, 5)));
		assertFalse(UI.item(NAME.EDIT, NAME.FORWARD).isEnabled());
		// a new record drops the steps taken back
		back();
		// After one undo a redo step exists; recording a new invert here must drop it.
		UI.menu(NAME.IMAGE, NAME.INVERT);
		assertFalse(UI.item(NAME.EDIT, NAME.FORWARD).isEnabled());
	}

	@Test
	void mergeDeleteAndReorderStepBackAndForth() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(10, 10, 0xff0000ff));
		// Index 0 puts the red layer above the blue one; both are opaque, so the merge leaves one
		// red layer.
		UI.run(() -> m.wLayer.layerList.addLayer("top", 0, UI.image(10, 10, 0xffff0000)));
		UI.run(() -> m.wLayer.layerList.margeLayer());
		assertEquals(1, UI.layers());
		// a later merge draws into the merged image: the recorded step must not change with it
		UI.run(() -> m.wLayer.layerList.addLayer("more", 0, UI.image(10, 10, 0xff00ff00)));
		UI.run(() -> m.wLayer.layerList.margeLayer());
		// Two undos take back the second merge and the green layer's addition. The red merged
		// layer must come out as it was after the first merge.
		back(); back();
		assertEquals(1, UI.layers());
		assertEquals(0xffff0000, UI.layer().getImage().getRGB(0, 0));
		back();
		assertEquals(2, UI.layers());
		assertEquals(0xff0000ff, UI.on(() -> m.wLayer.layerList.getLayerItem(1).getImage().getRGB(0, 0)));
		forward();
		assertEquals(1, UI.layers());
		assertEquals(0xffff0000, UI.layer().getImage().getRGB(0, 0));

		UI.run(() -> m.wLayer.layerList.addNewLayer());
		// Selecting index 0 before deleting makes the new blank layer the one removed. Undo brings
		// it back as the selected layer, with a transparent pixel of 0.
		UI.run(() -> { m.wLayer.layerList.setLayerSelection(0); m.wLayer.layerList.deleteLayer(); });
		back();
		assertEquals(0, UI.layer().getImage().getRGB(0, 0));
		forward();
		assertEquals(1, UI.layers());
		// This undo restores the deleted layer again, leaving two layers for the reorder below.
		back();
		LayerItem top = UI.on(() -> m.wLayer.layerList.getLayerItem(0));

		UI.run(() -> {
			// historyChangeLayerIndex moves the item from index 0 to 1, and hittoryChangeIndex
			// records that move. assertSame checks that the very same LayerItem object travels
			// with each step.
			m.wLayer.layerList.historyChangeLayerIndex(0, 1);
			m.mHistory.hittoryChangeIndex(0, 1);
		});
		assertSame(top, UI.on(() -> m.wLayer.layerList.getLayerItem(1)));
		back();
		assertSame(top, UI.on(() -> m.wLayer.layerList.getLayerItem(0)));
		forward();
		assertSame(top, UI.on(() -> m.wLayer.layerList.getLayerItem(1)));
	}

	@Test
	void imageSizeStepRestoresLayersAndCanvas() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(20, 10, 0xff336699));
		// The flip is recorded while the layer is still 20 wide, so an image-size step later sits
		// on top of a layer step.
		UI.menu(NAME.EDIT, NAME.TRANCEFORM, NAME.FLIPHORIZONTAL);
		UI.menu(NAME.IMAGE, NAME.IMAGESIZE);
		javax.swing.JInternalFrame f = UI.frame(NAME.IMAGESIZE);
		// The first text field found in the dialog is set to 40; only the width is checked
		// afterwards.
		UI.run(() -> UI.find(f, javax.swing.JTextField.class, null).setText("40"));
		UI.click(f, NAME.OK);
		assertEquals(40, m.canvas.getCanvasWidth());
		BufferedImage big = UI.layer().getImage();
		assertEquals(40, big.getWidth());
		back();
		assertEquals(20, m.canvas.getCanvasWidth());
		assertEquals(20, UI.layer().getImage().getWidth());
		// the flipped layer comes back at the size it was added with, not the one it was resized to
		back(); forward();
		assertEquals(20, UI.layer().getImage().getWidth());
		forward();
		assertEquals(40, UI.layer().getImage().getWidth());
		// the canvas's close box asks to save; No closes and empties both histories
		javax.swing.SwingUtilities.invokeLater(() -> m.canvas.doDefaultCloseAction());
		UI.answer("OptionPane.noButtonText");
		assertFalse(UI.on(() -> m.canvas.isVisible()));
		assertFalse(m.mHistory.change);
		assertFalse(UI.item(NAME.EDIT, NAME.FORWARD).isEnabled());
	}
}
