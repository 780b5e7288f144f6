/*
 * Builds the Transform submenu. The two flips each add a flipped copy of the selected layer as a
 * new layer and leave the source untouched. Scale, rotate and perspective follow one shared
 * sequence. Each allocates a blank buffer of the layer's size and passes it with the points array
 * to IDP.cutImage. It then repaints, sets its tool flag, hands the points and cut image to the
 * matching paint-panel task, and enters modal mode. The three interactive actions share the
 * copyImage, cutImage and points fields and overwrite them on each use.
 */
package menu.edit;

import constant.CS;
import constant.NAME;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import main.IDP;
import main.MainPanel;

import window.layer.LayerItem;

public class Tranceform extends MyMenuItem {

	public JMenuItem menuItem;
	
	/**
	 * Blank ARGB buffer of the selected layer's size, reallocated by each interactive transform
	 * and passed to IDP.cutImage.
	 */
	private BufferedImage copyImage;
	/**
	 * Result of IDP.cutImage; a null value aborts the action before any tool flag or modal change.
	 */
	private BufferedImage cutImage;
	/**
	 * Four ints passed to IDP.cutImage and then to the task's setControlPoint; one array instance
	 * is reused by scale, rotate and perspective.
	 */
	private int[] points = new int[4];
	
	//===============================================================
    //	コンストラクタ
    //===============================================================
	public Tranceform(MainPanel main) {
		super(main);
	}
	
	//===============================================================
	//	メニューイベント追加
	//===============================================================
	public void addMenuEvent(JMenu menu){
		//------------------------------------------------------------
		//	メニュー追加
		//------------------------------------------------------------
		JMenu mTranceform = new JMenu(NAME.TRANCEFORM);
		
		//------------------------------------------------------------
	    //	左右反転変形
	    //------------------------------------------------------------
		JMenuItem mHorizontal = new JMenuItem(NAME.FLIPHORIZONTAL);
		mHorizontal.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	int sLayer = main.wLayer.layerList.getSelectedLayerIndex();
	        	// An index of -1 means no selection, so nothing is flipped.
	        	if (sLayer == -1) return;
	        	LayerItem item = main.wLayer.layerList.getLayerItem(sLayer);
	        	BufferedImage afImage = IDP.horizontal(item);
	        	// The flip becomes a new layer at index 0 with the source's drawX/drawY and a
	        	// "new" prefix, e.g. a layer named sky yields newsky; no history entry is recorded
	        	// here.
	        	main.wLayer.layerList.addLayer("new"+item.getImageName(), 0, afImage, item.drawX, item.drawY);
	        	main.canvas.paintPanel.repaint_New();
	        }
	      });
		
		//------------------------------------------------------------
	    //	上下反転変形
	    //------------------------------------------------------------
		JMenuItem mVertical = new JMenuItem(NAME.FLIPVERTICAL);
		mVertical.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	int sLayer = main.wLayer.layerList.getSelectedLayerIndex();
	        	if (sLayer == -1) return;
	        	LayerItem item = main.wLayer.layerList.getLayerItem(sLayer);
	        	// Same flow as the horizontal flip, using IDP.vertical instead.
	        	BufferedImage afImage = IDP.vertical(item);
	        	main.wLayer.layerList.addLayer("new"+item.getImageName(), 0, afImage, item.drawX, item.drawY);
	        	main.canvas.paintPanel.repaint_New();
	        }
	      });
		
		//------------------------------------------------------------
	    //	変形
	    //------------------------------------------------------------
		JMenuItem mScale = new JMenuItem(NAME.FREETRANCEFORM);
		mScale.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	LayerItem item = main.wLayer.layerList.getSelectedLayer();
	        	if (item == null) return;
	          	BufferedImage bfImage = item.getImage();
	            // The layer image's size sets the buffer size; e.g. a 600x540 layer gets a 600x540
	            // ARGB buffer.
	            int dx = bfImage.getWidth(null);
	            int dy = bfImage.getHeight(null);
	          	copyImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);			//残す画像
				cutImage  = IDP.cutImage(item,points,copyImage);
				// A null cut stops the action before the repaint, the tool flag and modal mode, so
				// the UI is left as it was.
				if (cutImage == null) return;
				// Repaints once the cut is made, before the transform task is set up.
				main.canvas.paintPanel.repaint_New();
				// The tool flag is set before the task gets its points and image.
				// main.modal(CS.MODAL_ON) runs last, only once the task holds both.
				main.wTool.scale = true;
				// The layer name travels with the control points to the scale task.
				main.canvas.paintPanel.taskScale.setControlPoint(points,item.getImageName());
				main.canvas.paintPanel.taskScale.setTranceformImage(cutImage);
				main.modal(CS.MODAL_ON);
	        }
	      });
		
		//------------------------------------------------------------
	    //	回転
	    //------------------------------------------------------------
		JMenuItem mRotate = new JMenuItem(NAME.ROTATE);
		mRotate.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	LayerItem item = main.wLayer.layerList.getSelectedLayer();
	        	if (item == null) return;
	          	BufferedImage bfImage = item.getImage();
	            int dx = bfImage.getWidth(null);
	            int dy = bfImage.getHeight(null);
	          	copyImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);			//残す画像
				cutImage  = IDP.cutImage(item,points,copyImage);
				// Same sequence as the scale action, but it sets the rotate flag and drives
				// taskRotate.
				if (cutImage == null) return;
				main.canvas.paintPanel.repaint_New();
				main.wTool.rotate = true;
				main.canvas.paintPanel.taskRotate.setControlPoint(points,item.getImageName());
				main.canvas.paintPanel.taskRotate.setTranceformImage(cutImage);
				main.modal(CS.MODAL_ON);
	        }
	      });
		
		//------------------------------------------------------------
	    //	投影
	    //------------------------------------------------------------
		JMenuItem mPerspective = new JMenuItem(NAME.PERSPECTIVE);
		mPerspective.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	LayerItem item = main.wLayer.layerList.getSelectedLayer();
	        	if (item == null) return;
	          	BufferedImage bfImage = item.getImage();
	            int dx = bfImage.getWidth(null);
	            int dy = bfImage.getHeight(null);
	          	copyImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);			//残す画像
				cutImage  = IDP.cutImage(item,points,copyImage);
				// Same sequence again, setting the perspective flag and driving taskPerspective.
				if (cutImage == null) return;
				main.canvas.paintPanel.repaint_New();
				main.wTool.perspective = true;
				main.canvas.paintPanel.taskPerspective.setControlPoint(points,item.getImageName());
				main.canvas.paintPanel.taskPerspective.setTranceformImage(cutImage);
				main.modal(CS.MODAL_ON);
	        }
	      });
		
		//------------------------------------------------------------
		//	メニューへの追加
		//------------------------------------------------------------
		mTranceform.add(mHorizontal);
		mTranceform.add(mVertical);
		mTranceform.addSeparator();
		mTranceform.add(mScale);
		mTranceform.add(mRotate);
		mTranceform.add(mPerspective);
		menu.add(mTranceform);
	}
	
}
