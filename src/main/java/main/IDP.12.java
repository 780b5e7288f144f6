package main;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import window.layer.LayerItem;

/**
 * Static image operations on a layer. When MaskImage is set, it is drawn at the canvas origin and
 * shifted by -drawX, -drawY into layer space, and only its pixels with nonzero alpha are treated
 * as selected.
 */
public class IDP {
	
	private static BufferedImage MaskImage = null;
	static int[] iDx9;
	static int[] iDy9;
	static int[] iDx4;
	static int[] iDy4;
	
	public static BufferedImage textureEraserPreview(BufferedImage image, LayerItem item, int oldX, int oldY, int oldDms, float eOp, int dmin, int dmax, int sang, int aang, int maxTask) {
		int dx = item.getImage().getWidth();
		int dy = item.getImage().getHeight();
		double[][] Fs_A;
		double[][] Fs_R;
		double[][] Fs_G;
		double[][] Fs_B;
		double[][] ΔFs_R;
		double[][] ΔFs_G;
		double[][] ΔFs_B;
		double[][] Ft_R;
		double[][] Ft_G;
		double[][] Ft_B;
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		BufferedImage BGImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt BGDataBuf = (DataBufferInt) BGImage.getRaster().getDataBuffer();
		Graphics g = returnImage.getGraphics();
		Graphics bg = BGImage.getGraphics();
		g.drawImage(item.getImage(), 0, 0, null);
		// The background is drawn at -drawX, -drawY so that index dx*y+x refers to the same spot
		// in BGPixcels and in the layer pixels.
		bg.drawImage(image, -item.drawX, -item.drawY, null);
		g.dispose();
		bg.dispose();
		int[] BGPixcels = BGDataBuf.getData();
		
		Fs_A = Ft_R = Fs_R = Fs_G = Fs_B =
		ΔFs_R = ΔFs_G = ΔFs_B = 
		Ft_R = Ft_G = Ft_B = null;
		
		{
			BufferedImage drawImage2 = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics2D d_g2 = (Graphics2D)drawImage2.getGraphics();
			int halfDim = oldDms/2;
			d_g2.fillOval(oldX-halfDim, oldY-halfDim, oldDms, oldDms);
			
			if(MaskImage != null) {
				int[] maskinset = getInset(oldX, oldY, oldDms, oldX, oldY, oldDms, dx, dy);
				maskCut(maskinset, dx, dy, eOp);
			}
			
			BufferedImage eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			DataBufferInt eraserDataBuf = (DataBufferInt) eraserImage.getRaster().getDataBuffer();
			Graphics eraser_g = eraserImage.getGraphics();
			int[] eraserPixcels = eraserDataBuf.getData();
			eraser_g.drawImage(drawImage2, -item.drawX, -item.drawY, null);
			eraser_g.dispose();
			
			int sx, ex, sy, ey;
			if(item.drawX >= 0){
				sx = 0;
				ex = dx - item.drawX;
			} else {
				sx = -item.drawX;
				ex = dx;
			}
			if(item.drawY >= 0) {
				sy = 0;
				ey = dy - item.drawY;
			} else {
				sy = -item.drawY;
				ey = dy;
			}
			int[] inset = getInset(oldX-item.drawX, oldY-item.drawY, oldDms, oldX-item.drawX, oldY-item.drawY, oldDms, sx, sy, ex-1, ey-1);
			
			DataBufferInt dataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer();
			int[] pixcels = dataBuf.getData();
			
			Fs_A = new double[dx][dy];
			Fs_R = new double[dx][dy];
			Fs_G = new double[dx][dy];
			Fs_B = new double[dx][dy];
			ΔFs_R = new double[dx][dy];
			ΔFs_G = new double[dx][dy];
			ΔFs_B = new double[dx][dy];
			Ft_R = new double[dx][dy];
			Ft_G = new double[dx][dy];
			Ft_B = new double[dx][dy];
			
			// The inset bounds are inclusive: x runs from inset[0] to inset[1] and y from inset[2]
			// to inset[3].
			for(int y=inset[2]; y<=inset[3]; y++){
				for(int x=inset[0]; x<=inset[1]; x++){
					final int px = dx * y + x;
					final int FsC = pixcels[px];
					final int BGFsC = BGPixcels[px];
					Fs_A[x][y] = getA(FsC);
					Fs_R[x][y] = getR(FsC);
					Fs_G[x][y] = getG(FsC);
					Fs_B[x][y] = getB(FsC);
					Ft_R[x][y] = getR(BGFsC);
					Ft_G[x][y] = getG(BGFsC);
					Ft_B[x][y] = getB(BGFsC);
				}
			}
			// The Sobel kernels are indexed in step with iDx9/iDy9, so those offsets must list the
			// 3x3 neighbourhood in the same row-major order.
			final double[] Gxfil = {
					-1,0,1,
					-2,0,2,
					-1,0,1
			};
			final double[] Gyfil = {
					1,2,1,
					0,0,0,
					-1,-2,-1
			};
			
			// Build the guidance Laplacian, damping edges whose gradient direction lies in the chosen angle range
			int nx, ny;
			for(int y=inset[2]; y<=inset[3]; y++){
				for(int x=inset[0]; x<=inset[1]; x++){
					boolean angleR, angleG, angleB;
					angleR = angleG = angleB = false;
					boolean chack = true;
					// A pixel with any fully transparent 4-neighbour is skipped, so its guidance
					// value stays 0.
					for(int i=0; i<4; i++){
						nx = rivisonXY(x + iDx4[i], dx);
						ny = rivisonXY(y + iDy4[i], dy);
						if(Fs_A[nx][ny] == 0) {
							chack = false;
							break;
						}
					}
					if(chack){
						double GxR = 0;
						double GyR = 0;
						double GxG = 0;
						double GyG = 0;
						double GxB = 0;
						double GyB = 0;
						for(int i=0; i<9; i++){
							final int ax = rivisonXY(x + iDx9[i], dx);
							final int ay = rivisonXY(y + iDy9[i], dy);
							
							GxR += Fs_R[ax][ay] * Gxfil[i];
							GyR += Fs_R[ax][ay] * Gyfil[i];
							GxG += Fs_G[ax][ay] * Gxfil[i];
							GyG += Fs_G[ax][ay] * Gyfil[i];
							GxB += Fs_B[ax][ay] * Gxfil[i];
							GyB += Fs_B[ax][ay] * Gyfil[i];
						}
						double degR = Math.toDegrees(Math.atan2(GyR,GxR));
						double degG = Math.toDegrees(Math.atan2(GyG,GxG));
						double degB = Math.toDegrees(Math.atan2(GyB,GxB));
						// Folds the atan2 result from (-180,180] into [0,180], so opposite
						// gradients count as one edge orientation. For example, -45 becomes 135.
						degR = (degR >= 0)?degR : degR + 180;
						degG = (degG >= 0)?degG : degG + 180;
						degB = (degB >= 0)?degB : degB + 180;
						// An aang above 180 means the range wraps past 180. With sang=150 and
						// aang=200, angles of at least 150 or at most 20 match.
						if(aang > 180)
						{
							if(degR>=sang || degR<=aang-180)angleR = true;
							if(degG>=sang || degG<=aang-180)angleG = true;
							if(degB>=sang || degB<=aang-180)angleB = true;
						} else {
							if(degR>=sang && degR<=aang)angleR = true;
							if(degG>=sang && degG<=aang)angleG = true;
							if(degB>=sang && degB<=aang)angleB = true;
						}
						
						for(int i=0; i<4; i++){
							nx = rivisonXY(x + iDx4[i], dx);
							ny = rivisonXY(y + iDy4[i], dy);
							// A step that lies strictly between dmin and dmax in a matching
							// direction is scaled by (255-eOp)/255. eOp=255 removes the edge and
							// eOp=51 keeps 0.8 of it. Because eOp is a float, this division is
							// never integer division.
							if(angleR && Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) > dmin && Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) < dmax) ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y])*((255-eOp)/255);
							else ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y]);
							if(angleG && Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) > dmin && Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) < dmax) ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y])*((255-eOp)/255);
							else ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y]);
							if(angleB && Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) > dmin && Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) < dmax) ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y])*((255-eOp)/255);
							else ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y]);
						}
					}
				}
			}
			
			// Solve the Poisson equation per channel by successive over-relaxation
			double previou;
			double error = 0;
			// Over-relaxation factor. SOR iteration only converges for values between 0 and 2. The
			// old value is weighted by 1-Ω = -0.9.
			final double Ω = 1.9;
			final double SOR = (1-Ω);
			int chack = 0;
			int nx_p, nx_s, ny_p, ny_s;
			// chack is shared by all three channel loops and each bound grows by maxTask, so a
			// channel that stops early leaves its unused sweeps to the next. With maxTask=100, if
			// red stops after 30 sweeps, green may run up to 170.
			while(chack < maxTask){
				error = 0;
				for(int y=inset[2]; y<=inset[3]; y++){
					for(int x=inset[0]; x<=inset[1]; x++){
						// Only pixels that are opaque in the layer and inside the brush are
						// solved. Every other pixel keeps its background value and acts as the
						// fixed boundary.
						if(Fs_A[x][y] != 0 && getA(eraserPixcels[dx * y + x]) != 0){
							previou = Ft_R[x][y];
							nx_p = rivisonXYinset(x + 1, inset[0], inset[1]);
							nx_s = rivisonXYinset(x - 1, inset[0], inset[1]);
							ny_p = rivisonXYinset(y + 1, inset[2], inset[3]);
							ny_s = rivisonXYinset(y - 1, inset[2], inset[3]);

							Ft_R[x][y] = SOR*Ft_R[x][y] + Ω*((1.0f/4.0f)*(Ft_R[nx_p][y]+Ft_R[x][ny_p]+Ft_R[nx_s][y]+Ft_R[x][ny_s]-ΔFs_R[x][y]));
							if(error < Math.abs(Ft_R[x][y] - previou)) error = Math.abs(Ft_R[x][y] - previou);
						}
					}
				}
				chack++;
				// The loop stops once no pixel changed by 0.01 or more in a full sweep.
				if(error < 0.01) break;
			}
			while(chack < maxTask*2){
				error = 0;
				for(int y=inset[2]; y<=inset[3]; y++){
					for(int x=inset[0]; x<=inset[1]; x++){
						if(Fs_A[x][y] != 0 && getA(eraserPixcels[dx * y + x]) != 0){
							previou = Ft_G[x][y];
							nx_p = rivisonXYinset(x + 1, inset[0], inset[1]);
							nx_s = rivisonXYinset(x - 1, inset[0], inset[1]);
							ny_p = rivisonXYinset(y + 1, inset[2], inset[3]);
							ny_s = rivisonXYinset(y - 1, inset[2], inset[3]);

							Ft_G[x][y] = SOR*Ft_G[x][y] + Ω*((1.0f/4.0f)*(Ft_G[nx_p][y]+Ft_G[x][ny_p]+Ft_G[nx_s][y]+Ft_G[x][ny_s]-ΔFs_G[x][y]));
							if(error < Math.abs(Ft_G[x][y] - previou)) error = Math.abs(Ft_G[x][y] - previou);
						}
					}
				}
				chack++;
				if(error < 0.01) break;
			}
			while(chack < maxTask*3){
				error = 0;
				for(int y=inset[2]; y<=inset[3]; y++){
					for(int x=inset[0]; x<=inset[1]; x++){
						if(Fs_A[x][y] != 0 && getA(eraserPixcels[dx * y + x]) != 0){
							previou = Ft_B[x][y];
							nx_p = rivisonXYinset(x + 1, inset[0], inset[1]);
							nx_s = rivisonXYinset(x - 1, inset[0], inset[1]);
							ny_p = rivisonXYinset(y + 1, inset[2], inset[3]);
							ny_s = rivisonXYinset(y - 1, inset[2], inset[3]);

							Ft_B[x][y] = SOR*Ft_B[x][y] + Ω*((1.0f/4.0f)*(Ft_B[nx_p][y]+Ft_B[x][ny_p]+Ft_B[nx_s][y]+Ft_B[x][ny_s]-ΔFs_B[x][y]));
							if(error < Math.abs(Ft_B[x][y] - previou)) error = Math.abs(Ft_B[x][y] - previou);
						}
					}
				}
				chack++;
				if(error < 0.01) break;
			}
			
			// Alpha is taken from the layer unchanged, and only the colour channels come from the
			// solution.
			for(int y=inset[2]; y<=inset[3]; y++){
				for(int x=inset[0]; x<=inset[1]; x++){
					int A = (int)Fs_A[x][y];
					int R = (int)Ft_R[x][y];
					int G = (int)Ft_G[x][y];
					int B = (int)Ft_B[x][y];
					R = rivisonARGB(R);
					G = rivisonARGB(G);
					B = rivisonARGB(B);
					pixcels[dx * y + x] = setARGB(A, R, G, B);
				}
			}
		}
		return returnImage;
	}
	/**
	 * Flips the layer upside down. With a mask, only the selection is flipped, within its own
	 * bounding rows.
	 */
	public static BufferedImage vertical(LayerItem item) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth();
		int dy = image.getHeight();
		
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics gg = Image.getGraphics();
		gg.drawImage(image, 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) Image.getRaster().getDataBuffer();
		int[] returnPixels = DataBuf.getData();
		
		BufferedImage cutImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt cutDataBuf = (DataBufferInt) cutImage.getRaster().getDataBuffer();
		int[] cutPixels = cutDataBuf.getData();
		// Holds minX, maxX, minY and maxY of the selection. The values start inverted so the first
		// selected pixel overwrites them.
		int[] point = new int[4];
		point[0] = dx-1;
		point[1] = 0;
		point[2] = dy-1;
		point[3] = 0;
		
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics g = returnImage.getGraphics();
		int[] maskPixcels = null;
		if(MaskImage != null){
			BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();

			for(int y=0; y<dy; y++)
				for(int x=0; x<dx; x++){
					if(getA(maskPixcels[dx * y + x]) != 0) {
						cutPixels[dx * y + x] = returnPixels[dx * y + x];
						if(point[0] > x) point[0] = x;
						if(point[1] < x) point[1] = x;
						if(point[2] > y) point[2] = y;
						if(point[3] < y) point[3] = y;
					} else {
						returnPixels[dx * y + x] = 0;
					}
				}
			
			// A negative height mirrors the image about the selection's rows, so row y lands on
			// point[2]+point[3]-y. With rows 10 to 29, row 10 lands on 29. Only the selected
			// pixels appear in the result.
			g.drawImage(cutImage, 0, point[2]+point[3]+1, dx, -dy, null);
		} else {
			g.drawImage(image, 0, dy, dx, -dy, null);
		}
		g.dispose();
		gg.dispose();
		return returnImage;
	}
	/**
	 * Flips the layer left to right. With a mask, only the selection is flipped, within its own
	 * bounding columns.
	 */
	public static BufferedImage horizontal(LayerItem item) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth();
		int dy = image.getHeight();
		
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics gg = Image.getGraphics();
		gg.drawImage(image, 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) Image.getRaster().getDataBuffer();
		int[] returnPixels = DataBuf.getData();
		
		BufferedImage cutImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt cutDataBuf = (DataBufferInt) cutImage.getRaster().getDataBuffer();
		int[] cutPixels = cutDataBuf.getData();
		int[] point = new int[4];
		point[0] = dx-1;
		point[1] = 0;
		point[2] = dy-1;
		point[3] = 0;
		
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics g = returnImage.getGraphics();
		int[] maskPixcels = null;
		if(MaskImage != null){
			BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
			
			for(int y=0; y<dy; y++)
				for(int x=0; x<dx; x++){
					if(getA(maskPixcels[dx * y + x]) != 0) {
						cutPixels[dx * y + x] = returnPixels[dx * y + x];
						if(point[0] > x) point[0] = x;
						if(point[1] < x) point[1] = x;
						if(point[2] > y) point[2] = y;
						if(point[3] < y) point[3] = y;
					} else {
						returnPixels[dx * y + x] = 0;
					}
				}
			
			// This is the same mirroring about the selected columns. Column x lands on
			// point[0]+point[1]-x.
			g.drawImage(cutImage, point[0]+point[1]+1, 0, -dx, dy, null);
		} else {
			g.drawImage(image, dx, 0, -dx, dy, null);
		}
		g.dispose();
		gg.dispose();
		return returnImage;
	}

	/**
	 * customVal holds 25 weights of a 5x5 kernel in row-major order. The sum is divided by sc,
	 * then offset is added. Alpha is preserved, and unselected pixels are copied unchanged.
	 */
	public static BufferedImage custom(BufferedImage image, LayerItem item, double[] customVal, int offset, double sc){
		int mVal = 1;
		int river = 3;
		// a 5x5 kernel is used as soon as any weight on the outer ring is set
		for(int i=0; i<5; i++){
			if(customVal[i] != 0) {
				river = 5;
				mVal = 2;
				break;
			}
		}
		if(river == 3){
			for(int i=20; i<25; i++){
				if(customVal[i] != 0) {
					river = 5;
					mVal = 2;
					break;
				}
			}
		}
		if(river == 3){
			for(int i=9; i<=19; i+=5){
				if(customVal[i] != 0) {
					river = 5;
					mVal = 2;
					break;
				}
			}
		}
		if(river == 3){
			for(int i=5; i<=15; i+=5){
				if(customVal[i] != 0) {
					river = 5;
					mVal = 2;
					break;
				}
			}
		}
		
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics g = Image.getGraphics();
		g.drawImage(image, 0, 0, null);
		DataBufferInt DataBuf = (DataBufferInt) Image.getRaster().getDataBuffer();
		
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt returnDataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer();
		int[] maskPixcels = null;
		if(MaskImage != null){
			BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int[] destPixels = DataBuf.getData();
		int[] returnPixels = returnDataBuf.getData();
		
		if(river == 3){
			for(int y=0; y<dy; y++)
				for(int x=0; x<dx; x++){
					if(MaskImage == null || getA(maskPixcels[dx * y + x]) != 0){
						int A = getA(destPixels[dx * y + x]);
						int R = 0;
						int G = 0;
						int B = 0;
						for(int ry=0; ry<river; ry++)
							for(int rx=0; rx<river; rx++){
								int nx = rivisonXY(x + rx-mVal, dx);
								int ny = rivisonXY(y + ry-mVal, dy);
								int iC = destPixels[dx * ny + nx];
								// The 3x3 case reads only the inner indices 6-8, 11-13 and 16-18.
								// Compound assignment to an int truncates toward zero after every
								// tap.
								R += getR(iC)*customVal[5*(ry+1)+(rx+1)];
								G += getG(iC)*customVal[5*(ry+1)+(rx+1)];
								B += getB(iC)*customVal[5*(ry+1)+(rx+1)];
							}
						R = (int)(R/sc)+offset;
						G = (int)(G/sc)+offset;
						B = (int)(B/sc)+offset;
						R = rivisonARGB(R);
						G = rivisonARGB(G);
						B = rivisonARGB(B);
						returnPixels[dx * y + x] = setARGB(A, R, G, B);
					} else {
						returnPixels[dx * y + x] = destPixels[dx * y + x];
					}
				}
				
			//0, 1, 2, 3, 4,
			//5, 6, 7, 8, 9,
			//10, 11, 12,13, 14,
			//15, 16, 17, 18, 19,
			//20, 21, 22, 23, 24,
		} else {
			for(int y=0; y<dy; y++)
				for(int x=0; x<dx; x++){
					if(MaskImage == null || getA(maskPixcels[dx * y + x]) != 0){
						int A = getA(destPixels[dx * y + x]);
						int R = 0;
						int G = 0;
						int B = 0;
						for(int ry=0; ry<river; ry++)
							for(int rx=0; rx<river; rx++){
								int nx = rivisonXY(x + rx-mVal, dx);
								int ny = rivisonXY(y + ry-mVal, dy);
								int iC = destPixels[dx * ny + nx];
								R += getR(iC)*customVal[5*ry+rx];
								G += getG(iC)*customVal[5*ry+rx];
								B += getB(iC)*customVal[5*ry+rx];
							}
						R = (int)(R/sc)+offset;
						G = (int)(G/sc)+offset;
						B = (int)(B/sc)+offset;
						R = rivisonARGB(R);
						G = rivisonARGB(G);
						B = rivisonARGB(B);
						returnPixels[dx * y + x] = setARGB(A, R, G, B);
					} else {
						returnPixels[dx * y + x] = destPixels[dx * y + x];
					}
				}
			//0, 1, 2, 3, 4,
			//5, 6, 7, 8, 9,
			//10, 11, 12,13, 14,
			//15, 16, 17, 18, 19,
			//20, 21, 22, 23, 24,
		}
		
		g.dispose();
		return returnImage;
	}
	/**
	 * dx and dy scale the layer position, while width and height set the new pixel size. drawX and
	 * drawY are truncated by the compound assignment.
	 */
	public static void changeLayerSize(LayerItem item, double dx, double dy, int width, int height){
		BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = newImage.getGraphics();
		g.drawImage(item.getImage(), 0, 0, width, height, null);
		
		item.setImage(newImage);
		
		item.drawX *= dx;
		item.drawY *= dy;
	}

	/**
	 * sc is the angle in radians and rx, ry is the pivot. The output keeps the source size, so
	 * corners rotated outside it are cut off. A null image gives null.
	 */
	public static BufferedImage rotate(Image image, double sc, int rx, int ry){
		BufferedImage Buff = null;
		if(image != null){
			final int dx = image.getWidth(null);
			final int dy = image.getHeight(null);
			Buff = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D)Buff.getGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.rotate(sc, rx, ry);
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		return Buff;
	}
}
