/*
 * Shows the camera image only through a grey, mask-shaded peephole around the mouse, with the rest
 * of the frame black. run loads the mask once. Each frame it clears the output to opaque black,
 * moves the centre fields x and y to the mouse, copies the window around them into cutout, shades
 * it through the mask into masked, pastes masked back at the centre, publishes the result and
 * calls ctrl.lock().
 */
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class Nozoki extends GAzooThread {
	
/**
 * Peephole centre, kept across frames so it stays put when there is no usable mouse move.
 */
int x=100;
int y=100;

	public void run(){
		
		BufferedImage	mask = InputStream.loadBMPImage("./Data/Nozoki/mask.bmp");
		int mask_h = mask.getHeight();
		int mask_w = mask.getWidth();
		
		while(State){
			
			// The strict bounds below keep offsets -29 to 29 around the centre, which gives a 59
			// by 59 window.
			int h = 60, w = 60;
	        
			//(1) 入力を受け取る
			istream.grab();
			BufferedImage		iImage = istream.getBufferedImage();
			int iImagew = iImage.getWidth();
			int iImageh = iImage.getHeight();
			
			//(2)出力への大きさの設定
			 BufferedImage oImage =
		  		 new BufferedImage(iImagew, iImageh,
			  		 BufferedImage.TYPE_INT_ARGB);
			 BufferedImage cutout = new BufferedImage(iImagew, iImageh,
			  		 BufferedImage.TYPE_INT_ARGB);
			 BufferedImage masked = new BufferedImage(iImagew, iImageh,
			  		 BufferedImage.TYPE_INT_ARGB);
			 
			//ここからが処理
			for (int x=0;x<oImage.getWidth(null);x++){
				for(int y=0;y<oImage.getHeight(null);y++){
					oImage.setRGB(x, y, 0xFF000000);
				}
			}
			
			MouseEvent mouse = istream.getMouseEvent(MouseEvent.MOUSE_MOVED);
			if( mouse != null)
			{
			  	int msx = mouse.getX();
			  	int msy = mouse.getY();
			  	
				// Each axis follows the mouse only while the pointer stays about half the mask
				// size inside that axis's edges; otherwise that coordinate keeps its last value.
				if((msx > mask_h/2) && (msx <= iImagew - (mask_h/2)))
					x = msx;
				if((msy > mask_w/2) && (msy <= iImageh - (mask_w/2)))
					y = msy;
			}

			// マウス位置周辺の領域を切り出す
			int i=0;
	        // Copies the pixels strictly within h/2 and w/2 of the centre into cutout; i counts
	        // window columns, and j restarts at the top for each column.
	        for (int m=0;m<iImage.getWidth(null);m++){
	     	   int j=0;
	        	if(m > (x-(h/2)) && m < (x+(h/2))){
	        		 // i rises before it is used, so the first window column goes to cutout column
	        		 // 1; p below starts the same way, which keeps the two aligned.
	        		 i++;
	        	   }
	      	   for(int n=0;n<iImage.getHeight(null);n++){
	    	   if(m > (x-(h/2)) && m < (x+(h/2)) &&
	    	   n > (y-(w/2)) && n <(y+(w/2))){
	    		  cutout.setRGB(i, j, iImage.getRGB(m, n));
	    		   j++;
	    	   }
	        }
		}	
	        //表示プログラム
	    for (int r=0;r<mask_w;r++){
      	   for(int s=0;s<mask_h;s++){
      		  // Mask red becomes alpha: mask red 128 over cutout red 200 gives 0x80C8C8C8.
      		  int alp=new Color(mask.getRGB(s,r)).getRed();
      		  if(alp > 0){
      			 int red=new Color(cutout.getRGB(s,r)).getRed();
      			 masked.setRGB(s, r, (alp << 24 ) | (red << 16) | (red << 8) | red );
      		  }else if(alp==0){
      			masked.setRGB(s,r,0xFF000000);
      		  }
      	   } 
      }
	    int p=0;
	    for (int m=0;m<iImage.getWidth(null);m++){
	    	int q=0;
	        if(m >(x-(h/2)) && m < (x+(h/2))){
	        	p++;
	        	
	        	   }
	 	   for(int n=0;n<iImage.getHeight(null);n++){
	    	 
	    	   if(m > (x-h/2) && m < (x+h/2) &&
	    				n > (y-w/2) && n <(y+w/2)){
	    		   		oImage.setRGB(m, n, masked.getRGB(p, q));
	    		  			 q++;
	    	   		}
	    	 
	       }
	   }

			//(3)出力
			ostream.setBufferedImage(oImage);
			//(4)終据
			ctrl.lock();
		}
	}
	
}
