/*
 * Drives the edit menu through the UI test helper on a running app. The tests cover copy and paste
 * into a new layer, clearing a dragged region, horizontal and vertical flips, and perspective,
 * free transform and rotate. Each test builds its picture with UI.image and UI.canvas, acts
 * through menus and mouse events, and then checks the layer count and pixels of the image UI.layer
 * returns. perspective is shared by the transform tests and waits for transform mode to end before
 * reading the result.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import constant.NAME;

class EditTest {

	@Test
	void copyPasteAndClearSelection() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(20, 20, 0xff123456));
		UI.menu(NAME.EDIT, NAME.COPY);
		UI.menu(NAME.EDIT, NAME.PASTE);
		// Paste adds a second layer that holds the copied pixels.
		assertEquals(2, UI.layers());
		assertEquals(0xff123456, UI.layer().getImage().getRGB(3, 3));
		UI.tool(1);
		// The drag with tool 1 covers x 0 to 10, so Clear empties (3, 3) but leaves (15, 3), and
		// the edit sets the change flag.
		UI.drag(0, 0, 10, 20);
		UI.menu(NAME.EDIT, NAME.CLEAR);
		assertEquals(0, UI.layer().getImage().getRGB(3, 3) >>> 24);
		assertEquals(0xff123456, UI.layer().getImage().getRGB(15, 3));
		assertTrue(m.mHistory.change);
	}

	@Test
	void flipsAndPerspectiveAddLayers() throws Exception {
		MainPanel m = UI.app();
		BufferedImage img = UI.image(20, 60, 0xff00ff00);
		img.setRGB(0, 0, 0xffff0000);
		UI.canvas(img);
		UI.menu(NAME.EDIT, NAME.TRANCEFORM, NAME.FLIPHORIZONTAL);
		// The red corner pixel of the 20x60 image moves to (19, 0) after the horizontal flip and
		// to (19, 59) after the vertical one. Each flip adds a layer, giving 3.
		assertEquals(0xffff0000, UI.layer().getImage().getRGB(19, 0));
		UI.menu(NAME.EDIT, NAME.TRANCEFORM, NAME.FLIPVERTICAL);
		assertEquals(0xffff0000, UI.layer().getImage().getRGB(19, 59));
		assertEquals(3, UI.layers());
	}

	/** Starts Perspective on the selected layer, drags the given corner and applies with a press at (x, y). */
	static BufferedImage perspective(MainPanel m, int x, int y, int... drag) throws Exception {
		UI.menu(NAME.EDIT, NAME.TRANCEFORM, NAME.PERSPECTIVE);
		assertTrue(m.wTool.perspective);
		// The applying press is posted for later because it raises a confirmation dialog, which
		// UI.answer then accepts with Yes.
		if (drag.length > 0) UI.drag(drag);
		SwingUtilities.invokeLater(() -> UI.mouse(m.canvas.paintPanel, java.awt.event.MouseEvent.MOUSE_PRESSED, x, y));
		UI.answer("OptionPane.yesButtonText");
		assertTrue(UI.until(() -> !m.wTool.perspective));
		return UI.layer().getImage();
	}

	@Test
	void perspectiveMapsThePictureIntoTheShape() throws Exception {
		MainPanel m = UI.app();
		BufferedImage img = UI.image(40, 40, 0);
		// Each block pixel encodes its position, green as x*10 and blue as y*10, so a moved pixel
		// shows where it came from.
		for (int y = 10; y < 20; y++) for (int x = 10; x < 20; x++) img.setRGB(x, y, 0xff000000 | x * 10 << 8 | y * 10);
		UI.canvas(img);
		// with the brush chosen, the press that applies paints nothing
		UI.tool(3);
		// Applying with no drag leaves every pixel unchanged and adds exactly one layer.
		BufferedImage same = perspective(m, 35, 35);
		assertEquals(2, UI.layers());
		for (int y = 0; y < 40; y++) for (int x = 0; x < 40; x++) assertEquals(img.getRGB(x, y), same.getRGB(x, y), x + "," + y);

		// corner 2 dragged out to (29, 29): a trapezoid, transparent outside it
		BufferedImage t = perspective(m, 35, 5, 19, 19, 29, 29);
		// Only the bottom-right corner moved, so the top edge keeps its pixels and the block's
		// last pixel (19, 19) lands on (29, 29).
		assertEquals(img.getRGB(10, 10), t.getRGB(10, 10));
		assertEquals(img.getRGB(19, 10), t.getRGB(19, 10));
		assertEquals(img.getRGB(19, 19), t.getRGB(29, 29));
		assertNotEquals(0, t.getRGB(27, 27) >>> 24);
		assertEquals(0, t.getRGB(27, 12) >>> 24);

		// corner 0 moved in from a picture that fills the canvas: the far corners keep their pixels
		for (int y = 0; y < 40; y++) for (int x = 0; x < 40; x++) img.setRGB(x, y, 0xff000000 | x * 6 << 8 | y * 6);
		UI.canvas(img);
		BufferedImage c = perspective(m, 1, 1, 0, 0, 8, 6);
		for (int[] p : new int[][] { { 39, 39 }, { 39, 0 }, { 0, 39 } }) assertEquals(img.getRGB(p[0], p[1]), c.getRGB(p[0], p[1]));
	}

	@Test
	void transformShapesFollowThePointerAtTwoHundredPercent() throws Exception {
		MainPanel m = UI.app();
		BufferedImage img = UI.image(40, 40, 0);
		for (int y = 10; y < 20; y++) for (int x = 10; x < 20; x++) img.setRGB(x, y, 0xff000000 | x * 10 << 8 | y * 10);
		// the first pixel found is also the rightmost: the cut keeps it
		img.setRGB(20, 9, 0xffffffff);
		for (String name : new String[] { NAME.PERSPECTIVE, NAME.FREETRANCEFORM, NAME.ROTATE }) {
			UI.canvas(img);
			UI.run(() -> m.wNavigator.fScale.setText("200"));
			UI.menu(NAME.EDIT, NAME.TRANCEFORM, name);
			// a drag of 20 screen pixels inside the shape (rotate moves with the right button) moves it 10
			int button = name.equals(NAME.ROTATE) ? 3 : 1;
			UI.run(() -> {
				// At 200%, screen x 30 to 50 at y 30 is image (15, 15) to (25, 15), inside the
				// block. The modifiers come from the chosen button.
				for (int[] e : new int[][] { { MouseEvent.MOUSE_PRESSED, 30 }, { MouseEvent.MOUSE_DRAGGED, 50 }, { MouseEvent.MOUSE_RELEASED, 50 } })
					m.canvas.paintPanel.dispatchEvent(new MouseEvent(m.canvas.paintPanel, e[0], 0, java.awt.event.InputEvent.getMaskForButton(button), e[1], 30, 1, false, button));
			});
			// The applying press at screen (70, 70) falls at image (35, 35), outside the shape.
			SwingUtilities.invokeLater(() -> UI.mouse(m.canvas.paintPanel, MouseEvent.MOUSE_PRESSED, 70, 70));
			UI.answer("OptionPane.yesButtonText");
			assertTrue(UI.until(() -> !m.wTool.perspective && !m.wTool.scale && !m.wTool.rotate));
			// A shift of 10 puts source pixel (10, 10) at (20, 10) and the white pixel from (20,
			// 9) at (30, 9).
			assertEquals(img.getRGB(10, 10), UI.layer().getImage().getRGB(20, 10), name);
			assertEquals(0xffffffff, UI.layer().getImage().getRGB(30, 9), name);
		}
	}
}
