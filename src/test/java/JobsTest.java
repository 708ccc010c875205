/*
 * Drives the real MIDlet through Harness, one test per user task. Each test starts from a fresh
 * headless start, presses keys, and paints frames itself. It checks the canvas step fields (nstep,
 * mstep, pstep), the game's arrays and the Basic fields read through reflection, and the records
 * in the "peng.s" store. Tests that reach play use the Harness helpers to get to a running round,
 * then use playUntil or until with a frame limit so that a stuck state fails instead of hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/jobs.md, through the real MIDlet in MicroEmulator's headless mode. */
public class JobsTest {
	static final int OK = Harness.OK, SOFT1 = Harness.SOFT1, SOFT2 = Harness.SOFT2, UP = Harness.UP, DOWN = Harness.DOWN,
			LEFT = Harness.LEFT, RIGHT = Harness.RIGHT, CLR = Harness.CLR;

	/**
	 * The logo takes 44 frames to reach step 98, the step toMainMenu waits for. iSndVol is set to
	 * 0 first so the test can see that SOFT1 sets the volume to 3 and starts music 7. The '7' key
	 * then reaches the main menu, and by then the store holds six records, which Harness.record
	 * reads as indexes 0 to 5.
	 */
	@Test
	public void start() throws Exception {
		Harness h = Harness.start();
		assertEquals(0, h.nstep());
		h.frames(44);
		assertEquals(98, h.nstep());
		h.bi().iSndVol = 0;
		h.key(SOFT1);
		assertEquals(3, h.bi().iSndVol);
		assertEquals(1, h.nstep());
		assertEquals(7, PingPinCanvas.ppSound.musicNum);
		assertNotNull(Harness.get(PingPinCanvas.ppSound, "media"));
		h.frames(3);
		h.key('7');
		assertEquals(Harness.N_MAIN_MENU, h.nstep());
		RecordStore rs = RecordStore.openRecordStore("peng.s", false);
		assertEquals(6, rs.getNumRecords());
		rs.closeRecordStore();
	}

	/**
	 * The main menu has five entries and wraps both ways: UP on entry 0 gives 4, and '8' on entry
	 * 4 gives 0. After SOFT2 leaves the step-4 screen opened from entry 1, two presses of '2'
	 * reach entry 4 through 0. '5' there makes a different MIDlet current.
	 */
	@Test
	public void mainMenu() throws Exception {
		Harness h = Harness.start();
		h.toMainMenu();
		h.key(UP);
		assertEquals(4, h.mPos());
		h.key('8');
		assertEquals(0, h.mPos());
		h.key(DOWN);
		h.key(OK);
		assertEquals(4, h.nstep());
		h.key(SOFT2);
		h.key('2');
		h.key('2');
		assertEquals(4, h.mPos());
		h.key('5');
		assertNotSame(h.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void optionsAreSavedAndReadBackOnTheNextStart() throws Exception {
		Harness h = Harness.start();
		h.toMainMenu();
		h.key(DOWN);
		h.key(OK);
		h.key(OK);
		h.key(DOWN);
		h.key(RIGHT);
		h.key(DOWN);
		h.key(LEFT);
		h.key(SOFT2);
		assertEquals(Harness.N_MAIN_MENU, h.nstep());
		// A new canvas reads the options back from the store. Clearing th stops its own loop at
		// once, so only the Basic it built is checked.
		PingPinCanvas restarted = new PingPinCanvas(h.midlet);
		restarted.th = null;
		Basic bi = (Basic) Harness.get(restarted, "bi");
		assertEquals(1, bi.iSndType);
		assertEquals(4, bi.iSndVol);
		assertEquals(2, bi.iTheadSpd);
	}

	@Test
	public void helpPagesWrapAndBackReturnsToTheMenu() throws Exception {
		Harness h = Harness.start();
		h.toMainMenu();
		h.key(DOWN);
		h.key(DOWN);
		h.key(OK);
		// The help screen has six pages: UP on page 0 wraps to 5, and RIGHT on 5 wraps back to 0.
		// Leaving keeps the menu on entry 2.
		assertEquals(7, h.nstep());
		h.key(UP);
		assertEquals(5, h.mPos());
		h.key(RIGHT);
		assertEquals(0, h.mPos());
		h.key(SOFT2);
		assertEquals(Harness.N_MAIN_MENU, h.nstep());
		assertEquals(2, h.mPos());
	}

	@Test
	public void aboutPagesWrapAndBackReturnsToTheMenu() throws Exception {
		Harness h = Harness.start();
		h.toMainMenu();
		h.key(UP);
		h.key(UP);
		h.key(OK);
		// Two UP presses from entry 0 reach entry 3 (0, 4, 3). The about screen has three pages:
		// LEFT wraps 0 to 2 and OK wraps 2 to 0. CLR goes back like SOFT2 does.
		assertEquals(3, h.nstep());
		h.key(LEFT);
		assertEquals(2, h.mPos());
		h.key(OK);
		assertEquals(0, h.mPos());
		h.key(CLR);
		assertEquals(Harness.N_MAIN_MENU, h.nstep());
		assertEquals(3, h.mPos());
	}

	@Test
	public void storyNewGamePlaysTheFirstRoundToItsClear() throws Exception {
		Harness h = Harness.start();
		h.toMainMenu();
		h.toMode(0);
		assertEquals(Harness.N_SUB_MENU, h.nstep());
		h.key(OK);
		assertEquals(Harness.N_OPENING, h.nstep());
		for (int i = 0; i < 40 && h.nstep() == Harness.N_OPENING; i++)
			h.key(OK);
		assertEquals(Harness.N_STAGE, h.nstep());
		h.key(OK);
		assertEquals(Harness.N_STAGE_MAP, h.nstep());
		// The stage-map text for a new game is checked only by its prefix.
		assertTrue(((String) Harness.get(h.canvas, "stageMap_Str")).startsWith("第1关"));
		// OK is pressed until mstep leaves 0 (at most five times), which skips the map talk
		// whatever its length.
		for (int i = 0; i < 5 && h.mstep() == 0; i++)
			h.key(OK);
		h.startRound();
		// For every round these tests start, iOdrN matches 10 × (stage + 1) + round + 1. Stage 0,
		// round 0 gives 11.
		assertEquals(11, h.canvas.iOdrN);
		assertEquals(0, h.gameInt("gStep"));
		h.playUntil(() -> h.bi().iRound == 1, 200);
		// Record 1 starts with the stage and then the round, so clearing the first round saves
		// stage 0, round 1.
		DataSet progress = Harness.record(1);
		assertEquals(0, progress.readInt());
		assertEquals(1, progress.readInt());
	}

	@Test
	public void storyContinueResumesTheSavedStageAndRoundThenClearsTheStage() throws Exception {
		Harness h = Harness.start();
		h.saveProgress(1, 1, 4);
		h.toMainMenu();
		h.toMode(0);
		h.key(DOWN);
		h.key(OK);
		// Entry 1 of the sub menu opens step 16, and '2' returns from it. Entry 0 opens step 14,
		// and '1' there resumes the saved round. The save of stage 1, round 4 gives 10 × 2 + 4 + 1
		// = 25.
		assertEquals(16, h.nstep());
		h.key('2');
		assertEquals(Harness.N_SUB_MENU, h.nstep());
		h.key(UP);
		h.key(OK);
		assertEquals(14, h.nstep());
		h.key('1');
		h.startRound();
		assertEquals(25, h.canvas.iOdrN);
		h.playUntil(() -> h.mstep() == 0, 200);
		assertEquals(Harness.N_CLEAR, h.nstep());
		h.until(() -> h.nstep() == Harness.N_RESULT, 20);
		Basic bi = h.bi();
		// The stage bonus is read before OK applies it: the new point total is the best combo plus
		// the current points plus 300.
		int expected = bi.iMaxCombo + bi.iPoint + 100 * 3;
		h.key(OK);
		assertEquals(expected, bi.iPoint);
		assertEquals(Harness.N_STAGE, h.nstep());
		assertEquals(2, bi.iStage);
		assertEquals(2, Harness.record(1).readInt());
	}

	@Test
	public void storyEndingUnlocksHardModeAndReturnsToTheMainMenu() throws Exception {
		Harness h = Harness.start();
		h.toMainMenu();
		h.toMode(0);
		h.key(OK);
		for (int i = 0; i < 40 && h.nstep() == Harness.N_OPENING; i++)
			h.key(OK);
		// The stage and round are set after the opening, so the next round loads as the last one,
		// 10 × 10 + 4 + 1 = 105.
		h.bi().iStage = 9; // a new game through the whole opening, at the last round of the story
		h.bi().iRound = 4;
		h.stageToPlay();
		assertEquals(105, h.canvas.iOdrN);
		h.playUntil(() -> h.mstep() == 0, 200);
		h.until(() -> h.nstep() == Harness.N_RESULT, 20);
		h.key(OK);
		assertEquals(Harness.N_ENDING_TALK, h.nstep());
		assertTrue(((String) Harness.get(h.canvas, "stageMap_Str")).startsWith("终于"));
		// Reaching the ending talk writes false into the boolean after the first 12 bytes of
		// record 0.
		DataSet options = Harness.record(0);
		options.skip(12);
		assertFalse(options.readBoolean());
		for (int i = 0; i < 5 && h.nstep() == Harness.N_ENDING_TALK; i++)
			h.key(OK);
		assertEquals(Harness.N_ENDING, h.nstep());
		h.frames(4);
		// mCount counts ending frames, so four painted frames give 4 before '#' and the OK presses
		// leave for the menu.
		assertEquals(4, ((Integer) Harness.get(h.canvas, "mCount")).intValue());
		h.key('#');
		h.key(OK);
		h.key(OK);
		assertEquals(Harness.N_MAIN_MENU, h.nstep());
	}

	@Test
	public void hardModeIsLockedUntilTheStoryEndsThenMapsEnemiesAndRestartsFromStageOne() throws Exception {
		Harness h = Harness.start();
		h.toMainMenu();
		h.toMode(3);
		// With hard mode locked, entry 3 opens step 99, and OK from there lands on the mode menu.
		// bFirst is then cleared by hand, so the same entry opens the opening.
		assertEquals(99, h.nstep());
		h.key(OK);
		assertEquals(Harness.N_MODE_MENU, h.nstep());
		h.bi().bFirst = false;
		h.key(OK);
		assertEquals(Harness.N_OPENING, h.nstep());
		h.key('#');
		h.frame();
		h.stageToPlay();
		assertEquals(2, h.bi().iMode);
		// Once the view has scrolled above row 60, the hard mapping is checked on every object
		// slot. No object keeps oAni 1, 2, 4 or 5, and exactly two objects on row 77 have oAni 20.
		h.playUntil(() -> h.gameInt("nowAniScr") < 60, 100);
		int[] oAni = (int[]) h.game("oAni"), oY = (int[]) h.game("oY");
		int hard = 0;
		for (int i = 1; i < oAni.length; i++) {
			assertFalse(oAni[i] == 1 || oAni[i] == 2 || oAni[i] == 4 || oAni[i] == 5);
			if (oY[i] == 77 && oAni[i] == 20) hard++;
		}
		assertEquals(2, hard);
		// One life left forces game over, and the 50 points are set to show that continuing in
		// hard mode resets points, lives and stage to a fresh start at round 11.
		h.bi().iLife = 1;
		h.bi().iPoint = 50;
		h.until(() -> h.nstep() == Harness.N_RESULT_CON, 300);
		h.key(OK);
		assertEquals(0, h.bi().iStage);
		assertEquals(0, h.bi().iPoint);
		assertEquals(10, h.bi().iLife);
		h.untilPstep(Harness.P_START, 40);
		assertEquals(11, h.canvas.iOdrN);
	}

	@Test
	public void easyModePlaysItsRoundsWithOnePenguinToItsEnding() throws Exception {
		Harness h = Harness.start();
		h.toMainMenu();
		h.toMode(2);
		assertEquals(Harness.N_SUB_MENU, h.nstep());
		h.key(OK);
		h.key('#');
		h.frame();
		h.stageToPlay();
		// pSt -1 marks the second penguin as absent in easy mode.
		assertEquals(-1, h.pSt()[1]);
		h.playUntil(() -> h.gameInt("nowAniScr") < 40, 100);
		int[] oAni = (int[]) h.game("oAni"), oY = (int[]) h.game("oY");
		for (int i = 1; i < oAni.length; i++)
			if (oY[i] == 53) assertEquals(0, oAni[i]);
		h.playUntil(() -> h.bi().iRound == 1, 100);
		// Easy progress is kept in record 5. The first int is skipped, and the second holds the
		// round.
		DataSet progress = Harness.record(5);
		progress.readInt();
		assertEquals(1, progress.readInt());
		// Rounds are played until the ending talk, with at most 200 passes. Each pass starts a
		// stage or a round if one waits, plays up to 400 frames, then waits for play, a result or
		// a stage screen and confirms any result.
		for (int n = 0; n < 200 && h.nstep() != Harness.N_ENDING_TALK; n++) {
			if (h.nstep() == Harness.N_STAGE) h.stageToPlay();
			else if (h.mstep() == 1 && h.pstep() == Harness.P_START) h.startRound();
			h.play(400);
			h.until(() -> h.mstep() == 1 || h.nstep() == Harness.N_RESULT || h.nstep() == Harness.N_STAGE, 20);
			if (h.nstep() == Harness.N_RESULT) h.key(OK);
		}
		assertTrue(((String) Harness.get(h.canvas, "stageMap_Str")).startsWith("练习"));
		for (int i = 0; i < 5 && h.nstep() == Harness.N_ENDING_TALK; i++)
			h.key(OK);
		assertEquals(Harness.N_MAIN_MENU, h.nstep());
	}

	@Test
	public void swimModeIsEndlessUntilGameOverAndKeepsTheBestScore() throws Exception {
		Harness h = Harness.extraMode(0);
		// 53 is stage 4, round 2 under the iOdrN pattern. The swim extra mode uses gStep 2 and
		// three lives.
		assertEquals(53, h.canvas.iOdrN);
		assertEquals(2, h.gameInt("gStep"));
		assertEquals(3, h.bi().iLife);
		int top = h.gameInt("nowAniScr");
		// The map is endless: the scroll drops below 10 and then comes back to its start value
		// while pstep is still P_GAME.
		h.playUntil(() -> h.gameInt("nowAniScr") < 10, 120);
		h.playUntil(() -> h.gameInt("nowAniScr") == top, 20);
		assertEquals(Harness.P_GAME, h.pstep());
		h.until(() -> h.nstep() == Harness.N_RESULT_CON, 300);
		int points = h.bi().iPoint;
		assertTrue(points > 0);
		h.key(SOFT2);
		// Leaving the continue screen with SOFT2 multiplies the points by 10. The same value is
		// stored in record 3 after 16 bytes.
		assertEquals(points * 10, h.bi().iPoint);
		DataSet swim = Harness.record(3);
		swim.skip(16);
		assertEquals(points * 10, swim.readInt());
		h.frame();
		assertEquals(Harness.N_MAIN_MENU, h.nstep());
	}

	@Test
	public void limitedScoreModeLoopsItsMapAndScoresTheBestCombo() throws Exception {
		Harness h = Harness.extraMode(1);
		// The limited-score mode starts with one life, and limMapCount reaching 1 shows that its
		// map loops without leaving play.
		assertEquals(120, h.canvas.iOdrN);
		assertEquals(1, h.bi().iLife);
		h.playUntil(() -> h.gameInt("limMapCount") == 1, 200);
		assertEquals(Harness.P_GAME, h.pstep());
		h.until(() -> h.nstep() == Harness.N_RESULT_CON, 300);
		int combo = h.bi().iMaxCombo;
		assertTrue(combo > 0);
		// The score at game over equals the best combo, and it is stored as ten times the combo in
		// record 4 after 16 bytes.
		assertEquals(combo, h.bi().iPoint);
		h.key(SOFT2);
		DataSet lim = Harness.record(4);
		lim.skip(16);
		assertEquals(combo * 10, lim.readInt());
	}

	@Test
	public void scrollPlayStrikesABoxForItsItemJumpsAnEnemyAndClearsTheRound() throws Exception {
		Harness h = Harness.newStory();
		h.until(() -> h.pY()[0] == 92, 20);
		h.canvas.keyPressed('1');
		h.frame();
		// At row 92 the press gives pSt 14, and the box item adds 10 points by row 84. Pressing
		// both penguins there gives pSt 1 over the enemy, costs no life, and counts 2 in the
		// combo.
		assertEquals(14, h.pSt()[0]);
		h.until(() -> h.pY()[0] == 84, 20);
		assertEquals(10, h.bi().iPoint);
		h.canvas.keyPressed('1');
		h.canvas.keyPressed('3');
		h.frame();
		assertEquals(1, h.pSt()[0]);
		h.until(() -> h.pY()[0] == 82, 5);
		assertEquals(10, h.bi().iLife);
		assertEquals(2, h.gameInt("pCombo"));
		h.playUntil(() -> h.pstep() == Harness.P_CLEAR, 100);
	}

	@Test
	public void jumpPlayLandsOnStonesRidesTheFloeAndClearsOnTheGoal() throws Exception {
		Harness h = Harness.continued(0, 4);
		assertEquals(15, h.canvas.iOdrN);
		assertEquals(1, h.gameInt("gStep"));
		int top = h.gameInt("nowAniScr");
		int y = h.pY()[0];
		h.canvas.keyPressed('1');
		h.frames(3);
		// A jump lands two rows up (y - 2) within three frames and leaves pSt at 0.
		assertEquals(y - 2, h.pY()[0]);
		assertEquals(0, h.pSt()[0]);
		h.playUntil(() -> h.pY()[0] == 13, 300);
		h.frame();
		// pEnNum[0] is the object under penguin 0. Across one frame, the penguin's x changes by
		// exactly as much as that floe's x does.
		int[] oX = (int[]) h.game("oX"), pEnNum = (int[]) h.game("pEnNum");
		int floeX = oX[pEnNum[0]], penX = ((int[]) h.game("pX"))[0];
		h.frame();
		assertEquals(oX[pEnNum[0]] - floeX, ((int[]) h.game("pX"))[0] - penX);
		assertTrue(h.gameInt("nowAniScr") < top);
		h.playUntil(() -> h.pstep() == Harness.P_CLEAR, 100);
		assertEquals(10, h.bi().iLife);
	}

	@Test
	public void swimPlayInStoryClearsAtTheEndOfTheMap() throws Exception {
		Harness h = Harness.continued(4, 2);
		assertEquals(53, h.canvas.iOdrN);
		int y = h.pY()[0];
		h.frame();
		// With no key pressed, a swimmer sinks 7 rows in one frame, and '1' makes the next frame
		// end higher than that.
		assertEquals(y + 7, h.pY()[0]);
		h.canvas.keyPressed('1');
		h.frame();
		assertTrue(h.pY()[0] < y + 7);
		h.playUntil(() -> h.pstep() == Harness.P_CLEAR, 200);
		assertTrue(h.bi().iLife > 0);
	}

	@Test
	public void gameOverOffersContinueWithLivesRefilledOrBackToTheMenu() throws Exception {
		Harness h = Harness.start();
		h.saveProgress(1, 0, 2);
		h.bi().iPoint = 150;
		h.bi().saveInfo(1);
		h.toMainMenu();
		h.toMode(0);
		h.key(OK);
		h.key('1');
		h.startRound();
		h.bi().iLife = 1;
		h.until(() -> h.pstep() == Harness.P_OVER, 100);
		h.until(() -> h.mstep() == 0 && h.nstep() == Harness.N_RESULT_CON, 30);
		h.key('1');
		h.until(() -> h.pstep() == Harness.P_START, 20);
		assertEquals(10, h.bi().iLife);
		// Continuing refills ten lives and takes 150 points down to 50, and the round restarts at
		// 13 (stage 0, round 2). Choosing '2' at the second game over leaves for the menu and
		// saves those 50 points after 12 bytes of record 1.
		assertEquals(50, h.bi().iPoint);
		assertEquals(13, h.canvas.iOdrN);
		h.startRound();
		h.bi().iLife = 1;
		h.until(() -> h.mstep() == 0 && h.nstep() == Harness.N_RESULT_CON, 200);
		h.key('2');
		h.frame();
		assertEquals(Harness.N_MAIN_MENU, h.nstep());
		DataSet progress = Harness.record(1);
		progress.skip(12);
		assertEquals(50, progress.readInt());
	}

	@Test
	public void inGameMenuResumesOpensOptionsAndHelpAndQuitsWithProgressSaved() throws Exception {
		Harness h = Harness.continued(0, 2);
		h.key(SOFT1);
		// SOFT1 opens the in-game menu (pstep 30), and OK on its first entry resumes. CLR opens it
		// too. Entry 1 is step 31, where one RIGHT makes record 0 start with 4. Entry 2 is step
		// 32, and entry 3 quits.
		assertEquals(30, h.pstep());
		h.key(OK);
		assertEquals(Harness.P_GAME, h.pstep());
		h.key(CLR);
		h.key(DOWN);
		h.key(OK);
		assertEquals(31, h.pstep());
		h.key(DOWN);
		h.key(RIGHT);
		h.key(SOFT2);
		assertEquals(30, h.pstep());
		assertEquals(4, Harness.record(0).readInt());
		h.key(DOWN);
		h.key(OK);
		assertEquals(32, h.pstep());
		h.key(SOFT2);
		h.key(DOWN);
		h.key(OK);
		h.frames(2);
		assertEquals(0, h.mstep());
		assertEquals(Harness.N_MAIN_MENU, h.nstep());
		DataSet progress = Harness.record(1);
		assertEquals(0, progress.readInt());
		assertEquals(2, progress.readInt());
	}

	@Test
	public void pauseStopsPlayUntilRightSoftAndHidingPausesToo() throws Exception {
		Harness h = Harness.newStory();
		h.key(SOFT2);
		// While paused, frames and a '1' press leave the scroll unchanged. hideNotify pauses, and
		// showNotify alone does not resume; only SOFT2 starts the scroll moving again.
		assertTrue(h.canvas.isPause);
		int now = h.gameInt("nowAniScr");
		h.frames(5);
		h.canvas.keyPressed('1');
		h.frames(5);
		assertEquals(now, h.gameInt("nowAniScr"));
		h.key(SOFT2);
		assertFalse(h.canvas.isPause);
		h.frames(2);
		assertTrue(h.gameInt("nowAniScr") < now);
		h.canvas.hideNotify();
		assertTrue(h.canvas.isPause);
		h.canvas.showNotify();
		h.frames(3);
		assertTrue(h.canvas.isPause);
		now = h.gameInt("nowAniScr");
		h.key(SOFT2);
		h.frames(2);
		assertTrue(h.gameInt("nowAniScr") < now);
	}
}
