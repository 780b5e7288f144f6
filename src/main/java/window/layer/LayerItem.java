/*
 * Holds one image layer: a name, a visibility flag, a public draw offset and the image. It can
 * also hold per-pixel texture blend tables. Callers set the tables and the inset bounds through
 * the setters, then setBlendImage rebuilds the image as a weighted sum of those tables. isBlend
 * reports whether the alpha table is set, and setBelnd drops all four tables.
 */
package window.layer;

import constant.CS;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import main.IDP;

public class LayerItem
{
	private boolean isChecked;
	private BufferedImage originalImage;
	/**
	 * The alpha table is indexed [x][y]. The R, G and B tables are indexed [x][y][term], with
	 * terms CS.ZERO, CS.STRONG and CS.WEAK.
	 */
	private double[][] textureBlendA;// 貼圖混合
	private double[][][] textureBlendR;
	private double[][][] textureBlendG;
	private double[][][] textureBlendB;
	/**
	 * Pixel bounds read through CS.INSET_MIN_X, CS.INSET_MAX_X, CS.INSET_MIN_Y and CS.INSET_MAX_Y.
	 * The blend loop includes both ends.
	 */
	private int[] inset;
	
	private String imageName;
	public int drawX = 0; 
	public int drawY = 0;
		
    public LayerItem(String name, BufferedImage image)
	{
		imageName = name;
		isChecked = true;
		originalImage = image;
	}
    
    public LayerItem(String name, BufferedImage image, int x, int y, boolean checked)
	{
		imageName = name;
		isChecked = checked;
		originalImage = image;
		drawX = x;
		drawY = y;
	}
	
	public String getImageName()
	{
		return imageName; 
	}
	
	public void setImageName(String name)
	{
		imageName = name;
	}
	
	public BufferedImage getImage()//Bug屬性為reference會有各放在主程式跟外面的層的image相互影響問題
	{
		return originalImage;
	}
	
	/**
	 * Draws the layer into a new ARGB buffer of the same size, so the caller gets pixels that are
	 * separate from the stored image.
	 */
	public BufferedImage getImageData()
	{
		//另外建一個buffer
		BufferedImage Image = new BufferedImage(originalImage.getWidth(null),
		originalImage.getHeight(null),BufferedImage.TYPE_INT_ARGB);
		Graphics g = Image.getGraphics();
		g.drawImage(originalImage, 0, 0, null);
		g.dispose();
		
		return Image;		
	}
	
	public void setImage(BufferedImage image)
	{
		originalImage = image;
	}
	
	public boolean isChecked()
	{
		return isChecked;
	}
	
	public void setChecked(boolean checked)
	{
		isChecked = checked;
	}
	
	//Blen===================
	public void setInset(int[] inset)
	{
		this.inset = inset;
	}

	public void setTextureBlendR(double[][][] ft_R)
	{
		textureBlendR = ft_R;
	}
	
	public void setTextureBlendG(double[][][] ft_G)
	{
		textureBlendG = ft_G;
	}
	
	public void setTextureBlendB(double[][][] ft_B)
	{
		textureBlendB = ft_B;
	}
	
	public void setTextureBlendA(double[][] ft_A)
	{
		textureBlendA = ft_A;
	}

	public void setBlendImage(double strong, double weak)
	{
		// Without an alpha table the stored image is left unchanged.
		if(textureBlendA == null) return;

		int dx = originalImage.getWidth();
		int dy = originalImage.getHeight();
		
		// A new int ARGB buffer starts all zero, so pixels outside the inset rectangle end up
		// fully transparent.
		BufferedImage BlendImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt DataBuf = (DataBufferInt) BlendImage
				.getRaster().getDataBuffer();
		int [] Pixcels = DataBuf.getData();
		
		// Bounds are inclusive. For example, a minimum of 2 and a maximum of 5 covers four rows.
		for(int y=inset[CS.INSET_MIN_Y]; y<=inset[CS.INSET_MAX_Y]; y++)
		{
			for(int x=inset[CS.INSET_MIN_X]; x<=inset[CS.INSET_MAX_X]; x++)
			{
				// Alpha is taken directly from its table, with no strong or weak weighting.
				int A = (int)textureBlendA[x][y];		
				// Channel value = [ZERO] + strong*[STRONG] + weak*[WEAK], truncated to int. Example: 100 +
				// 0.5*40 + 0.2*50 = 130.
				int R = (int)((textureBlendR[x][y][CS.ZERO]) + (strong)*(textureBlendR[x][y][CS.STRONG]) + (weak)*(textureBlendR[x][y][CS.WEAK]));
				int G = (int)((textureBlendG[x][y][CS.ZERO]) + (strong)*(textureBlendG[x][y][CS.STRONG]) + (weak)*(textureBlendG[x][y][CS.WEAK]));
				int B = (int)((textureBlendB[x][y][CS.ZERO]) + (strong)*(textureBlendB[x][y][CS.STRONG]) + (weak)*(textureBlendB[x][y][CS.WEAK]));
				
				// Pixels are stored row-major. For example, x=3 and y=2 in an image 10 wide lands
				// at index 23.
				Pixcels[dx*y+x] = IDP.setARGB(A, IDP.rivisonARGB(R), IDP.rivisonARGB(G), IDP.rivisonARGB(B));
			}
		}
		// The result is built only from the tables, so calling again with other weights does not
		// build on the previous blend.
		originalImage = BlendImage;
	}

	public boolean isBlend()
	{
		if(textureBlendA == null) return false;
		return true;
	}
	
	public void setBelnd()
	{
		// With all tables cleared, isBlend returns false and setBlendImage does nothing, but the
		// last blended image is kept.
		textureBlendA = null;
		textureBlendR = null;
		textureBlendG = null;
		textureBlendB = null;	
	}
}
