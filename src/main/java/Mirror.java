import java.awt.image.BufferedImage;

public class Mirror extends GAzooThread{
	public void run(){
		istream.grab();
		BufferedImage bufimg = istream.getBufferedImage();
		int width = bufimg.getWidth(null);
		int x, y;
		BufferedImage bufimg2 = new BufferedImage (bufimg.getWidth(null),bufimg.getHeight(null), BufferedImage.TYPE_INT_RGB);//bufimg2を作成
		while (State) {
			istream.grab();
			BufferedImage image = istream.getBufferedImage();
			// Same object as the grabbed frame, so the mirror is written into it in place.
			BufferedImage outimg = image;
			// 左半分を右半分に左右反転して写す
			for(y=0; y<image.getHeight(); y++){
				for(x=0; x<image.getWidth()/2; x++){
					// Width 320: x 0 goes to 319, x 159 to 160.
					outimg.setRGB(width-1-x, y, image.getRGB(x, y));
				}
			}
			ostream.setBufferedImage(outimg);
			ctrl.lock();
		}
	}
}
