package main;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import window.layer.LayerItem;

public class IDP {

	private static BufferedImage MaskImage = null;
	private static ArrayList<int[]> insets = new ArrayList<int[]>();

	private static BufferedImage DrawImage = null;
	private static DataBufferInt Draw_DataBuf;
	public static Graphics2D D_g2;
	private static int[] DrawPixcels;

	private static BufferedImage CopyImage = null;

	//近傍オフセット（9近傍・4近傍）
	static int[] iDx9;
	static int[] iDy9;
	static int[] iDx4;
	static int[] iDy4;

	//補正オペレーション（修復）
	public static BufferedImage textureEraser(BufferedImage image,LayerItem li,int oldX,int oldY,int newX,int newY,int oldDms,int newDms,float eOp,int dmin,int dmax,int sang,int aang,int maxTask) {
		// Starts or continues one eraser stroke, repairing the layer under the brush from the
		// background in image. The result keeps the layer's alpha and rebuilds its RGB so its
		// edges agree with the background. Result, background and stroke arrays are all dx by dy
		// in layer coordinates.
		int dx = li.getImage().getWidth();
		int dy = li.getImage().getHeight();
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		BufferedImage BGImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		DataBufferInt BGDataBuf = (DataBufferInt)BGImage.getRaster().getDataBuffer();
		Graphics bg = BGImage.getGraphics();
		bg.drawImage(image, -li.drawX, -li.drawY,null);
		bg.dispose();
		int[] BGPixcels = BGDataBuf.getData();

		BufferedImage eraserImage;
		int[] eraserPixcels = null;

		int[] inset = null;
		int[] pixcels = null;

		double[][] Fs_A = null;
		double[][] Fs_R = null;
		double[][] Fs_G = null;
		double[][] Fs_B = null;
		double[][] ΔFs_R = null;
		double[][] ΔFs_G = null;
		double[][] ΔFs_B = null;
		double[][] Ft_R = null;
		double[][] Ft_G = null;
		double[][] Ft_B = null;

		// Equal old and new points mark the first dab of a stroke. It clears insets and snapshots
		// the layer into CopyImage. It also starts a fresh DrawImage stroke mask.
		if(oldX == newX && oldY == newY) {
			insets.clear();
			int[] newInset = new int[3];
			newInset[0] = newX - li.drawX;
			newInset[1] = newY - li.drawY;
			newInset[2] = newDms/2;
			insets.add(newInset);
			Graphics g = returnImage.getGraphics();
			CopyImage = li.getImageData();
			g.drawImage(CopyImage, 0, 0, null);
			g.dispose();

			DrawImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Draw_DataBuf = (DataBufferInt)DrawImage.getRaster().getDataBuffer();
			D_g2 = (Graphics2D) DrawImage.getGraphics();
			DrawPixcels = Draw_DataBuf.getData();

			// DrawImage is in canvas coordinates. Shifting it by -drawX/-drawY at the eraserImage
			// copy puts it into layer coordinates.
			D_g2.fillOval(newX - newDms/2, newY - newDms/2, newDms, newDms);

			if(MaskImage != null) {
				int[] maskinset = getInset(oldX,oldY,oldDms,newX,newY,newDms,dx,dy);
				maskCut(maskinset, dx, dy,eOp);
			}

			eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			DataBufferInt eraserDataBuf = (DataBufferInt)eraserImage.getRaster().getDataBuffer();
			Graphics eraser_g = eraserImage.getGraphics();
			eraserPixcels = eraserDataBuf.getData();
			eraser_g.drawImage(DrawImage, -li.drawX, -li.drawY,null);
			eraser_g.dispose();

			int sx,ex,sy,ey;
			if( li.drawX >= 0 ) { sx = 0;ex = dx - li.drawX;}else {sx = -li.drawX;ex = dx;}
			if( li.drawY >= 0 ) { sy = 0;ey = dy - li.drawY;}else {sy = -li.drawY;ey = dy;}

			inset = getInset(oldX-li.drawX,oldY-li.drawY,oldDms,oldX-li.drawX,oldY-li.drawY,oldDms,sx, sy, ex - 1, ey - 1);

			DataBufferInt dataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
			pixcels = dataBuf.getData();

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
			int px;
			// An inset is used as inclusive bounds {xMin, xMax, yMin, yMax}.
			for(int y=inset[2];y<=inset[3];y++) {
				for(int x=inset[0];x<=inset[1];x++) {
					px = dx*y+x;
					int FsC = pixcels[px];
					int BGFsC = BGPixcels[px];

					Fs_A[x][y] = getA(FsC);
					Fs_R[x][y] = getR(FsC);
					Fs_G[x][y] = getG(FsC);
					Fs_B[x][y] = getB(FsC);

					Ft_R[x][y] = getR(BGFsC);
					Ft_G[x][y] = getG(BGFsC);
					Ft_B[x][y] = getB(BGFsC);
				}
			}
		}else {

			// A continuation call draws on the DrawImage and D_g2 made by the starting call and
			// copies its CopyImage. Without a starting call first, these are still null.
			int[] newInset = new int[3];
			newInset[0] = newX - li.drawX;
			newInset[1] = newY - li.drawY;
			newInset[2] = newDms/2;
			insets.add(newInset);

			Graphics2D g = (Graphics2D)returnImage.getGraphics();
			g.drawImage(CopyImage, 0, 0, null);

			// atan2 takes the x change first, so the cos/sin offsets below point across the
			// stroke. The quad therefore joins the two dab circles at their sides.
			double direction = Math.atan2(newX-oldX, newY-oldY);	//方向(ラジアン)
			//筆の太さを半径に分割
			int oldDms_hf = oldDms/2;
			int newDms_hf = newDms/2;
			int S_x,S_y,E_x,E_y;
			if( (newX-oldX) == 0 || (newY-oldY) == 0 ) {
				S_x = (int)(oldDms_hf * Math.cos(direction));
				S_y = (int)(oldDms_hf * Math.sin(direction));
				E_x = (int)(newDms_hf * Math.cos(direction));
				E_y = (int)(newDms_hf * Math.sin(direction));
			}else {
				// For diagonal moves the radius is one pixel larger. This makes up for what the
				// (int) casts cut off the diagonal offsets.
				S_x = (int)((oldDms_hf+1) * Math.cos(direction));
				S_y = (int)((oldDms_hf+1) * Math.sin(direction));
				E_x = (int)((newDms_hf+1) * Math.cos(direction));
				E_y = (int)((newDms_hf+1) * Math.sin(direction));
			}

			//逆向きの場合も」同じようにすれば、線になる。
			int[] pxs = {oldX + S_x,oldX - S_x,newX - E_x,newX + E_x};
			int[] pys = {oldY - S_y,oldY + S_y,newY + E_y,newY - E_y};

			D_g2.fillPolygon(pxs, pys, 4);
			D_g2.fillOval(newX - newDms_hf, newY - newDms_hf, newDms, newDms);

			if(MaskImage != null) {
				int[] maskInset = getInset(oldX,oldY,oldDms,newX,newY,newDms,dx,dy);
				maskCut(maskInset, dx, dy,eOp);
			}

			eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			DataBufferInt eraserDataBuf = (DataBufferInt)eraserImage.getRaster().getDataBuffer();
			Graphics eraser_g = eraserImage.getGraphics();
			eraserPixcels = eraserDataBuf.getData();
			eraser_g.drawImage(DrawImage, -li.drawX, -li.drawY,null);
			eraser_g.dispose();

			int sx,ex,sy,ey;
			if( li.drawX >= 0 ) { sx = 0;ex = dx - li.drawX;}else {sx = -li.drawX;ex = dx;}
			if( li.drawY >= 0 ) { sy = 0;ey = dy - li.drawY;}else {sy = -li.drawY;ey = dy;}

			// Continuation passes process the whole area where the layer and the shifted
			// background overlap.
			inset = getInset(sx,sy,ex - 1,ey - 1);

			DataBufferInt dataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
			pixcels = dataBuf.getData();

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
			int px;
			for(int y=inset[2];y<=inset[3];y++) {
				for(int x=inset[0];x<=inset[1];x++) {
					px = dx*y+x;
					int FsC = pixcels[px];
					int BGFsC = BGPixcels[px];

					Fs_A[x][y] = getA(FsC);
					Fs_R[x][y] = getR(FsC);
					Fs_G[x][y] = getG(FsC);
					Fs_B[x][y] = getB(FsC);

					Ft_R[x][y] = getR(BGFsC);
					Ft_G[x][y] = getG(BGFsC);
					Ft_B[x][y] = getB(BGFsC);
				}
			}
		}

		// These kernels are read in the same order as iDx9/iDy9, so both must keep one neighbour
		// order.
		double[] Gxfil = {-1,0,1,-2,0,2,-1,0,1};
		double[] Gyfil = {1,2,1,0,0,0,-1,-2,-1};
		//被写体領域のなかの情報について探索する
		for(int y=inset[2];y<=inset[3];y++) {
			for(int x=inset[0];x<=inset[1];x++) {
				//微分作用
				//求めた画素の差分 (このdiffがおおきいとき、消す必要はない。)
				double GxR = 0,GyR = 0;
				double GxG = 0,GyG = 0;
				double GxB = 0,GyB = 0;
				boolean angleR = false;
				boolean angleG = false;
				boolean angleB = false;
				boolean chack = true;
				// A Laplacian is only built where all four neighbours are opaque. Elsewhere ΔFs
				// stays 0.
				for(int i = 0;i < 4; i++) {
					int nx = rivisonXY(x+iDx4[i],dx);
					int ny = rivisonXY(y+iDy4[i],dy);
					if(Fs_A[nx][ny] == 0) {
						 chack = false;
						 break;
					}
				}
				if( chack ) {
					for(int i = 0;i < 9; i++) {
						int ax = rivisonXY(x+iDx9[i],dx);
						int ay = rivisonXY(y+iDy9[i],dy);
						GxR = GxR + Fs_R[ax][ay] * Gxfil[i];
						GyR = GyR + Fs_R[ax][ay] * Gyfil[i];
						GxG = GxG + Fs_G[ax][ay] * Gxfil[i];
						GyG = GyG + Fs_G[ax][ay] * Gyfil[i];
						GxB = GxB + Fs_B[ax][ay] * Gxfil[i];
						GyB = GyB + Fs_B[ax][ay] * Gyfil[i];
					}
					double degR = Math.toDegrees(Math.atan2(GyR,GxR));
					double degG = Math.toDegrees(Math.atan2(GyG,GxG));
					double degB = Math.toDegrees(Math.atan2(GyB,GxB));
					// Negative angles are folded up by 180, so gradient directions fall in 0..180
					// and opposite directions count as one.
					degR = (degR >= 0) ? degR : degR+180;
					degG = (degG >= 0) ? degG : degG+180;
					degB = (degB >= 0) ? degB : degB+180;

					// An aang above 180 wraps past 180. For sang 150 and aang 210, angles of 150
					// or more or 30 or less match.
					if(aang > 180) {
						 if( degR >= sang || degR <= aang - 180 ) {
							 angleR = true;
						 }
						 if( degG >= sang || degG <= aang - 180 ) {
							 angleG = true;
						 }
						 if( degB >= sang || degB <= aang - 180 ) {
							 angleB = true;
						 }
					}else{
						 if( degR >= sang && degR <= aang ) {
							 angleR = true;
						 }
						 if( degG >= sang && degG <= aang ) {
							 angleG = true;
						 }
						 if( degB >= sang && degB <= aang ) {
							 angleB = true;
						 }
					}

					for(int i = 0;i < 4; i++) {
						int nx = rivisonXY(x+iDx4[i],dx);
						int ny = rivisonXY(y+iDy4[i],dy);
						if( angleR && ( Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) > dmin && Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) < dmax ) ) {
							// Matching differences are scaled by (255-eOp)/255. eOp 255 drops
							// them, and eOp 0 keeps them whole.
							ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y]) * ((255F-eOp) / 255F);
						}else {
							ΔFs_R[x][y] += Fs_R[nx][ny] - Fs_R[x][y];
						}
						if( angleG && ( Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) > dmin && Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) < dmax ) ) {
							ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y]) * ((255F-eOp) / 255F);
						}else {
							ΔFs_G[x][y] += Fs_G[nx][ny] - Fs_G[x][y];
						}
						if( angleB && ( Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) > dmin && Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) < dmax ) ) {
							ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y]) * ((255F-eOp) / 255F);
						}else {
							ΔFs_B[x][y] += Fs_B[nx][ny] - Fs_B[x][y];
						}
					}
				}
			}
		}

		double error = 0;
		//SOR法用ω
		double Ω = 1.9;
		//(1-ω)を簡略
		double SOR = 1-Ω;

		// All three channels share count. A channel that stops early leaves its unused passes to
		// the next channel.
		int count = 0;
		while(count < maxTask) {
			error = 0;
			for(int y=inset[2];y<=inset[3];y++) {
				for(int x=inset[0];x<=inset[1];x++) {
					// Only opaque pixels under the stroke are solved. All others keep their
					// background value and act as the fixed boundary.
					if(Fs_A[x][y] != 0 && getA(eraserPixcels[y*dx+x]) != 0){
						double previou = Ft_R[x][y];
						int nx_p = rivisonXYinset(x+1,inset[0],inset[1]);
						int nx_s = rivisonXYinset(x-1,inset[0],inset[1]);
						int ny_p = rivisonXYinset(y+1,inset[2],inset[3]);
						int ny_s = rivisonXYinset(y-1,inset[2],inset[3]);
						// This is the SOR step for a discrete Poisson equation. The neighbour sum
						// minus four times the pixel is made to equal the guided Laplacian ΔFs.
						Ft_R[x][y] = SOR * Ft_R[x][y] + Ω * 0.25 * (Ft_R[nx_p][y]+ Ft_R[x][ny_p] + Ft_R[nx_s][y] + Ft_R[x][ny_s] - ΔFs_R[x][y]);
						if( error < Math.abs(Ft_R[x][y]-previou) )error = Math.abs(Ft_R[x][y]-previou);
					}
				}
			}
			count++;
			// The channel stops once no pixel moves by 0.01 or more in one pass.
			if(error < 0.01)break;
		}

		while(count < maxTask*2) {
			error = 0;
			for(int y=inset[2];y<=inset[3];y++) {
				for(int x=inset[0];x<=inset[1];x++) {
					if(Fs_A[x][y] != 0 && getA(eraserPixcels[y*dx+x]) != 0){
						double previou = Ft_G[x][y];
						int nx_p = rivisonXYinset(x+1,inset[0],inset[1]);
						int nx_s = rivisonXYinset(x-1,inset[0],inset[1]);
						int ny_p = rivisonXYinset(y+1,inset[2],inset[3]);
						int ny_s = rivisonXYinset(y-1,inset[2],inset[3]);
						Ft_G[x][y] = SOR * Ft_G[x][y] + Ω * 0.25 * (Ft_G[nx_p][y]+ Ft_G[x][ny_p] + Ft_G[nx_s][y] + Ft_G[x][ny_s] - ΔFs_G[x][y]);
						if( error < Math.abs(Ft_G[x][y]-previou) )error = Math.abs(Ft_G[x][y]-previou);
					}
				}
			}
			count++;
			if(error < 0.01)break;
		}

		while(count < maxTask*3) {
			error = 0;
			for(int y=inset[2];y<=inset[3];y++) {
				for(int x=inset[0];x<=inset[1];x++) {
					if(Fs_A[x][y] != 0 && getA(eraserPixcels[y*dx+x]) != 0){
						double previou = Ft_B[x][y];
						int nx_p = rivisonXYinset(x+1,inset[0],inset[1]);
						int nx_s = rivisonXYinset(x-1,inset[0],inset[1]);
						int ny_p = rivisonXYinset(y+1,inset[2],inset[3]);
						int ny_s = rivisonXYinset(y-1,inset[2],inset[3]);
						Ft_B[x][y] = SOR * Ft_B[x][y] + Ω * 0.25 * (Ft_B[nx_p][y]+ Ft_B[x][ny_p] + Ft_B[nx_s][y] + Ft_B[x][ny_s] - ΔFs_B[x][y]);
						if( error < Math.abs(Ft_B[x][y]-previou) )error = Math.abs(Ft_B[x][y]-previou);
					}
				}
			}
			count++;
			if(error < 0.01)break;
		}

		for(int y=inset[2];y<=inset[3];y++) {
			for(int x=inset[0];x<=inset[1];x++) {
				// Alpha comes from the layer snapshot, and RGB comes from the solved values.
				int A = (int)(Fs_A[x][y]),R = (int)(Ft_R[x][y]),G = (int)(Ft_G[x][y]),B = (int)(Ft_B[x][y]);
				R = rivisonARGB(R);
				G = rivisonARGB(G);
				B = rivisonARGB(B);
				pixcels[dx*y+x] = setARGB(A,R,G,B);
			}
		}
		return returnImage;
	}
}
