package main;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import window.layer.LayerItem;

public class IDP {

	private static BufferedImage MaskImage = null;
	static int[] iDx4;
	static int[] iDy4;
	
	
	public static void texturePoisson_brush( LayerItem item , LayerItem BGitem , int mode , int threshold , int maxTask , boolean maskcut ) {
		//描画ソースのデータ取得---------------------------------------------------------------------------------------------------------------------
		BufferedImage image = item.getImage();
		int dx = image.getWidth();
		int dy = image.getHeight();
		
		//sourceImage を LayerImage と同サイズで書き直す
		BufferedImage returnImage = new BufferedImage( dx , dy , BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( item.getImage() , 0 , 0 , null );
		DataBufferInt Fs_DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int[] Fs_Pixcels = Fs_DataBuf.getData();
		g.dispose();
		
		//描画先画像の取得---------------------------------------------------------------------------------------------------------------------------
		BufferedImage BGImage = new BufferedImage( dx , dy , BufferedImage.TYPE_INT_ARGB );
		Graphics bg = BGImage.getGraphics();
		// The background is drawn shifted by the position difference so that its pixels share the
		// item's coordinates.
		bg.drawImage( BGitem.getImage() ,  BGitem.drawX - item.drawX , BGitem.drawY - item.drawY, null );
		DataBufferInt Ft_DataBuf = (DataBufferInt)BGImage.getRaster().getDataBuffer();
		int[] Ft_Pixcels = Ft_DataBuf.getData();
		bg.dispose();
		
		
		
		
		int[] mask_Pixcels = null;
		//マスク有効ON時マスク画像の取得-------------------------------------------------------------------------------
		if( MaskImage != null && maskcut ) {
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			// The mask is shifted by the item's position so that its pixels line up with px.
			mask_g.drawImage( MaskImage , - item.drawX , - item.drawY , null );

			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			mask_Pixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		
		//各種計算用ワークデータの用意--------------------------------------------------------------------------------
		double[][] Fs_A = new double[ dx ][ dy ];
		double[][] Fs_R = new double[ dx ][ dy ];
		double[][] Fs_G = new double[ dx ][ dy ];
		double[][] Fs_B = new double[ dx ][ dy ];
		double[][][] ΔFs_R = new double[ dx ][ dy ][ 3 ];
		double[][][] ΔFs_G = new double[ dx ][ dy ][ 3 ];
		double[][][] ΔFs_B = new double[ dx ][ dy ][ 3 ];

		double[][] Ft_A = new double[ dx ][ dy ];
		double[][][] Ft_R = new double[ dx ][ dy ][ 3 ];
		double[][][] Ft_G = new double[ dx ][ dy ][ 3 ] ;
		double[][][] Ft_B = new double[ dx ][ dy ][ 3 ] ;
		
		//PoissonBlend 計測範囲計算用変数--------------------------------------------------------------------------
		int[] inset = new int[4];//x_min, x_max, y_min, y_max
		// Min starts at the maximum and max at zero, so the first opaque pixel sets both. With no
		// opaque source pixel, min stays greater than max and every loop over inset runs zero
		// times.
		inset[0] = dx;
		inset[1] = 0;
		inset[2] = dy;
		inset[3] = 0;
		
		//データの取り出し----------------------------------------------------------------------------------------
		//LayerItem と Layer は必ずしも同じ位置関係じゃないから描画対象のばあいはこうやる
		int sx;
		int ex;
		// Only the part of the item that lines up with the layer is read. With drawX=10 and
		// dx=100, columns 0 to 89 are filled and the rest stay zero.
		if( item.drawX >= 0 ) {
			sx = 0;
			ex = dx - item.drawX;
		} else {
			sx = -item.drawX;
			ex = dx;
		}
		int sy;
		int ey;
		if( item.drawY >= 0 ) {
			sy = 0;
			ey = dy - item.drawY;;
		} else {
			sy = -item.drawY;
			ey = dy;
		}
		
		for( int y = sy ; y < ey ; y++ ) {
			for( int x = sx ; x < ex ; x++ ) {
				
				// The pixel buffers are row-major, while the work arrays below are indexed [x][y].
				int px = dx * y + x ;
				//ソースレイヤーのデータ取得----------------------------------
				int FsC = Fs_Pixcels[ px ];
				Fs_A[x][y] = getA( FsC );
				Fs_R[x][y] = getR( FsC );
				Fs_G[x][y] = getG( FsC );
				Fs_B[x][y] = getB( FsC );
				//Poisson計算範囲の決定---------------------------------------
				if( Fs_A[x][y] > 0 ) {
					if( inset[0] > x ) { inset[0] = x; }
					if( inset[1] < x ) { inset[1] = x; }
					if( inset[2] > y ) { inset[2] = y; }
					if( inset[3] < y ) { inset[3] = y; }
				}
				//描画先レイヤーのデータ取得----------------------------------
				int FtC = Ft_Pixcels[ px ];
				Ft_A[x][y] = getA( FtC );
				for( int i = 0 ; i < 2 ; i++ ) {
					//仮計測データをゼロに
					Ft_R[x][y][i] = 0;
					Ft_G[x][y][i] = 0;
					Ft_B[x][y][i] = 0;
				}
				//インデックス2には描画先の値を格納
				Ft_R[x][y][2] = getR( FtC );			
				Ft_G[x][y][2] = getG( FtC );			
				Ft_B[x][y][2] = getB( FtC );			
				
			}
		}
				
		
		for( int y = inset[2] ; y <= inset[3] ; y++ ) {		//LayerData にはオフセットは掛からない計算上の処理なので
			for( int x = inset[0] ; x <= inset[1] ; x++ ) {
				
				//近隣の全ピクセルにおけるアクティベート判定
				boolean chack = true;
				// iDx4 and iDy4 must hold at least four offsets before this runs. A pixel gets
				// gradients only when all four neighbours have non-zero source alpha; otherwise
				// its ΔFs stays zero.
				for( int i = 0 ; i < 4 ; i++ ) {
					int nx = rivisonXY( x + iDx4[i] , dx );
					int ny = rivisonXY( y + iDy4[i] , dy );
					if( Fs_A[nx][ny] == 0 ) {
						chack = false;
						break;
					}
				}
				
				if( chack ) {
					
					//各ソースレイヤー内部でのRGB勾配計算
					if( mode == 0 ) {
						for( int i = 0 ; i < 4 ; i++ ) {
							int nx = rivisonXY( x + iDx4[i] , dx );
							int ny = rivisonXY( y + iDy4[i] , dy );
							
							// Differences of at least threshold accumulate in slot 0 and smaller
							// ones in slot 1. Each slot is then solved as its own layer.
							if( Math.abs( Fs_R[nx][ny] - Fs_R[x][y] ) >= threshold ) {
								ΔFs_R[x][y][0] += Fs_R[nx][ny] - Fs_R[x][y];
							} else {
								ΔFs_R[x][y][1] += Fs_R[nx][ny] - Fs_R[x][y];
							}
							
							if( Math.abs( Fs_G[nx][ny] - Fs_G[x][y] ) >= threshold ) {
								ΔFs_G[x][y][0] += Fs_G[nx][ny] - Fs_G[x][y];
							} else {
								ΔFs_G[x][y][1] += Fs_G[nx][ny] - Fs_G[x][y];
							}
							
							if( Math.abs( Fs_B[nx][ny] - Fs_B[x][y] ) >= threshold ) {
								ΔFs_B[x][y][0] += Fs_B[nx][ny] - Fs_B[x][y];
							} else {
								ΔFs_B[x][y][1] += Fs_B[nx][ny] - Fs_B[x][y];
							}
						}
					} else
					if( mode == 1 ) {
						for( int i = 0 ; i < 4 ; i++ ) {
							int nx = rivisonXY( x + iDx4[i] , dx );
							int ny = rivisonXY( y + iDy4[i] , dy );
							// Mode 1 sums the source and background differences before the
							// threshold test.
							if( Math.abs( Fs_R[nx][ny] - Fs_R[x][y] + ( Ft_R[nx][ny][2] - Ft_R[x][y][2] ) ) >= threshold ) {
								ΔFs_R[x][y][0] += Fs_R[nx][ny] - Fs_R[x][y] +  ( Ft_R[nx][ny][2] - Ft_R[x][y][2] );
							} else {
								ΔFs_R[x][y][1] += Fs_R[nx][ny] - Fs_R[x][y] +  ( Ft_R[nx][ny][2] - Ft_R[x][y][2] );
							}
							
							if( Math.abs( Fs_G[nx][ny] - Fs_G[x][y] + ( Ft_G[nx][ny][2] - Ft_G[x][y][2] ) ) >= threshold ) {
								ΔFs_G[x][y][0] += Fs_G[nx][ny] - Fs_G[x][y] +  ( Ft_G[nx][ny][2] - Ft_G[x][y][2] );
							} else {
								ΔFs_G[x][y][1] += Fs_G[nx][ny] - Fs_G[x][y] +  ( Ft_G[nx][ny][2] - Ft_G[x][y][2] );
							}
							
							if( Math.abs( Fs_B[nx][ny] - Fs_B[x][y] +  ( Ft_B[nx][ny][2] - Ft_B[x][y][2] )) >= threshold ) {
								ΔFs_B[x][y][0] +=  Fs_B[nx][ny] - Fs_B[x][y] +  ( Ft_B[nx][ny][2] - Ft_B[x][y][2] );
							} else {
								ΔFs_B[x][y][1] +=  Fs_B[nx][ny] - Fs_B[x][y] +  ( Ft_B[nx][ny][2] - Ft_B[x][y][2] );
							}
						}
					} else
					if( mode == 2 ) {
						for( int i = 0 ; i < 4 ; i++ ) {
							int nx = rivisonXY( x + iDx4[i] , dx );
							int ny = rivisonXY( y + iDy4[i] , dy );
							for( int j = 0 ; j < 3 ; j++ ) {
							}
							
							
							// Mode 2 keeps whichever difference has the larger magnitude, and ties
							// go to the background. A mode other than 0, 1 or 2 leaves every
							// gradient at zero.
							if( Math.abs( Fs_R[nx][ny] - Fs_R[x][y] ) >  Math.abs( Ft_R[nx][ny][2] - Ft_R[x][y][2] ) ) {
								if( Math.abs( Fs_R[nx][ny] - Fs_R[x][y] ) >= threshold ) {
									ΔFs_R[x][y][0] += Fs_R[nx][ny] - Fs_R[x][y];
								} else {
									ΔFs_R[x][y][1] += Fs_R[nx][ny] - Fs_R[x][y];
								}
							} else {
								if( Math.abs( Ft_R[nx][ny][2] - Ft_R[x][y][2] ) >= threshold ) {
									ΔFs_R[x][y][0] += Ft_R[nx][ny][2] - Ft_R[x][y][2];
								} else {
									ΔFs_R[x][y][1] += Ft_R[nx][ny][2] - Ft_R[x][y][2];
								}	
							}

							
							if( Math.abs( Fs_G[nx][ny] - Fs_G[x][y] ) >  Math.abs( Ft_G[nx][ny][2] - Ft_G[x][y][2] ) ) {
								if( Math.abs( Fs_G[nx][ny] - Fs_G[x][y] ) >= threshold ) {
									ΔFs_G[x][y][0] += Fs_G[nx][ny] - Fs_G[x][y];
								} else {
									ΔFs_G[x][y][1] += Fs_G[nx][ny] - Fs_G[x][y];
								}
							} else {
								if( Math.abs( Ft_G[nx][ny][2] - Ft_G[x][y][2] ) >= threshold ) {
									ΔFs_G[x][y][0] += Ft_G[nx][ny][2] - Ft_G[x][y][2];
								} else {
									ΔFs_G[x][y][1] += Ft_G[nx][ny][2] - Ft_G[x][y][2];
								}	
							}
								
								
							if( Math.abs( Fs_B[nx][ny] - Fs_B[x][y] ) >  Math.abs( Ft_B[nx][ny][2] - Ft_B[x][y][2] ) ) {
								if( Math.abs( Fs_B[nx][ny] - Fs_B[x][y] ) >= threshold ) {
									ΔFs_B[x][y][0] += Fs_B[nx][ny] - Fs_B[x][y];
								} else {
									ΔFs_B[x][y][1] += Fs_B[nx][ny] - Fs_B[x][y];
								}
							} else {
								if( Math.abs( Ft_B[nx][ny][2] - Ft_B[x][y][2] ) >= threshold ) {
									ΔFs_B[x][y][0] += Ft_B[nx][ny][2] - Ft_B[x][y][2];
								} else {
									ΔFs_B[x][y][1] += Ft_B[nx][ny][2] - Ft_B[x][y][2];
								}	
							}



						}
					}
				}
			}
		}
		
		//--------------------------------------------
		//あらかじめ與えられた初期条件を使い理論解を求める
		//反復計算用------------------------------------
		double error = 0.0;
		// Ω between 1 and 2 over-relaxes. SOR is 1-Ω (here -0.9), so each update weights the old
		// value by -0.9 and the neighbour average by 1.9.
		double Ω = 1.9;
		double SOR = 1.0 - Ω;
		
		int count = 0;

		// Slot 2 of ΔFs is not written, so pass i=2 relaxes the background colour with no gradient
		// term.
		for( int i = 0 ; i < 3 ; i++ ) {
			// The pass count is shared by all nine passes and is never reset, so each pass may run
			// until count reaches maxTask times its pass number. An early break hands its unused
			// budget to the next pass. With maxTask=100, if pass 0 converges at count 30, pass 1
			// may run until count 200, so 170 sweeps.
			while( count < maxTask * ( i + 1 ) ) {
				error = 0;
				for( int y = inset[2] ; y <= inset[3] ; y++ ) {		//LayerData にはオフセットは掛からない計算上の処理なので
					for( int x = inset[0] ; x <= inset[1] ; x++ ) {
					
						//マスク領域の反映
						if( maskcut && MaskImage != null ) {
							// mask_Pixcels is non-null here because it was filled under the same
							// condition. A mask pixel with all bits zero pins slots 0 and 1 to
							// zero and slot 2 to the source colour, and is not relaxed.
							if( mask_Pixcels[ ( dx * y + x ) ] == 0x00000000 ) {
								//マスクによる模様あり領域で変化しない模様がある場合
								if( i < 2 ) {
									Ft_R[x][y][i] = 0.0;
								} else {
									//結果が格納されるレイヤーの模様をそのまま反映
									Ft_R[x][y][i] = Fs_R[x][y];
								}
								continue;
							}				
						}
						
						// Pixels with zero alpha in the source or background are not updated. They
						// keep their starting value and act as a fixed boundary for their
						// neighbours.
						if( Fs_A[x][y] == 0 ) { continue; }
						if( Ft_A[x][y] == 0 ) { continue; }

						double previou = Ft_R[x][y][i];

						// Neighbour indices go through rivisonXYinset against the inset bounds,
						// not the image size.
						int nx_p = rivisonXYinset( x + 1 , inset[0],  inset[1] );
						int nx_s = rivisonXYinset( x - 1 , inset[0],  inset[1] );
						int ny_p = rivisonXYinset( y + 1 , inset[2],  inset[3] );
						int ny_s = rivisonXYinset( y - 1 , inset[2],  inset[3] );
						// Five-point Gauss-Seidel step in place: the four neighbours minus the
						// summed gradient, divided by four. Neighbours already updated in this
						// sweep are read at their new values, so the sweep order affects the
						// result.
						Ft_R[x][y][i] = SOR * Ft_R[x][y][i] + Ω * 0.25 * ( Ft_R[nx_p][y][i] + Ft_R[x][ny_p][i] + Ft_R[nx_s][y][i] + Ft_R[x][ny_s][i] - ΔFs_R[x][y][i] );
						
						if( error < Math.abs( Ft_R[x][y][i] - previou ) ) {
							error = Math.abs( Ft_R[x][y][i] - previou );
						}
					}
				}
				count++;
				// A pass ends once the largest change in one full sweep drops below 0.01, or when
				// its share of count runs out.
				if( error < 0.01 ) { break; }
			}
		}

		for( int i = 0 ; i < 3 ; i++ ) {
			while( count < maxTask * ( i + 4 ) ) {
				error = 0;
				for( int y = inset[2] ; y <= inset[3] ; y++ ) {
					for( int x = inset[0] ; x <= inset[1] ; x++ ) {
						
						if( maskcut && MaskImage != null ) {
							if( mask_Pixcels[ ( dx * y + x ) ] == 0x00000000 ) {
								//マスクによる模様あり領域で変化しない模様がある場合
								if( i < 2 ) {
									Ft_G[x][y][i] = 0.0;
								} else {
									//結果が格納されるレイヤーの模様をそのまま反映
									Ft_G[x][y][i] = Fs_G[x][y];
								}
								continue;
							}				
						}
						
						if( Fs_A[x][y] == 0 ) { continue; }
						if( Ft_A[x][y] == 0 ) { continue; }

						double previou = Ft_G[x][y][i];

						int nx_p = rivisonXYinset( x + 1 , inset[0],  inset[1] );
						int nx_s = rivisonXYinset( x - 1 , inset[0],  inset[1] );
						int ny_p = rivisonXYinset( y + 1 , inset[2],  inset[3] );
						int ny_s = rivisonXYinset( y - 1 , inset[2],  inset[3] );
						Ft_G[x][y][i] = SOR * Ft_G[x][y][i] + Ω * 0.25 * ( Ft_G[nx_p][y][i] + Ft_G[x][ny_p][i] + Ft_G[nx_s][y][i] + Ft_G[x][ny_s][i] - ΔFs_G[x][y][i] );
						
						if( error < Math.abs( Ft_G[x][y][i] - previou ) ) {
							error = Math.abs( Ft_G[x][y][i] - previou );
						}
					}
				}
				count++;
				if( error < 0.01 ) { break; }
			}
		}

		for( int i = 0 ; i < 3 ; i++ ) {
			while( count < maxTask * ( i + 7 ) ) {
				error = 0;
				for( int y = inset[2] ; y <= inset[3] ; y++ ) {
					for( int x = inset[0] ; x <= inset[1] ; x++ ) {
						
						if( maskcut && MaskImage != null ) {
							if( mask_Pixcels[ ( dx * y + x ) ] == 0x00000000 ) {
								//マスクによる模様あり領域で変化しない模様がある場合
								if( i < 2 ) {
									Ft_B[x][y][i] = 0.0;
								} else {
									//結果が格納されるレイヤーの模様をそのまま反映
									Ft_B[x][y][i] = Fs_B[x][y];
								}
								continue;
							}				
						}
						
						if( Fs_A[x][y] == 0 ) { continue; }
						if( Ft_A[x][y] == 0 ) { continue; }

						double previou = Ft_B[x][y][i];
						int nx_p = rivisonXYinset( x + 1 , inset[0],  inset[1] );
						int nx_s = rivisonXYinset( x - 1 , inset[0],  inset[1] );
						int ny_p = rivisonXYinset( y + 1 , inset[2],  inset[3] );
						int ny_s = rivisonXYinset( y - 1 , inset[2],  inset[3] );
						Ft_B[x][y][i] = SOR * Ft_B[x][y][i] + Ω * 0.25 * ( Ft_B[nx_p][y][i] + Ft_B[x][ny_p][i] + Ft_B[nx_s][y][i] + Ft_B[x][ny_s][i] - ΔFs_B[x][y][i] );
						
						if( error < Math.abs( Ft_B[x][y][i] - previou ) ) {
							error = Math.abs( Ft_B[x][y][i] - previou );
						}
					}
				}
				count++;
				if( error < 0.01 ) { break; }
			}
		}
		
		//計算結果を LayerItem に格納
		item.setTextureBlendA( Fs_A );
		item.setTextureBlendR( Ft_R );
		item.setTextureBlendG( Ft_G );
		item.setTextureBlendB( Ft_B );
		item.setInset( inset );

	}
}
