/*
 * Adds a Laplacian submenu with 4- and 8-direction entries. Each entry filters the selected layer
 * at once, with no dialog, records the before and after images in history and repaints the canvas.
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

public class Laplacian extends MyMenuItem {

	public Laplacian(MainPanel main) {
		super(main);
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		JMenu mLaplacian = new JMenu(NAME.LAPLACIAN);
		JMenuItem l4Dir = new JMenuItem("4" + NAME.DIR);
		mLaplacian.add(l4Dir);
		JMenuItem l8Dir = new JMenuItem("8" + NAME.DIR);
		mLaplacian.add(l8Dir);
		l4Dir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				laplacian_4Dir();
			}
		});
		l8Dir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				laplacian_8Dir();
			}
		});
		menu.add(mLaplacian);
	}

	/**
	 * An index of -1 means no layer is selected, so nothing happens. The before image is fetched
	 * before setImage, so history receives the unfiltered image.
	 */
	private void laplacian_8Dir() {
		LayerList lList = main.wLayer.layerList;
		int sIndex = lList.getSelectedLayerIndex();
		if (sIndex == -1)
			return;
		LayerItem lItem = lList.getLayerItem(sIndex);
		BufferedImage bfImage = lItem.getImage();
		BufferedImage afImage = (BufferedImage) IDP.laplacian8dir(lItem);
		lItem.setImage(afImage);
		main.mHistory.hittoryChangeImage(sIndex, bfImage, afImage);
		main.canvas.paintPanel.repaint_New();
	}

	/**
	 * Same steps as the 8-direction version, with IDP.laplacian4dir computing the result.
	 */
	private void laplacian_4Dir() {
		LayerList lList = main.wLayer.layerList;
		int sIndex = lList.getSelectedLayerIndex();
		if (sIndex == -1)
			return;
		LayerItem lItem = lList.getLayerItem(sIndex);
		BufferedImage bfImage = lItem.getImage();
		BufferedImage afImage = (BufferedImage) IDP.laplacian4dir(lItem);
		lItem.setImage(afImage);
		main.mHistory.hittoryChangeImage(sIndex, bfImage, afImage);
		main.canvas.paintPanel.repaint_New();
	}

}
