/*
 * Internal dialog for creating a new canvas, opened from the Ctrl+N menu item. open centres it and
 * pre-fills the size fields from any clipboard image. It then shows the dialog and calls
 * main.modal to enter modal mode. OK parses and clamps the width and height, opens and scales the
 * canvas, closes the dialog, adds a fresh layer and repaints. Cancel and failed parsing only close
 * it. close hides the dialog and calls this class's modal, which sets three menus and the main
 * panel's modal state from the flag it is given.
 */
package menu.file;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;

import main.IDP;
import main.MainPanel;

import template.TemplatePanel;

import text.IntegerDocumentFilter;

public class NewWindow extends TemplatePanel {
	private static final long serialVersionUID = 1L;

	public JMenuItem menuItem;
	
	//===============================================================
	//	変数
	//===============================================================
	//------------------------------------------------------------
	//	ラベル系
	//------------------------------------------------------------
	private enum Vertical {
		/**
		 * The only unit offered: both combo boxes list this single value.
		 */
		pixels;
	}
	
	//------------------------------------------------------------
	//	ボタン系
	//------------------------------------------------------------
	private final JTextField  fWidth	= new JTextField  ("600");
	private final JTextField  fHeight	= new JTextField  ("540");
	
	private final JComboBox   cWidth	= new JComboBox   (Vertical.values());
	private final JComboBox   cHeight	= new JComboBox   (Vertical.values());
	
	private final JButton	  bOK		= new JButton(NAME.OK);
	private final JButton	  bCancel	= new JButton(NAME.CANCEL);
	
	//------------------------------------------------------------
	//	パネル系
	//------------------------------------------------------------
	private final JPanel  pWidth  = new JPanel();
	private final JPanel  pHeight = new JPanel();
	private final JPanel  pButton = new JPanel();
	
	//===============================================================
	//	コンストラクタ
	//===============================================================
	public NewWindow(String title,boolean resizable,boolean closable,boolean maximable,boolean minimable,MainPanel main) {
		super(title,resizable,closable,maximable,minimable,main);
		//-------------------------------------------------------------
		//	背景の描写
		//-------------------------------------------------------------
		mainPanel = new JPanel() {
			private static final long serialVersionUID = 1L;
			public void paintComponent(Graphics g) {
				// The background colour comes from backR, backG, backB and backA, which are not
				// defined in this class.
				g.setColor(new Color(backR,backG,backB,backA));
				g.fillRect(0, 0, getWidth(), getHeight());
		    }
		};
		createFrame(mainPanel);
		// The sub-panels are transparent so that mainPanel's painted background shows through
		// them.
		pWidth .setOpaque(false);
		pHeight.setOpaque(false);
		pButton.setOpaque(false);
		//-------------------------------------------------------------
		//	描写範囲と、サイズの設定
		//-------------------------------------------------------------
		width  = 262;
		height = 154;
		setSize(width,height);
		//-------------------------------------------------------------
		//	レイアウトを設定
		//-------------------------------------------------------------
		mainPanel.setLayout (new GridLayout(3,1));
		mainPanel.setBorder (BorderFactory.createEmptyBorder(5,0,5,0));
		//-------------------------------------------------------------
		//	部品の設定
		//-------------------------------------------------------------
		fWidth.setHorizontalAlignment(SwingConstants.RIGHT);
		((AbstractDocument)fWidth.getDocument()).setDocumentFilter(new IntegerDocumentFilter(1,2000));
		fHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		((AbstractDocument)fHeight.getDocument()).setDocumentFilter(new IntegerDocumentFilter(1,2000));
		pWidth.setLayout (new GridLayout(1,3));
		pWidth.setBorder(BorderFactory.createEmptyBorder(5,0,5,24));
		pHeight.setLayout (new GridLayout(1,3));
		pHeight.setBorder(BorderFactory.createEmptyBorder(5,0,5,24));
		pHeight.setLayout (new GridLayout(1,2));
		JLabel lWidth = new JLabel(NAME.WIDTH+"",SwingConstants.RIGHT);
		pWidth.add(lWidth);
		pWidth.add(fWidth);
		pWidth.add(cWidth);
		JLabel lHeight = new JLabel(NAME.HEIGHT+":",SwingConstants.RIGHT);
		pHeight.add(lHeight);
		pHeight.add(fHeight);
		pHeight.add(cHeight);
		//-------------------------------------------------------------
		//	OKボタンを押したとき
		//-------------------------------------------------------------
		bOK.setPreferredSize(new Dimension(98, 26));
		bOK.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	// These locals hide the dialog's width and height fields inside this handler.
	        	int width = 0;
	        	int height = 0;
	        	try {
		        	width  = Integer.parseInt(fWidth.getText());
		        	height = Integer.parseInt(fHeight.getText());
	        	} catch(Exception ee) {
	        		close();
	        		return;
	        	}
	        	// Clamps each dimension into 1..3000; e.g. 0 becomes 1 and 5000 becomes 3000.
	        	if (width < 1) {
	        		width = 1;
	        	} else if (width > 3000) {
					width = 3000;
				}
	        	if (height < 1) {
	        		height = 1;
	        	} else if (height > 3000) {
	        		height = 3000;
				}
	        	// The canvas is opened at the new size and scaled first. The dialog then closes
	        	// and leaves modal mode. Only then are a new layer added and the canvas repainted.
	        	main.canvas.openCanvas(width,height);
	        	main.canvas.paintPanel.scalePanel();
	        	close();
	        	//------------------------
	        	//	レイヤーの追加
	        	//------------------------
	        	main.wLayer.layerList.addNewLayer();
	        	main.canvas.paintPanel.repaint_New();
	        }
	      });
		//-------------------------------------------------------------
		//	キャンセルボタンを押したとき
		//-------------------------------------------------------------
		bCancel.setPreferredSize(new Dimension(98, 26));
		bCancel.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	// Cancel only hides the dialog and leaves modal mode, with the canvas untouched.
	        	close();
	        }
	      });
		pButton.add(bOK);
		pButton.add(bCancel);
		//-------------------------------------------------------------
		//	パネルへ追加
		//-------------------------------------------------------------
		mainPanel.add(pWidth);
		mainPanel.add(pHeight);
		mainPanel.add(pButton);
	}
	
	//===============================================================
	//	終了限定
	//===============================================================
	public void close() {
		//-------------------------------------------------------------
		//	終了して、モーダルを解除する
		//-------------------------------------------------------------
		setVisible(false);
		// Re-enables the menus that modal(CS.MODAL_ON) disabled.
		modal(CS.MODAL_OFF);
	}

	//===============================================================
	//	モーダル
	//===============================================================
	public void modal(boolean b) {
		// The same flag b goes to the File, Window and Setup menus' setEnabled and to
		// main.setModal, so all four follow the constant passed in.
		main.mFile.setEnabled(b);
		main.mWindow.setEnabled(b);
		main.mSetup.setEnabled(b);
		main.setModal(b);
	}
	
	//===============================================================
	//	オープン限定
	//===============================================================
	public void open() {
		// Centres the dialog with integer division; e.g. a 1000x700 main panel puts the 262x154
		// dialog at (369, 273).
		setLocation((main.getWidth()-width)/2, (main.getHeight()-height)/2);
		//-------------------------------------------------------------
		//	クリップボードが存在するかどうか
		//-------------------------------------------------------------
		Image clipImage = IDP.getClipboardImage();
	    // Pre-fills the size from the clipboard image; e.g. an 800x600 image sets the fields to
	    // 800 and 600.
	    if (clipImage != null) {
	    	fWidth.setText(Integer.toString(clipImage.getWidth(null)));
	    	fHeight.setText(Integer.toString(clipImage.getHeight(null)));
	    }
		setVisible(true);
		// Modal mode is entered through main.modal here, while close leaves it through this
		// class's own modal.
		main.modal(CS.MODAL_ON);
	}

	//===============================================================
	//	再配置
	//===============================================================
	@Override
	public void relocate(JDesktopPane desktop) {
	}

	//===============================================================
	//	メニューイベント追加
	//===============================================================
	public void addMenuEvent(JMenu menu){
		//------------------------------------------------------------
	    //	メニューアイテム
	    //------------------------------------------------------------
		menuItem = new JMenuItem(NAME.NEW);
		menuItem.setMnemonic(KeyEvent.VK_N);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
		// The menu item and Ctrl+N both call open.
		menuItem.addActionListener(new ActionListener(){
	        public void actionPerformed(ActionEvent e){
	        	open();
	        }
	      });
		menu.add(menuItem);
	}
	
}
