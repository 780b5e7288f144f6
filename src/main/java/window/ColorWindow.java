/*
 * Internal window holding the current drawing colour as three 0–255 sliders with a swatch beside
 * them. Each slider change repaints the swatch, which reads its colour straight from the sliders.
 * Clicking the swatch loads that colour into a PaletteWindow, opens it and disables the sliders.
 * oldRGB and oldHSV keep the last colour chosen in the palette so that a reopened palette can
 * reuse its exact HSV. addMenuEvent must run before open or close, because both update its check
 * box.
 */
package window;

import constant.CS;
import constant.NAME;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

import main.IDP;
import main.MainPanel;

import template.TemplatePanel;

/**
 * カラーウィンドウ：現在の色を R, G, B スライダーと色見本で持つ
 */
public class ColorWindow extends TemplatePanel {
	private static final long serialVersionUID = 1L;

	// 表示メニュー関係
	public JCheckBoxMenuItem mcbColor;

	private JSlider sR = new JSlider(0, 255, 0);
	private JSlider sG = new JSlider(0, 255, 0);
	private JSlider sB = new JSlider(0, 255, 0);
	/** 色見本（クリックでパレットを開く） */
	public ColorLabel lColor = new ColorLabel();

	/** パレットで最後に決めた色（RGB と HSV） */
	public int[] oldRGB = new int[3];
	public double[] oldHSV = new double[3];

	public ColorWindow(String s, boolean r, boolean c, boolean ma, boolean i, MainPanel main) {
		super(s, r, c, ma, i, main);

		// The sliders and rows are non-opaque, so this panel's fill with backR, backG and backB
		// shows behind all of them.
		mainPanel = new JPanel(new BorderLayout()) {
			private static final long serialVersionUID = 1L;
			public void paintComponent(Graphics g) {
				g.setColor(new Color(backR, backG, backB, 0xff));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		createFrame(mainPanel);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 4));

		lColor.setPreferredSize(new Dimension(48, 48));
		mainPanel.add(lColor, BorderLayout.WEST);

		JPanel pSlider = new JPanel(new GridLayout(3, 1));
		pSlider.setOpaque(false);
		String[] names = { "R", "G", "B" };
		JSlider[] sliders = { sR, sG, sB };
		for (int n = 0; n < 3; n++) {
			JPanel row = new JPanel(new BorderLayout());
			row.setOpaque(false);
			JLabel label = new JLabel(" " + names[n] + " ");
			row.add(label, BorderLayout.WEST);
			sliders[n].setOpaque(false);
			sliders[n].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					lColor.repaint();
				}
			});
			row.add(sliders[n]);
			pSlider.add(row);
		}
		mainPanel.add(pSlider);
		// Called after the sliders are built; each slider gets its own gradient track.
		setSliderUI();

		// パレットウィンドウ
		lColor.paletteWindow = new PaletteWindow(NAME.PALETTE, false, true, false, false, main);
		// The palette is created once here and reused on every swatch click.
		main.desktop.add(lColor.paletteWindow);

		width = 214;
		height = 110;
		setSize(width, height);
		setFrameIcon(null);
		setVisible(true);
	}

	/**
	 * 色見本：クリックで現在の色をパレットに読み込んで開く
	 */
	public class ColorLabel extends JLabel {
		private static final long serialVersionUID = 1L;
		public PaletteWindow paletteWindow;

		public ColorLabel() {
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Clicks are ignored while the sliders are disabled, which is how modalSlider
					// leaves them while the palette is in use.
					if (sR.isEnabled()) openPalette();
				}
			});
		}

		public void paintComponent(Graphics g) {
			// Fills with the slider colour at full alpha, then draws a one-pixel gray border.
			g.setColor(getColor(255));
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.GRAY);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}

		private void openPalette() {
			int r = getR(), g = getG(), b = getB();
			double h = oldHSV[0], s = oldHSV[1], v = oldHSV[2];
			// パレットで決めた色のままなら、その HSV を使う
			if (r != oldRGB[CS.R] || g != oldRGB[CS.G] || b != oldRGB[CS.B]) {
				// A colour changed outside the palette gets fresh HSV from the IDP helpers, with
				// the hue rounded to a whole number.
				double max = Math.max(r, Math.max(g, b));
				double min = Math.min(r, Math.min(g, b));
				v = IDP.getV(max);
				s = IDP.getS(max, min);
				h = Math.round(IDP.getH(r, g, b, max, min, s));
			}
			modalSlider(CS.MODAL_ON);
			paletteWindow.open();
			paletteWindow.validate();
			paletteWindow.lnowColor.setColor(r, g, b);
			// 今のモードの欄を最後に入れる（もう一方の欄は丸めた値でこちらを書き換えるため）
			boolean rgbMode = paletteWindow.rRGB.isSelected();
			if (rgbMode) setHSVFields(h, s, v);
			paletteWindow.fR.setText(Integer.toString(r));
			paletteWindow.fG.setText(Integer.toString(g));
			paletteWindow.fB.setText(Integer.toString(b));
			if (rgbMode) {
				paletteWindow.colorPalette.setRGBPoint(r, g, b);
			} else {
				setHSVFields(h, s, v);
				paletteWindow.colorPalette.setHSVPoint((int) h, s, v);
			}
			paletteWindow.colorPalette.repaint();
		}

		private void setHSVFields(double h, double s, double v) {
			paletteWindow.fH.setText(Integer.toString((int) h));
			// S and V are held as fractions and shown as whole percents, so s = 0.755 shows as 76.
			// The hue was already rounded above and is only truncated here.
			paletteWindow.fS.setText(Integer.toString((int) Math.round(s * 100)));
			paletteWindow.fV.setText(Integer.toString((int) Math.round(v * 100)));
		}
	}

	/**
	 * スライダーの見た目：黒からその色へのグラデーション
	 */
	private class ChannelSliderUI extends BasicSliderUI {
		private Color color;

		public ChannelSliderUI(JSlider b, Color color) {
			super(b);
			this.color = color;
		}

		public void paintTrack(Graphics g) {
			((Graphics2D) g).setPaint(new GradientPaint(trackRect.x, 0, Color.BLACK, trackRect.x + trackRect.width, 0, color));
			g.fillRect(trackRect.x, trackRect.y + trackRect.height / 2 - 3, trackRect.width, 6);
		}
	}

	public void setSliderUI() {
		sR.setUI(new ChannelSliderUI(sR, Color.RED));
		sG.setUI(new ChannelSliderUI(sG, Color.GREEN));
		sB.setUI(new ChannelSliderUI(sB, Color.BLUE));
	}

	public Color getColor(int alpha) {
		return new Color(getR(), getG(), getB(), alpha);
	}

	/**
	 * 選択されたチャンネルだけの色（他のチャンネルは 0）
	 */
	public Color getColor(int alpha, boolean ch1, boolean ch2, boolean ch3) {
		// For example, sliders at (200, 100, 50) with only ch1 and ch3 set give (200, 0, 50).
		return new Color(ch1 ? getR() : 0, ch2 ? getG() : 0, ch3 ? getB() : 0, alpha);
	}

	public int getR() {
		return sR.getValue();
	}

	public int getG() {
		return sG.getValue();
	}

	public int getB() {
		return sB.getValue();
	}

	public void setColor(Color color) {
		setSliderVal(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Each setValue fires that slider's listener, so the swatch repaints. JSlider keeps
	 * out-of-range values within 0–255.
	 */
	public void setSliderVal(int r, int g, int b) {
		sR.setValue(r);
		sG.setValue(g);
		sB.setValue(b);
	}

	/**
	 * パレット表示中はスライダーを操作できないようにする
	 */
	public void modalSlider(boolean b) {
		sR.setEnabled(b);
		sG.setEnabled(b);
		sB.setEnabled(b);
	}

	public void close() {
		// close and open both sync the menu check box and let MainPanel reposition the right-hand
		// windows.
		setVisible(false);
		mcbColor.setSelected(false);
		main.relocateRightWindow();
	}

	public void open() {
		setVisible(true);
		mcbColor.setSelected(true);
		main.relocateRightWindow();
	}

	/**
	 * ナビゲーターの下、右端に配置
	 */
	public void relocate(JDesktopPane desktop) {
		Dimension dimension = desktop.getSize();
		// y is the navigator's height when its menu item is ticked and 0 otherwise, and x puts
		// this window's right edge on the desktop's right edge.
		int p = (main.wNavigator.mcbNavigator.isSelected()) ? main.wNavigator.getSize().height : 0;
		setLocation(dimension.width - width, p);
	}

	public void addMenuEvent(JMenu menu) {
		mcbColor = new JCheckBoxMenuItem(NAME.COLOR);
		// Starts ticked because the constructor already shows the window.
		mcbColor.setSelected(true);
		mcbColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (mcbColor.isSelected())
					open();
				else
					close();
			}
		});
		menu.add(mcbColor);
	}
}
