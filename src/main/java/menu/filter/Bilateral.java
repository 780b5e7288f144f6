/*
 * Adds a bilateral-filter command to a menu, along with a small dialog for tuning it. Choosing the
 * menu item snapshots the selected layer's image into copyImage, runs IDP.bilateral once with the
 * current slider values, and shows the result on the layer while the dialog is open. The radius
 * and σ sliders rerun the filter from copyImage when released. The repeat slider reuses a cached
 * result for a repeat count when one exists. OK hands copyImage and afImage to the history and
 * Cancel puts copyImage back; both hide the dialog and switch the main panel's modal state off.
 */
package menu.filter;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import main.IDP;
import main.MainPanel;

import menu.edit.MyMenuItem;

import template.TemplatePanel;

import text.IntegerDocumentFilter;

import window.layer.LayerItem;

public class Bilateral extends MyMenuItem{

	/**
	 * Unfiltered layer image taken when the menu item fires; every rerun starts from it and Cancel
	 * restores it.
	 */
	private BufferedImage copyImage;
	private final JSlider sRadius  = new JSlider(1,3,1);
	/**
	 * Counted in tenths: the filter receives value/10, so 1..100 maps to 0.1..10.0 and the default
	 * 10 to 1.0.
	 */
	private final JSlider sσ1   = new JSlider(1,100,10);
	/**
	 * Same tenths scaling: 1..500 gives 0.1..50.0, and the default 100 gives 10.0.
	 */
	private final JSlider sσ2   = new JSlider(1,500,100);
	private final JSlider sRoop     = new JSlider(1,10,1);
	/**
	 * Not private, so the menu action can reset its text to "1" together with sRoop.
	 */
	final MyJTextField froop      = new MyJTextField("1",sRoop,1,10);
	/**
	 * Last values the listeners acted on; an event carrying the same value returns early so no
	 * rerun happens. Their starting values match the slider defaults.
	 */
	private int oldValRadius = 1;
	private int oldValσ1   = 10;
	private int oldValσ2   = 100;
	private int oldRoop      = 1;
	/**
	 * Cache indexed by repeat count minus one; ten slots cover sRoop's range 1..10. A non-null
	 * slot is shown directly when sRoop moves to that count.
	 */
	private BufferedImage[] resultImages = new BufferedImage[10];
	/**
	 * Fetched with IDP.getInset for the layer when the menu item fires and passed unchanged to
	 * every filter call.
	 */
	private int[] inset = null;
	/**
	 * Latest filter result shown on the layer; OK hands it to the history.
	 */
	private BufferedImage afImage;

	public Bilateral(MainPanel main){
		super(main);
	}

	/**
	 * The dialog is built once here and added to the desktop; each menu click reopens the same
	 * pane, so radius and σ settings carry over between uses while the repeat count is reset.
	 */
	public void addMenuEvent(JMenu menu){
		RGBPane rgbPane = new RGBPane(NAME.BILATERAL,false,false,false,false,main);
		main.desktop.add(rgbPane);

		JMenuItem miBilateral = new JMenuItem(NAME.BILATERAL);
		sRadius  .setOpaque(false);
		sσ1  .setOpaque(false);
		sσ2  .setOpaque(false);

		miBilateral.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					LayerItem item = main.wLayer.layerList.getSelectedLayer();	
					if(item == null){ return; }
					// oldRoop is set before sRoop.setValue(1) so the repeat listener sees no
					// change and returns early instead of filtering a previous copyImage.
					oldRoop = 1;
					sRoop.setValue(1);
					froop.setText("1");
					// Cached results belong to the previous image and settings, so they are
					// dropped before the first pass.
					clearImage();

					inset = IDP.getInset(item);
					copyImage = item.getImageData();

					// With the defaults this runs radius 1, σ1 1.0, σ2 10.0 and one repeat.
					afImage = IDP.bilateral(copyImage, item, sRadius.getValue(), sσ1.getValue()/10.0, sσ2.getValue()/10.0, sRoop.getValue(), resultImages, inset);

          item.setImage(afImage); main.canvas.paintPanel.repaint_New();
					rgbPane.open();
				}
			}
		);

		menu.add(miBilateral);
	}

	private class RGBPane extends TemplatePanel{
		private static final long serialVersionUID = 1L;

		private final JButton bOK    = new JButton(NAME.OK); 
		private final JButton bCancel= new JButton(NAME.CANCEL); 

		private JPanel pSlider1 = new JPanel();
		private JPanel pButton = new JPanel();

    public RGBPane(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable, MainPanel main){
    	super(title,resizable,closable,maximable,minimable,main);

			mainPanel = new JPanel(){
				private static final long serialVersionUID = 1L;
				public void paintComponent(Graphics g){
					// Paints the whole panel with the background colour fields instead of the
					// default painting.
					g.setColor(new Color(backR, backG, backB, backA));
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			};

    	createFrame(mainPanel);
			mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 0, 12));

    	//*グリッドバッグレイアウトを使用してJPanelを設計
			pSlider1.setOpaque(false);
			pButton .setOpaque(false);

			width = 256; height = 182;
			this.setSize(width, height);
			// Four rows, one per parameter, each laid out as label, text field, unit label and
			// slider in columns 0 to 3.
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
    	pSlider1.setLayout(gridbag);

			JLabel lr = new JLabel(NAME.RADIUS);
			constraints.gridx      = 0;
			constraints.gridy      = 0;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(lr, constraints);
			pSlider1.add(lr);

			// This field also gets an IntegerDocumentFilter(1,3) on its document; the repeat field
			// has none and relies only on MyJTextField's clamping.
			MyJTextField fRadius = new MyJTextField("1",sRadius,1,3);
			((AbstractDocument)fRadius.getDocument()).setDocumentFilter(new IntegerDocumentFilter(1,3));
			fRadius.setPreferredSize(new Dimension( 42, 24));
			constraints.gridx      = 1;
			constraints.gridy      = 0;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(fRadius, constraints);
			pSlider1.add(fRadius);

			JLabel lnull1 = new JLabel("px  ");
			constraints.gridx      = 2;
			constraints.gridy      = 0;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(lnull1, constraints);
			pSlider1.add(lnull1);

			sRadius.setPreferredSize(new Dimension(140, 24));
  		sRadius.addChangeListener(
				new ChangeListener(){
  				public void stateChanged(ChangeEvent e){
  					// Reruns only once the drag ends; intermediate values during a drag only
  					// update the text field below.
  					if(!sRadius.getValueIsAdjusting()){
  						if(oldValRadius == sRadius.getValue()) return;
  						oldValRadius = sRadius.getValue();

  						LayerItem item = main.wLayer.layerList.getSelectedLayer();	
  						if(item == null){ return; }
							// A new radius invalidates the results cached for every repeat count.
							clearImage();

  						afImage = IDP.bilateral(copyImage, item, sRadius.getValue(), sσ1.getValue()/10.0, sσ2.getValue()/10.0, sRoop.getValue(), resultImages, inset);

            item.setImage(afImage); main.canvas.paintPanel.repaint_New();
  					}
  					// Runs on every event, including mid-drag ones, so the field follows the
  					// slider; it is skipped only after an early return.
  					fRadius.setText(Integer.toString(sRadius.getValue()));
  				}
  			}
			);
			constraints.gridx      = 3;
			constraints.gridy      = 0;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(sRadius, constraints);
			pSlider1.add(sRadius);

			JLabel lσ1 = new JLabel("σ1");
			constraints.gridx      = 0;
			constraints.gridy      = 1;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(lσ1, constraints);
			pSlider1.add(lσ1);

			u3c3JTextField fσ1 = new u3c3JTextField("1.0",sσ1,1,100);
			fσ1.setPreferredSize(new Dimension( 42, 24));
			constraints.gridx      = 1;
			constraints.gridy      = 1;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(fσ1, constraints);
			pSlider1.add(fσ1);

			JLabel lnull2 = new JLabel(" ");
			constraints.gridx      = 2;
			constraints.gridy      = 1;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(lnull2, constraints);
			pSlider1.add(lnull2);

			sσ1.setPreferredSize(new Dimension(140, 24));
  		sσ1.addChangeListener(
				new ChangeListener(){
  				public void stateChanged(ChangeEvent e){
  					if(!sσ1.getValueIsAdjusting()){
  						if(oldValσ1 == sσ1.getValue()) return;
  						oldValσ1 = sσ1.getValue();

  						LayerItem item = main.wLayer.layerList.getSelectedLayer();	
  						if(item == null){ return; }
							// A new σ1 makes every cached repeat result stale.
							clearImage();

  						afImage = IDP.bilateral(copyImage, item, sRadius.getValue(), sσ1.getValue()/10.0, sσ2.getValue()/10.0, sRoop.getValue(), resultImages, inset);

            item.setImage(afImage); main.canvas.paintPanel.repaint_New();
  					}
  					// Shows tenths, for example slider value 25 becomes "2.5".
  					fσ1.setText(Double.toString(sσ1.getValue()/10.0));
  				}
  			}
			);
			constraints.gridx      = 3;
			constraints.gridy      = 1;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(sσ1, constraints);
			pSlider1.add(sσ1);

			JLabel lσ2 = new JLabel("σ2");
			constraints.gridx      = 0;
			constraints.gridy      = 2;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(lσ2, constraints);
			pSlider1.add(lσ2);

			u3c3JTextField fσ2 = new u3c3JTextField("10.0",sσ2,1,500);
			fσ2.setPreferredSize(new Dimension( 42, 24));
			constraints.gridx      = 1;
			constraints.gridy      = 2;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(fσ2, constraints);
			pSlider1.add(fσ2);

			JLabel lnull3 = new JLabel(" ");
			constraints.gridx      = 2;
			constraints.gridy      = 2;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(lnull3, constraints);
			pSlider1.add(lnull3);

			sσ2.setPreferredSize(new Dimension(140, 24));
  		sσ2.addChangeListener(
				new ChangeListener(){
  				public void stateChanged(ChangeEvent e){
  					if(!sσ2.getValueIsAdjusting()){
  						if(oldValσ2 == sσ2.getValue()) return;
  						oldValσ2 = sσ2.getValue();

  						LayerItem item = main.wLayer.layerList.getSelectedLayer();	
  						if(item == null){ return; }
							// A new σ2 makes every cached repeat result stale.
							clearImage();

  						afImage = IDP.bilateral(copyImage, item, sRadius.getValue(), sσ1.getValue()/10.0, sσ2.getValue()/10.0, sRoop.getValue(), resultImages, inset);

            item.setImage(afImage); main.canvas.paintPanel.repaint_New();
  					}
  					fσ2.setText(Double.toString(sσ2.getValue()/10.0));
  				}
  			}
			);
			constraints.gridx      = 3;
			constraints.gridy      = 2;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(sσ2, constraints);
			pSlider1.add(sσ2);

			JLabel lroop = new JLabel("" + NAME.ROOP);
			constraints.gridx      = 0;
			constraints.gridy      = 3;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(lroop, constraints);
			pSlider1.add(lroop);

			froop.setPreferredSize(new Dimension(42, 24));
			constraints.gridx      = 1;
			constraints.gridy      = 3;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(froop, constraints);
			pSlider1.add(froop);

			JLabel lnull4 = new JLabel(" ");
			constraints.gridx      = 2;
			constraints.gridy      = 3;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(lnull4, constraints);
			pSlider1.add(lnull4);

			sRoop.setPreferredSize(new Dimension(140, 24));
  		sRoop.addChangeListener(
				new ChangeListener(){
  				public void stateChanged(ChangeEvent e){
  					// With preview checked, the repeat count refilters on every change, even
  					// mid-drag; otherwise it refilters only when the drag ends. The two branches
  					// do the same work.
  					if(main.mcbPreview.isSelected()){
    					if(oldRoop == sRoop.getValue()) return;
    					oldRoop = sRoop.getValue();

    					LayerItem item = main.wLayer.layerList.getSelectedLayer();	
    					if(item == null){ return; }

							// A non-null slot for this count is shown as is, for example moving
							// back from 3 to 2 shows slot 1; otherwise the filter runs with all
							// current parameters.
							if(resultImages[sRoop.getValue() - 1] != null){ 
    						item.setImage(afImage = resultImages[sRoop.getValue() - 1]);
							}else{ 
  							afImage = IDP.bilateral(copyImage, item, sRadius.getValue(), sσ1.getValue()/10.0, sσ2.getValue()/10.0, sRoop.getValue(), resultImages, inset);

	              item.setImage(afImage); 
							}

              main.canvas.paintPanel.repaint_New();
	  			}else if(!sRoop.getValueIsAdjusting() ){
    					if(oldRoop == sRoop.getValue()) return;
    					oldRoop = sRoop.getValue();

    					LayerItem item = main.wLayer.layerList.getSelectedLayer();	
    					if(item == null){ return; }

							if(resultImages[sRoop.getValue() - 1] != null){ 
    						item.setImage(afImage = resultImages[sRoop.getValue() - 1]);
							}else{ 
  							afImage = IDP.bilateral(copyImage, item, sRadius.getValue(), sσ1.getValue()/10.0, sσ2.getValue()/10.0, sRoop.getValue(), resultImages, inset);

	              item.setImage(afImage); 
							}

              main.canvas.paintPanel.repaint_New();
	  	
  					}
						// Keeps the repeat field in step with the slider unless an early return
						// above skipped it.
						froop.setText(Integer.toString(sRoop.getValue()));
  				}
  			}
			);
			constraints.gridx      = 3;
			constraints.gridy      = 3;
			constraints.gridheight = 1;
			constraints.gridwidth  = 1;
			gridbag.setConstraints(sRoop, constraints);
			pSlider1.add(sRoop);

			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			bOK.setPreferredSize(new Dimension(98, 26));
			bOK.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e) { 
						int sIndex = main.wLayer.layerList.getSelectedLayerIndex();
						// With no layer selected there is nothing to record, so the dialog is only
						// hidden.
						if(sIndex == -1){ 
							setVisible(false);
							main.modal(CS.MODAL_OFF);
							return; 
						}

						// Passes the layer index with the original and filtered images to the
						// history, then repaints with the filtered image still on the layer.
						main.mHistory.hittoryChangeImage(sIndex,copyImage, afImage);
						main.canvas.paintPanel.repaint_New();

						setVisible(false);
						main.modal(CS.MODAL_OFF);
					}
				}
			);
			bCancel.setPreferredSize(new Dimension(98, 26));
			bCancel.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e) { 
						// Cancel goes through close so the original image is put back on the
						// layer.
						close();
					}
				}
			);
			pButton.add(bOK);
			pButton.add(bCancel);

			mainPanel.add(pSlider1);
			mainPanel.add(pButton);
		}
		/**
		 * Both overrides do nothing for this pane.
		 */
		public void relocate(JDesktopPane desktop){}
    public void addMenuEvent(JMenu menu){}
    /**
     * Discards the preview by putting copyImage back on the selected layer. Every exit path calls
     * modal(CS.MODAL_OFF), matching the modal(CS.MODAL_ON) in open.
     */
    public void close(){
    	final LayerItem item = main.wLayer.layerList.getSelectedLayer();	
			if(item == null){ 
				this.setVisible(false);
				main.modal(CS.MODAL_OFF);
    		return; 
    	}
			item.setImage(copyImage); 
      main.canvas.paintPanel.repaint_New();
			this.setVisible(false);
			main.modal(CS.MODAL_OFF);
		}
    /**
     * Places the pane at the left, shows it and turns the main panel's modal state on; OK and
     * close turn it off again.
     */
    public void open(){
    	this.setlocateLeftSide();
			this.setVisible(true);
			main.modal(CS.MODAL_ON);
    }
	}


	/**
	 * Integer text field that drives a slider as the user types: each insert or removal reparses
	 * the whole text. Insertions clamp only above max and removals only below min. Text that does
	 * not parse, such as an empty field, leaves the slider unchanged. Example: typing 5 after the
	 * 1 in the repeat field gives 15, which is clamped to 10.
	 */
	private class MyJTextField extends JTextField implements DocumentListener{
		private static final long serialVersionUID = 1L;
		private javax.swing.JSlider slider;
		private int max;
		private int min;

		public MyJTextField(String string, JSlider slider, int min, int max) {
			super(string);
			final Document dc = getDocument();
			dc.addDocumentListener(this);
			this.slider = slider;
			this.max = max;
			this.min = min;
		}
		/**
		 * Attribute changes do not alter the text, so nothing is done.
		 */
		public void changedUpdate(DocumentEvent e) { }
		public void insertUpdate(DocumentEvent e) {
			try{
				int val = Integer.parseInt(getText());
				// Inserting characters can only make a positive number larger, so only the upper
				// bound is checked here.
				if(val > max){ val = max; }
				slider.setValue(val);
			}catch(Exception e1){}
		}
		public void removeUpdate(DocumentEvent e) {
			try{
				int val = Integer.parseInt(getText());
				// Deleting characters can only make the number smaller, for example "10" to "1",
				// so only the lower bound is checked here.
				if(val < min){ val = min; }
				slider.setValue(val);
			}catch(Exception e1){}
		}
	}

	/**
	 * Nulls every cached result. It is called on each menu invocation and whenever radius or a σ
	 * changes for a selected layer, so a cached slot is not shown for different settings.
	 */
	public void clearImage(){
		for(int i = 0; i < resultImages.length; i++){
			resultImages[i] = null;
		}
	}

	// Text field whose value is the slider value divided by 10
	private class u3c3JTextField extends JTextField implements DocumentListener{
		private static final long serialVersionUID = 1L;
		private javax.swing.JSlider slider;
		private int max;
		private int min;

		public u3c3JTextField(String string, JSlider slider, int min, int max) {
			super(string);
			final Document dc = getDocument();
			dc.addDocumentListener(this);
			this.slider = slider;
			this.max = max;
			this.min = min;
		}
		public void changedUpdate(DocumentEvent e) { }
		public void insertUpdate(DocumentEvent e) {
			try{
				// The text is read as tenths and truncated: "2.35" gives 23 and "10.0" gives 100;
				// values over max are clamped on insert.
				int val = (int)(Double.parseDouble(getText())*10.0);
				if(val > max){ val = max; }
				slider.setValue(val);
			}catch(Exception e1){}
		}
		public void removeUpdate(DocumentEvent e) {
			try{
				// Removal clamps below min; for example "0.05" gives 0 and is raised to 1.
				int val = (int)(Double.parseDouble(getText())*10.0);
				if(val < min){ val = min; }
				slider.setValue(val);
			}catch(Exception e1){}
		}
	}

}
