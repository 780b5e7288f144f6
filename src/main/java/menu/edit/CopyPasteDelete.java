/*
 * Builds the Copy, Paste and Clear entries of the edit menu, each acting on the layer list held by
 * the shared MainPanel. Copy sends the selected layer's image to the clipboard through IDP. Paste
 * turns a clipboard image into a new layer. Clear blanks the selected layer in place and records
 * the change in the history.
 */
package menu.edit;

import constant.NAME;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import main.IDP;
import main.MainPanel;

import window.layer.LayerItem;
import window.layer.LayerList;

public class CopyPasteDelete extends MyMenuItem {
	
	public JMenuItem menuItem;
	
    //===============================================================
    //	コンストラクタ
    //===============================================================
	public CopyPasteDelete(MainPanel main) {
		super(main);
	}
	
	//===============================================================
	//	メニューイベント追加
	//===============================================================
	public void addMenuEvent(JMenu menu){
		//------------------------------------------------------------
	    //	コピー
	    //------------------------------------------------------------
		JMenuItem mCopy = new JMenuItem(NAME.COPY);
		mCopy.setMnemonic(KeyEvent.VK_C);
		mCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
	    mCopy.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	LayerItem item = main.wLayer.layerList.getSelectedLayer();
	        	// With no selected layer there is nothing to copy, so the clipboard is left as it
	        	// was.
	        	if (item == null) return;
	          	// The image IDP.copyImage derives from the item goes to IDP.setClipboardImage; the
	          	// layer is not modified and no history entry is recorded.
	          	IDP.setClipboardImage(IDP.copyImage(item));
	        }
	      });
		menu.add(mCopy);
		
		//------------------------------------------------------------
	    //	ペースト
	    //------------------------------------------------------------
		JMenuItem mPaste = new JMenuItem(NAME.PASTE);
		mPaste.setMnemonic(KeyEvent.VK_V);
		mPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
	    mPaste.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	Image clipimage = IDP.getClipboardImage();
	        	// A null clipboard image ends the paste with no layer added.
	        	if (clipimage == null) return;
	        	//-----------------------------------
	          	//	コピーされている場合
	        	//-----------------------------------
	          	main.wLayer.layerList.addLayer(0,(BufferedImage)clipimage);
	        }
	      });
		menu.add(mPaste);
		
		//------------------------------------------------------------
	    //	削除
	    //------------------------------------------------------------
		JMenuItem mDelete = new JMenuItem(NAME.CLEAR);
		mDelete.setMnemonic(KeyEvent.VK_DELETE);
		mDelete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.CTRL_MASK));
	    mDelete.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	LayerList lList = main.wLayer.layerList;
	        	int sIndex = lList.getSelectedLayerIndex();
	        	// An index of -1 means no layer is selected, so nothing is cleared or recorded.
	        	if (sIndex == -1) return;
				LayerItem lItem = lList.getLayerItem(sIndex);
				// The current image is captured before clearing so the history entry can hold both
				// the before and after images for this index.
				BufferedImage bfImage = lItem.getImage();
				BufferedImage afImage = IDP.clearImage(lItem);
				// The cleared image replaces the layer's image in place, so the layer keeps its
				// index.
				lItem.setImage(afImage);
				// The history is recorded only after setImage, with the same index sIndex that the
				// layer still occupies.
				main.mHistory.hittoryChangeImage(sIndex, bfImage, afImage);
				// Repaints so the cleared layer shows on the canvas.
				main.canvas.paintPanel.repaint_New();
	        }
	      });
		menu.add(mDelete);
		menu.addSeparator();
	}
}
