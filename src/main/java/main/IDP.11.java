package main;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import menu.file.GradientHistogram;
import menu.file.RGBHistogram;
import window.layer.LayerItem;

/**
 * Pixel helpers that share one static mask: createLayerMask sets MaskImage, and the other methods
 * read or change it.
 */
public class IDP{

	/**
	 * It has the size of the layer it came from, and null means no mask.
	 */
	private static BufferedImage MaskImage = null;	//マスク画像
	
	//-------------------------------------------------------------------------
	// レイヤーのマスク画像を作成
	//
	//	LayerItem item	:マスク画像を作成するアイテム
	//-------------------------------------------------------------------------
	public static BufferedImage createLayerMask( LayerItem item ){

		// 色情報の取得
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		// The mask is built from the layer drawn at drawX/drawY. The readers draw MaskImage back
		// at -drawX/-drawY so that mask pixels line up with the layer's own pixels again.
		g.drawImage( image, item.drawX, item.drawY, null);
		
		// getData gives the raster's backing array, so it holds what was just drawn. The cast
		// relies on TYPE_INT_ARGB.
		DataBufferInt DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int     destPixels[]  = DataBuf.getData();
		
		//マスク画像の作成
		MaskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt mask_DataBuf = (DataBufferInt)MaskImage.getRaster().getDataBuffer();
		int maskPixcels[] = mask_DataBuf.getData();
		
		int px = 0;					//ピクセル格納数をカウントする調整用
		//マスク判定
		for(int y=0; y<dy; y++){
			for(int x=0; x<dx; x++){
				int A = getA( destPixels[dx*y+x] );
				if( A != 0 ){
					// Only the getA value of the layer pixel is kept, with RGB set to 0. Pixels
					// where getA is 0 stay 0 in the new image.
					maskPixcels[dx*y+x] = setARGB( A, 0, 0, 0 );
					px++;
				}
			}
		}
		
		//画像が全てマスク画像の場合nullを返す
		//ＧＣされるため消す必要なし
		if(px == dx*dy) MaskImage = null;
		
		// When every pixel passed, the result is null, and the readers then take the branch for no
		// mask.
		return MaskImage;
	}
	
	//-------------------------------------------------------------------------
	// レイヤーのRGBヒストグラムの取得
	//
	//	LayerItem item	:ヒストグラムを作成するアイテム
	//-------------------------------------------------------------------------
	public static RGBHistogram getRGBHistogram( LayerItem item ){

		// 色情報の取得
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( image, 0, 0, null);
		
		DataBufferInt DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int     destPixcels[]  = DataBuf.getData();
		int     maskPixcels[]  = null;
		
		//マスク画像が存在した場合の処理
		if(MaskImage != null){
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );
			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		
		//ヒストグラムの作成
		RGBHistogram hRGB = new RGBHistogram();
		for(int y=0; y<dy; y++){
			for(int x=0; x<dx; x++){
				if( MaskImage == null || getA( maskPixcels[dx*y+x] ) != 0 || getA( destPixcels[dx*y+x] ) != 0 ){
					int iC = destPixcels[dx*y+x];
			        ++hRGB.R[getR(iC)];
			        ++hRGB.G[getG(iC)];
			        ++hRGB.B[getB(iC)];
			        ++hRGB.size;
				}
			}
		}
		
		return hRGB;
	}
	
	
	//-------------------------------------------------------------------------
	// レイヤーのエッジヒストグラムの取得
	//
	//	LayerItem item	:ヒストグラムを作成するアイテム
	//-------------------------------------------------------------------------
	public static GradientHistogram getEdghHistogram( LayerItem item ){

		// 色情報の取得
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage returnImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = returnImage.getGraphics();
		g.drawImage( image, 0, 0, null);
		
		DataBufferInt DataBuf = (DataBufferInt)returnImage.getRaster().getDataBuffer();
		int     destPixcels[]  = DataBuf.getData();
		int     maskPixcels[]  = null;
		
		//マスク画像が存在した場合の処理
		if( MaskImage != null ){
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );
			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
		}
		
		//ヒストグラムの作成
		GradientHistogram hEdgh = new GradientHistogram();
		// Each pixel is compared with its right and lower neighbour, so the last row and column
		// are not visited. A layer one pixel wide or high gives an empty histogram.
		for(int y=0; y<dy-1; y++){
			for(int x=0; x<dx-1; x++){
				if( MaskImage == null || getA( maskPixcels[dx*y+x] ) != 0 || getA( destPixcels[dx*y+x] ) != 0 ){
					int iCx = destPixcels[dx*y+(x+1)];
					int iCy = destPixcels[dx*(y+1)+x];
					// A pair is counted only when both neighbours have a nonzero getA. Index [0]
					// holds horizontal differences and [1] holds vertical ones.
					if( getA( iCx ) != 0 && getA( iCy ) != 0 ){
						int iC = destPixcels[dx*y+x];
				        // abs keeps the index at zero or above. For example, getR values of 40 and
				        // 100 both go into bin 60.
				        ++hEdgh.R[Math.abs(getR(iC) - getR(iCx))][0];
				        ++hEdgh.R[Math.abs(getR(iC) - getR(iCy))][1];
				        ++hEdgh.G[Math.abs(getG(iC) - getG(iCx))][0];
				        ++hEdgh.G[Math.abs(getG(iC) - getG(iCy))][1];
				        ++hEdgh.B[Math.abs(getB(iC) - getB(iCx))][0];
				        ++hEdgh.B[Math.abs(getB(iC) - getB(iCy))][1];
				        ++hEdgh.size;
					}
				}
			}
		}
		
		return hEdgh;
	}
	
	//-------------------------------------------------------------------------
	// レイヤー切抜き処理
	//
	//	LayerItem item		:切り取るアイテム
	//	int point[]			:切り取り画像の切り取り座標を格納する配列
	//-------------------------------------------------------------------------
	public static BufferedImage cutImage( LayerItem item, int point[], BufferedImage copyImage ){
		
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage cutImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt cutDataBuf = (DataBufferInt)cutImage.getRaster().getDataBuffer();
		int cutPixels[] = cutDataBuf.getData();
		// The layout is [0] min x, [1] max x, [2] min y, [3] max y. They start inverted (min at
		// dx-1, max at 0) so the first pixel that qualifies pulls both in.
		point[0] = dx-1;						//切り取り座標の左上の座標初期化
		point[1] = 0;							//切り取り座標の右下の座標初期化
		point[2] = dy-1;						//切り取り座標の左上の座標初期化
		point[3] = 0;							//切り取り座標の右下の座標初期化
		
		//描画
		Graphics cg = cutImage.getGraphics();
		cg.drawImage( image, 0, 0, null);
		cg.dispose();
		
		//マスク画像が存在した場合の処理
		int[] maskPixcels = null;
		if( MaskImage != null ){
			
			//マスク画像取得
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );
			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
			
			//マスク判定およびマスクにしたがって切り取る
			for(int y=0; y<dy; y++){
				for(int x=0; x<dx; x++){
					if(getA( maskPixcels[dx*y+x] ) == 0){
						cutPixels[dx*y+x] = 0;
					}
					else{
						if(point[0] > x) point[0] = x; else if(point[1] < x)	point[1] = x;
						if(point[2] > y) point[2] = y; else if(point[3] < y)	point[3] = y;
					}
				}
			}
			
		}
		else{	//マスク画像がない場合

			//移動描画したときに外に出るピクセルを修正
			int sx,ex,sy,ey;
			// With no mask, only the part of the layer still inside after shifting by drawX/drawY
			// is scanned. For example, dx=100 and drawX=30 scans x 0..69, while drawX=-20 scans x
			// 20..99.
			if( item.drawX >= 0 ){
				sx = 0;
				ex = dx-item.drawX;
			}
			else{
				sx = -item.drawX;
				ex = dx;
			}
			if( item.drawY >= 0 ){
				sy = 0;
				ey = dy-item.drawY;
			}
			else{
				sy = -item.drawY;
				ey = dy;
			}
			
			//切り取りピクセル範囲の検索
			for(int y=sy; y<ey; y++){
				for(int x=sx; x<ex; x++){
					if(getA( cutPixels[dx*y+x] ) != 0){
						if(point[0] > x) point[0] = x; else if(point[1] < x)	point[1] = x;
						if(point[2] > y) point[2] = y; else if(point[3] < y)	point[3] = y;
					}
				}
			}
			
		}

		//切り取る画像が無い場合の処理
		if(point[1] - point[0] <= 0){
			// Null is returned when nothing qualifies and also when the box spans only one column
			// or one row, since max minus min is then 0.
			return null;
		}
		if(point[3] - point[2] <= 0){
			return null;
		}
		
		//切り取った画像の描画
		BufferedImage returnImage = new BufferedImage( point[1] - point[0]+1, point[3] - point[2]+1, BufferedImage.TYPE_INT_ARGB );
		Graphics r_g = returnImage.getGraphics();
		// The bounds are inclusive, so the size is max-min+1 (x 5..14 gives a width of 10).
		// Drawing at -point[0], -point[2] puts the box corner at the origin.
		r_g.drawImage( cutImage, -point[0], -point[2], null );
		r_g.dispose();
		
		//切り取った座標の補正
		point[0] = rivisonXY( point[0]+item.drawX, dx );
		// As with point[0] above, the bounds are moved by drawX/drawY and passed through rivisonXY
		// before the caller reads them.
		point[1] = rivisonXY( point[1]+item.drawX, dx );
		point[2] = rivisonXY( point[2]+item.drawY, dx );
		point[3] = rivisonXY( point[3]+item.drawY, dx );
		
		return returnImage;
	}
	
	//-------------------------------------------------------------------------
	// レイヤー切抜き処理(レイヤーと同じ大きさの画像を返す)
	//-------------------------------------------------------------------------
	public static BufferedImage cutImage2( LayerItem item, int point[], BufferedImage copyImage ){
		
		// This works like cutImage, but it scans the whole layer without a drawX/drawY limit and
		// returns the layer-sized image.
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage cutImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt cutDataBuf = (DataBufferInt)cutImage.getRaster().getDataBuffer();
		int cutPixels[] = cutDataBuf.getData();
		point[0] = dx-1;						//切り取り座標の左上の座標初期化
		point[1] = 0;							//切り取り座標の右下の座標初期化
		point[2] = dy-1;						//切り取り座標の左上の座標初期化
		point[3] = 0;							//切り取り座標の右下の座標初期化
		
		//描画
		Graphics cg = cutImage.getGraphics();
		cg.drawImage( image, 0, 0, null);
		cg.dispose();
		
		//マスク画像が存在した場合の処理
		int[] maskPixcels = null;
		if( MaskImage != null ){
			
			//マスク画像取得
			BufferedImage maskImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
			Graphics mask_g = maskImage.getGraphics();
			mask_g.drawImage( MaskImage, -item.drawX, -item.drawY, null );
			DataBufferInt mask_DataBuf = (DataBufferInt)maskImage.getRaster().getDataBuffer();
			maskPixcels = mask_DataBuf.getData();
			mask_g.dispose();
			
			//マスク判定およびマスクにしたがって切り取る
			for(int y=0; y<dy; y++){
				for(int x=0; x<dx; x++){
					if(getA( maskPixcels[dx*y+x] ) == 0){
						cutPixels[dx*y+x] = 0;
					}
					else{
						if(point[0] > x) point[0] = x; else if(point[1] < x)	point[1] = x;
						if(point[2] > y) point[2] = y; else if(point[3] < y)	point[3] = y;
					}
				}
			}
			
		}
		else{	//マスク画像がない場合
			
			//切り取りピクセル範囲の検索
			for(int y=0; y<dy; y++){
				for(int x=0; x<dx; x++){
					if(getA( cutPixels[dx*y+x] ) != 0){
						if(point[0] > x) point[0] = x; else if(point[1] < x)	point[1] = x;
						if(point[2] > y) point[2] = y; else if(point[3] < y)	point[3] = y;
					}
				}
			}
			
		}

		//切り取る画像が無い場合の処理
		if(point[1] - point[0] <= 0){
			return null;
		}
		if(point[3] - point[2] <= 0){
			return null;
		}
		
		//切り取った座標の補正
		point[0] = rivisonXY( point[0]+item.drawX, dx );
		point[1] = rivisonXY( point[1]+item.drawX, dx );
		point[2] = rivisonXY( point[2]+item.drawY, dx );
		point[3] = rivisonXY( point[3]+item.drawY, dx );
		
		return cutImage;
	}
	
	//-------------------------------------------------------------------------
	// マスク画像の色を反転する
	//-------------------------------------------------------------------------
	public static void maskInvert(){
    	
		// MaskImage must be non-null here.
		int dx = MaskImage.getWidth();
		int dy = MaskImage.getHeight();
		DataBufferInt maskDataBuf = (DataBufferInt)MaskImage.getRaster().getDataBuffer();
		int maskPixcels[] = maskDataBuf.getData();
		
		//マスク画像のReverse
		for(int y=0; y<dy; y++){
			for(int x=0; x<dx; x++){
				int px = dx*y+x;
				// For example, a value of 200 becomes 55, so covered and uncovered areas swap.
				int A = 255 - getA( maskPixcels[px] );
				maskPixcels[px] = IDP.setARGB( A, 0, 0, 0 );
			}
		}
    	
    }
	
	//-------------------------------------------------------------------------
	// 指定した行の横方向の輝度差をグレーで描き込んだ画像を返す
	//-------------------------------------------------------------------------
	public static BufferedImage serchLine( LayerItem item, int line ){
		
		// line must be within 0..dy-1. The last column of that line is left as drawn.
		BufferedImage image = item.getImage();
		int dx = image.getWidth(null);				//レイヤーの幅
		int dy = image.getHeight(null);				//レイヤーの高さ
		BufferedImage sarchImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		Graphics g = sarchImage.getGraphics();
		g.drawImage( image, 0, 0, null);
		BufferedImage copyImage = new BufferedImage( dx, dy, BufferedImage.TYPE_INT_ARGB );
		DataBufferInt copyDataBuf = (DataBufferInt)sarchImage.getRaster().getDataBuffer();
		Graphics g2 = copyImage.getGraphics();
		g2.drawImage( image, 0, 0, null);
		
		int serchPixels[] = copyDataBuf.getData();
		// Both arrays come from sarchImage's buffer, so writes land in the returned image. Each
		// write at x comes after x and x+1 are read, and later steps read only from x+1 on, so no
		// read sees a written value.
		int copyPixels[] = copyDataBuf.getData();
		
		for(int x=0; x < dx-1; x++){
			int iC = serchPixels[dx*line+x];
			int iClf = serchPixels[dx*line+x+1];
			// This is the plain mean of the three channels, e.g. (30+60+90)/3 = 60.
			int RGB = ( getR(iC) + getG(iC) + getB(iC) )/3;
			int RGBlf = ( getR(iClf) + getG(iClf) + getB(iClf) )/3;
			
			// The difference runs from -255 to 255 and is passed through rivisonARGB before use as
			// a colour.
			int gX = RGBlf - RGB;
	        	gX = rivisonARGB(gX);
			copyPixels[dx*line+x] = setARGB( 255, gX, gX,gX );
		}
		
		return sarchImage;

	}
	
	
}
