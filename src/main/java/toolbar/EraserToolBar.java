/*
 * Builds the eraser controls on the main window's toolbar and exposes their values to the drawing
 * code. Two toggle buttons act as a pair that chooses between the full eraser and the boundary
 * eraser; each mode switch shows that mode's own controls and retunes the shared size and opacity
 * sliders. Size and opacity live in a preset popup whose sliders and text fields mirror each other
 * through MyJTextField, while the boundary eraser's thresholds and angles live in a second popup
 * owned by IconLabel, which also draws them as a pie icon. The constructor leaves everything
 * hidden; open() shows it in the last chosen mode and close() hides it again.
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
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

import main.MainPanel;

import text.IntegerDocumentFilter;

//消しゴムのツールバーパネルクラス

public class EraserToolBar extends ToolList{

	private JToggleButton bEraser=new JToggleButton();	//完全消去のボタン
	private JToggleButton bTextureEraser;				//境界線消去のボタン

	private JLabel lPreset;								//プリセットラベル
	private JButton bPreset;							//プリセットボタン
	private JPopupMenu pPreset; 						//プリセットポップアップメニュー

	private JTextField fDimension,fOpacity;				//プリセットの大きさ、濃さのテキストフィールド
	private JSlider sDimension,sOpacity;				//プリセットの大きさ、濃さのスライダー

	private JLabel lEraserMode;							//消去モードのラベル
	private JComboBox cEraserMode;						//消去モードのコンボボックス

	private JCheckBox cbPreview;						//プレビューモードのチェックボックス

	public JLabel lDeleteRange;							//境界線消去の範囲のラベル
	/**
	 * Besides showing the pie icon, this owns the range popup whose getters supply the boundary
	 * thresholds and angles.
	 */
	public IconLabel IlDeleteRange;						//境界線消去の範囲のラベル(円グラフアイコン)

	@SuppressWarnings("unchecked")
	public EraserToolBar(MainPanel theMain){
		super(theMain);
		//Eraserモード
		bEraser.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		bEraser.setIcon(new ImageIcon(getClass().getResource("eraser.png")));
		// Clicking the button that is already selected deselects it, so the else branch switches
		// to the other mode; either way both buttons are then set, one selected and one not.
		bEraser.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(bEraser.isSelected()){
					setEraserMode();
				}else{
					setEdgeEraserMode();
				}
			}
		});
		// Full eraser is the starting mode, and open() reads this selection to decide which mode's
		// controls to show.
		bEraser.setSelected(true);
		theMain.toolbar.add(bEraser);

		//境界線消去モード
		bTextureEraser = new JToggleButton();
		bTextureEraser.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		bTextureEraser.setIcon(new ImageIcon(getClass().getResource("edgeeraser.png")));
		// Mirror of the full-eraser listener: deselecting this button falls back to full-eraser
		// mode.
		bTextureEraser.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				if(bTextureEraser.isSelected()){
					setEdgeEraserMode();
				}else{
					setEraserMode();
				}
			}
		});
		theMain.toolbar.add(bTextureEraser);

		//プリセットラベル
		lPreset=new JLabel("    "+NAME.PRESET);
		theMain.toolbar.add(lPreset);

		//ポップアップメニューボタン
		bPreset=new JButton();
		bPreset.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		bPreset.setIcon(new ImageIcon(getClass().getResource("popupmenu.png")));
		bPreset.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
		        JButton b = (JButton) ae.getSource();
		        if (pPreset != null) {
		        	// Drops the popup just below the button's lower edge.
		        	pPreset.show(b, 0, b.getHeight());
		        }
			}
		});
		theMain.toolbar.add(bPreset);


		//消去モードラベル
		lEraserMode = new JLabel("    "+NAME.ERASERMODE);
		theMain.toolbar.add(lEraserMode);

		//消去モードコンボボックス
		String [] combodata1={ NAME.NORMAL,NAME.MASK};
		cEraserMode=new JComboBox<String>(combodata1);

		theMain.toolbar.add(cEraserMode);

		//境界線消去範囲ラベル
		lDeleteRange = new JLabel("    "+NAME.DELETERANGE+" ");
		theMain.toolbar.add(lDeleteRange);

		//境界線消去範囲ラベル(円グラフアイコン)
		IlDeleteRange = new IconLabel();
		IlDeleteRange.setPreferredSize(new Dimension(24,24));
		theMain.toolbar.add(IlDeleteRange);

		//プレビューモードチェックボックス
		cbPreview = new JCheckBox(NAME.PREVIEW,true);
		cbPreview.setBorder(BorderFactory.createEmptyBorder(0,16,0,0));
		theMain.toolbar.add(cbPreview);

		//ポップアップの作成
		createPopup();

		//無効状態に
		close();

	}

	//プレビューモードの状態
	public boolean isPreview(){
		return cbPreview.isSelected();
	}

	//境界線消去モードに
	protected void setEdgeEraserMode(){
		// Hides the normal/mask choice and shows the range icon and preview box. Opacity may go
		// down to -100 here, and lowering the size maximum to 100 pulls a larger current size down
		// to 100, because JSlider keeps its value inside its range.
		bTextureEraser.setSelected(true);
		bEraser.setSelected(false);

		lEraserMode.setVisible(false);
		cEraserMode.setVisible(false);
		lDeleteRange.setVisible(true);
		IlDeleteRange.setVisible(true);
		cbPreview.setVisible(true);
		sOpacity.setMinimum(-100);
		sDimension.setMaximum(100);
	}

	//Eraserモードに
	protected void setEraserMode(){
		// Restores the full-eraser layout: opacity goes back to the 0..100 range and is reset to
		// 100, discarding any negative value set in boundary mode, and the size limit returns to
		// 500.
		bEraser.setSelected(true);
		bTextureEraser.setSelected(false);

		lEraserMode.setVisible(true);
		cEraserMode.setVisible(true);
		lDeleteRange.setVisible(false);
		IlDeleteRange.setVisible(false);
		cbPreview.setVisible(false);
		sOpacity.setMinimum(0);
		sOpacity.setValue(100);
		sDimension.setMaximum(500);
	}

	//ポップアップの作成
	private void createPopup(){
		// Size and opacity sit on grid rows 1 and 3, each row holding a label, a text field, a
		// unit label and a slider in columns 0 to 3.
		pPreset = new JPopupMenu();
		pPreset.setVisible(false);
		pPreset.setBorder(BorderFactory.createEmptyBorder(6,6,6,8));

		//レイアウト
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints  constraints = new GridBagConstraints();
		pPreset.setLayout(gridbag);

		//大きさラベル
		JLabel ld = new JLabel(NAME.DIMENSION2);
		constraints.gridx=0;
		constraints.gridy=1;
		constraints.gridheight=1;
		constraints.gridwidth=1;
		gridbag.setConstraints(ld,constraints);
		pPreset.add(ld);

		//大きさスライダー
		sDimension = new JSlider(4, 500, 10);

		//大きさテキストフィールド
		fDimension = new MyJTextField("10",sDimension,4,500);
		((AbstractDocument)fDimension.getDocument()).setDocumentFilter(new IntegerDocumentFilter(100,200));
		fDimension.setPreferredSize(new Dimension(38,24));
		constraints.gridx=1;
		constraints.gridy=1;
		constraints.gridheight=1;
		constraints.gridwidth=1;
		gridbag.setConstraints(fDimension,constraints);
		pPreset.add(fDimension);

		//大きさテキストフィールドの"px"
		JLabel lpx = new JLabel("px  ");
		constraints.gridx=2;
		constraints.gridy=1;
		constraints.gridheight=1;
		constraints.gridwidth=1;
		gridbag.setConstraints(lpx,constraints);
		pPreset.add(lpx);

		//大きさスライダーのサイズを決定し、リスナーを追加
		sDimension.setPreferredSize(new Dimension(120,24));
		// Slider-to-text half of the sync; the field's own document listener handles
		// text-to-slider.
		sDimension.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent ce){
				   fDimension.setText(Integer.toString(sDimension.getValue()));
			   }
		});
		constraints.gridx=3;
		constraints.gridy=1;
		constraints.gridheight=1;
		constraints.gridwidth=1;
		gridbag.setConstraints(sDimension,constraints);
		pPreset.add(sDimension);

		//透明度ラベル
		JLabel lOpacity = new JLabel(NAME.OPACITY);
		constraints.gridx=0;
		constraints.gridy=3;
		constraints.gridheight=1;
		constraints.gridwidth=1;
		gridbag.setConstraints(lOpacity,constraints);
		pPreset.add(lOpacity);

		//透明度スライダー
		sOpacity = new JSlider(0, 100, 100);

		//透明度テキストフィールド
		fOpacity = new MyJTextField("100",sOpacity,-100,100);
		fOpacity.setPreferredSize(new Dimension(38,24));
		constraints.gridx=1;
		constraints.gridy=3;
		constraints.gridheight=1;
		constraints.gridwidth=1;
		gridbag.setConstraints(fOpacity,constraints);
		pPreset.add(fOpacity);

		//透明度テキストフィールドの%
		JLabel lpersent2 = new JLabel("%  ");
		constraints.gridx=2;
		constraints.gridy=3;
		constraints.gridheight=1;
		constraints.gridwidth=1;
		gridbag.setConstraints(lpersent2,constraints);
		pPreset.add(lpersent2);

		//透明度スライダーのサイズを決定し、リスナーを追加
		sOpacity.setPreferredSize(new Dimension(120,24));
		sOpacity.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent ce){
			   fOpacity.setText(Integer.toString(sOpacity.getValue()));
			}
		});
		constraints.gridx=3;
		constraints.gridy=3;
		constraints.gridheight=1;
		constraints.gridwidth=1;
		gridbag.setConstraints(sOpacity,constraints);
		pPreset.add(sOpacity);


	}

	//消しゴムモードの大きさ
	public int getEraserhDimension(){
		// Current size in pixels, from 4 up to 500 in full-eraser mode or up to 100 in boundary
		// mode.
		return sDimension.getValue();
	}

	//消しゴムモードの大きさ(scaleは使われない)
	public int getEraserDimension(float scale){
		return sDimension.getValue();
	}

	//消しゴムモードの透明度(0～255)
	public int getEraserOpacity(){
		// Scales the percentage to 0..255 and truncates: 50 gives 50/100*255 = 127.5, so 127. A
		// negative boundary-mode value gives a negative result, so -100 gives -255.
		return (int)((double)sOpacity.getValue()/100*255);
	}

	//選択中の消去の種類(50:完全消去、51:境界線消去、0:なし)
	public int getEraser(){
		// Falls through to 0 only when neither toggle is selected.
		if(bEraser.isSelected())return CS.ERASER_ERASER;
		else if(bTextureEraser.isSelected())return CS.ERASER_TEXTUREERASER;
		return 0;
	}




	//無効
	public void close(){
		// Hides every toolbar control without changing the selection, so open() can bring back the
		// same mode.
		bEraser.setVisible(false);
		bTextureEraser.setVisible(false);
		lPreset.setVisible(false);
		bPreset.setVisible(false);
		cEraserMode.setVisible(false);
		lEraserMode.setVisible(false);
		lDeleteRange.setVisible(false);
		IlDeleteRange.setVisible(false);
		cbPreview.setVisible(false);
	}

	//有効
	public void open(){
		bEraser.setVisible(true);
		bTextureEraser.setVisible(true);
		lPreset.setVisible(true);
		bPreset.setVisible(true);
		// The current selection decides which mode-specific controls become visible.
		if(bEraser.isSelected()){
			setEraserMode();
		}else{
			setEdgeEraserMode();
		}
	}

	//ポップアップ表示
	public void showPopup(int x,int y){
		// In full-eraser mode this shows the size/opacity popup at canvas point x,y; otherwise it
		// shows the boundary-range popup instead.
		if(bEraser.isSelected()){
			if (pPreset != null) {
				pPreset.show(main.canvas.paintPanel, x,y);
	        }
		}else{
			IlDeleteRange.showPopup(x,y);
		}
	}


	//テキストフィールドとスライダーの値一致リスナー
	private class MyJTextField extends JTextField implements DocumentListener{
		/**
		 * Text field that pushes each parsed edit into its slider while the slider's change
		 * listener pushes values back; the loop stops because JSlider fires only when its value
		 * actually changes.
		 */
		private static final long serialVersionUID = 1L;
		private JSlider slider;
		private int max,min;
		public MyJTextField(String string,JSlider slider,int min,int max){
			super(string);
			Document dc = this.getDocument();
			// Listening to its own document sends every edit to insertUpdate or removeUpdate.
			dc.addDocumentListener(this);
			this.slider=slider;
			this.max=max;
			this.min=min;
		}
		public void changedUpdate(DocumentEvent de){ }
		/**
		 * Typing adds digits, so only the upper bound is enforced here: with max 500, typing 999
		 * sets the slider to 500. Empty or non-numeric text throws, is caught, and leaves the
		 * slider as it was.
		 */
		public void insertUpdate(DocumentEvent de){
			int val = 0;
			try{
				val=Integer.parseInt(getText());
				if(val>max)val=max;
				slider.setValue(val);
			}catch(Exception e){}
		}
		/**
		 * Deleting shortens the number, so only the lower bound is checked: erasing 10 down to 1
		 * with min 4 sets the slider to 4. JSlider also clamps to its own current range.
		 */
		public void removeUpdate(DocumentEvent de){
			int val = 0;
			try{
				val=Integer.parseInt(getText());
				if(val<min)val=min;
				slider.setValue(val);
			}catch(Exception e){}
		}
	}

	//境界線消去範囲アイコン
	public class IconLabel extends JLabel{

		private static final long serialVersionUID = 1L;

		private JTextField fStrengthMin,fStrehgthMax,fStartAngle,fArcAngle;
		private JSlider sStrengthMin,sStrengthMax,sStartAngle,sArcAngle;

		/**
		 * Larger copy of the pie icon, shown inside the range popup; it draws the same two sectors
		 * as IconLabel.paintComponent.
		 */
		private JLabel pLabel = new JLabel() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(Color.black);
				int sAngle = sStartAngle.getValue()+90;
				int eAngle = sArcAngle.getValue();
				g2.fillArc(0, 0, this.getWidth(), this.getHeight(),sAngle , eAngle);
				g2.fillArc(0, 0, this.getWidth(), this.getHeight(),sAngle+180 , eAngle);
			}
		};
		private JPopupMenu pDeleteRange;

		/**
		 * The popup is built first so that the angle sliders exist before the first paint reads
		 * them; pressing the icon opens the popup just below it.
		 */
		public IconLabel(){
			//ポップアップを作成
			createPopup();

			//マウスリスナー
			this.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e){
					JLabel l = (JLabel) e.getSource();
					if (pDeleteRange != null) {
						pDeleteRange.show(l, 0, l.getHeight());
					}
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(Color.black);
			// fillArc counts degrees counterclockwise from 3 o'clock, so adding 90 measures the
			// start from 12 o'clock. The second sector is the same arc turned 180 degrees: start
			// 30 and arc 60 fill 120..180 and 300..360, and arc 180 fills the whole circle.
			int sAngle = sStartAngle.getValue()+90;
			int eAngle = sArcAngle.getValue();
			g2.fillArc(0, 0, this.getWidth(), this.getHeight(),sAngle , eAngle);
			g2.fillArc(0, 0, this.getWidth(), this.getHeight(),sAngle+180 , eAngle);
		}

		public void showPopup(int x,int y){
			// Opens at canvas point x,y; the outer showPopup calls this in boundary mode.
			pDeleteRange.show(main.canvas.paintPanel,x,y);
		}

		/**
		 * Lower boundary threshold, 0..254, kept below getDeleteMax by the two strength slider
		 * listeners.
		 */
		public int getDeleteMin(){
			return sStrengthMin.getValue();
		}
		public int getDeleteMax(){
			return sStrengthMax.getValue();
		}
		public int getStartAngle(){
			return sStartAngle.getValue();
		}
		public int getArcAngle(){
			// Returns the end angle rather than the arc length: start 30 and arc 60 give 90.
			return sStartAngle.getValue()+sArcAngle.getValue();
		}

		//境界線範囲ポップアップの作成
		private void createPopup(){
			// The 64x64 pie preview spans rows 0..3 in column 0; each row then holds a label, a
			// text field, a spacer or degree sign, and a slider in columns 1 to 4.
			pDeleteRange = new JPopupMenu();
			pDeleteRange.setVisible(false);
			pDeleteRange.setBorder(BorderFactory.createEmptyBorder(6,10,6,8));

			//レイアウト
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints  constraints = new GridBagConstraints();
			pDeleteRange.setLayout(gridbag);

			//アイコンパネル(0,0,4,1)
			pLabel.setPreferredSize(new Dimension(64,64));
			this.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			constraints.gridx=0;
			constraints.gridy=0;
			constraints.gridheight=4;
			constraints.gridwidth=1;
			gridbag.setConstraints(pLabel,constraints);
			pDeleteRange.add(pLabel);
			//境界線下限ラベル(1,0,1,1)
			JLabel lStrengthMin = new JLabel("  "+NAME.THRESHOLDMIN+"  ");
			constraints.gridx=1;
			constraints.gridy=0;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(lStrengthMin,constraints);
			pDeleteRange.add(lStrengthMin);
			//境界線下限スライダー
			sStrengthMin = new JSlider(0, 254, 0);
			//境界線下限テキストフィールド
			fStrengthMin = new MyJTextField("0",sStrengthMin,0,254);
			((AbstractDocument)fStrengthMin.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0,254));
			fStrengthMin.setPreferredSize(new Dimension(34,24));
			constraints.gridx=2;
			constraints.gridy=0;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(fStrengthMin,constraints);
			pDeleteRange.add(fStrengthMin);
			//空ラベル(3,0,1,1)
			JLabel lnull = new JLabel("  ");
			constraints.gridx=3;
			constraints.gridy=0;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(lnull,constraints);
			pDeleteRange.add(lnull);
			//境界線下限スライダーのサイズを決定し、リスナーを追加(4,0,1,1)
			sStrengthMin.setPreferredSize(new Dimension(120,24));
			// Keeps min strictly below max: moving min to 210 while max is 200 raises max to 211.
			// The min slider stops at 254, so max never needs to go past its own limit of 255.
			sStrengthMin.addChangeListener(new ChangeListener(){
					public void stateChanged(ChangeEvent ce){
						int minVal = sStrengthMin.getValue();
					    if((minVal + 1) >= sStrengthMax.getValue()){
					    	sStrengthMax.setValue(minVal + 1);
					    }
					    fStrengthMin.setText(Integer.toString(sStrengthMin.getValue()));
				   }
			});
			constraints.gridx=4;
			constraints.gridy=0;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(sStrengthMin,constraints);
			pDeleteRange.add(sStrengthMin);
			//境界線上限ラベル(1,1,1,1)
			JLabel lStrengthMax = new JLabel("  "+NAME.THRESHOLDMAX+"  ");
			constraints.gridx=1;
			constraints.gridy=1;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(lStrengthMax,constraints);
			pDeleteRange.add(lStrengthMax);
			//境界線上限スライダー
			sStrengthMax = new JSlider(1, 255, 255);
			//境界線上限テキストフィールド
			fStrehgthMax = new MyJTextField("255",sStrengthMax,1,255);
			((AbstractDocument)fStrehgthMax.getDocument()).setDocumentFilter(new IntegerDocumentFilter(100,200));
			fStrehgthMax.setPreferredSize(new Dimension(34,24));
			constraints.gridx=2;
			constraints.gridy=1;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(fStrehgthMax,constraints);
			pDeleteRange.add(fStrehgthMax);
			//空ラベル(3,1,1,1)
			JLabel lnull2 = new JLabel("  ");
			constraints.gridx=3;
			constraints.gridy=1;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(lnull2,constraints);
			pDeleteRange.add(lnull2);
			//境界線上限スライダーのサイズを決定し、リスナーを追加(4,1,1,1)
			sStrengthMax.setPreferredSize(new Dimension(120,24));
			// Mirror rule for max: dropping max to 50 while min is 60 lowers min to 49. The max
			// slider stops at 1, so min never needs to go below 0.
			sStrengthMax.addChangeListener(new ChangeListener(){
					public void stateChanged(ChangeEvent ce){
						int maxVal = sStrengthMax.getValue();
						if((maxVal - 1) <= sStrengthMin.getValue()){
							sStrengthMin.setValue(maxVal - 1);
						}
					    fStrehgthMax.setText(Integer.toString(sStrengthMax.getValue()));
				   }
			});
			constraints.gridx=4;
			constraints.gridy=1;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(sStrengthMax,constraints);
			pDeleteRange.add(sStrengthMax);
			//角度開始ラベル(1,2,1,1)
			JLabel lStartAngle = new JLabel("  "+NAME.STARTANGLE+"  ");
			constraints.gridx=1;
			constraints.gridy=2;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(lStartAngle,constraints);
			pDeleteRange.add(lStartAngle);
			//角度開始スライダー
			sStartAngle = new JSlider(0, 180, 0);
			//角度開始テキストフィールド(2,2,1,1)
			fStartAngle = new MyJTextField("0",sStartAngle,0,180);
			((AbstractDocument)fStartAngle.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0,180));
			fStartAngle.setPreferredSize(new Dimension(34,24));
			constraints.gridx=2;
			constraints.gridy=2;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(fStartAngle,constraints);
			pDeleteRange.add(fStartAngle);
			//角度開始テキストフィールドの°(3,2,1,1)
			JLabel lDegrees = new JLabel("°  ");
			constraints.gridx=3;
			constraints.gridy=2;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(lDegrees,constraints);
			pDeleteRange.add(lDegrees);
			//角度開始スライダーのサイズを決定し、リスナーを追加(4,2,1,1)
			sStartAngle.setPreferredSize(new Dimension(120,24));
			sStartAngle.addChangeListener(new ChangeListener(){
					public void stateChanged(ChangeEvent ce){
						// Angle changes repaint both the toolbar icon and the popup preview, since
						// both read these sliders while painting.
						repaint();
						pLabel.repaint();
						fStartAngle.setText(Integer.toString(sStartAngle.getValue()));
				   }
			});
			constraints.gridx=4;
			constraints.gridy=2;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(sStartAngle,constraints);
			pDeleteRange.add(sStartAngle);
			//範囲角ラベル(1,3,1,1)
			JLabel lArcAngle = new JLabel("  "+NAME.ARCANGLE+"  ");
			constraints.gridx=1;
			constraints.gridy=3;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(lArcAngle,constraints);
			pDeleteRange.add(lArcAngle);
			//範囲角スライダー
			sArcAngle = new JSlider(1, 180, 180);
			//範囲角テキストフィールド(2,3,1,1)
			fArcAngle = new MyJTextField("180",sArcAngle,1,180);
			((AbstractDocument)fArcAngle.getDocument()).setDocumentFilter(new IntegerDocumentFilter(0,180));
			fArcAngle.setPreferredSize(new Dimension(34,24));
			constraints.gridx=2;
			constraints.gridy=3;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(fArcAngle,constraints);
			pDeleteRange.add(fArcAngle);
			//範囲角テキストフィールドの°(3,3,1,1)
			JLabel lDegrees2 = new JLabel("°  ");
			constraints.gridx=3;
			constraints.gridy=3;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(lDegrees2,constraints);
			pDeleteRange.add(lDegrees2);
			//範囲角スライダーのサイズを決定し、リスナーを追加(4,3,1,1)
			sArcAngle.setPreferredSize(new Dimension(120,24));
			sArcAngle.addChangeListener(new ChangeListener(){
					public void stateChanged(ChangeEvent ce){
						repaint();
						pLabel.repaint();
						fArcAngle.setText(Integer.toString(sArcAngle.getValue()));
				   }
			});
			constraints.gridx=4;
			constraints.gridy=3;
			constraints.gridheight=1;
			constraints.gridwidth=1;
			gridbag.setConstraints(sArcAngle,constraints);
			pDeleteRange.add(sArcAngle);

		}

	}

	/**
	 * Index 0 maps to normal erasing; any other index maps to mask.
	 */
	public int getEraserMode(){
		if(cEraserMode.getSelectedIndex()==0)return CS.ERASER_NORMAL;
		return CS.ERASER_MASK;
	}

	/**
	 * Size shortcuts step by one pixel; the slider clamps at its minimum 4 and at its current
	 * maximum, and its listener updates the text field.
	 */
	public void eraserSizeS(){
		sDimension.setValue(sDimension.getValue()-1);
	}

	public void eraserSizeP(){
		sDimension.setValue(sDimension.getValue()+1);
	}

	/**
	 * Cycles the normal/mask choice only in full-eraser mode, wrapping past either end: with two
	 * items, index 1 plus 1 gives 0, and index 0 minus 1 gives 1.
	 */
	public void changeEraserMode(int delta){
		if(bEraser.isSelected()){
			int select=cEraserMode.getSelectedIndex();
			select+=delta;
			if(select<0)select=cEraserMode.getItemCount()-1;
			else if(select>cEraserMode.getItemCount()-1)select=0;
			cEraserMode.setSelectedIndex(select);
		}
	}


}
