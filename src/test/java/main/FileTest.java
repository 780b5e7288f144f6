/*
 * Exercises the file menu from end to end: a new canvas from typed or clipboard sizes, opening
 * images as a canvas or as an extra layer, saving as PNG or JPEG, the questions asked on exit, and
 * the file-type check. Menu actions that open a modal chooser or dialog go through UI.menuLater so
 * the test can reach the window with UI.dialog. choose then fills in the chooser and approves it
 * on the event thread. Results are checked through canvas size, layer count, pixels, files written
 * to temporary directories and the history change flag.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;

import constant.NAME;

class FileTest {

	/** Picks the file (and the filter with this description, if given) in the showing chooser. */
	static void choose(File file, String filter) throws Exception {
		JFileChooser fc = UI.find(UI.dialog(), JFileChooser.class, null);
		UI.run(() -> {
			// Filters are matched by description, and the last match wins; a null filter keeps the
			// chooser's current one.
			if (filter != null) for (FileFilter f : fc.getChoosableFileFilters()) if (f.getDescription().equals(filter)) fc.setFileFilter(f);
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}

	@Test
	void newCanvasTakesTypedOrClipboardSize() throws Exception {
		MainPanel m = UI.app();
		UI.closeCanvas();
		UI.menu(NAME.FILE, NAME.NEW);
		JInternalFrame f = UI.frame(NAME.NEW);
		// an emptied width opens no canvas
		UI.run(() -> { UI.all(f, JTextField.class).get(0).setText(""); UI.all(f, JTextField.class).get(1).setText("200"); });
		UI.click(f, NAME.OK);
		assertFalse(m.canvas.isVisible());
		UI.menu(NAME.FILE, NAME.NEW);
		UI.run(() -> { UI.all(f, JTextField.class).get(0).setText("64"); UI.all(f, JTextField.class).get(1).setText("48"); });
		UI.click(f, NAME.OK);
		assertTrue(m.canvas.isVisible());
		assertEquals(64, m.canvas.getCanvasWidth());
		assertEquals(48, m.canvas.getCanvasHeight());
		assertEquals(1, UI.layers());
		// A new canvas has one layer, and that layer is fully transparent.
		assertEquals(0, UI.layer().getImage().getRGB(3, 3));

		UI.closeCanvas();
		// With an image on the clipboard, the New frame starts with the image's 33x22 size.
		IDP.setClipboardImage(UI.image(33, 22, 0xff000000));
		UI.menu(NAME.FILE, NAME.NEW);
		assertEquals("33", UI.all(f, JTextField.class).get(0).getText());
		assertEquals("22", UI.all(f, JTextField.class).get(1).getText());
		UI.click(f, NAME.CANCEL);
	}

	@Test
	void openFirstImageAsCanvasThenAsLayerWithPreview() throws Exception {
		MainPanel m = UI.app();
		File dir = Files.createTempDirectory("open").toFile();
		File a = new File(dir, "a.png"), b = new File(dir, "b.png");
		ImageIO.write(UI.image(30, 20, 0xffff0000), "png", a);
		ImageIO.write(UI.image(10, 10, 0xff0000ff), "png", b);
		UI.closeCanvas();

		UI.menuLater(NAME.FILE, NAME.OPEN);
		JFileChooser fc = UI.find(UI.dialog(), JFileChooser.class, null);
		assertEquals(NAME.ALLFORMATS, fc.getFileFilter().getDescription());
		UI.run(() -> fc.setSelectedFile(a));
		javax.swing.JComponent p = fc.getAccessory();
		// The accessory's centre pixel is red, which shows the selected file was read and drawn.
		BufferedImage shot = UI.shot(p, p.getWidth(), p.getHeight());
		assertEquals(0xffff0000, shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 2));
		UI.run(() -> fc.approveSelection());
		assertTrue(UI.until(() -> m.canvas.isVisible()));
		assertEquals(30, m.canvas.getCanvasWidth());

		UI.menuLater(NAME.FILE, NAME.OPEN);
		// With a canvas already open, the second file is added as a layer, and the canvas keeps
		// the first image's width of 30.
		choose(b, null);
		assertTrue(UI.until(() -> m.wLayer.layerList.getLayerListSize() == 2));
		assertEquals(30, m.canvas.getCanvasWidth());
		assertEquals(0xff0000ff, UI.layer().getImage().getRGB(5, 5));
	}

	@Test
	void saveWritesPngOrJpegOnWhiteAndClearsTheChange() throws Exception {
		MainPanel m = UI.app();
		BufferedImage img = UI.image(10, 10, 0xff00ff00);
		img.setRGB(0, 0, 0);
		UI.canvas(img);
		// Invert turns 0xff00ff00 into 0xffff00ff with alpha kept, and the saved PNG must show
		// that value at (5, 5).
		UI.menu(NAME.IMAGE, NAME.INVERT);
		File dir = Files.createTempDirectory("save").toFile();

		UI.menuLater(NAME.FILE, NAME.SAVE);
		// A name without an extension plus the PNG filter yields out.png, and a successful save
		// clears the change flag.
		choose(new File(dir, "out"), "PNG");
		File png = new File(dir, "out.png");
		assertTrue(UI.until(() -> png.length() > 0));
		assertEquals(0xffff00ff, ImageIO.read(png).getRGB(5, 5));
		assertFalse(m.mHistory.change);

		UI.menuLater(NAME.FILE, NAME.SAVE);
		choose(new File(dir, "out.jpeg"), "JPEG");
		File jpeg = new File(dir, "out.jpeg");
		assertTrue(UI.until(() -> jpeg.length() > 0));
		assertTrue((ImageIO.read(jpeg).getRGB(0, 0) & 0xff) > 200, "transparent comes out white");

		// a write that fails is shown and leaves the change unsaved
		UI.menu(NAME.IMAGE, NAME.INVERT);
		UI.menuLater(NAME.FILE, NAME.SAVE);
		// A file inside a missing directory cannot be written, so a one-button message appears and
		// the flag stays set from the second Invert.
		choose(new File(dir, "missing/out"), "PNG");
		Window error = UI.dialog();
		assertEquals(1, UI.all(error, JButton.class).size());
		UI.run(() -> UI.all(error, JButton.class).get(0).doClick());
		assertTrue(m.mHistory.change);
	}

	@Test
	void exitAsksToSaveOnlyAfterAChange() throws Exception {
		MainPanel m = UI.app();
		UI.canvas(UI.image(4, 4, 0xff000000));
		UI.menu(NAME.IMAGE, NAME.INVERT);
		UI.menuLater(NAME.FILE, NAME.EXIT);
		Window d = UI.dialog();
		// After a change, the exit question has three buttons, and Cancel keeps the app open.
		assertEquals(3, UI.all(d, JButton.class).size());
		UI.answer("OptionPane.cancelButtonText");
		// With the flag cleared, the question has two buttons, and No leaves the main frame
		// showing.
		m.mHistory.change = false;
		UI.menuLater(NAME.FILE, NAME.EXIT);
		Window sure = UI.dialog();
		assertEquals(2, UI.all(sure, JButton.class).size());
		UI.answer("OptionPane.noButtonText");
		assertTrue(UI.until(() -> !sure.isShowing()));
		assertTrue(m.frame.isShowing());
		// closing the question with its close box is no answer either
		UI.menuLater(NAME.FILE, NAME.EXIT);
		Window closed = UI.dialog();
		UI.run(() -> closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		assertTrue(UI.until(() -> !closed.isShowing()));
		assertTrue(m.frame.isShowing());
	}

	@Test
	void fileTypeCheckTakesTheLastExtensionInOneCase() throws Exception {
		MainPanel m = UI.app();
		// Only the part after the last dot counts, and it must be all lower or all upper case. So
		// a.Png fails, and gif is not an accepted type.
		assertTrue(m.chackFileType("a.b.png"));
		assertTrue(m.chackFileType("A.JPG"));
		assertFalse(m.chackFileType("a.Png"));
		assertFalse(m.chackFileType("a.gif"));
	}
}
