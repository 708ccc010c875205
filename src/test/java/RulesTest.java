/*
 * Checks the rules beneath the user tasks by calling the game's classes directly inside a headless
 * run. The classes covered are the byte codec DataSet, the save, Basic's helpers, the map loader,
 * and the main game's actions, contacts, power, items, jumping and swimming. Many tests start a
 * round through Harness, wait for a penguin to reach a known row with untilRow, then call a game
 * method or press a key and assert the fields read by reflection. Private game methods are reached
 * through setAccessible.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.UTFDataFormatException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on, through the game's own classes running in MicroEmulator. */
public class RulesTest {
	static final int OK = Harness.OK, SOFT2 = Harness.SOFT2, DOWN = Harness.DOWN;

	@Test
	public void dataSetRoundTripsAndRejectsBrokenStrings() throws Exception {
		DataSet ds = new DataSet(new byte[32]);
		ds.writeInt(300);
		ds.writeInt(-2);
		ds.writeBoolean(true);
		ds.writeByte(-1);
		ds.writeString("peng");
		// The five writes take 4 + 4 + 1 + 1 + 5 bytes: "peng" costs its four bytes plus a
		// one-byte length. clear rewinds for reading, and shorts read big-endian, so 0xFF 0xFE
		// gives -2.
		assertEquals(15, ds.size());
		ds.clear();
		assertEquals(300, ds.readInt());
		assertEquals(-2, ds.readInt());
		assertTrue(ds.readBoolean());
		assertEquals(-1, ds.readByte());
		assertEquals("peng", ds.readString());
		assertEquals(-2, new DataSet(new byte[] { (byte) 0xFF, (byte) 0xFE }).readShort());
		// The length byte 5 covers a two-byte and a three-byte UTF-8 sequence. The rejected arrays
		// hold a cut two-byte lead, a lead followed by a byte that is not a continuation, a cut
		// three-byte sequence, and a lone continuation byte.
		assertEquals("\u00e9\u4e2d", new DataSet(new byte[] { 5, (byte) 0xC3, (byte) 0xA9, (byte) 0xE4, (byte) 0xB8, (byte) 0xAD }).readString());
		byte[][] broken = { { 1, (byte) 0xC3 }, { 2, (byte) 0xC3, 0x41 }, { 2, (byte) 0xE4, (byte) 0xB8 }, { 1, (byte) 0x80 } };
		for (byte[] b : broken) {
			try {
				new DataSet(b).readString();
				fail();
			} catch (UTFDataFormatException expected) {
			}
		}
	}

	@Test
	public void saveCreatesUpdatesAndReadsRecordsAndADamagedSaveShowsTheNotice() throws Exception {
		Harness h = Harness.start();
		Basic bi = h.bi();
		PingPinSave save = bi.pps;
		// exists is false for slot 3 before create, and true after it even though create returns
		// false. getMax loads the best score of slot 3 into iMaxScore[2]. getScore(1) restores
		// stage 4, round 2 over the cleared stage.
		assertFalse(save.exists("peng.s", 3));
		assertFalse(save.create(3));
		assertTrue(save.exists("peng.s", 3));
		assertEquals(10, bi.iLife);
		bi.iMaxPoint = 70;
		save.update(3);
		bi.iStage = 4;
		bi.iRound = 2;
		save.update(1);
		bi.iStage = 0;
		assertFalse(save.getMax());
		assertEquals(70, bi.iMaxScore[2]);
		save.getScore(1);
		assertEquals(4, bi.iStage);
		assertEquals(2, bi.iRound);

		// A store holding only one all-zero record of 44 bytes makes the new canvas open step 17,
		// and OK from there goes to step 0.
		RecordStore.deleteRecordStore("peng.s");
		RecordStore rs = RecordStore.openRecordStore("peng.s", true);
		rs.addRecord(new byte[44], 0, 44);
		rs.closeRecordStore();
		PingPinCanvas restarted = new PingPinCanvas(h.midlet);
		restarted.th = null;
		h.canvas = restarted;
		h.frame();
		assertEquals(17, h.nstep());
		h.key(OK);
		assertEquals(0, h.nstep());
	}

	@Test
	public void basicLoadsPacksWrapsTextSplitsNumbersAndKeepsTheBestScore() throws Exception {
		Harness h = Harness.start();
		Basic bi = h.bi();
		Image[] imgs = new Image[6];
		// Images are loaded for indexes 2 to 4 only: the end index 5 is excluded and index 1 is
		// left untouched.
		bi.load_Image(imgs, "mark", 2, 5);
		assertNull(imgs[1]);
		assertNotNull(imgs[2]);
		assertNotNull(imgs[4]);
		assertNull(imgs[5]);

		int c = bi.font.charWidth('高');
		// The width is three wide characters. drawString returns false for the arguments 0, 1 and
		// true for 1, 1 and for 0, 2.
		assertFalse(bi.drawString(h.g, "abcdef", 0, 0, 0, 1, 3 * c));
		assertTrue(bi.drawString(h.g, "abcdef", 0, 0, 1, 1, 3 * c));
		assertTrue(bi.drawString(h.g, "abcdef", 0, 0, 0, 2, 3 * c));

		int[] digits = new int[6];
		// DivideNumber stores the digits lowest first and returns their count: 305 gives 5, 0, 3
		// and a count of 3. 0 still counts one digit.
		assertEquals(3, bi.DivideNumber(305, digits));
		assertArrayEquals(new int[] { 5, 0, 3, 0, 0, 0 }, digits);
		assertEquals(1, bi.DivideNumber(0, digits));

		bi.iMaxPoint = 100;
		bi.iPoint = 40;
		// saveInfo(3) records the current score in iNowScore[2], and raises iMaxScore[2] only when
		// it beats the best. 40 leaves 100 in place, while 150 replaces it and is written after 16
		// bytes of record 3.
		bi.saveInfo(3);
		assertEquals(100, bi.iMaxScore[2]);
		assertEquals(40, bi.iNowScore[2]);
		bi.iPoint = 150;
		bi.saveInfo(3);
		assertEquals(150, bi.iMaxScore[2]);
		DataSet swim = Harness.record(3);
		swim.skip(16);
		assertEquals(150, swim.readInt());
	}

	@Test
	public void mapKeepsOnlyRoadTilesOfTheCentreColumnsDrawsItsSideStripAndATalkMapLoadsNothing() throws Exception {
		Harness h = Harness.start();
		Map map = new Map(h.bi());
		assertTrue(map.setMap(h.g, 902)); // side strip of tile 16 with 17, which the map does not use
		assertTrue(map.setMap(h.g, 900)); // no side-strip tile used: tile 5 is the fallback
		byte[][] road = map.getMap();
		// In the road rows, 0 marks a kept road tile and -1 everything else. Map 901 loads
		// nothing, so setMap returns false.
		assertArrayEquals(new byte[] { -1, 0, -1, -1, 0, -1, 0, -1, -1, -1, 0, -1, -1 }, road[0]);
		assertArrayEquals(new byte[] { 0, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, 0, -1 }, road[1]);
		assertFalse(map.setMap(h.g, 901));
	}

	static void untilRow(Harness h, int row) throws Exception {
		h.until(() -> h.pY()[0] == row, 100);
	}

	@Test
	public void nextActionChoosesStrikeWindUpOrJumpByDistance() throws Exception {
		Harness h = Harness.newStory();
		PingPinMainGame game = h.canvas.enm;
		untilRow(h, 92);
		// nextAction chooses the move from how far ahead the object is. At row 92 it strikes (14),
		// and one frame later the other penguin winds up (13). At row 85 it jumps (1), and a
		// second call during the jump leaves it at 1. After three frames it becomes 2 plus
		// iAttackNum.
		game.nextAction(0);
		assertEquals(14, h.pSt()[0]);
		h.frame();
		game.nextAction(1);
		assertEquals(13, h.pSt()[1]);
		untilRow(h, 85);
		game.nextAction(0);
		assertEquals(1, h.pSt()[0]);
		game.nextAction(0);
		assertEquals(1, h.pSt()[0]);
		untilRow(h, 75);
		game.nextAction(1);
		assertEquals(1, h.pSt()[1]);
		h.frames(3);
		int side = h.gameInt("iAttackNum");
		game.nextAction(0);
		assertEquals(2 + side, h.pSt()[0]);
	}

	@Test
	public void contactWithBoxesEnemiesTurnTilesAndSwitches() throws Exception {
		Harness h = Harness.newStory();
		int[] oSt = (int[]) h.game("oSt"), oY = (int[]) h.game("oY"), oX = (int[]) h.game("oX");
		untilRow(h, 90);
		h.canvas.keyPressed('1');
		h.frame();
		int box1 = 0;
		for (int i = 1; i < oY.length; i++)
			if (oY[i] == 89 && oX[i] == 8) box1 = i;
		// The struck box at row 89, column 8 gets oSt 0, and its item brings 10 points.
		assertEquals(0, oSt[box1]);
		h.until(() -> h.bi().iPoint == 10, 10);
		untilRow(h, 83);
		// Running into an enemy with no key pressed leaves pSt 4, takes the lives from 10 to 8,
		// and resets the combo.
		assertEquals(4, h.pSt()[0]);
		assertEquals(8, h.bi().iLife);
		assertEquals(0, h.gameInt("pCombo"));
		untilRow(h, 59);
		// Turn tiles flip pDir at rows 59 and 51. At row 48, a press by penguin 1 on the switch
		// sets penguin 0 to 1 and itself to 0.
		assertEquals(1, ((int[]) h.game("pDir"))[0]);
		untilRow(h, 51);
		assertEquals(0, ((int[]) h.game("pDir"))[0]);
		untilRow(h, 48);
		h.canvas.keyPressed('3');
		h.frame();
		assertEquals(1, ((int[]) h.game("pDir"))[0]);
		assertEquals(0, ((int[]) h.game("pDir"))[1]);
	}

	@Test
	public void combosFillThePowerBarAndTheBigHammerBurstsEverythingOnScreen() throws Exception {
		Harness h = Harness.continued(0, 1); // round 12: lanes of enemies walked past for combos
		h.until(() -> h.gameInt("pCombo") >= 5, 100);
		// Five combos fill one power unit, and by then the points are 7. '2' sets icomboCount to
		// -1 and leaves the power unchanged. Thirty combos fill six units.
		assertEquals(1, h.gameInt("pPower"));
		assertEquals(7, h.bi().iPoint);
		h.key('2');
		assertEquals(-1, h.gameInt("icomboCount"));
		assertEquals(1, h.gameInt("pPower"));
		h.until(() -> h.gameInt("pCombo") == 30, 100);
		assertEquals(6, h.gameInt("pPower"));
		int points = h.bi().iPoint;
		h.key('5');
		// '5' spends all power, puts penguin 0 in pSt 17, and gives 10 points. The object list is
		// then walked back from gLast through oPrev to count burst objects (oSt 2).
		assertEquals(0, h.gameInt("pPower"));
		assertEquals(17, h.pSt()[0]);
		assertEquals(points + 10, h.bi().iPoint);
		h.frames(5);
		int[] oSt = (int[]) h.game("oSt"), oPrev = (int[]) h.game("oPrev");
		int burst = 0;
		for (int i = h.gameInt("gLast"); i > 0; i = oPrev[i])
			if (oSt[i] == 2) burst++;
		assertTrue(burst > 0);
	}

	@Test
	public void godSceneOpensAtFiftyCombosInStoryAndFillsThePower() throws Exception {
		Harness h = Harness.continued(0, 1); // round 12: lanes of enemies walked past for combos
		h.until(() -> h.pstep() == 34, 200);
		// At 50 combos in story mode the game enters pstep 34 with penguin 0 in pSt 19. Pressing
		// OK through the talk returns to play with six power units and godTxtNum reset to 0.
		assertEquals(50, h.gameInt("pCombo"));
		assertEquals(19, h.pSt()[0]);
		for (int i = 0; i < 60 && h.pstep() == 34; i++)
			h.key(OK);
		assertEquals(Harness.P_GAME, h.pstep());
		assertEquals(6, h.gameInt("pPower"));
		assertEquals(0, h.gameInt("godTxtNum"));
	}

	@Test
	public void itemsGivePointsLivesCappedAtTenASwapAndInvincibility() throws Exception {
		Harness h = Harness.newStory();
		untilRow(h, 90);
		h.canvas.keyPressed('1');
		h.canvas.keyPressed('3');
		h.frame();
		// oItemStartCount[1] is -1 once the item is taken, and that item brings the points to 20.
		h.until(() -> ((int[]) h.game("oItemStartCount"))[1] == -1 && h.pY()[0] < 85, 20);
		assertEquals(20, h.bi().iPoint);
		untilRow(h, 78);
		h.bi().iLife = 10;
		h.canvas.keyPressed('1');
		h.canvas.keyPressed('3');
		h.frame();
		untilRow(h, 72);
		// Taking a life item with ten lives keeps the lives at 10 and adds 2 points. The swap item
		// moves penguin 0 to x 8 and penguin 1 to x 4. The invincibility item gives both penguins
		// pSt 22.
		assertEquals(10, h.bi().iLife);
		assertEquals(22, h.bi().iPoint);
		untilRow(h, 54);
		h.canvas.keyPressed('1');
		h.until(() -> ((int[]) h.game("pX"))[0] == 8, 20);
		assertEquals(4, ((int[]) h.game("pX"))[1]);
		untilRow(h, 42);
		h.canvas.keyPressed('1');
		h.frame();
		h.until(() -> h.pSt()[0] == 22, 20);
		assertEquals(22, h.pSt()[1]);
	}

	@Test
	public void jumpLandsTwoRowsUpOrFallsBackAtTheCostOfALifeAndAPoint() throws Exception {
		Harness h = Harness.continued(0, 4);
		// Both penguins jump until their rows add up to 30 or less, at most 20 times, which leaves
		// penguin 1 on row 15.
		for (int i = 0; i < 20 && h.pY()[0] + h.pY()[1] > 30; i++) {
			h.canvas.keyPressed('1');
			h.canvas.keyPressed('3');
			h.frames(4);
		}
		assertEquals(15, h.pY()[1]);
		int[] oX = (int[]) h.game("oX"), oY = (int[]) h.game("oY"), oMv = (int[]) h.game("oMv");
		int floe = 1;
		while (oY[floe] != 13) floe++;
		int f = floe;
		// Jumping while the floe on row 13 is moving right past x 130 finds no footing. The jump
		// (pSt 2) falls back (pSt 3) to row 15, costing a life and at least one of the 5 points.
		h.until(() -> oMv[f] == 1 && oX[f] > 130, 100);
		h.bi().iPoint = 5;
		h.canvas.keyPressed('1');
		h.frames(3);
		assertEquals(2, h.pSt()[0]);
		h.until(() -> h.pSt()[0] == 3, 10);
		assertEquals(15, h.pY()[0]);
		assertEquals(9, h.bi().iLife);
		assertTrue(h.bi().iPoint <= 4);
	}

	@Test
	public void swimmersSinkRiseByPressesAndStopRisingNearTheTop() throws Exception {
		Harness h = Harness.extraMode(0);
		PingPinMainGame game = h.canvas.enm;
		int[] pY = h.pY();
		pY[0] = 140;
		game.setSwimPosY(0);
		// Each press lifts a swimmer by less: 140 rises to 127 and then to 121. A frame with no
		// press sinks 60 to 67. Two presses from 67 reach only 60.
		assertEquals(127, pY[0]);
		game.setSwimPosY(0);
		assertEquals(121, pY[0]);
		pY[0] = 60;
		h.frame();
		assertEquals(67, pY[0]);
		game.setSwimPosY(0);
		game.setSwimPosY(0);
		assertEquals(60, pY[0]);
	}

	@Test
	public void swimEnemiesCostALifeAndTheFlyItemLiftsAPenguin() throws Exception {
		Harness h = Harness.continued(4, 2);
		PingPinMainGame game = h.canvas.enm;
		int[] pX = (int[]) h.game("pX"), pY = h.pY(), oX = (int[]) h.game("oX");
		// createObj places an object 10 rows below a swimmer. Kind 6 under penguin 0 costs a life
		// and gives pSt 1. Kind 5, moved onto penguin 1's x, gives pSt 3, and five frames later
		// that penguin is at row 142, still in pSt 3.
		game.createObj(pX[0], pY[0] + 10, 6, 0);
		h.frame();
		assertEquals(9, h.bi().iLife);
		assertEquals(1, h.pSt()[0]);
		game.createObj(pX[1], pY[1] + 10, 5, 0);
		oX[h.gameInt("gLast")] = pX[1];
		h.frame();
		assertEquals(3, h.pSt()[1]);
		h.frames(5);
		assertEquals(142, pY[1]);
		assertEquals(3, h.pSt()[1]);
	}

	@Test
	public void limitedScoreSpawnTablesShowTheirCountsOfTen() throws Exception {
		Harness h = Harness.start();
		PingPinMainGame game = h.canvas.enm;
		Method init = PingPinMainGame.class.getDeclaredMethod("setLimInit");
		Method next = PingPinMainGame.class.getDeclaredMethod("setLimData", int.class);
		init.setAccessible(true);
		next.setAccessible(true);
		// setLimInit resets the spawn tables, and each setLimData call reports whether group gr
		// shows an object. The first ten calls show 5, 5 and 0. With limMapCount set to 13, twenty
		// calls show 16 in each group.
		init.invoke(game);
		int[] shown = new int[3];
		for (int n = 0; n < 10; n++)
			for (int gr = 0; gr < 3; gr++)
				if (((Boolean) next.invoke(game, gr)).booleanValue()) shown[gr]++;
		assertArrayEquals(new int[] { 5, 5, 0 }, shown);
		Harness.set(game, "limMapCount", 13);
		shown = new int[3];
		for (int n = 0; n < 20; n++)
			for (int gr = 0; gr < 3; gr++)
				if (((Boolean) next.invoke(game, gr)).booleanValue()) shown[gr]++;
		assertArrayEquals(new int[] { 16, 16, 16 }, shown);
	}

	@Test
	public void soundPromptNoMutesAndRestartWarningStartsTheOpeningAnew() throws Exception {
		Harness h = Harness.start();
		h.saveProgress(1, 3, 1);
		h.frames(44);
		// SOFT2 answers no to the sound prompt and sets the volume to 0. Choosing the restart
		// entry over saved progress (stage 3), then '1' on the warning, starts the opening.
		// Skipping it writes stage 0, round 0 to record 1.
		h.key(SOFT2);
		assertEquals(0, h.bi().iSndVol);
		h.key(OK);
		h.frame();
		h.toMode(0);
		h.key(DOWN);
		h.key(OK);
		h.key('1');
		assertEquals(Harness.N_OPENING, h.nstep());
		h.key(SOFT2);
		h.frame();
		DataSet progress = Harness.record(1);
		assertEquals(0, progress.readInt());
		assertEquals(0, progress.readInt());
	}
}
