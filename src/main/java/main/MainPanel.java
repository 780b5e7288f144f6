/*
 * Builds the editor's main window: a JFrame holding a toolbar and a JDesktopPane that hosts the
 * canvas, tool, navigator, color and layer internal frames, plus a menu bar whose entries are
 * supplied by handler objects that each receive this panel. The Edit, Image, Filter and Mask menus
 * start disabled. Images arrive through the Open item or by drag-and-drop onto the frame, and both
 * routes go through openImage, which either opens the canvas at the image's size or adds a layer.
 * saveImage flattens the canvas to JPEG or PNG and clears the history's change flag, which
 * closeEvent reads to decide whether to offer saving before exit. A custom desktop manager snaps
 * dragged frames to one another and to the desktop edges.
 */
package main;

import constant.CS;
import constant.NAME;

import design.MySynthStyleFactory;

import history.HistoryManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.DefaultDesktopManager;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.synth.SynthLookAndFeel;

import menu.edit.CopyPasteDelete;
import menu.edit.Tranceform;
import menu.file.NewWindow;
import menu.filter.Bilateral;
import menu.filter.Blur;
import menu.filter.Custom;
import menu.filter.Laplacian;
import menu.filter.Median;
import menu.filter.Sharpen;
import menu.filter.Sobel;
import menu.image.BrightnessContrast;
import menu.image.CanvasSize;
import menu.image.ColorBalance;
import menu.image.ImageSize;
import menu.image.Invert;
import menu.image.Monocro;
import menu.image.Sepia;
import menu.image.Threshold;
import menu.image.Trimming;
import menu.mask.MaskMenuManager;
import menu.setup.Setup;

import toolbar.MyToolBar;

import window.ColorWindow;
import window.DesignWindow;
import window.LayerWindow;
import window.NavigatorWindow;
import window.ToolWindow;
import window.canvas.CanvasWindow;

public class MainPanel {
	/**
	 * Assigned in the constructor before createMenuBar runs, because the menu builders add their
	 * internal frames to this desktop.
	 */
	public final JDesktopPane desktop;
	public final JFrame frame;
	
	public JMenuBar menuBar;
	public Setup setup;
	public NewWindow wNew;
	/**
	 * Visibility of this window is how openImage and closeEvent tell whether an image is currently
	 * open.
	 */
	public CanvasWindow canvas;
	
	public ToolPane pToolPane;
	
	public JMenu mEdit;
	/**
	 * Its change flag marks unsaved edits; saveImage clears it and closeEvent reads it.
	 */
	public HistoryManager mHistory;
	public JMenu mFilter;
	public JMenuItem mSave;
	public JMenu mImage;
	public JMenu mMask;
	public JMenuItem mFit;
	public JMenuItem mDefault;
	public JMenu mWindow;
	public JMenu mFile;
	public JMenu mSetup;
	public MaskMenuManager mMaskHistory;
	public CanvasSize wCanvasSize;
	
	public ToolWindow wTool;
	public NavigatorWindow wNavigator;
	public ColorWindow wColor;
	public LayerWindow wLayer;
	
	
	/**
	 * Empty panel whose only setting is a preferred size of 200 by 20 pixels.
	 */
	private class ToolPane extends JPanel{
		private static final long serialVersionUID = 1L;

		public ToolPane() {
			this.setPreferredSize(new Dimension(200,20));
		}
		
	}
	/**
	 * Milliseconds the startup task sleeps before disposing the splash screen and showing the
	 * frame.
	 */
	private long bootTime = 1600L;
	public JCheckBoxMenuItem mcbPreview;
	/**
	 * 挙動モード
	 */
	private boolean modalMode = true;
	
	
	public MyToolBar toolbar;
	//-	ファイル操作用変数	-----------------------
	private File file;
	/**
	 * Extensions accepted for dropped files by chackFileType; the comparison is exact, so "png"
	 * and "PNG" match but "Png" does not.
	 */
	private String[] openFile = {"jpeg", "jpg", "bmp", "png",
						     "JPEG", "JPG", "BMP", "PNG"};
	//-	ファイル操作用変数	-----------------------
	
	/** 
	 * Create menubar.
	 */
	private JMenuBar createMenuBar() {
		// Menus appear on the bar in the order the builders run: File, Edit, Image, Filter, Mask,
		// Window, Setup.
		menuBar = new JMenuBar();
		
		//-	ファイルメニュー	-----------------------
		addMenu_File();
		//-	編集メニュー		-----------------------
		addMenu_Edit();
		//-	画像メニュー		-----------------------
		addMenu_Image();
		//-	フィルターメニュー	-----------------------
		addMenu_Filter();
		//-	選択範囲メニュー	-----------------------
		addMenu_Mask();
		//-	ウィンドウメニュー	-----------------------
		addMenu_Window();
		//-	セットアップメニュー	-----------------------
		addMenu_Setup();
		
		//------------------------------------------
		return menuBar;
	}
	
	/**
	 * セットアップメニュー
	 */
	private void addMenu_Setup() {
		
		mSetup = new JMenu(NAME.SETUP);
		menuBar.add(mSetup);
		// The Preview check item starts selected and sits above the separator; Setup adds its own
		// items below it.
		mcbPreview = new JCheckBoxMenuItem(NAME.PREVIEW);
		mcbPreview.setSelected(true);
		mSetup.add(mcbPreview);
		mSetup.addSeparator();
		setup = new Setup(this);
		setup.addMenuEvent(mSetup);
	}
	/**
	 * フィルターメニュー
	 */
	private void addMenu_Filter() {
		
		// Each filter handler gets mFilter through addMenuEvent in the order created, and the
		// separators split them into smoothing, edge and custom groups.
		mFilter = new JMenu(NAME.FILTER);
		menuBar.add(mFilter);
		Median mmd = new Median(this);
		mmd.addMenuEvent(mFilter);
		Bilateral mblt = new Bilateral(this);
		mblt.addMenuEvent(mFilter);
		Blur mblur = new Blur(this);
		mblur.addMenuEvent(mFilter);
		mFilter.addSeparator();
		Sharpen mshp = new Sharpen(this);
		mshp.addMenuEvent(mFilter);
		Laplacian mlap = new Laplacian(this);
		mlap.addMenuEvent(mFilter);
		Sobel msob = new Sobel(this);
		msob.addMenuEvent(mFilter);
		mFilter.addSeparator();
		Custom mCustom = new Custom(this);
		mCustom.addMenuEvent(mFilter);
		mFilter.setEnabled(false);// レイヤーウィンドウが開くまでは選択できないように
	}

	/**
	 * 選択範囲操作メニュー
	 */
	private void addMenu_Mask() {
		
		mMask = new JMenu(NAME.MASK);
		menuBar.add(mMask);
		
		mMaskHistory = new MaskMenuManager(this);
		mMaskHistory.addMenuEvent(mMask);
		mMask.setEnabled(false);
	}

	/**
	 * 編集メニュー
	 */
	private void addMenu_Edit() {
		
		mEdit = new JMenu(NAME.EDIT);
		menuBar.add(mEdit);
		
		//  履歴
		mHistory = new HistoryManager(this);
		// The history handler is given the Edit menu before the copy/paste and transform handlers.
		mHistory.addMenuEvent(mEdit);
		CopyPasteDelete copyPaste = new CopyPasteDelete(this);
		copyPaste.addMenuEvent(mEdit);
		Tranceform trance = new Tranceform(this);
		trance.addMenuEvent(mEdit);
		
		mEdit.setEnabled(false);// レイヤーウィンドウが開いていない場合選択できない
	}

	/**
	 * 画像操作メニュー
	 */
	private void addMenu_Image() {
		
		mImage = new JMenu(NAME.IMAGE);
		menuBar.add(mImage);
		
		//  画像サイズ変更
		ImageSize wImageSize = new ImageSize(NAME.IMAGESIZE, false, false, false, false, this);
		// ImageSize and CanvasSize are added to the desktop as well as hooked to the menu, unlike
		// the other image handlers.
		wImageSize.addMenuEvent(mImage);
		desktop.add(wImageSize);
		//  キャンバス変更
		CanvasSize wCanvasSize = new CanvasSize(NAME.CANVASSIZE, false, false, false, false, this);
		wCanvasSize.addMenuEvent(mImage);
		desktop.add(wCanvasSize);
		//  トリミング
		Trimming wTrimming = new Trimming(this);
		wTrimming.addMenuEvent(mImage);
		mImage.addSeparator();
		//  色調補正
		ColorBalance mcbr = new ColorBalance(this);
		mcbr.addMenuEvent(mImage);
		BrightnessContrast mbrcon = new BrightnessContrast(this);
		mbrcon.addMenuEvent(mImage);
		//  モノクロ
		Monocro mMono = new Monocro(this);
		mMono.addMenuEvent(mImage);
		Sepia mSepi = new Sepia(this);
		mSepi.addMenuEvent(mImage);
		mImage.addSeparator();
		//  色調補正
		Invert minv = new Invert(this);
		minv.addMenuEvent(mImage);
		Threshold mth = new Threshold(this);
		mth.addMenuEvent(mImage);
		
		mImage.setEnabled(false);// レイヤーウィンドウが開くまでは選択できないように
	}

	/**
	 * ウィンドウメニュー
	 */
	private void addMenu_Window() {
		
		mWindow = new JMenu(NAME.WINDOW);
		menuBar.add(mWindow);
		// Each side window is hooked to the Window menu, positioned against the desktop, then
		// added to it.
		wTool = new ToolWindow("",
				 false, false, false, false, this);
		wTool.addMenuEvent(mWindow);
		wTool.relocate(desktop);
		desktop.add(wTool);
		wNavigator = new NavigatorWindow(NAME.NAVIGATOR,
                false, true, false, false, this);
		wNavigator.addMenuEvent(mWindow);
		wNavigator.relocate(desktop);
		desktop.add(wNavigator);
		wColor = new ColorWindow(NAME.COLOR,
                false, true, false, false, this);
		wColor.addMenuEvent(mWindow);
		wColor.relocate(desktop);
		desktop.add(wColor);
		wLayer = new LayerWindow(NAME.LAYER,
                				true, true, false, false, this);
		wLayer.addMenuEvent(mWindow);
		wLayer.relocate(desktop);
		desktop.add(wLayer);
		mWindow.addSeparator();
		//	レイアウト
		mDefault = new JMenuItem(NAME.DEFAULT);
		mDefault.setSelected(true);
		mDefault.setMnemonic(KeyEvent.VK_D);
		mDefault.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_D, ActionEvent.CTRL_MASK));
		mDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same size the constructor sets as the frame's preferred size, so this reproduces
				// the startup size.
				frame.setSize(new Dimension(960, 671));
				
				wTool.mcbTool.setSelected(true);
				wNavigator.mcbNavigator.setSelected(true);
				wColor.mcbColor.setSelected(true);
				wLayer.mcbLayer.setSelected(true);
				
				wTool.setVisible(true);
				wNavigator.setVisible(true);
				wColor.setVisible(true);
				wLayer.setVisible(true);
				wTool.relocate(desktop);
				wNavigator.relocate(desktop);
				wColor.relocate(desktop);
				wLayer.relocate(desktop);
				canvas.relocate(desktop);
			}
		});

		mWindow.add(mDefault);
		mWindow.addSeparator();
		new DesignWindow(mWindow, this);

	}
	
	
	/**
	 * ナビ・カラー・レイヤー移動
	 */
	public void relocateRightWindow() {
		// Repositions only the navigator, color and layer windows, leaving the tool window and
		// canvas where they are.
		wNavigator.relocate(desktop);
		wColor.relocate(desktop);
		wLayer.relocate(desktop);
	}

	/**
	 * ファイルメニュー
	 */
	private void addMenu_File() {
		
		mFile = new JMenu(NAME.FILE);
		menuBar.add(mFile);	    
		//  メニューアイテムの作成
		wNew = new NewWindow(NAME.NEW, false, true, false, false, this);
		wNew.addMenuEvent(mFile);
		desktop.add(wNew);
		JMenuItem menuItem = new JMenuItem(NAME.OPEN);
		//メニューアイテムのリスナ登録やアクセラレータキーの設定
		menuItem.addActionListener(new ActionListener() {
			//メニューアイテムがクリックされたとき
			@Override
			public void actionPerformed(ActionEvent e) {
				
				//開くファイル選択画面の作成
				JFileChooser fc = new JFileChooser(file); 
				//ダイアログタイトルを変更
				fc.setDialogTitle(NAME.OPEN);
				//レビュー画面で選択ファイルをプレビューする
				fc.setAccessory(new ImagePreview(fc));
				// The chooser opens at the last opened or saved file held in the field file, or at
				// the default directory while that is still null.
				FileFilter fAll = new FileNameExtensionFilter(NAME.ALLFORMATS, "bmp", "jpg", "jpeg", "png");
				FileFilter fBmp = new FileNameExtensionFilter("BMP", "bmp");
				FileFilter fJpeg = new FileNameExtensionFilter("JPEG", "JPG","jpg", "jpeg");
				FileFilter fPng = new FileNameExtensionFilter("PNG", "png");
				
				fc.addChoosableFileFilter(fBmp);
				fc.addChoosableFileFilter(fJpeg);
				fc.addChoosableFileFilter(fPng);
				fc.addChoosableFileFilter(fAll);
				
				// The accept-all filter is removed, and the all-formats filter, though added last,
				// is made the selected one.
				fc.setAcceptAllFileFilterUsed(false);
				fc.setFileFilter(fAll);
				//開くダイアログを表示して回答をselectedに返す
				int selected = fc.showOpenDialog(frame);
				
				// Only an approved choice replaces the field file, so a cancel leaves the next
				// chooser at the previous location.
				if (selected == JFileChooser.APPROVE_OPTION) {
					//ファイルが選択されている場合の処理
					file = fc.getSelectedFile();
					openImage( file );
				}
			}
		});

		menuItem.setMnemonic(KeyEvent.VK_O);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		mFile.add(menuItem);
		mSave = new JMenuItem(NAME.SAVE);
		mSave.addActionListener(new ActionListener() {
			//メニューアイテムがクリックされたとき
			@Override
			public void actionPerformed(ActionEvent e) {
				saveImage();
			}
		});
		mSave.setMnemonic(KeyEvent.VK_S);
		mSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		mFile.add(mSave);
		mSave.setEnabled(false);
		mFile.addSeparator();
		menuItem = new JMenuItem(NAME.EXIT);
		menuItem.addActionListener(new ActionListener() {
			//メニューアイテムがクリックされたとき
			@Override
			public void actionPerformed(ActionEvent e) {
					// The view is reset to the origin before closeEvent, so it stays there even if
					// the user then declines to close.
					canvas.setViewPositionX( 0 );
					canvas.setViewPositionY( 0 );
					closeEvent();
			}
		});

		menuItem.setMnemonic(KeyEvent.VK_E);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
		mFile.add(menuItem);
	}
	
	/**
	 * Compares the text after the last dot with openFile exactly; "photo.JPG" splits to
	 * ["photo","JPG"] and matches, while "photo" with no dot compares "photo" itself and fails.
	 */
	public boolean chackFileType(String name) {
		String[] fileType = name.split("\\.");
		
		for (int i = 0; i < openFile.length; i++) {
			if ( fileType[fileType.length-1].equals(openFile[i])) return true;
		}
		
		
		return false;
	}
	
	/**
	 * Reads the file with ImageIO and waits on a MediaTracker with id 0; an interrupted wait is
	 * only printed, and an IOException makes the method return without opening anything.
	 */
	public void openImage(File file) {
		try {
			BufferedImage openImage = ImageIO.read(file);
			MediaTracker tracker = new MediaTracker( frame );
			tracker.addImage(openImage, 0);
			//MediaTracker に登録した画像の読み込み完了を待つ
			try {
				tracker.waitForID(0);
			} catch (InterruptedException ee) {
				ee.printStackTrace();
			}

			// With no canvas showing, the canvas is opened at the image's width and height, the
			// image becomes a layer named after the file, and the paint panel is rescaled;
			// otherwise the layer is added to the existing canvas without resizing it.
			if ( !canvas.isVisible() ){
				canvas.openCanvas(openImage.getWidth(), openImage.getHeight());
				wLayer.layerList.addLayer(file.getName(), 0, openImage);
				canvas.paintPanel.scalePanel();
			} else {
				wLayer.layerList.addLayer(file.getName(), 0, openImage);
			}
		} catch (IOException e1) {
			return;
		}
		
	}
	/**
	 * Returns CS.CANSEL when the dialog is cancelled or the write fails, and CS.SAVE otherwise;
	 * closeEvent relies on this to decide whether to exit.
	 */
	public int saveImage(){
		    //保存ファイル選択画面の作成
		    JFileChooser fc = new JFileChooser(file); 
		    //ダイアログタイトルを変更
		    fc.setDialogTitle(NAME.SAVE);
		    //レビュー画面で選択ファイルをプレビューする
		    fc.setAccessory(new ImagePreview(fc));
		    // Only JPEG and PNG are offered, and the accept-all filter is removed.
		    FileFilter fJpeg = new FileNameExtensionFilter("JPEG", "jpg", "jpeg");
			FileFilter fPng = new FileNameExtensionFilter("PNG", "png");
		    fc.addChoosableFileFilter(fJpeg);
		    fc.addChoosableFileFilter(fPng);
		    fc.setAcceptAllFileFilterUsed(false); 
		    //保存ダイアログを表示して回答をselectedに返す
		    int selected = fc.showSaveDialog(frame);
		    
		    if (selected == JFileChooser.APPROVE_OPTION) {
		      //ファイルが選択されている場合の処理
		    	if (fc.getFileFilter().getDescription().equals("JPEG") ){
		    		String[] filePass = fc.getSelectedFile().toString().split("\\.");
		    		String isJpeg = filePass[filePass.length-1].toLowerCase();
		    		if (isJpeg.equals("jpeg")){
		    			file = new File(fc.getSelectedFile().toString());
		    		}else {
		    			file = new File(fc.getSelectedFile().toString()+".jpeg");
		    		}
				} else if (fc.getFileFilter().getDescription().equals("PNG") ){
					String[] filePass = fc.getSelectedFile().toString().split("\\.");
		    		String isPng = filePass[filePass.length-1].toLowerCase();
					if (isPng.equals("png")){
		    			file = new File(fc.getSelectedFile().toString());
		    		}else {
		    			file = new File(fc.getSelectedFile().toString()+".png");
		    		}
				}
		    	try {
			    		// getConposeImage supplies the flattened picture that is written out.
			    		BufferedImage writeImage = canvas.getConposeImage();
			    		try{
			    			if (fc.getFileFilter().getDescription().equals("JPEG")) {
			    				// JPEG has no alpha, so the composite is drawn over a white-filled
			    				// BGR image and transparent areas come out white.
			    				BufferedImage jpegImage = new BufferedImage( writeImage.getWidth(), writeImage.getHeight(), BufferedImage.TYPE_INT_BGR);
			    				Graphics g = jpegImage.getGraphics();
			    				g.setColor( Color.WHITE );
			    				g.fillRect(0, 0, writeImage.getWidth(), writeImage.getHeight());
			    				g.drawImage(writeImage, 0, 0, null);
			    			   	ImageIO.write(jpegImage , "jpeg", file );
							} else if (fc.getFileFilter().getDescription().equals("PNG")) {
								ImageIO.write(writeImage , "png", file );
							}
			    			// The unsaved-change flag is cleared only once the write has succeeded.
			    			mHistory.change = false;
			    		}catch (Exception e){
			    			// A failed write is shown and returns CANSEL, as a cancelled dialog does, so
			    			// closeEvent stays open with the change still unsaved.
			    			JOptionPane.showMessageDialog(frame, e.toString(), NAME.SAVE, JOptionPane.ERROR_MESSAGE);
			    			return CS.CANSEL;
			    		}
				    		
		    		
		    		
		    	}catch (NullPointerException e) {
		    		e.printStackTrace();
		    	}
		    }else {
		    	// closeEvent stays open on CANSEL.
		    	return CS.CANSEL;
		    }
			return CS.SAVE;
	}
	//  コンストラクタ
	MainPanel() {
		// Nimbus の Look & Feel に変更
		try {
			// Picks Nimbus when it is installed; either way the current Synth style factory is
			// wrapped in MySynthStyleFactory, and any exception is printed and startup goes on.
			for (UIManager.LookAndFeelInfo laf : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(laf.getName())) {
					UIManager.setLookAndFeel(laf.getClassName());
				}
			}
			SynthLookAndFeel.setStyleFactory( new MySynthStyleFactory(SynthLookAndFeel.getStyleFactory()) ); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs before the frame and menus are built from NAME's strings.
		NAME.readLanguage();
		// Accepts only file-list drags, as copies, and opens each dropped image through openImage.
		DropTargetListener dnd = new DropTargetAdapter() {
			//DnDがドロップゾーンに入ったとき、入りっぱなしの時のイベントを拾う
			@Override
			public void dragOver(DropTargetDragEvent dtde) {
				//ドラッグされてきたデータがファイルリストの場合のみデータを受け取る
				if(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
					//コピー操作で受け取る
					dtde.acceptDrag(DnDConstants.ACTION_COPY);
				} else {
					//それ以外のデータの場合は拒絶する
					dtde.rejectDrag();
				}
			}
			//DnDでドロップされたときの処理
			@Override
			public void drop(DropTargetDropEvent dtde) {
				try{
					//ドラッグされてきたデータがファイルリストの場合のみデータを受け取る
					if(dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
						//コピー操作で受け取る
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						//ドロップされたデータを得る
						Transferable t = dtde.getTransferable();
						// The field file is set to every File in the list, so it ends as the last
						// one even if its extension was rejected; only accepted files are opened,
						// in list order.
						List list = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
						Iterator iterator = list.iterator();
						while(iterator.hasNext()){
							Object o = iterator.next();
							if (o instanceof File) {
								file = (File)o;
								if ( chackFileType( file.getName() ) ) {
									openImage( file );
								}
							}
						}
						//データの受け取りが終わったことをシステムに返す
						dtde.dropComplete(true);
						// Returning here keeps the rejectDrop below for non-file data and for
						// failed transfers only.
						return;
					}
					}catch(UnsupportedFlavorException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
				//ファイルリストで無い場合や受け取りに失敗した場合はドロップを拒否する
				dtde.rejectDrop();
			}
		};

		// 各コンポーネントを生成
		frame = new JFrame(NAME.IMAGEMEDIA);
		ImageIcon icon = new ImageIcon(getClass().getResource("icon.png"));
		frame.setIconImage(icon.getImage());
		// The drop target covers the whole frame and is active from the start.
		new DropTarget(frame, DnDConstants.ACTION_COPY, dnd, true);
		desktop = new JDesktopPane();
		pToolPane = new ToolPane();
		toolbar = new MyToolBar();
		
		frame.add(toolbar,BorderLayout.NORTH);
		frame.add(desktop);
		
		// Created before createMenuBar, so the handlers built there receive a panel whose canvas
		// field is already set.
		canvas = new CanvasWindow(NAME.CANVAS, true, true, false, false, this);
		
		// アプリケーションメニュー登録
		frame.setJMenuBar(createMenuBar());
		// ウィンドウリスナを登録
		frame.addWindowListener(new ClosingWindowListener());

		// The close button does nothing by itself; ClosingWindowListener sends it to closeEvent,
		// which either exits or leaves the window open.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setPreferredSize(new Dimension(960, 671));
		frame.pack();
		frame.setLocationRelativeTo(null);
		// 画像表示ウィンドウをデスクトップ上に表示
		canvas.relocate(desktop);
		relocateRightWindow();
		desktop.add(canvas);
        
		final JWindow splashScreen=new JWindow();
	    ImageIcon img=new ImageIcon(MainPanel.class.getResource("splash.png"));
	    splashScreen.getContentPane().add(new JLabel(img));
	    splashScreen.pack();
	    splashScreen.setLocationRelativeTo(null);//中央に配置
	    splashScreen.setVisible(true);
		// Snaps a dragged frame first to nearby visible frames, then to the desktop edges, before
		// the default drag moves it.
		desktop.setDesktopManager(new DefaultDesktopManager(){
			private static final long serialVersionUID = 1L;
			
			@Override
			public void dragFrame(JComponent frame, int x, int y) {

				//ウィンドウ同士が重なった場合の対応
				JInternalFrame[] frames = desktop.getAllFrames();
				for (int i = 0; i < frames.length; i++) {
					if ( !frame.equals(frames[i]) && frames[i].isVisible()) {
						int fe = frames[i].getX();
						int fn = frames[i].getY();
						int fw = fe + frames[i].getWidth();
						int fs = fn + frames[i].getHeight();
						
						// Both rectangles are grown by 10 pixels per side, so frames count as
						// touching when within 10 pixels of each other.
						Rectangle f = new Rectangle(x-10,y-10,
								frame.getWidth()+20,frame.getHeight()+20);
						Rectangle cf = new Rectangle(fe-10,fn-10,
								frames[i].getWidth()+20,frames[i].getHeight()+20);
						
						if (cf.intersects(f)) {
							
							// Example: dragged width 200, other frame at x 300: a drag to x 95
							// gives 95-50 < 300 and a right edge of 295 within 10 of 300, so x
							// becomes 100 and the edges meet.
							x = (x-frames[i].getWidth()/2 < fe)?
									(isNearWindow(x+frame.getWidth(), fe))?
											fe-frame.getWidth():
												x
									:(isNearWindow(x, fw))?
													fw:x;
							
							
							y = (y-frames[i].getHeight()/2 < fn)?
									(isNearWindow(y+frame.getHeight(), fn))?fn-frame.getHeight():y
											:(isNearWindow(y, fs))?fs:y;
						}
					}
				}
				
				// e, n, w and s are the gaps to the left, top, right and bottom desktop edges.
				int e = x, n = y;
				int w = desktop.getSize().width-frame.getSize().width-e;
				int s = desktop.getSize().height-frame.getSize().height-n;
				if ( isNear(e) || isNear(n) || isNear(w) || isNear(s)) {
					// Example: desktop width 1000, frame width 200, x 790 gives w 10, which is
					// near, so x becomes 800 and the frame sits flush right.
					x = (e < w)? (isNear(e))? 0 : e : (isNear(w))? w+e : e;
					y = (n < s)? (isNear(n))? 0 : n : (isNear(s))? s+n : n;
				}

				super.dragFrame(frame, x, y);
			}
			

			// Edge snap distance is under 16 pixels, while window-to-window snapping uses under
			// 10.
			private boolean isNear(int c) {
				if (Math.abs(c) < 16) return true;
				return false;
			}
			private boolean isNearWindow(int n, int fp) {
				if (Math.abs(fp-n) < 10) return true;
				return false;
			}
		});
		
		// Whenever the frame is resized, all five windows are repositioned against the new desktop
		// size.
		desktop.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
			@Override
			public void ancestorResized(HierarchyEvent e) {
				wTool.relocate(desktop);
				wNavigator.relocate(desktop);
				wColor.relocate(desktop);
				wLayer.relocate(desktop);
				canvas.relocate(desktop);
			}
		});
		
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try
		        {
		            // The sleep runs on the event dispatch thread, holding it for bootTime
		            // milliseconds before the splash is disposed and the frame shown.
		            Thread.sleep(bootTime);
		        }catch(InterruptedException e){e.printStackTrace();}
				splashScreen.dispose();
				frame.setVisible(true);
			}
		});
	}
	//-	終了処理	---------------------------------
    //  終了アクション
	class CloseAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Action that hands control to closeEvent, as the window listener does.
		 */
		public CloseAction(String label) {
	         super(label);
	     }

	     @Override
		public void actionPerformed(ActionEvent e) {

	    	 closeEvent();
	     }

	}

	// ウィンドウリスナ
	class ClosingWindowListener extends WindowAdapter{
		@Override
		public void windowClosing(WindowEvent e) {

			closeEvent();

		}
	}
	
	public void closeEvent() {
		// While the canvas is hidden the change flag is ignored; any answer but Yes, including
		// closing the dialog, keeps the program running.
		if( !canvas.isVisible() || !mHistory.change ) {
			int ans = JOptionPane.showConfirmDialog(
					null,
					NAME.AREYOUSURE, frame.getTitle() + NAME.ISCLOSING,
					JOptionPane.YES_NO_OPTION );
			if ( ans != JOptionPane.YES_OPTION ) return;
			// System.exit ends the JVM at once, with no further saving.
			System.exit(0);
		}else {
			int ans = JOptionPane.showConfirmDialog(
					null,
					NAME.BEFORECLOSING, frame.getTitle(),
					JOptionPane.YES_NO_CANCEL_OPTION );
			// After a save the application exits. If the save dialog is cancelled or the write
			// fails, it returns. Cancel on this dialog also does nothing.
			if (ans == JOptionPane.YES_OPTION) {
				int selected = saveImage();
				if (selected == CS.CANSEL) return;
				System.exit(0);
			}else if (ans == JOptionPane.NO_OPTION) {
				System.exit(0);
			}
		}
	}

	//-	よくつかう値	---------------------------------
	public int getWidth() {
		// Both size getters report the desktop's size, not the frame's.
		return desktop.getWidth();
	}
	public int getHeight() {
		return desktop.getHeight();
	}
	
	/**
	 * モーダルモード変更
	 * @param b
	 */
	public void modal(boolean b) {
		// Enables or disables every top-level menu, so modal(true) also enables Edit, Image,
		// Filter and Mask, which start disabled.
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			menuBar.getMenu(i).setEnabled(b);
		}
		modalMode = b;
	}
	
	/**
	 * モーダルモードかを使えるようにするかのメソッド
	 * @return modalMode
	 */
	public boolean isModal() {
		return modalMode;
	}
	
	/**
	 * Changes only the flag, leaving the menus as they are.
	 */
	public void setModal(boolean b) {
		modalMode = b;
	}
}
