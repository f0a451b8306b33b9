/*
 * Turns each camera frame into its colour negative. Each channel of each pixel is replaced by 255
 * minus its value.
 */
import java.awt.image.BufferedImage;

public class FNegaPosi extends GAzooThread{
    @Override
    public void run(){     
	istream.grab();     // 最初の画像を取り込む
	BufferedImage buffer =  istream.getBufferedImage(); // 最初のフレームを取得
	// The first frame only fixes w and h, and later frames are read within these bounds.
	int w  = buffer.getWidth();  // フレームの幅を取得
	int h = buffer.getHeight();// フレームの高さを取得

	// (1) キャプチャループ:メインループ
	while(State){
	    istream.grab(); // (2)キャプチャスレッドが画像取りこんだか否かのチェック
	    BufferedImage neg  = istream.getBufferedImage(); //画像を取り込む
	    BufferedImage nbuf =  new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB); //入力と同じサイズのBuffer生成
	    // (3)キャプチャ画像のRGB(24bitカラー)の各8bitに対して操作していく
	    for (int y=0; y<h; y++) {
		for (int  x=0; x<w; x++) {		    	
		    int co2 = neg.getRGB(x, y);
		    // R・G・Bの各値を反転
		    int rw =  255 - ((co2 >> 16) & 0xff); // red
		    int gw =  255 - ((co2 >>  8) & 0xff); // green
		    int bw =  255 - ((co2 >>  0) & 0xff); // blue
		    nbuf.setRGB(x, y,(rw << 16) + (gw << 8)+(bw << 0)    );
		}
	    }
	    ostream.setBufferedImage(nbuf); //画像に新しく修正したのをつける
	    ctrl.lock();
	}
    }
}
