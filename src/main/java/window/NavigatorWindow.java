/*
 * Shows a thumbnail of the current image with a rectangle marking the part of the canvas that is
 * visible in its viewport. It also holds a percent text field and a 10 to 1000 slider for the zoom
 * scale. The slider and text field write to each other, text edits ask the paint panel to rescale,
 * and getScale reads the slider as a factor, so 100 gives 1.0. The thumbnail pane maps between
 * thumbnail pixels and view coordinates through its fit factor nSc and getScale, both when drawing
 * the rectangle and when a press or drag moves the view. open, close and the menu listener keep
 * the window's visibility and the menu checkbox in step.
 */
package window;

import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;

import main.MainPanel;

import template.TemplatePanel;

import text.IntegerDocumentFilter;

/**
 * ナビゲーターウィンドウ
 */
public class NavigatorWindow extends TemplatePanel{
	private static final long serialVersionUID = 1L;

	// スケール変更用
	public JTextField   fScale; //スケール設定ボックス
	private JSlider     sScale; //スケール設定スライダ
	/**
	 * Starts slightly above 1.0, so it does not equal the initial getScale() result of 100 / 100.0
	 * = 1.0.
	 */
	private double 		oldScale = 1.0000001;

	// Navigetwindow
	private JPanel navigatorPane;
	public NavigetImagePane navigatImagePane;

	// 表示メニュー関係
	public JCheckBoxMenuItem mcbNavigator;

	/**
	 * コンストラクタ
	 */
	public NavigatorWindow(String s, boolean r, boolean c, boolean ma, boolean i, MainPanel main) {
		// 親クラスに値を送る
		super(s, r, c, ma, i, main);
		fScale = new MyJTextField("100");
		// getScale divides the slider value by 100, so this range gives scales from 0.1 to 10.0.
		sScale = new JSlider(10, 1000, 100);


		// 背景となるJPanelの作成
		mainPanel = new JPanel() {
			private static final long serialVersionUID = 1L;
			public void paintComponent(Graphics g) {
				// Always fully opaque, unlike the tool window, which uses backA.
				g.setColor(new Color(backR, backG, backB, 0xff));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};

		navigatImagePane = new NavigetImagePane();
//		パネルの不透明
		navigatImagePane.setOpaque(false);
		createFrame(mainPanel);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(-4,0,0,0));

		//画像表示するパネルの作成
		navigatorPane = new JPanel();
		navigatorPane.setOpaque(false);
		// Fixed 200 by 150 box that setNaviImage fits the thumbnail into; its fit arithmetic uses
		// the same two numbers.
		navigatorPane.setPreferredSize(new Dimension(200,150));
		navigatorPane.setBorder(BorderFactory.createEmptyBorder(-5, 0, 0, 0));
		mainPanel.add(navigatorPane);

		{// スケール
			mainPanel.add(fScale);
			mainPanel.add(new JLabel("%"));
			fScale.setPreferredSize(new Dimension(42, 24));
			fScale.setHorizontalAlignment(JTextField.RIGHT);

			// 数字のみ入力できるフィルタ
			((AbstractDocument)fScale.getDocument()).setDocumentFilter(
					new IntegerDocumentFilter(10, 1000));

			sScale.setPreferredSize(new Dimension(115, 20));
			sScale.setOpaque(false);
			sScale.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The text is written for every slider move (drag, track click or arrow key) that
				// it does not already show, except while it is being typed in; the caret listener
				// on the text field then pushes the same value back into the slider.
				if (!fScale.isFocusOwner() && !fScale.getText().equals(Integer.toString(sScale.getValue())))
				// ドラッグ中にスケール値テキストの変更
					fScale.setText(Integer.toString(sScale.getValue()));
				}
			});
			mainPanel.add(sScale);
		}
		navigatorPane.add(navigatImagePane);

		// ウィンドウの幅・高さを指定
		width = 214;
		height = 215;
		setSize(width, height);
		setFrameIcon(null); // アイコンを消す
		setVisible(true); // ウィンドウを表示
	}

	/**
	 * 閉じる
	 */
	public void close(){
		// mcbNavigator is only assigned in addMenuEvent, so that must run before close or open is
		// called.
		setVisible(false);
		mcbNavigator.setSelected(false);
	}

	/**
	 * 開く
	 */
	public void open(){
		setVisible(true);
		mcbNavigator.setSelected(true);
		main.relocateRightWindow();
	}

	/**
	 * 再配置
	 * @param desktop
	 */
	public void relocate(JDesktopPane desktop){
		Dimension dimension = desktop.getSize();
		// Pins the window to the top right corner: a desktop 1000 pixels wide puts it at x = 1000
		// - 214 = 786.
		setLocation(dimension.width - width, 0);
	}

	/**
	 * 表示メニューに項目を追加する
	 */
	public void addMenuEvent(JMenu menu){
		mcbNavigator = new JCheckBoxMenuItem(NAME.NAVIGATOR); // メニュー項目 | チェックボックス付き
		mcbNavigator.setSelected(true);
		// 項目がクリックされたときに呼び出される
		mcbNavigator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (mcbNavigator.isSelected())
					open();
				else
					close();
			}
		});
		menu.add(mcbNavigator); // 表示メニューに追加
	}

	/**
	 * スケール値を取得する
	 * @return
	 */
	public double getScale() {
		return sScale.getValue() / 100.0;
	}

	/**
	 * 前に取得したスケール値を取得する
	 * @return
	 */
	public double getOldScale()
	{
		return oldScale;
	}

	/**
	 * 前のスケール値を設定する
	 */
	public void setOldScale(double sc){
		this.oldScale = sc;
	}

	/**
	 * テキストボックスのイベント
	 */
	private class MyJTextField extends JTextField implements CaretListener {
		private static final long serialVersionUID = 1L;

		public MyJTextField(String string) {
			super(string);
			// The listener is registered after super has set the initial text, so building the
			// field triggers no rescale.
			addCaretListener(this);
		}

		public void caretUpdate(CaretEvent e) {
			try {
				// Empty or non-numeric text fails parseInt and skips the slider update, but the
				// paint panel is still asked to rescale. A number outside 10 to 1000 is clamped by
				// the slider's model.
				int val = Integer.parseInt(fScale.getText());
				sScale.setValue(val);
				main.canvas.paintPanel.scalePanel();
			} catch(Exception ee) {
				main.canvas.paintPanel.scalePanel();
			}
		}
	}

	/**
	 * NavigetImagePane
	 */
	public class NavigetImagePane extends JPanel implements MouseListener, MouseMotionListener {
		private static final long serialVersionUID = 1L;
		/**
		 * Thumbnail of the last image given to setNaviImage; null before the first call and after
		 * setNullImage.
		 */
		private BufferedImage nImage;
		private int line = 3;
		/**
		 * Thumbnail pixels per image pixel, set by setNaviImage; it stays 0 until then.
		 */
		private double nSc; // スケール
		/**
		 * x, y, width and height hold the view rectangle in thumbnail pixels. paintComponent
		 * recomputes them, and the mouse handlers reuse width and height from the last paint.
		 */
		private int x;
		private int y;
		private int width;
		private int height;

		/**
		 * コンストラクタ
		 */
		public NavigetImagePane() {
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		public void paintComponent(Graphics g){
			super.paintComponent(g);
			g.drawImage(nImage, 0, 0,null);
			g.setColor(new Color(132, 169, 196, 200));
			Rectangle vRect = main.canvas.view.getViewRect();

			x = 0;
			y = 0;
			width  = getWidth();
			height = getHeight();

			// On an axis where the whole paint panel fits in the viewport, the rectangle spans the
			// full pane from 0. Otherwise the view offset, in scaled canvas pixels, is divided by
			// getScale to reach image pixels and multiplied by nSc to reach thumbnail pixels. The
			// pane size is shrunk by the visible fraction: a panel 2000 wide seen through a
			// viewport 500 wide gives sc = 0.25, so a pane 200 wide draws a rectangle 50 wide.
			if (main.canvas.paintPanel.getWidth() > vRect.getWidth()) {
				double sc = vRect.getWidth() / main.canvas.paintPanel.getWidth();
				x = (int)(vRect.x * nSc / getScale());
				width = (int)(width * sc);
			}

			if (main.canvas.paintPanel.getHeight() > vRect.getHeight()){
				double sc = vRect.getHeight() / main.canvas.paintPanel.getHeight();
				y = (int)(vRect.y * nSc / getScale());
				height = (int)(height * sc);
			}

			// Three nested one-pixel outlines, each inset one more pixel, form a 3-pixel frame
			// inside the rectangle's bounds; without a thumbnail nothing is drawn.
			if (nImage != null){
				for (int i = 0; i < line; i++)
					g.drawRect(x + i, y + i, width - (i * 2) - 1, height - (i * 2) - 1);
			}
		}

		/**
		 * 画像を設定する
		 * @param image
		 */
		public void setNaviImage(BufferedImage image) {
			// Takes the smaller fit factor so the thumbnail fits the 200 by 150 box. For an 800 by
			// 300 image, 200/800 = 0.25 beats 150/300 = 0.5, so nSc = 0.25 and the thumbnail is
			// 200 by 75. A top offset of (150 - 75) / 2 = 37 then centres it vertically. The
			// height-limited branch adds no offset; the pane's default flow layout centres it
			// horizontally.
			if ( 200.0 / image.getWidth() < 150.0 / image.getHeight() ) {
				nSc = 200.0 / image.getWidth();
				int offset = (int)((150.0 - image.getHeight() * nSc) / 2.0);
				navigatorPane.setBorder(BorderFactory.createEmptyBorder(-5 + offset, 0, 0, 0));
			} else {
				nSc = 150.0 / image.getHeight();
				navigatorPane.setBorder(BorderFactory.createEmptyBorder(-5, 0, 0, 0));
			}
			int dx = (int)(image.getWidth() * nSc);
			int dy = (int)(image.getHeight() * nSc);
			nImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics g = nImage.getGraphics();
			g.drawImage(image, 0, 0, dx, dy, null);
			g.dispose();
			// The layout picks up the new preferred size only after revalidate.
			setPreferredSize(new Dimension(dx, dy));
			revalidate();
			repaint();
		}

		public void mouseDragged(MouseEvent e) {
			// Centres the last painted rectangle on the cursor and clamps it inside the pane. It
			// then converts back to view coordinates by dividing by nSc and multiplying by
			// getScale: with nSc = 0.25 and a scale of 2.0, x = 30 becomes 30 / 0.25 * 2 = 240.
			x = e.getX() - width / 2;
			y = e.getY() - height / 2;

			if (x < 0) x = 0;
			else if (x + width > getWidth()) x = getWidth() - width;
			if (y < 0) y = 0;
			else if (y + height > getHeight()) y = getHeight() - height;

			main.canvas.setViewPosition((int)(x / nSc * getScale()), (int)(y / nSc * getScale()));
			repaint();
		}

		/**
		 * Same placement as a drag, so a single press already jumps the view to that spot.
		 */
		public void mousePressed(MouseEvent e) {
			x = e.getX() - width / 2;
			y = e.getY() - height / 2;
			if (x < 0) x = 0;
			else if (x + width > getWidth()) x = getWidth() - width;
			if (y < 0) y = 0;
			else if (y + height > getHeight()) y = getHeight() - height;

			main.canvas.setViewPosition((int)(x / nSc * getScale()), (int)(y / nSc * getScale()));
			repaint();
		}

		public void mouseReleased(MouseEvent e) { }
		public void mouseClicked(MouseEvent e) { }
		public void mouseEntered(MouseEvent e) { }
		public void mouseExited(MouseEvent e) { }
		public void mouseMoved(MouseEvent e) { }

		/**
		 * 画像をnullにする
		 */
		public void setNullImage() {
			// With no thumbnail, paintComponent skips the rectangle.
			nImage = null;
			repaint();
		}
	}


}
