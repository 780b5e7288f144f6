/*
 * Builds a one-column window of eight tool toggle buttons, each bound to a toolbar that it opens
 * when selected and closes when deselected. Clicking a button closes every other one. A letter key
 * pressed on the paint panel deselects all buttons and then selects the matching one, so these
 * paths leave at most one tool selected. getSelectedMode turns this state into a CS tool constant,
 * and the public scale, rotate and perspective flags take precedence over the buttons. open, close
 * and the menu checkbox keep the window's visibility and the checkbox in step.
 */
package window;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import main.MainPanel;

import template.TemplatePanel;

import toolbar.AutomaskToolBar;
import toolbar.BrushToolBar;
import toolbar.EraserToolBar;
import toolbar.MaskToolBar;
import toolbar.MoveToolBar;
import toolbar.PoissonToolBar;
import toolbar.SpoitToolBar;
import toolbar.ToolList;
import toolbar.ZoomToolBar;

/**
 * ツールバーウィンドウ
 */
public class ToolWindow extends TemplatePanel{
	private static final long serialVersionUID = 1L;

	// 特殊用
	public boolean scale = false;
	public boolean rotate = false;
	public boolean perspective = false;

	// ToolButton(ツール)
	public JCheckBoxMenuItem mcbTool; // Menuの表示項目
	/**
	 * Filled by addButton in construction order; the click listener, releasedButton and close walk
	 * it.
	 */
	private LinkedList<MyToggleButton> buttonList = new LinkedList<MyToggleButton>(); // 各ToggleButtonリスト

	/**{MoveToolBar}移動ツール*/
	private MyToggleButton move;
	public MoveToolBar tMove;

	/**{MaskToolBar}マスクツール*/
	private MyToggleButton mask;
	public MaskToolBar tMask;

	/**{AutomaskToolBar}自動範囲選択ツール*/
	private MyToggleButton automask;
	public AutomaskToolBar tAutomask;

	/**{BrushToolBar}ブラシツール*/
	private MyToggleButton brush;
	public BrushToolBar tBrush;

	/**{EraserToolBar}消しゴムツール*/
	private MyToggleButton eraser;
	public EraserToolBar tEraser;

	/**{SpoitToolBar}スポイトツール*/
	private MyToggleButton spoit;
	public SpoitToolBar tSpoit;

	/**{ZoomToolBar}拡大縮小ツール*/
	private MyToggleButton zoom;
	public ZoomToolBar tZoom;

	/**{PoissonToolBar} 合成ツール*/
	private MyToggleButton poisson;
	public PoissonToolBar tPoisson;

	// Shortcut Key
	public boolean ctrlKey;
	public boolean shiftKey;
	public boolean altKey;

	/**
	 * コンストラクタ
	 */
	public ToolWindow(String s, boolean r, boolean c, boolean ma, boolean i, MainPanel main) {
		// 親クラスに値を送る
		super(s, r, c, ma, i, main);

		// 背景となるJPanelの作成
		mainPanel = new JPanel() {
			private static final long serialVersionUID = 1L;
			public void paintComponent(Graphics g) {
				//Panelの色を設定
				g.setColor(new Color(backR, backG, backB, backA));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		createFrame(mainPanel);


		//borderLayout以外の設定
		mainPanel.setLayout(new GridLayout(8,1)); // 8行1列


		/*移動ツール
		*/
		tMove = new MoveToolBar(main);
		move = new MyToggleButton(tMove);
		move.setToolTipText(NAME.MOVETOOL + "(V)");
		// The addShortcutKey object is not kept; its constructor only registers a key listener on
		// the paint panel, so main.canvas must already exist here.
		new addShortcutKey(move, KeyEvent.VK_V);
		addButton(move, "move.png");


		/*マスクツール
		*/
		tMask = new MaskToolBar(main);
		mask = new MyToggleButton(tMask);
		mask.setToolTipText(NAME.MASKTOOL + "(M)"); //tooltip
		new addShortcutKey(mask, KeyEvent.VK_M);
		addButton(mask, "mask.png");

		/*自動範囲選択
		*/
		tAutomask = new AutomaskToolBar(main);
		automask = new MyToggleButton(tAutomask);
		automask.setToolTipText(NAME.AUTOMASKTOOL + "(W)"); //tooltip
		new addShortcutKey(automask, KeyEvent.VK_W);
		addButton(automask, "automask.png");

		/*ブラシツール
		*/
		tBrush = new BrushToolBar(main);
		brush = new MyToggleButton(tBrush);
		brush.setBorder(BorderFactory.createEmptyBorder(2,0,0,0));
		brush.setToolTipText(NAME.BRUSHTOOL + "(B)");
		new addShortcutKey(brush, KeyEvent.VK_B);
		addButton(brush, "brush.png");

		/*消しゴムツール
		*/
		tEraser = new EraserToolBar(main);
		eraser = new MyToggleButton(tEraser);
		eraser.setToolTipText(NAME.ERASERTOOL + "(E)"); // 消しゴムツール
		new addShortcutKey(eraser, KeyEvent.VK_E);
		addButton(eraser, "eraser.png");

		/*スポイトツール
		*/
		tSpoit = new SpoitToolBar(main);
		spoit = new MyToggleButton(tSpoit);
		spoit.setToolTipText(NAME.SPOITTOOL + "(I)"); // スポイトツール
		new addShortcutKey(spoit, KeyEvent.VK_I);
		addButton(spoit, "spoit.png");


		/*拡大縮小
		*/
		tZoom = new ZoomToolBar(main);
		zoom = new MyToggleButton(tZoom);
		zoom.setToolTipText(NAME.ZOOMTOOL + "(Z)"); // 拡大縮小ツール
		new addShortcutKey(zoom, KeyEvent.VK_Z);
		addButton(zoom, "zoom.png");

		/*合成ツール
		*/
		tPoisson = new PoissonToolBar(main);
		poisson = new MyToggleButton(tPoisson);
		poisson.setToolTipText(NAME.COMPOSITIONTOOL + "(P)"); // 合成ツール
		new addShortcutKey(poisson, KeyEvent.VK_P);
		addButton(poisson, "poisson.png");

		// ウィンドウの幅・高さを指定
		width = 48;
		height = 310;
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0 ,-3, 0));
		setSize(width, height);
		setFrameIcon(null); // アイコンを消す
		setVisible(true); // ウィンドウを表示

	}

	/**
	 * ボタンのイベントを追加
	 * @param button 対象ボタン,image アイコン画像のファイル名
	 */
	private void addButton(final MyToggleButton button, String image) {
		// The icon name resolves relative to this class's package, so each image must sit beside
		// ToolWindow on the class path.
		ImageIcon icon = new ImageIcon(getClass().getResource(image));
		button.setIcon(icon);
		// ボタン押下のリスナ
		button.addActionListener(new ActionListener() {
			// Closes every other button, which hides its toolbar and deselects it. The clicked
			// button's own toolbar is opened or closed by its change listener as the toggle flips.
			public void actionPerformed(ActionEvent e) {
				Iterator<MyToggleButton> bList = buttonList.iterator();
				while(bList.hasNext()){
					MyToggleButton b = bList.next();
					if(button != b)
						b.close();
				}
			}
		});
		mainPanel.add(button);
		buttonList.add(button);
	}

	/**
	 * 各重複ツールバーの表示を隠す
	 */
	public void releasedButton(){
		// Each button whose state changes closes its toolbar through its change listener; the
		// shortcut keys call this before selecting the new tool.
		Iterator<MyToggleButton> bList = buttonList.iterator();
		while(bList.hasNext()){
			MyToggleButton b = bList.next();
			b.setSelected(false);
		}

	}

	/**
	 * 閉じる
	 */
	public void close(){
		// mcbTool is only assigned in addMenuEvent, which must run before close or open.
		setVisible(false);
		mcbTool.setSelected(false);
		// toolbarの リストをすべて表示をOffにする
		Iterator<MyToggleButton> bList = buttonList.iterator();
		while(bList.hasNext()){
			MyToggleButton b = bList.next();
			b.close();
		}
	}
	/**
	 * 開く
	 */
	public void open(){
		setVisible(true);
		mcbTool.setSelected(true);
		// Reopening returns the window to the top left corner, as relocate does whatever the
		// desktop size.
		setLocation(0, 0);
	}
	/**
	 * 再配置
	 * @param desktop
	 */
	public void relocate(JDesktopPane desktop){
		setLocation(0,0);
	}

	/**
	 * 使用しているツールを取得する
	 */
	public int getSelectedMode() {
		// Returns the first match in this fixed order, and 0 when no flag is set and no button is
		// selected.
		if (scale) return CS.TOOL_SCALE;
		if (rotate) return CS.TOOL_ROTATE;
		if (perspective) return CS.TOOL_PERSPECTIVE;

		if (move.isSelected()) return CS.TOOL_MOVE;
		if (mask.isSelected()) return CS.TOOL_MASK;
		if (automask.isSelected()) return CS.TOOL_AUTOMASK;
		if (brush.isSelected()) return CS.TOOL_BRUSH;
		if (eraser.isSelected()) return CS.TOOL_ERASER;
		if (spoit.isSelected()) return CS.TOOL_SPOIT;
		if (zoom.isSelected()) return CS.TOOL_ZOOM;
		if (poisson.isSelected()) return CS.TOOL_POISSON;

		return 0;
	}

	/**
	 * 表示メニューに項目を追加する
	 */
	public void addMenuEvent(JMenu menu){
		mcbTool = new JCheckBoxMenuItem(NAME.TOOLS); // メニュー項目 | チェックボックス付き
		mcbTool.setSelected(true);
		// 項目がクリックされたときに呼び出される
		mcbTool.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (mcbTool.isSelected())
					open();
				else
					close();
			}
		});
		menu.add(mcbTool); // 表示メニューに追加
	}

	/**
	 * 各ツールのKeyボタンの押下イベント
	 */
	 private class addShortcutKey {
		 private JToggleButton button;
		 private int key;
		 public addShortcutKey(JToggleButton b, int k) {
			 button = b;
			 key = k;
			 // Each instance adds its own listener for one key code, so the eight calls in the
			 // constructor put eight listeners on the paint panel. They fire only while the paint
			 // panel has keyboard focus.
			 main.canvas.paintPanel.addKeyListener(new KeyAdapter() {
				 public void keyPressed(KeyEvent e) {
					 int kc = e.getKeyCode();
					 // With Ctrl or Alt flagged the key is ignored, so for example Ctrl+Z does not
					 // pick the zoom tool.
					 if (!ctrlKey && !altKey)
						 if (kc == key) {
							 // Deselecting first closes the previous tool's toolbar; selecting
							 // then opens this one's through its change listener.
							 releasedButton();
							 button.setSelected(true);
						 }
				 }
			 });
		 }
	 }

	/**
	 * ツールバーを表示できるトグルボタン
	 * クリックしてトグルが解除されるとツールバーの表示を隠す
	 */
	public class MyToggleButton extends JToggleButton{
		private static final long serialVersionUID = 1L;
		/**
		 * Null when the no-argument constructor is used, which adds no listener; close then only
		 * deselects.
		 */
		private ToolList tl;

		public MyToggleButton(final ToolList tl) {
			this.tl = tl;

			// ChangeEvents fire on every model change, including rollover and press, not only on
			// selection. tl.open or close may therefore run repeatedly for one state, so both must
			// bear repeated calls.
			addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent e) {
					if (!isSelected())
						close();
					else
						tl.open();
				}
			});
		}

		public MyToggleButton() {
		}

		/**
		 * 表示を隠す
		 */
		public void close(){
			if (tl != null)
				tl.close();
			// When reached from the change listener the button is already unselected, so this
			// fires no further event and does not recurse.
			setSelected(false);
		}
	}

}
