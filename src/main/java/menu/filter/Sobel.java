/*
 * Adds a Sobel submenu with X and Y entries to the given menu, and each entry applies the matching
 * IDP Sobel operation to the selected layer's image. Both handlers do nothing when the selected
 * index is -1. Otherwise they save the current image, set the IDP result on the layer, pass the
 * index with the before and after images to main.mHistory, and repaint the canvas.
 */
package menu.filter;

import constant.NAME;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import main.IDP;
import main.MainPanel;

import menu.edit.MyMenuItem;

import window.layer.LayerItem;
import window.layer.LayerList;

public class Sobel extends MyMenuItem{

	public Sobel(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		// Sobel
		JMenu mSobel = new JMenu(NAME.SOBEL);
		// X
		JMenuItem sX = new JMenuItem("X");
		mSobel.add(sX);
		// Y
		JMenuItem sY = new JMenuItem("Y");
		mSobel.add(sY);

		// Each entry only delegates, and each run reads the layer's current image, so choosing X
		// and then Y applies Y to the image already filtered by X.
		sX.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sobel_X();
			}
		});
		sY.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sobel_Y();
			}
		});
		menu.add(mSobel);
	}

	private void sobel_X() {
		LayerList lList = main.wLayer.layerList;
		final int sIndex = lList.getSelectedLayerIndex();
		if(sIndex == -1) return;
		LayerItem lItem = lList.getLayerItem(sIndex);
		BufferedImage bfImage = lItem.getImage();
		BufferedImage afImage = IDP.sobel_X(lItem);
		lItem.setImage(afImage);
		main.mHistory.hittoryChangeImage(sIndex, bfImage, afImage);
		main.canvas.paintPanel.repaint_New();
	}

	private void sobel_Y() {
		LayerList lList = main.wLayer.layerList;
		final int sIndex = lList.getSelectedLayerIndex();
		if(sIndex == -1) return;
		LayerItem lItem = lList.getLayerItem(sIndex);
		BufferedImage bfImage = lItem.getImage();
		BufferedImage afImage = IDP.sobel_Y(lItem);
		lItem.setImage(afImage);
		main.mHistory.hittoryChangeImage(sIndex, bfImage, afImage);
		main.canvas.paintPanel.repaint_New();
	}

}
