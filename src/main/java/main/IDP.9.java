package main;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import window.layer.LayerItem;

public class IDP {

	/**
	 * This is the shared selection mask. autoMask marks pixels in it with opaque black (alpha
	 * 255), and textureBlash cuts its stroke with it whenever it is set.
	 */
	private static BufferedImage MaskImage = null; //選択範囲

	/**
	 * drawPos and inout keep their values between textureBlash calls, so the tiling and the
	 * alternating mirror carry on from one stroke segment to the next.
	 */
	public static int drawPos;
	public static boolean inout = true;

	/**
	 * textureBlash reads entries 0..3 of these arrays as neighbour offsets, so both must be
	 * assigned before it runs.
	 */
	static int[] iDx4;
	static int[] iDy4;
	
	//テクスチャーブラシ
	//中：Laplacian ********************
	public static BufferedImage textureBlash(BufferedImage bgImage,LayerItem item, int oldX, int oldY,
		int newX, int newY, BufferedImage texture, float bOp, int mode, int maxTask) {
		BufferedImage image = item.getImage();
		int dx = image.getWidth();
		int dy = image.getHeight();
		// Working on a copy leaves the layer image untouched. The background is likewise redrawn
		// into an INT_ARGB image so its buffer can be cast to DataBufferInt.
		BufferedImage returnImage = new BufferedImage(dx,dy, BufferedImage.TYPE_INT_ARGB);
		Graphics g = returnImage.getGraphics();
		g.drawImage(image,0,0,null);
		
		BufferedImage BGImage = new BufferedImage(dx,dy, BufferedImage.TYPE_INT_ARGB);
		Graphics bg = BGImage.getGraphics();
		bg.drawImage(bgImage,0,0,null);//下地を描く
		DataBufferInt Ft_DataBuf = (DataBufferInt) BGImage.getRaster().getDataBuffer();
		int[] Ft_Pixcels = Ft_DataBuf.getData();
		
		//テクスチャーの番
		double direction = Math.atan2(newX - oldX, newY - oldY);
		// atan2 is given (dx, dy) here, so the angle is measured from the y axis. The quarter turn
		// and the rotate(-direction) below lay the horizontal texture strip along the stroke.
		direction -= 1.57079633;
		
		//テクスチャ長さ
		int txlong = (int)Math.sqrt((newX - oldX)*(newX - oldX) + (newY - oldY)*(newY - oldY));
		//線の長さ 0は描画無し 2点が変化無し
		if(txlong != 0) {
			
			BufferedImage drawImage2 = new BufferedImage(dx,dy, BufferedImage.TYPE_INT_ARGB);
			Graphics2D dg = (Graphics2D)drawImage2.getGraphics();
			
			DataBufferInt Fs_DataBuf = (DataBufferInt) drawImage2.getRaster().getDataBuffer();
			int[] Fs_Pixcels = Fs_DataBuf.getData();
			
			int tx = texture.getWidth();
			int ty = texture.getHeight();
			
			BufferedImage textureImage = new BufferedImage(txlong,ty, BufferedImage.TYPE_INT_ARGB);
			Graphics tg = textureImage.getGraphics();
			//テクスチャーを書く
			do{
				if(inout) tg.drawImage(texture,drawPos,0,null);
				else tg.drawImage(texture,drawPos + tx,0,-tx,ty,null);
				drawPos += tx;
				inout = !inout;
			}while(txlong > drawPos);
			// After the loop drawPos is at least txlong, and subtracting txlong + tx carries the
			// overshoot into the next stroke. With tx = 10, txlong = 25 and drawPos = 0, tiles go
			// at 0, 10 and 20. drawPos then ends at 30 and becomes -5, so the next stroke's first
			// tile starts 5 px left of its origin.
			drawPos -= txlong + tx;
			tg.dispose();
			
			dg.rotate(-direction, oldX, oldY);
			dg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Raising the strip by half the texture height centres it on the stroke line.
			dg.drawImage(textureImage,oldX,oldY - ty / 2, null);
			dg.dispose();
			
			int inX = (int)((ty / 2 + 2) * Math.cos(direction + 1.57079633));
			int inY = (int)((ty / 2 + 2) * Math.sin(direction + 1.57079633));
			

			//インセット範囲にマスク範囲を入れてあげる

			int sx,sy,ex,ey;
			// Limits the working range to the part of the canvas that the layer covers, given its
			// offset drawX/drawY.
			if(item.drawX >= 0) {
				sx = item.drawX;
				ex = dx;
			}else {
				sx = 0;
				ex = dx + item.drawX;
			}
			if(item.drawY >= 0) {
				sy = item.drawY;
				ey = dy;
			}else {
				sy = 0;
				ey = dy + item.drawY;
			}
			
			//インセット範囲の取得
			int[] inset = getPoissonInset(oldX,oldY,newX,newY,Math.abs(inX) + 2,Math.abs(inY) + 2,sx,sy,ex - 1,ey -1);

			// An empty inset returns the layer's own image rather than a copy, and a zero-length
			// stroke returns null, so callers get three kinds of result.
			if(inset[3] - inset[2] <= 0) {
				return image;
			}
			if(inset[1] - inset[0] <= 0) {
				return image;
			}
			
			//マスクのカット
			if(MaskImage != null) Fs_Pixcels = maskCut(Fs_Pixcels,inset,dx,dy);
			

			//ソースは0
			double Fs_A[][] = new double[dx][dy];
			double Fs_R[][] = new double[dx][dy];
			double Fs_G[][] = new double[dx][dy];
			double Fs_B[][] = new double[dx][dy];
			double ΔFs_R[][] = new double[dx][dy];
			double ΔFs_G[][] = new double[dx][dy];
			double ΔFs_B[][] = new double[dx][dy];
			//下地は1
			double Ft_A[][] = new double[dx][dy];
			double Ft_R[][] = new double[dx][dy];
			double Ft_G[][] = new double[dx][dy];
			double Ft_B[][] = new double[dx][dy];
			//ソースの設定
			for(int y = inset[2];y <= inset[3];y ++) {
				for(int x = inset[0]; x <= inset[1];x ++) {
					int px;
					px = dx * y + x;
					int FsC = Fs_Pixcels[px];
					Fs_A[x][y] = getA(FsC);
					Fs_R[x][y] = getR(FsC);
					Fs_G[x][y] = getG(FsC);
					Fs_B[x][y] = getB(FsC);
					
					int FtC = Ft_Pixcels[px];
					Ft_A[x][y] = getA(FtC);
					Ft_R[x][y] = getR(FtC);
					Ft_G[x][y] = getG(FtC);
					Ft_B[x][y] = getB(FtC);

				}
			}
			//右辺の取得
			for(int y = inset[2];y <= inset[3];y ++) {
				for(int x = inset[0]; x <= inset[1];x ++) {
					// The guidance term is built only where all four neighbours have nonzero
					// source alpha; everywhere else ΔFs stays 0.
					boolean chack = true;
					for(int i = 0;i < 4;i ++) {
						int nx = x + iDx4[i];
						int ny = y + iDy4[i];
						nx = rivisonXY(nx,dx);
						ny = rivisonXY(ny,dy);
						if(Fs_A[nx][ny] == 0) {
							chack = false;
							break;
						}
					}
					
					if(chack) {
						// Mode 0 uses the source Laplacian scaled by bOp, and mode 1 adds the
						// background Laplacian to it. Mode 2 takes, per neighbour and channel,
						// whichever difference is larger in magnitude. Any other mode leaves ΔFs
						// at 0, so the solve only smooths the background.
						if(mode == 0) {
							for(int i = 0;i < 4;i ++) {
								
								int nx = x + iDx4[i];
								int ny = y + iDy4[i];
								nx = rivisonXY(nx,dx);
								ny = rivisonXY(ny,dy);
								
								ΔFs_R[x][y] += ((Fs_R[nx][ny] - Fs_R[x][y]) * bOp);
								ΔFs_G[x][y] += ((Fs_G[nx][ny] - Fs_G[x][y]) * bOp);
								ΔFs_B[x][y] += ((Fs_B[nx][ny] - Fs_B[x][y]) * bOp);
							}
						
						}else if(mode == 1) {
							for(int i = 0;i < 4;i ++) {
								
								int nx = x + iDx4[i];
								int ny = y + iDy4[i];
								nx = rivisonXY(nx,dx);
								ny = rivisonXY(ny,dy);
								ΔFs_R[x][y] += (bOp * (Fs_R[nx][ny] - Fs_R[x][y])) + (Ft_R[nx][ny] - Ft_R[x][y]);
								ΔFs_G[x][y] += (bOp * (Fs_G[nx][ny] - Fs_G[x][y])) + (Ft_G[nx][ny] - Ft_G[x][y]);
								ΔFs_B[x][y] += (bOp * (Fs_B[nx][ny] - Fs_B[x][y])) + (Ft_B[nx][ny] - Ft_B[x][y]);
							}

							
						}else if(mode == 2){
							for(int i = 0;i < 4;i ++) {
								
								int nx = x + iDx4[i];
								int ny = y + iDy4[i];
								nx = rivisonXY(nx,dx);
								ny = rivisonXY(ny,dy);
								
								if(Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) > 
										Math.abs(Ft_R[nx][ny] - Ft_R[x][y])) {
									ΔFs_R[x][y] += ((Fs_R[nx][ny] - Fs_R[x][y]) * bOp);
								}else {
									ΔFs_R[x][y] += ((Ft_R[nx][ny] - Ft_R[x][y]) * bOp);
								}
								if(Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) >
										Math.abs(Ft_G[nx][ny] - Ft_G[x][y])) {
									ΔFs_G[x][y] += ((Fs_G[nx][ny] - Fs_G[x][y]) * bOp);
								}else {
									ΔFs_G[x][y] += ((Ft_G[nx][ny] - Ft_G[x][y]) * bOp);
								}
								if(Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) >
										Math.abs(Ft_B[nx][ny] - Ft_B[x][y])) {
									ΔFs_B[x][y] += ((Fs_B[nx][ny] - Fs_B[x][y]) * bOp);
								}else {
									ΔFs_B[x][y] += ((Ft_B[nx][ny] - Ft_B[x][y]) * bOp);
								}
							}
						}
					}
				}
			}
			double error = 0;//エラーを入れる

			// This is the over-relaxation factor. Each update is (1 - Ω) * old + Ω * (sum of four
			// neighbours - ΔFs) / 4, which is a Gauss-Seidel step toward the discrete Poisson
			// equation, pushed 1.9 times as far.
			double Ω = 1.9;//1.0が基準
			double SOR = 1 - Ω;
			int count = 0;
			// The three channel loops share count, so maxTask is a cumulative budget. With maxTask
			// = 100, if red converges after 30 sweeps, green may run up to 170 sweeps and blue
			// gets whatever green leaves below 300.
			while(count < maxTask) {
				error = 0;

					// The outer row and column of the inset are never updated. This keeps x ± 1
					// and y ± 1 inside the loaded range, and the border keeps its background
					// values as the fixed boundary. Pixels with zero alpha in the source or the
					// background are also held fixed.
					for(int y = inset[2] + 1;y <= inset[3] - 1;y ++) {
						for(int x = inset[0] + 1; x <= inset[1] - 1;x ++) {
							if(Fs_A[x][y] == 0 || Ft_A[x][y] == 0) continue;
							else {
								double previou = Ft_R[x][y];
								Ft_R[x][y] = (SOR * Ft_R[x][y]) +							
										(Ω * 0.25 * (Ft_R[x + 1][y] + Ft_R[x][y + 1]
											+ Ft_R[x - 1][y] + Ft_R[x][y - 1] - ΔFs_R[x][y]));
							
								if(error < Math.abs(Ft_R[x][y] - previou)) {
									error = Math.abs(Ft_R[x][y] - previou);
								}
							}
						}
					}
					count ++;
					// Stops once no pixel in this channel changed by 0.01 or more during a sweep.
					if(error < 0.01) break;
			}
			while(count < maxTask * 2) {
				error = 0;

					for(int y = inset[2] + 1;y <= inset[3] - 1;y ++) {
						for(int x = inset[0] + 1; x <= inset[1] - 1;x ++) {
							if(Fs_A[x][y] == 0 || Ft_A[x][y] == 0) continue;
							else {
								double previou = Ft_G[x][y];
								Ft_G[x][y] = (SOR * Ft_G[x][y]) +							
										(Ω * 0.25 * (Ft_G[x + 1][y] + Ft_G[x][y + 1]
											+ Ft_G[x - 1][y] + Ft_G[x][y - 1] - ΔFs_G[x][y]));
								if(error < Math.abs(Ft_G[x][y] - previou)) {
									error = Math.abs(Ft_G[x][y] - previou);
								}
							}
						}
					}
					count ++;
					if(error < 0.01) break;
			}
			
			while(count < maxTask * 3) {
				error = 0;

					for(int y = inset[2] + 1;y <= inset[3] - 1;y ++) {
						for(int x = inset[0] + 1; x <= inset[1] - 1;x ++) {
							if(Fs_A[x][y] == 0 || Ft_A[x][y] == 0) continue;
							else{
								double previou = Ft_B[x][y];
								Ft_B[x][y] = (SOR * Ft_B[x][y]) +
										(Ω * 0.25 * (Ft_B[x + 1][y] + Ft_B[x][y + 1]
											+ Ft_B[x - 1][y] + Ft_B[x][y - 1] - ΔFs_B[x][y]));
								if(error < Math.abs(Ft_B[x][y] - previou)) {
									error = Math.abs(Ft_B[x][y] - previou);
								}
							}
						}
					}
					count ++;
					if(error < 0.01) break;
			}
			
			//描画
			for(int y = inset[2];y <= inset[3];y ++) {
				for(int x = inset[0]; x <= inset[1];x ++) {
					int A,R,G,B;
					// Alpha comes from the drawn texture, while colour comes from the solved
					// background values.
					A = (int)Fs_A[x][y];
					R = (int)Ft_R[x][y];
					G = (int)Ft_G[x][y];
					B = (int)Ft_B[x][y];

					R = rivisonARGB(R);
					G = rivisonARGB(G);
					B = rivisonARGB(B);
					Fs_Pixcels[dx * y + x] = setARGB(A,R,G,B);
				}
			}
			// The negative offset converts the canvas-space result back into layer coordinates.
			g.drawImage(drawImage2, -item.drawX, -item.drawY,null);
			g.dispose();
				
			return returnImage;
		}
		return null;
	}
	
	public static void autoMask(int sx,int sy,BufferedImage image,int sColor,
			int Rrg,int Grg,int Brg,int selection, boolean contiguous) {
		int dx = image.getWidth(),x;
		int dy = image.getHeight(),y;
		//画像のピクセル情報の取得
		DataBufferInt DataBuf = (DataBufferInt) image.getRaster().getDataBuffer();
		int pixcels[] = DataBuf.getData();
		int iC,R,G,B,px;
		
		//マスクイメージの作成
		if(selection == 0 || MaskImage == null || (
				dx != MaskImage.getWidth() || dy != MaskImage.getHeight())) {
			MaskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		}
		
		//マスクデータの取得
		DataBufferInt maskDataBuf = (DataBufferInt)MaskImage.getRaster().getDataBuffer();
		int maskPixcels[] = maskDataBuf.getData();
		
		//初期値を穴あけ
		if(!contiguous) {//飛び地である
			for(y = 0;y < dy;y ++) {
				for(x = 0;x < dx;x ++) {
					px = dx * y + x;
					iC = pixcels[px];
					R = getR(iC);
					G = getG(iC);
					B = getB(iC);					
					
					if(!contiguousRGB(sColor,R,G,B,Rrg,Grg,Brg)) maskPixcels[px] = setARGB(255,0,0,0);
					else continue;
				}
			}
			
		}else {//飛び地無し
			// On an existing mask this first clears the marked region connected to the seed, so
			// the fill below can spread through it again. On a fresh all-zero mask it returns at
			// once.
			fillMask(sx,sy,maskPixcels,dx,dy);//再帰的マスク
			fillRectRGB(sx,sy,pixcels,maskPixcels,getR(sColor),getG(sColor),getB(sColor),
						Rrg, Grg, Brg,dx,dy);
			
		}
	}
	//HSV色調バージョン 判定も含める
	public static void autoMask(int sx,int sy,BufferedImage image,int sColor,
			int Hrg,double Srg,double Vrg,int selection, boolean contiguous) {
		int dx = image.getWidth(),x;
		int dy = image.getHeight(),y;
		//画像のピクセル情報の取得
		DataBufferInt DataBuf = (DataBufferInt) image.getRaster().getDataBuffer();
		int pixcels[] = DataBuf.getData();
		int iC,R,G,B,px;
		double bMax,bMin,bH,bS,bV,r,g,b;
		
		//マスクイメージの作成
		if(selection == 0 || MaskImage == null || (
				dx != MaskImage.getWidth() || dy != MaskImage.getHeight())) {
			
			MaskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
		}
		
		//マスクデータの取得
		DataBufferInt maskDataBuf = (DataBufferInt) MaskImage.getRaster().getDataBuffer();
		int maskPixcels[] = maskDataBuf.getData();
		
		//画像のピクセル値のなかで条件に当てはまらなければ不透明値をかける
		if(!contiguous) {
			
			for(y = 0;y < dy;y ++) {
				for(x = 0;x < dx;x ++) {
					px = dx * y + x;
					iC = pixcels[px];
					R = getR(iC);
					G = getG(iC);
					B = getB(iC);
					
					
					if(!contiguousHSV(sColor,R,G,B,Hrg,Srg,Vrg))
					{
						maskPixcels[px] = setARGB(255,0,0,0);
					} 
				}
			}
			
		}else {
			//飛び地無し
			fillMask(sx,sy,maskPixcels,dx,dy);
			r = getR(sColor);
			g = getG(sColor);
			b = getB(sColor);
			
			// The seed colour's HSV is computed once here. getH takes bS, so getS must run first.
			bMax = Math.max(r,Math.max(g,b));
			bMin = Math.min(r,Math.min(g,b));
			bV = getV(bMax);
			bS = getS(bMax,bMin);
			bH = getH(r,g,b,bMax,bMin,bS);
			
			fillRectHSV2(sx,sy,pixcels,maskPixcels,bH,bS,bV,Hrg,Srg,Vrg,dx,dy);
		}
	}
	//指定位置から連続するマスク済み画素を再帰的に0へ戻す
	private static void fillMask(int x,int y,int[] maskPixels,int dx,int dy) {
		int leftX,rightX,i;
		boolean con;
		
		//マスク済みの場合処理を行わない
		if(maskPixels[dx * y + x] == 0) {
			return;
		}
		maskPixels[dx * y + x] = 0;
		
		//左側
		leftX = 1;
		if(x != 0) {
			while(x - leftX >= 0 && maskPixels[dx * y + x - leftX] != 0) {
				maskPixels[dx * y + x - leftX] = 0;
				leftX ++;
			}
		}
		// leftX and rightX now count the extra pixels cleared on each side, so the run covers x -
		// leftX to x + rightX.
		leftX --;
		
		//右側
		rightX = 1;
		if(x != dx - 1) {
			while(x + rightX < dx && maskPixels[dx * y + x + rightX] != 0) {
				maskPixels[dx * y + x + rightX] = 0;
				rightX ++;
			}
		}
		rightX --;
		
		//下方向
		if(y != dy - 1) {
			// A run wider than one pixel is scanned pairwise for segment ends (i nonzero, i+1
			// zero) and segment starts (i zero, i+1 nonzero) in the next row, and each one seeds a
			// recursive call. If no end was found, the last pair's left pixel is seeded as well,
			// which covers a segment spanning the whole run. Repeated seeds return at once because
			// the pixel is already 0.
			if(leftX != 0 || rightX != 0) {
				con = false;
				for(i = x - leftX;i < x + rightX;i ++) {

					if(maskPixels[dx * (y + 1) + i] != 0 && maskPixels[dx * (y + 1) + i + 1] == 0) {
						fillMask(i,y + 1,maskPixels,dx,dy);
						con = true;
					}else if(maskPixels[dx * (y + 1) + i] == 0 &&
								maskPixels[dx * (y + 1) + i + 1] != 0) {
						fillMask(i + 1,y + 1,maskPixels,dx,dy);
					}
					if(!con && i == x + rightX - 1 && maskPixels[dx * (y + 1) + i] != 0) {
						
						fillMask(i,y + 1,maskPixels,dx,dy);
					}
				}
			}else {
				if(maskPixels[dx * (y + 1) + x] != 0) {

					
					fillMask(x,y + 1,maskPixels,dx,dy);
				}
			}
		}
		
		//上方向
		if(y != 0) {
			if(leftX != 0 || rightX != 0) {
				con = false;
				for(i = x - leftX;i < x + rightX;i ++) {
					if(dx * (y - 1) + i < 0) {
						continue;
					}
					
					if(maskPixels[dx * (y - 1) + i] != 0 && maskPixels[dx * (y - 1) + i + 1] == 0) {
						fillMask(i,y - 1,maskPixels,dx,dy);
						con = true;
					}else if(maskPixels[dx * (y - 1) + i] == 0 &&
									maskPixels[dx * (y - 1) + i + 1] != 0) {
						fillMask(i + 1,y - 1,maskPixels,dx,dy);
					}
					if(!con && i == x + rightX - 1 && maskPixels[dx * (y - 1) + i] != 0 ) {
						
						fillMask(i,y - 1,maskPixels,dx,dy);
					}
				}
			}else {
				if(maskPixels[dx * (y - 1) + x] != 0) {

					fillMask(x,y - 1,maskPixels,dx,dy);
				}
			}
		}
	}
	
	//RGB範囲による塗りつぶしでマスクを作る
	private static void fillRectRGB(int x,int y,int[] pixels,int[] maskPixels,
							int R,int G,int B,int Rrange,int Grange,int Brange,int dx,int dy) {
		int leftX,rightX,i;
		boolean con;
		//マスク済みの場合処理を行わない

		if(getA(maskPixels[dx * y + x]) == 255) {

			return;
		}
		
		maskPixels[dx * y + x] = setARGB(255,0,0,0);
		

		//左側
		leftX = 1;
		if(x != 0) {
			// The fill spreads over pixels for which contiguousRGB is false, the same pixels that
			// the non-contiguous branch of autoMask marks.
			while(x - leftX > -1 && !contiguousRGB(pixels[dx * y + x - leftX],
					R,G,B,Rrange, Grange, Brange)
					) {
				
				maskPixels[dx * y + x - leftX] = setARGB(255,0,0,0);
				leftX ++;
			}
		}
		leftX --;

		
		//右側
		rightX = 1;
		if(x != dx - 1) {
			while(x + rightX < dx && !contiguousRGB(pixels[dx * y + x + rightX],
					R,G,B,Rrange, Grange, Brange)) {
				
				maskPixels[dx * y + x + rightX] = setARGB(255,0,0,0);
				rightX ++;
			}
		}
		rightX --;

		
		//下方向
		if(y != dy - 1) {
			if(leftX != 0 || rightX != 0) {
				con = false;
				for(i = x - leftX;i < x + rightX;i ++) {
					//塗りつぶし済みチェック
					
					if(maskPixels[dx * (y + 1) + i] == 0) {
						

						if(!contiguousRGB(pixels[dx * (y + 1) + i],R,G,B,Rrange, Grange, Brange)
								&&
								contiguousRGB(pixels[dx * (y + 1) + i + 1],
										R,G,B,Rrange, Grange, Brange)) {

							
							fillRectRGB(i,y + 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);

							
							con = true;
						}else if(contiguousRGB(pixels[dx * (y + 1) + i],R,G,B,Rrange, Grange, Brange)
								&&
								!contiguousRGB(pixels[dx * (y + 1) + i + 1],
										R,G,B,Rrange, Grange, Brange)) {

							fillRectRGB(i + 1,y + 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);

						}
						if(!con && i == x + rightX - 1) {
							
							if(!contiguousRGB(pixels[dx * (y + 1) + i],R,G,B,Rrange, Grange, Brange)) {

								fillRectRGB(i,y + 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
							}
						}
					}
				}
			}else {
				//塗りつぶし済みチェック
				if(!contiguousRGB(pixels[dx * (y + 1) + x],R,G,B,Rrange, Grange, Brange) &&
						maskPixels[dx * (y + 1) + x] == 0) {

					fillRectRGB(x,y + 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
				}
			}
		}
		
		//上方向
		if(y != 0) {
			if(leftX != 0 || rightX != 0) {
				con = false;
				for(i = x - leftX;i < x + rightX;i ++) {
					if(dx * (y - 1) + i >= 0) {
						if(maskPixels[dx * (y - 1) + i] == 0) {

							//排他的論理和譲歩
							if(!contiguousRGB(pixels[dx * (y - 1) + i],R,G,B,Rrange, Grange, Brange) &&
									contiguousRGB(pixels[dx * (y - 1) + i + 1],R,G,B,Rrange, Grange, Brange)) {

								fillRectRGB(i,y - 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
								
								con = true;
							}else if(contiguousRGB(pixels[dx * (y - 1) + i],R,G,B,Rrange, Grange, Brange) &&
									!contiguousRGB(pixels[dx * (y - 1) + i + 1],R,G,B,Rrange, Grange, Brange)) {
	
								fillRectRGB(i + 1,y - 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
								
							}
							if(!con && i == x + rightX - 1) {
								
								if(!contiguousRGB(pixels[dx * (y - 1) + i],R,G,B,Rrange, Grange, Brange)) {
									
									fillRectRGB(i,y - 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
								}
							}
						}
					}
				}
			}else {
				//すでに塗られているなら除外
				if(!contiguousRGB(pixels[dx * (y - 1) + x],R,G,B,Rrange, Grange, Brange) &&
						maskPixels[dx * (y - 1) + x] == 0) {
					 
					fillRectRGB(x,y - 1,pixels,maskPixels,R,G,B,Rrange, Grange, Brange,dx,dy);
				}
			}
		}
	}
}
