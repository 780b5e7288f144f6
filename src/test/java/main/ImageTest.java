/*
 * Exercises the Image menu: canvas size, trimming to a rectangle selection, the slider dialogs
 * with live preview, and the one-click colour actions. Each dialog runs twice, once ending in
 * Cancel and once in OK. Every run starts on a fresh 8 x 8 canvas with the history's change flag
 * cleared, so the flag shows whether that button alone recorded a step.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JInternalFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import constant.NAME;

class ImageTest {

	@Test
	void canvasSizeAndTrimmingToTheSelection() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(40, 40, 0xff808080));
		UI.menu(NAME.IMAGE, NAME.CANVASSIZE);
		JInternalFrame f = UI.frame(NAME.CANVASSIZE);
		// Fields 0 and 1 of the dialog are used as width and height, giving the 30 x 25 checked
		// below.
		UI.run(() -> { UI.all(f, JTextField.class).get(0).setText("30"); UI.all(f, JTextField.class).get(1).setText("25"); });
		UI.click(f, NAME.OK);
		assertEquals(30, m.canvas.getCanvasWidth());
		assertEquals(25, m.canvas.getCanvasHeight());

		UI.tool(1);
		// The drag from (2, 3) to (12, 10) makes a 10 x 7 selection. Trimming turns it into the
		// new canvas and layer size and removes the selection.
		UI.drag(2, 3, 12, 10);
		UI.menu(NAME.IMAGE, NAME.TRIMMING);
		assertEquals(10, m.canvas.getCanvasWidth());
		assertEquals(7, m.canvas.getCanvasHeight());
		assertEquals(10, UI.layer().getImage().getWidth());
		assertNull(IDP.getMaskImage());
	}

	@Test
	void sliderDialogsPreviewThenCancelRestoresAndOkKeeps() throws Exception {
		MainPanel m = UI.app();
		String[][] dialogs = { { NAME.COLORBALANCE, "RGB" }, { NAME.COLORBALANCE, "HSV" },
				{ NAME.BRIGHTNESS + "・" + NAME.CONTRAST }, { NAME.THRESHOLD2 } };
		for (String[] d : dialogs) {
			String title = d[0];
			for (String button : new String[] { NAME.CANCEL, NAME.OK }) {
				UI.canvas(UI.image(8, 8, 0xff806040));
				m.mHistory.change = false;
				if (d.length > 1) UI.menu(NAME.IMAGE, d[0], d[1]); else UI.menu(NAME.IMAGE, d[0]);
				JInternalFrame f = UI.frame(title);
				UI.run(() -> {
					// The HSV balance dialog uses its slider 2, the others their slider 0. The
					// value goes to whichever end it is not already at, so the preview has
					// something to change.
					JSlider s = UI.all(f, JSlider.class).get(d.length > 1 && d[1].equals("HSV") ? 2 : 0);
					s.setValue(s.getValue() == s.getMaximum() ? s.getMinimum() : s.getMaximum());
				});
				// The pixel must already differ before any button is pressed, because moving the
				// slider alone previews into the layer.
				assertNotEquals(0xff806040, UI.layer().getImage().getRGB(2, 2), title + " preview");
				UI.click(f, button);
				assertFalse(f.isVisible());
				// Cancel must restore 0xff806040 exactly, while OK must keep the changed pixel.
				assertEquals(button.equals(NAME.CANCEL), UI.layer().getImage().getRGB(2, 2) == 0xff806040, title + button);
				assertEquals(button.equals(NAME.OK), m.mHistory.change, title + button);
			}
		}
		// OK with no slider moved, after a cancelled preview, records the layer as it is
		String bc = NAME.BRIGHTNESS + "・" + NAME.CONTRAST;
		UI.canvas(UI.image(8, 8, 0xff806040));
		UI.menu(NAME.IMAGE, bc);
		JInternalFrame f = UI.frame(bc);
		UI.run(() -> UI.all(f, JSlider.class).get(0).setValue(100));
		UI.click(f, NAME.CANCEL);
		UI.menu(NAME.IMAGE, bc);
		UI.click(f, NAME.OK);
		// Undo then redo replays the recorded step. The pixel must still be the original colour,
		// showing that OK stored the unchanged layer and not the cancelled preview.
		UI.menu(NAME.EDIT, NAME.BACKWARD);
		UI.menu(NAME.EDIT, NAME.FORWARD);
		assertEquals(0xff806040, UI.layer().getImage().getRGB(2, 2));
	}

	@Test
	void monochromeSepiaAndInvert() throws Exception {
		UI.canvas(UI.image(4, 4, 0xff806040));
		UI.menu(NAME.IMAGE, NAME.MONOCRO);
		int c = UI.layer().getImage().getRGB(1, 1);
		// Monochrome means the red, green and blue bytes are all equal.
		assertTrue((c & 0xff) == (c >> 8 & 0xff) && (c & 0xff) == (c >> 16 & 0xff));
		UI.canvas(UI.image(4, 4, 0xff806040));
		UI.menu(NAME.IMAGE, NAME.SEPIA);
		c = UI.layer().getImage().getRGB(1, 1);
		// Sepia must leave red above blue.
		assertTrue((c >> 16 & 0xff) > (c & 0xff), Integer.toHexString(c));
		UI.menu(NAME.IMAGE, NAME.INVERT);
		// Invert flips every RGB bit of the sepia colour; alpha is masked off on both sides.
		assertEquals(~c & 0xffffff, UI.layer().getImage().getRGB(1, 1) & 0xffffff);
	}
}
