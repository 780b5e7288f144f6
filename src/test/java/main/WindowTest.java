/*
 * Checks the Layer window's buttons, visibility check boxes and channel tabs, the Window menu's
 * workspace and look-and-feel items, the preview and maximum-calculation settings, and the integer
 * document filter. Canvas results are read by painting the canvas panel with UI.shot, so hidden
 * layers and channels show as drawn. The settings case rewrites setup/calculation.txt, so it keeps
 * the old bytes and writes them back in finally.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;

import org.junit.jupiter.api.Test;

import constant.NAME;
import text.IntegerDocumentFilter;

class WindowTest {

	static int canvasPixel(int x, int y) throws Exception {
		// Paints a 20 x 20 shot of the canvas panel and reads one ARGB pixel of what is drawn.
		return UI.shot(UI.m.canvas.paintPanel, 20, 20).getRGB(x, y);
	}

	/** Clicks row n of the check box column beside a layer or channel list. */
	static void check(javax.swing.JScrollPane list, int n) throws Exception {
		// The scroll pane's row header holds the check boxes. Rows are taken to be 24 pixels high,
		// so a release at y = 24 * n + 5 lands in row n; for example, row 2 is at y 53.
		UI.run(() -> UI.mouse((JList<?>) list.getRowHeader().getView(), MouseEvent.MOUSE_RELEASED, 5, 24 * n + 5));
	}

	@Test
	void layerButtonsVisibilityAndChannelTabs() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(20, 20, 0xff4080c0));
		UI.click(m.wLayer, NAME.CREATEANEWLAYER);
		UI.click(m.wLayer, NAME.DUPLICATELATER);
		// A new layer plus a duplicate gives three layers; deleting one and merging down leaves
		// one.
		assertEquals(3, UI.layers());
		UI.click(m.wLayer, NAME.DELETELAYER);
		UI.click(m.wLayer, NAME.MARGETOTHEBOTTOMLAYER);
		assertEquals(1, UI.layers());
		assertEquals(0xff4080c0, canvasPixel(5, 5));
		// Unchecking the only layer hides it and changes the drawn pixel; the second click shows
		// it again.
		check(m.wLayer.layerList, 0);
		assertNotEquals(0xff4080c0, canvasPixel(5, 5));
		check(m.wLayer.layerList, 0);

		// Tab 1 lists the RGB channels. Unchecking rows 2 and 3 turns isCh2 off and changes the
		// drawn pixel, and clicking both again restores it.
		UI.run(() -> m.wLayer.tLayerPane.setSelectedIndex(1));
		check(m.wLayer.RGBChanel, 2);
		check(m.wLayer.RGBChanel, 3);
		assertFalse(m.wLayer.getChanel().isCh2());
		assertNotEquals(0xff4080c0, canvasPixel(5, 5));
		check(m.wLayer.RGBChanel, 2);
		check(m.wLayer.RGBChanel, 3);
		assertEquals(0xff4080c0, canvasPixel(5, 5));
		UI.run(() -> m.wLayer.tLayerPane.setSelectedIndex(2));
		// Tab 2 switches the channel type to 2, the HSV list that is used below.
		assertEquals(2, m.wLayer.getChanel().getChnelType());
		// with hue off a grey pixel keeps its value
		UI.canvas(UI.image(20, 20, 0xff808080));
		check(m.wLayer.HSVChanel, 1);
		assertEquals(0xff808080, canvasPixel(5, 5));
		check(m.wLayer.HSVChanel, 1);
		UI.run(() -> m.wLayer.tLayerPane.setSelectedIndex(0));

		// merging onto an opened grey image keeps the colour
		UI.canvas(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_BYTE_GRAY));
		UI.run(() -> m.wLayer.layerList.addLayer("green", 0, UI.image(20, 20, 0xff008000)));
		UI.click(m.wLayer, NAME.MARGETOTHEBOTTOMLAYER);
		assertEquals(0xff008000, UI.layer().getImage().getRGB(5, 5));
	}

	@Test
	void windowMenuDefaultWorkspaceAndLookAndFeel() throws Exception {
		MainPanel m = UI.app();
		JInternalFrame[] windows = { m.wTool, m.wNavigator, m.wColor, m.wLayer };
		String[] names = { NAME.TOOLS, NAME.NAVIGATOR, NAME.COLOR, NAME.LAYER };
		for (int i = 0; i < 4; i++) {
			UI.menu(NAME.WINDOW, names[i]);
			// The windows start shown, so one click on each Window menu item hides it.
			assertFalse(windows[i].isVisible(), names[i]);
		}
		// Default shows all four windows again and marks their menu items as selected.
		UI.menu(NAME.WINDOW, NAME.DEFAULT);
		for (JInternalFrame w : windows) assertTrue(w.isVisible());
		assertTrue(UI.item(NAME.WINDOW, NAME.COLOR).isSelected());

		UI.menu(NAME.WINDOW, "Metal");
		assertEquals("Metal", UIManager.getLookAndFeel().getName());
		assertTrue(UI.item(NAME.WINDOW, "Metal").isSelected());
		assertFalse(UI.item(NAME.WINDOW, "Nimbus").isSelected());
		UI.menu(NAME.WINDOW, "Nimbus");
		assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		// These two asserts depend on which look-and-feels the running platform offers.
		assertFalse(UI.item(NAME.WINDOW, "Windows").isEnabled());
		assertTrue(UI.item(NAME.WINDOW, "GTK").isEnabled());
	}

	@Test
	void previewToggleAndMaximumCalculation() throws Exception {
		MainPanel m = UI.app();
		for (boolean preview : new boolean[] { false, true }) {
			UI.canvas(UI.image(8, 8, 0xff806040));
			UI.run(() -> m.mcbPreview.setSelected(preview));
			UI.menu(NAME.IMAGE, NAME.COLORBALANCE, "RGB");
			JInternalFrame f = UI.frame(NAME.COLORBALANCE);
			UI.run(() -> {
				JSlider s = UI.all(f, JSlider.class).get(0);
				// setValueIsAdjusting(true) marks the move as still in progress. The layer changes
				// only when the preview menu check box is on.
				s.setValueIsAdjusting(true);
				s.setValue(s.getValue() == s.getMaximum() ? s.getMinimum() : s.getMaximum());
			});
			assertEquals(preview, UI.layer().getImage().getRGB(2, 2) != 0xff806040, "preview " + preview);
			UI.click(f, NAME.CANCEL);
		}

		File f = new File("setup/calculation.txt");
		byte[] kept = Files.readAllBytes(f.toPath());
		try {
			// Setting the dialog's slider to 500 and pressing OK must update the setup value and
			// write "500" to the file.
			UI.menu(NAME.SETUP, NAME.MAXIMUMCALCULATION);
			JInternalFrame d = UI.frame(NAME.MAXIMUMCALCULATION);
			UI.run(() -> UI.all(d, JSlider.class).get(0).setValue(500));
			UI.click(d, NAME.OK);
			assertEquals(500, m.setup.getMaxmumCalculation());
			assertEquals("500", Files.readString(f.toPath()));
		} finally {
			Files.write(f.toPath(), kept);
		}
	}

	@Test
	void integerFieldsTakeDigitsAndOneLeadingMinusOnly() {
		JTextField f = new JTextField();
		((AbstractDocument) f.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0, 255));
		f.setText("120");
		// A non-digit is refused, so the text stays "120".
		f.replaceSelection("x");
		assertEquals("120", f.getText());
		f.setText("-5");
		assertEquals("120", f.getText());
		f.setText("999");
		assertEquals("999", f.getText(), "the range is the caller's to clamp");
		// Empty text is allowed, so a field can be cleared before typing.
		f.setText("");
		assertEquals("", f.getText());
		JTextField s = new JTextField();
		((AbstractDocument) s.getDocument()).setDocumentFilter(new IntegerDocumentFilter(-1000, 1000));
		s.setText("-12");
		assertEquals("-12", s.getText());
		s.setCaretPosition(1);
		// A second minus after the first character is refused, so the text stays "-12".
		s.replaceSelection("-");
		assertEquals("-12", s.getText());
	}
}
