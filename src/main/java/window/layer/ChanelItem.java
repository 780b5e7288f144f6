/*
 * Holds one channel's name and its checkbox state. Every new item starts checked.
 */
package window.layer;

public class ChanelItem
{
	private boolean isChecked;
	private String chanelName;
	
    public ChanelItem(String name)
	{
		chanelName = name;
		isChecked = true;
	}
	
	public String getChanelName()
	{
		return chanelName;
	}
	
	public boolean isChecked()
	{
		return isChecked;
	}
	
	public void setChecked(boolean checked)
	{
		isChecked = checked;
	}
}
