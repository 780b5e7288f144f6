/*
 * Builds an internal color-picker window with two modes, RGB and HSV, chosen by a pair of radio
 * buttons. A square ColorPalette panel plots a two-dimensional color plane, and a vertical slider
 * picks the third axis: red in RGB mode, hue in HSV mode. The R, G, B, H, S, V and hex text fields
 * hold the working color. Each field's caretUpdate recomputes the other fields, the slider and the
 * palette marker (px, py), then repaints. A click or drag on the palette writes the fields through
 * ColorPalette.setText, and OK hands the result to main.wColor through setLabelColor before hiding
 * the window.
 */
package window;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;
import javax.swing.text.AbstractDocument;

import main.IDP;
import main.MainPanel;

import template.TemplatePanel;

import text.IntegerDocumentFilter;

// カラーパレットを作成していたウインドウ
public class PaletteWindow extends TemplatePanel {

	private static final long serialVersionUID = 1L;
	public JCheckBoxMenuItem windowColor;
	/**
	 * The palette reads the text fields and sRH every time it paints, so it must be repainted
	 * after any of them change.
	 */
	public ColorPalette colorPalette = new ColorPalette();
	/**
	 * lnewColor is recolored by the palette's paint from the pixel under the marker. lnowColor
	 * starts white and is not changed anywhere in this class.
	 */
	public final ColorLabel lnewColor = new ColorLabel();
	public final ColorLabel lnowColor = new ColorLabel();
	/**
	 * Runs from 0 to 360. Hue uses the full range directly, while red is scaled to 0 to 255 in
	 * both directions.
	 */
	private final JSlider sRH = new JSlider(0,360,0);
	private final JButton bOK = new JButton(NAME.OK);
	private final JButton bCansel = new JButton(NAME.CANCEL);
	
	public final JRadioButton rRGB = new JRadioButton("RGB");
	public final JRadioButton rHSV = new JRadioButton("HSV");
	
	/**
	 * These text fields are the shared state of the window: every listener re-parses them instead
	 * of keeping its own copy of the color.
	 */
	public final RField fR = new RField();
	public final GField fG = new GField();
	public final BField fB = new BField();
	public final HField fH = new HField();
	public final SField fS = new SField();
	public final VField fV = new VField();
	public final RGBField fRGB = new RGBField();	
	
	public PaletteWindow(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable, MainPanel main) { 
		super(title, resizable, closable, maximable, minimable, main);
		
		// Paints an RGBA fill from the inherited backR, backG, backB and backA fields instead of
		// the default background, which lets the colour carry alpha.
		mainPanel = new JPanel() {
			private static final long serialVersionUID = 1L;
			public void paintComponent(Graphics g) {
				g.setColor(new Color(backR, backG, backB, backA));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		createFrame(mainPanel);
		// Not opaque, so Swing also paints whatever lies behind the panel, and a partly
		// transparent fill shows through.
		mainPanel.setOpaque(false);
		
		// One constraints object is reused for every component, so each block must set all four of
		// gridx, gridy, gridheight and gridwidth before it calls setConstraints.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		
		// ColorPalette
		setLayout(gridbag);
		// The palette takes columns 0 to 5 and rows 0 to 8. The slider takes column 6, and labels,
		// fields and buttons fill columns 7 to 10.
		colorPalette.setPreferredSize(new Dimension(240,240));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 9;
		constraints.gridwidth = 6;
		gridbag.setConstraints(colorPalette, constraints);
		mainPanel.add(colorPalette);
		
		// sRH
		sRH.setPreferredSize(new Dimension(36,255));
		sRH.setOrientation(JSlider.VERTICAL);
		setSliderUI();
		sRH.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if(rRGB.isSelected()) {
					// Slider value to red, truncated: 180 gives 180*255/360 = 127.5, so 127, and
					// 360 gives 255.
					fR.setText(Integer.toString((int) ((sRH.getValue() * 255d) / sRH.getMaximum())));
				}
				else {
					// Returns early when the hue text already matches, so a slider change caused
					// by a hue field update does not write the same text back.
					if(Integer.toString(sRH.getValue()).equals(fH.getText())) return;
					fH.setText(Integer.toString(sRH.getValue()));
				}
			}			
		});
		sRH.setOpaque(false);
		constraints.gridx = 6;
		constraints.gridy = 0;
		constraints.gridheight = 9;
		constraints.gridwidth = 1;
		gridbag.setConstraints(sRH, constraints);
		mainPanel.add(sRH);		
		
		// lnew
		JLabel lnew = new JLabel(NAME.NEW);
		lnew.setPreferredSize(new Dimension(26,20));
		constraints.gridx = 7;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		gridbag.setConstraints(lnew, constraints);
		mainPanel.add(lnew);		
		
		// lnow
		JLabel lnow = new JLabel(NAME.NOW);
		lnow.setPreferredSize(new Dimension(26,20));
		constraints.gridx = 9;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		gridbag.setConstraints(lnow, constraints);
		mainPanel.add(lnow);
		
		// lnewColor
		lnewColor.setPreferredSize(new Dimension(49,46));
		constraints.gridx = 7;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		gridbag.setConstraints(lnewColor, constraints);
		mainPanel.add(lnewColor);

		// lnowColor
		lnowColor.setPreferredSize(new Dimension(49,46));
		constraints.gridx = 9;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		gridbag.setConstraints(lnowColor, constraints);
		lnowColor.setColor(255,255,255);
		mainPanel.add(lnowColor);
		
		//rRGB
		ButtonGroup group = new ButtonGroup();
		rRGB.setPreferredSize(new Dimension(49,24));
		constraints.gridx = 7;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		gridbag.setConstraints(rRGB, constraints);
		mainPanel.add(rRGB);
		// Both radio buttons share the group, so selecting one deselects the other and both
		// listeners run.
		group.add(rRGB);
		// On entering RGB mode, makes only R, G and B editable, then moves the slider and marker
		// to match the current R, G and B text.
		rRGB.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if(rRGB.isSelected()) {
					fR.setEditable(true);
					fG.setEditable(true);
					fB.setEditable(true);
					fH.setEditable(false);
					fS.setEditable(false);
					fV.setEditable(false);
					
					// An empty or non-numeric field throws, which skips the rest of the
					// positioning, but the repaints below still run.
					try {
						double R = Double.parseDouble(fR.getText());
						// This is the inverse of the slider mapping: R 255 puts the slider at 360,
						// and R 128 puts it at 181, which maps back to 128.
						sRH.setValue((int)Math.ceil(R * sRH.getMaximum() / 255D));
						int G = Integer.parseInt(fG.getText());
						int B = Integer.parseInt(fB.getText());
						
						// Marker x follows green and marker y follows blue, matching the palette's
						// RGB layout.
						colorPalette.setPointG(G);
						colorPalette.setPointB(B);
						
					} catch(Exception e1) {}
					colorPalette.repaint();
					sRH.repaint();
				}
			}			
		});
		// Done after the listener is attached, so the initial editable state of all six fields is
		// set by the listener itself.
		rRGB.setSelected(true);

		//rHSV
		rHSV.setPreferredSize(new Dimension(49,24));
		constraints.gridx = 9;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.gridwidth = 2;
		gridbag.setConstraints(rHSV, constraints);
		mainPanel.add(rHSV);
		// On entering HSV mode, makes only H, S and V editable and places the slider and marker
		// from their text. Unlike the RGB listener, no parse exception is caught here.
		rHSV.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if(rHSV.isSelected()) {
					// RGBと逆に
					fR.setEditable(false);
					fG.setEditable(false);
					fB.setEditable(false);
					fH.setEditable(true);
					fS.setEditable(true);
					fV.setEditable(true);
					
					sRH.setValue(Integer.parseInt(fH.getText()));
					// S 50 gives setPx(0.5), which puts the marker at half of (width - 1).
					colorPalette.setPx(Double.parseDouble(fS.getText())/100d);
					// Value is measured down from the top: V 100 gives 0, the top row, and V 25
					// gives 0.75.
					colorPalette.setPy(((100d-Double.parseDouble(fV.getText()))/100d));
					
					// 再描画しないと反映されないよ！ 
					colorPalette.repaint();
					sRH.repaint();
				}
			}			
		});
		group.add(rHSV);
		
		// RGB
		int lSize = 27;
		
		// lrgb
		JLabel lrgb = new JLabel("#");
		lrgb.setPreferredSize(new Dimension(10,lSize));
		constraints.gridx = 7;
		constraints.gridy = 6;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lrgb, constraints);
		mainPanel.add(lrgb);		
		
		// fRGB
		fRGB.setPreferredSize(new Dimension(83,24));
		constraints.gridx = 8;
		constraints.gridy = 6;
		constraints.gridheight = 1;
		constraints.gridwidth = 3;
		gridbag.setConstraints(fRGB, constraints);
		mainPanel.add(fRGB);
		
		//lR
		JLabel lR = new JLabel("R");
		lR.setPreferredSize(new Dimension(10,lSize));
		constraints.gridx = 7;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lR, constraints);
		mainPanel.add(lR);		
		
		// fR
		fR.setPreferredSize(new Dimension(34,24));
		((AbstractDocument) fR.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0, 255));
		// Each field's document filter is built with that channel's range: 0 to 255 for R, G and
		// B, 0 to 360 for H, and 0 to 100 for S and V.
		constraints.gridx = 8;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fR, constraints);
		mainPanel.add(fR);
		
		// lH
		JLabel lH = new JLabel("H");
		lH.setPreferredSize(new Dimension(10, lSize));
		constraints.gridx = 9;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lH, constraints);
		mainPanel.add(lH);		
		
		// fH
		fH.setPreferredSize(new Dimension(34, 24));
		((AbstractDocument) fH.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0, 360));
		constraints.gridx = 10;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fH, constraints);
		mainPanel.add(fH);		
		
		// lG
		JLabel lG = new JLabel("G");
		lG.setPreferredSize(new Dimension(10, lSize));
		constraints.gridx = 7;
		constraints.gridy = 4;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lG, constraints);
		mainPanel.add(lG);		

		// fG
		fG.setPreferredSize(new Dimension(34, 24));
		((AbstractDocument) fG.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0, 255));
		constraints.gridx = 8;
		constraints.gridy = 4;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fG, constraints);
		mainPanel.add(fG);		

		// lS
		JLabel lS = new JLabel("S");
		lS.setPreferredSize(new Dimension(10, lSize));
		constraints.gridx = 9;
		constraints.gridy = 4;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lS, constraints);
		mainPanel.add(lS);		
		
		// fS
		fS.setPreferredSize(new Dimension(34, 24));
		((AbstractDocument) fS.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0, 100));
		constraints.gridx = 10;
		constraints.gridy = 4;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fS, constraints);
		mainPanel.add(fS);		
		
		// lB
		JLabel lB = new JLabel("B");
		lB.setPreferredSize(new Dimension(10, lSize));
		constraints.gridx = 7;
		constraints.gridy = 5;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lB, constraints);
		mainPanel.add(lB);		
		
		// fB
		fB.setPreferredSize(new Dimension(34, 24));
		((AbstractDocument) fB.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0, 255));
		constraints.gridx = 8;
		constraints.gridy = 5;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fB, constraints);
		mainPanel.add(fB);		
		
		// lV
		JLabel lV = new JLabel("V");
		lV.setPreferredSize(new Dimension(10, lSize));
		constraints.gridx = 9;
		constraints.gridy = 5;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(lV, constraints);
		mainPanel.add(lV);	
		
		// fV
		fV.setPreferredSize(new Dimension(34, 24));		
		((AbstractDocument) fV.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0, 100));
		constraints.gridx = 10;
		constraints.gridy = 5;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fV, constraints);
		mainPanel.add(fV);			
		
		// bOK
		bOK.setPreferredSize(new Dimension(92,24));
		// Pushes the chosen color to the color window before hiding. Cancel below only hides, so
		// the color window keeps its old values.
		bOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				colorPalette.setLabelColor();
				close();
			}			
		});
		constraints.gridx = 7;
		constraints.gridy = 7;
		constraints.gridheight = 1;
		constraints.gridwidth = 4;
		gridbag.setConstraints(bOK, constraints);
		mainPanel.add(bOK);
		
		//bCansel
		bCansel.setPreferredSize(new Dimension(92,24));
		bCansel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}			
		});
		constraints.gridx = 7;
		constraints.gridy = 8;
		constraints.gridheight = 1;
		constraints.gridwidth = 4;
		gridbag.setConstraints(bCansel, constraints);
		mainPanel.add(bCansel);
		
        // width and height are inherited fields; setSize then sizes the window to them.
        width  = 416;
        height = 310;
		
        setSize(width, height);
        // Removes the title-bar icon.
        setFrameIcon(null);
	}
	// sRHのカスタマイズ用
	public void setSliderUI(){
        // JSliderにカスタムされたUIを適用します。
		sRH.setUI(new HSVSliderUI(sRH));
	}
	/**
	 * Hiding re-enables the colour window's slider and, while the canvas is shown, calls
	 * main.modal(CS.MODAL_OFF), which reverses what open() does.
	 */
	public void close() {
		setVisible(false);
		main.wColor.modalSlider(CS.MODAL_OFF);
		if(main.canvas.isVisible()) {
			main.modal(CS.MODAL_OFF);
		}
	}
	/**
	 * Shows the window, places it with the inherited setlocateRightSide, and goes modal only while
	 * the canvas is visible. It does not touch the colour window's slider, which close turns off.
	 */
	public void open() {
		setVisible(true);
		setlocateRightSide();
		if(main.canvas.isVisible()) {
			main.modal(CS.MODAL_ON);
		}
	};
	/**
	 * Both overrides are empty: this window does no relocation on a desktop and adds nothing to a
	 * menu.
	 */
	public void relocate(JDesktopPane desktop){};
	public void addMenuEvent(JMenu menu){};
	
	/**
	 * A label that ignores its text and fills its whole area with one color, black until setColor
	 * is called.
	 */
	public class ColorLabel extends JLabel {
		private static final long serialVersionUID = 1L;
		private Color color = new Color(0, 0, 0);

		public void paintComponent(Graphics g){
			g.setColor(color);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		/**
		 * Each call makes a new Color and repaints. Values outside 0 to 255 make the Color
		 * constructor throw IllegalArgumentException.
		 */
		public void setColor(int R, int G, int B) {
			color = new Color(R, G, B);
			
			repaint();
		}	
	}
	/**
	 * Replaces the slider's thumb with an image and its track with a color ramp chosen by the
	 * current mode.
	 */
	class HSVSliderUI extends BasicSliderUI {
	    /**
	     * cw and cy are set by paintTrack. paintThumb declares its own local cw and ch, so it does
	     * not change these fields.
	     */
	    int cx, cy, cw, ch;
	    private Image tab;
	    private Image sH;
	    private int offset = 10;
	    
	    /**
	     * Both images are loaded as resources next to this class, so tH.png and sH.png must sit in
	     * the same package directory.
	     */
	    public HSVSliderUI(JSlider b) {
	        super(b);

	        ImageIcon ii = new ImageIcon(getClass().getResource("tH.png"));
	        tab = ii.getImage();
	        ii = new ImageIcon(getClass().getResource("sH.png"));
	        sH = ii.getImage();
	    }

	    public void paintThumb(Graphics g){
	        Graphics2D g2 = (Graphics2D)g;
	        
	        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        
	        // Thumb center minus offset: thumbRect x 5 and width 20 give (10 + 20) / 2 - 10 = 5.
	        // The y position gets an extra 8 pixels downward.
	        int cw = (thumbRect.x * 2 + thumbRect.width) / 2 - offset; //画像を設置する位置を中心にするための幅計算と違う・・・
	        int ch = (thumbRect.y * 2 + thumbRect.height) / 2 - offset + 8;
	    
	        // 画像を設置
	        g2.drawImage(tab, cw, ch, null);
	    }

	    public void paintTrack(Graphics g){
	        Rectangle trackBounds = trackRect;
	        if (slider.getOrientation() == JSlider.VERTICAL) {
	            Graphics2D g2 = (Graphics2D)g;
	            
	        	// Moves the origin to the vertical middle of the track, so the drawing below runs
	        	// from -cy to +cy. The translate at the end puts the Graphics back for later
	        	// painting.
	        	cy = trackBounds.height/2;
	            cw = trackBounds.width;

	            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        	g2.translate(trackBounds.x, trackBounds.y + cy);

	            int middleOfThumb = 0;
	            
	            middleOfThumb = thumbRect.x + thumbRect.width / 2;
	            
	            middleOfThumb -= (trackRect.x);
        	    // HSVの場合
        	    if(!rRGB.isSelected()) {
	        		// In HSV mode the hue strip image is drawn with its top 120 pixels above the
	        		// track's middle.
	        		g2.drawImage(sH, 0, -120, null);
	        	}
	        	// RGBの場合
	        	else {
	        	    int iG;
	        	    try {
	        	    	// Green and blue fall back to 0 while a field is empty or being edited, so
	        	    	// the track can always be drawn.
	        	    	iG = IDP.rivisonARGB(Integer.parseInt(fG.getText()));
	        	    } catch(Exception ee) {
	        	    	iG = 0;
	        	    }
	        	    int iB;
	        	    try {
	        	    	iB = IDP.rivisonARGB(Integer.parseInt(fB.getText()));
	        	    } catch(Exception ee) {
	        	    	iB = 0;
	        	    }
	    			// The vertical slider has its maximum at the top, so red 255 sits at -cy and
	    			// red 0 at +cy. Green and blue stay fixed, so the ramp shows every red for the
	    			// current G and B.
	    			g2.setPaint(new GradientPaint(0, -cy, new Color(255, iG, iB), 0, cy,
					new Color(0, iG, iB), true));    			
	    	        g2.fillRect(0, -cy, cw, cy * 2);
	        	}
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF); 
    	        g2.translate(-trackBounds.x, -(trackBounds.y + cy));

	        } else {
	            super.paintTrack(g);
	        }
	    }

	}
	// ColorPalette
	public class ColorPalette extends JPanel implements MouseListener, MouseMotionListener {
		private static final long serialVersionUID = 1L;

		/**
		 * px and py are the marker position in panel pixels and the one piece of selection state
		 * kept outside the text fields. The paint, the mouse handlers, the setPoint and
		 * setPx/setPy methods and the field listeners all read or write them.
		 */
		private BufferedImage iColor;
		private int[] Pixels;
		private double diff;
		private int px;
		private int py;
		
		/**
		 * Radius of the outer marker circle; the inner circle uses size - 1.
		 */
		private int size = 5;
		public ColorPalette() {
			addMouseListener(this);
			addMouseMotionListener(this);
		}
		/**
		 * Works out the final R, G and B from the current mode and hands them to
		 * main.wColor.setSliderVal. Each field that fails to parse counts as 0.
		 */
		public void setLabelColor() {
			int R,G,B;
			if(rRGB.isSelected()) {
				try {
					R = IDP.rivisonARGB(Integer.parseInt(fR.getText()));
				} catch(Exception ee) {
					R = 0;
				}			
				try {
					G = IDP.rivisonARGB(Integer.parseInt(fG.getText()));
				} catch(Exception ee) {
					G = 0;
				}			
				try {
					B = IDP.rivisonARGB(Integer.parseInt(fB.getText()));
				} catch(Exception ee) {
					B = 0;
				}
			} else { 
				// In HSV mode hue comes from the slider rather than fH, and S and V are
				// percentages scaled to 0 to 1.
				int iH = sRH.getValue();
				double dS;
				try {
					dS = IDP.rivisonSV(Double.parseDouble(fS.getText())/100d);
				} catch(Exception ee) {
					dS = 0;
				}
				double dV;
				try {
					dV = IDP.rivisonSV(Double.parseDouble(fV.getText())/100d);
				} catch(Exception ee) {
					dV = 0;
				}
				int argb = IDP.HSVtoRGB(255, iH, dS, dV);
				
				R = IDP.getR(argb);
				G = IDP.getG(argb);
				B = IDP.getB(argb);

				// A grey such as (128, 128, 128) has no defined hue, so both hue and saturation
				// are stored as 0 for it.
				if(R == G && R == B) {
					iH = 0;
					dS = 0;					
				}
				// RGBとHSVを保持しておく
				main.wColor.oldRGB[CS.R] = R;
				main.wColor.oldRGB[CS.G] = G;
				main.wColor.oldRGB[CS.B] = B;
				main.wColor.oldHSV[0] = iH;
				main.wColor.oldHSV[1] = dS;
				main.wColor.oldHSV[2] = dV;
			}

			main.wColor.setSliderVal(R, G, B);
		}
		/**
		 * Allocates a fresh ARGB image of the panel's size on every paint and writes its backing
		 * int array directly, one pixel per step, filling row by row from the top left.
		 */
		public void paintComponent(Graphics g) {
			iColor = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			DataBufferInt DataBuf = (DataBufferInt) iColor.getRaster().getDataBuffer();
			Pixels = DataBuf.getData();
			int pix = 0;
			
			if(rRGB.isSelected()) {
				// RGB plane: green rises to the right and blue rises downward. At width 240, diff
				// is 1.0625, and the loops below stop once 240 steps reach 255.
				diff = 255d/getWidth();
				double B = 0;
				while(B < 254d) {
					double G = 0;
					while(G < 254d) {
						int R = 0;
						try {
							// Red is re-read from fR for every pixel, so an unparsable field
							// paints the plane with red 0.
							R = IDP.rivisonARGB(Integer.parseInt(fR.getText()));
						} catch(Exception e) {}
						Pixels[pix] = IDP.setARGB(255, R, (int)G, (int)B);
						G += diff;
						pix++;
					}
					B += diff;
				}
			}
			else {
				// HSV plane: saturation rises from 0 on the left, and value falls from 1 on the
				// top row, all at the slider's hue.
				diff = 1d / (getWidth()-1);
	
				double V = 1d;
				while(V > 0d) {
					double S = 0d;
					while(S < 1d) {		
						Pixels[pix] = IDP.HSVtoRGB(255, sRH.getValue(), S, V);
						S = S + diff;
						pix++;
					}
					V -= diff;
				}
			}
			// Samples the pixel just drawn under the marker, so the "new" swatch shows exactly
			// what the user points at, not a value recomputed from the fields.
			int iC = Pixels[py*getWidth() + px];
			lnewColor.setColor(IDP.getR(iC), IDP.getG(iC), IDP.getB(iC));
			
			g.drawImage(iColor, 0, 0, null);
			
			// A black circle with a white circle one pixel inside keeps the marker visible on both
			// dark and light colors.
			g.setColor(Color.black);
			g.drawOval(px-size, py-size, size*2, size*2);
			g.setColor(Color.white);
			g.drawOval(px-size+1, py-size+1, (size-1)*2, (size-1)*2);
		}	
		/**
		 * Puts the hue on the slider and maps S and V from 0 to 1 onto the panel: s 0.5 at width
		 * 240 gives px 119, and v 1 gives py 0.
		 */
		public void setHSVPoint(int h, double s, double v) {
			sRH.setValue(h);
			
			px = (int) ((getWidth() - 1)* s);
			py = (int) (getHeight() -1 - ((getHeight() - 1) * v));
		} 
		public void setRGBPoint(int r, int g, int b) {
			// This uses the same rounded-up 360/255 scaling, so r 254 puts the slider at 359.
			sRH.setValue((int) Math.ceil(r * sRH.getMaximum() / 255d));

			// Same 0 to 255 over 256 scale as setPointG and setPointB: g 128 at width 240 gives px
			// 120.
			px = (int) (g * getWidth() / 256d);
			py = (int) (b * getHeight() / 256d);
		}
		/**
		 * Green is first passed through IDP.rivisonARGB, then scaled: g 255 at width 240 gives 255
		 * * 240 / 256 = 239.06, so px 239, the last column.
		 */
		public void setPointG(int g) {
			g = IDP.rivisonARGB(g);
			px = (int) (g * getWidth() / 256d);
		}
		public void setPointB(int b) {
			b = IDP.rivisonARGB(b);
			py = (int) (b * getHeight() / 256d);
		}
		/**
		 * Clamps the drag position to 0 to width - 1 and 0 to height - 1, since drags can leave
		 * the panel. It then writes the fields, whose listeners repaint.
		 */
		public void mouseDragged(MouseEvent e) {
			int Mx = e.getX();
			int My = e.getY();
			if(Mx < 0) Mx = 0;
			else if(Mx > getWidth() -1) {
				Mx = getWidth() - 1;
			}
			if(My < 0) My = 0;
			else if(My > getHeight() - 1) {
				My = getHeight() - 1;
			}
			px = Mx;
			py = My;
			setText();
		}
		/**
		 * Takes the raw press position without clamping, unlike mouseDragged.
		 */
		public void mousePressed(MouseEvent e) {
			px = e.getX();
			py = e.getY();
			setText();
		}
		public void setText() {
			// RGB の場合
			if(rRGB.isSelected()) {
				// px to green: px 120 at width 240 gives 120 * 257 / 240 = 128.5, so 128, and px
				// 239 gives 255.
				fG.setText(Integer.toString((int)(px * 257d /getWidth())));
				fB.setText(Integer.toString((int)(py * 257d /getHeight())));	
			}
			else {				
				// 暫定で四捨五入を適用させているが間違っているかも
				fS.setText(Integer.toString((int) Math.round((double)px / getWidth() * 100d)));
				// Value counts up from the bottom: py 0 gives V 100, and py 60 at height 240 gives
				// 100 - 25 = 75.
				fV.setText(Integer.toString(100 - (int) Math.round((double)py / getHeight() * 100d)));
			}
		}
		public void mouseReleased(MouseEvent e) {}
		public void mouseClicked(MouseEvent e) {}
		public void mouseMoved(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		/**
		 * Clamps s to 0 to 1, so any out-of-range saturation still lands inside the panel.
		 */
		public void setPx(double s) {
			if(s > 1) s = 1;
			else if(s < 0) s = 0;
			px = (int) ((getWidth() - 1)* s);
		}
		/**
		 * v here is already the distance from the top (1 - value), clamped to 0 to 1; 0.25 at
		 * height 240 gives py 59.
		 */
		public void setPy(double v) { 
			if(v > 1) v = 1;
			else if(v < 0) v = 0;
			py = (int) ((getHeight() - 1) * v);
		}
	}
	// fH
	public class HField extends JTextField implements CaretListener {
		private static final long serialVersionUID = 1L;

		/**
		 * Text is set before the listener is added, so building the field fires no update that
		 * would read fields not yet created.
		 */
		public HField() {
			setText("0");
			addCaretListener(this);
		}
		/**
		 * Recomputes the hex text from H, S and V, with S and V scaled from percent, and moves the
		 * slider to the typed hue. A half-typed value throws and only triggers a repaint.
		 */
		public void caretUpdate(CaretEvent e) {
			try {
				double H = IDP.rivisonH((int) Double.parseDouble(fH.getText()));
				double S = IDP.rivisonARGB(Double.parseDouble(fS.getText()));
				double V = IDP.rivisonARGB(Double.parseDouble(fV.getText()));
				// HSVtoRGB
				int RGB = IDP.HSVtoRGB(255, H, S/100d, V/100d);
				// Each channel is padded to two hex digits: 5 becomes "05", and pure red gives
				// "ff0000".
				String[] sRGB = new String[3];
				sRGB[CS.R] = Integer.toHexString(IDP.getR(RGB));
				sRGB[CS.G] = Integer.toHexString(IDP.getG(RGB));
				sRGB[CS.B] = Integer.toHexString(IDP.getB(RGB));
				for(int i = 0;i < 3;i++) {
				    while(sRGB[i].length() < 2) {
				    	sRGB[i] = "0" + sRGB[i];
				    }
				}
				String HSVstRGB = sRGB[CS.R] + sRGB[CS.G] + sRGB[CS.B];

				sRH.setValue(Integer.parseInt(fH.getText()));

				// Writing fRGB fires RGBField.caretUpdate, which compares its HSV result with the
				// fields and returns when they already match.
				fRGB.setText(HSVstRGB);
				colorPalette.repaint();
			} catch(Exception ee) {
				colorPalette.repaint();
			}
		}

	}
	// fS
	public class SField extends JTextField implements CaretListener {
		private static final long serialVersionUID = 1L;

		public SField() {
			setText("0");
			addCaretListener(this);
		}
		/**
		 * Like the hue field, but moves the marker's x to the typed saturation instead of moving
		 * the slider.
		 */
		public void caretUpdate(CaretEvent e) {
			try {
				double H = IDP.rivisonH((int) Double.parseDouble(fH.getText()));
				double S = IDP.rivisonARGB(Double.parseDouble(fS.getText()));
				double V = IDP.rivisonARGB(Double.parseDouble(fV.getText()));
				// HSVtoRGB
				int RGB = IDP.HSVtoRGB(255, H, S/100d, V/100d);
				String[] sRGB = new String[3];
				sRGB[CS.R] = Integer.toHexString(IDP.getR(RGB));
				sRGB[CS.G] = Integer.toHexString(IDP.getG(RGB));
				sRGB[CS.B] = Integer.toHexString(IDP.getB(RGB));
				for(int i = 0;i < 3;i++) {
				    while(sRGB[i].length() < 2) {
				    	sRGB[i] = "0" + sRGB[i];
				    }
				}
				String HSVstRGB = sRGB[CS.R] + sRGB[CS.G] + sRGB[CS.B];

				colorPalette.setPx(Double.parseDouble(fS.getText())/100d);

				fRGB.setText(HSVstRGB);
				colorPalette.repaint();
			} catch(Exception e1) {}
		}
	}
	// fV
	public class VField extends JTextField implements CaretListener {
		private static final long serialVersionUID = 1L;

		public VField() {
			setText("0");
			addCaretListener(this);
		}
		/**
		 * Like the hue field, but moves the marker's y: V 75 becomes setPy(0.25).
		 */
		public void caretUpdate(CaretEvent e) {
			try {
				double H = IDP.rivisonH((int) Double.parseDouble(fH.getText()));
				double S = IDP.rivisonARGB(Double.parseDouble(fS.getText()));
				double V = IDP.rivisonARGB(Double.parseDouble(fV.getText()));
				// HSVtoRGB
				int RGB = IDP.HSVtoRGB(255, H, S/100d, V/100d);
				String[] sRGB = new String[3];
				sRGB[CS.R] = Integer.toHexString(IDP.getR(RGB));
				sRGB[CS.G] = Integer.toHexString(IDP.getG(RGB));
				sRGB[CS.B] = Integer.toHexString(IDP.getB(RGB));
				for(int i = 0;i < 3;i++) {
				    while(sRGB[i].length() < 2) {
				    	sRGB[i] = "0" + sRGB[i];
				    }
				}
				String HSVstRGB = sRGB[CS.R] + sRGB[CS.G] + sRGB[CS.B];

				// Divides by the int literal 100, but the dividend is a double, so the result is
				// still fractional.
				colorPalette.setPy((100d-Double.parseDouble(fV.getText()))/100);

				fRGB.setText(HSVstRGB);
				colorPalette.repaint();
			} catch(Exception e1) {}
		}
	}
	
	// fr
	public class RField extends JTextField implements CaretListener {
		private static final long serialVersionUID = 1L;

		public RField() {
			setText("0");
			addCaretListener(this);
		}
		/**
		 * Builds the hex text from R, G and B, moves the slider to the typed red, and repaints the
		 * palette, whose plane depends on red.
		 */
		public void caretUpdate(CaretEvent e) {
			try {
				double R = IDP.rivisonARGB(Double.parseDouble(fR.getText()));
				double G = IDP.rivisonARGB(Double.parseDouble(fG.getText()));
				double B = IDP.rivisonARGB(Double.parseDouble(fB.getText()));
				String[] sRGB = new String[3];
				sRGB[CS.R] = Integer.toHexString((int)R);
				sRGB[CS.G] = Integer.toHexString((int)G);
				sRGB[CS.B] = Integer.toHexString((int)B);
				for(int i = 0;i < 3;i++) {
				    while(sRGB[i].length() < 2) {
				    	sRGB[i] = "0" + sRGB[i];
				    }
				}
				String RGB = sRGB[CS.R] + sRGB[CS.G] + sRGB[CS.B];

				fRGB.setText(RGB);
				// Red is scaled by 360/255 and rounded up, so R 127 gives 180 and R 255 gives 360,
				// the lowest slider value that the slider listener maps back to the same red.
				sRH.setValue((int)Math.ceil(R * sRH.getMaximum() / 255D));
				colorPalette.repaint();
			} catch(Exception ee) {
				colorPalette.repaint();
			}
		}
	}
	/**
	 * Parses six hex digits into the other fields, comparing first so that writes coming from
	 * those fields end here instead of bouncing back.
	 */
	public class RGBField extends JTextField implements CaretListener {
		private static final long serialVersionUID = 1L;

		public RGBField() {
			setText("0");
			addCaretListener(this);
		}
		public void caretUpdate(CaretEvent e) {
			try {
				String RGB = fRGB.getText();
				// More than six characters cannot be one color, so the text is ignored until it is
				// shortened.
				if(RGB.length() > 6) return;
				
				// Short input is left-padded: "ff" becomes "0000ff", which is blue 255. Empty text
				// stays empty and makes substring throw, which is caught below.
				while(RGB.length() > 0 && RGB.length() < 6) {
					RGB = "0" + RGB;
				}
				
				int R = IDP.rivisonARGB(Integer.parseInt(RGB.substring(0, 2), 16));
				int G = IDP.rivisonARGB(Integer.parseInt(RGB.substring(2, 4), 16));
				int B = IDP.rivisonARGB(Integer.parseInt(RGB.substring(4, 6), 16));
				
				if(rRGB.isSelected()) {
					// Returns when R, G and B already match, which stops the loop that would
					// otherwise start from field to hex to field.
					if(R == Integer.parseInt(fR.getText()) && G == Integer.parseInt(fG.getText()) && B == Integer.parseInt(fB.getText())) return;
				
					fR.setText(Integer.toString(R));
					fG.setText(Integer.toString(G));
					fB.setText(Integer.toString(B));

					sRH.repaint();					
				}
				else {
					// HSVに変換
					double bMax = Math.max(R, Math.max(G,B));
					double bMin = Math.min(R, Math.min(G,B));
					
					int dV = (int) Math.round(IDP.getV(bMax)*100);
					int dS = (int) Math.round(IDP.getS(bMax, bMin)*100);
					int dH = (int) Math.round(IDP.getH(R, G, B, bMax, bMin, dS));
					// The same equality guard for HSV mode; fields are rewritten only when the
					// rounded result differs.
					if(dH == Integer.parseInt(fH.getText()) && dS == Integer.parseInt(fS.getText()) && dV == Integer.parseInt(fV.getText())) return;
					fH.setText(Integer.toString(dH));
					fS.setText(Integer.toString(dS));
					fV.setText(Integer.toString(dV));					
				}
				colorPalette.repaint();
			} catch(Exception ee) {
				colorPalette.repaint();
			}
		}
	}
	public class GField extends JTextField implements CaretListener {
		private static final long serialVersionUID = 1L;
		/**
		 * Hold the last parsed channel values; they are overwritten on every update and read
		 * nowhere else.
		 */
		private int R = 0;
		private int G = 0;
		private int B = 0;		
		public GField() {
			setText("0");
			addCaretListener(this);
		}
		/**
		 * Rebuilds the hex text from R, G and B and moves the marker's x to the new green.
		 */
		public void caretUpdate(CaretEvent e) {
			try {
				R = IDP.rivisonARGB(Integer.parseInt(fR.getText()));
				G = IDP.rivisonARGB(Integer.parseInt(fG.getText()));
				B = IDP.rivisonARGB(Integer.parseInt(fB.getText()));
				String[] sRGB = new String[3];
				sRGB[CS.R] = Integer.toHexString(R);
				sRGB[CS.G] = Integer.toHexString(G);
				sRGB[CS.B] = Integer.toHexString(B);
				for(int i = 0;i < 3;i++) {
				    while(sRGB[i].length() < 2) {
				    	sRGB[i] = "0" + sRGB[i];
				    }
				}
				String RGB = sRGB[CS.R] + sRGB[CS.G] + sRGB[CS.B];
				
				colorPalette.setPointG(G);
				
				fRGB.setText(RGB);
				
				colorPalette.repaint();
				// The slider track's RGB ramp is painted with the current green and blue, so it
				// must repaint after either changes.
				sRH.repaint();
			} catch(Exception e1) {}
		}
	}
	/**
	 * The blue counterpart of GField, moving the marker's y instead of x.
	 */
	public class BField extends JTextField implements CaretListener {
		private static final long serialVersionUID = 1L;
		private int R = 0;
		private int G = 0;
		private int B = 0;		
		public BField() {
			setText("0");
			addCaretListener(this);
		}
		public void caretUpdate(CaretEvent e) {
			try {
				R = IDP.rivisonARGB(Integer.parseInt(fR.getText()));
				G = IDP.rivisonARGB(Integer.parseInt(fG.getText()));
				B = IDP.rivisonARGB(Integer.parseInt(fB.getText()));
				String[] sRGB = new String[3];
				sRGB[CS.R] = Integer.toHexString(R);
				sRGB[CS.G] = Integer.toHexString(G);
				sRGB[CS.B] = Integer.toHexString(B);
				for(int i = 0;i < 3;i++) {
				    while(sRGB[i].length() < 2) {
				    	sRGB[i] = "0" + sRGB[i];
				    }
				}
				String RGB = sRGB[CS.R] + sRGB[CS.G] + sRGB[CS.B];
				
				// Blue sets the marker's row, mirroring green, which sets its column.
				colorPalette.setPointB(B);
				
				fRGB.setText(RGB);
				
				colorPalette.repaint();
				sRH.repaint();
			} catch(Exception e1) {}
		}
	}
}
