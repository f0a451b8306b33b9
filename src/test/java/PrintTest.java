/*
 * Checks that one 40-shot run of the flip-book effect leaves five 512x768 JPEG sheets in
 * Screenshot, each with eight cells showing the card, and that the printer folder receives
 * byte-identical copies. A second test checks that a new run starts numbering again. Each test
 * gets its own printer folder through printer.dir, and printCard drives a run until the end
 * message appears.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/** 印刷: 40 shots on five A4 sheets, saved and sent to the printer stand-in. */
public class PrintTest extends EffectTestBase {
	File printed;

	@Before
	public void printer() throws Exception {
		// A fresh temporary folder for each test keeps the file counts of 5 and 10 free of prints
		// left by other tests.
		printed = Files.createTempDirectory("printed").toFile();
		System.setProperty("printer.dir", printed.getPath());
	}

	void printCard() throws Exception {
		scene(card());
		start(new FNormal());
		await("card", out -> rgb(out, 60, 100) == SKIN);
		ostream.saveImage2();
		awaitMessage("印刷終了。");
	}

	/** Every one of the sheet's eight cells shows the colour at the card's point (x, y). */
	static void assertCells(BufferedImage sheet, int x, int y, int colour) {
		for (int cell = 0; cell < 8; cell++) {
			// The sheet holds two columns and four rows of 256x192 cells, and the card's 320x240
			// point is scaled into each cell. For example, cell 5 with (80, 150) samples (256 +
			// 64, 384 + 120) = (320, 504).
			int c = rgb(sheet, cell % 2 * 256 + x * 256 / 320, cell / 2 * 192 + y * 192 / 240);
			assertTrue(Integer.toHexString(c), near(c, colour));
		}
	}

	@Test
	public void flipBookSavesAndPrintsFiveSheetsOfEightShots() throws Exception {
		printCard();
		for (int i = 1; i <= 5; i++) {
			File saved = new File("Screenshot/img" + i + ".jpg");
			BufferedImage sheet = ImageIO.read(saved);
			assertEquals(512, sheet.getWidth());
			assertEquals(768, sheet.getHeight());
			assertCells(sheet, 80, 150, SKIN);
			assertCells(sheet, 300, 120, BG);
			assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(new File(printed, "print" + i + ".jpg").toPath()));
		}
		assertEquals(5, printed.list().length);
	}

	@Test
	public void aSecondRunStartsAgainOnSheetOneAtShotOne() throws Exception {
		printCard();
		scene(plain(0xc03030));
		await("red", out -> rgb(out, 60, 100) == 0xc03030);
		ostream.save();
		assertEquals("撮影開始：1/40", ostream.getMessageLabel().getText());
		for (int shot = 2; shot <= 40; shot++) {
			ostream.save();
		}
		assertEquals("印刷終了。", ostream.getMessageLabel().getText());
		assertCells(ImageIO.read(new File("Screenshot/img1.jpg")), 80, 150, 0xc03030);
		// The folder keeps the first run's five prints, and the second run adds five more.
		assertEquals(10, printed.list().length);
	}
}
