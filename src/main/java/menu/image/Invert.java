/*
 * Adds a menu command that replaces the selected layer's image with the result of IDP.invert and
 * records the change in the history. Nothing happens when no layer is selected.
 */
package menu.image;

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

public class Invert extends MyMenuItem {
	public Invert(MainPanel main) {
		super(main);
	}

	public void addMenuEvent(JMenu menu) {
		JMenuItem mInvert = new JMenuItem(NAME.INVERT);
		mInvert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invert();
			}
		});
		menu.add(mInvert);
	}

	private void invert() {
		

		LayerList lList = main.wLayer.layerList;
		int sIndex = lList.getSelectedLayerIndex();
		if(sIndex == -1)
			return;
		LayerItem lItem = lList.getLayerItem(sIndex);
		// The current image is kept before it is replaced, so the history gets both the before and
		// after states.
		BufferedImage bfImage = lItem.getImage();
		BufferedImage afImage = IDP.invert(lItem);
		lItem.setImage(afImage);
		
		
		main.mHistory.hittoryChangeImage(sIndex, bfImage, afImage);
		
		// Repaints so the canvas shows the new layer image.
		main.canvas.paintPanel.repaint_New();
	}
}
