/*
 * Makes still parts of the scene fade into a stored background while moving parts stay visible.
 * Before the loop, the first frame becomes the opaque background haikei and stock starts fully
 * transparent. Each pass compares every pixel of the new frame with the same pixel of the previous
 * pass's result and lowers or resets that pixel's alpha. It then draws the frame over the
 * background and sends the result to ostream.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class Invisible extends GAzooThread {
    BufferedImage stock;
    BufferedImage haikei;
    int[][] alpha;
	static final int GAP = 70;//背景と判定する色差のしきい値

    @Override
    public void run() {
    	//現在コマ　＝＞　ARGB画像
    	istream.grab(); //現在コマ
    	BufferedImage image = istream.getBufferedImage();
    	BufferedImage bufimg = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_INT_ARGB);
    	Graphics2D namegraph = bufimg.createGraphics();
    	namegraph.drawImage(image, null, null);
    	// Indexed [y][x] and starting at 0, so on the first pass pixels close to black count as
    	// unchanged and become transparent at once.
    	alpha = new int[bufimg.getHeight()][bufimg.getWidth()];//アルファ値の配列
    	haikei = new BufferedImage(bufimg.getWidth(),bufimg.getHeight(),BufferedImage.TYPE_INT_RGB);//新しいBufferedImage
    	Graphics g = haikei.getGraphics();//変数g定義
    	g.drawImage(bufimg,0,0,bufimg.getWidth(),bufimg.getHeight(),null);//bufimgで初期化
    	stock = new BufferedImage(bufimg.getWidth(),bufimg.getHeight(),BufferedImage.TYPE_INT_ARGB);//新しいBufferedImage

    	while (State) {
			istream.grab();//現在コマ
    		BufferedImage inimg = istream.getBufferedImage();
    		BufferedImage image1 = new BufferedImage(inimg.getWidth(),inimg.getHeight(),BufferedImage.TYPE_INT_ARGB);
    		image1.createGraphics().drawImage(inimg, null, null);//現在コマ　＝＞　image1

    		MouseEvent e = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED);
    		if (e != null){
    			if (SwingUtilities.isRightMouseButton(e)){// 右クリックで背景を更新
					// A right click repaints the background with the current frame before that
					// frame is processed, because g still draws into haikei.
					g.drawImage(image1,0,0,image1.getWidth(),image1.getHeight(),null);
				}
    		}

    		BufferedImage bufimg2 = new BufferedImage (image1.getWidth(),image1.getHeight(), BufferedImage.TYPE_INT_ARGB);//bufimg2を作成
    		for (int y=0; y<image1.getHeight(); y++) {//縦軸スキャン開始
    			for (int x=0; x<image1.getWidth(); x++) {//横軸スキャン開始
    		          Color incolor = new Color(image1.getRGB(x, y));//現在コマの
    		          int ir = incolor.getRed();
    		          int ib = incolor.getBlue();
    		          int ig = incolor.getGreen();

    		          Color stockcolor = new Color(stock.getRGB(x, y));//ストックコマの
    		          int sr = stockcolor.getRed();
    		          int sb = stockcolor.getBlue();
    		          int sg = stockcolor.getGreen();
    		          if (Math.abs(ir -sr) <GAP && Math.abs(ig -sg) <GAP && Math.abs(ib -sb) <GAP){//背景と判定したら
                          // A still pixel fades at two speeds: from 255 it drops by 1 per frame to
                          // 220 over 35 frames, then by 10 per frame, reaching 0 about 22 frames
                          // later.
                          if(alpha[y][x] > 220){
                            alpha[y][x]--;//徐々にα値を減らす
                          }
                          else{
                            alpha[y][x]-=10;
                          }
                          if(alpha[y][x] < 0){
                            alpha[y][x] = 0;//α値調整
                          }
    		    		  int rgb = alpha[y][x] << 24 | ir << 16 | ig << 8 | ib;//合成
    		    		  image1.setRGB(x, y, rgb);//Rgb
                  }else{//背景でない場合
                		int rgb = 255 << 24 | ir << 16 | ig << 8 | ib;//合成
                		alpha[y][x]= 255;//α値をリセット
                		image1.setRGB(x, y, rgb);//Rgb
    		      }
    			}}
			Graphics2D g2 = bufimg2.createGraphics();
    		g2.drawImage(haikei, null, null);
    		g2.drawImage(image1, null, null);
    		// Only the RGB values of stock matter in the next comparison, because new Color(int)
    		// drops the alpha.
    		stock = image1 ;
    		ostream.setBufferedImage(bufimg2);//OutputStreamに渡す
    		ctrl.lock();//Ctrlをロック
    	}
    }
}
