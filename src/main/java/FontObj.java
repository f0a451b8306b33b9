/*
 * Holds one falling character. init picks a random character with Random, each move call adds
 * movesize (3) to y, and the getters return the position and the text.
 */
import java.util.Random;

public class FontObj{
	//このクラスのオブジェクトのXY座標
	private int x,y;

	//文字の落下速度。
	//結果的に落下した時の文字間の間隔になる。
	//デフォルトは3。
	private int movesize;

	//ASCIIコードで表記された文字列
	private String s;

	//定数
	static final int MOVESIZE = 3;


	public FontObj(){
		this.x = 0;
		this.y = 0;
		this.movesize = MOVESIZE;
	}

	public FontObj(int x,int y){
		this.x = x;
		this.y = y;
		this.movesize = MOVESIZE;
	}

	public void init(){
		//ASCIIコードに変換する。
		Random rnd = new Random();
		int intNum;
		while(true){
			// Draws codes 48–126 and keeps only 0–9, A–Z and 102–126 (f–z and {|}~); any other
			// code is drawn again.
			intNum = rnd.nextInt(79);
			intNum = intNum + 48;
			if(intNum < 48 || intNum > 57){
				if(intNum < 65 || intNum > 90){
					if(intNum < 102 || intNum > 128){
						continue;
					}
				}
			}
			break;
		}
		s = Character.toString((char)intNum);
	}

	//オブジェクトを移動する
	public void move(){
		this.y+=movesize;
	}

	public int getX(){
		return this.x;
	}

	public int getY(){
		return this.y;
	}

	public String getS(){
		return this.s;
	}
}
