/*
 * Checks the selection mask, read through UI.mask as the alpha of IDP's mask image. It drives the
 * rectangle selection, magic wand, layer-mask button, Mask menu, and mask brush and eraser. A null
 * mask reads as 0, so a cleared selection and an absent one look alike. Tools are picked by their
 * index in the Tool window, and later strokes depend on the mode set before them.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import constant.NAME;

class MaskTest {

	@Test
	void rectangleNewAndAddAndLayerAlpha() throws Exception {
		MainPanel m = UI.app();
		BufferedImage img = UI.image(40, 40, 0xffff0000);
		for (int y = 0; y < 40; y++) for (int x = 20; x < 40; x++) img.setRGB(x, y, 0xff0000ff);
		UI.canvas(img);
		UI.tool(1);
		UI.drag(2, 2, 12, 12);
		assertTrue(UI.mask(5, 5) > 0);
		// A second drag in the default mode replaces the first rectangle, so (5, 5) is no longer
		// selected.
		UI.drag(25, 25, 35, 35);
		assertEquals(0, UI.mask(5, 5));
		// Combo index 1 changes the selection mode so that the next rectangle adds to the existing
		// one; the assert then finds both rectangles selected.
		UI.run(() -> ((javax.swing.JComboBox<?>) UI.find(m.toolbar, javax.swing.JComboBox.class, null)).setSelectedIndex(1));
		UI.drag(2, 2, 12, 12);
		assertTrue(UI.mask(5, 5) > 0 && UI.mask(30, 30) > 0);

		BufferedImage dot = UI.image(40, 40, 0);
		dot.setRGB(7, 7, 0xff000000);
		// The layer holds one opaque pixel. Creating the layer mask from it selects (7, 7) and
		// leaves its transparent neighbour (8, 8) out.
		UI.layer().setImage(dot);
		UI.click(m.wLayer, NAME.CREATELAYERMASK);
		assertTrue(UI.mask(7, 7) > 0);
		assertEquals(0, UI.mask(8, 8));
	}

	@Test
	void magicWandHsvContiguousTakesRedsAcrossZero() throws Exception {
		// hue 5 on the left, hue 355 on the right, green along the bottom
		BufferedImage img = UI.image(40, 40, 0xffff1500);
		for (int y = 0; y < 40; y++) for (int x = 0; x < 40; x++) if (y >= 30 || x >= 20) img.setRGB(x, y, y >= 30 ? 0xff00ff00 : 0xffff0015);
		UI.canvas(img);
		UI.tool(2);
		UI.drag(5, 5);
		UI.rightPress(5, 5);
		javax.swing.JPopupMenu popup = UI.popup();
		javax.swing.JSlider hue = UI.all(popup, javax.swing.JSlider.class).get(0);
		// Setting the popup's first slider to 20 selects again from the same seed. The hue-355
		// right half joins across zero, while the green bottom stays out.
		UI.run(() -> hue.setValue(20));
		assertTrue(UI.mask(30, 5) > 0);
		assertEquals(0, UI.mask(5, 35));
		// Moves the slider to 180 and closes the popup before the test ends.
		UI.run(() -> { hue.setValue(180); popup.setVisible(false); });
	}

	@Test
	void maskMenuOnSelectionLargerThanTheWindow() throws Exception {
		MainPanel m = UI.app();
		BufferedImage img = UI.image(900, 700, 0);
		for (int y = 0; y < 100; y++) for (int x = 0; x < 100; x++) img.setRGB(x, y, 0xff000000);
		UI.canvas(img);
		// The 900 x 700 canvas is wider than its window, so the mask operations at x = 880 act on
		// parts outside the visible view.
		assertTrue(UI.on(() -> m.canvas.getWidth() < 880));
		UI.click(m.wLayer, NAME.CREATELAYERMASK);
		// Inverting the mask of the opaque 100 x 100 square selects everything outside it, such as
		// (880, 100).
		UI.menu(NAME.MASK, NAME.INVERT);
		assertTrue(UI.mask(880, 100) > 0);
		UI.menu(NAME.MASK, NAME.BACKWARD);
		assertEquals(0, UI.mask(880, 100));
		UI.menu(NAME.MASK, NAME.FORWARD);
		assertTrue(UI.mask(880, 100) > 0);
		UI.menu(NAME.MASK, NAME.BACKWARD);

		// 膨脹 grows the selection by a pixel, 縮小 takes one off
		assertEquals("膨脹", NAME.CLOSING);
		// The square's right edge is column 99. Growing adds column 100, and shrinking removes it
		// again while 99 stays selected.
		UI.menu(NAME.MASK, NAME.CLOSING);
		assertTrue(UI.mask(100, 50) > 0);
		UI.menu(NAME.MASK, NAME.OPNING);
		assertEquals(0, UI.mask(100, 50));
		assertTrue(UI.mask(99, 50) > 0);

		UI.menu(NAME.MASK, NAME.CLEAR);
		assertNull(IDP.getMaskImage());
		// Undoing the clear brings back the square's mask.
		UI.menu(NAME.MASK, NAME.BACKWARD);
		assertTrue(UI.mask(50, 50) > 0);
		// at the history limit the last undo stays on the oldest kept mask
		for (int i = 0; i < 26; i++) UI.menu(NAME.MASK, NAME.INVERT);
		for (int i = 0; i < 24; i++) UI.menu(NAME.MASK, NAME.BACKWARD);
		assertNotNull(IDP.getMaskImage());
	}

	@Test
	void maskBrushAndMaskEraser() throws Exception {
		UI.canvas(UI.image(40, 40, 0xff808080));
		UI.tool(3);
		UI.barToggle(0);
		// Arrow keys step the brush's mode. UP here makes the stroke paint into the mask instead
		// of the layer, as the two asserts show.
		UI.key(java.awt.event.KeyEvent.VK_UP);
		UI.drag(5, 20, 35, 20);
		assertTrue(UI.mask(20, 20) > 0);
		assertEquals(0xff808080, UI.layer().getImage().getRGB(20, 20));
		// DOWN steps the mode back, so the brush is left as it was found.
		UI.key(java.awt.event.KeyEvent.VK_DOWN);
		UI.tool(4);
		UI.barToggle(0);
		// For the eraser, DOWN reaches the mask mode. The click at (20, 20) clears the stroke
		// there, while (8, 20) of the stroke stays selected.
		UI.key(java.awt.event.KeyEvent.VK_DOWN);
		UI.drag(20, 20);
		assertEquals(0, UI.mask(20, 20));
		assertTrue(UI.mask(8, 20) > 0);
		UI.key(java.awt.event.KeyEvent.VK_UP);
	}

	@Test
	void noiseCutFillsSmallHoles() throws Exception {
		MainPanel m = UI.app();
		BufferedImage img = UI.image(30, 30, 0xff000000);
		img.setRGB(15, 15, 0);
		UI.canvas(img);
		UI.click(m.wLayer, NAME.CREATELAYERMASK);
		// The hole at (15, 15) is transparent, so the layer mask built from alpha leaves it
		// unselected.
		assertEquals(0, UI.mask(15, 15));
		UI.menu(NAME.MASK, NAME.NOISECUT);
		UI.click(UI.frame(NAME.NOISECUT), NAME.OK);
		// Noise cut with the dialog's default settings fills this one-pixel hole.
		assertTrue(UI.mask(15, 15) > 0);
	}
}
