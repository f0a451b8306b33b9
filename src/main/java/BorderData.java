/**
 * 境界追跡で得た1点の座標を保持する
 */
public class BorderData {
	private int x; //x座標
	private int y; //y座標

	/**
	 * Both coordinates are kept exactly as given; there is no range check.
	 */
	public BorderData(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
