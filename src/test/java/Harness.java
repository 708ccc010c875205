import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: starts the real MIDlet in MicroEmulator's headless mode and drives its canvas frame by frame. */
class Harness {
	/**
	 * Negative codes are the emulated device's soft, arrow and clear keys; number keys and '#' are
	 * passed as their character codes.
	 */
	static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, OK = -5, SOFT1 = -6, SOFT2 = -7, CLR = -23;
	PingPin midlet;
	PingPinCanvas canvas;
	Graphics g;

	static Harness start() throws Exception {
		Harness h = new Harness();
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "PingPin" });
		// Polls up to 500 times at 20 ms, about ten seconds, until the MIDlet has a display; if it
		// never gets one, canvas stays null and every later call fails.
		for (int i = 0; i < 500 && h.canvas == null; i++) {
			Thread.sleep(20);
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if (m instanceof PingPin && ((PingPin) m).display != null) {
				h.midlet = (PingPin) m;
				h.canvas = (PingPinCanvas) h.midlet.display.getCurrent();
			}
		}
		// The tests paint frames themselves, so they need their own 240x320 surface to paint on.
		h.g = Image.createImage(240, 320).getGraphics();
		h.stopLoop();
		return h;
	}

	/** The canvas's own loop ends once th is null; the tests paint the frames themselves. */
	void stopLoop() throws Exception {
		canvas.th = null;
		// The wait lets the canvas thread see th as null and end, so that thread and the tests do
		// not both advance the game.
		Thread.sleep(300);
	}

	void frame() { canvas.paint(g); }

	void frames(int n) { for (int i = 0; i < n; i++) frame(); }

	void key(int k) { canvas.keyPressed(k); frame(); }

	static Object get(Object o, String name) throws Exception {
		Field f = field(o.getClass(), name);
		return f.get(o);
	}

	static void set(Object o, String name, Object v) throws Exception {
		field(o.getClass(), name).set(o, v);
	}

	/**
	 * getDeclaredField finds only fields declared on that exact class, not inherited ones;
	 * setAccessible lets private fields be read and written.
	 */
	private static Field field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	int nstep() throws Exception { return ((Integer) get(canvas, "nstep")).intValue(); }
	int mPos() throws Exception { return ((Integer) get(canvas, "mPos")).intValue(); }
	int mstep() throws Exception { return ((Integer) get(canvas, "mstep")).intValue(); }
	int pstep() { return canvas.enm.pstep; }
	Basic bi() throws Exception { return (Basic) get(canvas, "bi"); }

	static final int N_MAIN_MENU = 2, N_SUB_MENU = 9, N_OPENING = 10, N_ENDING = 11, N_STAGE = 12, N_STAGE_MAP = 13,
			N_RESULT = 18, N_CLEAR = 19, N_ENDING_TALK = 23, N_MODE_MENU = 24, N_RESULT_CON = 26;
	static final int P_ROUND = 0, P_GAME = 1, P_OVER = 2, P_CLEAR = 3, P_START = 4;

	/** Logo, "enable sound?" (yes), intro, main menu. */
	void toMainMenu() throws Exception {
		// Step 98 is the sound prompt: SOFT1 answers yes, and OK leaves the intro.
		for (int i = 0; i < 100 && nstep() != 98; i++) frame();
		key(SOFT1);
		key(OK);
		frame();
	}

	/** Runs frames until the play step is reached (loading, round title), at most n frames. */
	void untilPstep(int step, int n) throws Exception {
		// Both checks are needed: pstep only means play while mstep is 1.
		for (int i = 0; i < n && !(mstep() == 1 && pstep() == step); i++) frame();
	}

	/** From the stage screen: talk skipped, round loaded, start text skipped, play running. */
	void stageToPlay() throws Exception {
		key(OK);
		key(SOFT2);
		startRound();
	}

	void startRound() throws Exception {
		untilPstep(P_START, 40);
		frame();
		// '#' skips the round's start text.
		key('#');
		untilPstep(P_GAME, 10);
	}

	Object game(String name) throws Exception { return get(canvas.enm, name); }
	int[] pY() throws Exception { return (int[]) game("pY"); }
	int[] pSt() throws Exception { return (int[]) game("pSt"); }

	/**
	 * One frame of play as a careful player: in scroll style a penguin strikes or jumps what stands one
	 * row ahead in its column, but never with an enemy that is walked past (9) less than 5 rows ahead,
	 * since a key then jumps into it; in jump style it jumps when the stone two rows up will hold it;
	 * in swim style it swims up when it has sunk below the middle.
	 */
	void playFrame() throws Exception {
		// Play step 34 waits on OK, so it is pressed through before anything else.
		if (mstep() == 1 && pstep() == 34)
			canvas.keyPressed(OK);
		if (mstep() == 1 && pstep() == P_GAME) {
			int gStep = ((Integer) game("gStep")).intValue();
			int[] pX = (int[]) game("pX"), pY = pY(), pSt = pSt();
			int[] oX = (int[]) game("oX"), oY = (int[]) game("oY"), oAni = (int[]) game("oAni"), oMv = (int[]) game("oMv"), oNext = (int[]) game("oNext");
			for (int p = 0; p < 2; p++) {
				if (pSt[p] == -1) continue;
				boolean press = false;
				if (gStep == 0) {
					boolean high = false;
					// The objects form a list linked through oNext from the head at 0; a value of
					// 0 ends it.
					for (int i = oNext[0]; i > 0; i = oNext[i]) {
						if (oY[i] == pY[p] - 1 && Math.abs(oX[i] - pX[p]) < 2 && oAni[i] != 9 && oAni[i] != 10)
							press = true;
						high |= oAni[i] == 9 && oY[i] < pY[p] && oY[i] > pY[p] - 5 && Math.abs(oX[i] - pX[p]) < 2;
					}
					press &= !high;
				} else if (gStep == 1) {
					int i = oNext[0];
					while (i > 0 && oY[i] != pY[p] - 2) i = oNext[i];
					int nowAniScr = ((Integer) game("nowAniScr")).intValue();
					// Only a penguin at rest jumps, and only while more than 3 rows separate it
					// from nowAniScr. A moving stone counts only inside the x window for its
					// direction.
					press = pSt[p] == 0 && i > 0 && pY[p] - nowAniScr > 3 && (oAni[i] <= 10 || oAni[i] == 25
							|| (oMv[i] == 1 && oX[i] >= 66 && oX[i] <= 88) || (oMv[i] == -1 && oX[i] >= 86 && oX[i] <= 109));
				} else {
					press = pY[p] > 170;
				}
				// '1' drives penguin 0 and '3' drives penguin 1.
				if (press) canvas.keyPressed(p == 0 ? '1' : '3');
			}
		}
		frame();
	}

	/** Plays until the canvas leaves the game or n frames pass. */
	void play(int n) throws Exception {
		for (int i = 0; i < n && mstep() == 1; i++) playFrame();
	}

	/** From the main menu: the mode menu, then entry n (0 story, 1 extra, 2 easy, 3 hard) selected. */
	void toMode(int n) throws Exception {
		key(OK);
		for (int i = 0; i < n; i++) key(DOWN);
		key(OK);
	}

	/** Stores progress for a mode as the game does after a round. */
	void saveProgress(int mode, int stage, int round) throws Exception {
		Basic bi = bi();
		bi.iStage = stage;
		bi.iRound = round;
		bi.iLife = 10;
		bi.iPoint = 0;
		// Mode 1 is the story save, which record(1) reads back.
		bi.saveInfo(mode);
	}

	/** Record y of the save (stored at id y + 1), as the game wrote it. */
	static DataSet record(int y) throws Exception {
		// Record ids start at 1, so record y is stored at id y + 1. The store is not created here,
		// so opening it fails if the game has not written it yet.
		RecordStore rs = RecordStore.openRecordStore("peng.s", false);
		DataSet ds = new DataSet(rs.getRecord(y + 1));
		rs.closeRecordStore();
		return ds;
	}

	/** Paints frames until the condition holds; fails after n frames. */
	void until(Callable<Boolean> cond, int n) throws Exception {
		// The condition is checked before each frame, so one that already holds costs no frame.
		for (int i = 0; i < n; i++) {
			if (cond.call().booleanValue()) return;
			frame();
		}
		throw new AssertionError("condition not reached in " + n + " frames");
	}

	/** Plays as a careful player until the condition holds; fails after n frames. */
	void playUntil(Callable<Boolean> cond, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			if (cond.call().booleanValue()) return;
			playFrame();
		}
		throw new AssertionError("condition not reached in " + n + " frames of play");
	}

	int gameInt(String name) throws Exception { return ((Integer) game(name)).intValue(); }

	/** A new story game: opening and talk skipped, round 11 playing. */
	static Harness newStory() throws Exception {
		Harness h = start();
		h.toMainMenu();
		h.toMode(0);
		h.key(OK);
		h.key('#');
		h.frame();
		h.stageToPlay();
		return h;
	}

	/** A story game continued from saved progress at the given stage and round, playing. */
	static Harness continued(int stage, int round) throws Exception {
		Harness h = start();
		h.saveProgress(1, stage, round);
		h.toMainMenu();
		h.toMode(0);
		h.key(OK);
		h.key('1');
		h.startRound();
		return h;
	}

	/** An extra mode (0 swim, 1 limited score) started from the main menu, playing. */
	static Harness extraMode(int entry) throws Exception {
		Harness h = start();
		h.toMainMenu();
		h.toMode(1);
		// Entry 1 sits one DOWN below entry 0.
		if (entry == 1) h.key(DOWN);
		h.key(OK);
		h.startRound();
		return h;
	}
}
