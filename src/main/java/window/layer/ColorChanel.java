package window.layer;

/**
 * Fixed once built: no setters. It records which channels of one colour model are on, and
 * chanel123 is the combined "all" row.
 */
public class ColorChanel
{
	private int chanelType; // RBG, CMYK, HSV, YUV
	private boolean chanel123;
	private boolean chanel1; // R, C, H, Y
	private boolean chanel2; // G, M, S, U
	private boolean chanel3; // B, Y, V, V
	
	public ColorChanel(int type, boolean c123, boolean c1, boolean c2, boolean c3)
	{
		// HSVChanel always passes CS.CHANEL_TYPE_HSV.
		chanelType = type;
		
		chanel123 = c123;
		chanel1 = c1;
		chanel2 = c2;
		chanel3 = c3;
	}
	
	public int getChnelType()
	{
		return chanelType;
	}

	public boolean isCh123()
	{
		return chanel123;
	}
	
	public boolean isCh1()
	{
		return chanel1;
	}
	
	public boolean isCh2()
	{
		return chanel2;
	}
	
	public boolean isCh3()
	{
		return chanel3;
	}
}
