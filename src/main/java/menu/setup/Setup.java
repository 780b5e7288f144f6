/*
 * Stores a maximum-calculation setting in setup/calculation.txt and exposes it through one slider
 * whose range is fixed at 50 to 2000. The constructor loads the saved value, or 1000 when the file
 * is missing, unreadable or out of range, and builds the slider from it. addMenuEvent then creates
 * a hidden settings pane and a menu item that opens it. Inside the pane, a text field and the
 * slider update each other, and OK writes the slider value back to the file. getMaxmumCalculation
 * reads the slider directly, so callers see its current position.
 */
package menu.setup;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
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

import main.MainPanel;

import menu.edit.MyMenuItem;

import template.TemplatePanel;

import text.IntegerDocumentFilter;

public class Setup extends MyMenuItem {
 
	private JSlider sCalculation;
	private int initCalculation;
	private int minCalculation = 50;
	private int maxCalculation = 2000;
	public Setup(MainPanel main) {
		super(main);
		String filename = "setup/calculation.txt";
		// A value outside 50..2000 is replaced by 1000 and written back. For example, a file
		// holding 30 becomes 1000. An empty file makes readLine return null, and parseInt then
		// throws NumberFormatException, so that case also recreates the file with 1000.
		try {
			BufferedReader br = new BufferedReader(  new FileReader(filename));
			String line = br.readLine();
			initCalculation = Integer.parseInt(line);
			if (initCalculation < minCalculation) {
				initCalculation = 1000;
				saveSetup(1000);
			}
			else if (initCalculation > maxCalculation) {
				initCalculation = 1000;
				saveSetup(1000);
			}
			br.close();
		} catch (FileNotFoundException e) {
			createfile();
			initCalculation = 1000;
		} catch (NumberFormatException e) {
			createfile();
			initCalculation = 1000;
		} catch (IOException e) {
			initCalculation = 1000;
			e.printStackTrace();
		}
		
		// The slider is built only after initCalculation is settled, so it opens at the loaded
		// value; addMenuEvent and SetupPane rely on it already existing.
		sCalculation = new JSlider(minCalculation, maxCalculation, initCalculation);
	}
	
	public void saveSetup(int val) {
		String filename = "setup/calculation.txt";
		// The file is overwritten with the decimal text of val, and no range check is made here.
		// If opening it fails, the file is rewritten with 1000 instead.
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(Integer.toString(val));
			bw.close();
			osw.close();
			fos.close();
		} catch (FileNotFoundException e) {
			createfile();
		} catch (NumberFormatException e) {
			createfile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * setup/calculation.txt 파일을 기본값 1000 으로 생성하는 함수이다.
	 */
	private void createfile() {
		// Errors here are only printed, so a failed write leaves the file as it was.
		String filename = "setup/calculation.txt";
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write("1000");
			bw.close();
			osw.close();
			fos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getMaxmumCalculation() {
		// This returns the slider's live value, not a fresh read of the file.
		return sCalculation.getValue();
	}

	@Override
	public void addMenuEvent(JMenu menu) {
		// The pane is built once, added to the desktop while still hidden, and reused on every
		// click. All four frame flags are false, so it has no resize, close, maximise or minimise
		// controls.
		final SetupPane setupPane = new SetupPane(NAME.MAXIMUMCALCULATION, false, false, false, false, main);
		main.desktop.add(setupPane);
		JMenuItem mSetup = new JMenuItem(NAME.MAXIMUMCALCULATION);
        // The slider is made transparent so the pane's painted background shows through.
        sCalculation.setOpaque(false);
		mSetup.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
            	setupPane.open();
			}
    	});
		menu.add(mSetup);
	}
	
	private class SetupPane extends TemplatePanel {

		private static final long serialVersionUID = 1L;
		private final JButton bOK = new JButton(NAME.OK);
		private final JButton bCancel = new JButton(NAME.CANCEL);
		private JPanel pSlider = new JPanel();
		private JPanel pButton = new JPanel();
		
		public SetupPane(String title, boolean resizable, boolean closable, boolean maximable, boolean minimable, MainPanel main) {
			super(title, resizable, closable, maximable, minimable, main);
			// The panel paints its own translucent fill from the background colour fields
			// inherited from TemplatePanel.
			mainPanel = new JPanel() {
				private static final long serialVersionUID = 1L;
				@Override
				public void paintComponent(Graphics g) {
					g.setColor(new Color(backR, backG, backB, backA));
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			};
			// createFrame must run before borders and children are added, because it installs
			// mainPanel as the content pane.
			createFrame(mainPanel);
			mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 12, 0, 12));
			
			pSlider.setOpaque(false);
			pButton.setOpaque(false);
			width = 200;
	        height = 110;
	        setSize(width, height);
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			pSlider.setLayout(gridbag);
			
			// The field starts from the value loaded at start-up, not from the slider's current
			// position.
			final MyJTextField fRadius = new MyJTextField(Integer.toString(initCalculation), sCalculation, minCalculation, maxCalculation);
			((AbstractDocument)fRadius.getDocument()).setDocumentFilter(new IntegerDocumentFilter(1, 5));
			fRadius.setPreferredSize(new Dimension(42, 24));
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(fRadius, constraints);
			pSlider.add(fRadius);
			
			sCalculation.setPreferredSize(new Dimension(112, 24));
			// Moving the slider rewrites the field's text, which fires the field's own document
			// listener and pushes the same value back into the slider.
			sCalculation.addChangeListener(new ChangeListener() {
	            @Override
				public void stateChanged(ChangeEvent e) {
	                fRadius.setText(Integer.toString(sCalculation.getValue()));
	            }
	        });
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			gridbag.setConstraints(sCalculation, constraints);
			pSlider.add(sCalculation);
			
			pButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			bOK.setPreferredSize(new Dimension(78, 26));
			bOK.addActionListener(new ActionListener() {                      
	            @Override
				public void actionPerformed(ActionEvent e) {
	        		// OK saves the slider value rather than the field text, because the field's
	        		// input reaches the slider only through its listener.
	        		saveSetup(sCalculation.getValue());
            		close();
	            }  
	        });
			bCancel.setPreferredSize(new Dimension(78, 26));
			bCancel.addActionListener(new ActionListener() {                      
	            @Override
				public void actionPerformed(ActionEvent e) {
	            	close();
	            }
	        });
			pButton.add(bOK);
			pButton.add(bCancel);
			mainPanel.add(pSlider);
			mainPanel.add(pButton);
		}

		@Override
		public void close() {
			// Hiding the pane is paired with MODAL_OFF to undo the MODAL_ON set by open.
			this.setVisible(false);
			main.modal(CS.MODAL_OFF);
		}

		@Override
		public void open() {
			// The pane is positioned at the desktop's bottom-left before it is shown, using the
			// 200x110 size set in the constructor.
			setlocateLeftSide();
			this.setVisible(true);
			main.modal(CS.MODAL_ON);
		}

		@Override
		public void relocate(JDesktopPane desktop) {
			
		}

		@Override
		public void addMenuEvent(JMenu menu) {
			
		}		
	}
	
	
	/**
	 * A text field that listens to its own document and copies each parsed number into the given
	 * slider.
	 */
	private class MyJTextField extends JTextField implements DocumentListener {
		private static final long serialVersionUID = 1L;
		private JSlider slider;
		private int max;
		private int min;

	    public MyJTextField(String string, JSlider slider, int min, int max) {
	        super(string);
	        Document dc = getDocument();
	        dc.addDocumentListener(this); 
	        this.slider = slider;
	        this.max = max;
	        this.min = min;
	    }

		@Override
		public void changedUpdate(DocumentEvent e) {
			//do nothing
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			try {
                // After an insertion, only the upper bound is enforced here, so typing 2500 sets
                // the slider to 2000. Text that does not parse, such as an empty field, leaves the
                // slider unchanged.
                int val = Integer.parseInt(getText());
                //추가로 숫자가 들어왔을 때 동작부를 여기에 추가 하면 된다.
                if (val > max) val = max;
                slider.setValue(val);
            } catch (Exception e2) {
                // SKIP: Invalid input
            }

		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			try {
                // After a deletion, only the lower bound is enforced, so deleting down to "5" sets
                // the slider to 50.
                int val = Integer.parseInt(getText());
                //추가로 숫자가 들어왔을 때 동작부를 여기에 추가 하면 된다.
                if (val < min) val = min;
                slider.setValue(val);
            } catch (Exception e2) {
                // SKIP: Invalid input
            }

		}
	}
}
