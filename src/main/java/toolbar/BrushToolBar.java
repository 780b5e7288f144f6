/*
 * Builds the brush tool's controls on the main window's toolbar and reads brush settings back out
 * of them. There are two mutually exclusive modes, plain brush and texture brush, and each shows
 * its own combo box. Both modes share size and opacity sliders in a preset popup. A text field
 * beside each slider mirrors it through MyJTextField. The texture mode adds IconLabel, which keeps
 * a texture layer, an unblended source image and a blend popup whose threshold, strong and weak
 * sliders re-run IDP's Poisson blending on the layer. The constructor hides everything; open()
 * reveals the controls for whichever mode is currently selected.
 */
package toolbar;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import main.IDP;
import main.MainPanel;

import text.IntegerDocumentFilter;

import window.layer.LayerItem;

/**
 * Every component is added straight to main.toolbar, so visibility, not adding and removing, is
 * how open() and close() switch this tool in and out.
 */
public class BrushToolBar extends ToolList {

	private JToggleButton bBrush;
	private JToggleButton bTextureBrush;

	private JLabel lPreset;
	private JButton bPreset;
	private JPopupMenu pPreset;

	private JTextField fDimension;
	private JTextField fOpacity;

	private JSlider sDimension;
	private JSlider sOpacity;

	private JLabel lBrushMode;
	private JComboBox cBrushMode;
	private JLabel lEdghBrushMode;
	private JComboBox cTextureBrushMode;

	/**
	 * Public so other code can reach the texture preview; IlEdgeImage holds the current texture
	 * and its blend settings.
	 */
	public JLabel lEdgeImage;
	public IconLabel IlEdgeImage;

	/**
	 * createPopup() must run before IlEdgeImage exists and before any mode switch, because
	 * setEdgeBrushMode and the size slider's listener both depend on sDimension, which createPopup
	 * creates.
	 */
	public BrushToolBar(MainPanel main) {
		super(main);
		bBrush = new JToggleButton();
		bBrush.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		bBrush.setIcon(new ImageIcon(getClass().getResource("brush.png")));
		// Clicking the active button deselects it, and the else branch then switches to the other
		// mode, so a click on either button toggles between the two modes.
		bBrush.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (bBrush.isSelected()) {
					setBrushMode();
				} else {
					setEdgeBrushMode();
				}
			}
		});
		bBrush.setSelected(true);
		main.toolbar.add(bBrush);
		bTextureBrush = new JToggleButton();
		bTextureBrush.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		bTextureBrush.setIcon(new ImageIcon(getClass().getResource(
				"edgebrush.png")));
		bTextureBrush.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (bTextureBrush.isSelected()) {
					setEdgeBrushMode();
				} else {
					setBrushMode();
				}
			}
		});
		main.toolbar.add(bTextureBrush);

		lPreset = new JLabel("    " + NAME.PRESET);
		main.toolbar.add(lPreset);

		bPreset = new JButton();
		bPreset.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		bPreset.setIcon(new ImageIcon(getClass().getResource("popupmenu.png")));
		bPreset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JButton b = (JButton) e.getSource();
				if (pPreset != null) {
					pPreset.show(b, 0, b.getHeight());
				}
			}
		});
		main.toolbar.add(bPreset);
		createPopup();

		lBrushMode = new JLabel("    " + NAME.BRUSHMODE);
		main.toolbar.add(lBrushMode);
		String[] combodata1 = { NAME.NORMAL, NAME.ADDITION, NAME.SUBTRACTION,
				NAME.MASK };
		cBrushMode = new JComboBox(combodata1);

		main.toolbar.add(cBrushMode);

		lEdghBrushMode = new JLabel("    " + NAME.TEXTUREBRUSHMODE);
		main.toolbar.add(lEdghBrushMode);
		String[] combodata2 = { NAME.CLONE, NAME.OVERBLENDING,
				NAME.ADDITIVEBLENDING, NAME.MAXIMUMBLENDING };
		cTextureBrushMode = new JComboBox(combodata2);
		main.toolbar.add(cTextureBrushMode);

		lEdgeImage = new JLabel("    " + NAME.TEXTURE + " ");
		main.toolbar.add(lEdgeImage);
		IlEdgeImage = new IconLabel();
		IlEdgeImage.setPreferredSize(new Dimension(24, 24));
		main.toolbar.add(IlEdgeImage);

		// Starts hidden; the tool becomes visible only when open() is called.
		close();
	}

	/**
	 * ブラシとお絵かきブラシは排他的関係
	 */
	protected void setEdgeBrushMode() {
		// Selecting by hand keeps the pair exclusive, because the buttons are not in a
		// ButtonGroup.
		bTextureBrush.setSelected(true);
		bBrush.setSelected(false);

		lBrushMode.setVisible(false);
		cBrushMode.setVisible(false);

		lEdghBrushMode.setVisible(true);
		cTextureBrushMode.setVisible(true);

		lEdgeImage.setVisible(true);
		IlEdgeImage.setVisible(true);
		// Sets the value before lowering the maximum, so the slider clamps into 4..64: the initial
		// 1x1 texture gives 1, which clamps to 4, and a 100-pixel texture is cut to 64. In texture
		// mode, each resulting change runs changeBrushSize.
		sDimension.setValue(IlEdgeImage.getLabelDimension());
		sDimension.setMaximum(64);
	}

	/**
	 * ブラシの状態
	 */
	protected void setBrushMode() {
		bBrush.setSelected(true);
		bTextureBrush.setSelected(false);

		lBrushMode.setVisible(true);
		cBrushMode.setVisible(true);

		lEdghBrushMode.setVisible(false);
		cTextureBrushMode.setVisible(false);

		lEdgeImage.setVisible(false);
		IlEdgeImage.setVisible(false);

		// Only raises the ceiling back to 500; the size left over from texture mode (at most 64)
		// is kept.
		sDimension.setMaximum(500);
	}

	private void createPopup() {
		pPreset = new JPopupMenu();
		pPreset.setVisible(false);
		pPreset.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 8));

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		pPreset.setLayout(gridbag);

		JLabel ld = new JLabel(NAME.DIMENSION);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(ld, constraints);
		pPreset.add(ld);

		// Range 4..500 with a start value of 10; the min and max given to the text field below
		// match this, so typed values clamp to the same range.
		sDimension = new JSlider(4, 500, 10);
		fDimension = new MyJTextField("10", sDimension, 4, 500);
		((AbstractDocument) fDimension.getDocument())
				.setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fDimension.setPreferredSize(new Dimension(34, 24));

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fDimension, constraints);
		pPreset.add(fDimension);

		JLabel lpx = new JLabel("px  ");
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lpx, constraints);
		pPreset.add(lpx);

		sDimension.setPreferredSize(new Dimension(140, 24));
		// Texture rescaling waits until the drag ends (getValueIsAdjusting false), because each
		// rescale may re-run Poisson blending. The text field is still updated on every tick.
		sDimension.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (bTextureBrush.isSelected()
						&& !sDimension.getValueIsAdjusting()) {
					IlEdgeImage.changeBrushSize();
				}
				fDimension.setText(Integer.toString(sDimension.getValue()));
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sDimension, constraints);
		pPreset.add(sDimension);

		JLabel lOpacity = new JLabel(NAME.OPACITY);

		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lOpacity, constraints);
		pPreset.add(lOpacity);

		// Opacity is kept as a percentage, 0..100; the getters turn it into a fraction or a 0..255
		// value.
		sOpacity = new JSlider(0, 100, 100);
		fOpacity = new MyJTextField("100", sOpacity, 0, 100);
		((AbstractDocument) fOpacity.getDocument())
				.setDocumentFilter(new IntegerDocumentFilter(100, 200));
		fOpacity.setPreferredSize(new Dimension(34, 24));

		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fOpacity, constraints);
		pPreset.add(fOpacity);

		JLabel lpersent2 = new JLabel("%  ");
		constraints.gridx = 2;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lpersent2, constraints);
		pPreset.add(lpersent2);

		sOpacity.setPreferredSize(new Dimension(140, 24));
		sOpacity.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fOpacity.setText(Integer.toString(sOpacity.getValue()));
			}
		});
		constraints.gridx = 3;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sOpacity, constraints);
		pPreset.add(sOpacity);
	}

	/**
	 * The float argument is ignored; the result is the same as from the no-argument overload.
	 */
	public int getBrushDimension(float a) {
		return sDimension.getValue();
	}

	public int getBrushDimension() {
		return sDimension.getValue();
	}

	/**
	 * The scale depends on mode: a slider value of 50 gives 0.5 for the texture brush and 127.5
	 * otherwise.
	 */
	public float getBrushOpacity(float a) {
		if (bTextureBrush.isSelected()) {
			/* テクスチャーブラシ時は0〜1の割合で返す */
			return sOpacity.getValue() / 100f;
		}
		return (sOpacity.getValue() / 100f) * 255;
	}

	/**
	 * Truncates rather than rounds, so 50% gives (int)127.5 = 127, and 100% gives 255.
	 */
	public int getBrushOpacity() {
		return (int) ((sOpacity.getValue() / 100d) * 255);
	}

	/**
	 * Returns 0 only when neither toggle is selected. getBrush() below instead treats that case as
	 * texture mode.
	 */
	public int getSelectedMode() {
		if (bBrush.isSelected()) {
			return CS.BRUSH_BRUSHMODE;
		} else if (bTextureBrush.isSelected()) {
			return CS.BRUSH_TEXTUREBRUSHMODE;
		}
		return 0;
	}

	public int getBrush() {
		if (bBrush.isSelected()) {
			return CS.BRUSH_BRUSHMODE;
		} else {
			return CS.BRUSH_TEXTUREBRUSHMODE;
		}
	}

	public int getBrushPaintMode() {
		// Indices follow the order of combodata1. Index -1, meaning no selection, falls through to
		// BRUSH_NORMAL.
		if (cBrushMode.getSelectedIndex() == 0) {
			return CS.BRUSH_NORMAL;
		} else if (cBrushMode.getSelectedIndex() == 1) {
			return CS.BRUSH_ADD;
		} else if (cBrushMode.getSelectedIndex() == 2) {
			return CS.BRUSH_SUB;
		} else if (cBrushMode.getSelectedIndex() == 3) {
			return CS.BRUSH_MASK;
		}
		return CS.BRUSH_NORMAL;
	}

	public int getTextureBrushMode() {
		// Indices follow the order of combodata2; an unmatched index falls back to BRUSH_CLONE.
		if (cTextureBrushMode.getSelectedIndex() == 0) {
			return CS.BRUSH_CLONE;
		} else if (cTextureBrushMode.getSelectedIndex() == 1) {
			return CS.BRUSH_OVER;
		} else if (cTextureBrushMode.getSelectedIndex() == 2) {
			return CS.BRUSH_ADDITIVE;
		} else if (cTextureBrushMode.getSelectedIndex() == 3) {
			return CS.BRUSH_MAXIMUM;
		}
		return CS.BRUSH_CLONE;
	}

	/**
	 * Pushes typed numbers into its slider whenever the document changes. The slider applies its
	 * own range clamp after the one done here.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;
		private JSlider slider;
		private int max;
		private int min;

		public MyJTextField(String text, JSlider slider, int min, int max) {
			super(text);
			Document dc = getDocument();
			dc.addDocumentListener(this);
			this.slider = slider;
			this.max = max;
			this.min = min;
		}

		/**
		 * Attribute changes never alter the digits, so there is nothing to sync.
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
				int val = Integer.parseInt(getText());
				if (val > max) {
					val = max;
				}
				slider.setValue(val);
			} catch (Exception e1) {
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
				int val = Integer.parseInt(getText());
				if (val < min) {
					val = min;
				}
				slider.setValue(val);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Shows a small icon of the texture layer and a larger preview (pLabel) inside its blend
	 * popup. The texture used for the brush is textureLayer's current image.
	 */
	public class IconLabel extends JLabel {
		private static final long serialVersionUID = 1L;

		/*
		 * テクスチャー用レイヤー
		 */
		private LayerItem textureLayer;

		/**
		 * neutralTextureImage is the unblended source captured in setEdgeImage.
		 * neutralTextureScImage is that source scaled to the brush size, or null when no rescale
		 * has happened since the last capture.
		 */
		private BufferedImage neutralTextureImage;
		private BufferedImage neutralTextureScImage;
		private JLabel pLabel;

		/**
		 * The texture is treated by its height; setEdgeBrushMode uses this to set the size slider.
		 */
		public int getLabelDimension() {
			return textureLayer.getImage().getHeight();
		}

		/*
		 * テクスチャーの合成設定
		 */
		private JPopupMenu pTextureBlend;
		private JSlider sThreshold;
		private MyJTextField fThreshold;
		private JSlider sStrong;
		private MyJTextField fStrong;
		private JSlider sWeak;
		private MyJTextField fWeak;

		/*
		 * サイズ変更時、ポアソン再計算
		 */
		public void changeBrushSize() {
			// Skips the work when the size already matches, for example when setEdgeImage sets the
			// slider to the texture's own height.
			if (getBrushDimension() == textureLayer.getImage().getHeight()) {
				return;
			}
			// Scales from the stored unblended source rather than the current image, so repeated
			// resizes do not build on earlier resamples or blends.
			neutralTextureScImage = IDP.scale(neutralTextureImage,
					getBrushDimension());
			textureLayer.setImage(neutralTextureScImage);

			// Blending is redone only if the layer was in blend state. Only this branch repaints,
			// so a plain rescale relies on a later repaint to show the new image.
			if (textureLayer.isBlend()) {
				IDP.texturePoisson_brush(textureLayer, textureLayer, 0,
						getThreshold(), 1000, false);
				textureLayer.setBlendImage(getStrong(), getWeak());

				repaint();
				pLabel.repaint();
			}
		}

		/**
		 * エッジ選択合成
		 * 
		 * @param conposeImage
		 *            入力画像
		 * @param rectX
		 *            横座標
		 * @param rectY
		 *            縦座標
		 * @param dx
		 *            フレーム横幅
		 * @param dy
		 *            フレーム縦幅
		 * @param center
		 *            合成画像の中心
		 * @param direction
		 *            角度θ
		 */
		public void setEdgeImage(BufferedImage conposeImage, int[] rectX,
				int[] rectY, int dx, int dy, Point center, double direction) {
			// The new texture is exactly dx by dy pixels; whatever is drawn outside that frame is
			// clipped.
			BufferedImage newEdge = new BufferedImage(dx, dy,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = (Graphics2D) newEdge.getGraphics();
			if (direction == 0) {
				// Shifting by the smallest of the listed corner coordinates moves the frame's
				// top-left to the origin. With rectX[0]=30 and rectX[3]=20, the image is drawn at
				// x = -20.
				g2.drawImage(conposeImage, -Math.min(rectX[0], rectX[3]),
						-Math.min(rectY[0], rectY[1]), null);
			} else {
				// A non-zero angle turns the drawing by -direction around the centre of the new
				// image, so a tilted selection comes out upright.
				g2.rotate(-direction, dx / 2d, dy / 2d);
				g2.drawImage(conposeImage, -Math.min(rectX[0], rectX[3]),
						-Math.min(rectY[0], rectY[1]), null);
			}

			textureLayer.setImage(newEdge);
			textureLayer.setBelnd();
			// Clearing the scaled copy makes the threshold slider fall back to the new source
			// until the size changes again.
			neutralTextureScImage = null;
			neutralTextureImage = textureLayer.getImageData();

			g2.dispose();
			// The longer side is fitted to 64 px in the popup preview and 24 px in the toolbar
			// icon. For dx=200 and dy=100, the ratio is 0.5, giving 64x32 and 24x12.
			if (dx > dy) {
				double ratio = ((double) dy / (double) dx);
				pLabel.setPreferredSize(new Dimension(64, (int) (64 * ratio)));
				IlEdgeImage
						.setPreferredSize(new Dimension(24, (int) (24 * ratio)));
				IlEdgeImage.revalidate();
			} else {
				double ratio = ((double) dx / (double) dy);
				pLabel.setPreferredSize(new Dimension((int) (64 * ratio), 64));
				IlEdgeImage
						.setPreferredSize(new Dimension((int) (24 * ratio), 24));
				IlEdgeImage.revalidate();
			}

			// The brush size follows the frame height, clamped by the slider. In texture mode,
			// dy=100 becomes 64, and the change listener then rescales the texture to 64.
			sDimension.setValue(dy);
			repaint();
			pLabel.repaint();
		}

		/**
		 * pLabel is built before createPopup() because createPopup sizes it and places it in the
		 * popup. textureLayer is assigned after that, but it is read only from later events.
		 */
		public IconLabel() {
			pLabel = new JLabel() {
				private static final long serialVersionUID = 1L;

				protected void paintComponent(Graphics g) {
					super.paintComponent(g);
					g.drawImage(textureLayer.getImage(), 0, 0, getWidth(),
							getHeight(), null);
				}
			};
			createPopup();
			// A 1x1 black placeholder, so the layer and the size lookups have an image before any
			// texture is chosen.
			BufferedImage newEdge = new BufferedImage(1, 1,
					BufferedImage.TYPE_INT_ARGB);
			Graphics g = newEdge.getGraphics();
			g.setColor(Color.black);
			g.fillRect(0, 0, 1, 1);
			textureLayer = new LayerItem("", newEdge);
			neutralTextureImage = newEdge;
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					JLabel l = (JLabel) e.getSource();
					if (pTextureBlend != null) {
						// Strong and weak only act on a blended layer, so they stay disabled until
						// blending has happened. The threshold slider's listener enables them once
						// it blends.
						if (textureLayer.isBlend()) {
							sStrong.setEnabled(true);
							fStrong.setEnabled(true);
							sWeak.setEnabled(true);
							fWeak.setEnabled(true);
						} else {
							sStrong.setEnabled(false);
							fStrong.setEnabled(false);
							sWeak.setEnabled(false);
							fWeak.setEnabled(false);
						}
						pTextureBlend.show(l, 0, l.getHeight());
					}
				}
			});
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.drawImage(textureLayer.getImage(), 0, 0, getWidth(), getHeight(),
					null);
		}

		/*
		 * ポップアップ表示
		 */
		public void showPopup(int x, int y) {
			if (pTextureBlend != null) {
				if (textureLayer.isBlend()) {
					sStrong.setEnabled(true);
					fStrong.setEnabled(true);
					sWeak.setEnabled(true);
					fWeak.setEnabled(true);
				} else {
					sStrong.setEnabled(false);
					fStrong.setEnabled(false);
					sWeak.setEnabled(false);
					fWeak.setEnabled(false);
				}
				pTextureBlend.show(main.canvas.paintPanel, x, y);
			}
		}

		public int getThreshold() {
			return sThreshold.getValue();
		}

		/**
		 * Maps the 0..200 slider to a factor of 0..2; for example, 150 gives 1.5.
		 */
		public double getStrong() {
			return sStrong.getValue() / 100.0;
		}

		public double getWeak() {
			return sWeak.getValue() / 100.0;
		}

		private void createPopup() {
			pTextureBlend = new JPopupMenu();
			pTextureBlend.setVisible(false);
			pTextureBlend.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 8));

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			pTextureBlend.setLayout(gridbag);

			pLabel.setPreferredSize(new Dimension(64, 64));
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridheight = 3;
			constraints.gridwidth = 1;
			gridbag.setConstraints(pLabel, constraints);
			pTextureBlend.add(pLabel);

			JLabel lTh = new JLabel("  " + NAME.THRESHOLD + "  ");
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lTh, constraints);
			pTextureBlend.add(lTh);

			// Threshold runs from 0 to 255 and starts at 10; it is passed to the Poisson step as
			// its threshold.
			sThreshold = new JSlider(0, 255, 10);
			fThreshold = new MyJTextField("10", sThreshold, 0, 255);
			((AbstractDocument) fThreshold.getDocument())
					.setDocumentFilter(new IntegerDocumentFilter(0, 255));
			fThreshold.setPreferredSize(new Dimension(34, 24));

			constraints.gridx = 2;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fThreshold, constraints);
			pTextureBlend.add(fThreshold);

			JLabel lpx = new JLabel("   ");
			constraints.gridx = 3;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lpx, constraints);
			pTextureBlend.add(lpx);

			sThreshold.setPreferredSize(new Dimension(120, 24));
			sThreshold.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Recomputes only after the drag is released. It first resets the layer to the
					// unblended image (the scaled copy if one exists), so blending never starts
					// from an already-blended result.
					if (!sThreshold.getValueIsAdjusting()) {
						if (neutralTextureScImage != null) {
							textureLayer.setImage(neutralTextureScImage);
						} else {
							textureLayer.setImage(neutralTextureImage);
						}
						IDP.texturePoisson_brush(textureLayer, textureLayer, 0,
								getThreshold(), 1000, false);
						textureLayer.setBlendImage(getStrong(), getWeak());
						repaint();
						pLabel.repaint();

						sStrong.setEnabled(true);
						fStrong.setEnabled(true);
						sWeak.setEnabled(true);
						fWeak.setEnabled(true);
					}
					fThreshold.setText(Integer.toString(sThreshold.getValue()));
				}
			});
			constraints.gridx = 4;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sThreshold, constraints);
			pTextureBlend.add(sThreshold);

			JLabel lStrong = new JLabel("  " + NAME.STRONG + "  ");
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lStrong, constraints);
			pTextureBlend.add(lStrong);

			// Strong and weak sliders start at 100, a factor of 1.0.
			sStrong = new JSlider(0, 200, 100);
			fStrong = new MyJTextField("100", sStrong, 0, 200);
			((AbstractDocument) fStrong.getDocument())
					.setDocumentFilter(new IntegerDocumentFilter(100, 200));
			fStrong.setPreferredSize(new Dimension(34, 24));

			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fStrong, constraints);
			pTextureBlend.add(fStrong);

			JLabel lpersent1 = new JLabel("%  ");
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lpersent1, constraints);
			pTextureBlend.add(lpersent1);

			sStrong.setPreferredSize(new Dimension(120, 24));
			// Unlike the threshold slider, this listener reapplies setBlendImage on every tick,
			// including mid-drag, without redoing the Poisson step.
			sStrong.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					textureLayer.setBlendImage(getStrong(), getWeak());
					repaint();
					pLabel.repaint();
					fStrong.setText(Integer.toString(sStrong.getValue()));
				}
			});
			constraints.gridx = 4;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sStrong, constraints);
			pTextureBlend.add(sStrong);

			JLabel lWeak = new JLabel("  " + NAME.WEAK + "  ");
			constraints.gridx = 1;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lWeak, constraints);
			pTextureBlend.add(lWeak);

			sWeak = new JSlider(0, 200, 100);
			fWeak = new MyJTextField("100", sWeak, 0, 200);
			((AbstractDocument) fWeak.getDocument())
					.setDocumentFilter(new IntegerDocumentFilter(100, 200));
			fWeak.setPreferredSize(new Dimension(34, 24));

			constraints.gridx = 2;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fWeak, constraints);
			pTextureBlend.add(fWeak);

			JLabel lpersent2 = new JLabel("%  ");
			constraints.gridx = 3;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(lpersent2, constraints);
			pTextureBlend.add(lpersent2);

			sWeak.setPreferredSize(new Dimension(120, 24));
			sWeak.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					textureLayer.setBlendImage(getStrong(), getWeak());
					repaint();
					pLabel.repaint();
					fWeak.setText(Integer.toString(sWeak.getValue()));
				}
			});
			constraints.gridx = 4;
			constraints.gridy = 2;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sWeak, constraints);
			pTextureBlend.add(sWeak);
		}

		public BufferedImage getTexture() {
			return textureLayer.getImage();
		}
	}

	@Override
	public void close() {
		bBrush.setVisible(false);
		bTextureBrush.setVisible(false);
		lPreset.setVisible(false);
		bPreset.setVisible(false);

		lBrushMode.setVisible(false);
		cBrushMode.setVisible(false);
		lEdghBrushMode.setVisible(false);
		cTextureBrushMode.setVisible(false);
		lEdgeImage.setVisible(false);
		IlEdgeImage.setVisible(false);
	}

	@Override
	public void open() {

		bBrush.setVisible(true);
		bTextureBrush.setVisible(true);
		lPreset.setVisible(true);
		bPreset.setVisible(true);

		// Restores only the controls of the current mode. setBrushMode and setEdgeBrushMode also
		// reset the size slider's maximum.
		if (bBrush.isSelected()) {
			setBrushMode();
		} else {
			setEdgeBrushMode();
		}
	}

	public void showPopup(int x, int y) {
		if (pPreset != null) {
			pPreset.show(main.canvas.paintPanel, x, y);
		}
	}

	/**
	 * One pixel per call; the slider clamps at the ends, so at 500 (or 64 in texture mode) the
	 * size stays put.
	 */
	public void brushSizeP() {
		sDimension.setValue(sDimension.getValue() + 1);
	}

	public void brushSizeS() {
		sDimension.setValue(sDimension.getValue() - 1);
	}

	/**
	 * Cycles the combo box of the active mode. Going past either end jumps to the opposite end
	 * rather than wrapping by the remainder: with 4 items, 3 + 1 gives 0 and 0 - 1 gives 3, but 3
	 * + 2 also gives 0.
	 */
	public void changeBrushMode(int delta) {
		if (bBrush.isSelected()) {
			int select = cBrushMode.getSelectedIndex();
			select += delta;
			if (select < 0) {
				select = cBrushMode.getItemCount() - 1;
			} else if (select > cBrushMode.getItemCount() - 1) {
				select = 0;
			}
			cBrushMode.setSelectedIndex(select);
		} else if (bTextureBrush.isSelected()) {
			int select = cTextureBrushMode.getSelectedIndex();
			select += delta;
			if (select < 0) {
				select = cTextureBrushMode.getItemCount() - 1;
			} else if (select > cTextureBrushMode.getItemCount() - 1) {
				select = 0;
			}
			cTextureBrushMode.setSelectedIndex(select);
		}
	}
}
