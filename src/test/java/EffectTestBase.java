/*
 * Shared fixture for the effect tests. Once per class it points camera.dir at a new temporary
 * folder and writes a plain scene there. It then builds InputStream, OutputStream and a Screen,
 * starts the player, waits until grab succeeds, and starts a 10 ms timer that unlocks LockObject.
 * A test writes a scene, starts one effect through start, and polls the output through the
 * program's screenshot path until a predicate holds. After each test the effect is stopped and any
 * stored mouse events are cleared. istream, ostream and ctrl are static and shared by every test
 * of a class.
 */
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Joins the program's parts as GAzoo.main does: an InputStream on the camera stand-in (fed with
 * frames the test writes), an OutputStream on a real Screen, and a LockObject unlocked by a 10 ms
 * timer. Effects are started as switchFunction starts them.
 */
public abstract class EffectTestBase {
	/**
	 * SKIN is (224,176,144), the colour whose hue of 24 EffectRulesTest checks.
	 */
	static final int BG = 0x2050A0, SKIN = 0xE0B090;
	static File camera;
	static InputStream istream;
	static OutputStream ostream;
	static LockObject ctrl;
	/**
	 * MouseEvent needs a source component; this panel is never shown.
	 */
	static final Component SOURCE = new JPanel();
	GAzooThread effect;

	@BeforeClass
	public static void open() throws Exception {
		camera = Files.createTempDirectory("camera").toFile();
		// The folder must hold a picture before InputStream is built, because with an empty folder
		// its constructor throws.
		scene(plain(BG));
		System.setProperty("camera.dir", camera.getPath());
		ostream = new OutputStream();
		ctrl = new LockObject();
		istream = new InputStream();
		new Screen(istream, ostream).makeSizedScreen(0, 0, 320, 240);
		istream.playerStart();
		// grab is false until the first frame arrives, so this polls every 100 ms.
		while (!istream.grab()) {
			Thread.sleep(100);
		}
		// The timer is never stopped, so ctrl.unlockAll runs every 10 ms on the Swing event thread
		// for the whole run.
		new Timer(10, e -> ctrl.unlockAll()).start();
	}

	@After
	public void stopEffect() {
		if (effect != null) {
			// Stopping here keeps one test's effect from running on into the next.
			effect.stop();
		}
		// Nulling every slot drops mouse events one test left behind, so the next test does not
		// read them.
		Arrays.fill(istream.getMouseEvents(), null);
	}

	void start(GAzooThread f) {
		// The effect is recorded before it starts, so stopEffect can stop it even when a later
		// assert fails.
		effect = f;
		f.setThreadParams(istream, ostream, ctrl);
		f.start(f);
	}

	/** The camera sees a still scene, or alternates between two. */
	static void scene(BufferedImage a) throws Exception {
		scene(a, a);
	}

	static void scene(BufferedImage a, BufferedImage b) throws Exception {
		write(a, "a.png");
		write(b, "b.png");
		// 300 ms spans several frame periods, so later output comes from the new pictures.
		Thread.sleep(300); // the camera pushes a frame every 66 ms
	}

	private static void write(BufferedImage img, String name) throws Exception {
		File tmp = new File(camera, name + ".tmp");
		ImageIO.write(img, "png", tmp);
		// The picture is written under a .tmp name and then moved atomically, so the camera folder
		// never holds a half-written png.
		Files.move(tmp.toPath(), new File(camera, name).toPath(), StandardCopyOption.ATOMIC_MOVE,
				StandardCopyOption.REPLACE_EXISTING);
	}

	/** The current output, read back through the program's own screenshot. */
	static BufferedImage output() throws Exception {
		// The argument 2 is passed to saveImage as it stands.
		return screenshot(() -> ostream.saveImage(2));
	}

	static BufferedImage screenshot(Runnable save) throws Exception {
		save.run();
		// Only names of the form img, eight digits, three underscore-separated digit pairs, .png
		// count, so other files in Screenshot are ignored.
		File[] shots = new File("Screenshot").listFiles((d, n) -> n.matches("img\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.png"));
		if (shots.length == 0) {
			return null;
		}
		BufferedImage img = ImageIO.read(shots[0]);
		// Every match is deleted so that the next call sees only the file its own save makes.
		for (File f : shots) {
			f.delete();
		}
		return img;
	}

	/** Polls the output until it satisfies the rule; fails after 20 s. */
	static BufferedImage await(String what, Predicate<BufferedImage> rule) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			BufferedImage out = null;
			try {
				out = output();
			} catch (IllegalArgumentException noOutputYet) {
			}
			if (out != null && rule.test(out)) {
				return out;
			}
			Thread.sleep(30);
		}
		// fail throws, so the return below is never reached.
		fail("output never showed: " + what);
		return null;
	}

	static void awaitMessage(String text) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The label text must equal the given text exactly; a prefix is not enough.
		while (!ostream.getMessageLabel().getText().equals(text)) {
			if (System.currentTimeMillis() > end) {
				fail("message never read " + text + " but " + ostream.getMessageLabel().getText());
			}
			Thread.sleep(20);
		}
	}

	static void mouse(int id, int button, int clicks, int x, int y) {
		// With NOBUTTON the modifiers are 0; otherwise they hold the down mask of that button, so
		// BUTTON3 carries BUTTON3_DOWN_MASK.
		istream.setMouseEvent(id, new MouseEvent(SOURCE, id, System.currentTimeMillis(),
				button == MouseEvent.NOBUTTON ? 0 : InputEvent.getMaskForButton(button), x, y, clicks, false, button));
	}

	static void click(int button, int clicks) {
		// Clicks land at the picture's centre.
		mouse(MouseEvent.MOUSE_CLICKED, button, clicks, 160, 120);
	}

	static BufferedImage plain(int rgb) {
		return rect(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), 0, 0, 320, 240, rgb);
	}

	static BufferedImage rect(BufferedImage img, int x, int y, int w, int h, int rgb) {
		// The image is painted in place and returned, so calls can be nested.
		Graphics g = img.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(x, y, w, h);
		g.dispose();
		return img;
	}

	/** Blue background with a skin-coloured block at x 40..119, y 60..179. */
	static BufferedImage card() {
		return rect(plain(BG), 40, 60, 80, 120, SKIN);
	}

	static int rgb(BufferedImage img, int x, int y) {
		// Dropping the alpha byte lets pixels be compared with six-digit colour literals.
		return img.getRGB(x, y) & 0xffffff;
	}

	static int count(BufferedImage img, Predicate<Integer> colour) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if (colour.test(rgb(img, x, y))) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Each of blue, green and red, at shifts 0, 8 and 16, may differ by at most 6. For example
	 * 0xa0a030 and 0xa5a02c differ by 4, 0 and 5, so they count as near.
	 */
	static boolean near(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 6) {
				return false;
			}
		}
		return true;
	}
}
