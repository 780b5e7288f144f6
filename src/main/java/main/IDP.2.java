package main;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;
import window.layer.LayerItem;

/**
 * Image filters that all follow the same pattern: copy the source into a TYPE_INT_ARGB image, read
 * its pixels as one int per pixel at index dx*y+x, and write the results to a second buffer so
 * that every output pixel is computed from unmodified input.
 */
public class IDP {
	/**
	 * Shared by every filter. When null, every pixel is processed. When set, only pixels where its
	 * alpha is non-zero are processed, after it is shifted by the layer's drawX/drawY.
	 */
	private static BufferedImage MaskImage = null;	
	/**
	 * Neighbour offsets for the 3x3 kernels. filter[i] weights the pixel at (iDx9[i], iDy9[i]), so
	 * both tables must list offsets in the same order the kernels are written. They must be
	 * assigned before any 3x3 filter runs.
	 */
	static int[] iDx9;
	static int[] iDy9;
	/**
	 * Five-point offsets. Entry i pairs with filter[i] in sharpen4dir, so the +5 weight must line
	 * up with the (0,0) offset.
	 */
	static int[] iDx5;
	static int[] iDy5;

	/**バイラテラル フィルタ
	 * @param images		元イメージ
	 * @param limage		マスク位置の基準になるレイヤー
	 * @param radius		フィルタ半径
	 * @param σ1			波形の(広がり)
	 * @param σ2			波形の(尖り)
	 * @param roop			繰り返す回数
	 * @param bimage		ループ間の結果イメージ
	 * @param wh			処理範囲 {x開始, x終了, y開始, y終了}
	 * @return フィルタ処理されたイメージ
	 * */
		public static BufferedImage bilateral(BufferedImage images,LayerItem limage,int radius,double σ1,double σ2,int roop,
			BufferedImage bimage[],int wh[]){
			// Window width. For example, radius 2 gives 5, which means 25 samples per pixel.
			int river = radius*2+1;//考慮、注目された交差にぴったりの範囲
			// Indexed as ND[rx+radius][ry+radius]. The value depends only on nx²+ny², so the
			// swapped [x][y] order gives the same result.
			double ND[][] = new double[river][river];						//距離による重みの指数	D = (nx^2+ny^2)/(2σ1^2)
			// σ1 and σ2 must be non-zero. Otherwise these divisors are 0, and the exponents become
			// Infinity or NaN.
			double P2σ1 = 2*σ1*σ1;
			double P2σ2 = 2*σ2*σ2;
			for(int y=0;y<river;y++){
				for(int x=0;x<river;x++){
					double nx = (x-radius);
					double ny = (y-radius);
					ND[x][y] = (nx*nx+ny*ny)/P2σ1;
				}
			}
			int dx = images.getWidth(null);
			int dy = images.getHeight(null);
			BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);			//処理するイメージ
			Graphics g = Image.getGraphics();
			
			// With no cached first pass, start from the source image. Otherwise Image starts
			// transparent and is filled from the cache inside the loop.
			if(bimage[0]==null){
				g.drawImage(images,0,0, null);
			}
			
			DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();			//処理用配列
			
			BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//最後のレイヤーに渡すイメージ
			DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();	//レイヤーへ渡す配列

			int[] maskPixcels = null;										//参照用マスク画像ピクセル
			if(MaskImage!=null){
				BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
				Graphics mask_g = maskImage.getGraphics();
				// Shifting by -drawX/-drawY makes mask pixel (0,0) line up with layer pixel (0,0).
				// Parts of the layer the mask does not cover stay at alpha 0 and are skipped.
				mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
				DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
				maskPixcels = mask_DataBuf.getData();
				mask_g.dispose();
			}

			int[] destPixels = DataBuf.getData();							//処理用配列
			int[] returnPixels = returnDataBuf.getData();					//レイヤーへ渡す配列

			// The cached passes in bimage must form a prefix. Only the last cached one is loaded,
			// and the passes after it are computed from it. The else-if reads bimage[r+1], so
			// bimage needs at least roop+1 slots once bimage[roop-1] is filled.
			for(int r=0;r<roop;r++){
				if(bimage[r]==null){
					// Only x in [wh[0], wh[1]) and y in [wh[2], wh[3]) are filtered. These bounds
					// must lie inside the image.
					for(int y=wh[2];y<wh[3];y++){
						for(int x=wh[0];x<wh[1];x++){
							// The || stops before maskPixcels is read, so the null array is never
							// touched when there is no mask.
							if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき

								int iC = destPixels[dx*y+x];
								int focusA = getA(iC);
								int focusR = getR(iC);
								int focusG = getG(iC);
								int focusB = getB(iC);

								double Rsum = 0;
								double Gsum = 0;
								double Bsum = 0;
								double expRsum = 0;
								double expGsum = 0;
								double expBsum = 0;
								for(int ry=-radius;ry<=radius;ry++){
									for(int rx=-radius;rx<=radius;rx++){
										// rivisonXY must return indices inside 0..dx-1 and
										// 0..dy-1, or the array read below goes out of bounds.
										int nx = rivisonXY(x+rx,dx);
										int ny = rivisonXY(y+ry,dy);

										int nC = destPixels[dx*ny+nx];
										int nR = getR(nC);
										int nG = getG(nC);
										int nB = getB(nC);

										// The weight is exp(-(distance term × colour term)). At
										// the centre pixel ND is 0, so its weight is 1. That keeps
										// each expSum at least 1, so the divisions that follow
										// never divide by zero.
										double expR = ND[rx+radius][ry+radius]*( ((focusR-nR)*(focusR-nR)) / P2σ2);
										double expG = ND[rx+radius][ry+radius]*( ((focusG-nG)*(focusG-nG)) / P2σ2);
										double expB = ND[rx+radius][ry+radius]*( ((focusB-nB)*(focusB-nB)) / P2σ2);

										Rsum += nR / Math.exp(expR);
										Gsum += nG / Math.exp(expG);
										Bsum += nB / Math.exp(expB);
										expRsum +=  1 / Math.exp(expR);
										expGsum +=  1 / Math.exp(expG);
										expBsum +=  1 / Math.exp(expB);
									}
								}
								Rsum /= expRsum;
								Gsum /= expGsum;
								Bsum /= expBsum;
								// Pixels outside wh or the mask are not written. They keep the
								// previous pass's value in returnImage, which is 0 on the first
								// pass.
								returnPixels[dx*y+x] = setARGB( focusA,(int)Rsum,(int)Gsum,(int)Bsum);

							}
						}
					}
					bimage[r] = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
					// returnImage must be drawn before the snapshot so that bimage[r] holds this
					// pass's result. With the default source-over rule, pixels still 0 in
					// returnPixels leave Image unchanged.
					g.drawImage(returnImage,0,0,null);
					Graphics rg = bimage[r].getGraphics();
					rg.drawImage(Image,0,0, null);
					rg.dispose();
				}else if(bimage[r+1]==null){
					g.drawImage(bimage[r],0,0,null);
				}
			}
			g.dispose();
			// Returns Image, which holds every pass merged over its start, not returnImage.
			return Image;
		}

		
		
		
	/**平均ブラー
	 * @param image	元の画像
	 * @param limage	マスク位置の基準になるレイヤー
	 * @param radius	フィルタの半径
	 * @return ブラーの処理されたイメージ
	 */
	public static BufferedImage blur(BufferedImage image,LayerItem limage,int radius){
		int river = radius*2+1;
		// Sample count. For example, radius 1 gives 3×3 = 9.
		int radius2 = river*river;
		
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);		//処理するイメージ
		Graphics g = Image.getGraphics();
		// Drawing into a TYPE_INT_ARGB image is what makes the DataBufferInt cast and the dx*y+x
		// layout hold, whatever type the source is.
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();			//処理用配列

		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//最後のレイヤーに渡すイメージ
		DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();	//レイヤーへ渡す配列

		int[] maskPixcels = null;										//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}

		int[] destPixels = DataBuf.getData();				//処理用配列
		int[] returnPixels = returnDataBuf.getData();		//レイヤーへ渡す配列

		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
				int A = getA(destPixels[dx*y+x]);
				int R = 0;
				int G = 0;
				int B = 0;
				for(int ry=-radius;ry<=radius;ry++){
					for(int rx=-radius;rx<=radius;rx++){
						int nx = rivisonXY(x+rx,dx);
						int ny = rivisonXY(y+ry,dy);
						int iC = destPixels[dx*ny+nx];

						R+=getR(iC);
						G+=getG(iC);
						B+=getB(iC);
					}
				}
				// Integer division truncates. For example, a red sum of 2000 over 9 samples gives
				// 222. Alpha is kept from the centre pixel.
				returnPixels[dx*y+x] = setARGB( A, R/radius2, G/radius2, B/radius2 );
				}else{
					returnPixels[dx*y+x] = destPixels[dx*y+x];
				}
			}
		}
		g.dispose();
		return returnImage;
	}



	/**メディアンフィルタ
	 * @param image	元の画像
	 * @param limage	マスク位置の基準になるレイヤー
	 * @param radius	フィルタの半径
	 * @return メディアンフィルタに処理されたイメージ
	 */
	public static BufferedImage median(BufferedImage image,LayerItem limage,int radius){
		int river = radius*2+1;
		int radius2 = river*river;
		// radius2 is always odd, so this is the exact middle. For example, 9 samples give index 4.
		int median=radius2/2;//中央値のindexを求める
		
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);		//処理するイメージ
		Graphics g = Image.getGraphics();
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();			//処理用配列

		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//最後のレイヤーに渡すイメージ
		DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();	//レイヤーへ渡す配列

		int[] maskPixcels = null;										//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}

		int[] destPixels = DataBuf.getData();				//処理用配列
		int[] returnPixels = returnDataBuf.getData();		//レイヤーへ渡す配列

		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
					int A[] = new int[radius2];
					int R[] = new int[radius2];
					int G[] = new int[radius2];
					int B[] = new int[radius2];
					int px = 0;
					for(int ry=-radius;ry<=radius;ry++){
						for(int rx=-radius;rx<=radius;rx++){
							int nx = rivisonXY(x+rx,dx);
							int ny = rivisonXY(y+ry,dy);
							int iC = destPixels[dx*ny+nx];

							A[px] = getA(iC);
							R[px] = getR(iC);
							G[px] = getG(iC);
							B[px] = getB(iC);

							px++;
						}
					}
					// Each channel is sorted on its own, so the result can combine channels from
					// different neighbours.
					Arrays.sort(A);
					Arrays.sort(R);
					Arrays.sort(G);
					Arrays.sort(B);
					returnPixels[dx*y+x] = setARGB( A[median], R[median], G[median], B[median] );
				}else{
					returnPixels[dx*y+x] = destPixels[dx*y+x];
				}
			}
		}
		g.dispose();
		return returnImage;
	}



	/**モノクロ処理
	 * @param limage		画像が含まれたレイヤー
	 * @return 白黒処理された画像
	 */
	public static Image monocro(LayerItem limage){
		BufferedImage image = limage.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//最後のレイヤーに渡すイメージ
		Graphics g = returnImage.getGraphics();
		// The filter is edited in place because each output pixel depends only on its own input.
		// Masked-out pixels keep the copied source values.
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();			//処理用配列
		int[] maskPixcels = null;										//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int[] destPixels = DataBuf.getData();				//処理用配列

		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
					int iC = destPixels[dx*y+x];
					int A = getA(iC);
					double R = getR(iC);
					double G = getG(iC);
					double B = getB(iC);
					// The weights sum to 1, and the result is truncated. For example, (255,0,0)
					// gives 76.245, which becomes 76.
					int Y = (int)(0.299*R+0.587*G+0.114*B);	//輝度
					destPixels[dx*y+x] = setARGB(A,Y,Y,Y);
				}
			}
		}
		g.dispose();
		return returnImage;
	}

	
	
	
	/** ソーベルX フィルタ
	 * @param limage		画像が含まれたレイヤー
	 * @return BufferedImage
	 */
		public static BufferedImage sobel_X(LayerItem limage){
			BufferedImage image = limage.getImage();
			int dx = image.getWidth(null);
			int dy = image.getHeight(null);
			BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//処理イメージ
			Graphics g = Image.getGraphics();
			g.drawImage(image,0,0, null);
			DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();//処理配列
			BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//返すイメージ
			DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();//返す配列
			int[] maskPixcels = null;	//参照用マスク画像ピクセル
			if(MaskImage!=null){
				BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
				Graphics mask_g = maskImage.getGraphics();
				mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
				DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
				maskPixcels = mask_DataBuf.getData();
				mask_g.dispose();
			}
			int[] destPixels = DataBuf.getData();//処理配列
			int[] returnPixels = returnDataBuf.getData();//レイヤーへ渡す配列
			// With channels in 0..255, a sum ranges from -1020 to +1020, so it goes through
			// rivisonARGB before packing.
			int[] filter = { -1,0,+1,
							 -2,0,+2,
							 -1,0,+1 };
			
			for(int y=0;y<dy;y++){
				for(int x=0;x<dx;x++){
					if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
						int A = 0;
						int Rsum = 0;
						int Gsum = 0;
						int Bsum = 0;
						for(int i=0;i<9;i++){
							int nx = x+iDx9[i];
							int ny = y+iDy9[i];
							nx = rivisonXY(nx,dx);
							ny = rivisonXY(ny,dy);
							
							int iC = destPixels[dx*ny+nx];
							A = getA(iC);
							
							Rsum+=getR(iC)*filter[i];
							Gsum+=getG(iC)*filter[i];
							Bsum+=getB(iC)*filter[i];
						}
						Rsum = rivisonARGB(Rsum);
						Gsum = rivisonARGB(Gsum);
						Bsum = rivisonARGB(Bsum);
						returnPixels[dx*y+x] = setARGB( A, Rsum,Gsum,Bsum);
					}else{
						returnPixels[dx*y+x] = destPixels[dx*y+x];//マスク外の設定
					}
				}
			}
			g.dispose();//Graphcisを消す
			return returnImage;
		}
				
	
	
	/** ソーベルY フィルタ
	 * @param limage		画像が含まれたレイヤー
	 * @return BufferedImage
	 */
		public static BufferedImage sobel_Y(LayerItem limage){
			BufferedImage image = limage.getImage();
			int dx = image.getWidth(null);
			int dy = image.getHeight(null);
			BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//処理イメージ
			Graphics g = Image.getGraphics();
			g.drawImage(image,0,0, null);
			DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();//処理配列
			BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//返すイメージ
			DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();//返す配列
			int[] maskPixcels = null;		//参照用マスク画像ピクセル
			if(MaskImage!=null){
				BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
				Graphics mask_g = maskImage.getGraphics();
				mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
				DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
				maskPixcels = mask_DataBuf.getData();
				mask_g.dispose();
			}
			int[] destPixels = DataBuf.getData();//処理配列
			int[] returnPixels = returnDataBuf.getData();//レイヤーへ渡す配列
			// Same sum range as sobel_X, from -1020 to +1020.
			int[] filter ={ -1, -2, -1,
							 0,  0,  0,
							+1, +2, +1	};
			
			for(int y=0;y<dy;y++){
				for(int x=0;x<dx;x++){
					if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
						int A = 0;
						int Rsum = 0;
						int Gsum = 0;
						int Bsum = 0;
						for(int i=0;i<9;i++){
							int nx = x+iDx9[i];
							int ny = y+iDy9[i];
							nx = rivisonXY(nx,dx);
							ny = rivisonXY(ny,dy);
							
							int iC = destPixels[dx*ny+nx];
							A = getA(iC);
							
							Rsum+=getR(iC)*filter[i];
							Gsum+=getG(iC)*filter[i];
							Bsum+=getB(iC)*filter[i];
						}
						
						Rsum = rivisonARGB(Rsum);
						Gsum = rivisonARGB(Gsum);
						Bsum = rivisonARGB(Bsum);
						returnPixels[dx*y+x] = setARGB( A, Rsum,Gsum,Bsum);
					}else{
						returnPixels[dx*y+x] = destPixels[dx*y+x];//マスク外の設定
					}
				}
			}
			g.dispose();//Graphcisを消す
			return returnImage;
		}
				
	
	/**先鋭化フィルタ 4方向
	 * @param limage		画像が含まれたレイヤー
	 * @return フィルタ処理された画像
	 */
	public static Image sharpen4dir(LayerItem limage){
		BufferedImage image = limage.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//処理イメージ
		Graphics g = Image.getGraphics();
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();//処理配列
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//返すイメージ
		DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();//返す配列
		int[] maskPixcels = null;		//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int[] destPixels = DataBuf.getData();//処理配列
		int[] returnPixels = returnDataBuf.getData();//レイヤーへ渡す配列
		// With channels in 0..255, a sum ranges from -1020 to +1275. A flat area keeps its value
		// because the weights add up to 1.
		int[] filter ={ -1, -1, +5, -1, -1 };	//iDx5/iDy5 の5点に対応
		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
					int A = 0;
					int Rsum = 0;
					int Gsum = 0;
					int Bsum = 0;
					for(int i=0;i<5;i++){
						int nx = x+iDx5[i];
						int ny = y+iDy5[i];
						nx = rivisonXY(nx,dx);
						ny = rivisonXY(ny,dy);
						int iC = destPixels[dx*ny+nx];
						A = getA(iC);
						
						Rsum+=getR(iC)*filter[i];
						Gsum+=getG(iC)*filter[i];
						Bsum+=getB(iC)*filter[i];
					}
					Rsum = rivisonARGB(Rsum);
					Gsum = rivisonARGB(Gsum);
					Bsum = rivisonARGB(Bsum);
					returnPixels[dx*y+x] = setARGB( A, Rsum,Gsum,Bsum);
				}else{
					returnPixels[dx*y+x] = destPixels[dx*y+x];//マスク外の設定
				}
			}
		}
		g.dispose();//Graphcisを消す
		return returnImage;
	}

	/**先鋭化フィルタ 8方向
	 * @param limage		画像が含まれたレイヤー
	 * @return フィルタ処理された画像
	 */
	public static Image sharpen8dir(LayerItem limage){
		BufferedImage image = limage.getImage();
		int dx = image.getWidth(null);
		int dy = image.getHeight(null);
		BufferedImage Image = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//処理イメージ
		Graphics g = Image.getGraphics();
		g.drawImage(image,0,0, null);
		DataBufferInt DataBuf =  (DataBufferInt)Image.getRaster().getDataBuffer();//処理配列
		BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);//返すイメージ
		DataBufferInt returnDataBuf =  (DataBufferInt)returnImage.getRaster().getDataBuffer();//返す配列
		int[] maskPixcels = null;		//参照用マスク画像ピクセル
		if(MaskImage!=null){
			BufferedImage maskImage = new BufferedImage(dx,dy,BufferedImage.TYPE_INT_ARGB);//マスクイメージ
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage(MaskImage,-limage.drawX,-limage.drawY,null);
			DataBufferInt mask_DataBuf =  (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		int[] destPixels = DataBuf.getData();//処理配列
		int[] returnPixels = returnDataBuf.getData();//レイヤーへ渡す配列
		// With channels in 0..255, a sum ranges from -2040 to +2295. The weights add up to 1, so
		// flat areas are unchanged.
		int[] filter ={
				-1,-1,-1,
				-1,+9,-1,
				-1,-1,-1	};
		for(int y=0;y<dy;y++){
			for(int x=0;x<dx;x++){
				if( MaskImage==null || getA(maskPixcels[dx*y+x]) !=0 ){			//マスクがない、又はマスクが透明じゃないとき
					// Alpha comes from the centre pixel, not from the kernel sum.
					int A = getA(destPixels[dx*y+x]);
					int Rsum = 0;
					int Gsum = 0;
					int Bsum = 0;
					for(int i=0;i<9;i++){
						int nx = x+iDx9[i];
						int ny = y+iDy9[i];
						nx = rivisonXY(nx,dx);
						ny = rivisonXY(ny,dy);
						
						int iC = destPixels[dx*ny+nx];
						
						Rsum+=getR(iC)*filter[i];
						Gsum+=getG(iC)*filter[i];
						Bsum+=getB(iC)*filter[i];
					}
					Rsum = rivisonARGB(Rsum);
					Gsum = rivisonARGB(Gsum);
					Bsum = rivisonARGB(Bsum);
					returnPixels[dx*y+x] = setARGB( A, Rsum,Gsum,Bsum);
				}else{
					returnPixels[dx*y+x] = destPixels[dx*y+x];//マスク外の設定
				}
			}
		}
		g.dispose();//Graphcisを消す
		return returnImage;
	}

}
