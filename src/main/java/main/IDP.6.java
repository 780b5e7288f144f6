package main;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import window.layer.LayerItem;

public class IDP {
	
	private static BufferedImage MaskImage = null;
	
	static int[] iDx4;
	static int[] iDy4;
	
	// 4近傍ポアソン
	public static void texturePoisson(LayerItem item, LayerItem BGitem, int mode, int threshold, int maxTask, boolean maskcut) {
		
		
		//外枠作成
		BufferedImage image = item.getImage();
		int dx = image.getWidth();
		int dy = image.getHeight();
		// 配置する画像サイズ取得
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB); // 空の外枠を作る
		Graphics g = returnImage.getGraphics(); // 外枠からグラフィックを生成
		g.drawImage(item.getImage(), 0, 0, null); // 外枠に転写元画像を配置
		// 外枠画像のbufferを取得
		DataBufferInt Fs_DataBuf = (DataBufferInt) returnImage.getRaster().getDataBuffer(); // 外枠画像のデータバッファ取得
		int[] Fs_Pixcels = Fs_DataBuf.getData(); // 外枠画像のピクセルデータを取得
		
		g.dispose();
		
		BufferedImage BGImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		Graphics bg = BGImage.getGraphics(); // 外枠BGからグラフィックを生成
		// The background is shifted by the difference of the two draw offsets, so it lines up with
		// the item pixel for pixel.
		bg.drawImage(BGitem.getImage(), BGitem.drawX-item.drawX, BGitem.drawY-item.drawY, null);
		
		DataBufferInt Ft_DataBuf = (DataBufferInt) BGImage.getRaster().getDataBuffer(); // 外枠画像のデータバッファ取得
		int[] Ft_Pixcels = Ft_DataBuf.getData(); // 外枠画像のピクセルデータを取得
		
		bg.dispose();
		
		// 切り貼り時のののBG
		int[] mask_Pixcels = null;
		if(MaskImage!=null&&maskcut) {
			BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
			Graphics mask_g = maskImage.getGraphics(); // マスク外枠からグラフィックを生成
			// The mask is shifted by the item offset so it uses the item's coordinates.
			mask_g.drawImage(MaskImage, -item.drawX, -item.drawY, null);
			
			DataBufferInt mask_DataBuf = (DataBufferInt) maskImage.getRaster().getDataBuffer(); // マスク画像のデータバッファ取得
			mask_Pixcels = mask_DataBuf.getData(); // マスク画像のピクセルデータを取得
			
			mask_g.dispose();
		}
		
		double[][] Fs_A = new double[dx][dy];
		double[][] Fs_R = new double[dx][dy];
		double[][] Fs_G = new double[dx][dy];
		double[][] Fs_B = new double[dx][dy];
		double[][][] ΔFs_R = new double[dx][dy][3];
		double[][][] ΔFs_G = new double[dx][dy][3];
		double[][][] ΔFs_B = new double[dx][dy][3];
		
		double[][] Ft_A = new double[dx][dy];
		double[][][] Ft_R = new double[dx][dy][3];
		double[][][] Ft_G = new double[dx][dy][3];
		double[][][] Ft_B = new double[dx][dy][3];
		
		int[] inset = new int[4];
		inset[0] = dx; // x1
		inset[1] = 0; // x2
		inset[2] = dy; // y1
		inset[3] = 0; // y2
		
		int sx, ex, sy, ey;
		// Clips the scan to the columns the offset leaves in range. With dx=100, drawX=30 gives x
		// in [0,70) and drawX=-20 gives x in [20,100).
		if(item.drawX>=0) {
			sx = 0;
			ex = dx-item.drawX;
		}else {
			sx = -item.drawX;
			ex = dx;
		}
		
		if(item.drawY>=0) {
			sy = 0;
			ey = dy-item.drawY;
		}else {
			sy = -item.drawY;
			ey = dy;
		}
		
		for(int y=sy; y<ey; y++) {
			for(int x=sx; x<ex; x++) {
				// Row-major index into a buffer that is dx wide. With dx=100, (3,2) maps to 203.
				int px = dx*y+x;
				int FsC = Fs_Pixcels[px];
				Fs_A[x][y] = getA(FsC);
				Fs_R[x][y] = getR(FsC);
				Fs_G[x][y] = getG(FsC);
				Fs_B[x][y] = getB(FsC);
				// 範囲設定
				if(Fs_A[x][y]>0) {
					if(inset[0]>x)inset[0] = x;
					if(inset[1]<x)inset[1] = x;
					if(inset[2]>y)inset[2] = y;
					if(inset[3]<y)inset[3] = y;
				}
				int FtC = Ft_Pixcels[px];
				Ft_A[x][y] = getA(FtC);
				// Layers 0 and 1 start at zero and layer 2 starts at the background colour.
				// Nothing writes ΔFs index 2, so layer 2 is driven only by its neighbours.
				for(int i=0; i<2; i++) {
					Ft_R[x][y][i] = 0; 
					Ft_G[x][y][i] = 0; 
					Ft_B[x][y][i] = 0; 
				}
				Ft_R[x][y][2] = getR(FtC); 
				Ft_G[x][y][2] = getG(FtC); 
				Ft_B[x][y][2] = getB(FtC); 
			}
		}
		
		
		// Guidance is built only where all four neighbours have nonzero source alpha. If no pixel
		// has alpha, inset stays {dx,0,dy,0} and every later loop runs zero times.
		for(int y=inset[2]; y<=inset[3]; y++) {
			for(int x=inset[0]; x<=inset[1]; x++) {
				boolean chack = true;
				for(int i=0; i<4; i++) {
					int nx = rivisonXY(x+iDx4[i], dx);
					int ny = rivisonXY(y+iDy4[i], dy);
					if(Fs_A[nx][ny]==0) {
						chack = false;
						break;
					}
				}
				if(chack) {
					if(mode==0) {
						for(int i=0; i<4; i++) {
							int nx = rivisonXY(x+iDx4[i], dx);
							int ny = rivisonXY(y+iDy4[i], dy);
							
							// Differences at or above threshold go to index 0 and smaller ones to
							// index 1. Mode 1 sums source and background differences. Mode 2 takes
							// the larger one, and a tie goes to the background.
							if(Math.abs(Fs_R[nx][ny]-Fs_R[x][y])>=threshold) {
								ΔFs_R[x][y][0] += (Fs_R[nx][ny]-Fs_R[x][y]); 
							}else {
								ΔFs_R[x][y][1] += (Fs_R[nx][ny]-Fs_R[x][y]);
							}
							if(Math.abs(Fs_G[nx][ny]-Fs_G[x][y])>=threshold) {
								ΔFs_G[x][y][0] += (Fs_G[nx][ny]-Fs_G[x][y]);
							}else {
								ΔFs_G[x][y][1] += (Fs_G[nx][ny]-Fs_G[x][y]);
							}
							if(Math.abs(Fs_B[nx][ny]-Fs_B[x][y])>=threshold) {
								ΔFs_B[x][y][0] += (Fs_B[nx][ny]-Fs_B[x][y]);
							}else {
								ΔFs_B[x][y][1] += (Fs_B[nx][ny]-Fs_B[x][y]);
							}
						}
					}
					// 検討
					else if(mode==1) {
						for(int i=0; i<4; i++) {
							int nx = rivisonXY(x+iDx4[i], dx);
							int ny = rivisonXY(y+iDy4[i], dy);
							if(Math.abs(Fs_R[nx][ny]-Fs_R[x][y]+(Ft_R[nx][ny][2]-Ft_R[x][y][2]))>=threshold) {
								ΔFs_R[x][y][0] += (Fs_R[nx][ny]-Fs_R[x][y]+(Ft_R[nx][ny][2]-Ft_R[x][y][2]));
							}else {
								ΔFs_R[x][y][1] += (Fs_R[nx][ny]-Fs_R[x][y]+(Ft_R[nx][ny][2]-Ft_R[x][y][2]));
							}
							if(Math.abs(Fs_G[nx][ny]-Fs_G[x][y]+(Ft_G[nx][ny][2]-Ft_G[x][y][2]))>=threshold) {
								ΔFs_G[x][y][0] += (Fs_G[nx][ny]-Fs_G[x][y]+(Ft_G[nx][ny][2]-Ft_G[x][y][2]));
							}else {
								ΔFs_G[x][y][1] += (Fs_G[nx][ny]-Fs_G[x][y]+(Ft_G[nx][ny][2]-Ft_G[x][y][2]));
							}
							if(Math.abs(Fs_B[nx][ny]-Fs_B[x][y]+(Ft_B[nx][ny][2]-Ft_B[x][y][2]))>=threshold) {
								ΔFs_B[x][y][0] += (Fs_B[nx][ny]-Fs_B[x][y]+(Ft_B[nx][ny][2]-Ft_B[x][y][2]));
							}else {
								ΔFs_B[x][y][1] += (Fs_B[nx][ny]-Fs_B[x][y]+(Ft_B[nx][ny][2]-Ft_B[x][y][2]));
							}
						}
					}
					// 検討
					else if(mode==2) {
						for(int i=0; i<4; i++) {
							int nx = rivisonXY(x+iDx4[i], dx);
							int ny = rivisonXY(y+iDy4[i], dy);
							for(int j=0; j<3; j++) {
							}
							
							//RED
							//旧画像の方が変化が激しい
							if(Math.abs(Fs_R[nx][ny]-Fs_R[x][y])>Math.abs(Ft_R[nx][ny][2]-Ft_R[x][y][2]) ) {
								if(Math.abs(Fs_R[nx][ny]-Fs_R[x][y])>=threshold) {
									ΔFs_R[x][y][0] += Fs_R[nx][ny]-Fs_R[x][y];
								}else {
									ΔFs_R[x][y][1] += Fs_R[nx][ny]-Fs_R[x][y];
								}
							//新画像の方が変化が激しい
							}else{
								if(Math.abs(Ft_R[nx][ny][2]-Ft_R[x][y][2])>=threshold) {
									ΔFs_R[x][y][0] += Ft_R[nx][ny][2]-Ft_R[x][y][2];
								}else {
									ΔFs_R[x][y][1] += Ft_R[nx][ny][2]-Ft_R[x][y][2];
								}
							}
							
							//GREEN
							//旧画像の方が変化が激しい
							if(Math.abs(Fs_G[nx][ny]-Fs_G[x][y])>Math.abs(Ft_G[nx][ny][2]-Ft_G[x][y][2]) ) {
								if(Math.abs(Fs_G[nx][ny]-Fs_G[x][y])>=threshold) {
									ΔFs_G[x][y][0] += Fs_G[nx][ny]-Fs_G[x][y];
								}else {
									ΔFs_G[x][y][1] += Fs_G[nx][ny]-Fs_G[x][y];
								}
							//新画像の方が変化が激しい
							}else{
								if(Math.abs(Ft_G[nx][ny][2]-Ft_G[x][y][2])>=threshold) {
									ΔFs_G[x][y][0] += Ft_G[nx][ny][2]-Ft_G[x][y][2];
								}else {
									ΔFs_G[x][y][1] += Ft_G[nx][ny][2]-Ft_G[x][y][2];
								}
							}
							
							//BLUE
							//旧画像の方が変化が激しい
							if(Math.abs(Fs_B[nx][ny]-Fs_B[x][y])>Math.abs(Ft_B[nx][ny][2]-Ft_B[x][y][2]) ) {
								if(Math.abs(Fs_B[nx][ny]-Fs_B[x][y])>=threshold) {
									ΔFs_B[x][y][0] += Fs_B[nx][ny]-Fs_B[x][y];
								}else {
									ΔFs_B[x][y][1] += Fs_B[nx][ny]-Fs_B[x][y];
								}
							//新画像の方が変化が激しい
							}else{
								if(Math.abs(Ft_B[nx][ny][2]-Ft_B[x][y][2])>=threshold) {
									ΔFs_B[x][y][0] += Ft_B[nx][ny][2]-Ft_B[x][y][2];
								}else {
									ΔFs_B[x][y][1] += Ft_B[nx][ny][2]-Ft_B[x][y][2];
								}
							}
							
						}
					}
				}
			}
		}
		
		double error = 0;
		// Ω=1.9 is over-relaxation, so SOR=-0.9 and each update is -0.9*old + 0.475*(four
		// neighbours - Δ). Updates are in place, so later pixels in a sweep read values already
		// updated in that sweep.
		double Ω = 1.9;
		double SOR = 1-Ω;
		int count = 0;
		for(int i=0; i<3; i++) {
			// count is shared by all nine solves and each ceiling is cumulative. With maxTask=100,
			// red layers stop by 100, 200 and 300 sweeps, green by 400–600 and blue by 700–900;
			// sweeps left over when a layer converges early pass to the next layer.
			while(count<maxTask*(i+1)) {
				error = 0;
				// One pixel inside the inset on every side, so x±1 and y±1 stay in the box. Border
				// pixels keep their start values.
				for(int y=inset[2]+1; y<=inset[3]-1; y++) {
					for(int x=inset[0]+1; x<=inset[1]-1; x++) {
						// Pixels whose mask value is 0 get no solve. Layers 0 and 1 are held at 0
						// and layer 2 takes the source colour.
						if(maskcut&&MaskImage!=null&&mask_Pixcels[dx*y+x]==0) {
							if(i<2)Ft_R[x][y][i] = 0;
							else Ft_R[x][y][i] = Fs_R[x][y];
						}else if(Fs_A[x][y]!=0&&Ft_A[x][y]!=0) {
							double previou = Ft_R[x][y][i];
							Ft_R[x][y][i] = SOR*Ft_R[x][y][i] + Ω*0.25*(Ft_R[x+1][y][i] + Ft_R[x][y+1][i] + Ft_R[x-1][y][i] + Ft_R[x][y-1][i] - ΔFs_R[x][y][i]);
							if(error < Math.abs(Ft_R[x][y][i]-previou)) error = Math.abs(Ft_R[x][y][i]-previou);
						}
					}
				}
				count++;
				// Stops a layer once no pixel changed by 0.01 or more in a sweep.
				if(error<0.01) break;
			}
		}
		for(int i=0; i<3; i++) {
			while(count<maxTask*(i+4)) {
				error = 0;
				for(int y=inset[2]+1; y<=inset[3]-1; y++) {
					for(int x=inset[0]+1; x<=inset[1]-1; x++) {
						if(maskcut&&MaskImage!=null&&mask_Pixcels[dx*y+x]==0) {
							if(i<2)Ft_G[x][y][i] = 0;
							else Ft_G[x][y][i] = Fs_G[x][y];
						}else if(Fs_A[x][y]!=0&&Ft_A[x][y]!=0) {
							double previou = Ft_G[x][y][i];
							Ft_G[x][y][i] = SOR*Ft_G[x][y][i] + Ω*0.25*(Ft_G[x+1][y][i] + Ft_G[x][y+1][i] + Ft_G[x-1][y][i] + Ft_G[x][y-1][i] - ΔFs_G[x][y][i]);
							if(error < Math.abs(Ft_G[x][y][i]-previou)) error = Math.abs(Ft_G[x][y][i]-previou);
						}
					}
				}						
				count++;
				if(error<0.01) break;
			}
		}
		for(int i=0; i<3; i++) {
			while(count<maxTask*(i+7)) {
				error = 0;
				for(int y=inset[2]+1; y<=inset[3]-1; y++) {
					for(int x=inset[0]+1; x<=inset[1]-1; x++) {
						if(maskcut && MaskImage!=null&&mask_Pixcels[dx*y+x]==0) {
							if(i<2)Ft_B[x][y][i] = 0;
							else Ft_B[x][y][i] = Fs_B[x][y];
						}else if(Fs_A[x][y]!=0&&Ft_A[x][y]!=0) {
							double previou = Ft_B[x][y][i];
							Ft_B[x][y][i] = SOR*Ft_B[x][y][i] + Ω*0.25*(Ft_B[x+1][y][i] + Ft_B[x][y+1][i] + Ft_B[x-1][y][i] + Ft_B[x][y-1][i] - ΔFs_B[x][y][i]);
							if(error < Math.abs(Ft_B[x][y][i]-previou)) error = Math.abs(Ft_B[x][y][i]-previou);
						}
					}
				}
				count++;
				if(error<0.01) break;
			}
		}
		// Hands the source alpha, the three solved layers per channel and the inset to the item.
		item.setTextureBlendA(Fs_A);
		item.setTextureBlendR(Ft_R);
		item.setTextureBlendG(Ft_G);
		item.setTextureBlendB(Ft_B);
		item.setInset(inset);
	}

}
