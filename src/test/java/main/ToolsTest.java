/*
 * Drives the canvas tools with synthetic mouse and key events. It checks the selected layer's
 * pixels and draw offset, the navigator scale, and the painted output. Tools are picked by Tool
 * window index and tool-bar toggles. The arrow keys step a tool's mode, so each test steps back at
 * its end to leave the mode for the next. Brush colour is set through the Color window's sliders.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

import window.layer.LayerItem;

class ToolsTest {

	/**
	 * Alternating columns of two colours, which gives tools a textured area to work on.
	 */
	static BufferedImage stripes() {
		BufferedImage img = UI.image(40, 40, 0xff404040);
		for (int y = 0; y < 40; y++) for (int x = 0; x < 40; x += 2) img.setRGB(x, y, 0xffc08040);
		return img;
	}

	@Test
	void moveByDragArrowKeyAndPopupFields() throws Exception {
		MainPanel m = UI.app();
		LayerItem item = UI.canvas(UI.image(20, 20, 0xff000000));
		UI.tool(0);
		// A drag from (5, 5) to (8, 9) at 100 % moves the layer by 3 and 4.
		UI.drag(5, 5, 8, 9);
		assertEquals(3, item.drawX);
		assertEquals(4, item.drawY);
		// The right arrow nudges the move tool's layer by one pixel.
		UI.key(KeyEvent.VK_RIGHT);
		assertEquals(4, item.drawX);
		UI.rightPress(5, 5);
		JPopupMenu popup = UI.popup();
		// Typing into the popup's first field sets drawX directly.
		UI.run(() -> UI.all(popup, JTextField.class).get(0).setText("12"));
		assertEquals(12, item.drawX);
		UI.run(() -> popup.setVisible(false));

		// at 200 % a slow drag of 40 screen pixels moves the layer 20 canvas pixels
		UI.run(() -> m.wNavigator.fScale.setText("200"));
		int[] path = new int[82];
		// Builds 41 points from x 10 to 50 along y 10, one pixel apart. That is 40 screen pixels,
		// or 20 canvas pixels at 200 %, so drawX goes from 12 to 32.
		for (int i = 0; i < 41; i++) { path[2 * i] = 10 + i; path[2 * i + 1] = 10; }
		UI.drag(path);
		assertEquals(32, item.drawX);
	}

	@Test
	void brushNormalAddAndSubtract() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(40, 40, 0xff404040));
		UI.run(() -> m.wColor.setSliderVal(255, 0, 0));
		UI.tool(3);
		UI.barToggle(0);
		// Toggle 0 is the plain brush. The stroke along y 5 turns (10, 5) pure red and leaves row
		// 30 untouched.
		UI.drag(5, 5, 15, 5);
		assertEquals(0xffff0000, UI.layer().getImage().getRGB(10, 5));
		assertEquals(0xff404040, UI.layer().getImage().getRGB(10, 30));
		UI.run(() -> m.wColor.setSliderVal(0, 0, 32));
		// One DOWN step gives the add mode, so blue 0x40 + 0x20 = 0x60.
		UI.key(KeyEvent.VK_DOWN);
		UI.drag(10, 20);
		assertEquals(0xff404060, UI.layer().getImage().getRGB(10, 20));
		// A second DOWN gives subtract, so blue 0x40 - 0x20 = 0x20.
		UI.key(KeyEvent.VK_DOWN);
		UI.drag(10, 30);
		assertEquals(0xff404020, UI.layer().getImage().getRGB(10, 30));
		// Two more DOWN steps follow, so the mode ends where the other tests expect it.
		UI.key(KeyEvent.VK_DOWN);
		UI.key(KeyEvent.VK_DOWN);
	}

	@Test
	void textureBrushSamplesThenBlends() throws Exception {
		BufferedImage img = UI.image(40, 40, 0xff404040);
		for (int x = 0; x < 40; x += 2) for (int y = 0; y < 10; y++) img.setRGB(x, y, 0xffc08040);
		UI.canvas(img);
		UI.tool(3);
		UI.barToggle(1);
		// With toggle 1 the first stroke, over the striped top rows, is the sampling stroke. After
		// DOWN, the second stroke along row 30 must change (21, 30).
		UI.drag(2, 2, 9, 9, 10, 8);
		UI.key(KeyEvent.VK_DOWN);
		int before = UI.layer().getImage().getRGB(21, 30);
		UI.drag(10, 30, 20, 30, 30, 30);
		assertNotEquals(before, UI.layer().getImage().getRGB(21, 30));
		UI.key(KeyEvent.VK_UP);
		UI.barToggle(0);
	}

	static int[] shot() throws Exception {
		// Paints the canvas panel into a 40 x 40 image and returns its ARGB ints row by row.
		return UI.shot(UI.m.canvas.paintPanel, 40, 40).getRGB(0, 0, 40, 40, null, 0, 40);
	}

	@Test
	void eraserAndEdgeEraserWithPreview() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(stripes());
		// The opaque blue layer at index 0 becomes the selected layer the eraser works on.
		UI.run(() -> m.wLayer.layerList.addLayer("top", 0, UI.image(40, 40, 0xff0000ff)));
		UI.tool(4);
		UI.barToggle(0);
		UI.drag(5, 5, 15, 5);
		// An erased pixel has alpha 0, while row 30, away from the stroke, keeps its blue.
		assertEquals(0, UI.layer().getImage().getRGB(10, 5) >>> 24);
		assertEquals(0xff0000ff, UI.layer().getImage().getRGB(10, 30));

		// the edge eraser's stroke is a layer step even with the eraser's mode on Mask
		UI.key(KeyEvent.VK_DOWN);
		UI.barToggle(1);
		BufferedImage top = UI.layer().getImage();
		// The top layer is made half-transparent blue everywhere before the edge-eraser stroke.
		for (int y = 0; y < 40; y++) for (int x = 0; x < 40; x++) top.setRGB(x, y, 0x800000ff);
		int[] row = top.getRGB(0, 30, 40, 1, null, 0, 40);
		UI.drag(10, 30, 20, 30, 30, 30);
		assertFalse(java.util.Arrays.equals(row, UI.layer().getImage().getRGB(0, 30, 40, 1, null, 0, 40)));
		assertEquals(0x800000ff, UI.layer().getImage().getRGB(5, 25), "beside the stroke the layer keeps its colour");
		HistoryTest.back();
		// Undo must restore row 30 exactly, showing the stroke was recorded as a layer step.
		assertArrayEquals(row, UI.layer().getImage().getRGB(0, 30, 40, 1, null, 0, 40));
		HistoryTest.forward();
		// the preview shows the edge eraser's result under the pointer before a stroke
		UI.run(() -> UI.mouse(m.canvas.paintPanel, MouseEvent.MOUSE_MOVED, 20, 20));
		UI.run(() -> { UI.bar(JCheckBox.class).get(0).setSelected(false); m.canvas.paintPanel.repaint_New(); });
		int[] off = shot();
		UI.run(() -> UI.bar(JCheckBox.class).get(0).setSelected(true));
		int[] on = shot();
		assertFalse(java.util.Arrays.equals(off, on));
		// a corner of the brush's square lies outside its circle and is left as it was
		assertEquals(off[15 * 40 + 15], on[15 * 40 + 15]);
		// Toggle 0 and UP leave the eraser as it was before this test.
		UI.barToggle(0);
		UI.key(KeyEvent.VK_UP);
	}

	@Test
	void zoomToolAndNavigator() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(600, 600, 0xff808080));
		UI.tool(6);
		// A click with the zoom tool raises the scale above 1.
		UI.drag(10, 10);
		assertTrue(m.wNavigator.getScale() > 1);
		UI.run(() -> m.wNavigator.fScale.setText("200"));
		assertEquals(2.0, m.wNavigator.getScale());
		// 200 % of the 600-pixel canvas gives a preferred width of 1200.
		assertEquals(1200, UI.on(() -> m.canvas.paintPanel.getPreferredSize().width));
		// an arrow key or a click on the track moves the slider without a drag: field and canvas follow
		UI.run(() -> UI.all(m.wNavigator, javax.swing.JSlider.class).get(0).setValue(150));
		assertEquals("150", m.wNavigator.fScale.getText());
		// 150 % of 600 gives 900.
		assertEquals(900, UI.on(() -> m.canvas.paintPanel.getPreferredSize().width));
		UI.run(() -> m.wNavigator.fScale.setText("200"));
		UI.run(() -> m.canvas.setViewPosition(0, 0));
		// A press at (140, 140) in the navigator's image must move the view right from (0, 0).
		UI.run(() -> UI.mouse(m.wNavigator.navigatImagePane, MouseEvent.MOUSE_PRESSED, 140, 140));
		assertTrue(UI.on(() -> m.canvas.view.getViewPosition().x) > 0);
	}

	@Test
	void poissonPlainAndTextureBlend() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(30, 30, 0xff2040c0));
		BufferedImage patch = UI.image(30, 30, 0);
		for (int y = 10; y < 20; y++) for (int x = 10; x < 20; x++) patch.setRGB(x, y, 0xffe0e020);
		UI.run(() -> m.wLayer.layerList.addLayer("patch", 0, patch));
		UI.tool(7);
		// Enter runs tool 7 on the patch layer. The selected layer's (15, 15) must no longer be
		// the patch's plain yellow.
		UI.key(KeyEvent.VK_ENTER);
		assertNotEquals(0xffe0e020, UI.layer().getImage().getRGB(15, 15));

		UI.run(() -> m.wLayer.layerList.addLayer("patch", 0, patch));
		// With the tool bar's checkbox 0 set, the result layer reports isBlend. The box is cleared
		// at the end for later tests.
		UI.run(() -> UI.bar(JCheckBox.class).get(0).setSelected(true));
		UI.key(KeyEvent.VK_ENTER);
		assertTrue(UI.layer().isBlend());
		assertNotEquals(0xffe0e020, UI.layer().getImage().getRGB(15, 15));
		UI.run(() -> UI.bar(JCheckBox.class).get(0).setSelected(false));
	}
}
