/*
 * Adds a Sharpen submenu with a 4-direction entry and an 8-direction entry to the given menu, and
 * each entry runs a sharpening pass on the selected layer. Both handlers follow the same steps:
 * read the selected index and stop at -1, keep the layer's current image, store the IDP result in
 * the layer, record the before and after images in main.mHistory under that index, then repaint
 * the canvas.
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

public class Sharpen extends MyMenuItem{

	public Sharpen(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		// Sharpen
		JMenu mSharpen = new JMenu(NAME.SHARPEN);
		// 4dir
		JMenuItem l4Dir = new JMenuItem("4" + NAME.DIR);
		mSharpen.add(l4Dir);
		// 8dir
		JMenuItem l8Dir = new JMenuItem("8" + NAME.DIR);
		mSharpen.add(l8Dir);

		l4Dir.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sharpen_4Dir();
			}

		});
		l8Dir.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sharpen_8Dir();
			}

		});

		menu.add(mSharpen);
	}


	/**
	 * The image is read before setImage, so the history entry gets the image the layer held before
	 * the filter as its first image.
	 */
	private void sharpen_8Dir() {
		LayerList lList = main.wLayer.layerList;
		final int sIndex = lList.getSelectedLayerIndex();
		if(sIndex == -1) return;
		LayerItem lItem = lList.getLayerItem(sIndex);
		BufferedImage bfImage = lItem.getImage();
		// The result is cast to BufferedImage, so a result of any other runtime type would throw
		// ClassCastException here.
		BufferedImage afImage = (BufferedImage) IDP.sharpen8dir(lItem);
		lItem.setImage(afImage);
		main.mHistory.hittoryChangeImage(sIndex, bfImage, afImage);
		main.canvas.paintPanel.repaint_New();
	}

	private void sharpen_4Dir() {
		LayerList lList = main.wLayer.layerList;
		final int sIndex = lList.getSelectedLayerIndex();
		if(sIndex == -1) return;
		LayerItem lItem = lList.getLayerItem(sIndex);
		BufferedImage bfImage = lItem.getImage();
		BufferedImage afImage = (BufferedImage) IDP.sharpen4dir(lItem);
		lItem.setImage(afImage);
		main.mHistory.hittoryChangeImage(sIndex, bfImage, afImage);
		main.canvas.paintPanel.repaint_New();
	}

}
