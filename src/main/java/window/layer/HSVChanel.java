/*
 * A scroll pane with two parallel four-row lists: checkboxes backed by ChanelItem objects in the
 * row header, and channel names (a combined HSV row plus H, S and V) in the viewport. Checkbox
 * clicks change visibility flags by rules that keep at least one of H, S and V checked and keep
 * the HSV item in step, then repaint the canvas paint panel. Name selection is separate from the
 * checks. getSelectedChanel reports the selected rows and getColorChanel the checked ones, both as
 * an HSV-type ColorChanel. Both models are filled at the same CS indices, because a row index from
 * one list is used to read the other.
 */
package window.layer;

import constant.CS;
import constant.NAME;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import main.MainPanel;

public class HSVChanel extends JScrollPane 
{
	private static final long serialVersionUID = 1L;

	private JList listCheckBox; // CheckBox
	private JList listDescription; //圖層名稱
	protected DefaultListModel modelCheckBox;
	protected DefaultListModel modelDescription;
	/**
	 * Light colour for the even-indexed name rows, which gives the list its stripes.
	 */
	private Color lineColor = new Color(237, 240, 243, 255);
	
	private ChanelItem cHSV;
	private ChanelItem cH;
	private ChanelItem cS;
	private ChanelItem cV;
	
	public HSVChanel(final MainPanel main)
	{
		modelCheckBox = new DefaultListModel();
		modelDescription = new DefaultListModel();

		listCheckBox = new JList(modelCheckBox); //CheckBox
		listDescription = new JList(modelDescription); //圖層名稱

		listDescription.setCellRenderer( 
		new DefaultListCellRenderer() 
		{
		     private static final long serialVersionUID = 1L;
		     public Component getListCellRendererComponent(JList list, Object value, int index, 
		     boolean isSelected, boolean cellHasFocus) 
		     {
		         super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		         if (isSelected) 
		         {
		             setForeground(list.getSelectionForeground());
		             setBackground(list.getSelectionBackground());
		         }
		         else
		         {
		             setForeground(list.getForeground());
		             // Rows 0 and 2 get the stripe colour, and rows 1 and 3 keep the list
		             // background.
		             setBackground(index % 2 == 0?lineColor:list.getBackground());
		         }
		         return this;
		     }
		 });
		
		listDescription.addMouseListener(new MouseAdapter()
		{	
			public void mouseReleased(MouseEvent m)
			{
				// The point comes from the name list but is resolved against the checkbox list,
				// which works because both lists use the same fixed 24-pixel row height.
				int selectedIndex = listCheckBox.locationToIndex(m.getPoint());
				if (selectedIndex < 0) return; //避免空白處被點取
				
				//圖層名稱
				if(selectedIndex == CS.HSV_CHANEL) // 全選
				{
					// Clicking the HSV name row selects all four rows again.
					selectAll();
				}
				else if(listDescription.getSelectedIndices().length == 3)
				{
					// A selection of exactly three rows is widened to all four, so three rows are
					// never left selected alone.
					selectAll();
				}
			}
		});
		
		// The click handler reads the row under the pointer rather than the selection, so this
		// mode only limits the highlight.
		listCheckBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 

		listCheckBox.setCellRenderer(new CheckBoxRenderer());
		listCheckBox.addMouseListener(new MouseAdapter() 
		{ 
			@Override 
			public void mouseReleased(MouseEvent m)
			{ 
				int selectedIndex = listCheckBox.locationToIndex(m.getPoint());
				if (selectedIndex < 0) return; //避免空白處被點取
				
				ChanelItem item = (ChanelItem) listCheckBox.getModel().getElementAt(selectedIndex);
				if(selectedIndex == CS.HSV_CHANEL)
				{
					// Checking an unchecked HSV box also checks H, S and V.
					if(!item.isChecked())
					{
						checkedAll();
						item.setChecked(true);
					}
					else
					{
						if(cH.isChecked() && cS.isChecked())
						{
							cV.isChecked();
						}
					}
				}
				else if(item == cH) 
				{
					// H is unchecked only while S or V stays checked, so the last visible channel
					// cannot be turned off. Unchecking any single channel also clears the HSV box.
					if(cH.isChecked())
					{
						if(cS.isChecked() || cV.isChecked())
						{
							cH.setChecked(false);
							cHSV.setChecked(false);
						}
					}
					else
					{
						// Rechecking H ticks the HSV box too when S and V are already checked. For
						// example, with S and V on, clicking H turns H and HSV on.
						if(cS.isChecked() && cV.isChecked())
						{
							cHSV.setChecked(true);
						}
						cH.setChecked(true);
					}
				}
				else if(item == cS)
				{
					// Same rules as for H, applied to S.
					if(cS.isChecked())
					{
						if(cH.isChecked() || cV.isChecked())
						{
							cS.setChecked(false);
							cHSV.setChecked(false);
						}
					}
					else
					{
						if(cH.isChecked() && cV.isChecked())
						{
							cHSV.setChecked(true);
						}
						cS.setChecked(true);
					}
				}
				else
				{
					// Any row other than HSV, H or S is handled as V, with the same rules.
					if(cV.isChecked())
					{
						if(cH.isChecked() || cS.isChecked())
						{
							cV.setChecked(false);
							cHSV.setChecked(false);
						}
					}
					else
					{
						if(cH.isChecked() && cS.isChecked())
						{
							cHSV.setChecked(true);
						}
						cV.setChecked(true);
					}
				}
				// The canvas is repainted so that the new flags take effect. The checkbox list is
				// then repainted because its renderer reads those flags.
				main.canvas.paintPanel.repaint_New();
				
				listCheckBox.repaint();
			} 
		}); 

		// As the row header, the checkbox column scrolls vertically together with the names.
		setRowHeaderView(listCheckBox);
		setViewportView(listDescription);		
		listDescription.setFixedCellHeight(24);
		// The checkbox height is copied from the name list so that rows line up and the shared row
		// index in both mouse handlers stays valid.
		listCheckBox.setFixedCellHeight(listDescription.getFixedCellHeight());
		listCheckBox.setFixedCellWidth(20);
		
		//圖層名稱
		modelDescription.add(CS.HSV_CHANEL, "HSV");
		// DefaultListModel.add throws when the index is past the current size, so the CS indices
		// must fit the order of these calls.
		modelDescription.add(CS.H_CHANEL, NAME.HUE);
		modelDescription.add(CS.S_CHANEL, NAME.SATURATION);
		modelDescription.add(CS.V_CHANEL, NAME.VALUE);
		cHSV = new ChanelItem("HSV");
		cH = new ChanelItem("H");
		cS = new ChanelItem("S");
		cV = new ChanelItem("V");
		
		//CheckBox
		modelCheckBox.add(CS.HSV_CHANEL, cHSV);
		modelCheckBox.add(CS.H_CHANEL, cH);
		modelCheckBox.add(CS.S_CHANEL, cS);
		modelCheckBox.add(CS.V_CHANEL, cV);
		
		selectAll();
	}
	
	private void  selectAll()
	{
		// Selects rows 0 to 3, which is every row of the four-row name list.
		int[] selected = new int[] { 3, 2, 1, 0 };
		listDescription.setSelectedIndices(selected);
	}
	
	private void checkedAll()
	{
		cH.setChecked(true); 
		cS.setChecked(true); 
		cV.setChecked(true);
		// Only the checkbox list is repainted here. The calling handler repaints the canvas.
		listCheckBox.repaint();
	}
	
	public void setLayerSelection(int index)
    {
    	listDescription.setSelectedIndex(index);  	   	
    }
    
	public int getLayerSelectedIndex()
    {
    	return listDescription.getSelectedIndex();
    }
    
	public ChanelItem getLayerSelected()
    {
		int sChanel = listDescription.getSelectedIndex();
        // Returns null when no name row is selected. Otherwise it returns the checkbox item at the
        // same row.
        if (sChanel == -1) return null;

        return (ChanelItem) listCheckBox.getModel().getElementAt(sChanel);
    }
	
	public int getLayerListSize()
    {
    	return modelDescription.getSize();
    }

	public ChanelItem getChanelItem(int index)
	{
		return (ChanelItem) listCheckBox.getModel().getElementAt(index);
	}
	//========================================================
	//========================================================
	
	//CheckBox
	class CheckBoxRenderer extends JCheckBox implements ListCellRenderer 
	{
	   private static final long serialVersionUID = 1L;
	   public CheckBoxRenderer() {}
	
	   public Component getListCellRendererComponent(JList list, Object obj, int index, 
	         boolean isChecked, boolean hasFocus) 
	   {
		   // Each row is drawn from its ChanelItem flag, not from the list selection. One
		   // JCheckBox instance is reused for every row.
		   setSelected(((ChanelItem) obj).isChecked());
	       return this;
	   }
	}
	
    public ColorChanel getSelectedChanel()
    {    	
    	// Each selected row sets its flag, and unselected rows stay false. For example, selecting
    	// rows H and V gives HSV false, H true, S false and V true.
    	int[] slist = listDescription.getSelectedIndices();

    	boolean bHSV = false;
    	boolean bH = false;
    	boolean bS = false;
    	boolean bV = false;
    	
    	for(int i=0; i<slist.length; i++)
    	{
    		if(slist[i] == CS.HSV_CHANEL)
    		{
    			bHSV = true;
    		}
    		else if(slist[i] == CS.H_CHANEL)
    		{
    			bH = true;
    		}
    		else if(slist[i] == CS.S_CHANEL)
    		{
    			bS = true;
    		}
    		else if(slist[i] == CS.V_CHANEL)
    		{
    			bV = true;
    		}
    	}
    		
    	return new ColorChanel(CS.CHANEL_TYPE_HSV, bHSV, bH, bS, bV);
    }
    
    public ColorChanel getColorChanel()
    {
    	// The current check flags are copied into a new ColorChanel, so later clicks do not change
    	// the returned object.
    	return new ColorChanel(CS.CHANEL_TYPE_HSV, cHSV.isChecked(), cH.isChecked(), cS.isChecked(), cV.isChecked());
    }    
}
