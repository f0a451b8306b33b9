/*
 * Marks pixels of each camera frame by hue: every pixel whose getH() from RGBtoHSV lies in 0..38
 * is painted pure green (0,255,0), and all others are copied unchanged. The new image goes to
 * ostream, and ctrl.lock() is called before the next frame.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;

public class Hada extends GAzooThread{

    public void run(){
    	while (State) {
    		int x, y, blue, green, red;

    		// イメージの取得
    		istream.grab();
    		BufferedImage bufimg = istream.getBufferedImage();
    		BufferedImage bufimg2 = new BufferedImage (bufimg.getWidth(null),bufimg.getHeight(null), BufferedImage.TYPE_INT_RGB);//bufimg2を作成

		    // 画素の取得、一時領域に着色していく
		    for( y=0; y<bufimg.getHeight(null); y++){
		      for( x=0; x<bufimg.getWidth(null); x++){
		          Color color = new Color(bufimg.getRGB(x, y));
		          blue = color.getBlue();
		          green = color.getGreen();
		          red = color.getRed();


		          RGBtoHSV hsv = new RGBtoHSV(red, green, blue);
		          if (hsv.getH()>=0 && hsv.getH()<=38){
		        	  blue = 0;
				      green = 255;
				  	  red = 0;
		          }

		          int rgb = red << 16 | green << 8 | blue;//合成
		          bufimg2.setRGB(x, y, rgb);//rgbをbufimg2にセット
		      }
		    }

    		ostream.setImage(bufimg2);
    		ctrl.lock();
    	}
    }
}
