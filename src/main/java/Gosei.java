/*
 * Replaces parts of each camera frame with a wallpaper image, picking pixels by hue, by closeness
 * to a stored background frame, or both. The first pass loads the starting wallpaper and stores
 * the grabbed frame as the background. Later passes use one click event to change the wallpaper,
 * the mode or the background. Each pixel is then either copied from the frame or taken from the
 * same coordinates of the wallpaper, and the result goes to ostream before ctrl.lock() is called.
 */
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class Gosei extends GAzooThread{
	BufferedImage wall;
	BufferedImage haikei;
	private int mode = 1;
	/**
	 * Names the wallpaper the next left click loads, not the one on screen: after start it is 1
	 * with kobe_port2 shown, case 1 loads 251-k200-2 and sets 2, and case 7 wraps back to 1.
	 */
	private int presentwallnum = 1;
	boolean inits = true;
    public void run(){
    	while (State) {
    		int x, y, blue, green, red;

    		//左クリックで壁紙切替、右クリックでモード切替
    		MouseEvent e = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED);
    		if (!inits){
	    		if (e!= null){
	    			if (SwingUtilities.isLeftMouseButton(e)){// 左クリック
						if (e.getClickCount() == 1){
		    				switch(presentwallnum){
		    					case 1:
		    						wall = istream.loadJPGImage("./Data/WallImage/251-k200-2.jpg");
		    						presentwallnum = 2;
		    						break;
		    					case 2:
		    						wall = istream.loadJPGImage("./Data/WallImage/1114fuji62.jpg");
		    						presentwallnum = 3;
		    						break;
		    					case 3:
		    						wall = istream.loadJPGImage("./Data/WallImage/fanta2.jpg");
		    						presentwallnum = 4;
		    						break;
		    					case 4:
		    						wall = istream.loadJPGImage("./Data/WallImage/himejijou_sakura_0022.jpg");
		    						presentwallnum = 5;
		    						break;
		    					case 5:
		    						wall = istream.loadJPGImage("./Data/WallImage/sh001m2.jpg");
		    						presentwallnum = 6;
		    						break;
		    					case 6:
		    						wall = istream.loadJPGImage("./Data/WallImage/wp_ryoufu2.jpg");
		    						presentwallnum = 7;
		    						break;
		    					case 7:
		    						wall = istream.loadJPGImage("./Data/WallImage/kobe_port2.jpg");
		    						presentwallnum = 1;
		    						break;
		    					default:
		    				}
	    				}
	    			}
	    			else if (SwingUtilities.isRightMouseButton(e)){// 右クリック
	    				if (e.getClickCount() == 1){
		    				switch(mode){
		    					case 1:
		    						ostream.setMessage("モード2");
		    						mode = 2;
		    						break;
		    					case 2:
		    						ostream.setMessage("モード3");
		    						mode = 3;
		    						break;
		    					case 3:
		    						ostream.setMessage("モード1");
		    						mode = 1;
		    						break;
		    					default:
		    				}
	    				}
	    				else if (e.getClickCount() == 2){
	    					// A right double click stores a freshly grabbed frame as the
	    					// background for later comparisons.
	    					istream.grab();
	    					haikei = istream.getBufferedImage();
	    				}
	    			}

	    		}
    		}else{
    			wall = istream.loadJPGImage("./Data/WallImage/kobe_port2.jpg");
				presentwallnum = 1;
    		}

    		istream.grab();
    		if (inits){
    			haikei = istream.getBufferedImage();
    			inits = false;
    		}

    		// イメージの取得
    		BufferedImage bufimg = istream.getBufferedImage();
    		BufferedImage bufimg2 = new BufferedImage (bufimg.getWidth(null),bufimg.getHeight(null), BufferedImage.TYPE_INT_RGB);//bufimg2を作成

		    for( y=0; y<bufimg.getHeight(null); y++){
		      for( x=0; x<bufimg.getWidth(null); x++){
		          boolean iro=false;
		          Color color = new Color(bufimg.getRGB(x, y));
		          blue = color.getBlue();
		          green = color.getGreen();
		          red = color.getRed();

		          Color haikeicolor = new Color(haikei.getRGB(x, y));
		          int hblue = haikeicolor.getBlue();
		          int hgreen = haikeicolor.getGreen();
		          int hred = haikeicolor.getRed();

		          //hsvで顔を認識
	    			if (mode == 1 || mode == 2){
	    				RGBtoHSV hsv = new RGBtoHSV(red, green, blue);
		    			if (hsv.getH()>=0 && hsv.getH()<=38){
		    				if(mode == 2){
		    					if (Math.abs(red - hred) <= 50 && Math.abs(green - hgreen) <= 50 && Math.abs(blue - hblue) <= 50){//背景との差が小さい
		    						iro = true;
		    					}
		    				}
		    			}else{
		    				iro = true;
		    			}
	    			}else if (mode == 3){
	    				if (Math.abs(red - hred) <= 50 && Math.abs(green - hgreen) <= 50 && Math.abs(blue - hblue) <= 50){
	    					iro = true;
	    				}
	    			}

		          if (iro == true){//壁紙の画素に置き換える
		        	  // wall is read at the frame's x, y, so it must be at least as large as the
		        	  // frame or getRGB throws.
		        	  Color wallcolor = new Color(wall.getRGB(x,y));
		        	  blue = wallcolor.getBlue();
				      green = wallcolor.getGreen();
				  	  red = wallcolor.getRed();
		          }
		          // For example, red 255, green 128 and blue 0 pack to 0xFF8000.
		          int rgb = red << 16 | green << 8 | blue;//合成
		          bufimg2.setRGB(x, y, rgb);//rgbをbufimg2にセット
		      }
		    }

    		ostream.setImage(bufimg2);
    		ctrl.lock();
    	}
    }
}
