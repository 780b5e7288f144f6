/*
 * Shows an image editor's layer stack as two parallel lists inside a scroll pane: a checkbox
 * column in the row header, whose model holds LayerItem objects, and a description list in the
 * viewport, whose model holds the layer names. The two DefaultListModels are kept index-aligned,
 * so every insert, remove and reorder is applied to both at the same position, and the description
 * list's selection picks the current layer. The add, copy, marge, delete and drag-reorder
 * operations return early unless mainPanel.isModal() is true, and each records a step in
 * mainPanel.mHistory. The history* methods change the models without that check and without a
 * record. Row 0 is the top of the stack, and the last row is returned as the background layer.
 */
package window.layer;

import constant.NAME;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import main.IDP;
import main.MainPanel;

public class LayerList extends JScrollPane {
	private static final long serialVersionUID = 1L;
	/**
	 * Row-header column whose model elements are LayerItem objects; releasing the mouse on a row
	 * toggles that layer's checked flag.
	 */
	private JList listCheckBox;
	private JList listDescription;
	/**
	 * Index i in modelCheckBox and index i in modelDescription describe the same layer, so both
	 * must always have the same size and order.
	 */
	protected DefaultListModel modelCheckBox;
	protected DefaultListModel modelDescription;
	/**
	 * Background colour for even-numbered unselected description rows, which gives the list its
	 * striped look.
	 */
	private Color lineColor;
	private MainPanel mainPanel;
	
	/**
	 * Right-click menu for the description list; its items call copyLayer, margeLayer and
	 * deleteLayer, each acting on the selected row.
	 */
	private class MyPopupMenu extends JPopupMenu {
		private static final long serialVersionUID = 1L;
		public MyPopupMenu(){
			JMenuItem copy = new JMenuItem(NAME.DUPLICATELATER);
			JMenuItem marge = new JMenuItem(NAME.MARGELAYERS);
			JMenuItem delete = new JMenuItem(NAME.DELETELAYER);
			
			copy.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					copyLayer();
				}
			});
			
			marge.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					margeLayer();
				}
			});
			
			delete.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					deleteLayer();
				}
			});
			
			add(copy);
			add(marge);
			add(delete);
		}
	}
	/**
	 * Number appended to NAME.LAYER for auto-named layers; only addLayer(int, BufferedImage) and
	 * addNewLayer increase it, so layers named by the caller do not use up a number.
	 */
	private int layerCount = 1;
	private MyPopupMenu popLayer = new MyPopupMenu();
	
	/**
	 * Wires both lists to their models, sets up the renderers and mouse handling, and gives both
	 * lists the same fixed row height so their rows line up.
	 */
	public LayerList(MainPanel main){
		mainPanel = main;
		lineColor = new Color(237,240,243,255);
		modelCheckBox = new DefaultListModel();
		modelDescription = new DefaultListModel();
		listCheckBox = new JList(modelCheckBox);
		listDescription = new DnDList(modelDescription);
		listDescription.setCellRenderer(new DefaultListCellRenderer(){

			private static final long serialVersionUID = 1L;
			 @Override
			 public Component getListCellRendererComponent(JList list,
	                    Object value, int index, boolean isSelected,
	                    boolean cellHasFocus) {
	                     super.getListCellRendererComponent(list, value, index,
	                               isSelected, cellHasFocus);
	         
	                     if (isSelected){
	                         setForeground(list.getSelectionForeground());
	                         setBackground(list.getSelectionBackground());
	                     }else{
	                         setForeground(list.getForeground());
	                         // Rows 0, 2, 4 and so on get lineColor, and odd rows keep the list's
	                         // normal background.
	                         setBackground(index % 2 == 0 ? lineColor : list.getBackground());
	             
	                     }
	                     return this;
			 }

		});
		
		
		listCheckBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listDescription.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		listCheckBox.setCellRenderer(new CheckBoxRenderer());
		listCheckBox.addMouseListener(new MouseAdapter() {
			@Override  
			public void mouseReleased(MouseEvent m) {  
				// locationToIndex returns the nearest row, and returns -1 only when the list is
				// empty, so a release below the last row toggles the last layer.
				int selectedIndex = listCheckBox.locationToIndex(m.getPoint());
				if(selectedIndex < 0)return;
				
				LayerItem item = (LayerItem)listCheckBox.getModel().getElementAt(selectedIndex);
				item.setChecked(!item.isChecked());
				// Uses the constructor parameter main, which is the same object stored in
				// mainPanel.
				main.canvas.paintPanel.repaint_New();
				listCheckBox.repaint();
			}
		});
		
		// The row header scrolls vertically with the viewport, which keeps each checkbox beside
		// its layer name.
		setRowHeaderView(listCheckBox);
		setViewportView(listDescription);
		
		listDescription.setFixedCellHeight(24);
		// Copying the description list's height keeps the two columns' rows aligned.
		listCheckBox.setFixedCellHeight(listDescription.getFixedCellHeight());
		listCheckBox.setFixedCellWidth(20);
		}
	/**
	 * Inserts an auto-named layer at index. The image is used as is when it is at least as large
	 * as the canvas in both dimensions. Otherwise it is drawn at the top-left of a new transparent
	 * ARGB image, enlarged to cover the canvas. For example, a 300x100 image on a 200x200 canvas
	 * becomes a 300x200 layer with a transparent lower part.
	 */
	public void addLayer(int index, BufferedImage Image){
		if(!mainPanel.isModal()) return ;
		modelDescription.add(index,NAME.LAYER + layerCount);
		// Selection always moves to the top row, whatever index was used.
		listDescription.setSelectedIndex(0);
		
		int cWidth,cHeight;
		cWidth = mainPanel.canvas.getCanvasWidth();
		cHeight = mainPanel.canvas.getCanvasHeight();
		
		
		if( Image.getWidth() >= cWidth && Image.getHeight() >= cHeight){
			LayerItem addItem = new LayerItem(NAME.LAYER+layerCount,Image);
			modelCheckBox.add(index, addItem);
			mainPanel.mHistory.hittoryAddLayer(index, addItem);
		}else{
			int width = Image.getWidth(), height = Image.getHeight();
			if(width < cWidth)
				width = cWidth;
			if(height < cHeight)
				height = cHeight;
			BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = newImage.getGraphics();
			g.drawImage(Image,0,0,null);
			
			LayerItem addItem = new LayerItem(NAME.LAYER+layerCount,newImage);
			modelCheckBox.add(index, addItem);
			mainPanel.mHistory.hittoryAddLayer(index, addItem);
		}
		// Increased only after the name has been used, so the next auto-named layer gets the
		// following number.
		layerCount ++;
		mainPanel.canvas.paintPanel.repaint_New();
	}
	
	/**
	 * Same padding and history steps as the auto-named overload, but with a caller-supplied name;
	 * layerCount is not changed.
	 */
	public void addLayer(String string, int index, BufferedImage Image){
		if(!mainPanel.isModal()) return ;
		modelDescription.add(index,string);
		listDescription.setSelectedIndex(0);
		
		int cWidth,cHeight;
		cWidth = mainPanel.canvas.getCanvasWidth();
		cHeight = mainPanel.canvas.getCanvasHeight();
		
		
		if( Image.getWidth() >= cWidth && Image.getHeight() >= cHeight){
			LayerItem addItem = new LayerItem(string,Image);
			modelCheckBox.add(index, addItem);
			mainPanel.mHistory.hittoryAddLayer(index, addItem);
		}else{
			int width = Image.getWidth(), height = Image.getHeight();
			if(width < cWidth)
				width = cWidth;
			if(height < cHeight)
				height = cHeight;
			BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = newImage.getGraphics();
			g.drawImage(Image,0,0,null);
			
			LayerItem addItem = new LayerItem(string,newImage);
			modelCheckBox.add(index, addItem);
			mainPanel.mHistory.hittoryAddLayer(index, addItem);
		}
		mainPanel.canvas.paintPanel.repaint_New();
	}
	
	
	/**
	 * Like the named overload, but the item also stores drawx and drawy. It passes true in the
	 * constructor slot that copyLayer fills from isChecked(), so the new layer starts checked.
	 */
	public void addLayer(String string, int index, BufferedImage Image, int drawx, int drawy){
		if(!mainPanel.isModal()) return ;
		modelDescription.add(index,string);
		listDescription.setSelectedIndex(0);
		
		int cWidth,cHeight;
		cWidth = mainPanel.canvas.getCanvasWidth();
		cHeight = mainPanel.canvas.getCanvasHeight();
		
		
		if( Image.getWidth() >= cWidth && Image.getHeight() >= cHeight){
			LayerItem addItem = new LayerItem(string,Image,drawx,drawy,true);
			modelCheckBox.add(index, addItem);
			mainPanel.mHistory.hittoryAddLayer(index, addItem);
		}else{
			int width = Image.getWidth(), height = Image.getHeight();
			if(width < cWidth)
				width = cWidth;
			if(height < cHeight)
				height = cHeight;
			BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = newImage.getGraphics();
			g.drawImage(Image,0,0,null);
			
			LayerItem addItem = new LayerItem(string,newImage,drawx,drawy,true);
			modelCheckBox.add(index, addItem);
			mainPanel.mHistory.hittoryAddLayer(index, addItem);
		}
		mainPanel.canvas.paintPanel.repaint_New();
	}
	
	/**
	 * Builds a mask from the selected layer through IDP and records it in mMaskHistory; it does
	 * nothing when no row is selected.
	 */
	public void createLayerMask(){
		if(!mainPanel.isModal()) return ;
		LayerItem item = getSelectedLayer();
		
		if(item == null)return ; 
		
		BufferedImage newMask = IDP.createLayerMask(item);
		
		mainPanel.mMaskHistory.hittoryChangeImage(newMask);
		mainPanel.canvas.paintPanel.repaint_New();
	}
	
	/**
	 * Inserts the duplicate at the selected index, so it sits above the original. For example,
	 * selecting row 2 of four places the copy at row 2 and moves the original to row 3. The
	 * selection stays on row 2, which is now the copy.
	 */
	public void copyLayer(){
		if(!mainPanel.isModal()) return ;
		int sIndex = listDescription.getSelectedIndex();
		if(sIndex == -1)return;
		LayerItem sLayer = getLayerItem(sIndex);

		modelDescription.add(sIndex, sLayer.getImageName());
		LayerItem copyItem = new LayerItem(sLayer.getImageName(),sLayer.getImageData(),sLayer.drawX, sLayer.drawY, sLayer.isChecked());
		modelCheckBox.add(sIndex,copyItem);
		listDescription.setSelectedIndex(sIndex);
		
		mainPanel.mHistory.hittoryCopyLayer(sIndex, copyItem);
		mainPanel.canvas.paintPanel.repaint_New();
	}
	
	/**
	 * Returns new LayerItem objects in list order, top first, each built from the stored item's
	 * name, image data, offsets and checked flag. Replacing items in the returned list does not
	 * touch the models.
	 */
	public LinkedList<LayerItem> getAllLayerData(){
		LinkedList<LayerItem> LayerList = new LinkedList<LayerItem>();
		for(int i=0;i<modelDescription.getSize();i++){
			LayerItem copyLayer = getLayerItem(i);
			LayerItem addLayer = new LayerItem(copyLayer.getImageName(), copyLayer.getImageData(), copyLayer.drawX, copyLayer.drawY, copyLayer.isChecked());
			LayerList.addLast(addLayer);
		}
		return LayerList;
	}
	
	/**
	 * Adds an empty transparent layer the size of the canvas at the top of the stack and selects
	 * it.
	 */
	public void addNewLayer(){
		if(!mainPanel.isModal()) return ;
		BufferedImage newImage = new BufferedImage(mainPanel.canvas.getCanvasWidth(),mainPanel.canvas.getCanvasHeight(),BufferedImage.TYPE_INT_ARGB);
		modelDescription.add(0, NAME.LAYER+layerCount);
		listDescription.setSelectedIndex(0);
		LayerItem addItem = new LayerItem(NAME.LAYER+layerCount, newImage);
		modelCheckBox.add(0, addItem);
		mainPanel.mHistory.hittoryAddLayer(0, addItem);
		layerCount ++;
	}
	
	/**
	 * Merges the selected layer down into the layer below it. It returns early when nothing is
	 * selected, when there are fewer than two layers, or when the last row (which has nothing
	 * below it) is selected. For [A,B,C] with row 0 selected, A is drawn onto B at A's drawX and
	 * drawY, A is removed, and row 0 (now the merged B) is selected.
	 */
	public void margeLayer(){
		if(!mainPanel.isModal()) return ;
		int margeIndex = listDescription.getSelectedIndex();
		if(margeIndex == -1)return;
		if(modelDescription.getSize() < 2) return;
		if(margeIndex == modelDescription.getSize() - 1) return;
		LayerItem sLayer = (LayerItem) modelCheckBox.getElementAt(margeIndex);
		LayerItem bLayer = (LayerItem) modelCheckBox.getElementAt(margeIndex + 1);
		
		// Taken before drawing, and passed to history together with the image read back after the
		// merge.
		BufferedImage bImage = bLayer.getImageData();
		// The merge is drawn into an ARGB copy, since an opened image may be grey or indexed.
		bLayer.setImage(bLayer.getImageData());
		Graphics g = bLayer.getImage().getGraphics();
		g.drawImage(sLayer.getImage(), sLayer.drawX, sLayer.drawY, null);
		
		modelCheckBox.removeElementAt(margeIndex);
		modelDescription.removeElementAt(margeIndex);
		// After the removal, margeIndex holds the merged lower layer.
		listDescription.setSelectedIndex(margeIndex);
		
		mainPanel.mHistory.hittoryMargeLayer(margeIndex, sLayer, bImage, bLayer.getImage());
		mainPanel.canvas.paintPanel.repaint_New();
	}
	
	public void deleteLayer(){
		if(!mainPanel.isModal()) return ;
		int select = listDescription.getSelectedIndex();
		if(select == -1)return;
		
		LayerItem deleteItem = (LayerItem)modelCheckBox.getElementAt(select);
		// Recorded before removal, while the item is still at select.
		mainPanel.mHistory.hittoryDelete(select,deleteItem);
		
		modelCheckBox.removeElementAt(select);
		modelDescription.removeElementAt(select);
		// Selection goes back to the top row if any layers remain.
		if(modelDescription.getSize() != 0)
			listDescription.setSelectedIndex(0);
		
		mainPanel.canvas.paintPanel.repaint_New();
	}
	
	/**
	 * Inserts a named layer without the modal check, a history record or a repaint. It pads to the
	 * canvas component's getWidth() and getHeight() rather than to getCanvasWidth() and
	 * getCanvasHeight().
	 */
	public void historyAddLayer(String string, int index, BufferedImage Image){
		modelDescription.add(index,string);
		listDescription.setSelectedIndex(0);
		
		int cWidth,cHeight;
		cWidth = mainPanel.canvas.getWidth();
		cHeight = mainPanel.canvas.getHeight();
		
		
		if( Image.getWidth() >= cWidth && Image.getHeight() >= cHeight){
			modelCheckBox.add(index, new LayerItem(string,Image));
		}else{
			int width = Image.getWidth(), height = Image.getHeight();
			if(width < cWidth)
				width = cWidth;
			if(height < cHeight)
				height = cHeight;
			BufferedImage temp = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = temp.getGraphics();
			g.drawImage(Image,0,0,null);
			
			modelCheckBox.add(index, new LayerItem(string,temp));
		}
	}
	
	/**
	 * Inserts the given item and its name at the same index in both models.
	 */
	public void historyAddLayer( int addIndex, LayerItem addItem){
		modelCheckBox.add(addIndex, addItem);
		modelDescription.add(addIndex, addItem.getImageName());
	}
	
	/**
	 * The index must be in range; DefaultListModel.removeElementAt throws for an out-of-range
	 * index.
	 */
	public void historyDeleteLayer(int deleteIndex){
		modelCheckBox.removeElementAt(deleteIndex);
		modelDescription.removeElementAt(deleteIndex);
	}
	
	public void historyChangeLayerImage(int index, BufferedImage image){
		LayerItem item = (LayerItem) modelCheckBox.getElementAt(index);
		item.setImage(image);
	}
	
	/**
	 * Moves row moveIndex so that it ends up at position targetIndex. When moving down, it inserts
	 * at targetIndex + 1 before removing, so the element lands at targetIndex. For example, moving
	 * row 0 to 2 in [A,B,C,D] gives [A,B,C,A,D] and then [B,C,A,D].
	 */
	public void historyChangeLayerIndex(int moveIndex, int targetIndex){
		Object description = modelDescription.getElementAt(moveIndex);
		Object checkBoxItem = modelCheckBox.getElementAt(moveIndex);
		
		if(targetIndex < moveIndex){
			modelDescription.removeElementAt(moveIndex);
			modelDescription.insertElementAt(description, targetIndex);
			modelCheckBox.removeElementAt(moveIndex);
			modelCheckBox.insertElementAt(checkBoxItem, targetIndex);
		}else{
			modelDescription.insertElementAt(description, targetIndex + 1);
			modelDescription.removeElementAt(moveIndex);
			modelCheckBox.insertElementAt(checkBoxItem, targetIndex + 1);
			modelCheckBox.removeElementAt(moveIndex);
		}
		
	}
	
	
	public void setLayerSelection(int index){
		listDescription.setSelectedIndex(index);
	}
	
	public int getSelectedLayerIndex(){
		return listDescription.getSelectedIndex();
	}
	
	/**
	 * Reads the checkbox model using the description list's selection, which works because the two
	 * models stay aligned.
	 */
	public LayerItem getSelectedLayer(){
		int sLayer = listDescription.getSelectedIndex();
		if(sLayer == -1)return null;
		return (LayerItem) listCheckBox.getModel().getElementAt(sLayer);
	}
	
	/**
	 * Returns the last row as the background layer, or null when there are no layers.
	 */
	public LayerItem getBGLayer(){
		int bgLayer = modelDescription.getSize() - 1;
		if(bgLayer == -1) return null;
		return (LayerItem) listCheckBox.getModel().getElementAt(bgLayer);
	}
	
	public int getLayerListSize(){
		return modelDescription.getSize();
	}
	
	/**
	 * There is no bounds check, so the index must be in range.
	 */
	public LayerItem getLayerItem(int index){
		return (LayerItem) listCheckBox.getModel().getElementAt(index);
	}
	
	
	/**
	 * One checkbox is reused for every row and ticked from the item's isChecked(); the selection
	 * and focus arguments are ignored, so checkbox rows are never highlighted.
	 */
	class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
		public CheckBoxRenderer(){ }
		 
		public Component getListCellRendererComponent(
			JList list, Object obj, int index, boolean isChecked, boolean hasFocus){
				
			setSelected(((LayerItem)obj).isChecked());
			return this;
		}
	}

	/**
	 * Clears both models without a history record or a repaint.
	 */
	public void removeAllLayer(){
		modelCheckBox.removeAllElements();
		modelDescription.removeAllElements();
	}
	
	
	
	/**
	 * Description list that is its own drag source and Transferable. Its inner drop listener
	 * reorders both models and records the move in history.
	 */
	class DnDList extends JList implements MouseListener, DragGestureListener,DragSourceListener, Transferable {
		private static final long serialVersionUID = 1L;
		/**
		 * Inside DnDList, this field hides the imported constant.NAME, so NAME here means this
		 * string.
		 */
		private static final String NAME = "test";
		private final Color moveLineColor = new Color(100, 100, 255);

		/**
		 * Marker bar for the drop position; it is painted in moveLineColor only while targetIndex
		 * is 0 or more.
		 */
		private final Rectangle2D targetLine = new Rectangle2D.Float();
		
		/**
		 * draggedIndex is the row being dragged, and targetIndex is an insertion gap from 0 to the
		 * size; -1 means none.
		 */
		private int draggedIndex = -1;
		private int targetIndex = -1;

		public DnDList(DefaultListModel model) {
			super(model);
			
			// Registers this list as an active drop target handled by CDropTargetListener.
			new DropTarget(this,DnDConstants.ACTION_COPY_OR_MOVE, new CDropTargetListener(),true);
			addMouseListener(this);
			DragSource ds = new DragSource();
			ds.createDefaultDragGestureRecognizer(this,
					DnDConstants.ACTION_COPY_OR_MOVE,this);
		}
		
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (targetIndex >= 0) {
				Graphics2D g2 = (Graphics2D) g;
				g2.setPaint(moveLineColor);
				g2.fill(targetLine);
			}
		}
		
		// Finds the insertion index under the point and places the drop marker line there
		private void initTargetLine(Point p) {
			Rectangle2D testArea = new Rectangle2D.Float();
			// Uses row 0's bounds for every row, which is valid because all rows share the fixed
			// height.
			int cellHeight = (int) getCellBounds(0, 0).getHeight();
			int lineWidht = (int) getCellBounds(0, 0).getWidth(); 
			int lineHeight = 2;
			int modelSize = getModel().getSize();
			targetIndex = -1;
			for (int i = 0; i < modelSize; i++) {
				// Each test band is centred on the boundary above row i. With 24-pixel rows, y=30
				// falls in row 1's band (12 to 36), so the gap is 1 and the marker is drawn at
				// y=24.
				testArea.setRect(0, cellHeight * i - cellHeight / 2, lineWidht,
						cellHeight);
				if (testArea.contains(p)) {
					targetIndex = i;
					targetLine.setRect(0, i * cellHeight, lineWidht, lineHeight);
					break;
				}
			}
			// A point below every band means the end of the list. With two rows of height 24, the
			// gap is 2 and the marker sits at y=46, just above the bottom edge.
			if (targetIndex < 0) {
				targetIndex = modelSize;
				targetLine.setRect(0, targetIndex * cellHeight - lineHeight,
						lineWidht, lineHeight);
			}
		}
		
		public void dragGestureRecognized(DragGestureEvent e) {
			if (getSelectedIndices().length > 1) {
				return;
			}
			// Remembers which row is being dragged; drop reads this index instead of reading the
			// transfer data.
			draggedIndex = locationToIndex(e.getDragOrigin());
			if (draggedIndex < 0) 
				return;
			
			try {
				// The list itself is the transferable and also the drag source listener.
				e.startDrag(DragSource.DefaultMoveDrop, this, this);
			} catch (InvalidDnDOperationException idoe) {
				idoe.printStackTrace();
			}

		}
		
	    @Override
		public void dragEnter(DragSourceDragEvent e) {
			e.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		}
		 
		@Override
		public void dragExit(DragSourceEvent e) {
			e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
		}
		
		@Override
		public void dragOver(DragSourceDragEvent e) {
		}

		
		@Override
		public void dropActionChanged(DragSourceDragEvent e) {
		}

		
		@Override
		public void dragDropEnd(DragSourceDropEvent e) {
		}
		/**
		 * JVM-local object-reference flavor whose human-readable name is the NAME field;
		 * isDataFlavorSupported compares only that name.
		 */
		private final DataFlavor FLAVOR = new DataFlavor(
				"application/x-java-jvm-local-objectref", NAME);
		
		/**
		 * Returns the list itself; drop never reads it.
		 */
		public Object getTransferData(DataFlavor flavor) {
			return this;
		}
		
		@Override
		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor[] f = new DataFlavor[1];
			f[0] = FLAVOR;
			return f;
		}
		
		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.getHumanPresentableName().equals(NAME);
		}
		
		class CDropTargetListener implements DropTargetListener {
			@Override
			public void dragExit(DropTargetEvent e) {
				// Clears the marker when the drag leaves the list.
				targetIndex = -1;
				repaint();
			}
			
			
			@Override
			public void dragEnter(DropTargetDragEvent e) {
				if (isDragAcceptable(e)) {
					e.acceptDrag(e.getDropAction());
				} else {
					e.rejectDrag();
				}
			}
			

			@Override
			public void dragOver(DropTargetDragEvent e) {
				if (isDragAcceptable(e)) {
					e.acceptDrag(e.getDropAction());
					initTargetLine(e.getLocation());
					repaint();
				} else {
					e.rejectDrag();
				}
			}

			
			@Override
			public void dropActionChanged(DropTargetDragEvent e) {
			}
			
			@Override
			public void drop(DropTargetDropEvent e) {
				if (targetIndex < 0){
					return;}
				DefaultListModel model = (DefaultListModel)getModel();
				
				if (isDropAcceptable(e)) {
					Object description = model.getElementAt(draggedIndex);
					Object checkBoxItem = modelCheckBox.getElementAt(draggedIndex);
					// Dropping on the row's own gap only reselects it and records nothing.
					if (targetIndex == draggedIndex) {
						setSelectedIndex(targetIndex);
					} else if (targetIndex < draggedIndex) {
						model.removeElementAt(draggedIndex);
						model.insertElementAt(description,targetIndex);
						
						modelCheckBox.removeElementAt(draggedIndex);
						modelCheckBox.insertElementAt(checkBoxItem, targetIndex);
						setSelectedIndex(targetIndex);
						
						mainPanel.mHistory.hittoryChangeIndex(draggedIndex, targetIndex);
					} else {
						model.insertElementAt(description,targetIndex);
						model.removeElementAt(draggedIndex);
						
						modelCheckBox.insertElementAt(checkBoxItem, targetIndex);
						modelCheckBox.removeElementAt(draggedIndex);
						setSelectedIndex(targetIndex - 1);
						mainPanel.mHistory.hittoryChangeIndex(draggedIndex, targetIndex-1);
					}
					e.dropComplete(true);
				} else {
					e.dropComplete(false);
				}
				e.dropComplete(false);
				// Repaints the canvas for the new layer order and clears the marker.
				mainPanel.canvas.paintPanel.repaint_New();
				targetIndex = -1;
				repaint();
	
			}

			

			/**
			 * Only the first offered flavor is checked.
			 */
			public boolean isDragAcceptable(DropTargetDragEvent e) {
				DataFlavor[] f = e.getCurrentDataFlavors();
				return isDataFlavorSupported(f[0]);
			}
			
			public boolean isDropAcceptable(DropTargetDropEvent e) {
				Transferable t = e.getTransferable();
				DataFlavor[] f = t.getTransferDataFlavors();
				return isDataFlavorSupported(f[0]);
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {}
		@Override
		public void mouseEntered(MouseEvent e) {}
		@Override
		public void mouseExited(MouseEvent e) {}
		@Override
		public void mousePressed(MouseEvent e) {}

		/**
		 * A right-button release selects the row under the pointer and opens the layer menu there;
		 * left-click selection is left to JList.
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			int sIndex = locationToIndex(e.getPoint());
			if(sIndex == -1) return;
			if(SwingUtilities.isRightMouseButton(e))
			{
				if(!mainPanel.isModal()) return ;
				listDescription.setSelectedIndex(sIndex);
				popLayer.show(e.getComponent(), e.getX(), e.getY());
			}
			
		}

	}
}
