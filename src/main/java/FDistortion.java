/*
 * Distorts the picture by taking each two-row band from a different past frame. It keeps a ring of
 * height/2 buffers. On each pass, band k of the new frame is drawn into the buffer k steps ahead
 * of the current one. The current buffer is then shown and the ring advances. The shown buffer's
 * band k was written k passes earlier, so lower bands are older, and with a height of 480 the
 * bottom band is 239 frames old.
 */
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Distortion
 * 画面を2行ずつの帯に分け、下の帯ほど過去のフレームを表示することで映像を歪ませる。
 */
public class FDistortion extends GAzooThread{
    @Override
    public void run(){
        // 映像の登録
        int i;                          // ステップとして使うカウンタ
        istream.grab();                 // 最初の画像を取り込む
        BufferedImage syobuf =
                istream.getBufferedImage(); // 最初のフレームを取得
        int width = syobuf.getWidth();  // フレームの幅を取得
        int height = syobuf.getHeight();// フレームの高さを取得
        int half = height / 2;
        int[] bufferNum = new int[half]; //バッファの循環番号
        BufferedImage[]  buf = new BufferedImage[half]; // n回のフレーム分の画像を格納する配列

        for(i=0;i<half;i++){
            bufferNum[i]= i+1; //次のバッファ番号
            buf[i] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }
        // Closing the ring makes index half-1 wrap back to 0.
        bufferNum[half-1]=0;//最後は先頭に戻る
        i=0;
        int j;//ループの次数のための数値
        // キャプチャループ
        while(State){
            // 映像取り出しループ
            istream.grab(); // フレームを取得して
            BufferedImage buffer = istream.getBufferedImage(); //取得したフレームの画像データ
            // 出力ループ
            j=i; //ループの次数の定義
            // j walks the ring from i, so band k goes to the buffer that will be shown k passes
            // from now.
            for(int k=0;k<half;k++){
                Graphics graphic = buf[j].getGraphics();
                int n =k*2;
                graphic.drawImage(buffer, 0,n, width, n+2, 0, n, width,
                        n+2,null);
                graphic.dispose();
                j = bufferNum[j];
            }
            // 映像出力
            ostream.setBufferedImage(buf[i]);   // 右(==Out)画面へ表示
            i = bufferNum[i];                   // 次のバッファへ進める
            ctrl.lock();
        }
    }
}
