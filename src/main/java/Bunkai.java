/*
 * Builds each output frame as a per-pixel mosaic of the last STOCK_NUM camera frames. On the first
 * pass the stock array is created and filled from the current frame. Every pass then shifts the
 * frames one slot older and puts the new frame in slot 0. Each output pixel copies the colour at
 * the same position from a randomly chosen slot.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 *   Frame mixing
 *    いくつかの画像をカクテルのように画素単位で再配置（モザイク）
 */
public class Bunkai extends GAzooThread{
    /**
     * Each output pixel comes from one of the last 20 frames.
     */
    final static int STOCK_NUM = 20;
    BufferedImage stock[];
    boolean first = true;
    @Override
    public void run(){
        while(State){
            istream.grab();
            BufferedImage buffer = istream.getBufferedImage();
            BufferedImage mixed;
            int rgb;
// 最初のフレームでストックを初期化
            if(first){
//  画像保存用配列の生成
                stock = new BufferedImage[STOCK_NUM];
                for(int i=0 ; i<STOCK_NUM ; i++) {
                    stock[i] = new BufferedImage(buffer.getWidth(null),buffer.getHeight(null),BufferedImage.TYPE_INT_RGB);
                }
//  ストックを現在画像で埋める
                for(int i=STOCK_NUM-1 ;i>0 ;i--) {
                    stock[i] = buffer;
                }
                first = false;
            }
// ストックの更新処理
// 貯蔵してある画像を一つずつ後ろへシフトし、先頭に現在画像を入れる
            for(int i=STOCK_NUM-1; i>0; i--) {
                stock[i] = stock[i-1];
            }
            stock[0] = buffer;

//  画素ごとにランダムに選んだストック画像の色を使う
            mixed = new BufferedImage(buffer.getWidth(null),buffer.getHeight(null),BufferedImage.TYPE_INT_RGB);
            for (int y=0; y<buffer.getHeight(); y++) {
                for (int x=0; x<buffer.getWidth(); x++) {
                    // Math.random() lies in [0,1), so the index is 0..STOCK_NUM-1.
                    int cc = stock[(int)(Math.random() * STOCK_NUM)].getRGB(x,y);
                    // Splitting the colour and rebuilding it drops the alpha byte, which leaves a
                    // plain 24-bit value for the TYPE_INT_RGB result.
                    Color c = new Color(cc);
                    int b = c.getBlue();
                    int r = c.getRed();
                    int g = c.getGreen();
                    rgb = (r<<16) | (g<<8) | b;	//RGBを合成
                    mixed.setRGB(x,y,rgb);
                }
            }
            ostream.setImage(mixed);
            ctrl.lock();
        }
    }
}
