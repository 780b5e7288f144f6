/*
 * Builds the internal window with three tabs: the layer list and the RGB and HSV channel views. A
 * toolbar below the tabs adds, copies, masks, merges and deletes layers. Switching tabs changes
 * the title, enables the toolbar buttons only on the layer tab, and repaints the canvas. getChanel
 * and getSelectedChanel forward to whichever channel tab is showing. A check item in the window
 * menu opens and closes the window, and relocate pins it to the desktop's right edge below the
 * navigator and colour windows.
 */
package window;

import constant.CS;
import constant.NAME;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import main.MainPanel;

import template.TemplatePanel;

import window.layer.ColorChanel;
import window.layer.HSVChanel;
import window.layer.LayerList;
import window.layer.RGBChanel;

public class LayerWindow extends TemplatePanel {
	private static final long serialVersionUID = 1L;
	/**
	 * This stays null until addMenuEvent runs, and open and close both use it, so addMenuEvent
	 * must be called before either.
	 */
	public JCheckBoxMenuItem mcbLayer;

	//レイアウトpanel
	public JTabbedPane tLayerPane = new JTabbedPane();
	/**
	 * These three are not set here but by the inner panels' constructors when pLayer, pRGB and
	 * pHSV are initialised.
	 */
	public LayerList layerList;
	public RGBChanel RGBChanel;
	public HSVChanel HSVChanel;
	
	//レイヤー一覧タブ
	private JLayerPane pLayer = new JLayerPane();
	
	//レイヤー一覧タブ内JPanel
	public class JLayerPane extends JPanel{
		private static final long serialVersionUID = 1L;

		public JLayerPane(){
			super(new BorderLayout());
			setOpaque(false);
			layerList = new LayerList(main);
			add(layerList);
		}
	}
	
	//RGBレイヤー
	private JRGBPane pRGB = new JRGBPane();
	
	//RGBレイヤー内JPanel
	public class JRGBPane extends JPanel{
		private static final long serialVersionUID = 1L;

		public JRGBPane(){
			super(new BorderLayout());
			setOpaque(false);
			RGBChanel = new RGBChanel(main);
			add(RGBChanel);
		}
	}

	//HSVレイヤー
	private JHSVPane pHSV = new JHSVPane();
	
	//HSVレイヤー内JPanel
	public class JHSVPane extends JPanel{
		private static final long serialVersionUID = 1L;

		public JHSVPane(){
			super(new BorderLayout());
			setOpaque(false);
			HSVChanel = new HSVChanel(main);
			add(HSVChanel);
		}
	}
	
	//レイヤーバー
	private LayerToolBar toolbar;
	/**
	 * These buttons are assigned inside LayerToolBar's constructor and stay null until the toolbar
	 * is built near the end of the LayerWindow constructor.
	 */
	private JButton bAdd,bCopy,bMask,bMarge,bDelete;
	
	//レイヤーバー
	private class LayerToolBar extends JToolBar {
		private static final long serialVersionUID = 1L;
		
		public LayerToolBar(){
			//新規レイヤーボタン追加
			bAdd = new JButton();
			bAdd.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
			bAdd.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Add, copy, mask and delete act only while the canvas is visible; the merge
					// listener below has no such check.
					if(main.canvas.isVisible()){
						layerList.addNewLayer();
					}
				}
			});
			bAdd.setToolTipText(NAME.CREATEANEWLAYER);
			bAdd.setIcon(new ImageIcon(getClass().getResource("Ladd.png")));
			add(bAdd);
			
			//レイヤー複製ボタン追加
			bCopy = new JButton();
			bCopy.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
			bCopy.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					if(main.canvas.isVisible()){
						layerList.copyLayer();
					}
				}
			});
			bCopy.setToolTipText(NAME.DUPLICATELATER);
			bCopy.setIcon(new ImageIcon(getClass().getResource("Lcopy.png")));
			add(bCopy);
			
			//マスクボタン追加
			bMask = new JButton();
			bMask.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
			bMask.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					if(main.canvas.isVisible()){
						layerList.createLayerMask();
					}
				}
			});
			bMask.setToolTipText(NAME.CREATELAYERMASK);
			bMask.setIcon(new ImageIcon(getClass().getResource("Lmask.png")));
			add(bMask);

			//結合ボタン追加
			bMarge = new JButton();
			bMarge.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
			bMarge.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					layerList.margeLayer();
				}
			});
			bMarge.setToolTipText(NAME.MARGETOTHEBOTTOMLAYER);
			bMarge.setIcon(new ImageIcon(getClass().getResource("Lmarge.png")));
			add(bMarge);
			
			//削除ボタン追加
			bDelete = new JButton();
			bDelete.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
			bDelete.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					if(main.canvas.isVisible()){
						layerList.deleteLayer();
					}
				}
			});
			bDelete.setToolTipText(NAME.DELETELAYER);
			bDelete.setIcon(new ImageIcon(getClass().getResource("Ldelete.png")));
			add(bDelete);
		}
	}	
	
	/**
	 * コンストラクタ
	 * @param {String} title			ウィンドウタイトル
	 * @param {boolean} resizable		サイズ変更可能か？
	 * @param {boolean} closable		閉じる
	 * @param {boolean} maximizable		最大化可能か？
	 * @param {boolean} iconifiable		最小化可能か？
	 * @param {MainPanel} _main			メインクラス
	 */
	public LayerWindow(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, MainPanel _main){
		super(title, resizable, closable, maximizable, iconifiable, _main);
		//Windowの中身を設定
		mainPanel = new JPanel(){
			private static final long serialVersionUID = 1L;
			public void paintComponent(Graphics g) {
				// Only a rectangle in the background colour from the inherited backR to backA is
				// painted, without calling super; the child components are drawn over it.
				g.setColor(new Color(backR, backG, backB, backA));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		createFrame(mainPanel);
		mainPanel.setLayout(new BorderLayout());
		//レイヤーtabbedPaneのセッティング
		tLayerPane.addTab(NAME.LAYER, pLayer);
		tLayerPane.addTab(" RGB ", pRGB);
		tLayerPane.addTab(" HSV ", pHSV);
		// The listener is registered after the three tabs are added, so the selection of the first
		// tab during addTab never reaches it. That matters because the buttons it enables do not
		// exist until the toolbar is built below.
		tLayerPane.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				// The CS constants are compared with the selected tab index, so they stand for the
				// positions at which the layer, RGB and HSV tabs were added above.
				if(tLayerPane.getSelectedIndex() == CS.LAYER_WINDOW_LAYER){
					setTitle(NAME.LAYER);
					//ボタンを活性にする
					bAdd.setEnabled(true);
					bCopy.setEnabled(true);
					bMarge.setEnabled(true);
					bDelete.setEnabled(true);
				}else if(tLayerPane.getSelectedIndex() == CS.LAYER_WINDOW_RGB_CHANLE){
					setTitle("RGB "+NAME.CHANNEL);
					//ボタンを非活性にする
					bAdd.setEnabled(false);
					bCopy.setEnabled(false);
					bMarge.setEnabled(false);
					bDelete.setEnabled(false);
				}else if(tLayerPane.getSelectedIndex() == CS.LAYER_WINDOW_HSV_CHANLE){
					setTitle("HSV "+NAME.CHANNEL);
					//ボタンを非活性にする
					bAdd.setEnabled(false);
					bCopy.setEnabled(false);
					bMarge.setEnabled(false);
					bDelete.setEnabled(false);
				}

				//画像再設定
				main.canvas.paintPanel.repaint_New();
			}
		});
		//レイヤーバー追加
		toolbar = new LayerToolBar();
		toolbar.setFloatable(false);
		// Only the height of 22 takes effect here, since BorderLayout.SOUTH stretches the toolbar
		// to the panel's width.
		toolbar.setPreferredSize(new Dimension(100, 22));
		mainPanel.add(toolbar, BorderLayout.SOUTH);
		mainPanel.add(tLayerPane);
		//Windowの見た目を設定
		width = 214;
		height = 244;
		setSize(width, height);
		
		//ウィンドウ タイトルバーのアイコン消す
		setFrameIcon(null);
		setVisible(true);
	}
	
	/**
	 * 現在表示されているChannelクラスを返す
	 * @return {ColorChanel} 現在表示されているChannelクラス
	 */
	public ColorChanel getChanel(){
		// This returns null on the layer tab and when no tab is selected (index -1), so callers
		// must check for null.
		if(tLayerPane.getSelectedIndex() == CS.LAYER_WINDOW_RGB_CHANLE){
			return RGBChanel.getColorChanel();
		}else if(tLayerPane.getSelectedIndex() == CS.LAYER_WINDOW_HSV_CHANLE){
			return HSVChanel.getColorChanel();
		}else{
			return null;
		}
	}
	
	/**
	 * 選択されているChannelクラス
	 * @return {ColorChanel} 選択されているChannelクラス
	 */
	public ColorChanel getSelectedChanel(){
		if(tLayerPane.getSelectedIndex() == CS.LAYER_WINDOW_RGB_CHANLE){
			return RGBChanel.getSelectedChanel();
		}else if(tLayerPane.getSelectedIndex() == CS.LAYER_WINDOW_HSV_CHANLE){
			return HSVChanel.getSelectedChanel();
		}else{
			return null;
		}
	}

	/**
	 * LayerWindowを閉じた
	 */
	public void close(){
		setVisible(false);
		mcbLayer.setSelected(false);
	} 
	
	/**
	 * LayerWindowを開いた
	 */
	public void open(){
		setVisible(true);
		mcbLayer.setSelected(true);
		// After showing the window, it asks main to reposition the right-hand windows so that this
		// one is placed among them.
		main.relocateRightWindow();
	}
	
	/**
	 * LayerWindowの位置を変更
	 * @param {JDesktopPane} desktop デスクトップ
	 */
	public void relocate(JDesktopPane desktop){
		//自身のサイズを変更
		setSize(width, height);

		//位置の設定
		Dimension dimension = desktop.getSize();
		// The window goes below whichever of the navigator and colour windows are checked in the
		// menu. For example, with heights 200 and 150 and a desktop 1000 wide, it is placed at
		// (786, 350).
		int p = 0;
		p += (main.wNavigator.mcbNavigator.isSelected())?main.wNavigator.getSize().height:0;
		p += (main.wColor.mcbColor.isSelected())?main.wColor.getSize().height:0;
		this.setLocation(dimension.width-width, p);
	}
	
	/**
	 * ウィンドウメニュー > Layer の処理
	 * @param {JMenu} menu ウィンドウメニュー 
	 */
	public void addMenuEvent(JMenu menu){
		mcbLayer = new JCheckBoxMenuItem(NAME.LAYER);
		// Starts checked, matching the constructor, which leaves the window visible.
		mcbLayer.setSelected(true);
		mcbLayer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The click has already toggled the item by the time this runs, so isSelected
				// gives the new state.
				if(mcbLayer.isSelected()){
					open();
				}else{
					close();
				}
			}
		});
		menu.add(mcbLayer);
	}
}
