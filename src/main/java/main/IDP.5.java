package main;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import window.layer.ColorChanel;
import window.layer.LayerItem;

/**
 * All state is static, so eraser strokes and the mask are shared by every caller. One stroke's
 * calls must not interleave with another's.
 */
public class IDP {
    private static BufferedImage MaskImage = null;
    private static ArrayList<int[]> insets = new ArrayList<>();

    private static BufferedImage DrawImage = null;
    private static DataBufferInt  Draw_DataBuf;
    public  static Graphics2D     D_g2;
    private static int[]          DrawPixcels;

    private static BufferedImage  CopyImage = null;

    //周囲3x3の座標オフセット
    static int[] iDx9;
    static int[] iDy9;

    //上下左右4近傍の座標オフセット
    static int[] iDx4;
    static int[] iDy4;


    /**
     * Returns a new ARGB image the size of the item's image, with the item drawn at its drawX,
     * drawY offset. Alpha is cut by MaskImage when one is set.
     */
    public static BufferedImage copyImage(LayerItem item) {
        Image image = item.getImage();
        int dx = image.getWidth(null);
        int dy = image.getHeight(null);
        BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);

        if (!(MaskImage == null)) {
            Graphics g = returnImage.getGraphics();
            g.drawImage(image, item.drawX, item.drawY, null);
            g.dispose();
            DataBufferInt DataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
            int[] pixcels = DataBuf.getData();

            BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            Graphics mask_g = maskImage.getGraphics();
            mask_g.drawImage(MaskImage , 0, 0, null);
            DataBufferInt mask_DataBuf = (DataBufferInt)(maskImage.getRaster().getDataBuffer());
            int[] maskPixcels = mask_DataBuf.getData();
            mask_g.dispose();

            for(int y = 0; y < dy; y++){
                for(int x =0 ; x < dx; x++){
                    int A,R,G,B;
                    int iC = pixcels[dx*y+x];
                    A = getA(iC);
                    R = getR(iC);
                    G = getG(iC);
                    B = getB(iC);
                    //alpha値を消す
                    A = rivisonARGB(A - (255 - getA(maskPixcels[dx * y + x])));
                    pixcels[dx*y+x] = setARGB(A,R,G,B);
                }
            }
            return returnImage;
        }else{
            Graphics g = returnImage.getGraphics();
            g.drawImage(image, item.drawX, item.drawY, null);
            return returnImage;
        }
    }

    /**
     * This applies the same masking as copyImage, but the image is drawn at the origin rather than
     * at the item's offset.
     */
    public static BufferedImage pasteImage(BufferedImage copyImage) {
        int dx = copyImage.getWidth();
        int dy = copyImage.getHeight();

        BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
        Graphics g = returnImage.getGraphics();
        g.drawImage(copyImage, 0, 0 , null);
        g.dispose();

        if (MaskImage == null) {
            return returnImage;
        }else{
            DataBufferInt DataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
            int[] pixcels = DataBuf.getData();

            BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            Graphics mask_g = maskImage.getGraphics();
            mask_g.drawImage(MaskImage , 0, 0, null);
            DataBufferInt mask_DataBuf = (DataBufferInt)(maskImage.getRaster().getDataBuffer());
            int[] maskPixcels = mask_DataBuf.getData();
            mask_g.dispose();

            for(int y = 0; y < dy; y++){
                for(int x =0 ; x < dx; x++){
                    int A,R,G,B;
                    int iC = pixcels[dx*y+x];
                    A = getA(iC);
                    R = getR(iC);
                    G = getG(iC);
                    B = getB(iC);
                    A = rivisonARGB(A-(255 - getA(maskPixcels[dx * y + x])));
                    pixcels[dx*y+x] = setARGB(A,R,G,B);
                }
            }
        }

        return returnImage;
    }

    public static BufferedImage eraser(LayerItem item , int oldX , int oldY , int newX , int newY , int oldDms , int newDms, float bOp , ColorChanel chanel) {
        //初期化
        int dx = item.getImage().getWidth();
        int dy = item.getImage().getHeight();
        BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
        int[] inset = (int[]) null; //範囲
        int[] eraserPixcels = (int[]) null;
        int[] pixcels = (int[]) null;


        // An unchanged point marks the start of a stroke: the previous stroke's state is reset and
        // a new brush canvas is made.
        if (oldX == newX && oldY == newY) {
            insets.clear(); //初回は全てを消す

            int[] newInset = {newX-item.drawX, newY-item.drawY,newDms};
            insets.add(newInset);

            // CopyImage is taken once per stroke. Every later segment redraws from it and
            // reapplies the whole accumulated brush in DrawImage, so erasing within a stroke does
            // not stack. Later calls depend on a starting call having set CopyImage and D_g2.
            CopyImage = item.getImageData(); //対象ドローアイテムを参照
            Graphics2D g = (Graphics2D) returnImage.getGraphics();
            g.drawImage(CopyImage, 0, 0, null);

            //消す用のデータ
            DrawImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            Draw_DataBuf = (DataBufferInt) (DrawImage.getRaster().getDataBuffer());
            D_g2 = (Graphics2D) DrawImage.getGraphics();
            DrawPixcels = Draw_DataBuf.getData();

            D_g2.fillOval(newX - newDms / 2, newY - newDms / 2, newDms, newDms);

            if (MaskImage != null) {
                inset = getInset(oldX , oldY , oldDms, newX , newY , newDms, dx, dy);
                maskCut(inset,dx,dy,bOp);
            }

            //LayerItem座標を揃えておく
            BufferedImage eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            DataBufferInt eraserDataBuf = (DataBufferInt)(eraserImage.getRaster().getDataBuffer());
            Graphics eraser_g = eraserImage.getGraphics();
            eraserPixcels = eraserDataBuf.getData();
            // The brush is painted in canvas coordinates; shifting by -drawX and -drawY lines it
            // up with the item's own pixels.
            eraser_g.drawImage(DrawImage , - item.drawX , - item.drawY, null);
            eraser_g.dispose();

            inset = getInset(oldX - item.drawX , oldY - item.drawY , oldDms, newX - item.drawX, newY - item.drawY, newDms, dx, dy);

            DataBufferInt dataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
            pixcels = dataBuf.getData();
        } else {
            //インセットの保存
            int[] newInset = {newX - item.drawX, newY - item.drawY ,newDms};
            insets.add(newInset);

            Graphics2D g = (Graphics2D) returnImage.getGraphics();
            g.drawImage(CopyImage,0,0,null); //何も無ければ最初に取ったコピー

            // atan2 takes the x delta first here, so cos(direction) is dy/len and sin(direction)
            // is dx/len. That makes the offsets (Sx, -Sy) run perpendicular to the stroke. Moving
            // right by 10 with oldDms 10 gives Sx 0 and Sy 5, a rectangle 10 tall joining the two
            // circles.
            double direction = Math.atan2(newX - oldX ,newY - oldY);//描画開始角度
            int Sx,Sy,Ex,Ey ;
            int oldDms_hf = oldDms/2 ,newDms_hf = newDms/2;
            // Diagonal moves pad each half width by one pixel, since the int casts cut both
            // offsets toward zero and would leave the quad narrower than the circles.
            if((newX-oldX != 0) && (newY-oldY != 0)){
                Sx = (int)((oldDms_hf+1) * Math.cos(direction));
                Sy = (int)((oldDms_hf+1) * Math.sin(direction));
                Ex = (int)((newDms_hf+1) * Math.cos(direction));
                Ey = (int)((newDms_hf+1) * Math.sin(direction));
            }else{
                Sx = (int)(oldDms_hf * Math.cos(direction));
                Sy = (int)(oldDms_hf * Math.sin(direction));
                Ex = (int)(newDms_hf * Math.cos(direction));
                Ey = (int)(newDms_hf * Math.sin(direction));
            }

            int[] pxs = new int[]{oldX + Sx , oldX - Sx , newX - Ex, newX + Ex};
            int[] pys = new int[]{oldY - Sy , oldY + Sy , newY + Ey, newY - Ey};

            D_g2.fillPolygon(pxs,pys,4);
            D_g2.fillOval(newX - newDms_hf, newY - newDms_hf, newDms, newDms);

            if (MaskImage != null) {
                inset = getInset(oldX , oldY , oldDms, newX, newY, newDms, dx, dy);
                maskCut(inset,dx,dy,bOp);
            }


            //LayerItem座標を揃えておく
            BufferedImage eraserImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            DataBufferInt eraserDataBuf = (DataBufferInt)(eraserImage.getRaster().getDataBuffer());
            Graphics eraser_g = eraserImage.getGraphics();
            eraserPixcels = eraserDataBuf.getData();
            eraser_g.drawImage(DrawImage , - item.drawX , - item.drawY, null);
            eraser_g.dispose();

            // After the first dab the whole image is reprocessed, since the accumulated brush can
            // cover any earlier segment.
            inset = getInset(dx,dy);

            DataBufferInt dataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
            pixcels = dataBuf.getData();

        }

        if (chanel == null || chanel.isCh123()) {
            for(int y = inset[2]; y <= inset[3]; y++ ){
                for(int x = inset[0]; x <= inset[1]; x++){
                    int iC = pixcels[dx*y+x];
                    int bgA = getA(iC),bgR = getR(iC),bgG = getG(iC),bgB = getB(iC);
                    //背景のアルファ値を抜く
                    int eraserA = (int)(getA(eraserPixcels[dx*y+x])*(bOp/255.0f));
                    bgA = rivisonARGB(bgA - eraserA);
                    pixcels[dx*y+x] = setARGB(bgA,bgR,bgG,bgB);
                }
            }
            return returnImage;
        }else if(chanel.getChnelType() == 1){
            for(int y = inset[2]; y <= inset[3]; y++ ){
                for(int x = inset[0]; x <= inset[1]; x++){
                    int iC = pixcels[dx*y+x];
                    int bgA = getA(iC),bgR = getR(iC),bgG = getG(iC),bgB = getB(iC);
                    //選択されたRGBチャンネルの値を抜く
                    int eraserA = (int)(getA(eraserPixcels[dx*y+x])*(bOp/255.0f));

                    if(chanel.isCh1()) bgR = rivisonARGB(bgR - eraserA);
                    if(chanel.isCh2()) bgG = rivisonARGB(bgG - eraserA);
                    if(chanel.isCh3()) bgB = rivisonARGB(bgB - eraserA);

                    pixcels[dx*y+x] = setARGB(bgA,bgR,bgG,bgB);
                }
            }
            return returnImage;
        }else if(chanel.getChnelType() == 2) {
            for (int y = inset[2]; y <= inset[3]; y++) {
                for (int x = inset[0]; x <= inset[1]; x++) {
                    // In HSV mode the shift does not scale with brush alpha. Any pixel the brush
                    // touches at all gets the full shift, and untouched pixels are skipped.
                    if (getA(eraserPixcels[dx * y + x]) == 0) {
                        continue;
                    }
                    int iC = pixcels[dx * y + x];
                    int bgA = getA(iC), bgR = getR(iC), bgG = getG(iC), bgB = getB(iC);
                    double B_max = Math.max(bgR, Math.max(bgG, bgB));
                    double B_min = Math.min(bgR, Math.min(bgG, bgB));
                    double bgV = getV(B_max);
                    double bgS = getS(B_max, B_min);
                    double bgH = getH(bgR, bgG, bgB, B_max, B_min, bgS);
                    // Hue moves by bOp/255 of a full turn, so bOp 255 shifts it 360 degrees.
                    // Saturation and value move by bOp/255.
                    if (chanel.isCh1()) bgH = bgH - (bOp / 255.0) * 360;
                    if (chanel.isCh2()) bgS = bgS - (bOp / 255.0);
                    if (chanel.isCh3()) bgV = bgV - (bOp / 255.0);
                    pixcels[dx * y + x] = HSVtoRGB(bgA, bgH, bgS, bgV);
                }
            }
            return returnImage;
        }
        return returnImage;
    }

    public static Color getColor(int x, int y , BufferedImage conposeImage , int sampleSize){
        int dx = conposeImage.getWidth();
        int dy = conposeImage.getHeight();
        DataBufferInt data = (DataBufferInt)(conposeImage.getRaster().getDataBuffer());
        int []pixcels = data.getData();

        Color color;

        //平均サンプリング
        if(sampleSize != 0){
            int R = 0,G = 0,B = 0;
            for(int i= 0; i < 9; i ++){
                int nx = rivisonXY(x + iDx9[i] , dx);
                int ny = rivisonXY(y + iDy9[i] , dy);

                int iC = pixcels[dx*ny+nx];
                R += getR(iC);
                G += getG(iC);
                B += getB(iC);
            }

            R /= 9;
            G /= 9;
            B /= 9;

            color = new Color(R,G,B);
            return color;
        }else{
            int iC = pixcels[dx*y+x];
            int R = getR(iC);
            int G = getG(iC);
            int B = getB(iC);

            color = new Color(R,G,B);
            return color;
        }
    }


    /**
     * Returns the raw packed pixel with no bounds handling. x and y must lie inside the image, and
     * the image must have an int data buffer.
     */
    public static int getColor(int x , int y, BufferedImage conposeImage) {
        int dx = conposeImage.getWidth();
        DataBufferInt data = (DataBufferInt)(conposeImage.getRaster().getDataBuffer());
        int []pixcels = data.getData();

        return pixcels[dx*y+x];
    }

    /**
     * Blends item's colours into the BGitem layer beneath it by solving a Poisson equation per
     * channel. The result keeps item's alpha and only changes pixels inside the overlap box.
     */
    public static BufferedImage poisson(LayerItem item, LayerItem BGitem, int mode, int maxTask) {
        //初期化
        BufferedImage image = item.getImage();
        int dx = image.getWidth();
        int dy = image.getHeight();

        BufferedImage returnImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);

        Graphics g = returnImage.getGraphics();
        g.drawImage(item.getImage(), 0, 0, null);
        DataBufferInt Fs_DataBuf = (DataBufferInt)(returnImage.getRaster().getDataBuffer());
        int[] Fs_Pixcels = Fs_DataBuf.getData();
        g.dispose();

        BufferedImage BGImage = new BufferedImage(dx , dy , BufferedImage.TYPE_INT_ARGB);
        Graphics bg = BGImage.getGraphics();
        // The background is drawn at the offset between the two items, so both arrays share the
        // item's pixel grid.
        bg.drawImage(BGitem.getImage(), BGitem.drawX - item.drawX , BGitem.drawY - item.drawY, null);
        DataBufferInt Ft_DataBuf = (DataBufferInt)(BGImage.getRaster().getDataBuffer());
        int[] Ft_Pixcels = Ft_DataBuf.getData();
        bg.dispose();

        int[] mask_Pixcels = (int[]) null;
        if (MaskImage != null) {
            BufferedImage maskImage = new BufferedImage(dx, dy, BufferedImage.TYPE_INT_ARGB);
            Graphics mask_g = maskImage.getGraphics();
            mask_g.drawImage(MaskImage , - item.drawX, - item.drawY, null);
            DataBufferInt mask_DataBuf = (DataBufferInt)(maskImage.getRaster().getDataBuffer());
            mask_Pixcels = mask_DataBuf.getData();
            mask_g.dispose();
        }

        //配列定義
        double[][] Fs_A = new double[dx][dy];
        double[][] Fs_R = new double[dx][dy];
        double[][] Fs_G = new double[dx][dy];
        double[][] Fs_B = new double[dx][dy];
        double[][] ΔFs_R = new double[dx][dy];
        double[][] ΔFs_G = new double[dx][dy];
        double[][] ΔFs_B = new double[dx][dy];

        double[][] Ft_A = new double[dx][dy];
        double[][] Ft_R = new double[dx][dy];
        double[][] Ft_G = new double[dx][dy];
        double[][] Ft_B = new double[dx][dy];

        //Insetの位置

        int[] inset = new int[4];
        // The box starts inverted (start dx-1, end 0), so the first pixel where both layers have
        // nonzero alpha sets it. With no such pixel it stays inverted, and later loops over it do
        // nothing once dx and dy exceed 1.
        inset[0] = dx-1;//S x
        inset[1] = 0;//E x
        inset[2] = dy-1;//S y
        inset[3] = 0;//E y


        int sx, ex, sy, ey;
        //ループ範囲
        if(item.drawX >= 0) {
            sx = 0;
            ex = dx - item.drawX;
        }else{
            sx = -item.drawX;
            ex = dx;
        }

        if(item.drawY >= 0) {
            sy = 0;
            ey = dy - item.drawY;
        }else{
            sy = -item.drawY;
            ey = dy;
        }

        /*
           Fs・・・前景オブジェクト
           Ft・・・背景オブジェクト
         */


        //初期状態 //SAlphaTalpha
        for(int y = sy; y < ey; y++){
            for(int x = sx; x < ex; x++) {
                //前景0 背景1
                int px = dx * y + x;
                int FsC = Fs_Pixcels[px];
                int SA = getA(FsC);
                Fs_R[x][y] = getR(FsC);
                Fs_G[x][y] = getG(FsC);
                Fs_B[x][y] = getB(FsC);

                int FtC = Ft_Pixcels[px];
                int TA = getA(FtC);
                Ft_R[x][y] = getR(FtC);
                Ft_G[x][y] = getG(FtC);
                Ft_B[x][y] = getB(FtC);

                Fs_A[x][y] = SA;
                Ft_A[x][y] = TA;

                if(Ft_A[x][y] > 0 && Fs_A[x][y] > 0) {
                    if(inset[0] > x ) inset[0] = x;
                    if(inset[1] < x ) inset[1] = x;
                    if(inset[2] > y ) inset[2] = y;
                    if(inset[3] < y ) inset[3] = y;
                }
            }
        }

        //poissonのΔf(勾配場)の設定

        for(int y = inset[2]; y <= inset[3]; y++){
            for(int x = inset[0]; x <= inset[1]; x++){
                // Guidance is set only where all four neighbours have nonzero foreground alpha;
                // elsewhere ΔFs stays 0. Each term sums neighbour minus centre, so centre 100 with
                // neighbours 110, 90, 100 and 104 gives 4.
                boolean chack = true;
                for(int i = 0; i < 4; i++) {
                    int nx = rivisonXY(x + iDx4[i], dx);
                    int ny = rivisonXY(y + iDy4[i], dy);
                    if(Fs_A[nx][ny] == 0){
                        chack = false;
                        break;
                    }
                }

                if(chack) {
                    if (mode == 0) {
                        //・matting + cloning でimposing
                        for (int i = 0; i < 4; i++) {
                            int nx = rivisonXY(x + iDx4[i], dx);
                            int ny = rivisonXY(y + iDy4[i], dy);
                            //勾配自体の設定はc→nで
                            ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y]);
                            ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y]);
                            ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y]);
                        }
                    } else if (mode == 1) {
                        //mixing・・両方の勾配を単純に合算
                        for (int i = 0; i < 4; i++) {
                            int nx = rivisonXY(x + iDx4[i], dx);
                            int ny = rivisonXY(y + iDy4[i], dy);
                            ΔFs_R[x][y] += (Fs_R[nx][ny] - Fs_R[x][y]) + (Ft_R[nx][ny] - Ft_R[x][y]);
                            ΔFs_G[x][y] += (Fs_G[nx][ny] - Fs_G[x][y]) + (Ft_G[nx][ny] - Ft_G[x][y]);
                            ΔFs_B[x][y] += (Fs_B[nx][ny] - Fs_B[x][y]) + (Ft_B[nx][ny] - Ft_B[x][y]);
                        }
                    } else if (mode == 2) {
                        //mixing max や最大フィルターより
                        //・・両方の大きいほうをとる
                        for (int i = 0; i < 4; i++) {
                            int nx = rivisonXY(x + iDx4[i], dx);
                            int ny = rivisonXY(y + iDy4[i], dy);
                            //勾配の大きいほうをとる
                            if (Math.abs(Fs_R[nx][ny] - Fs_R[x][y]) > Math.abs(Ft_R[nx][ny] - Ft_R[x][y])) {
                                ΔFs_R[x][y] += Fs_R[nx][ny] - Fs_R[x][y];
                            } else {
                                ΔFs_R[x][y] += Ft_R[nx][ny] - Ft_R[x][y];
                            }
                            if (Math.abs(Fs_G[nx][ny] - Fs_G[x][y]) > Math.abs(Ft_G[nx][ny] - Ft_G[x][y])) {
                                ΔFs_G[x][y] += Fs_G[nx][ny] - Fs_G[x][y];
                            } else {
                                ΔFs_G[x][y] += Ft_G[nx][ny] - Ft_G[x][y];
                            }
                            if (Math.abs(Fs_B[nx][ny] - Fs_B[x][y]) > Math.abs(Ft_B[nx][ny] - Ft_B[x][y])) {
                                ΔFs_B[x][y] += Fs_B[nx][ny] - Fs_B[x][y];
                            } else {
                                ΔFs_B[x][y] += Ft_B[nx][ny] - Ft_B[x][y];
                            }
                        }
                    }
                }
            }
        }

        double error = 0;
        // This is over-relaxation with Ω 1.9 and SOR -0.9. A pixel at 100 whose four neighbours
        // sum to 440 with zero guidance moves to -0.9*100 + 1.9*110 = 119, past the plain average
        // of 110. SOR is known to converge only for 0 < Ω < 2.
        double Ω =1.9;//1 < Ω < 2だたい
        double SOR =1.0 - Ω;

        int count = 0;

        // count is shared by the three channel loops, so each later loop runs until the total
        // reaches its multiple of maxTask. With maxTask 100 and red converging after 30 sweeps,
        // green may take up to 170.
        while(count < maxTask){
            error = 0;
            // The box is shrunk by one on each side so x±1 and y±1 stay inside the arrays. Border
            // pixels, and pixels lacking either alpha, keep background values and act as the fixed
            // boundary.
            for(int y = inset[2]+1; y <= inset[3]-1; y++){
                for(int x = inset[0]+1; x <= inset[1]-1; x++){
                    // The MaskImage check comes first because mask_Pixcels is only filled when a
                    // mask exists. A packed mask value of exactly 0 copies the foreground red and
                    // skips solving.
                    if (MaskImage != null && mask_Pixcels[dx * y + x] == 0) {
                        Ft_R[x][y] = Fs_R[x][y]; //背景部分
                        continue;
                    }


                    if(Fs_A[x][y] != 0 && Ft_A[x][y] != 0) {
                        //ポアソン方程式の元の式を移行
                        // 微分値の平均+ΔVpq
                        double previou = Ft_R[x][y];
                        // Values are updated in place, so x-1 and y-1 already hold this sweep's
                        // values.
                        Ft_R[x][y] = SOR * Ft_R[x][y] + Ω * 0.25 * (Ft_R[x + 1][y] + Ft_R[x][y + 1] + Ft_R[x - 1][y] + Ft_R[x][y - 1] - ΔFs_R[x][y]);
                        
                        if (error < Math.abs(Ft_R[x][y] - previou)) {
                            error = Math.abs(Ft_R[x][y] - previou);
                        }
                    }
                }
            }

            count += 1;
            if(error < 0.01)
                break;
        }

        while(count < maxTask * 2){
            error = 0;
            for(int y = inset[2]+1; y <= inset[3]-1; y++){
                for(int x = inset[0]+1; x <= inset[1]-1; x++){
                    if (MaskImage != null && mask_Pixcels[dx * y + x] == 0) {
                        Ft_G[x][y] = Fs_G[x][y];
                        continue;
                    }

                    if(Fs_A[x][y] != 0 && Ft_A[x][y] != 0){
                        double previou = Ft_G[x][y];
                        Ft_G[x][y] = SOR * Ft_G[x][y] + Ω * 0.25*(Ft_G[x+1][y] + Ft_G[x][y+1] + Ft_G[x-1][y] + Ft_G[x][y-1] - ΔFs_G[x][y]);
                        if (error < Math.abs(Ft_G[x][y]-previou)) { /// 変更量の記憶
                            error = Math.abs(Ft_G[x][y] - previou);
                        }
                    }
                }
            }

            count += 1;
            if(error < 0.01)
                break;
        }

        while(count < maxTask * 3){
            error = 0;
            for(int y = inset[2]+1; y <= inset[3]-1; y++){
                for(int x = inset[0]+1; x <= inset[1]-1; x++){
                    if (MaskImage != null && mask_Pixcels[dx * y + x] == 0) {
                        Ft_B[x][y] = Fs_B[x][y];
                        continue;
                    }

                    if(Fs_A[x][y] != 0 && Ft_A[x][y] != 0){
                        double previou = Ft_B[x][y];
                        Ft_B[x][y] = SOR * Ft_B[x][y] + Ω * 0.25*(Ft_B[x+1][y] + Ft_B[x][y+1] + Ft_B[x-1][y] + Ft_B[x][y-1] - ΔFs_B[x][y]);
                        if (error < Math.abs(Ft_B[x][y]-previou)) { /// 変更量の記憶
                            error = Math.abs(Ft_B[x][y] - previou);
                        }
                    }
                }
            }

            count += 1;
            if(error < 0.01)
                break;
        }

        // This writes into Fs_Pixcels, which backs returnImage, so pixels outside the box keep
        // item's original colours. The casts truncate toward zero before rivisonARGB.
        for(int y = inset[2]; y <= inset[3]; y++){
            for(int x = inset[0]; x <= inset[1]; x++){
                int A = (int)Fs_A[x][y];
                int R = (int)Ft_R[x][y];
                int G = (int)Ft_G[x][y];
                int B = (int)Ft_B[x][y];

                R = rivisonARGB(R);
                G = rivisonARGB(G);
                B = rivisonARGB(B);
                Fs_Pixcels[dx*y+x] = setARGB(A,R,G,B);

            }
        }

        return returnImage;
    }
}
