/*
 * Magnifies a 44×44 square around the mouse pointer with a radial lens distortion. Each pass
 * updates the lens centre from a mouse move and copies the window's pixels into fisheyeS. It then
 * remaps them into fisheye by sampling each output pixel from a point nearer the window centre,
 * and writes the result back over the same area of outputBuffer. Finally it outlines the area with
 * a rectangle.
 */
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 *  Fish eye lens simulation
 */
public class En extends GAzooThread {
    /**
     * Lens centre, which starts at (100,100) and follows mouse moves.
     */
    int x = 100;
    int y = 100;
    
    @Override
    public void run(){
        BufferedImage outputBuffer;
        BufferedImage buffer;
        BufferedImage fisheyeS;
        istream.grab();
        // The first frame is grabbed and its image discarded before the loop starts.
        istream.getBufferedImage();
        while(State){
            istream.grab();
            buffer = istream.getBufferedImage(); //キャプチャした画像を取得
            fisheyeS = new BufferedImage(buffer.getWidth(null),buffer.getHeight(null),BufferedImage.TYPE_INT_RGB);
            BufferedImage fisheye = new BufferedImage(buffer.getWidth(null),buffer.getHeight(null),BufferedImage.TYPE_INT_RGB);
            outputBuffer =istream.getBufferedImage();
            Graphics grouphic = outputBuffer.createGraphics();

            // Only MOUSE_MOVED events move the lens. Without one, the centre stays where it last
            // was.
            MouseEvent mouseEvent = istream.getMouseEvent(MouseEvent.MOUSE_MOVED);
            if(mouseEvent != null ){
                x = mouseEvent.getX();
                y = mouseEvent.getY();
            }

            // マウス位置周辺の領域を切り出す
            int p = 0 ;
            for (int i = 0 ; i < buffer.getWidth(null) ; i++) {
                int q = 0 ;
                if (i > (x- 22) && i < (x + 22)) {
                    p += 1;
                }
                for (int j = 0 ;j < buffer.getHeight(null) ;j++) {
                    if (i > (x- 22) && i < (x + 22) && j > (y- 22) && j <(y + 22)) {
                        fisheyeS.setRGB(p,q, buffer.getRGB(i,j));
                        q += 1;
                    }
                }
            }
            int W = 44 , H = 44; //魚眼の高さ・幅
            int i,j;//カウンタ
            double len;
            for(i=0;i < W; i++){ //魚眼の高さ
                for(j=0; j < H; j++){ //魚眼の幅
                    // len is the distance from the window centre (22,22). At the centre it is zero
                    // and is replaced by a tiny value, so the divisions below never divide by
                    // zero.
                    len = Math.sqrt((i-(W/2))*(i-(W/2)) + (j-(H/2))*(j-(H/2)));
                    if(len ==0){
                        len =  0.00000000000001;
                    }
                    // Worked example: len 10 gives r = 5 - 0.1 = 4.9. For j = 32, i = 22, theta is
                    // 4.9, so sx = 32 - 4 = 28. The output pixel samples from nearer the centre,
                    // which enlarges the middle.
                    double r = 0.5 * len - 0.0001 * len * len *len;
                    double theta  = r * (j-(H/2)) / len;
                    double phi  = r* (i-(W/2)) / len;
                    // The source pixel, clamped to 0..43.
                    int sx = j-(int)theta;
                    if (sx<0) sx = 0;
                    if (sx>=H) sx = H-1;
                    int sy = i - (int)phi;
                    if (sy<0) sy = 0;
                    if (sy>=W) sy = W-1;
                    fisheye.setRGB(j,i,fisheyeS.getRGB(sx,sy));
                }
            }
            // 歪めた領域を元の位置へ書き戻す
            p = 0 ;
            for (i = 0 ; i < buffer.getWidth(null) ; i++) {
                int q = 0 ;
                if (i > (x- 22) && i < (x + 22)) {
                    p += 1;
                }
                for (j = 0 ;j < buffer.getHeight(null) ;j++) {
                    if (i > (x- 22) && i < (x + 22) && j > (y- 22) && j <(y + 22)) {
                        outputBuffer.setRGB(i,j,fisheye.getRGB(p,q));
                        q += 1;
                    }
                }
            }
            // The outline is drawn after the distorted pixels are written back, so it sits on top
            // of them.
            grouphic.drawRect(x - 22, y - 22 ,44,44);
            ostream.setBufferedImage(outputBuffer);
            grouphic.dispose();
            ctrl.lock();
        }
    }
}
