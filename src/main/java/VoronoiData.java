import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;

/**
 * Writes the two files that Voronoi reads: for each 320x240 pixel, row by row, two lines (x, then
 * y) of the seed point whose colour it takes. voronoi.txt has -1 on the cell borders (the black
 * lead lines), voronoi2.txt the same cells without them. The build runs it; the one argument is
 * the folder to write to.
 */
public class VoronoiData {
	static final int WIDTH = 320;
	static final int HEIGHT = 240;
	static final int SEEDS = 150; //母点の数

	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		dir.mkdirs();

		//固定の母点
		Random rnd = new Random(1);
		int[][] seed = new int[SEEDS][2];
		for (int i = 0; i < SEEDS; i++) {
			seed[i][0] = rnd.nextInt(WIDTH);
			seed[i][1] = rnd.nextInt(HEIGHT);
		}

		//各画素の最も近い母点
		int[][] cell = new int[HEIGHT][WIDTH];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int best = 0;
				for (int i = 1; i < SEEDS; i++) {
					if (dist(seed[i], x, y) < dist(seed[best], x, y)) best = i;
				}
				cell[y][x] = best;
			}
		}

		try (PrintWriter lines = new PrintWriter(new File(dir, "voronoi.txt"));
				PrintWriter plain = new PrintWriter(new File(dir, "voronoi2.txt"))) {
			for (int y = 0; y < HEIGHT; y++) {
				for (int x = 0; x < WIDTH; x++) {
					int[] s = seed[cell[y][x]];
					plain.println(s[0]);
					plain.println(s[1]);
					//右か下の画素が別のセルなら境界線
					boolean edge = (x + 1 < WIDTH && cell[y][x + 1] != cell[y][x])
							|| (y + 1 < HEIGHT && cell[y + 1][x] != cell[y][x]);
					lines.println(edge ? -1 : s[0]);
					lines.println(edge ? -1 : s[1]);
				}
			}
		}
	}

	private static int dist(int[] s, int x, int y) {
		return (s[0] - x) * (s[0] - x) + (s[1] - y) * (s[1] - y);
	}
}
