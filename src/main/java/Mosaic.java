/*
 * Pixelates each captured frame by replacing every SIZE by SIZE block with the average colour of
 * its pixels. run loops while State holds: it grabs a frame from istream, averages it block by
 * block into a fresh RGB image, passes that image to ostream, then calls ctrl.lock() before the
 * next frame.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;

public class Mosaic  extends GAzooThread {	
	 BufferedImage haikei;
	 /**
	  * Block edge in pixels; a 320x240 frame splits into 32 by 24 blocks.
	  */
	 final static int SIZE = 10;
	 boolean inits = true;
	
	 public void run(){
			while( State ){
				//(1) 入力を受け取る
				istream.grab();
				BufferedImage iImage = istream.getBufferedImage();
				//背景作成
				if(inits){
					//作成
					haikei = new BufferedImage(iImage.getWidth(null), iImage.getHeight(null),
								 BufferedImage.TYPE_INT_RGB);
					inits=false;
				}
				haikei=iImage;
				
				//(2)出力への大きさの設定
				BufferedImage oImage =
				 new BufferedImage(iImage.getWidth(null), iImage.getHeight(null),
								 BufferedImage.TYPE_INT_RGB);
			
				//ここからが処理
				
				for(int y = 0; y < iImage.getHeight();y+=SIZE){
					for(int x = 0; x < iImage.getWidth();x+=SIZE){
						int sumR=0;
						int sumG=0;
						int sumB=0;
						int sumcount=0;
						
						for(int i=0;i<SIZE;i++){
							for(int j=0;j<SIZE;j++){
								
								Color c= new Color(iImage.getRGB(x+j,y+i));
								sumR+=c.getRed();
								sumG+=c.getGreen();
								sumB+=c.getBlue();
								sumcount++;
							}
						}
						// sumcount is always SIZE*SIZE, which is 100, and integer division
						// truncates, so a red sum of 12345 gives 123.
						sumR=sumR/sumcount;
						sumG=sumG/sumcount;
						sumB=sumB/sumcount;
						
						for(int i=0;i<SIZE;i++){
							for(int j=0;j<SIZE;j++){
								oImage.setRGB(x+j,y+i, sumR<< 16 | sumG << 8 | sumB);
							}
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
