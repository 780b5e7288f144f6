/*
 * Provides a fixed, non-floatable toolbar with a thin empty border and an 8-pixel blank label as
 * left padding. It is painted with a light, slightly translucent gray fill over its whole area.
 */
package toolbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class MyToolBar extends JToolBar
{
	private static final long serialVersionUID = 1L;

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponents(g);
		g.setColor(new Color(231, 234, 237, 236));
		g.fillRect(0, 0, getWidth(), getHeight());
	}
	
	public MyToolBar()
	{
		super();
		setFloatable(false);
		
		// Border (Top Left Bottom Right)
		setBorder(BorderFactory.createEmptyBorder(2,0,1,0));

		// ** Left Space **
		JLabel indent = new JLabel("");
		indent.setPreferredSize(new Dimension(8, 26));
		add(indent);
	}
}
