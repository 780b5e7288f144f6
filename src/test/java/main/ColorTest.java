package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;

import constant.NAME;
import window.PaletteWindow;

class ColorTest {

	@Test
	void swatchOpensPaletteOkSetsColourCancelKeepsIt() throws Exception {
		MainPanel m = UI.app();
		UI.run(() -> m.wColor.setSliderVal(200, 100, 50));
		PaletteWindow p = m.wColor.lColor.paletteWindow;
		UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
		assertTrue(p.isVisible());
		assertEquals("200", p.fR.getText());
		assertEquals("50", p.fB.getText());
		UI.run(() -> { p.fR.setText("10"); p.fG.setText("20"); p.fB.setText("30"); });
		UI.click(p, NAME.OK);
		assertFalse(p.isVisible());
		assertEquals(new Color(10, 20, 30), m.wColor.getColor(255));
		// opening and pressing OK at once leaves the colour as it was
		for (int i = 0; i < 2; i++) {
			UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
			UI.click(p, NAME.OK);
		}
		assertEquals(new Color(10, 20, 30), m.wColor.getColor(255));

		UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
		UI.run(() -> p.fR.setText("250"));
		UI.click(p, NAME.CANCEL);
		assertEquals(new Color(10, 20, 30), m.wColor.getColor(255));

		// red typed as 254 puts the slider where it reads 254, and a low slider value stays put
		UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
		JSlider rh = UI.on(() -> UI.all(p, JSlider.class).stream().filter(s -> s.getOrientation() == JSlider.VERTICAL).findFirst().get());
		UI.run(() -> p.fR.setText("254"));
		assertEquals(254, rh.getValue() * 255 / 360);
		UI.run(() -> { rh.setValueIsAdjusting(true); rh.setValue(2); rh.setValueIsAdjusting(false); });
		assertEquals(2, rh.getValue());
		UI.click(p, NAME.CANCEL);

		// in HSV mode too, after the first OK the colour stays put
		UI.run(() -> m.wColor.setSliderVal(200, 100, 50));
		UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
		UI.run(() -> p.rHSV.doClick());
		UI.click(p, NAME.OK);
		Color hsv = m.wColor.getColor(255);
		for (int i = 0; i < 3; i++) {
			UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
			UI.click(p, NAME.OK);
			assertEquals(hsv, m.wColor.getColor(255));
		}
		// a hue of 300 is kept when V is typed
		UI.run(() -> m.wColor.setSliderVal(255, 102, 255));
		UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
		UI.run(() -> p.fV.setText("40"));
		assertEquals("300", p.fH.getText());
		UI.click(p, NAME.OK);
		assertEquals(new Color(102, 41, 102), m.wColor.getColor(255));
		// a typed colour keeps its rounded hue
		UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
		UI.run(() -> p.fRGB.setText("ff0080"));
		assertEquals("330", p.fH.getText());
		UI.click(p, NAME.OK);
		assertEquals(new Color(255, 0, 128), m.wColor.getColor(255));
		// so does a colour set with the sliders
		UI.run(() -> m.wColor.setSliderVal(0, 128, 255));
		UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
		UI.click(p, NAME.OK);
		assertEquals(new Color(0, 128, 255), m.wColor.getColor(255));
		// with the hue field emptied, moving the slider fills it again
		UI.run(() -> UI.mouse(m.wColor.lColor, MouseEvent.MOUSE_CLICKED, 5, 5));
		UI.run(() -> { p.fH.setText(""); rh.setValue(100); });
		assertEquals("100", p.fH.getText());
		UI.click(p, NAME.CANCEL);
	}

	@Test
	void windowMenuHidesColourAndLayerMovesUp() throws Exception {
		MainPanel m = UI.app();
		int y = UI.on(() -> m.wLayer.getY());
		UI.menu(NAME.WINDOW, NAME.COLOR);
		assertFalse(m.wColor.isVisible());
		assertEquals(y - m.wColor.getHeight(), UI.on(() -> m.wLayer.getY()));
		UI.menu(NAME.WINDOW, NAME.COLOR);
		assertTrue(m.wColor.isVisible());
		assertEquals(y, UI.on(() -> m.wLayer.getY()));
	}

	@Test
	void colourPickerTakesPointOrAveragedColour() throws Exception {
		MainPanel m = UI.app();
		java.awt.image.BufferedImage img = UI.image(20, 20, 0xff00c800);
		img.setRGB(11, 10, 0xff000000);
		UI.canvas(img);
		UI.tool(5);
		// dragged off the canvas, the point sample takes the nearest edge pixel
		UI.drag(5, 5, 30, 30);
		assertEquals(new Color(0, 200, 0), m.wColor.getColor(255));
		UI.run(() -> m.wTool.tSpoit.changeMode(1));
		UI.drag(10, 10);
		assertTrue(m.wColor.getG() < 200 && m.wColor.getG() > 150, "" + m.wColor.getG());
	}
}
