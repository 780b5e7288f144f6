/*
 * Crops every layer to the bounding box found from the current mask, records the change for undo,
 * and resizes the canvas to match. Nothing happens without a mask. The order matters: the layer
 * list is copied before and after cropping, and the canvas is resized only after the history entry
 * is made.
 */
package menu.image;

import constant.NAME;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import main.IDP;
import main.MainPanel;

import menu.edit.MyMenuItem;

import window.layer.LayerItem;

public class Trimming extends MyMenuItem {

	public Trimming(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		// Setting Menu
		JMenuItem mTrimming = new JMenuItem(NAME.TRIMMING);

		mTrimming.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				trimming();
			}
		});

		menu.add(mTrimming);

	}

	private void trimming() {

		BufferedImage maskImage = IDP.getMaskImage();
		if (maskImage == null) {
			return;
		}

		int oldWidth = main.canvas.getCanvasWidth();
		int oldHeight = main.canvas.getCanvasHeight();
		// trm holds x start, x end, y start and y end; for example {10, 109, 20, 69} gives a 100
		// by 50 result.
		int trm[] = IDP.getTrimmingPoint(oldWidth, oldHeight);

		// The bounds are inclusive, hence the +1.
		int width = trm[1] - trm[0] + 1;
		int height = trm[3] - trm[2] + 1;

		// Taken before any layer is cropped so the history holds the uncropped state.
		LinkedList<LayerItem> oldLayerList = main.wLayer.layerList.getAllLayerData();

		for (int i = 0; i < main.wLayer.layerList.getLayerListSize(); i++) {
			LayerItem item = main.wLayer.layerList.getLayerItem(i);
			IDP.trimmingLayer(item, trm, width, height);
		}
		// The mask is dropped once all layers are cropped.
		IDP.setMask(null);

		LinkedList<LayerItem> newLayerList = main.wLayer.layerList.getAllLayerData();

		main.mHistory.hittoryTrimmingImage(oldWidth, oldHeight, width, height, oldLayerList, newLayerList);

		// The canvas is resized only after the history entry is made, so that entry holds both the
		// old and the new size.
		main.canvas.paintPanel.reSize(width, height);
		main.canvas.paintPanel.scalePanel();
		main.canvas.paintPanel.repaint_New();
	}

}
