/*
 * Keeps a background frame, grabbed at start and again on each single right click, and compares
 * each new frame with it pixel by pixel. Where all three channels are within GAP, the output keeps
 * the background's colour. Elsewhere it shows a darkened copy of the background pushed toward blue
 * and red, so changed areas appear as a silhouette.
 */
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

// Shows the captured background and tints pixels that differ from it.

public class Silhouette extends GAzooThread{
	BufferedImage haikei;
	final static int GAP = 50;
	public void run(){
		istream.grab();
		haikei = istream.getBufferedImage(); // background image
		while(State) {			
			MouseEvent me = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED);
			if(me!=null && SwingUtilities.isRightMouseButton(me) && me.getClickCount()==1) {
				// a single right click re-captures the background
				istream.grab();
				haikei = istream.getBufferedImage();
			}
			istream.grab();
			BufferedImage gamen =  istream.getBufferedImage();
			BufferedImage shori = new BufferedImage(gamen.getWidth(null),gamen.getHeight(null),BufferedImage.TYPE_INT_RGB);
			int shin = (int)(255*0.6);
			for(int y=0; y<haikei.getHeight(null); y++) {
				for(int x=0; x<haikei.getWidth(null); x++) {
					Color gCA = new Color(gamen.getRGB(x, y));
					int gB = gCA.getBlue();
					int gG = gCA.getGreen();
					int gR = gCA.getRed();
					Color haikeiCA = new Color(haikei.getRGB(x, y));
					int haikeiB = haikeiCA.getBlue();
					int haikeiG = haikeiCA.getGreen();
					int haikeiR = haikeiCA.getRed();
			        if(Math.abs(gR-haikeiR)<=GAP && Math.abs(gG-haikeiG)<=GAP && Math.abs(gB-haikeiB)<=GAP) {
						shori.setRGB(x,y,(haikeiR<<16 
				                | haikeiG<<8
				                | haikeiB));
					}
					else {
						// shin is 153. Example: background (100, 100, 100) becomes red 40 + 60 =
						// 100, green 40 and blue 40 + 153 = 193.
						int b = (int)(haikeiB*0.4)+shin;
						if(b>255) b=255;
						int g = (int)(haikeiG*0.4);
						int r = (int)(haikeiR*0.4)+60;
						if(r>255) r=255;
						shori.setRGB(x,y,(r<<16 
				                | g<<8
				                | b));
					}
			    } 
			}
			ostream.setImage(shori);
			ctrl.lock();
		}
	}
}
