package main;

import static org.junit.jupiter.api.Assertions.*;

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
		assertEquals(2, UI.layers());
		assertEquals(0xff123456, UI.layer().getImage().getRGB(3, 3));
		UI.tool(1);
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
		assertEquals(0xffff0000, UI.layer().getImage().getRGB(19, 0));
		UI.menu(NAME.EDIT, NAME.TRANCEFORM, NAME.FLIPVERTICAL);
		assertEquals(0xffff0000, UI.layer().getImage().getRGB(19, 59));
		assertEquals(3, UI.layers());

		// the perspective box spans the whole of a layer taller than wide; a press outside it applies
		UI.menu(NAME.EDIT, NAME.TRANCEFORM, NAME.PERSPECTIVE);
		assertTrue(m.wTool.perspective);
		SwingUtilities.invokeLater(() -> UI.mouse(m.canvas.paintPanel, java.awt.event.MouseEvent.MOUSE_PRESSED, 200, 200));
		UI.answer("OptionPane.yesButtonText");
		assertTrue(UI.until(() -> !m.wTool.perspective));
		assertEquals(4, UI.layers());
		assertEquals(0xff00ff00, UI.layer().getImage().getRGB(10, 50));
	}
}
