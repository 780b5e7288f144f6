/*
 * Checks the order of the started application's menu bar, where its windows are placed, and the
 * language switch read from setup/language.txt. The language case rewrites that file. It saves the
 * bytes first, then writes them back and rereads them in finally, so NAME holds what the other
 * tests expect.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import constant.NAME;

class StartTest {

	@Test
	void startShowsMenusAndWindowsInsideTheDesktop() throws Exception {
		MainPanel m = UI.app();
		List<String> menus = UI.on(() -> {
			List<String> l = new ArrayList<>();
			for (int i = 0; i < m.menuBar.getMenuCount(); i++) l.add(m.menuBar.getMenu(i).getText());
			return l;
		});
		assertEquals(List.of(NAME.FILE, NAME.EDIT, NAME.IMAGE, NAME.FILTER, NAME.MASK, NAME.WINDOW, NAME.SETUP), menus);
		for (JInternalFrame f : new JInternalFrame[] { m.wTool, m.wNavigator, m.wColor, m.wLayer }) {
			// Each tool window must be showing and lie wholly inside the desktop's bounds.
			assertTrue(UI.on(() -> f.isShowing() && new java.awt.Rectangle(m.desktop.getSize()).contains(f.getBounds())), f.getTitle());
		}
		// the right-hand windows stack at the right edge: Navigator, Color, Layer
		assertEquals(UI.on(() -> m.wNavigator.getHeight()), UI.on(() -> m.wColor.getY()));
		assertEquals(UI.on(() -> m.wColor.getY() + m.wColor.getHeight()), UI.on(() -> m.wLayer.getY()));
	}

	@Test
	void languageFileChoosesEnglishOrJapanese() throws Exception {
		File f = new File("setup/language.txt");
		byte[] kept = Files.readAllBytes(f.toPath());
		try {
			// NAME.readLanguage rereads the file into NAME's static strings, so each write needs
			// this call before NAME.FILE changes.
			Files.writeString(f.toPath(), "1");
			NAME.readLanguage();
			assertEquals("File", NAME.FILE);
			Files.writeString(f.toPath(), "0");
			NAME.readLanguage();
			assertEquals("ファイル", NAME.FILE);
			Files.writeString(f.toPath(), "1");
			NAME.readLanguage();
			// With the file deleted, reading falls back to Japanese and writes "0" back to the
			// file, as the two asserts below require.
			f.delete();
			NAME.readLanguage();
			assertEquals("ファイル", NAME.FILE);
			assertEquals("0", Files.readString(f.toPath()));
		} finally {
			Files.write(f.toPath(), kept);
			NAME.readLanguage();
		}
	}
}
