/*
 * Runs the whole game from one Canvas: a background thread keeps asking for repaints, keyPressed
 * only buffers keys, and paint does the frame's work, so input, screen changes, image loading and
 * drawing all happen inside paint. State has two levels: mstep picks menu mode or game mode, and
 * nstep picks the current menu screen, which keyMenu and menuPlay both switch on. A screen change
 * is requested by setting bBg; paint then frees and loads image sets, calls nextMenu, and in game
 * mode loads a level over several frames. Stage and round in bi become a level number through
 * orderMap or easyMap.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PingPinCanvas extends Canvas implements Runnable {
	static final int PID1 = 264, PID2 = 20767;
	// **** 按键定义 ****
	public final static byte KEY_LEFT = -3;
	public final static byte KEY_RIGHT = -4;
	public final static byte KEY_UP = -1;
	public final static byte KEY_DOWN = -2;
	public final static int KEY_OK = -5;
	public final static int KEY_SOFT1 = -6;
	public final static int KEY_SOFT2 = -7;
	/**
	 * Digit, star and pound keys are matched by character code: KEY_NUM5 is (byte)'5', which is
	 * 53. MIDP reports the digit keys with these same codes, and both sides widen to int in the
	 * switch, so they compare equal.
	 */
	public final static byte KEY_NUM0 = (byte) '0';
	public final static byte KEY_NUM1 = (byte) '1';
	public final static byte KEY_NUM2 = (byte) '2';
	public final static byte KEY_NUM3 = (byte) '3';
	public final static byte KEY_NUM4 = (byte) '4';
	public final static byte KEY_NUM5 = (byte) '5';
	public final static byte KEY_NUM6 = (byte) '6';
	public final static byte KEY_NUM7 = (byte) '7';
	public final static byte KEY_NUM8 = (byte) '8';
	public final static byte KEY_NUM9 = (byte) '9';
	public final static byte KEY_STAR = (byte) '*';
	public final static byte KEY_POUND = (byte) '#';
	public final static byte KEY_CLR = -23;
	static final int KEY_SEND = 0xbe;
	//
	private int[] iKeyBuf = new int[5];// 键值缓冲
	/**
	 * Current menu screen, one of the N_ values. keyMenu, menuPlay and the transition switch in
	 * paint all dispatch on it.
	 */
	private int nstep;// 绘制步骤
	/**
	 * Transition request. When true at the start of paint, the background or level for mstep is
	 * built. When set during the frame by keyMenu or by a playGame result, the transition switch
	 * near the end of paint runs in that same frame.
	 */
	private boolean bBg = true;// 画背景
	/**
	 * Becomes true only at the end of the constructor. The thread starts one line earlier, so
	 * paint must return early until every field is ready.
	 */
	private boolean bCanvas = false;
	private Basic bi;
	/**
	 * Level number for the current stage and round, taken from orderMap/easyMap, or fixed for swim
	 * and limited-score modes. It is passed to enm.initObj and map.setMap.
	 */
	public int iOdrN = 0;
	/**
	 * While true, keyPressed ignores every key except KEY_SOFT2 and paint only draws the pause
	 * box.
	 */
	public boolean isPause = false;//paus开关
	PingPinMainGame enm;
	Map map;
	/**
	 * One row per stage index (0..9), one entry per round. Rows 0 and 9 have five rounds and the
	 * others have four. paint clamps iStage to 9 and iRound to the row length minus one before
	 * indexing.
	 */
	private byte orderMap[][] = { { 11, 12, 13, 14, 15 },
			{ 21, 22, 23, 24, 25 }, { 31, 32, 33, 34 },
			{ 41, 42, 43, 44 }, { 51, 52, 53, 54 }, { 61, 62, 63, 64 },
			{ 71, 72, 73, 74 }, { 81, 82, 83, 84 }, { 91, 92, 93, 94 },
			{ 101, 102, 103, 104, 105 } };

	/**
	 * Easy-mode counterpart of orderMap with fewer rounds per stage. For example, row 5 is {61,
	 * 62}, so stage index 5 has only two rounds, and N_NEXT_ROUND advances the stage once iRound
	 * reaches 2.
	 */
	private byte easyMap[][] = { { 11, 12, 13, 14 },
			{ 21, 22, 23, 25 }, { 31, 32, 33, 34 },
			{ 41, 42, 44 }, { 51, 52, 54 }, { 61, 62 },
			{ 71, 72, 74 }, { 81, 82, 83, 84 }, { 91, 92, 94 },
			{ 101, 103, 105 } };
	/**
	 * Values for mstep. In M_MENU, keys go to keyMenu and drawing to menuPlay. In M_GAME, keys go
	 * to enm.keyGame and each frame calls enm.playGame.
	 */
	private final int M_MENU = 0, M_GAME = 1;// 主画面步骤
	private int mstep = 0;// 绘制步骤
	Thread th;
	PingPin pp;
	PingPinCanvas ppCanvas;
	int m_nTalkBoxStrLine, m_nCurTalkFaceLine, m_nMaxTalkFaceLine, m_nTalkKind;
	public static PingPinSound ppSound;
	/**
	 * Set by every hide/show notification. Together with suspend, it makes the next paint draw the
	 * map once before the pause check.
	 */
	boolean mapflag = false;
	/**
	 * Set when the canvas is shown again. At the end of that frame's paint, a game that is
	 * actively playing is put back into pause, and the flag is then cleared.
	 */
	boolean isPauseOnShow = false;		
	/**
	 * Set by Next(). Only when cheat_key is also true does paint skip playGame and force the end
	 * of a round.
	 */
	private boolean cheat = false;
	private boolean cheat_key = false;
	Runtime rt = Runtime.getRuntime();
	/**
	 * The run loop requests repaints only while this is true.
	 */
	boolean bThread=true;
	/**
	 * Cleared while paint carries out a transition, so keyPressed drops keys that arrive during
	 * loading.
	 */
	private boolean bkey=true;
	/**
	 * Result of enm.playGame for the frame: 99 ends the round, 98 returns to the main menu, 97
	 * resets the map, 95 opens the result screen, -1 means no scrolling, and any other value is
	 * passed to map.moveMap as the scroll distance.
	 */
	private int imapMove;
	/**
	 * True from the first frame of a game-level load until paint resets all the load flags. While
	 * it is set, no input, drawing or screen change happens.
	 */
	private boolean bLoading = false;
	/**
	 * Set on the first load frame, after the loading screen is drawn. It keeps later frames from
	 * repeating that step.
	 */
	public boolean bLoadScreen = false;
	/**
	 * These three are only reset by paint when a load cycle ends; this class never tests them.
	 */
	public boolean bAniMapLoaded = false;
	public boolean bObjDataLoaded = false;
	public boolean bPenImageLoaded = false;
	/**
	 * While false, each load frame calls enm.initObj again. paint resets it to false after the
	 * load so the next level starts from scratch.
	 */
	public boolean bObjCreated = false;
	public boolean bMapLoadScreen = false;
	/**
	 * Any of these set to true makes paint return right after the object step, clearing that flag,
	 * so a load can stretch over extra frames. This class only reads and clears them.
	 */
	public boolean bSkipAfterObjCreate = false;
	public boolean bSkipAfterAniMap = false;
	public  boolean bSkipAfterObjData = false;
	public  boolean bSkipAfterPenImage = false;
	/**
	 * Set when a transition draws the loading screen. It lets a hide/show during that time redraw
	 * the map behind the pause overlay.
	 */
	public  boolean suspend = false;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	int movgo = 0;

	//-------------------------------- menu ----------------------------------------

	final int LOAD_MAP = 0, LOAD_OBJ = 1, LOAD_UI = 2, LOAD_ROUND = 3,
	LOAD_RESULT = 4, LOAD_BIGCHAR = 5, LOAD_OVER = 6, LOAD_CLEAR = 7,
	LOAD_CI = 10;
	/**
	 * The stage ids are consecutive (14..23), so LOAD_STAGE1 + bi.iStage names the set for the
	 * current stage. For example, iStage 2 gives 16, which is LOAD_STAGE3.
	 */
	private final int LOAD_INTRO = 8, LOAD_MENU = 9, LOAD_ENDING = 12,
	LOAD_STAGE1 = 14, LOAD_STAGE2 = 15, LOAD_STAGE3 = 16, LOAD_STAGE4 = 17,
	LOAD_STAGE5 = 18, LOAD_STAGE6 = 19, LOAD_STAGE7 = 20, LOAD_STAGE8 = 21,
	LOAD_STAGE9 = 22, LOAD_STAGE10 = 23, LOAD_STAGE_MAP = 24;

	/**
	 * Filled by loadImage and set to null by freeImage. A draw method must only run while its
	 * screen's set is loaded.
	 */
	private Image[] imgStage, imgStageMap, imgResult, imgChar;
	private Image  imgClear, imgCI[];

	Image[] imgRt;

	/**
	 * Screen ids stored in nstep. They are not contiguous (N_SOUND is 98 and N_HARD_MENU is 99),
	 * so they are only compared, never used as indexes.
	 */
	private final int N_LOGO = 0, N_SOUND = 98, N_INTRO = 1, N_MAIN_MENU = 2,
	N_INQUIRY = 3, N_OPTION = 4, N_HELP = 7, N_SUB_MENU = 9,
	N_HARD_MENU = 99, N_OPENING = 10, N_ENDING = 11, N_STAGE = 12,
	N_STAGE_MAP = 13, N_CONTINUE = 14, N_CONTINUE_WARNING = 16,
	N_WARNING = 17, N_RESULT = 18, N_CLEAR = 19, N_NEXT_MENU = 20,
	N_NEXT_ROUND = 21, N_ENDING_TALK = 23, N_MODE_MENU = 24,
	N_NEXT_RESULT = 25, N_RESULT_CON = 26, N_MODE_SUB_MENU = 27;

	/**
	 * mCount counts frames or steps on the current screen and is reset by nextMenu. mPos is the
	 * cursor or page, which callers set themselves after nextMenu.
	 */
	private int mCount, mPos;

	/**
	 * True after picking entry 2 of the mode menu. It makes the sub menu offer only two entries
	 * and makes going back put the cursor on entry 2 again.
	 */
	private boolean bChobo = false;

	Image[] imgIntro, imgMenu, imgOpening, imgEnd, imgEndGame;

	//---------------------------------------------------------------------------
	PingPinCanvas(PingPin _pp) {
		// Order matters: initMap creates bi, map and enm, which every later line uses. The logo
		// images must be loaded before the thread's first paint reaches N_LOGO.
		ppCanvas = this;
		pp = _pp;
		mCount = 0;
		mPos = 0;

		initMap();
		// A true result from createInfo replaces the N_LOGO screen chosen in initMap with the
		// damaged-save notice. Any key then moves on to the logo.
		if (bi.createInfo()) {
			nstep = N_WARNING;
		}
		bi.setVol();
		// Loads the three images that drawLogo shows. menuPlay frees them when the logo ends.
		loadImage(LOAD_CI);
		setFullScreenMode(true);
		th = new Thread(this);
		th.start();
		// Set only after the thread is running; paint ignores every frame before this point.
		bCanvas = true;
	}
	
	/**
	 * Shared handler for hideNotify (true) and showNotify (false). Both paths set mapflag so the
	 * next paint can redraw the map.
	 */
	public void InitPause(boolean _isPause){
		mapflag =true;
		if(_isPause){
				isPause = _isPause;
				// Hiding pauses the game and stops sound. keyPressed will then accept only
				// KEY_SOFT2.
				ppSound.closep();
		}
		if((!_isPause)){
			if(isPause)
				isPause = false;
			// Showing clears the pause but records the event. paint re-pauses an active game at
			// the end of the next frame.
			isPauseOnShow = true;
			// During active play, music is not restarted here; the game stays silent behind the
			// re-applied pause box.
			if ((mstep == M_GAME && enm.pstep ==enm.P_GAME))return;
			// Music numbers above 5, except the two menu effects, are restarted with their saved
			// loop setting when the canvas becomes visible again.
			if (ppSound.musicNum >5 && ppSound.musicNum != bi.SND_MENU_SEL && ppSound.musicNum != bi.SND_MENU_MOVE ) {
				ppSound.closep();
				ppSound.play(ppSound.musicNum,ppSound.restoreLoop);
			}
		}	
	}
	/**
	 * Platform callback when the canvas leaves the screen.
	 */
	protected void hideNotify() {
		InitPause(true);

	}

	/**
	 * Platform callback when the canvas becomes visible again.
	 */
	protected void showNotify() {
		InitPause(false);
	}
	
	/**
	 * Only arms the round-skip; paint acts on it when cheat_key is also set.
	 */
	public void Next(){

		cheat = true;
	}


	/**
	 * Builds bi before anything else, because nextMenu and the PingPinMainGame and Map
	 * constructors all use it.
	 */
	private void initMap() {

		// Fixed 240x320 size handed to Basic. Positions elsewhere use bi.w, bi.h, bi.wc and bi.hc
		// instead of the real canvas size.
		final int w = 240, h = 320;

		//----------------------------------------------------------
		bi = new Basic(w, h);

		// bBg is held false while the objects are built and set to true at the end, so the first
		// paint builds the menu background.
		bBg = false;
		nextMenu(N_LOGO);
		mstep = M_MENU;
		enm = new PingPinMainGame(bi,this);
		map=new Map(bi);
		bBg = true;
	}





	/**
	 * Repaint loop run on the thread started by the constructor. It stops when th is null or when
	 * any exception, such as an interrupt, leaves the loop.
	 */
	public void run() {
		
		try {
			while (th != null) {
				if(bThread){
			repaint(0, 0, bi.w, bi.h);
			
			// Frame delay from the option speed: iTheadSpd 0..3 gives 75, 125, 175 or 225 ms.
			Thread.sleep(50*bi.iTheadSpd + 75);}

		}

	} catch (Exception e) {
		}
	}

	// **********按键自操作*********
	private void keyGameMain(Graphics g) {
		// Called at the start of each active frame to hand buffered keys to the menu or the game,
		// in the order they were pressed.
		if (bi.iKeyCount == 0) {
			return;
		}
		// mstep is checked for every key. keyMenu sets bi.iKeyCount to 0 when it finishes, so in
		// menu mode the loop stops after the first key and the rest of the buffer is dropped.
		for (int j = 0; j < bi.iKeyCount; j++) {
			if (mstep == M_MENU) {
				keyMenu(g, iKeyBuf[j]);
			} else if (mstep == M_GAME) {
				enm.keyGame(iKeyBuf[j]);
			}
		}
		// Empties the buffer whether or not a handler already did.
		bi.iKeyCount = 0;
	}

	// **********按键中断*********
	protected void keyPressed(int key) {
		// Platform key callback. While paused, every key but KEY_SOFT2 is ignored. KEY_SOFT2 ends
		// the pause and, if accepted, is also buffered, so in game mode enm.keyGame receives it.
		if (isPause&&key != KEY_SOFT2) return;
		// The pause ends even when bkey then rejects the key.
		isPause=false;
		if(!bkey)
			return;
		// At most four keys wait between frames; extra presses are discarded.
		if (bi.iKeyCount < 4) {
			iKeyBuf[bi.iKeyCount] = key;
			bi.iKeyCount++;
		}
	}

	// **********mekan**********
	protected void paint(Graphics g) {
		// Whole frame: optional map redraw after hide/show, background or level build when bBg is
		// set, then input, drawing and transitions, then the pause overlay. Exceptions inside the
		// try are swallowed, so a failing frame just ends early.
		try {
			g.setFont(font);
			// The thread can call repaint before the constructor finishes.
			if (!bCanvas)
				return;
			// After a hide/show while a transition had the loading screen up, the map is drawn
			// once even if paused, so the pause box sits over the game view.
			if(mapflag &&suspend ){
				mapflag = false;
				suspend = false;
				map.drawMap(g);
			}
			// The pause box itself is drawn after the try block, so this return still reaches it.
			if(isPause)
				return;
			// Entered when a transition left bBg true. In game mode it loads the level one step
			// per frame; in menu mode it builds the map used as the menu background.
			if (bBg) {
				if (mstep == M_GAME) {
					
					// Normal and hard share orderMap. Out-of-range values are written back into
					// bi. For example, iStage 2 and iRound 6 clamp to round 3, giving iOdrN 34.
					if (bi.iMode == bi.MODE_NORMAL|| bi.iMode == bi.MODE_HARD) {
						if (bi.iStage > 9)
							bi.iStage = 9;

						if (bi.iRound > orderMap[bi.iStage].length - 1)
							bi.iRound = orderMap[bi.iStage].length - 1;
						iOdrN = orderMap[bi.iStage][bi.iRound];
						
					} else if (bi.iMode == bi.MODE_EASY) {
						if (bi.iStage > 9)
							bi.iStage = 9;

						// For example, easy stage 5 with iRound 3 is clamped to 1, because
						// easyMap[5] is {61, 62}, so iOdrN is 62.
						if (bi.iRound > easyMap[bi.iStage].length - 1)
							bi.iRound = easyMap[bi.iStage].length - 1;
						iOdrN = easyMap[bi.iStage][bi.iRound];
					}
					else if(bi.iMode == bi.MODE_SWIM){
						// Swim and limited-score modes always load a fixed level, whatever the
						// stage and round.
						iOdrN = 53;
					}
					else if(bi.iMode == bi.MODE_LIMSCR){
						iOdrN = 120;
					}
					// Marks the load as in progress, so this frame and the following load frames
					// skip input and normal drawing.
					bLoading = true;
					// First load frame: calls enm.freePen, shows the loading screen and returns.
					// bBg stays true, so the next frame continues the load.
					if (!bLoadScreen) {
						enm.freePen();
						bi.drawLoad(g);
						bi.drawLoad(g, 0);
						bLoadScreen = true;
						return;
					}
					// Object setup runs before the map. A skip flag set during it makes this frame
					// end here.
					if(!bObjCreated){
							enm.initObj(iOdrN, g);// 加载对象
					}
					// Each skip flag costs one frame and is cleared as it is used, so the next
					// frame carries on.
					if(bSkipAfterAniMap){
						bSkipAfterAniMap=false;
						return;
					}
					if(bSkipAfterObjData){
						bSkipAfterObjData=false;
						return;
					}
					if(bSkipAfterPenImage){
						bSkipAfterPenImage=false;
						return;
					}
					if(bSkipAfterObjCreate){
						bSkipAfterObjCreate=false;
						return;
					}
					// A second loading screen is shown, and the frame ends before the map is built
					// on the following frame.
					if (!bMapLoadScreen) {
						bi.drawLoad(g);
						bi.drawLoad(g, 0);
						bMapLoadScreen = true;
						return;
					}
					// When map.setMap succeeds, enm gets the built map before map.freeMap runs,
					// and only then is the game started.
					if (map.setMap(g, iOdrN)) {
						enm.setMap(map.getMap());
						map.freeMap();
						enm.setStartGame();
						bi.drawLoad(g);
						bi.drawLoad(g, 0);
					}
					
					} else if (mstep == M_MENU) {
						// Menu mode builds the scrolling background from the current stage and
						// round. Every mode except easy uses orderMap, with the same clamping as
						// game mode.
						if (bi.iStage > 9)
							bi.iStage = 9;
					

					if (bi.iMode == bi.MODE_EASY) {
						if (bi.iRound > easyMap[bi.iStage].length - 1)
							bi.iRound = easyMap[bi.iStage].length - 1;
						map.setMap(g, easyMap[bi.iStage][bi.iRound]);
					} else {
						if (bi.iRound > orderMap[bi.iStage].length - 1)
							bi.iRound = orderMap[bi.iStage].length - 1;
						map.setMap(g, orderMap[bi.iStage][bi.iRound]);
					}
				}
				// Reached on the final load frame or after a menu background is built. bBg clears
				// whether or not setMap succeeded, and keys pressed during the load are dropped.
				bi.iKeyCount = 0;
				bBg = false;
			}
			// Both are cleared on every frame that gets past the pause check.
			suspend = false;
			mapflag = false;
			// While the game is still loading (bLoading set above), no input, drawing or state
			// change happens in this frame.
			if (!bLoading) {

				// Keys are handled before drawing, so a bBg set by keyMenu is acted on by the
				// transition block later in the same frame.
				keyGameMain(g);
				map.drawMap(g);// 无论是主菜单还是游戏，都要使用地图
				if (mstep == M_MENU) {// 主菜单
					if (!bBg) {
						
						// The menu background scrolls one step per frame, except on the result,
						// clear and continue-result screens.
						if (nstep != N_RESULT && nstep != N_CLEAR&& nstep != N_RESULT_CON) {
							map.moveMap(1);
						}
						menuPlay(g);
					}
				} else if (mstep == M_GAME) {
					// Forced round end: imapMove 99 leads to N_NEXT_ROUND, and iRound 10 becomes
					// 11 there, which passes every row length, so the stage advances.
					if (cheat_key && cheat) {
						cheat = false;
						cheat_key = false;
						imapMove = 99;
						bi.iRound = 10;
					} else
						imapMove = enm.playGame(g);// 通过游戏主程序
					
					// For example, a return of 99 sets N_NEXT_ROUND and bBg. mstep is still
					// M_GAME, so the game branch of the transition switch below runs this same
					// frame.
					if (imapMove == 99) {

						nstep = N_NEXT_ROUND;
						bBg = true;
					} else if (imapMove == 98) {

						nstep = N_NEXT_MENU;
						bBg = true;
					}
					else if (imapMove == 97) {
						// Code 97 resets the map without any screen change.
						map.setInitMap();
					}else if (imapMove == 95) {

						nstep = N_NEXT_RESULT;
						bBg = true;
					}else if (imapMove != -1)// 得到地图移动距离
						map.moveMap(imapMove);
				}// else if

				
				// Runs the transition asked for this frame. Keys stay blocked by bkey until it
				// finishes.
				if (bBg) {


					bkey = false;
					if (mstep == M_MENU) {// 菜单状态
						// Every menu transition except one out of the logo shows the loading
						// screen first and sets suspend.
						if (nstep != N_LOGO) {
							suspend = true;
							bi.drawLoad(g);
							bi.drawLoad(g, 0);
						}
						switch (nstep) {
						// The intro is left on any key. Its images are swapped for the menu set.
						case N_INTRO:// 进入主菜单
							bBg = false;
							freeImage(LOAD_INTRO);
							loadImage(LOAD_MENU);
							nextMenu(N_MAIN_MENU);
							break;

						// A new story run starts at stage 0 with 10 lives and no points. It is
						// saved to the current mode's slot, then goes to the stage title with
						// stage 1's images.
						case N_OPENING:// 开始游戏
							bBg = false;
							bi.iStage = 0;
							bi.iRound = 0;
							bi.iPoint = 0;
							bi.iLife=10;
							bi.saveInfo(bi.iMode);
							freeImage(LOAD_MENU);
							nextMenu(N_STAGE);
							mPos = 0;
							loadImage(LOAD_STAGE1 + bi.iStage);
							loadImage(LOAD_STAGE_MAP);
							bi.soundPlay(2, bi.SND_STAGE, false);
							break;

						// Both end screens reset progress, save it, and return to the main menu
						// with the ending images freed.
						case N_ENDING:
						case N_ENDING_TALK:
							bBg = false;
							bi.iStage = 0;
							bi.iRound = 0;
							bi.iLife = 10;
							bi.saveInfo( bi.iMode);
							freeImage(LOAD_ENDING);
							loadImage(LOAD_MENU);
							nextMenu(N_MAIN_MENU);
							mPos = 0;
							bi.soundPlay(2, bi.SND_MENU_MOVE, false);
							break;

						// iStage was already advanced by N_NEXT_ROUND. If it now equals the table
						// length (10 for both tables), every stage is done and the ending dialogue
						// loads. Otherwise the next stage's title screen is shown.
						case N_RESULT:
						{
							freeImage(LOAD_RESULT);
							bi.iMaxCombo = 0;
							int lng;
							if (bi.iMode == bi.MODE_EASY) {
								lng = easyMap.length;
							} else {
								lng = orderMap.length;
							}

							if (bi.iStage >= lng) {
								mstep = M_MENU;
								loadImage(LOAD_ENDING);
								// The ending dialogue reads /data/12.tlk in easy mode and
								// /data/11.tlk otherwise. bFirst is cleared, which unlocks the
								// hard entry in the mode menu.
								if (bi.iMode == bi.MODE_EASY)
									loadStageMap(12);
								else
									loadStageMap(11);
								nextMenu(N_ENDING_TALK);
								bi.bFirst = false;
								bi.saveInfo(0);
								bi.soundPlay(2, bi.SND_ENDING, true);
							} else {

								mstep = M_MENU;
								loadImage(LOAD_STAGE1 + bi.iStage);
								loadImage(LOAD_STAGE_MAP);
								nextMenu(N_STAGE);
								bi.soundPlay(2, bi.SND_STAGE, false);
							}
							bBg = false;
							break;
						}

						case N_RESULT_CON:// 选择继续
							// mPos 0 means continue. Hard mode restarts from stage 0 with zero
							// points and leaves bBg set, so the next frame reloads the level.
							// Other modes clear bBg and resume through enm.setContinue without
							// reloading.
							if (mPos == 0) {
								if (bi.iMode == bi.MODE_HARD) {
									bi.iStage = 0;
									bi.iRound = 0;
									bi.iPoint = 0;
								}else{
									bBg = false;
								}
								mstep = M_GAME;
								freeImage(LOAD_RESULT);
								enm.setContinue();
							} else {
								mstep = M_MENU;
								enm.freeMainGame();
								loadImage(LOAD_MENU);
								nextMenu(N_MAIN_MENU);
								mPos = 0;
								map.setMapStap(0);
								bi.soundPlay(2, bi.SND_MENU_MOVE, false);
								bBg = false;
							}
							break;

						// After the sound prompt, the intro starts. enm.firstLoadImage runs here,
						// once, before any game is played.
						case N_SOUND:
							bBg = false;
							nextMenu(N_INTRO);
							loadImage(LOAD_INTRO);
							enm.firstLoadImage();
							bi.soundPlay(2, bi.SND_BGM2, true);
							break;

						// Entering a game from these screens sets lives by mode: 1 for
						// limited-score, 3 for swim, 10 otherwise. Hard keeps its saved values.
						// There is no break, so control falls into the N_CONTINUE steps.
						case N_STAGE_MAP:
						case N_MODE_MENU:
						case N_MODE_SUB_MENU:
							freeImage(LOAD_STAGE1);
							if (bi.iMode != bi.MODE_HARD) {
								if (bi.iMode == bi.MODE_LIMSCR) {
									bi.iLife = 1;
									bi.iMaxCombo = 0;
									bi.iPoint = 0;
								}
								else if (bi.iMode == bi.MODE_SWIM) {
									bi.iLife = 3;
									bi.iMaxCombo = 0;
									bi.iPoint = 0;
								}
								else {
									bi.iLife = 10;
									bi.iMaxCombo = 0;
								}
							}
							// 继续进入游戏
						case N_CONTINUE:
							// Switches to game mode but leaves bBg set, so the next paint runs the
							// multi-frame level load for the saved stage and round.
							enm.init();
							freeImage(LOAD_STAGE1);
							freeImage(LOAD_MENU);
							bi.soundPlay(2, bi.SND_MENU_MOVE, false);
							mstep = M_GAME;
							break;
						}
					} else if (mstep == M_GAME) {// 程序控制
						suspend = true;
						bi.drawLoad(g);
						bi.drawLoad(g, 0);
						switch (nstep) {
						// For example, easy stage 5 has two rounds: after round 1, iRound becomes
						// 2, which reaches the row length, so the stage advances and the clear
						// screen shows. In normal mode, stage 0 round 2 becomes 3, which is below
						// 5, so the game simply continues.
						case N_NEXT_ROUND:
							bi.iRound++;
							int lng;
							if (bi.iMode == bi.MODE_EASY) {
								lng = easyMap[bi.iStage].length;
							} else {
								lng = orderMap[bi.iStage].length;
							}
							// When the round is still within the stage, mstep stays M_GAME and bBg
							// stays set, so the next frame loads the next round. Progress is saved
							// in both cases.
							if (bi.iRound >= lng) {
								bi.iStage++;
								bi.iRound = 0;
								mstep = M_MENU;
								enm.freeMainGame();
								loadImage(LOAD_CLEAR);
								nextMenu(N_CLEAR);
								bBg = false;
							}
							bi.saveInfo(bi.iMode);
							break;
						// The game ended with a continue decision: the result images load and the
						// menu-mode continue screen takes over.
						case N_NEXT_RESULT:
							loadImage(LOAD_RESULT);
							nextMenu(N_RESULT_CON);
							mstep = M_MENU;
							bBg = false;
							break;
						// Leaving the game for the main menu frees the game's data and resets the
						// map step.
						case N_NEXT_MENU:
							{
								mstep = M_MENU;
								enm.freeMainGame();
								loadImage(LOAD_MENU);
								nextMenu(N_MAIN_MENU);
								mPos = 0;
								map.setMapStap(0);
								bi.soundPlay(2, bi.SND_MENU_MOVE, false);
								bBg = false;
							}
							break;
						}
					}
					// Keys that arrived during the transition are dropped before input is accepted
					// again.
					bi.iKeyCount = 0;
					bkey = true;
				}
			}// if
			// Once a full load cycle has run (bLoadScreen and bMapLoadScreen both set), all loading
			// flags are reset so the next game entry runs the sequence again.
			if (bLoading && bLoadScreen && bMapLoadScreen) {
				bLoading = false;
				bLoadScreen = false;
				bAniMapLoaded = false;
				bObjDataLoaded = false;
				bPenImageLoaded = false;
				bObjCreated = false;
				bMapLoadScreen = false;
			}
			} catch (Exception e) {
				
			}
			// Re-applies the pause after the canvas returns during active play, including for the
			// game's own pause toggle.
			if(mstep == M_GAME && isPauseOnShow && enm.pstep == enm.P_GAME){
				isPause = true;
				enm.iPauseKeyToggle = 1;
			}
			isPauseOnShow=false;	
			// Paused frames stop sound and draw the pause box over whatever this frame left on
			// screen.
			if(isPause) {

			ppSound.closep();
			bi.drawBox(g,bi.wc -30, bi.hc -16, 60, 40, false);
			g.drawImage(bi. imgMark[7],bi.wc ,bi.hc ,Graphics.HCENTER |Graphics.VCENTER);

		}
		
		
			// Requests a collection every frame so that images freed by transitions are reclaimed
			// quickly.
			System.gc();
	}// paint

	/**
	 * 显示胜利画面
	 * @param g
	 */
	private void drawGameClear(Graphics g) {
		g.drawImage(imgClear, bi.wc, bi.hc,Graphics.HCENTER |Graphics.VCENTER);
	}

	/**
	 * 显示结算画面
	 * @param g
	 */
	private void drawGameResult(Graphics g) {
		// Shared by the result screen (N_RESULT) and the continue-result screen (N_RESULT_CON).
		// The values drawn match what keyMenu stores into bi.iPoint when the screen is left.
		bi.drawBox(g, bi.wc - 100, bi.hc - 100, 200, 200, false);
		g.drawImage(imgResult[1], bi.wc - 65, bi.hc - 84,Graphics.TOP |Graphics.LEFT);
		g.drawImage(imgResult[2], bi.wc - 65 + 35, bi.hc - 84,Graphics.TOP |Graphics.LEFT);
		g.drawImage(imgResult[0], bi.wc + 42 +  10, bi.hc - 85,Graphics.TOP |Graphics.LEFT);

		g.setColor(0x219252);
		g.fillRect(bi.wc - 81, bi.hc - 62, 162, 123);

		// Modes other than limited-score and swim get a four-row table, rows 31 px apart. Each row
		// has a label imgResult[3+i] and corner pieces, and values are right-aligned at wc+79.
		if (bi.iMode != bi.MODE_LIMSCR && bi.iMode != bi.MODE_SWIM) {
			g.setColor(0x216D52);
			g.fillRect(bi.wc + 8, bi.hc - 62, 1, 123);
			g.fillRect(bi.wc - 81, bi.hc - 32, 162, 1);
			g.fillRect(bi.wc - 81, bi.hc - 1, 162, 1);
			g.fillRect(bi.wc - 81, bi.hc + 30, 162, 1);

			// Rows 0..3 hold points, max combo, stage bonus and total.
			for (int i = 0; i < 4; i++) {
				g.fillRect(bi.wc - 80, bi.hc - 61 + 31 * i, 87, 28);

				g.fillRect(bi.wc + 10, bi.hc - 61 + 31 * i, 14, 14);
				g.fillRect(bi.wc + 24, bi.hc - 47 + 31 * i, 14, 14);
				g.fillRect(bi.wc + 39, bi.hc - 61 + 31 * i, 14, 14);
				g.fillRect(bi.wc + 52, bi.hc - 47 + 31 * i, 14, 14);
				g.fillRect(bi.wc + 66, bi.hc - 61 + 31 * i, 14, 14);

				//  四个角
				g.drawImage(imgResult[8], bi.wc - 81,
						bi.hc - 62 + 31 * i,Graphics.TOP |Graphics.LEFT);//左上
				g.drawImage(imgResult[7], bi.wc + 6,
						bi.hc - 62 + 31 * i,Graphics.TOP |Graphics.LEFT);//右上
				g.drawImage(imgResult[9], bi.wc - 81,
						bi.hc - 34 + 31 * i,Graphics.TOP |Graphics.LEFT);//左下
				g.drawImage(imgResult[10], bi.wc + 6,
						bi.hc - 34 + 31 * i,Graphics.TOP |Graphics.LEFT);//右下
				g.drawImage(imgResult[8], bi.wc + 9,
						bi.hc - 62 + 31 * i,Graphics.TOP |Graphics.LEFT);//左上
				g.drawImage(imgResult[7], bi.wc + 79,
						bi.hc - 62 + 31 * i,Graphics.TOP |Graphics.LEFT);//右上
				g.drawImage(imgResult[9], bi.wc + 9,
						bi.hc - 34 + 31 * i,Graphics.TOP |Graphics.LEFT);//左下
				g.drawImage(imgResult[10], bi.wc + 79,
						bi.hc - 34 + 31 * i,Graphics.TOP |Graphics.LEFT);//右下

				g.drawImage(imgResult[3 + i], bi.wc - 36,
						bi.hc - 47 + 31 * i,Graphics.HCENTER |Graphics.VCENTER);
			}

			g.setColor(0xffffff);
			g.drawString("" + bi.iPoint, bi.wc + 79, bi.hc - 51, Graphics.TOP | Graphics.RIGHT);
			g.drawString("" + bi.iMaxCombo, bi.wc + 79, bi.hc - 21, Graphics.TOP | Graphics.RIGHT);
			// The bonus uses the already advanced iStage: clearing stage index 0 leaves iStage at
			// 1, so the bonus is 200. With 1500 points and a combo of 30, the total shown is 1730.
			if (nstep == N_RESULT) {
				g.drawString("" + (100 * (bi.iStage + 1)), bi.wc + 79, bi.hc + 9, Graphics.TOP | Graphics.RIGHT);
				g.drawString(""
						+ ((bi.iMaxCombo + bi.iPoint + (100 * (bi.iStage + 1)))),
						bi.wc + 79, bi.hc + 39, Graphics.TOP | Graphics.RIGHT);
			} else {

				// The continue screen gives no stage bonus, so the total is points plus combo.
				g.drawString("0", bi.wc + 79, bi.hc + 9, Graphics.TOP | Graphics.RIGHT);
				g.drawString(""
						+ ((bi.iMaxCombo + bi.iPoint)),
						bi.wc + 79, bi.hc + 39, Graphics.TOP | Graphics.RIGHT);
			}

		} else {
			// Limited-score and swim show points twice, then ten times points built by appending
			// "0". For example, 37 shows "370", matching the iPoint*10 that keyMenu stores; zero
			// shows a single "0".
			g.setColor(0x216D52);
			g.fillRect(bi.wc - 80, bi.hc - 61, 160, 121);

			g.drawImage(imgResult[8], bi.wc - 81,
					bi.hc - 62,Graphics.TOP |Graphics.LEFT);//左上
			g.drawImage(imgResult[7], bi.wc + 79,
					bi.hc - 62,Graphics.TOP |Graphics.LEFT);//右上
			g.drawImage(imgResult[9], bi.wc - 81,
					bi.hc + 59,Graphics.TOP |Graphics.LEFT);//左下
			g.drawImage(imgResult[10], bi.wc + 79,
					bi.hc + 59,Graphics.TOP |Graphics.LEFT);//右下


			// The first label differs between limited-score and swim.
			if (bi.iMode == bi.MODE_LIMSCR) {
				g.drawImage(imgResult[4], bi.wc - 42,
						bi.hc - 32,Graphics.VCENTER |Graphics.HCENTER);
			} else {
				g.drawImage(imgResult[3], bi.wc - 42,
						bi.hc - 32,Graphics.VCENTER |Graphics.HCENTER);
			} 
			g.drawImage(imgResult[6], bi.wc - 42,
					bi.hc - 2,Graphics.VCENTER |Graphics.HCENTER);

			g.setColor(0xffffff);

			g.drawString("=", bi.wc - 12, bi.hc - 38, Graphics.TOP | Graphics.LEFT);
			g.drawString("=", bi.wc - 12, bi.hc - 8, Graphics.TOP | Graphics.LEFT);
			g.drawString("" + bi.iPoint, bi.wc + 55, bi.hc - 38, Graphics.TOP | Graphics.RIGHT);
			g.drawString(""
					+ (bi.iPoint),
					bi.wc + 55, bi.hc - 8, Graphics.TOP | Graphics.RIGHT);
			// The check avoids "00" when there are no points.
			if (bi.iPoint > 0)
				g.drawString(""
						+ bi.iPoint + "0", bi.wc + 55,
						bi.hc + 36, Graphics.TOP | Graphics.RIGHT);
			else
				g.drawString("0", bi.wc + 55,
						bi.hc + 36, Graphics.TOP | Graphics.RIGHT);

			g.fillRect(bi.wc - 10, bi.hc + 34, 65, 1);
			g.drawImage(imgResult[5], bi.wc + 55,
					bi.hc + 16,Graphics.TOP |Graphics.RIGHT);
		}
		// The result screen has a single confirm prompt. The continue screen shows its two choices
		// at the left and right, matching the two soft keys.
		if (nstep == N_RESULT) {
			g.drawImage(imgResult[13],
					bi.wc,bi.hc + 66,Graphics.TOP |Graphics.HCENTER);
			
		} else {
			g.drawImage(imgResult[11], bi.wc - 70,
					bi.hc + 66,Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgResult[12], bi.wc + 70,
					bi.hc + 66,Graphics.TOP |Graphics.RIGHT);
		}
	}

	/**
	 * 卸载图片
	 * 
	 * @param lc
	 *            要移除的画面
	 */
	private void freeImage(int lc) {
		// Only drops references so memory can be reclaimed by the System.gc calls. Ids without a
		// branch here do nothing.
		if (lc == LOAD_CLEAR) {
			imgClear = null;
			imgResult = null;
		} else if (lc == LOAD_INTRO) {
			imgIntro = null;
		} else if (lc == LOAD_MENU) {
			bi.imgHelpNum = null;
			bi.imgHelp = null;
			bi.imgOption = null;

			imgOpening = null;
			imgMenu = null;
			imgRt = null;
		} else if (lc == LOAD_RESULT) {
			imgResult = null;
		} else if (lc == LOAD_ENDING) {
			imgChar = null;
			imgEndGame = null;
			imgEnd = null;
			stageMap_Str = null;
			ds_StageMap = null;
		} else if (lc == LOAD_STAGE1) {
			imgChar = null;
			imgStageMap = null;
			imgStage = null;
			stageMap_Str = null;
			ds_StageMap = null;
		} else if (lc == LOAD_CI) {
			imgCI = null;
		}

	}


	/**
	 * 加载图片
	 * 
	 * @param lc
	 */
	private void loadImage(int lc) {
		
		// Allocates each array at its fixed size and fills it through bi.load_Image. Collections
		// run before and after to make room. Any exception is swallowed, so a failed load is
		// silent here.
		try {
		
			System.gc();
		switch (lc) {
		case LOAD_RESULT:
			imgResult = new Image[14];
			if (bi.iMode == bi.MODE_SWIM||bi.iMode == bi.MODE_LIMSCR ) {
				bi.load_Image(imgResult, "result2", 0, 14);
			} else {
				bi.load_Image(imgResult, "result1", 0, 14);
			}

			break;
		case LOAD_CLEAR:
			imgResult = new Image[14];
			if (bi.iMode == bi.MODE_SWIM||bi.iMode == bi.MODE_LIMSCR) {
				bi.load_Image(imgResult, "result2", 0, 14);
			} else {
				bi.load_Image(imgResult, "result1", 0, 14);
			}
			imgClear = Image.createImage("/image/clear.png");
			break;
		case LOAD_CI:
			imgCI = new Image[3];
			bi.load_Image(imgCI, "ci", 0, 3);
			break;
		case LOAD_INTRO:
			imgIntro = new Image[10];
			bi.load_Image(imgIntro, "intro", 0, 10);
			break;
		case LOAD_MENU:
			imgMenu = new Image[37];
			imgOpening = new Image[41];
			bi.imgOption = new Image[22];
			bi.imgHelp = new Image[14];
			bi.imgHelpNum = new Image[11];
			imgRt = new Image[15];

			bi.load_Image(imgMenu, "menutxt", 0, 37);
			bi.load_Image(imgOpening, "opening", 0, 41);
			bi.load_Image(bi.imgOption, "optiontxt", 0, 22);
			bi.load_Image(bi.imgHelp, "help", 0, 14);
			bi.load_Image(bi.imgHelpNum, "helpnum", 0, 11);
			bi.load_Image(imgRt, "rt", 0, 15);
			break;
		// Stages 1–5 and 7 have four title images, and 6 and 8–10 have three. This matches
		// istageData in drawStage, whose short rows only use index 2.
		case LOAD_STAGE1:
		case LOAD_STAGE2:
		case LOAD_STAGE3:
		case LOAD_STAGE4:
		case LOAD_STAGE5:
		case LOAD_STAGE7:
			imgStage = new Image[4];
			// The file prefix comes from bi.iStage, not from lc, so callers pass LOAD_STAGE1 +
			// bi.iStage to keep the two in step.
			bi.load_Image( imgStage, "stage" + (bi.iStage + 1),0, 4);
			break;
		case LOAD_STAGE6:
		case LOAD_STAGE8:
		case LOAD_STAGE9:
		case LOAD_STAGE10:
			imgStage = new Image[3];
			bi.load_Image( imgStage, "stage" + (bi.iStage + 1),0, 3);
			break;
		case LOAD_ENDING:
			// Ending images plus the three portraits used by the ending dialogue.
			imgEnd = new Image[2];
			imgEndGame = new Image[16];
			imgChar = new Image[3];
			

			bi.load_Image( imgEnd, "ending", 0, 2);
			bi.load_Image( imgEndGame, "endgame", 0, 16);
			bi.load_Image( imgChar, "char", 0, 3);
			break;
		// The stage map shares imgChar with the ending set, and either free call clears it.
		case LOAD_STAGE_MAP:
			imgStageMap = new Image[11];
			imgChar = new Image[3];
			bi.load_Image( imgStageMap, "stmap", 0, 11);
			bi.load_Image( imgChar, "char", 0, 3);
			break;
		}
			System.gc();

		
		
		
	} catch (Exception e) {

	}
		
	}

	
//---------------------------------------------- 选单脚本 ----------------------------------------------------
	/**
	 * 菜单切换
	 * 
	 * @param next
	 *            下个菜单
	 */
	private void nextMenu(int next) {
		// Changing screens drops pending keys and restarts the screen's counter. mPos is left for
		// the caller to set.
		bi.iKeyCount = 0;
		mCount = 0;
		nstep = next;
	}

	/**
	 * 按键控制
	 * 
	 */
	public void keyMenu(Graphics g, int k) {
		
		// Handles one key for the current menu screen. It moves mPos, switches screens through
		// nextMenu, or sets bBg so that paint performs the loading part of the change in the same
		// frame.
		int Max;
		switch (nstep) {
			// Any key leaves the intro.
			case N_INTRO :
				bBg = true;
				break;

			// Five entries (0..4) with wraparound in both directions: 4 moves forward to 0, and 0
			// moves back to 4.
			case N_MAIN_MENU :

				switch (k) {
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
						{
							switch (mPos) {
								case 0 :
									// mPos stays 0, which is the first entry of the mode menu.
									nextMenu(N_MODE_MENU);
									break;
								case 1 :

									nextMenu(N_OPTION);
									mPos = 0;
								
									break;
								case 2 :
									nextMenu(N_HELP);
									mPos = 0;
									break;
								case 3 :
									nextMenu(N_INQUIRY);
									mPos = 0;
								
									break;
								case 4 :
									// The last entry calls pp.notifyDestroyed.
									pp.notifyDestroyed();
									break;
							}

							bi.soundPlay(2, bi.SND_MENU_SEL, false);
						}

						break;
					case KEY_RIGHT :
					case KEY_DOWN :
					case KEY_NUM6 :
					case KEY_NUM8 :
						mPos++;

						if (mPos > 4) {
							mPos = 0;
						}
						bi.soundPlay(2, bi.SND_MENU_MOVE, false);

						break;
					case KEY_LEFT :
					case KEY_UP :
					case KEY_NUM2 :
					case KEY_NUM4 :
						mPos--;

						if (mPos < 0) {
							mPos = 4;
						}
						
						bi.soundPlay(2, bi.SND_MENU_MOVE, false);

						break;
				}
				break;

			// Three pages, cycled with wraparound. Leaving puts the main-menu cursor back on entry
			// 3.
			case N_INQUIRY :

				switch (k) {
					case KEY_CLR :
					case KEY_SOFT2 : {
						nextMenu(N_MAIN_MENU);
						mPos = 3;
						bi.soundPlay(2, bi.SND_MENU_SEL, false);
						break;
					}

					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_RIGHT :
					case KEY_DOWN :
					case KEY_NUM5 :
					case KEY_NUM6 :
					case KEY_NUM8 :
						mPos++;

						if (mPos > 2) {
							mPos = 0;
						}
						bi.soundPlay(2, bi.SND_MENU_MOVE, false);

						break;
					case KEY_LEFT :
					case KEY_UP :
					case KEY_NUM2 :
					case KEY_NUM4 :
						mPos--;

						if (mPos < 0) {
							mPos = 2;
						}
						bi.soundPlay(2, bi.SND_MENU_MOVE, false);

						break;
				}

				break;

			// Three rows: 0 sound type, 1 volume 0..5, 2 frame-delay speed 0..3. Both soft keys
			// save and return with the main-menu cursor on entry 1.
			case N_OPTION :

				switch (k) {
					case KEY_SOFT2: {
						bi.saveInfo(0);
						nextMenu(N_MAIN_MENU);
						mPos = 1;
						bi.soundPlay(2, bi.SND_MENU_SEL, false);

						break;
					}
					case KEY_SOFT1:{
						bi.saveInfo(0);
						nextMenu(N_MAIN_MENU);
						mPos = 1;
						bi.soundPlay(2, bi.SND_MENU_SEL, false);

						break;
					}
					case KEY_OK:
			
					case KEY_NUM5 :
						{
							switch (mPos) {
								case 0 : {
									// Toggling to type 0 plays the selection sound, and toggling
									// to type 1 starts background music, so the change can be
									// heard at once.
									bi.iSndType = (bi.iSndType == 0) ? 1 : 0;

									if (bi.iSndType == 0) {
										bi.soundPlay(2, bi.SND_MENU_SEL, false);
									} else if (bi.iSndType == 1) {
										bi.soundBgPlay(bi.SND_BGM2);
									}

									break;
								}

							case 1 : {
								bi.iSndVol++;

								if (bi.iSndVol > 5) {
									bi.iSndVol = 0;
								}
								bi.setVol();
								bi.soundPlay(2, bi.SND_MENU_SEL, false);

								break;
							}

							// Select and right lower iTheadSpd, which shortens the run loop's
							// sleep. From 0 it wraps to 3, so the delay goes from 75 ms to 225 ms.
							case 2 : {
								bi.iTheadSpd--;

								if (bi.iTheadSpd < 0) {
									bi.iTheadSpd = 3;
								}

								break;
							}
						}

						break;
						
					}

					case KEY_RIGHT :
				
					case KEY_NUM6 :
						{
							switch (mPos) {
								case 0 : {
									bi.iSndType = (bi.iSndType == 0) ? 1 : 0;

									if (bi.iSndType == 0) {
										bi.soundPlay(2, bi.SND_MENU_SEL, false);
									} else if (bi.iSndType == 1) {
										bi.soundBgPlay(bi.SND_BGM2);
									}

									break;
								}

							case 1 : {
								bi.iSndVol++;

								if (bi.iSndVol > 5) {
									bi.iSndVol = 0;
								}
								bi.setVol();
								bi.soundPlay(2, bi.SND_MENU_SEL, false);

								break;
							}

							case 2 : {
								bi.iTheadSpd--;

								if (bi.iTheadSpd < 0) {
									bi.iTheadSpd = 3;
								}

								break;
							}
						}

						break;
						}
					// Left reverses right for volume and speed; the sound type simply toggles
					// either way.
					case KEY_LEFT :

			
					case KEY_NUM4 :
						{
							switch (mPos) {
								case 0 : {
									bi.iSndType = (bi.iSndType == 0) ? 1 : 0;

									if (bi.iSndType == 0) {
										bi.soundPlay(2, bi.SND_MENU_SEL, false);
									} else if (bi.iSndType == 1) {
										bi.soundBgPlay(bi.SND_BGM2);
									}

									break;
								}

							case 1 : {
								bi.iSndVol--;

								if (bi.iSndVol < 0) {
									bi.iSndVol = 5;
								}
								bi.setVol();
								bi.soundPlay(2, bi.SND_MENU_SEL, false);

								break;
							}

							case 2 : {
								bi.iTheadSpd++;

								if (bi.iTheadSpd > 3) {
									bi.iTheadSpd = 0;
								}

								break;
							}
						}

						break;
						}
					// Up and down move between the three rows with wraparound.
					case KEY_DOWN :
					case KEY_NUM8 :
						mPos++;

						if (mPos > 2) {
							mPos = 0;
						}
					
						bi.soundPlay(2, bi.SND_MENU_SEL, false);

						break;
					case KEY_UP :
					case KEY_NUM2 :
						mPos--;

						if (mPos < 0) {
							mPos = 2;
						}
						
						bi.soundPlay(2, bi.SND_MENU_SEL, false);

						break;
				}

				break;

			// Six help pages (0..5) with wraparound. Leaving returns to main-menu entry 2.
			case N_HELP :

				switch (k) {
					case KEY_CLR :
					case KEY_SOFT2 :
						nextMenu(N_MAIN_MENU);
						mPos = 2;
						bi.soundPlay(2, bi.SND_MENU_SEL, false);
						break;
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_RIGHT :
					case KEY_DOWN :
					case KEY_NUM5 :
					case KEY_NUM6 :
					case KEY_NUM8 :
						mPos++;

						if (mPos > 5) {
							mPos = 0;
						}
						bi.soundPlay(2, bi.SND_MENU_MOVE, false);
						break;
					case KEY_LEFT :
					case KEY_UP :
					case KEY_NUM2 :
					case KEY_NUM4 :
						mPos--;

						if (mPos < 0) {
							mPos = 5;
						}
						bi.soundPlay(2, bi.SND_MENU_MOVE, false);
						break;
				}

				break;

			// Max is the last cursor index. With no saved progress (stage 0, round 0) or in easy
			// mode, only new game and back are offered. Otherwise continue, new game and back.
			case N_SUB_MENU :
				Max = 2;

				if ((bi.iStage == 0 && bi.iRound == 0) || bChobo == true) {
					Max = 1;
				}

				switch (k) {
					case KEY_CLR :
					case KEY_SOFT2 :
						{
							nextMenu(N_MODE_MENU);

							if (bChobo == true) {
								mPos = 2;
							} else {
								mPos = 0;
							}

							bi.soundPlay(2, bi.SND_MENU_SEL, false);
						}

						break;
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
						{
							// In the two-entry layout, entry 0 starts the opening directly and
							// entry 1 goes back.
							if (Max == 1) {
								switch (mPos) {
									case 0 :
										nextMenu(N_OPENING);
										mPos = 0;
										bi.soundPlay(2, bi.SND_BGM2, true);
										break;
									case 1 :
										nextMenu(N_MODE_MENU);

										if (bChobo == true) {
											mPos = 2;
										} else {
											mPos = 0;
										}

										bi.soundPlay(2, bi.SND_MENU_SEL, false);
										break;
								}

								break;
							}

							// In the three-entry layout, entry 1 first asks for confirmation
							// before overwriting the save.
							switch (mPos) {
								case 0 :
									nextMenu(N_CONTINUE);
									bi.soundPlay(2, bi.SND_MENU_SEL, false);
									break;
								case 1 :
									nextMenu(N_CONTINUE_WARNING);
									break;
								case 2 :
									nextMenu(N_MODE_MENU);
									mPos = 0;
									bi.soundPlay(2, bi.SND_MENU_SEL, false);
									break;
							}
						}

						break;
					case KEY_RIGHT :
					case KEY_DOWN :
					case KEY_NUM6 :
					case KEY_NUM8 :
						{
							mPos++;

							if (mPos > Max) {
								mPos = 0;
							}

							bi.soundPlay(2, bi.SND_MENU_MOVE, false);
						}

						break;
					case KEY_LEFT :
					case KEY_UP :
					case KEY_NUM2 :
					case KEY_NUM4 :
						{
							mPos--;

							if (mPos < 0) {
								mPos = Max;
							}

							bi.soundPlay(2, bi.SND_MENU_MOVE, false);
						}

						break;
				}

				break;

			// Skip keys end the opening at once. Select pages forward except on auto-advancing
			// pages, and page 21 is the last.
			case N_OPENING :

				switch (k) {
					case KEY_CLR :
					case KEY_SOFT2 :
					case KEY_POUND :
						bBg = true;
						bi.iKeyCount = 0;
						break;
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
						switch (mPos) {
							// 自动播放的画面不响应按键
							case 7 :
							case 8 :
							case 9 :
							case 13 :
							case 14 :
							case 15 :
							case 16 :
							case 17 :
								return;
							case 21 :
								bBg = true;
								bi.iKeyCount = 0;
								break;
							default :
								mPos++;
								break;
						}

						break;
				}

				break;

			// Steps through mCount: 0 and 1 advance to 2. Skipping jumps to 31. At 31, select
			// shows the return prompt (32), and select there sets bBg. Between 2 and 30, select
			// does nothing.
			case N_ENDING :

				switch (k) {
					case KEY_CLR :
					case KEY_SOFT2 :
					case KEY_POUND :
						mCount = 31;
						break;
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 : {
						if (mCount < 2) {
							mCount++;
						} else if (mCount == 31) {
							mCount = 32;
						} else if (mCount > 31) {
							bBg = true;
							bi.iKeyCount = 0;
						}

						break;
					}
				}

				bi.iKeyCount = 0;

				break;

			// Select leaves the stage title for its dialogue. The talk file number is stage index
			// plus one, so stage 0 reads /data/1.tlk.
			case N_STAGE :

				switch (k) {
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
						{
							loadStageMap(bi.iStage + 1);
							startLine = 0;
							nextMenu(N_STAGE_MAP);
							bi.soundPlay(2, bi.SND_TALK, false);
						}

						break;
				}

				break;

			// Skip keys leave the dialogue and start the game through the N_STAGE_MAP transition.
			case N_STAGE_MAP :

				switch (k) {
					case KEY_CLR :
					case KEY_SOFT2 :
					case KEY_POUND :
						bBg = true;
						break;
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
						{
							// lineEnd comes from the last drawStageMap call. When the current text
							// is fully shown, the next record is read: a speaker byte, then a
							// string.
							if (lineEnd) {
								stageMap_Char = ds_StageMap.readByte();

								if (stageMap_Char != -1) {
									try {
										stageMap_Str = ds_StageMap.readString();
									} catch (Exception eLs) {
									}
								}

								// Speaker -1 ends the dialogue, and the game starts through the
								// transition.
								if (stageMap_Char == -1) {
									bBg = true;
									bi.iKeyCount = 0;
									break;
								}

								startLine = 0;
							} else {
								// Otherwise the text scrolls two lines, matching the two-line box
								// drawn by bi.drawString.
								startLine += 2;
							}
						}

						break;
				}

				break;

			// Answers "load the save?": 1/SOFT1 loads it through the N_CONTINUE transition, and
			// 2/SOFT2/clear goes back.
			case N_CONTINUE :

				switch (k) {
				
					case KEY_CLR :
					case KEY_SOFT2 :
					case KEY_NUM2 : {
						nextMenu(N_SUB_MENU);
						bi.soundPlay(2, bi.SND_MENU_SEL, false);

						break;
					}

					case KEY_SOFT1 :
					case KEY_NUM1 :
						bBg = true;
						bi.soundPlay(2, bi.SND_MENU_SEL, false);
						break;
				}

				break;
			// Answers the overwrite question: yes starts a fresh opening, no returns to the sub
			// menu on entry 1.
			case N_CONTINUE_WARNING :

				switch (k) {
				
					case KEY_CLR :
					case KEY_SOFT2 :
					case KEY_NUM2 :
						nextMenu(N_SUB_MENU);
						mPos = 1;
						bi.soundPlay(2, bi.SND_MENU_SEL, false);
						break;

					case KEY_SOFT1 :
					case KEY_NUM1 : {
						nextMenu(N_OPENING);
						mPos = 0;
						bi.soundPlay(2, bi.SND_BGM2, true);
						break;
					}
				}

				break;	
			// Any key dismisses the damaged-save notice and goes to the logo.
			case N_WARNING :
				nextMenu(N_LOGO);
				break;
			case N_RESULT :
				{
					switch (k) {
						case KEY_SOFT1 :
						case KEY_OK :
						case KEY_NUM1 :
						case KEY_NUM5 :
							bBg = true;
							bi.iKeyCount = 0;
							// Commits the shown total before the transition. Limited-score and
							// swim multiply points by 10, and the combo is cleared.
							if (bi.iMode == bi.MODE_LIMSCR||bi.iMode == bi.MODE_SWIM) {
								bi.iPoint = (bi.iPoint * 10);

								bi.iMaxCombo = 0;
							}
							else{
							// For example, iStage 1, 1500 points and a combo of 30 give 1500 + 30
							// + 200 = 1730, the same total drawGameResult displayed.
							bi.iPoint = bi.iMaxCombo + bi.iPoint + (100 * (bi.iStage + 1));
							bi.iMaxCombo = 0;
							}
							break;
					}
				}

				break;
			// Easy mode ends after the dialogue; other modes go on to the ending animation
			// starting at mCount 2.
			case N_ENDING_TALK :
				switch (k) {
					case KEY_SOFT2 :
					case KEY_CLR :
					case KEY_POUND :
					{
					
						// mCount starts at 2 because drawEnding subtracts 2 to index
						// drawEndingGame's frames.
						if (bi.iMode == bi.MODE_EASY){
							bBg = true;
							bi.iKeyCount = 0;
						}
						else{
						nextMenu(N_ENDING);
						mCount=2;
						}
						
					}
					
						break;
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
						{
							// Same paging as the stage dialogue, but the end of the file leads to
							// the ending, or straight back in easy mode.
							if (lineEnd) {
								stageMap_Char = ds_StageMap.readByte();

								if (stageMap_Char != -1) {
									try {
										stageMap_Str = ds_StageMap.readString();
									} catch (Exception eLs) {
									}
								}

								if (stageMap_Char == -1) {
									if (bi.iMode == bi.MODE_EASY){
										bBg = true;
										bi.iKeyCount = 0;
									}
									else{
									nextMenu(N_ENDING);
									mCount=2;
									}
									break;
								}

								startLine = 0;
							} else {
								startLine += 2;
							}
						}

						break;
				}

				break;
			// Four entries (0..3). bChobo is cleared on every key here and set again only by
			// choosing entry 2.
			case N_MODE_MENU :
				bChobo = false;
				Max = 3;
				switch (k) {
					case KEY_CLR :
					case KEY_SOFT2 :
						nextMenu(N_MAIN_MENU);
						mPos = 0;
						bi.soundPlay(2, bi.SND_MENU_SEL, false);
						break;
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
						{
							switch (mPos) {
								
							case 0 :
								// Switches bi to the normal-mode save slot before the sub menu
								// reads stage and round.
								bi.readInfo(bi.MODE_NORMAL);//切换存档
								nextMenu(N_SUB_MENU);
								bi.soundPlay(2, bi.SND_MENU_SEL, false);

								break;
								
							case 1 : 
								nextMenu(N_MODE_SUB_MENU);
								mPos = 0;
								bi.soundPlay(2, bi.SND_MENU_SEL, false);
								break;
							// Easy mode loads its own slot and sets bChobo, which limits the sub
							// menu to two entries.
							case 2 :
								bi.readInfo(bi.MODE_EASY);//切换存档
								nextMenu(N_SUB_MENU);
								mPos = 0;
								bChobo = true;
								bi.soundPlay(2, bi.SND_MENU_SEL, false);
								break;
							

							case 3 : 
								
									// Hard stays locked while bi.bFirst is true, which the first
									// completed ending clears. Once unlocked, it starts a fresh
									// opening without a sub menu.
									if (bi.bFirst) {
										nextMenu(N_HARD_MENU);
										bi.soundPlay(2, bi.SND_MENU_SEL, false);
									} else {
										bi.readInfo(bi.MODE_HARD);//切换存档
										nextMenu(N_OPENING);
										mPos = 0;
										bi.soundPlay(2, bi.SND_BGM2, true);
									}
								
								break;
							}

						}

						break;
					case KEY_RIGHT :
					case KEY_DOWN :
					case KEY_NUM6 :
					case KEY_NUM8 :
						mPos++;

						if (mPos > Max) {
							mPos = 0;
						}
					
						bi.soundPlay(2, bi.SND_MENU_MOVE, false);

						break;
					case KEY_LEFT :
					case KEY_UP :
					case KEY_NUM2 :
					case KEY_NUM4 :
						mPos--;

						if (mPos < 0) {
							mPos = Max;
						}
					
						bi.soundPlay(2, bi.SND_MENU_MOVE, false);

						break;
				}

				break;
			// Continue choice after a lost game. mPos records the choice for paint's N_RESULT_CON
			// case, and points are committed the same way as on the result screen.
			case N_RESULT_CON :

				switch (k) {
					// Quit sets mPos 1, which returns to the main menu; only the limited-score and
					// swim modes save here.
					case KEY_SOFT2 :
					case KEY_NUM2 :
						bBg = true;
						mPos = 1;
						freeImage(LOAD_RESULT);
						bi.iKeyCount = 0;
						if (bi.iMode == bi.MODE_LIMSCR || bi.iMode == bi.MODE_SWIM) {
							bi.iPoint = (bi.iPoint * 10);

							bi.iMaxCombo = 0;
							bi.saveInfo(bi.iMode);
						}
						else {
							bi.iPoint = (bi.iMaxCombo + bi.iPoint);
							bi.iMaxCombo = 0;
						}
						break;
					// Continue sets mPos 0 and refills lives for the mode (1, 3 or 10) before the
					// transition resumes the game.
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
					case KEY_NUM1 :
						{
							if (bi.iMode == bi.MODE_LIMSCR) {
								bi.iLife = 1;
								bi.iPoint = (bi.iPoint * 10);

								bi.iMaxCombo = 0;
								bi.saveInfo(bi.iMode);
							}
							else if (bi.iMode == bi.MODE_SWIM) {
								bi.iLife = 3;
								bi.iPoint = (bi.iPoint * 10);
								bi.iMaxCombo = 0;
								bi.saveInfo(bi.iMode);
							}
							else {
								bi.iLife = 10;
								bi.iPoint = bi.iMaxCombo + bi.iPoint;
								bi.iMaxCombo = 0;
							}
							bBg = true;
							mPos = 0;
							bi.iKeyCount = 0;
						}

						break;
				}

				break;
			// Two entries: 0 swim and 1 limited-score. Each loads its own save slot and starts the
			// game through the transition.
			case N_MODE_SUB_MENU :
				switch (k) {
					case KEY_CLR :
					case KEY_SOFT2 :
						nextMenu(N_MODE_MENU);
						mPos = 1;
						bi.soundPlay(2, bi.SND_MENU_SEL, false);
						break;
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
						{
							switch (mPos) {
								case 0 :
									bi.readInfo(bi.MODE_SWIM);//切换存档
									bBg = true;
									break;
								case 1 :
									bi.readInfo(bi.MODE_LIMSCR);//切换存档
									bBg = true;
									break;
						
							}

						}

						break;
					case KEY_RIGHT :
					case KEY_LEFT :
					case KEY_DOWN :
					case KEY_UP :
					case KEY_NUM2 :
					case KEY_NUM4 :
					case KEY_NUM6 :
					case KEY_NUM8 :
						// Any direction toggles between the two entries.
						if (mPos == 0) {
							mPos = 1;
						} else if (mPos == 1) {
							mPos = 0;
						}
						bi.soundPlay(2, bi.SND_MENU_MOVE, false);
						break;
				
				}

				break;
			// SOFT2 mutes by setting volume 0. SOFT1 turns sound on, raising volume to 3 if it was
			// 0. Both continue to the intro.
			case N_SOUND :
				switch (k) {
					case KEY_SOFT2 :
						bi.iSndVol = 0;
						bi.setVol();
						bBg = true;
						bi.iKeyCount = 0;
						break;
					case KEY_SOFT1 :
						if (bi.iSndVol == 0) {
							bi.iSndVol = 3;
						}
						bi.setVol();
						bBg = true;
						bi.iKeyCount = 0;
						break;
				}

				break;
			// Any confirm key dismisses the locked-hard notice and puts the mode-menu cursor back
			// on hard.
			case N_HARD_MENU :
				{
					switch (k) {
					case KEY_SOFT2 :
					case KEY_SOFT1 :
					case KEY_OK :
					case KEY_NUM5 :
						nextMenu(N_MODE_MENU);
						mPos = 3;
						bi.soundPlay(2, bi.SND_MENU_SEL, false);
						break;
					default :
						break;
					}
				}

				break;
		}// switch

		// Dropping the buffer here makes keyGameMain stop after this key.
		bi.iKeyCount = 0;
	}// keyMenu
	
	/**
	 * Matches the N_SOUND keys: the left label is for SOFT1 (on) and the right for SOFT2 (off).
	 */
	public void drawSound(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, bi.w, bi.h);
		g.setColor(0xffffff);
		g.drawString("是否开启声音?", bi.wc, bi.hc,Graphics.BOTTOM |Graphics.HCENTER);
		g.drawString("是", 5, bi.h - 5, Graphics.BOTTOM |Graphics.LEFT);
		g.drawString("否" , bi.w - 5, bi.h - 5,Graphics.RIGHT |Graphics.BOTTOM);
	}

	/**
	 * 菜单脚本调度
	 * 
	 * @param g
	 */
	public void menuPlay(Graphics g) {
		// Draws the current menu screen each active frame. Timed screens also advance their
		// counters here.
		switch (nstep) {

			case N_LOGO :
				// mCount / 15 picks the logo frame: 0–14 show frame 0, 15–29 frame 1, 30–43 frame
				// 2. After 44 frames the logo images are freed and the sound prompt appears.
				drawLogo(g, mCount / 15);
				mCount++;

				if (mCount > 43) {

					freeImage(LOAD_CI);
					nextMenu(N_SOUND);
				}

				break;
				
			case N_STAGE_MAP :

				drawStageMap(g);

				break;

			case N_OPENING :
				drawOpening(g);

				// Auto pages advance one per frame: 7→8→9→10 and 13→…→18. These are the same pages
				// keyMenu ignores select on.
				switch (mPos) {
					case 7 :
					case 8 :
					case 9 :
					case 13 :
					case 14 :
					case 15 :
					case 16 :
					case 17 :
						mPos++;
						
					default :
						break;
				}

				break;
			case N_INTRO :

				drawIntro(g);

				// Cycles 0..7, one row of drawIntro's introData per frame.
				mCount++;

				if (mCount > 7) {
					mCount = 0;
				}

				break;
				
			case N_MODE_MENU :
				drawModeMenu(g);
				break;
			case N_MODE_SUB_MENU :
				drawModeSubMenu(g);
				break;
			case N_ENDING :
				drawEnding(g);
				break;
			case N_ENDING_TALK :
				drawEndTalk(g);
				break;
			case N_MAIN_MENU :

				drawMainMenu(g);

				break;

			case N_SUB_MENU :

				drawSubMenu(g);

				break;
			case N_HARD_MENU :

				drawHardMenu(g);

				break;

			case N_STAGE :
				drawStage(g);
				break;
				
			case N_SOUND :
				drawSound(g);
				break;

			case N_CONTINUE :
				drawContinue(g);
				break;
			case N_INQUIRY :
				// The inquiry, option and help screens are drawn by bi, so the cursor is copied
				// into bi.mPos first.
				bi.mPos = mPos;
				bi.drawInquiry(g);
				break;
			case N_CONTINUE_WARNING :
				drawConWarning(g);
				break;

			case N_WARNING :
				drawWarning(g);
				break;

			case N_RESULT :
			case N_RESULT_CON :
				drawGameResult(g);
				break;
			case N_CLEAR :
				// ***************GAME CLEAR************
				drawGameClear(g);
				// The clear picture stays for 11 frames, then the result screen follows.
				mCount++;
				if (mCount > 10) {
					nextMenu(N_RESULT);
				}
				break;

			case N_OPTION :
				bi.mPos = mPos;
				bi.drawOption(g);
				break;
			case N_HELP :
				bi.mPos = mPos;
				bi.drawHelp(g);
				break;
		}// switch
	}// menuPlay

	/**
	 * 显示警告窗口(存档损坏)
	 * 
	 * @param g
	 */
	private void drawWarning(Graphics g) {
		// Drawn while nstep is N_WARNING, which the constructor chooses when bi.createInfo returns
		// true.
		bi.drawBox(g, bi.wc - 100, bi.hc - 100, 200, 200, true);
		g.setColor(0xffffff);
		g.drawString("通知", bi.wc, bi.hc - 60,Graphics.TOP |Graphics.HCENTER);
		g.drawString("因强行关机", bi.wc - 58, bi.hc - 30,Graphics.TOP |Graphics.LEFT);
		g.drawString("存档文件受损请使用", bi.wc - 58, bi.hc - 10,Graphics.TOP |Graphics.LEFT);
		g.drawString("之前的存档", bi.wc - 58, bi.hc + 10,Graphics.TOP |Graphics.LEFT);
		g.drawString("谢谢", bi.wc - 58, bi.hc + 30,Graphics.TOP |Graphics.LEFT);
		g.drawImage(bi.imgMark[2],bi.wc,bi.hc + 85,Graphics.BOTTOM |Graphics.HCENTER);
	}

	/**
	 * 关卡开始画面
	 * 
	 * @param g
	 */
	private void drawStage(Graphics g) {
		// One row per stage, made of (x offset, y offset, imgStage index) triplets relative to the
		// screen centre. Rows of 3 values belong to stages with only three title images.
		int[][] istageData = {
				{ 18, -81, 2, -91, -111, 3 },
				{ -69, -90, 2, 34, -42, 3 },
				{ 72, -76, 2, -92, -90, 3 },
				{ 15, -123, 3, -94, -79, 2 },
				{ 25, -80, 2, -98, -60, 3 },
				{ -91, -77, 2 },
				{ 26, -72, 2, -87, -104, 3 },
				{ -66, -119, 2 },
				{ -89, -126, 2 },
				{ -74, -118, 2 }
		};
		g.setColor(0);
		g.fillRect(0, 0, bi.w, bi.h);

		g.drawImage(imgStage[0], bi.wc, bi.hc - 33,Graphics.TOP |Graphics.HCENTER);
		g.drawImage(imgStage[1], bi.wc + 91,
				bi.hc + 17,Graphics.TOP |Graphics.RIGHT);

		// The bound length-1 still covers every triplet for rows of 3 or 6 values, and i+2 never
		// passes the row's end.
		for (int i = 0; i < istageData[bi.iStage].length - 1; i += 3) {
			g.drawImage(imgStage[(istageData[bi.iStage][i + 2])],
					bi.wc + istageData[bi.iStage][i], bi.hc
					+ istageData[bi.iStage][i + 1],Graphics.TOP |Graphics.LEFT);
		}

		g.drawImage(bi.imgMark[2], bi.wc, bi.h - 2,Graphics.BOTTOM |Graphics.HCENTER);
	} // drawStage

	/**
	 * First text line shown in the dialogue box. keyMenu adds 2 per page and resets it to 0 for
	 * each new record.
	 */
	int startLine;

	/**
	 * 地图对白图标
	 */
	private void drawStageMap(Graphics g) {
		// Rows 0 and 1 are x and y offsets of the marks for cleared stages (nine entries). Rows 2
		// and 3 place the current-stage marker (ten entries, for iStage 0..9).
		int[][] istMapData = {
				{ -54, -36, -25, -10, -4, 16, 33, 31, 29 },
				{ -28, -27, -7, -28, -28, -23, -23, -37, -44 },
				{ -57, -39, -28, -12, -10, 13, 28, 50, 27, 46 },
				{ -20, -36, -15, -3, -25, -24, -31, -19, -46, -52 }
		};

		int y;
		// Toggles 0/1 each frame, so the marker bobs 3 px up and down.
		if (mCount == 0) {
			mCount = 1;
		} else if (mCount == 1) {
			mCount = 0;
		}
		bi.bDrawBoxBar = true;
		bi.drawBox(g, bi.wc - 68, bi.hc - 74, 136, 169, false);
		g.drawImage(imgStageMap[9], bi.wc - 64, bi.hc - 70,Graphics.TOP |Graphics.LEFT);

		// Stage i is drawn as cleared for every i below the current stage.
		for (int i = 0; i < bi.iStage; i++) {
			g.drawImage(imgStageMap[i], bi.wc + istMapData[0][i],
					bi.hc + istMapData[1][i],Graphics.TOP |Graphics.LEFT);
		}

		g.drawImage(imgStageMap[10],
				bi.wc + istMapData[2][bi.iStage] - 5,
				bi.hc + istMapData[3][bi.iStage] - 17 - mCount * 3,
				Graphics.TOP |Graphics.LEFT);

		// The dialogue area is anchored 70 px below centre on screens taller than 140, otherwise
		// at the bottom edge.
		if (bi.h > 140) {
			y = bi.hc + 70;
		} else {
			y = bi.h;
		}

		// The speaker byte picks a portrait: 0 left, 1 right, 2 centre; any other value draws
		// none.
		switch (stageMap_Char) {
			case 0 :
				g.drawImage(imgChar[0], bi.wc - 64, y - 80,Graphics.TOP |Graphics.LEFT);
				break;
			case 1 :
				g.drawImage(imgChar[1], bi.wc + 64, y - 90,Graphics.TOP |Graphics.RIGHT);
				break;
			case 2 :
				g.drawImage(imgChar[2], bi.wc, y - 100,Graphics.TOP |Graphics.HCENTER);
				break;
		}

		bi.drawBox(g, bi.wc - 60, y - 44, 120, 51, false);
		g.setColor(0xFFFFFF);
		// Draws up to 2 lines of width 100 from startLine. The returned flag tells keyMenu whether
		// the record is finished or another page follows.
		lineEnd = bi.drawString(g, stageMap_Str, bi.wc - 50, y - 38,
				startLine, 2, 100);
		g.drawImage(bi.imgMark[2], bi.wc, y
				- 1 + 11 + 7,Graphics.BOTTOM |Graphics.HCENTER);

		g.drawImage(bi.imgMark[3], bi.wc + 59, y
				- 1 + 11 + 7,Graphics.BOTTOM |Graphics.RIGHT);
	} // drawStageMap

	/**
	 * Reader over the current .tlk file. Each record is a speaker byte followed by a string, and
	 * speaker -1 marks the end.
	 */
	DataSet ds_StageMap;
	int stageMap_Char;
	String stageMap_Str;
	/**
	 * True when the last drawn page reached the end of stageMap_Str.
	 */
	boolean lineEnd;

	/**
	 * 确认画面
	 */
	private void drawConWarning(Graphics g) {
		// ***********************************
		bi.drawBox(g, bi.wc - 100, bi.hc - 100, 200, 200, true);
		// Labels 1 and 2 match the NUM1/SOFT1 and NUM2/SOFT2 answers in keyMenu.
		g.setColor(0xffffff);
		g.drawString("要删除之前的", bi.wc, bi.hc - 44,Graphics.TOP |Graphics.HCENTER);
		g.drawString("游戏存档重新", bi.wc, bi.hc - 24,Graphics.TOP |Graphics.HCENTER);
		g.drawString("开始吗？", bi.wc, bi.hc - 4,Graphics.TOP |Graphics.HCENTER);
		g.drawString("1.是", bi.wc - 51, bi.hc + 36,Graphics.TOP |Graphics.LEFT);
		g.drawString("2.否", bi.wc + 57, bi.hc + 36,Graphics.TOP |Graphics.RIGHT);
	}

	/**
	 * 继续画面
	 * 
	 * @param g
	 */
	private void drawContinue(Graphics g) {
		// ***********************************
		bi.drawBox(g, bi.wc - 100, bi.hc - 100, 200, 200, true);
		// Same layout and key mapping as the overwrite confirmation.
		g.setColor(0xffffff);
		g.drawString("要载入游戏存档吗？", bi.wc, bi.hc - 18,Graphics.TOP |Graphics.HCENTER);
		g.drawString("1.是", bi.wc - 51, bi.hc + 30,Graphics.TOP |Graphics.LEFT);
		g.drawString("2.否", bi.wc + 57, bi.hc + 30,Graphics.TOP |Graphics.RIGHT);
	}

	/**
	 * 开场白框框
	 * 
	 * @param g
	 * @param sy
	 * @param ey
	 */
	private void drawOpeningBg(Graphics g, int sy, int ey) {
		// Layered frame: black border, blue inner rim, white panel, a tan line near the bottom,
		// and corner images at the top and bottom.
		g.setColor(0x000000);
		g.fillRect(bi.wc - 63, sy, 126, ey);

		g.setColor(0x6B92AD);
		g.fillRect(bi.wc - 60, sy + 3, 120, ey - 6);

		g.setColor(0xFFFFFF);
		g.fillRect(bi.wc - 59, sy + 4, 118, ey - 8);

		g.setColor(0xDEDBAD);
		g.fillRect(bi.wc - 59, sy + ey - 5, 118, 1);
		g.drawImage(imgOpening[11], bi.wc - 60, sy + 2,Graphics.TOP |Graphics.LEFT);

		g.drawImage(imgOpening[32], bi.wc - 47, sy + ey - 3,Graphics.BOTTOM |Graphics.LEFT);
		g.drawImage(imgOpening[33], bi.wc + 60, sy + ey - 3, Graphics.BOTTOM |Graphics.RIGHT);
	}

	/**
	 * 开场动画
	 */
	private void drawOpening(Graphics g) {
		// Eight line segments given as x1, y1, x2, y2 rows, relative to the 128x140 picture area
		// whose top-left is (wc-64, hc-70). They are drawn on pages 4 and 5.
		int[][] iOpenLine = {
				{ 26, 71, 94, 101, 95, 29, 11, 10 },
				{ 11, 5, 28, 50, 81, 101, 82, 48 },
				{ 42, 68, 115, 119, 109, 43, 30, 30 },
				{ 27, 21, 15, 50, 95, 80, 71, 48 }
		};

		int _sy, _ey;

		// Screens taller than 139 use a window 140 px high around centre; smaller screens use the
		// full height.
		if (bi.h > 139) {
			_sy = bi.hc - 70;
			_ey = bi.hc + 70;
		} else {
			_sy = 0;
			_ey = bi.h;
		}
		// *********************************************************
		drawOpeningBg(g, _sy, ((_ey - _sy) + 3 + 3 + 2 + 3));
		// Clips the pages to just inside the frame's top so they do not cover its border; the clip
		// is reset after the switch.
		g.setClip(0, _sy + 5, bi.w, _ey + 3 + 3 + 2 + 3);
		switch (mPos) {
			case 0 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 0, _ey);
				g.drawImage(imgOpening[13], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[16], bi.wc + 35,
						bi.hc - 10,Graphics.HCENTER |Graphics.VCENTER);

				break;
			case 1 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 1, _ey);
				g.drawImage(imgOpening[13], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[16], bi.wc + 35,
						bi.hc - 10,Graphics.HCENTER |Graphics.VCENTER);
				break;
			case 2 :

				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 2, _ey);
				g.drawImage(imgOpening[13], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[36], bi.wc - 42,
						bi.hc - 62,Graphics.TOP |Graphics.LEFT);
				g.drawImage(imgOpening[16], bi.wc + 35,
						bi.hc - 10,Graphics.HCENTER |Graphics.VCENTER);

				break;
			case 3 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 3, _ey);
				g.drawImage(imgOpening[13], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[18], bi.wc - 3, bi.hc - 34,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[16], bi.wc + 35, bi.hc - 10,Graphics.HCENTER |Graphics.VCENTER);
				break;
			case 4 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 4, _ey);
				g.setColor(0);

				// Each segment is shifted by the picture area's top-left corner before drawing.
				for (int i = 0; i < 8; i++)
					g.drawLine(bi.wc + iOpenLine[0][i] - 64, bi.hc + iOpenLine[1][i] - 70, bi.wc
							+ iOpenLine[2][i] - 64, bi.hc
							+ iOpenLine[3][i] - 70);

				g.drawImage(imgOpening[14], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[17], bi.wc + 27, bi.hc - 6,Graphics.HCENTER |Graphics.VCENTER);
				g.drawImage(imgOpening[37], bi.wc + 12,
						bi.hc - 51,Graphics.TOP |Graphics.LEFT);
				break;
			case 5 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 5, _ey);
				g.setColor(0);

				for (int i = 0; i < 8; i++)
					g.drawLine(bi.wc + iOpenLine[0][i] - 64, bi.hc + iOpenLine[1][i] - 70, bi.wc
							+ iOpenLine[2][i] - 64, bi.hc
							+ iOpenLine[3][i] - 70);

				g.drawImage(imgOpening[30], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[19], bi.wc - 5, bi.hc - 34,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[17], bi.wc + 27, bi.hc - 6,Graphics.HCENTER |Graphics.VCENTER);
			
				break;

			case 6 :
				
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 6, _ey);
				g.drawImage(imgOpening[31], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[17], bi.wc + 27, bi.hc - 6,Graphics.HCENTER |Graphics.VCENTER);
				break;

			case 7 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 6, _ey);
				g.drawImage(imgOpening[31], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[17], bi.wc + 27, bi.hc - 6,Graphics.HCENTER |Graphics.VCENTER);
				g.drawImage(imgOpening[20], bi.wc + 2,
						bi.hc - 60,Graphics.BOTTOM |Graphics.LEFT);
				break;
			case 8 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 6, _ey);
				g.drawImage(imgOpening[31], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[17], bi.wc + 27, bi.hc - 6,Graphics.HCENTER |Graphics.VCENTER);
				g.drawImage(imgOpening[21], bi.wc - 31,
						bi.hc - 42,Graphics.BOTTOM |Graphics.LEFT);
				g.drawImage(imgOpening[23], bi.wc - 18,
						bi.hc - 43,Graphics.BOTTOM |Graphics.LEFT);
				break;
			case 9 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 6, _ey);
				g.drawImage(imgOpening[15], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[17], bi.wc + 27, bi.hc - 6,Graphics.HCENTER |Graphics.VCENTER);
				g.drawImage(imgOpening[22], bi.wc + 16,
						bi.hc - 49,Graphics.BOTTOM |Graphics.RIGHT);
				g.drawImage(imgOpening[24], bi.wc + 14,
						bi.hc - 55,Graphics.TOP |Graphics.RIGHT);
				break;
			case 10 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 7, _ey);
				g.drawImage(imgOpening[31], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[17], bi.wc + 27, bi.hc - 6,Graphics.HCENTER |Graphics.VCENTER);
				g.drawImage(imgOpening[25], bi.wc - 5,
						bi.hc - 22,Graphics.BOTTOM |Graphics.LEFT);

				break;
			case 11 :
				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 8, _ey);
				g.drawImage(imgOpening[31], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[17], bi.wc + 27, bi.hc - 6,Graphics.HCENTER |Graphics.VCENTER);
				g.drawImage(imgOpening[25], bi.wc - 5,
						bi.hc - 22,Graphics.BOTTOM |Graphics.LEFT);

				break;
			case 12 :

				drawOpening_SouthPole(g);
				drawOpening_Explain(g, 9, _ey);
				g.drawImage(imgOpening[31], bi.wc + 2, bi.hc - 13,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[26], bi.wc, bi.hc - 35,Graphics.BOTTOM |Graphics.HCENTER);
				g.drawImage(imgOpening[17], bi.wc + 27, bi.hc - 6,Graphics.HCENTER |Graphics.VCENTER);
				g.drawImage(imgOpening[25], bi.wc - 5,
						bi.hc - 22,Graphics.BOTTOM |Graphics.LEFT);
				break;
			case 13 :

				g.drawImage(imgOpening[27], bi.wc, bi.hc,Graphics.VCENTER |Graphics.HCENTER);
				// The moving image on pages 13–17 is clipped to the 128x140 picture area and
				// slides in steps between pages; the full clip is then restored.
				g.setClip(bi.wc - 64, bi.hc - 70, 128, 140);
				g.drawImage(imgOpening[28], bi.wc - 16,
						bi.hc + 54,Graphics.BOTTOM |Graphics.RIGHT);
				g.setClip(0, 0, bi.w, bi.h);
				break;

			case 14 :
				g.drawImage(imgOpening[27], bi.wc, bi.hc,Graphics.VCENTER |Graphics.HCENTER);
				g.setClip(bi.wc - 64, bi.hc - 70, 128, 140);
				g.drawImage(imgOpening[28], bi.wc + 26,
						bi.hc + 54,Graphics.BOTTOM |Graphics.RIGHT);
				g.setClip(0, 0, bi.w, bi.h);
				break;

			case 15 :
				g.drawImage(imgOpening[27], bi.wc, bi.hc,Graphics.VCENTER |Graphics.HCENTER);
				g.setClip(bi.wc - 64, bi.hc - 70, 128, 140);
				g.drawImage(imgOpening[28], bi.wc + 58,
						bi.hc + 54,Graphics.BOTTOM |Graphics.RIGHT);
				g.setClip(0, 0, bi.w, bi.h);

				break;

			case 16 :
				g.drawImage(imgOpening[27], bi.wc, bi.hc,Graphics.VCENTER |Graphics.HCENTER);
				g.setClip(bi.wc - 64, bi.hc - 70, 128, 140);
				g.drawImage(imgOpening[28], bi.wc - 14,
						bi.hc + 54,Graphics.BOTTOM |Graphics.LEFT);
				g.setClip(0, 0, bi.w, bi.h);

				break;

			case 17 :
				g.drawImage(imgOpening[27], bi.wc, bi.hc,Graphics.VCENTER |Graphics.HCENTER);
				g.setClip(bi.wc - 64, bi.hc - 70, 128, 140);
				g.drawImage(imgOpening[28], bi.wc + 20,
						bi.hc + 54,Graphics.BOTTOM |Graphics.LEFT);
				g.setClip(0, 0, bi.w, bi.h);

				break;
			case 18 :
				g.drawImage(imgOpening[27], bi.wc, bi.hc,Graphics.VCENTER |Graphics.HCENTER);
				break;
			case 19 :
				g.drawImage(imgOpening[29], bi.wc, bi.hc - 65,Graphics.TOP |Graphics.HCENTER);
				drawOpening_Explain(g, 10, _ey);
				g.drawImage(imgOpening[40], bi.wc - 34,
						bi.hc - 62,Graphics.TOP |Graphics.LEFT);
				break;
			
			case 20 :
				g.drawImage(imgOpening[29], bi.wc, bi.hc - 65,Graphics.TOP |Graphics.HCENTER);
				drawOpening_Explain(g, 34, _ey);
				g.drawImage(imgOpening[38], bi.wc - 49,
						bi.hc - 60,Graphics.TOP |Graphics.LEFT);
				break;
			case 21 :
				g.drawImage(imgOpening[29], bi.wc, bi.hc - 65,Graphics.TOP |Graphics.HCENTER);
				drawOpening_Explain(g, 35, _ey);
				g.drawImage(imgOpening[39], bi.wc - 12,
						bi.hc - 59,Graphics.TOP |Graphics.LEFT);
				break;	

		}// switch

		// The clip is restored before drawing the prompt marks below the window.
		g.setClip(0, 0, bi.w, bi.h);
		g.drawImage(bi.imgMark[2],bi.wc, _ey + 6 ,Graphics.BOTTOM |Graphics.HCENTER);
		g.drawImage(bi.imgMark[3],bi.wc + 59, _ey + 6,Graphics.BOTTOM |Graphics.RIGHT);
	}

	/**
	 * 画对白
	 * 
	 * @param g
	 * @param num
	 * @param _h
	 */
	private void drawOpening_Explain(Graphics g, int num, int _h) {
		// Text images share the opening image array, and num is the index; they are centred 22 px
		// above the window's bottom.
		g.drawImage(imgOpening[num], bi.wc, _h - 22,Graphics.VCENTER |Graphics.HCENTER);
	}

	/**
	 * 南极点
	 * 
	 * @param g
	 */
	private void drawOpening_SouthPole(Graphics g) {
		g.drawImage(imgOpening[12], bi.wc, bi.hc - 65,Graphics.TOP |Graphics.HCENTER);
	}

	/**
	 * 画 Ending
	 * 
	 * @param g
	 */

	private void drawEnding(Graphics g) {
		int _sy;
		// Same window placement rule as drawOpening: 70 px above centre on tall screens, else the
		// top edge.
		if (bi.h > 139) {
			_sy = bi.hc - 70;
		} else {
			_sy = 0;
		}

		int _ty = _sy + 103;

		// mCount below 32 is the animation; 32 and above is the return-to-menu prompt.
		if (mCount < 32) {
			bi.drawBox(g, bi.wc - 68, bi.hc - 74, 136, 150, false);
			g.setColor(0x000000);
			g.fillRect(bi.wc - 64, bi.hc - 70, 128, 140);

			if (mCount != 31) {
				g.drawImage(imgEnd[0], bi.wc - 60, _sy + 2,Graphics.TOP |Graphics.LEFT);
			}

			// Frames 0..14 follow mCount-2, so mCount must be at least 2, as keyMenu ensures.
			// Frame 15 holds once mCount reaches 17.
			if (mCount < 17) {
				drawEndingGame(g, mCount - 2, bi.wc, _sy + 56);
			} else {
				drawEndingGame(g, 15, bi.wc, _sy + 56);
			}

			g.setColor(0xffffff);

			g.setClip(bi.wc - 60, _ty, 120, 17);
			
			g.setClip(0, 0, bi.w, bi.h);

			if (mCount != 31) {
				g.drawImage(bi.imgMark[3], bi.wc + 59, _sy + 92,Graphics.BOTTOM |Graphics.RIGHT);
			}
			
			// mPos alternates each frame, so mCount advances every second frame and stops at 31,
			// where the animation waits for a key.
			if (mPos == 0) {
				mPos = 1;
			} else if (mPos == 1) {
				mPos = 0;
				mCount++;
				if (mCount > 30) {
					mCount = 31;
				}
			}

			// Bubble 31 shows while mCount is below 15, and bubble 32 shows above 20; between them
			// there is none.
			if (mCount < 15) {
				bi.drawBubbleText(g, 1, 31, bi.wc - 30, _sy + 42, 0);
			} else if (mCount > 20) {
				bi.drawBubbleText(g, 1, 32, bi.wc - 30, _sy + 42, 0);
			}

			if (mCount == 31) {
				g.drawImage(bi.imgMark[2], bi.wc, _sy + 92,Graphics.BOTTOM |Graphics.HCENTER);
			}
		} else {
			// Prompt shown from mCount 32; select then sets bBg, which returns to the main menu.
			bi.drawBox(g, bi.wc - 65, bi.hc - 50, 130, 100, false);
			g.setColor(0xffffff);
			g.drawString("是否返回到", bi.wc, bi.hc - 6,Graphics.BOTTOM |Graphics.HCENTER);
			g.drawString("主菜单", bi.wc, bi.hc + 12,Graphics.BOTTOM |Graphics.HCENTER);
			g.drawImage(bi.imgMark[6], bi.wc, bi.hc + 35,Graphics.BOTTOM |Graphics.HCENTER);
		}
	}//

	/**
	 * Ending dialogue box. It uses speaker values 1 and 32 for its two portraits, unlike the 0..2
	 * of the stage dialogue.
	 */
	private void drawEndTalk(Graphics g) {
		int y;

		bi.bDrawBoxBar = true;
		bi.drawBox(g, bi.wc - 68, bi.hc - 74, 136, 169, false);
		
		if (bi.h > 140) {
			y = bi.hc + 70;
		} else {
			y = bi.h;
		}
		
		g.drawImage(imgEnd[1],
				bi.wc,bi.hc - 70,Graphics.TOP |Graphics.HCENTER);

		// Other speaker values draw the text without a portrait.
		switch (stageMap_Char) {
			case 1 :
				g.drawImage(imgChar[1], bi.wc + 64, y - 100,Graphics.TOP |Graphics.RIGHT);
				break;
			case 32 :
				g.drawImage(imgChar[0], bi.wc - 64, y - 90,Graphics.TOP |Graphics.LEFT);
				break;
		}

		bi.drawBox(g, bi.wc - 60, y - 44, 120, 51, false);
		g.setColor(0xffffff);
		lineEnd = bi.drawString(g, stageMap_Str, bi.wc - 50, y - 38,
				startLine, 2, 100);
		g.drawImage(bi.imgMark[2], bi.wc, y
				- 1 + 11 + 7,Graphics.BOTTOM |Graphics.HCENTER);

		g.drawImage(bi.imgMark[3], bi.wc + 59, y
				- 1 + 11 + 7,Graphics.BOTTOM |Graphics.RIGHT);
	} //

	/**
	 * 在 Ending 画游戏的截图
	 * 
	 * @param g
	 */
	private void drawEndingGame(Graphics g, int num, int dx, int dy) {
		// Sixteen frames, one per row, made of (x offset, y offset, imgEndGame index) triplets
		// relative to (dx, dy). Some frames have a fifth triplet for an extra image.
		int[][] iEndData = {
				{ -17, -13, 0, -9, -7, 8, -7, 5, 14, -17, -17, 3 },
				{ -17, -13, 0, -4, -13, 11, -4, 5, 14, -17, -17, 3, 1, -8, 12 },
				{ -17, -13, 0, -6, -9, 9, -6, 5, 14, -17, -17, 3 },
				{ -17, -13, 0, -6, -9, 9, -6, 5, 14, -17, -17, 3 },
				{ -17, -13, 0, -14, -13, 10, -10, 5, 14, -17, -17, 3, -19, -4,
					12 },
					{ -17, -13, 0, -8, -9, 8, -7, 5, 14, -17, -17, 3 },
					{ -17, -13, 0, -9, -13, 11, -7, 5, 14, -17, -17, 3, -9, -5, 12 },
					{ -17, -13, 0, -9, -7, 8, -7, 5, 14, -17, -17, 3 },
					{ -17, -13, 1, -9, -13, 11, -7, -5, 14, -18, -17, 4, -9, -5, 12 },
					{ -17, -13, 1, -8, -9, 9, -7, 5, 14, -18, -17, 4 },
					{ -17, -13, 1, -14, -13, 10, -11, 5, 14, -18, -17, 4, -21, -7,
						12 },
						{ -17, -13, 1, -9, -7, 8, -7, 5, 14, -18, -17, 4 },
						{ -17, -13, 2, -9, -13, 11, -7, 5, 14, -20, -17, 5, -6, -8, 12 },
						{ -17, -13, 2, -9, -7, 8, -7, 5, 14, -20, -17, 5 },
						{ -17, -13, 2, -8, -8, 6, -7, 5, 14, -20, -17, 5, 6, -19, 13 },
						{ -17, -13, 2, -8, -8, 7, -7, 5, 14, -20, -17, 5 }						
		};

		// --------------------------GAME PLAY--------------------------------

		for (int i = 0; i < iEndData[num].length; i += 3) {
			// Rows have lengths that are multiples of 3, so stepping by 3 stays inside each row.
			g.drawImage(imgEndGame[iEndData[num][i + 2]], dx
					+ iEndData[num][i], dy + iEndData[num][i + 1],
					Graphics.TOP |Graphics.LEFT);
		}
	}// drawEndingGame

	/**
	 * 片头画面
	 * 
	 * @param g
	 */
	public void drawLogo(Graphics g, int frame) {
		g.setColor(0xffffff);

		// Frame 2 uses a black background and frames 0 and 1 use white.
		if (frame == 2) {
			g.setColor(0, 0, 0);
		}

		g.fillRect(0, 0, bi.w, bi.h);
		g.drawImage(imgCI[frame],
				bi.wc,bi.hc,Graphics.VCENTER |Graphics.HCENTER);
	}

	/**
	 * 画前期封面
	 * 
	 */
	private void drawIntro(Graphics g) {
		// Eight animation rows indexed by mCount, each made of four (x offset, y offset, imgIntro
		// index) triplets drawn over image 0.
		byte[][] introData = {
				{ -110, -47, 1, -96, -85, 4, 53, -66, 7, -70, 76, 2 },
				{ -110, -47, 1, -96, -89, 5, 53, -66, 7, -70, 76, 3 },
				{ -110, -47, 1, -96, -85, 4, 53, -66, 7, -70, 76, 2 },
				{ -110, -47, 1, -96, -91, 5, 53, -66, 7, -70, 76, 3 },
				{ -105, -52, 1, -97, -46, 6, 55, -113, 8, -70, 76, 2 },
				{ -105, -52, 1, -97, -46, 6, 54, -105, 9, -70, 76, 3 },
				{ -110, -47, 1, -96, -71, 4, 55, -96, 8, -70, 76, 2 },
				{ -110, -47, 1, -96, -93, 5, 54, -91, 9, -70, 76, 3 },
		};

		g.drawImage(imgIntro[0],
				bi.wc - 115, bi.hc - 73,Graphics.TOP |Graphics.LEFT);

		// The length-1 bound still reaches all four triplets of each 12-value row.
		for (int i = 0; i < introData[mCount].length - 1; i += 3) {
			g.drawImage(imgIntro[(introData[mCount][i + 2])],
					bi.wc + introData[mCount][i], bi.hc
					+ introData[mCount][i + 1],Graphics.TOP |Graphics.LEFT);
		}
	}

	/**
	 * 主菜单系统*****************
	 */
	private void drawMainMenu(Graphics g) {
		// ***********************************
		bi.drawBox(g, bi.wc - 100, bi.hc - 100, 200, 200, false);
		g.drawImage(imgMenu[21], bi.wc - 73,
				bi.hc - 10,Graphics.TOP |Graphics.LEFT);
		g.drawImage(imgMenu[20], bi.wc + 42,
				bi.hc - 1,Graphics.TOP |Graphics.LEFT);

		// Odd-index images are the five plain labels, 26 px apart. The selected row is then
		// overdrawn with its highlighted version (the next index) and the cursor image 0.
		if (mPos < 5) {
			for (int i = 0; i < 5; i++) {
				g.drawImage(imgMenu[1 + i * 2], bi.wc + 5, bi.hc - 60 + i
						* 26,Graphics.BOTTOM |Graphics.HCENTER);
			}

			g.drawImage(imgMenu[0], bi.wc - 42, bi.hc - 60 + mPos * 26,
					Graphics.RIGHT |Graphics.BOTTOM);
			g.drawImage(imgMenu[2 + mPos * 2], bi.wc + 5, bi.hc - 60 + mPos
					* 26,Graphics.BOTTOM |Graphics.HCENTER);
		}
	}

	/**
	 * 画开始游戏子菜单
	 */
	private void drawSubMenu(Graphics g) {
		bi.drawBox(g, bi.wc - 100, bi.hc - 100, 200, 200, true);
		g.drawImage(imgMenu[19], bi.wc - 21, bi.hc + 12,Graphics.TOP |Graphics.LEFT);

		// Same condition as keyMenu's Max, so the drawn entries always match the keys' range: two
		// entries from image 15, or three from image 13.
		if ((bi.iStage == 0 && bi.iRound == 0) || bChobo == true) {
			for (int i = 0; i < 2; i++) {
				g.drawImage(imgMenu[15 + i * 2], bi.wc, bi.hc - 24 + i
						* 26,Graphics.BOTTOM |Graphics.HCENTER);
			}

			g.drawImage(imgMenu[0], bi.wc - 37, bi.hc - 24 + mPos * 26,
					Graphics.RIGHT |Graphics.BOTTOM);
			g.drawImage(imgMenu[16 + mPos * 2], bi.wc, bi.hc - 24 + mPos
					* 26,Graphics.BOTTOM |Graphics.HCENTER);
		} else {
			for (int i = 0; i < 3; i++) {
				g.drawImage(imgMenu[13 + i * 2], bi.wc, bi.hc - 29 + i
						* 26,Graphics.BOTTOM |Graphics.HCENTER);
			}

			g.drawImage(imgMenu[0], bi.wc - 37 - 8, bi.hc - 29 + mPos * 26,
					Graphics.RIGHT |Graphics.BOTTOM);
			g.drawImage(imgMenu[14 + mPos * 2], bi.wc, bi.hc - 29 + mPos
					* 26,Graphics.BOTTOM |Graphics.HCENTER);
		}
	}

	/**
	 * 困难模式
	 */
	private void drawHardMenu(Graphics g) {
		bi.drawBox(g, bi.wc - 100, bi.hc - 100, 200, 200, false);
		g.drawImage(bi.imgMark[6],
				bi.wc,bi.hc + 75,Graphics.TOP |Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("想挑战困难模式，", bi.wc, bi.hc - 30,Graphics.TOP |Graphics.HCENTER);
		g.drawString("请先完成故事模式。", bi.wc, bi.hc,Graphics.TOP |Graphics.HCENTER);

	}

	/**
	 * 画游戏模式系统
	 */
	private void drawModeMenu(Graphics g) {
		bi.drawBox(g, bi.wc - 100, bi.hc - 100, 200, 200, true);
		g.drawImage(imgMenu[19], bi.wc + 5, bi.hc + 30 - 10,Graphics.TOP |Graphics.LEFT);

		for (int i = 0; i < 4; i++) {
			g.drawImage(imgMenu[22 + i * 2], bi.wc + 5, bi.hc
					- 39 + i * 26,Graphics.BOTTOM |Graphics.HCENTER);
		}

		g.drawImage(imgMenu[0], bi.wc - 40, bi.hc - 39 + mPos * 26,
				Graphics.RIGHT |Graphics.BOTTOM);
		g.drawImage(imgMenu[23 + mPos * 2], bi.wc + 5, bi.hc - 39 + mPos
				* 26,Graphics.BOTTOM |Graphics.HCENTER);
		// While hard is locked, image 30 is drawn over the hard entry's row (index 3).
		if(bi.bFirst)
			g.drawImage(imgMenu[30], bi.wc + 5,
					bi.hc - 39 + 3 * 26,Graphics.BOTTOM |Graphics.HCENTER);
	}
	
	/**
	 * 画游戏模式系统
	 */
	private void drawModeSubMenu(Graphics g) {
		bi.drawBox(g, bi.wc - 100, bi.hc - 100, 200, 200, true);
		g.drawImage(imgMenu[19], bi.wc - 21, bi.hc + 12,Graphics.TOP |Graphics.LEFT);

		// Two entries 36 px apart, with highlighting and cursor as in the other menus.
		for (int i = 0; i < 2; i++) {
			g.drawImage(imgMenu[32 + i * 2], bi.wc, bi.hc
					- 29 + i * 36,Graphics.BOTTOM |Graphics.HCENTER);
		}
		

		g.drawImage(imgMenu[0], bi.wc - 37 - 5, bi.hc - 29 + mPos * 36,
				Graphics.RIGHT |Graphics.BOTTOM);
		g.drawImage(imgMenu[33 + mPos * 2], bi.wc, bi.hc - 29 + mPos
				* 36,Graphics.BOTTOM |Graphics.HCENTER);
	}

	/**
	 * 载入对白
	 */
	private void loadStageMap(int num) {


		System.gc();
		
		// Reads /data/<num>.tlk: stage dialogues use 1..10 and the endings 11 and 12.
		InputStream is = getClass().getResourceAsStream("/data/" + num + ".tlk");
		
		byte[] bytes = null;

		try {
			// The whole file is read with one read call sized by available(); read errors are
			// swallowed.
			bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			is = null;
		} catch (Exception e) {
		}
		
		// Replaces any previous dialogue reader, dropping its data.
		ds_StageMap = null;
		ds_StageMap = new DataSet(bytes);
	
		// Reads the first record right away, so the first draw already has a speaker and text.
		stageMap_Char = ds_StageMap.readByte();

		try {
			stageMap_Str = ds_StageMap.readString();
		} catch (Exception eLs) {
		}

	}

}// class
