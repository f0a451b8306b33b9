/*
 * Highlights moving objects against a stored background and leaves trails behind them that fade
 * out. The first grabbed frame becomes the background haikei. Each loop pass then compares every
 * pixel of a new frame with that background. Any pixel that differs by more than GAP in some
 * channel is written into stock with its camera colour and full opacity. Every pass also lowers
 * each pixel's alpha by DEC, so a mark that is not seen again disappears. The output is haikei
 * with stock drawn over it, and a right click copies the current frame into the background.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 *  残像機能
 *  比較的動きがない場合にはその背景に対して動体を強調して残像機能を実現することが可能。
 */
public class Afterimage extends GAzooThread{
    /**
     * 残像用のストック画像
     */
    BufferedImage stock;
    BufferedImage stock2;
    /**
     * 差分を取るための背景画像
     */
    BufferedImage haikei;
    /**
     * 透過度の残量
     */
    int alpha[][];
    /**
     * フレーム差分取得のための閾値
     */
    final static int GAP = 50;
    /**
     * 残像のフェードの速さ
     */
    final static int DEC = 20;
    
    @Override
    public void run(){
        // 背景取り込み用
        istream.grab();
        BufferedImage originImage = istream.getBufferedImage();
        // The first frame is copied into an ARGB image, and its size fixes the size of alpha,
        // haikei and stock. Later frames are indexed with these same bounds, so they must have the
        // same size.
        BufferedImage image = new BufferedImage(originImage.getWidth(), originImage.getHeight(),BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.drawImage(originImage, null,null);
// alphaの初期化
        alpha = new int[image.getHeight()][image.getWidth()];
// 背景用バッファの作成
        haikei = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_INT_RGB);
        // This Graphics stays open for the whole run, so a later right click redraws straight into
        // haikei instead of allocating a new background.
        Graphics haikeig = haikei.getGraphics();
        haikeig.drawImage(image,0,0,image.getWidth(),image.getHeight(),null);
// ストック用バッファの作成
        stock = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_INT_ARGB);
        int redTmp, blueTmp, greenTmp;
        stock2 = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_INT_ARGB);
// 今回はここが処理のメインとなる
        while(State){
// 画像を取り込み
            istream.grab();
            originImage = istream.getBufferedImage();
            image =new BufferedImage(originImage.getWidth(),originImage.getHeight(),BufferedImage.TYPE_INT_ARGB);
            image.createGraphics().drawImage(originImage,null,null);
// マウスによる背景の更新
            MouseEvent mouseEvent = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED);
            if(mouseEvent!= null && SwingUtilities.isRightMouseButton(mouseEvent) ){
                // The background is replaced only when a right-button click was returned and
                // istream also reports MOUSE_CLICKED as its latest event type.
                if(istream.getRecentryMouseEventType()== MouseEvent.MOUSE_CLICKED) {
                    haikeig.drawImage(image,0,0,image.getWidth(),image.getHeight(),null); // 背景更新
                }
            }
// 出力用画像の作成
            BufferedImage buffer = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_INT_ARGB);
            for (int y=0; y<image.getHeight(); y++) {
                for (int x=0; x<image.getWidth(); x++) {
// ストック画像のフェード
                    alpha[y][x] -= DEC;
                    if (alpha[y][x]<0) alpha[y][x] = 0;
// 色の変化量と透過度を適用
                    // A fading pixel keeps only its alpha. Its colour becomes fixed (red byte 100,
                    // blue byte 255), and only a pixel detected again below regains the camera
                    // colour.
                    stock.setRGB(x,y,(alpha[y][x]<<24) | (100<<16) | 255);
// カメラ入力画像の色の取り込み
                    int cc = image.getRGB(x,y);
                    Color color = new Color(cc);
                    redTmp  = color.getRed();
                    blueTmp   = color.getBlue();
                    greenTmp  = color.getGreen();
                    // new Color(int) ignores the top byte, so only the RGB parts of frame and
                    // background are compared.
                    Color bkg = new Color(haikei.getRGB(x, y));
                    int br  = bkg.getRed();
                    int bb  = bkg.getBlue();
                    int bg  = bkg.getGreen();
                    // A pixel counts as moving when any single channel differs by more than GAP.
                    // For example, background red 100 against camera red 160 differs by 60, which
                    // exceeds 50, so that pixel is marked.
                    if ( (Math.abs(redTmp-br)>GAP) || (Math.abs(greenTmp-bg)>GAP) || (Math.abs(blueTmp-bb)>GAP) ) {
                        alpha[y][x] = 255; // 不透明度を最大に
                        cc = (alpha[y][x]<<24) | (redTmp<<16)| (greenTmp<<8) | blueTmp;
                        stock.setRGB(x,y,cc); // ストックを更新
                    }
                }
            }
//  背景バッファをまず出力
            Graphics2D bufG2 = buffer.createGraphics();
            // The background is drawn first and the stock is blended over it by each pixel's
            // alpha. Fully faded pixels therefore show the background, and freshly detected ones
            // show the moving object.
            bufG2.drawImage(haikei, null ,null);
// ストックバッファをその上に出力
            bufG2.drawImage(stock, null ,null);
            ostream.setBufferedImage(buffer);
            ctrl.lock();
        }
    }
}
