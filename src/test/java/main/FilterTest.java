/*
 * Drives the Filter menu through the shared UI helper against small synthetic images, then checks
 * single pixels of the selected layer. Each case opens a fresh canvas with UI.canvas first, so no
 * filter sees an earlier case's output. Dialog filters need a menu click and then OK on the frame
 * with the same title. The sharpen, Laplacian and Sobel items act on the menu click alone.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import javax.swing.JInternalFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import constant.NAME;

class FilterTest {

	/** Dark left half, light right half, one faint speck at (3, 3). */
	static BufferedImage edge() {
		// The boundary at x = 10 makes column 10 the first light pixel, where a blur must land
		// strictly between 0x40 and 0xc0. The speck at (3, 3) differs from its dark neighbours by
		// only 0x10 per channel.
		BufferedImage img = UI.image(20, 20, 0xff404040);
		for (int y = 0; y < 20; y++) for (int x = 10; x < 20; x++) img.setRGB(x, y, 0xffc0c0c0);
		img.setRGB(3, 3, 0xff505050);
		return img;
	}

	static int px(int x, int y) throws Exception {
		// Masks off alpha so that the assertions compare RGB only.
		return UI.layer().getImage().getRGB(x, y) & 0xffffff;
	}

	@Test
	void sliderFiltersApplyOnOk() throws Exception {
		UI.canvas(edge());
		UI.menu(NAME.FILTER, NAME.MEDIAN);
		UI.click(UI.frame(NAME.MEDIAN), NAME.OK);
		// Nearly all of the speck's neighbourhood is 0x404040, so a median replaces the lone
		// 0x505050 pixel with the surrounding value.
		assertEquals(0x404040, px(3, 3));

		BufferedImage b = edge();
		// A second speck in the far corner checks that the filter reaches the last row and column.
		b.setRGB(19, 19, 0xffd0d0d0);
		UI.canvas(b);
		UI.menu(NAME.FILTER, NAME.BILATERAL);
		UI.click(UI.frame(NAME.BILATERAL), NAME.OK);
		assertNotEquals(0x505050, px(3, 3));
		assertNotEquals(0xd0d0d0, px(19, 19), "the last row and column are filtered too");

		for (String blur : new String[] { NAME.BLUR, NAME.GAUSSIANBLUR }) {
			UI.canvas(edge());
			UI.menu(NAME.FILTER, NAME.BLUR, blur);
			UI.click(UI.frame(blur), NAME.OK);
			int g = px(10, 10) & 0xff;
			assertTrue(g > 0x40 && g < 0xc0, blur + " " + g);
		}

		UI.canvas(UI.image(4, 4, 0xff404040));
		UI.menu(NAME.FILTER, NAME.CUSTOM);
		JInternalFrame f = UI.frame(NAME.CUSTOM);
		// Field 12 set to 2 must turn the uniform 0x404040 into 0x808080, which is each channel
		// doubled: 0x40 × 2 = 0x80.
		UI.run(() -> UI.all(f, JTextField.class).get(12).setText("2"));
		UI.click(f, NAME.APPLY);
		UI.click(f, NAME.OK);
		assertEquals(0x808080, px(1, 1));
	}

	@Test
	void oneClickFilters() throws Exception {
		for (String[] path : new String[][] { { NAME.SHARPEN, "4" + NAME.DIR }, { NAME.SHARPEN, "8" + NAME.DIR },
				{ NAME.LAPLACIAN, "4" + NAME.DIR }, { NAME.LAPLACIAN, "8" + NAME.DIR }, { NAME.SOBEL, "X" } }) {
			UI.canvas(edge());
			UI.menu(NAME.FILTER, path[0], path[1]);
			assertNotEquals(edge().getRGB(10, 10) & 0xffffff, px(10, 10), path[0] + path[1]);
		}
		// Sobel Y finds no edge across a vertical line
		UI.canvas(edge());
		UI.menu(NAME.FILTER, NAME.SOBEL, "Y");
		assertEquals(0, px(10, 10));
	}

	@Test
	void filterKeepsPixelsOutsideTheSelection() throws Exception {
		UI.canvas(edge());
		// Tool 1 with a drag makes a rectangular selection, as MaskTest shows. This one covers x
		// 0..5 over the full height, so it includes the speck but not column 10.
		UI.tool(1);
		UI.drag(0, 0, 5, 20);
		UI.menu(NAME.FILTER, NAME.LAPLACIAN, "4" + NAME.DIR);
		// Column 10 lies outside the selection, so it keeps its light value, although
		// oneClickFilters shows the Laplacian changes it when nothing is selected.
		assertEquals(0xc0c0c0, px(10, 10));
		assertNotEquals(0x505050, px(3, 3));
	}
}
