import java.awt.image.BufferedImage;

public class Mirror extends GAzooThread{
	public void run(){
		istream.grab();
		BufferedImage bufimg = istream.getBufferedImage();
		int width = bufimg.getWidth(null);
		int x, y;
		while (State) {
			istream.grab();
			BufferedImage image = istream.getBufferedImage();
			// 左半分を右半分に左右反転して写す
			// The mirror is written into the grabbed frame itself.
			for(y=0; y<image.getHeight(); y++){
				for(x=0; x<image.getWidth()/2; x++){
					// Width 320: x 0 goes to 319, x 159 to 160.
					image.setRGB(width-1-x, y, image.getRGB(x, y));
				}
			}
			ostream.setBufferedImage(image);
			ctrl.lock();
		}
	}
}
