/*
 * Outputs the running average of the last 12 frames at every pixel. sammary holds per-pixel
 * channel sums over the frames in the buf ring. Each pass adds the new frame, subtracts the frame
 * at buf[i] that leaves the window, and divides by 12. The ring starts as 12 references to the
 * first frame, and the sums start at 12 times its colours, so the first output equals that frame.
 */
import java.awt.image.BufferedImage;

/**
 *  早送り
 *   直近bufferSIZE枚のフレームを画素ごとに平均して出力する。
 */
public class FHighSpeed extends GAzooThread{

    @Override
    public void run(){
        int i;                          // ステップとして使うカウンタ
        istream.grab();                 // 最初の画像を取り込む
        BufferedImage buffer0 =
                istream.getBufferedImage(); // 最初のフレームを取得
        int width = buffer0.getWidth();  // フレームの幅を取得
        int height = buffer0.getHeight();// フレームの高さを取得
        BufferedImage[] buf;// n回のフレーム分の画像を格納する配列
        int[] bufferNum;
        int bufferSIZE =12;//平均に使う画像数
         //バッファの循環番号
        buf = new BufferedImage[bufferSIZE];
        bufferNum = new int[bufferSIZE];
        for(i=0;i<bufferSIZE;i++){
            bufferNum[i]= i+1; //次のバッファ番号
            buf[i]=buffer0; // 最初のフレームでバッファ配列を埋める
        }
        bufferNum[bufferSIZE-1]=0;//最後は先頭に戻る
        i=0;
        // sammary is indexed [x][y][channel], and a sum never exceeds 12×255 = 3060.
        int[][][] sammary = new int[width][height][3];
        for (int h=0; h<height; h++) {
            for (int w=0; w<width; w++) {
                int cc = buffer0.getRGB(w, h);
                int r = (cc >> 16) & 0xff;
                int gr = (cc >> 8) & 0xff;
                int b = (cc >> 0) & 0xff;
                // sammaryの初期値としてバッファ配列分の同じ画像を保存
                sammary[w][h][0]=r*bufferSIZE;
                sammary[w][h][1]=gr*bufferSIZE;
                sammary[w][h][2]=b*bufferSIZE;
            }
        }

        // キャプチャループ
        while(State){
            // 映像取り出しループ
            istream.grab(); // フレームを取得して
            BufferedImage buffer = istream.getBufferedImage(); //取得したフレームの画像データ

            BufferedImage fhout;    // 出力画像
            int d0, dd, sumR, sumG, sumB, rgb0;		//dd:最も古いフレームの色
            int p, q;		//p,q:ループ用変数
            fhout = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
            for (q=0; q<height; q++){
                for (p=0;p<width; p++){
                    // 新しいフレームの色を加算
                    d0 = buffer.getRGB(p,q);
                    sammary[p][q][0]= sammary[p][q][0]
                            +((d0 >> 16)&0xFF);
                    sammary[p][q][1]= sammary[p][q][1]
                            +((d0 >> 8)&0xFF);
                    sammary[p][q][2]= sammary[p][q][2]
                            +(d0&0xFF);
                    // 最も古いフレームの色を減算
                    dd = buf[i].getRGB(p,q);
                    sammary[p][q][0]= sammary[p][q][0]
                            -((dd >> 16)&0xFF);
                    sammary[p][q][1]= sammary[p][q][1]
                            -((dd >> 8)&0xFF);
                    sammary[p][q][2]= sammary[p][q][2]
                            -(dd&0xFF);

                    // Example: red held at 100 gives a sum of 1200. A new red of 160 replacing an
                    // old 100 makes the sum 1260, and 1260/12 = 105. Integer division truncates
                    // any remainder.
                    sumR=sammary[p][q][0]/bufferSIZE;	//color値算出
                    sumG=sammary[p][q][1]/bufferSIZE;
                    sumB=sammary[p][q][2]/bufferSIZE;
                    rgb0 = (sumR<<16)+(sumG<<8)+sumB;
                    fhout.setRGB(p, q, rgb0);
                }

            }
            // 映像出力
            buf[i]=buffer;
            i = bufferNum[i];                   // 次のバッファへ進める
            ostream.setBufferedImage(fhout);   // 右(==Out)画面へ表示
            ctrl.lock();
        }
    }
}
