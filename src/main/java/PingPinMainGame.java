import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PingPinMainGame
{
	/* define ---------------------------------------------------------------- */
     /* pen screen */
     private final int PEN_NONE			= -1;
     /**
      * Scroll-mode penguin states. Each value is a row index into iPeng[pen], so the order must
      * match the animation rows that loadPenData reads from the scroll .pen file. PEN_NONE (-1)
      * marks an absent penguin, which drawing, input and setPengAni all skip.
      */
     private final int PEN_SCR_WALK			= 0;
     private final int PEN_SCR_JUMP			= 1;
     private final int PEN_SCR_ATTACK1		= 2;
     private final int PEN_SCR_ATTACK2		= 3;
     private final int PEN_SCR_BOOM			= 4;
     private final int PEN_SCR_UNBEATABLE_START	= 5;
     private final int PEN_SCR_UNBEATABLE		= 6;
     private final int PEN_SCR_UNBEATABLE_END	= 7;
     private final int PEN_SCR_COMBO			= 8;
     private final int PEN_SCR_FLY			= 9;
     private final int PEN_SCR_UNBEATABLE_WALK	= 10;
     private final int PEN_SCR_NO			= 11;
     private final int PEN_SCR_START_ATTACK1	= 12;
     private final int PEN_SCR_START_ATTACK2	= 13;
     private final int PEN_SCR_LSTART_ATTACK1	= 14;
     private final int PEN_SCR_LSTART_ATTACK2	= 15;
     private final int PEN_SCR_HEIGHT_BOOM	= 16;
     private final int PEN_SCR_COMBO_START		= 17;
     private final int PEN_SCR_COMBO_END		= 18;
     private final int PEN_SCR_GOD			= 19;
     private final int PEN_SCR_CLEAR			= 20;
     private final int PEN_SCR_JUMP_END   = 21;
     private final int PEN_SCR_UNKILL = 22;
     private final int PEN_SCR_OVER = 23;
     /* pen swim */
     private final int PEN_SWIM_SWIM = 0;
     /**
      * Swim-mode penguin states. They use the same pSt and iPeng indexing as the scroll states,
      * but index the rows of the swim .pen file, which is chosen by gStep.
      */
     private final int PEN_SWIM_BOOM = 1;
     private final int PEN_SWIM_SWIMBOOM = 2;
     private final int PEN_SWIM_FLY = 3;
     private final int PEN_SWIM_UNKILL = 4;
     private final int PEN_SWIM_CLEAR = 5;
     private final int PEN_SWIM_OVER = 6;
     /* pen jump */
     private final int PEN_JUMP_WALK = 0;
     /**
      * Jump-mode penguin states, used as rows of the .pen file loaded for the jump map type.
      */
     private final int PEN_JUMP_JUMP = 1;
     private final int PEN_JUMP_BOOM = 2;
     private final int PEN_JUMP_UNBEATABLE = 3;
     private final int PEN_JUMP_CLEAR = 4;
     private final int PEN_JUMP_OVER = 5;
     /* play step */
     private final int P_ROUND			= 0;
     /**
      * Play steps. Both playGame and keyGame switch on pstep; the menu and god steps P_GAME_MENU,
      * P_OPTION, P_HELP and P_GOD are declared further down with values from 30 upward.
      */
     public final int P_GAME			= 1;
     private final int P_OVER			= 2;
     private final int P_CLEAR			= 3;
     private final int P_START			= 4;
     private final int P_CONTINUE               = 5;
     private final int P_NEXT_MENU        = 6;
     private final int P_NEXT_ROUND			= 7;
     /* link */
     final int MAX_LINK = 20;
     final int LINK_NONE = -1;
     
	/* variable -------------------------------------------------------------- */
     /* objH */
     int MAX_OBJ= 0;

     /**
      * oPrev and oNext link the slots that are in use. oLnk chains the free slots, and the next
      * slot to hand out is read from oLnk[gLast]. gLast is the tail of the used list (-1 when
      * empty), and oLast is the tail of the free chain.
      */
     private int[] 	oPrev  ;
     private int[] 	oNext  ;
     private int[] 	oLnk   ;
     private int 	gLast  ;
     private int 	oLast  ;
     
     /**
      * Per-object state, indexed by slot: oAni is the object kind (first index of iObj), oSt is
      * the animation state, oAct is the byte offset of the current 9-byte frame, oBase is the
      * state to return to when the animation ends, and oMv and oMvNum are the direction and step
      * index used by the movers.
      */
     private int[] 		oBase;
     private int[] 		oX   ;
     private int[] 		oY   ;
     private int[] 		ohX   ;
     private int[] 		ohY   ;
     private int[] 		oSt  ;
     private int[] 		oAni ;
     private int[] 		oAct ;
     private int[] 		oMv   ;
     private int[] 		oMvNum   ;
     /**
      * Jump mode only: for each stone there are up to four standing positions, each holding the
      * index of the penguin standing there, or -1 when the position is free.
      */
     private int[][]		oStep;
     private int       gStep;     // game step,
     private int       iTxtCount;
     private Image[]   imgObj; 
     private Image[]   imgShadow;
     /**
      * Object animation data loaded from the .dat file, as [kind][state][frames]. Each frame is 9
      * bytes: sprite x and y offset, per-frame move dx and dy, sprite image index, shadow x and y
      * offset, shadow image index, and the draw layer compared with isdraw.
      */
     private byte[][][] iObj;
     
     Basic bi;
     
     /**
      * Swim-mode spawner for each lane. iswimPosX is the scroll row at which the lane spawns next,
      * iswimPosY is the vertical slot for that spawn, iswimPosSize is the number of rows per spawn
      * band, and iswimPosNow counts the spawns made so far.
      */
     private int[] iswimPosX;
     private int[] iswimPosY;
     private int[] iswimPosCount;
     private int[] iswimPosSize;
     private int[] iswimPosNow;
     private Image[] imgHandNum;
     
     /* pen */
     final int MAX_PEN = 2;
     /**
      * Penguin position. In scroll mode pX and pY are the column and row in pMap. In jump mode pX
      * is in pixels and pY is a row. In swim mode both are in pixels.
      */
     private int[] pX   ;
     private int[] pY   ;
     private int[] pMv   ;
     private int[] pCount;
     private int[] pTxtNum;
     private int[] pTxtCount;
     private int[] pSt;
     /**
      * Walkable path for scroll mode, built by setMap. setNextPos treats a cell value of -1 as
      * blocked.
      */
     private byte[][]  pMap;
     
     private int  [] pDir; 
     private int[] pBase;
     private int[] pEnNum; /* jump now enemy number */
     private int[] pEnPos;     /* jump on enemy Position */
     private int[] pAct;
     private Image[] imgPen;
     private Image[] imgCombo;
     private Image[] imgEffect;
     
     /**
      * Power gauge from 0 to 6. It rises by one every fifth combo. specialCombo needs it to be
      * above 5 and then empties it.
      */
     private int pPower;
     /**
      * Combo count shared by both penguins. A miss by either penguin resets it in setCombo.
      * Multiples of 50 trigger the god scene in NORMAL mode.
      */
     private int pCombo;
     /**
      * Number of frames left for each penguin's combo popup. setCombo sets it to 4, and drawCombo
      * counts it down.
      */
     private int[] iCombo = {0,0};
     /**
      * Combo number shown in each penguin's popup, captured when the popup starts so the popup
      * keeps its value while pCombo changes.
      */
     private int[] pNowCombo;
     
     /**
      * Frame index of the running item effect for each penguin, or -1 when no effect is running.
      * drawItemEffect advances it and applies the result when the item's frame table ends.
      */
     private int[] oItemStartCount;
     /**
      * Set when a penguin strikes an item. closeObj consumes it when that item is removed: it
      * records the item kind in itemNum and starts the effect at frame 0.
      */
     private boolean[] bItemEft;
     private boolean[] bswimPos;
     private int[] itemNum;
     
     /**
      * Penguin animation from the .pen file, as [pen][state][frames]. Each frame is 7 bytes:
      * sprite x and y offset, image index, shadow x and y offset, shadow image index, and the draw
      * layer.
      */
     private byte[][][] iPeng;
     /**
      * Swim-map tables read from the .ani file. Rows 0 to 7 describe lanes: [0] object kind, [1]
      * band divisor, [2] and [3] random slot range, and [5] an extra offset for lane 5. Row 0 also
      * holds [4], the horizontal speed, and row 8 holds [0] and [1], the bob range for kind 8.
      */
     private short[][] iSwim;
     /**
      * Map image number whose object data and penguin images are currently loaded. init resets it
      * to -1 so that the next initObj reloads them.
      */
     private int loadnum = -1;
     
     /**
      * Number of scroll rows the view can travel (map height minus the screen rows minus one). The
      * swim lane bands are divided out of it.
      */
     private int iTileCountY;
     /**
      * Counts the penguins that have landed on the finish stone (kind 25). The round clears when
      * it reaches 2, or at once when only one penguin is playing.
      */
     private int jumpEnd = 0;
     private boolean bSwapped = false;
     private int iAttackNum = 0;
     private int iBonusCount = 0;
     
     /**
      * Per-penguin countdown that starts at 7 after a forced direction change. When it reaches 1,
      * drawPenguin resets both directions to the defaults (pen 0 to 0, pen 1 to 1).
      */
     private int[] iswitch;
     /**
      * Frame counter of the special combo timeline in scroll mode; -1 means it is not running.
      */
     private int icomboCount = -1;
     private int w; 
     private int h;  
     private int wc; 
     private int hc;
     private int pPoint;
	
	/* reference ------------------------------------------------------------- */
     PingPinCanvas ppC;
     
	/* loop count */
     private int iTileHeightBg;	//y
     private int iMapImageNum;
     private int iTileWidthBg;		//x
	
	/* flag */
     private boolean bFirst = true;
     /**
      * Current play step, one of the P_* values; read by both playGame and keyGame.
      */
     public  int pstep;
	
	/* etc */
     private int preAniScr;
     /**
      * Rows between preAniScr (exclusive lower bound) and nowAniScr have just come into view.
      * setAniChar spawns their contents and then sets preAniScr equal to nowAniScr, so no row is
      * spawned twice.
      */
     private int nowAniScr;
     
     /**
      * Toggles between 0 and 1 on each KEY_SOFT2 in play.
      */
     public int iPauseKeyToggle=0;
     /**
      * Number of rows still to scroll in jump mode. playGame scrolls one row per frame while this
      * is positive.
      */
     int jumpScr=0;
     /**
      * useAni cell codes whose value divided by 100 equals these numbers spawn penguin 0 or
      * penguin 1 instead of an object.
      */
     private int PINGPIN_NUM =10;
     private int PINGNING_NUM = 20;
     
     /**
      * Frame counter whose meaning depends on pstep: a countdown in P_ROUND, P_CLEAR and
      * P_NEXT_ROUND, a count-up in P_OVER, and a banner state in P_START. In swim mode, move also
      * reads it to decide whether penguins sink.
      */
     private int delay=0;
     private int iGaugeFlash = 0;
     
     private int load=0;
     int penDrawY; // y of the last penguin drawn
     /**
      * Number of drawBubble calls left for the tutorial hand hint after a speech bubble ends; each
      * bubble frame resets it to 60.
      */
     int nBoxDrawTime;
     int nHandFrame;
     
     // Limscr
     private short useAni[][];
     /**
      * Limited-scroll mode keeps one shuffled deck of 10 spawn flags for each of three object
      * groups (limData), a draw position per deck (limCount), and a row index into the spawn quota
      * table (limMapCount).
      */
     private boolean limData[][];
     private int limCount[];
     private int limMapCount;

/* const ----------------------------------------------------------------- */

     final int LOAD_UI  = 2;
     /**
      * Selectors for loadImage and freeImage. freeImage tests the literal numbers 2, 3, 4, 5, 6, 8
      * and 9, which must keep matching these values.
      */
     final int LOAD_ROUND  = 3;
     final int LOAD_OVER  = 6;
     final int LOAD_OPTION = 4;
     final int LOAD_GOD = 5;
     final int LOAD_EFFECT = 1;
     final int LOAD_ITEM = 7;
     final int LOAD_START = 8;
     final int LOAD_CLEAR = 9;
     
/* etc ------------------------------------------------------------------- */
     Image imgRound[];
     /**
      * Image arrays. Each array is allocated by loadImage for its selector and set to null by
      * freeImage or by the free methods.
      */
     Image imgUI[];
     Image[] imgStart;
     Image imgOver[];
     Image[] imgMenu;
     Image[] imgGod;
     Image[] imgItem;
     Image   imgSucces;
     int mPos =0;
/* ----------------------------------------------------------------------- */
     private final int P_GAME_MENU =30, P_OPTION=31,P_HELP=32,P_GOD=34;
     
     /**
      * Index into strGod for the current or most recent god scene; -1 before the first one.
      * createObj and move also test it while a bonus period is running.
      */
     int godTxtNum;
     
     /**
      * Dialogue for the god scenes, one row per scene. drawPengGod shows line mPos - 11 while mPos
      * runs from 11 to the row length plus 10.
      */
     String[][] strGod = {  
	{"[自由的企鹅]","出门在外","很辛苦！艰辛的征途","中，我会为你的锤子","融入祝福的力量","希望你珍惜。"},
	{"[自由的企鹅]","哈~很棒嘛！","只要继续努力，","你们的前方会出现","很多物品。"},
	{"[自由的企鹅]","好厉害","我为你消除了疲劳","你今后就不要","在找我了吧？"},
	{"[自由的企鹅]","哦？是吗 ","觉得无聊了才叫我…","让我们去看看吧…！"},
	{"[自由的企鹅]","我不要当企鹅之神！","把锤子留下！","我要远走高飞","你们去当企鹅之神吧！"},
	{"[自由的企鹅]","啊~好刺眼~~","企鹅之神","在呼唤我…","有什么要帮忙的吗？","哦~谢谢，非常感谢！",}
	};

    public PingPinMainGame(Basic _bi, PingPinCanvas _ppC)
    {
	// Keeps the canvas and the shared Basic object, and copies the screen width, height and centre
	// into fields for the drawing code.
	ppC = _ppC;
	bi = _bi;
	w = bi.w;		
	h = bi.h;		
	wc = bi.wc;
	hc = bi.hc;
	pPower = 0;
    }
/* ----------------------------------------------------------------------- */
    public void init()
    {
	// Resets the per-round counters. Setting loadnum to -1 makes the next initObj reload the
	// object data and penguin images, even for the same map image.
	pPower = 0;
	pCombo = 0;
	godTxtNum = -1;
	loadnum = -1;
	load = 0;
	iTxtCount = 0;
    }
    
    
    
    private void initPen()
    {
	// Allocates every per-penguin array with MAX_PEN entries. Because the arrays are replaced,
	// penguin state from the last round is dropped.
	pX   = new int[MAX_PEN];
	pY   = new int[MAX_PEN];
	pSt  = new int[MAX_PEN];
	pAct = new int[MAX_PEN];
	iswitch = new int[MAX_PEN];
	pMv = new int[MAX_PEN];
	pDir = new int[MAX_PEN];
	pCount = new int[MAX_PEN];
	pBase = new int[MAX_PEN];
	pEnPos   = new int[MAX_PEN];
	pEnNum   = new int[MAX_PEN];
	pTxtNum   = new int[MAX_PEN];
	pTxtCount   = new int[MAX_PEN];
	pNowCombo = new int[MAX_PEN];
	bItemEft    = new boolean[MAX_PEN];
	itemNum     = new int[MAX_PEN];
	oItemStartCount = new int[MAX_PEN];
	bswimPos = new boolean[MAX_PEN];
	
	// Both penguins start absent. Scroll and jump maps create them later, when setAniChar reaches
	// their cells in useAni.
	pSt[0] = PEN_NONE;
	pSt[1] = PEN_NONE;
	iswitch[0] = 0;
	iswitch[1] = 0;
	oItemStartCount[0] = -1;
	oItemStartCount[1] = -1;
	bItemEft[0] = false;
	bItemEft[1] = false;
	bswimPos[0] = false;
	bswimPos[1] = false;
	itemNum[0] = -1;
	itemNum[1] = -1;
	icomboCount = -1;
	// Swim maps have no useAni grid, so both penguins are placed at fixed points either side of
	// the centre. In EASY mode createPen ignores the second one.
	if (gStep == bi.MAP_SWIM)
	{
	    createPen(wc-40,hc+22,0,0);
	    createPen(wc+40,hc+22,1,0);
	}
    }
    
    public void setMap(byte[][] _map)
    {
	// k is the source row, and it wraps to 0 after the last row of _map. This tiles the given map
	// vertically to fill iTileHeightBg rows: with a 3-row source, the destination rows take source
	// rows 0, 1, 2, 0, 1, ... iTileHeightBg must already be set by loadAniMap.
	int k = 0;
	int my = _map.length;
	int mx = _map[0].length;
	
	pMap = new byte[iTileHeightBg][mx];
	for (int i=0;i<iTileHeightBg;i++)
	{
	    for (int j=0;j<mx;j++)
	    {
		pMap[i][j]= _map[k][j];
	    }
	    k++;
	    if (k > my-1)
	    {
		k = 0;
	    }
	}
	
    }
    
    /**
     * Only clears bFirst; nothing is loaded here.
     */
    public void firstLoadImage()
    {
	if (bFirst)
	{
	    
	    bFirst = false;
	}
    }
    
    /**
     * Loads one stage per call and returns after drawing the loading screen. The flags
     * ppC.bAniMapLoaded to ppC.bObjCreated record which stages are done, so each call advances one
     * stage: map, object data, penguin images, then object creation.
     */
    public void initObj(int nowmap,Graphics g)
    {
	/* obj load */
	if (!(ppC.bAniMapLoaded))
	{
	    loadAniMap(nowmap);
	    bi.drawLoad(g);
	    bi.drawLoad(g,0);
	    ppC.bAniMapLoaded = true;
	    ppC.bSkipAfterAniMap = true;
	    return;
	}
	/* pen load */
	
	if (loadnum != iMapImageNum)
	{
	    // Skipped when loadnum already equals iMapImageNum, so a later round on the same map image
	    // goes straight to object creation. loadnum is set only after both stages have run.
	    if (!ppC.bObjDataLoaded)
	    {
		loadObjData(iMapImageNum);
		bi.drawLoad(g);
		bi.drawLoad(g,0);
		ppC.bObjDataLoaded = true;
		ppC.bSkipAfterObjData = true;
		return;
	    }
	    if (!(ppC.bPenImageLoaded))
	    {
		loadPenImage();
		loadnum = iMapImageNum;
		bi.drawLoad(g);
		bi.drawLoad(g,0);
		ppC.bPenImageLoaded = true;
		ppC.bSkipAfterPenImage = true;
		return;
	    }
	}
	
	/* obj create */
	if (!(ppC.bObjCreated))
	{
	    // Per-round resets; initGame repeats them for restarted rounds.
	    iBonusCount = 0;
	    iAttackNum = 0;
	    bSwapped = false;
	    icomboCount = -1;
	    
	    // EASY, LIMSCR and SWIM count score from zero within the round. The other modes remember
	    // the score carried into the round in pPoint, which P_NEXT_MENU and P_NEXT_ROUND use
	    // later.
	    if (bi.iMode == bi.MODE_EASY || 
		bi.iMode == bi.MODE_LIMSCR || 
		bi.iMode == bi.MODE_SWIM)
		pPoint = 0;
	    else
		pPoint = bi.iPoint;
	    
	    
	    // With iTileHeightBg 200 and a screen 10 tiles high this is 189. The same formula gives
	    // the first nowAniScr.
	    iTileCountY = iTileHeightBg - bi.iLcdTileHeightCount - 1;
	    setLinkedList();
	    // The first call fills slot 0, the list head. Every list walk stops at i > 0, so this
	    // object is never moved, drawn or closed.
	    createObj(0,0,0,0);
		
	    // Swim maps add two bobbing obstacles (kind 8) below the penguins and prime the lane
	    // spawners.
	    if (gStep == bi.MAP_SWIM)
	    {
		createObj(wc-40,hc+63,8,0);
		createObj(wc+40,hc+63,8,0);
		// Nine entries are allocated, but only lanes 0 to 7 are filled or used.
		iswimPosX = new int[9];
		iswimPosY = new int[9];
		iswimPosCount = new int[9];
		iswimPosSize = new int[9];
		iswimPosNow = new int[9];
		
		for (int i=0;i<8;i++)
		{
		    iswimPosCount[i] = 0;
		    // Each lane divides the scroll length into bands. With iTileCountY 189 and iSwim[i][1]
		    // 7, the band is 27 rows, and the first spawn row is 189 minus a random amount from 0
		    // to the band size, so it falls in the first band.
		    iswimPosSize[i]= iTileCountY / iSwim[i][1];
		    iswimPosNow[i] = 0;
		    if (i < 6)
		    {
			iswimPosY[i]= bi.getMRand(iSwim[i][2],iSwim[i][3]);			
			iswimPosX[i] = iTileCountY - 
			((iswimPosNow[i]*iswimPosSize[i]) + bi.getMRand(0,iswimPosSize[i]));
			
			// Lane 5 spawns a further iSwim[5][5] rows later than its random position.
			if (i == 5)iswimPosX[i]-=iSwim[i][5];
		    }
		    else
		    {
			iswimPosY[i]=iSwim[i][2];
			iswimPosX[i] = iTileCountY - 
			((iswimPosNow[i]*iswimPosSize[i]) + bi.getMRand(0,iswimPosSize[i]));
		    }
		}
	    }
	    // initPen needs gStep, so it must run after loadAniMap. loadPenData then reads the .pen
	    // file for that map type.
	    initPen();
	    loadPenData(gStep);
	    
	    bi.drawLoad(g);
	    bi.drawLoad(g,0);
	    ppC.bObjCreated = true;
	    ppC.bSkipAfterObjCreate = true;
	}
    }
    
    private void initGame()
    {
	iBonusCount = 0;
	iAttackNum = 0;
	bSwapped = false;
	icomboCount = -1;
	// Same object setup as the creation stage of initObj, used when P_NEXT_ROUND restarts a round
	// without reloading. It also resets the scroll rows so that spawning starts again at the
	// bottom.
	iTileCountY = iTileHeightBg - bi.iLcdTileHeightCount - 1;
	setLinkedList();
	createObj(0,0,0,0);
	    
	if (gStep == bi.MAP_SWIM)
	{
	    createObj(wc-40,hc+63,8,0);
	    createObj(wc+40,hc+63,8,0);
	    // Eight entries here, which match the eight lanes the loops use.
	    iswimPosX = new int[8];
	    iswimPosY = new int[8];
	    iswimPosCount = new int[8];
	    iswimPosSize = new int[8];
	    iswimPosNow = new int[8];
	    
	    for (int i=0;i<8;i++)
	    {
		iswimPosCount[i] = 0;
		iswimPosSize[i]= iTileCountY / iSwim[i][1];
		iswimPosNow[i] = 0;
		if (i < 6)
		{
		    iswimPosY[i]= bi.getMRand(iSwim[i][2],iSwim[i][3]);			
		    iswimPosX[i] = iTileCountY - 
		    ((iswimPosNow[i]*iswimPosSize[i]) + bi.getMRand(0,iswimPosSize[i]));
		    
		    if (i == 5)iswimPosX[i]-=iSwim[i][5];
		}
		else
		{
		    iswimPosY[i]=iSwim[i][2];
		    iswimPosX[i] = iTileCountY - 
		    ((iswimPosNow[i]*iswimPosSize[i]) + bi.getMRand(0,iswimPosSize[i]));
		}
	    }
	}
	initPen();
	preAniScr = iTileHeightBg - 1;
	nowAniScr = iTileHeightBg - bi.iLcdTileHeightCount - 1;
    }

/* obj ************************************************************* */

    private void setLinkedList()
    {
	// Replaces every object array, so objects from earlier rounds are dropped before
	// initLinkedList rebuilds the chains.
	oLnk  = new int         [MAX_LINK];
	oPrev = new int         [MAX_LINK];
	oNext = new int         [MAX_LINK];
	oX     = new int[MAX_LINK];
	oY     = new int[MAX_LINK];
	oSt    = new int[MAX_LINK];
	oAni   = new int[MAX_LINK];
	oAct   = new int[MAX_LINK];
	oMv   = new int[MAX_LINK];
	oMvNum  = new int[MAX_LINK];
	ohX = new int[MAX_LINK];
	ohY = new int[MAX_LINK];
	oBase  = new int[MAX_LINK];
	oStep  = new int[MAX_LINK][4];

	initLinkedList();
    }


    /**
     * Builds the free chain 0 to 1 to ... to 19 and then -1, leaves oLast on slot 19, and marks
     * the used list empty with gLast -1.
     */
    private void initLinkedList()
    {
	for(int i = 0; i < MAX_LINK;i++){
	    oLnk[i] = i + 1       ;
	    oPrev[i] = LINK_NONE  ;
	    oNext[i] = LINK_NONE  ;
	    oX[i] = -1;
	    oY[i] = -1;
	    oAni[i] = -1;
	    oMv[i] = 0;
	    oMvNum[i] = 0;
	    ohX[i] = 0;
	    ohY[i] = 0;
	    oBase[i] = 0;
	    
	    for(int j = 0; j < 4;j++){
		oStep[i][j] = -1;
	    } // end of for
	} // end of for
	oPrev[0] = -1;
	oNext[0] = -1;
	oLast = MAX_LINK - 1    ;
	oLnk[oLast] = -1        ;
	gLast  = -1     ;
    }

/* round text *****************************************************************/
    private void drawRound(Graphics g)
    {
	// SWIM and LIMSCR show one fixed title. Other modes compose "stage-round" from digit images,
	// using image n+1 for digit n and image 10 for the dash.
	if (bi.iMode == bi.MODE_SWIM || bi.iMode == bi.MODE_LIMSCR)
	{
	    g.drawImage(imgRound[0],wc,hc,Graphics.BOTTOM | Graphics.HCENTER);
	}
	else
	if (bi.iStage <9)
	{
	    g.drawImage(imgRound[bi.iStage+1],wc-21,hc-31,Graphics.TOP | Graphics.LEFT);	//Stage Num
	    g.drawImage(imgRound[10],wc-7,hc-25,Graphics.TOP | Graphics.LEFT);	// -
	    g.drawImage(imgRound[bi.iRound+1],wc+6,hc-31,Graphics.TOP | Graphics.LEFT);	//round num
	}
	else
	{
	    // Stage indexes 9 and above show a two-digit number: iStage 11 is displayed as 12, with
	    // tmp1 = 1 and tmp2 = 2.
	    int tmp1 = (bi.iStage+1)/10;
	    int tmp2 = (bi.iStage+1)%10;
	    g.drawImage(imgRound[tmp1],wc-26,hc-31,Graphics.TOP | Graphics.LEFT);	//Stage Num
	    g.drawImage(imgRound[tmp2],wc-17,hc-31,Graphics.TOP | Graphics.LEFT);	//Stage Num	    
	    g.drawImage(imgRound[10],wc-1,hc-25,Graphics.TOP | Graphics.LEFT);	// -
	    g.drawImage(imgRound[bi.iRound+1],wc+11,hc-31,Graphics.TOP | Graphics.LEFT);	//round num
	}
    }
    
    /**
     * Starts the round intro: P_ROUND counts delay down from 3 and loads one image group per
     * frame.
     */
    public void setStartGame()
    {
	preAniScr = iTileHeightBg - 1;
	nowAniScr = iTileHeightBg - bi.iLcdTileHeightCount - 1;
	setNextPlayStep(P_ROUND,3);
	loadPenImage();
	loadImage(LOAD_ROUND);
    }
    
    /**
     * Enters P_NEXT_ROUND with 6 intro frames, after which playGame restarts the round.
     */
    public void setContinue()
    {
	setNextPlayStep(P_NEXT_ROUND,6);
	loadImage(LOAD_ROUND);
	bi.soundPlay(0,bi.SND_ROUND,false);
    }
    
    /**
     * Key handling depends on pstep.
     */
    public void keyGame(int k)  //get 0-9,*,#, up,down,left,right, select,-5,-6,start/end
    {
	// Keys in P_ROUND, P_CLEAR, P_OVER, P_NEXT_MENU and P_NEXT_ROUND are ignored.
	switch (pstep)
	{
	    case P_GAME:
	    
		// iPauseKeyToggle alternates 0 and 1, so isPause flips only on every other KEY_SOFT2
		// press. The music is closed or restarted to match.
		if( k == PingPinCanvas.KEY_SOFT2){
			if( this.iPauseKeyToggle == 0 ) {
			    this.ppC.isPause = (!this.ppC.isPause);
			}
			this.iPauseKeyToggle++;
			this.iPauseKeyToggle = this.iPauseKeyToggle % 2;

		    if (this.ppC.isPause) {
			PingPinCanvas.ppSound.closep();
		    } else {
			PingPinCanvas.ppSound.play(PingPinCanvas.ppSound.musicNum, PingPinCanvas.ppSound.restoreLoop);
		    }
			break;
		    }

		// Opening the pause menu frees the first 32 object images before the menu images load.
		// Every path that resumes play calls loadObjImage(0) to bring them back.
		if( k == PingPinCanvas.KEY_SOFT1  || k == PingPinCanvas.KEY_CLR )
		     {
			nextMenu(this.P_GAME_MENU);
			// Frees the first 32 object images; the menu's resume and exit paths reload them with
			// loadObjImage(0).
			freeObjZero();
			loadImage( this.LOAD_OPTION );
			bi.soundPlay(0, bi.SND_MENU_SEL, false);
			break;
		     }
		     
		switch (gStep)
		{
		    case 0:
			keyPenMoveScroll(k);
			break;
		    case 1:
			keyPenMoveJump(k);
			break;
		    case 2:
			keyPenMoveSwim(k);
			break;
		}
		break;
	    case P_START:
		// At the end of P_ROUND, delay is -1 so that keys are ignored until the first P_START
		// frame sets it to 0.
		if (delay == -1)
		{
		    bi.iKeyCount = 0;
		    return;
		}
		switch (k)
		{
		    // # skips the speech bubbles. Setting delay to 4 starts the banner exit that playGame
		    // runs from 4 to 6, and -1 hides both bubbles.
		    case Canvas.KEY_POUND:
			delay = 4;  // disappear num
			pTxtCount[0] = -1;
			pTxtCount[1] = -1;
			bi.soundStop();
			break;
		    default:
			// Any other key turns the bubble page. bi.str rows hold two strings per page, so a
			// 6-string row has 3 pages, and the key after the last page acts like #.
			iTxtCount++;
			if (iTxtCount > bi.str[pTxtNum[0]].length/2-1)
			{
			    delay = 4;
			    pTxtCount[0] = -1;
			    pTxtCount[1] = -1;
			    bi.soundStop();
			}
			break;
		}
		break;
	    
	    case P_CONTINUE:
		switch (k)
		{
		    // 1 replays the round through P_NEXT_ROUND. 2 leaves through P_NEXT_MENU.
		    case Canvas.KEY_NUM1:
			setNextPlayStep(P_NEXT_ROUND,6);
			loadImage(LOAD_ROUND);
			break;
		    case Canvas.KEY_NUM2:
			pstep = P_NEXT_MENU;
			break;
		}
		break;
	    
	    case P_GAME_MENU:
		switch( k ) {
		    case PingPinCanvas.KEY_CLR:
		    case PingPinCanvas.KEY_SOFT2:
			freeImage(LOAD_OPTION);
			this.loadObjImage(0);
			nextMenu(P_GAME);
			// Resuming restarts the background sound of the current map type, because opening the
			// menu changed what was playing.
			if (gStep == bi.MAP_SCROLL)
			    bi.soundBgPlay(bi.SND_BGM1 + bi.iRound);
			else
			    if(gStep == bi.MAP_SWIM)
				bi.soundPlay(0, bi.SND_SWIM, true);
			else
			    if (gStep == bi.MAP_JUMP)
				bi.soundPlay(0, bi.SND_JUMP, true);
			return;
		    case PingPinCanvas.KEY_SOFT1:		// stop
		    case PingPinCanvas.KEY_OK:		// button
		    case Canvas.KEY_NUM5:		// 5
			bi.soundPlay(0, bi.SND_MENU_SEL, false);
			// Menu rows: 0 resume, 1 options, 2 help, 3 quit to P_NEXT_MENU (object images
			// reloaded first).
			switch( this.mPos ) {
			    case 0:
				freeImage(LOAD_OPTION);
				this.loadObjImage( 0 );
				nextMenu(P_GAME);
				if (gStep == bi.MAP_SCROLL)
				    bi.soundBgPlay(bi.SND_BGM1 + bi.iRound);
				else
				    if(gStep == bi.MAP_SWIM)
					bi.soundPlay(0, bi.SND_SWIM, true);
				else
				    if (gStep == bi.MAP_JUMP)
					bi.soundPlay(0, bi.SND_JUMP, true);
								  
				break;
			    case 1:
				nextMenu(P_OPTION);
				this.mPos = 0;
				break;
			    case 2:
				nextMenu(P_HELP);
				this.mPos = 0;
				break;
			    case 3:
				freeImage(this.LOAD_OPTION);
				this.loadObjImage(0);
				nextMenu(P_NEXT_MENU);			 
				this.mPos = 0;
				break;
			}
			break;
		    case Canvas.KEY_NUM2:
		    case PingPinCanvas.KEY_UP:		// up
			this.mPos--;
			// The cursor wraps over the four rows, from 0 up to 3 and from 3 down to 0.
			if( this.mPos < 0 )
			    this.mPos = 3;
			bi.soundPlay( 0, bi.SND_MENU_MOVE, false );
			break;
		    case Canvas.KEY_NUM8:
		    case PingPinCanvas.KEY_DOWN :		// down
			this.mPos++;
			if( this.mPos > 3 )
			    this.mPos = 0;
			bi.soundPlay( 0, bi.SND_MENU_MOVE, false );
			break;
		}
		break;
	    
	    case P_OPTION:
		
		// Leaving the options saves the settings and puts the menu cursor back on the options row.
		if( k == PingPinCanvas.KEY_SOFT2 || k == PingPinCanvas.KEY_SOFT1)
		    {		// stop key
			bi.saveInfo(0);
			nextMenu(this.P_GAME_MENU);
			this.mPos = 1;		//option
			bi.soundPlay( 0, bi.SND_MENU_SEL, false );
			break;
		    }
		
		switch( k )
		    {
		       	case Canvas.KEY_NUM5:
		       	case Canvas.KEY_NUM6:
		       	case PingPinCanvas.KEY_OK:
		       	case PingPinCanvas.KEY_RIGHT:
			    switch( this.mPos )
				{
				    case 0:
					// Row 0 toggles the sound type between 0 and 1 and plays a sample in the new
					// type.
					bi.iSndType = (bi.iSndType == 0)?1:0;
					if (bi.iSndType == 0)
					    bi.soundPlay(0, bi.SND_MENU_SEL, false);
					else
					    if (bi.iSndType == 1)
						bi.soundBgPlay(bi.SND_BGM2);	
					break;
				    case 1:
					// Volume wraps from 0 to 5 and is applied at once through bi.setVol.
					bi.iSndVol++;
					if ( bi.iSndVol > 5 )
					    bi.iSndVol = 0;
					
					bi.setVol();
					bi.soundPlay(0, bi.SND_MENU_SEL, false);
					break;
				    case 2:
					// Right lowers iTheadSpd and left raises it, both wrapping within 0 to 3.
					bi.iTheadSpd--;
					if ( bi.iTheadSpd < 0 )
					    bi.iTheadSpd = 3;
					break;
				} 
			    
  			    break;
   		       	case Canvas.KEY_NUM4:
   		       	case PingPinCanvas.KEY_LEFT:
			    switch( this.mPos )
				{
				    case 0:
					bi.iSndType = (bi.iSndType == 0)?1:0;
					if (bi.iSndType == 0)
					    bi.soundPlay(0, bi.SND_MENU_SEL, false);
					else
					   if (bi.iSndType == 1)
					       bi.soundBgPlay(bi.SND_BGM2);
					break;
				    case 1:
					bi.iSndVol--;
					if ( bi.iSndVol < 0 )
					    bi.iSndVol = 5;
					bi.setVol();
					bi.soundPlay(0, bi.SND_MENU_SEL, false);
					break;
				    case 2:
					// Mirror of the right-key handling, with the volume and speed steps reversed.
					bi.iTheadSpd++;
					if ( bi.iTheadSpd > 3 )
					    bi.iTheadSpd = 0;
					break;
				} 
  			    break;
		           // down
		    case Canvas.KEY_NUM8:
		    case PingPinCanvas.KEY_DOWN:
			this.mPos++;
			// The options list has three rows, 0 to 2.
			if( this.mPos > 2 )
			    this.mPos = 0;
			bi.soundPlay( 0, bi.SND_MENU_SEL, false );
			break;
			// up
		    case Canvas.KEY_NUM2 :
		    case PingPinCanvas.KEY_UP :
			this.mPos--;
			if( this.mPos < 0 )
			    this.mPos = 2;
			bi.soundPlay( 0, bi.SND_MENU_SEL, false );
			break;
		    default: 			  
		 } // switch , opMenu
	 
 		break; // end option case
 		
 	  case P_HELP:
 	      switch( k ) {
 		  case PingPinCanvas.KEY_CLR:
 		  case PingPinCanvas.KEY_SOFT2 :
			nextMenu(this.P_GAME_MENU);
			this.mPos = 2;
			bi.soundPlay( 0, bi.SND_MENU_SEL, false );
			break;
 		  case Canvas.KEY_NUM6:
 		  case Canvas.KEY_NUM5:
 		  case PingPinCanvas.KEY_RIGHT :
 		  case PingPinCanvas.KEY_OK :
 		  case PingPinCanvas.KEY_SOFT1 :
			this.mPos++;
			// The help pages wrap over 0 to 5 in both directions.
			if( this.mPos > 5 ) {
			    this.mPos = 0;
			}
			
			bi.soundPlay( 0, bi.SND_MENU_MOVE, false );
			break;
 		  case Canvas.KEY_NUM4:
 		  case PingPinCanvas.KEY_LEFT :
		    this.mPos--;
		    if( this.mPos < 0 ) {
			this.mPos = 5;
		    }
		    
		    bi.soundPlay( 0, bi.SND_MENU_MOVE, false );			 
		    break;
 	    }
 	     
 	    break;
 	  case P_GOD:
 	      switch( k ) {
 		  case PingPinCanvas.KEY_CLR:		// stop
 		  case PingPinCanvas.KEY_SOFT2:
 		      // Back and # jump mPos to the row length plus 11. drawPengGod grants the god's
 		      // effects at that value, so skipping still gives the reward.
 		      mPos = strGod[godTxtNum].length + 11;
 		      break;
 		      
 		  case PingPinCanvas.KEY_SOFT1:
  		  case PingPinCanvas.KEY_OK:
  		  case Canvas.KEY_NUM5:
 		      // Confirm keys turn the dialogue only while a line is showing (mPos 11 up to the row
 		      // length plus 10). Outside that range playGame advances mPos by itself.
 		      if( mPos > 10 && mPos < strGod[godTxtNum].length + 11 ) {
 			  mPos++;
 		      }
 		      
 		      break;
 		  case Canvas.KEY_POUND:		  
 		      mPos = strGod[godTxtNum].length + 11;
 		      break;
 	      }
	  
	  	break;
	}
    }
    
/***********************************************/
    private void keyPenMoveJump(int key)
    {
	// 0 goes to the canvas's Next. 1 and 3 make penguin 0 or 1 jump. When the rearmost penguin,
	// whose row setJumpPosY returns, is fewer than 9 rows from the top view row, the view scrolls
	// 3 rows, or fewer when preAniScr is below 3.
	switch(key)
	{
	    case Canvas.KEY_NUM0:
		ppC.Next();
		break;
	    case Canvas.KEY_NUM1:
		if (pSt[0] == PEN_NONE)
		    return;
		int tmp =setJumpPosY(0,nowAniScr);
		if ((tmp - nowAniScr ) < 9)
		{
		    jumpScr = 3;
		    if (preAniScr < 3)
		    jumpScr = preAniScr;
		}
		break;
	    case Canvas.KEY_NUM3:
		if (pSt[1] == PEN_NONE)
		    return;
		int tmp1 =setJumpPosY(1,nowAniScr);
		if ((tmp1 - nowAniScr ) < 9)
		{
		    jumpScr = 3;
		    if (preAniScr < 3)
			jumpScr = preAniScr;
		}
		break;
	}    
    }
    
    /**
     * 1 and 3 raise penguin 0 or 1 in the water; move makes them sink again.
     */
    private void keyPenMoveSwim(int key)
    {
	switch(key)
	{
	    case Canvas.KEY_NUM0:
		ppC.Next();
		break;
	    case Canvas.KEY_NUM1:
		setSwimPosY(0);
		break;
	    case Canvas.KEY_NUM3:
		setSwimPosY(1);
		break;
	}
    }
    
    /**
     * 1 and 3 act for penguin 0 or 1 (attack or jump, chosen by what lies ahead). 2 and 5 trigger
     * the shared special combo.
     */
    private void keyPenMoveScroll(int key)  //get 0-9,*,#, up,down,left,right, select,-5,-6,start/end
    {
	switch(key)
	{
	    case Canvas.KEY_NUM0:
		ppC.Next();
		break;
	    case Canvas.KEY_NUM1:
		nextAction(0);
		break;
	    case Canvas.KEY_NUM3:
		nextAction(1);
		break;
	    case Canvas.KEY_NUM2:
	    case Canvas.KEY_NUM5:
		specialCombo();
		break;
	}
    }
    
    /**
     * Each deck starts at 9, so the first setLimData call per group wraps to 0 and builds a fresh
     * shuffle.
     */
    private void setLimInit()
    {
	limData = new boolean[3][10];
	limCount = new int[3];
	for (int i=0;i<3;i++)
	{
	    limCount[i] = 9;
	}
	limMapCount = 0;
    }
    
    /**
     * Deals spawn decisions for group gr from a deck of 10 flags, where limMap[limMapCount][gr] of
     * them are true. Each call moves to the next flag. Position 0 rebuilds and reshuffles the
     * deck. With row {5,7,0}, group 0 spawns 5 of every 10 candidates, group 1 spawns 7, and group
     * 2 spawns none.
     */
    private boolean setLimData(int gr)
    {
        byte[][] limMap =  {
            {5,5,0},{5,7,0},{6,6,0},{6,4,0},{0,7,4},{6,6,3},
            {5,5,5},{6,6,5},{7,7,7},{7,7,6},{6,6,8},{8,6,8},
            {8,8,7},{8,8,8}};
	
	limCount[gr]++;
	if (limCount[gr] > 9)
	{
	    limCount[gr] = 0;
	}
	else if (limCount[gr] > 0)
	{
	    return limData[gr][limCount[gr]];
	}
	
	int i;
	for (i=0;i<limMap[limMapCount][gr];i++)
	{
	    limData[gr][i] = true;
	}
	for (i=limMap[limMapCount][gr];i<10;i++)
	{
	    limData[gr][i] = false;
	}
	
	// shuffle
	for (i=0;i<10;i++)
	{
	    // Swaps each position with the one drawn by bi.getMRand(i,10), so positions 0 to i-1 are
	    // not touched again.
	    int tmp1 = bi.getMRand(i,10);
	    
	    boolean tmp2 = limData[gr][i];
	    limData[gr][i] = limData[gr][tmp1];
	    limData[gr][tmp1] = tmp2;
	}
	
	
	return limData[gr][limCount[gr]];
    }
    
    /**
     * Spawns the newly revealed rows for limited-scroll mode. A cell whose code divided by 100 is
     * 10 or 20 creates the matching penguin only if it is absent, because the map repeats. For
     * other codes, c % 100 is split into group k/30 and kind k%30: code 47 gives group 1 and kind
     * 17, spawned only if that group's deck says so.
     */
    private void setLimAniChar()
    {
	for (int j=preAniScr;j>nowAniScr;j--)
	{
	    for (int i=0;i<bi.iLcdTileWidthCount;i++)
	    {
		if (useAni[j][i]==-1)continue;
		int k = useAni[j][i]/100;
		if (k == PINGPIN_NUM)
		{
		    if (pSt[0] == PEN_NONE)
			createPen(i,j,0,0);
		}
		else if (k == PINGNING_NUM)
		{
		    if (pSt[1] == PEN_NONE)
			createPen(i,j,1,0); 
		}
		else
		{
		    k = useAni[j][i]%100;
		    if (setLimData(k/30))
		    {
			createObj(i,j,k%30,0);
		    }
		}
	    }
	}
	preAniScr = nowAniScr;
    }
    
    /**
     * Spawns every non-empty cell in the rows between preAniScr and nowAniScr. Codes 10xx and 20xx
     * create the penguins; any other code creates an object of kind code % 100.
     */
    private void setAniChar()
    {
		for (int j=preAniScr;j>nowAniScr;j--)
		{
		    for (int i=0;i<bi.iLcdTileWidthCount;i++)
		    {
			if (useAni[j][i]==-1)continue;
			int k = useAni[j][i]/100;
			if (k == PINGPIN_NUM)
			    createPen(i,j,0,0);
			else if (k == PINGNING_NUM)
			    createPen(i,j,1,0); 
			else
			{
			    k = useAni[j][i]%100;
			    createObj(i,j,k,0);
			}
		    }
		}
		preAniScr = nowAniScr;
    }
    
    /**
     * Every play-step change goes through here so that delay is always reset together with pstep.
     */
    public void setNextPlayStep( int step,int count)
    {
	this.pstep = step;
	this.delay = count;
    }
    
    /**
     * Walks the list from the tail back to slot 1 and shifts every object by dy rows. This keeps
     * objects in place relative to the view when the limited-scroll map jumps back down.
     */
    private void setLimNextMapObj(int dy)
    {
	for (int i=gLast;i>0;i=oPrev[i])
	{
	    oY[i]+=dy;
	}
    }
/* main ************************************************************* */
    public int playGame(Graphics g)
    {
	// Bubble text index by [pen][stage][round]. The single EASY table is indexed the same way,
	// with only one pen.
	byte italkNum[][][] = {
	    {{0,1,2,3,4},{5,7,9,11,13},{15,17,19,23},{3,8,11,13},
	{23,20,36,18},{5,7,8,10},{15,28,13,8},{25,19,3,20},
	{23,7,10,30},{15,24,18,10,23}},
	    {{0,1,2,3,4},{6,8,10,12,14},{16,18,20,24},{7,9,12,17},
	{24,19,37,8},{18,7,6,10},{24,27,14,10},{26,10,7,16},
	{24,8,19,29},{16,24,8,7,24}},
	};
	
	byte ieasytalkNum[][][] = {
	  {{35,1,2,3},{5,7,9,13},{15,17,19,23},{3,8,13},
	{23,20,18},{18,7},{15,28,8},{25,19,3,20},
	{23,7,30},{15,18,23}},  
	};

	// Only the length of this table is used here, to clamp limMapCount. It must match the quota
	// table in setLimData.
	byte limMap[][]  = {
	    {5,5,0},{5,7,0},{6,6,0},{6,4,0},{0,7,4},{6,6,3},
	    {5,5,5},{6,6,5},{7,7,7},{7,7,6},{6,6,8},{8,6,8},
	    {8,8,7},{8,8,8},
	};
	
	// Special combo effect frames: each row is a series of (x, y, image) triples relative to the
	// screen centre, drawn while icomboCount goes from 5 to 17.
	int iComboData[][] =
	{
	    {-53,-51,0,-40,-64,4},
	    {-39,-26,1,-38,-10,2,-40,-64,4},
	    {-39,-16,1,-20,26,3,-40,-64,4},
	    {-39,-6,1},
	    {-39,4,1},
	    {-39,14,1},
	    {-39,24,1},
	    {-39,34,1},
	    {-39,44,1},
	    {-39,54,1},
	    {-39,64,1},
	    {-39,74,1},
	    {-39,84,1},
	    {-39,94,1},
	    {-39,104,1},
	    {-39,114,1},
	    {-39,124,1},
	    {-39,134,1},
	    {-39,144,1},
	    {-39,154,1}
	};
	
	
	switch( pstep )
	{
	    // Intro countdown from 3: at delay 2 the round sound plays and the UI images load, at 1
	    // the item images load, at 0 the map's object images load, and below 0 the game moves to
	    // P_START and spawns the rows already in view.
	    case P_ROUND:		  
		drawRound(g);
                delay--;
                if (delay < 0)
                {
		    setNextPlayStep(P_START,0);
		    freeImage(LOAD_ROUND);
		    loadImage(LOAD_EFFECT);
		    loadImage(LOAD_START);
		    // Swim maps spawn only through createSwimEnemy, so there is no initial spawn here.
		    if (gStep != bi.MAP_SWIM)
                    {
			if (bi.iMode == bi.MODE_LIMSCR)
			{
			    setLimInit();
			    setLimAniChar();
			}
			else
			    setAniChar();
		    }
                    // -1 makes keyGame ignore keys until the next P_START frame sets delay to 0.
                    delay = -1;
                    bi.iKeyCount = 0;
                }
                else
                if (delay == 0)
                {
		    loadObjImage(iMapImageNum+1);
                }
		else
		if (delay == 1)
                {
                    loadImage(LOAD_ITEM);
                }
                else
		if (delay == 2)
                {
		    bi.soundPlay(0,bi.SND_ROUND,false);
		    loadImage(LOAD_UI);
                }
		return -1;
	    // delay 0 and 1 alternate each frame to blink imgStart[0] and imgStart[1] while the
	    // bubbles are held at 8. Once a key sets delay to 4, the banner moves right one pixel per
	    // frame, and at 6 play begins with the map's background sound.
	    case P_START:
		drawPenguin(g,nowAniScr,0);
		g.drawImage(bi.imgMark[3],w-4,h-2,Graphics.BOTTOM | Graphics.RIGHT);
		if (delay > 3)
		{
		    g.drawImage(imgStart[3],wc+delay,hc-35,Graphics.TOP | Graphics.HCENTER);
		    delay++;
		    if (delay > 5)
		    {
			setNextPlayStep(P_GAME,0);
			freeImage(LOAD_START);
			if (gStep == bi.MAP_SCROLL)
			    bi.soundBgPlay(bi.SND_BGM1 + bi.iRound);
			else
			    if(gStep == bi.MAP_SWIM)
				bi.soundPlay(0, bi.SND_SWIM, true);
			else
			    if (gStep == bi.MAP_JUMP) 
				bi.soundPlay(0, bi.SND_JUMP, true);
		    }
		}
		else
		    if (delay == -1)
		    {
			bi.iKeyCount = 0;
			delay = 0;
		    }
		    else
		    {
			pTxtCount[0] = 8;
			pTxtCount[1] = 8;
		    g.drawImage(imgStart[2],wc,hc-70,Graphics.TOP | Graphics.HCENTER);
		    g.drawImage(imgStart[delay],wc,h-10,Graphics.BOTTOM | Graphics.HCENTER);
		    if (delay == 0)
			delay = 1;
		    else
			if(delay == 1)
			    delay = 0;
		    
		    }
		return -1;
	    case P_GAME:
		switch(gStep)
		{
		    // Scroll frame order: move and collide, spawn the new rows, run the combo timeline,
		    // then draw objects and penguins in layer 0 followed by layer 1, so that each sprite's
		    // layer byte decides what overlaps what.
		    case 0:
			move(nowAniScr);
			if (bi.iMode == bi.MODE_LIMSCR)
			    setLimAniChar();
			else
			    setAniChar();
			// Frames 0 to 4 only wait. Frames 5 to 17 draw iComboData row icomboCount-5, and on
			// frame 6 closeAll blows up every enemy and item in the list.
			if (icomboCount > -1)
			{
			    if (icomboCount > 4)
			    {
				for (int i=0;i<iComboData[icomboCount-5].length-1;i+=3)
				{
				    g.drawImage(imgEffect[iComboData[icomboCount-5][i+2]],wc+iComboData[icomboCount-5][i],hc+iComboData[icomboCount-5][i+1],Graphics.TOP | Graphics.LEFT);
				}
			    }
			    icomboCount++;
			    if (icomboCount == 6) closeAll();
			    if (icomboCount > 17)
				icomboCount = -1;
			}
			drawObj(g,nowAniScr,0);
			drawPenguin(g,nowAniScr,0);
			drawObj(g,nowAniScr,1);
			drawPenguin(g,nowAniScr,1);
			// The round is lost when life reaches 0; both penguins switch to the game-over
			// animation.
			if (bi.iLife == 0)
			{
			    setNextPlayStep(P_OVER,0);
			    setPengAni(0,PEN_SCR_OVER,PEN_SCR_OVER,0);
			    setPengAni(1,PEN_SCR_OVER,PEN_SCR_OVER,0);    
			    loadImage(LOAD_OVER);
			    bi.soundPlay(0,bi.SND_GAME_OVER,false);
			}
			// The view scrolls one row per frame.
			nowAniScr--;
			
			// Limited-scroll mode repeats its map. When the top row drops below 100 minus the
			// screen rows, the view returns to the bottom, objects move down by iTileHeightBg-100
			// rows, the penguins are placed 5 rows from the bottom, the spawn decks restart, and
			// the quota row advances, stopping at the last row (13).
			if (bi.iMode == bi.MODE_LIMSCR)
			{
			    if (nowAniScr < 100-bi.iLcdTileHeightCount)
			    {
				preAniScr = iTileHeightBg - bi.iLcdTileHeightCount - 1;
				nowAniScr = iTileHeightBg - bi.iLcdTileHeightCount - 1;
				setLimNextMapObj(iTileHeightBg - 100);
				pY[0] =iTileHeightBg - 5;
				pY[1] =iTileHeightBg - 5;
				for (int i=0;i<3;i++)
				    limCount[i] = 9;
				limMapCount++;
				if (limMapCount >= limMap.length-1)
				{
				    limMapCount = limMap.length-1;
				}
			    }
			}
			else
			if (nowAniScr<1)
			{
			    nowAniScr = 0;
			    setNextPlayStep(P_CLEAR,9);
			    loadImage(LOAD_CLEAR);
			    bi.soundPlay(0,bi.SND_MAP_END,false);
			}
			drawUI(g);
			return 1;
		    // Jump mode scrolls only while jumpScr is positive: this frame returns 1 when it
		    // scrolled and -1 otherwise.
		    case 1:
			move(nowAniScr);
			setAniChar();
			drawObj(g,nowAniScr,0);
			drawPenguin(g,nowAniScr,0);
			drawObj(g,nowAniScr,1);
			drawPenguin(g,nowAniScr,1);
			drawUI(g);
			if (bi.iLife == 0)
			{
			    setNextPlayStep(P_OVER,0);
			    setPengAni(0,PEN_JUMP_OVER,PEN_JUMP_OVER,0);
			    setPengAni(1,PEN_JUMP_OVER,PEN_JUMP_OVER,0);    
			    loadImage(LOAD_OVER);
			    bi.soundPlay(0,bi.SND_GAME_OVER,false);
			}
			
			if (jumpScr > 0)
			{
			    nowAniScr--;
			    jumpScr--;
			    return 1;
			}
			else return -1;
		    // Swim frames always scroll one row, and the penguins sink inside move.
		    case 2:
			move(nowAniScr);
			drawObj(g,nowAniScr,0);
			drawPenguin(g,nowAniScr,0);
			drawObj(g,nowAniScr,1);
			drawPenguin(g,nowAniScr,1);
			if (bi.iLife == 0)
			{
			    setNextPlayStep(P_OVER,0);
			    setPengAni(0,PEN_SWIM_OVER,PEN_SWIM_OVER,0);
			    setPengAni(1,PEN_SWIM_OVER,PEN_SWIM_OVER,0);    
			    loadImage(LOAD_OVER);
			    bi.soundPlay(0,bi.SND_GAME_OVER,false);
			}
			nowAniScr--;
			if (bi.iMode != bi.MODE_SWIM)
			{
			    if (nowAniScr<1)
			    {
				nowAniScr = 0;
				setNextPlayStep(P_CLEAR,9);
				loadImage(LOAD_CLEAR);
			    }
			}
			else
			    if (nowAniScr<1)
			    {
				for (int i=0;i<8;i++)
				{
				    iswimPosCount[i] = 0;
				    iswimPosSize[i]= iTileCountY / iSwim[i][1];
				    iswimPosNow[i] = 0;
				    if (i < 6)
				    {
					iswimPosY[i]= bi.getMRand(iSwim[i][2],iSwim[i][3]);			
					iswimPosX[i] = iTileCountY - 
					((iswimPosNow[i]*iswimPosSize[i]) + bi.getMRand(0,iswimPosSize[i]));
					
					if (i == 5)iswimPosX[i]-=iSwim[i][5];
				    }
				    else
				    {
					iswimPosY[i]=iSwim[i][2];
					iswimPosX[i] = iTileCountY - 
					((iswimPosNow[i]*iswimPosSize[i]) + bi.getMRand(0,iswimPosSize[i]));
				    }
				}
				preAniScr = iTileHeightBg - 1;
				nowAniScr = iTileHeightBg - bi.iLcdTileHeightCount - 1;
			    }
			drawUI(g);
			return 1;
		}
		break;
	    // delay counts 0 to 15 frames of drawGameOver. After that the best combo is recorded (and
	    // in LIMSCR it becomes the score), and 95 is returned.
	    case P_OVER:
		drawObj(g,nowAniScr,0);
		drawPenguin(g,nowAniScr,0);
		drawObj(g,nowAniScr,1);
		drawPenguin(g,nowAniScr,1);
		drawGameOver(g);
		delay++;
		if (delay > 15)
		{
		    if (bi.iMaxCombo < pCombo)
			bi.iMaxCombo = pCombo;
		    
		    if (bi.iMode == bi.MODE_LIMSCR)
			bi.iPoint = bi.iMaxCombo;
		    freeImage(LOAD_OVER);
		    return 95;
		}
		break;
	    // Entered with delay 9: the first frame goes to 8, the frame at 8 switches both penguins
	    // to the clear animation and plays the sound, and the count then runs down to 0, where the
	    // best combo is recorded and 99 is returned.
	    case P_CLEAR:
		drawObj(g,nowAniScr,0);
		drawPenguin(g,nowAniScr,0);
		drawObj(g,nowAniScr,1);
		drawPenguin(g,nowAniScr,1);
		// In jump mode the success image is drawn at penDrawY without the 20-pixel raise used by
		// the other modes.
		if (gStep !=bi.MAP_JUMP)
		    g.drawImage(imgSucces,wc,penDrawY-20,Graphics.BOTTOM | Graphics.HCENTER);
		else
		    g.drawImage(imgSucces,wc,penDrawY,Graphics.BOTTOM | Graphics.HCENTER);
		if (delay != 8)
		{
		    if (delay > 0)
		    {
			delay--;
			return 0;
		    }
		    else
		    {
			delay = 0;
	    
			if (bi.iMaxCombo < pCombo)
			    bi.iMaxCombo = pCombo;
			
			if (bi.iMode == bi.MODE_LIMSCR)
			    bi.iPoint = bi.iMaxCombo;
			freeImage(LOAD_CLEAR);
			return 99;
		    }
		}
		else
		{
		    if (gStep == bi.MAP_SCROLL)
		    {
			setPengAni(0,PEN_SCR_CLEAR,PEN_SCR_CLEAR,0);
			setPengAni(1,PEN_SCR_CLEAR,PEN_SCR_CLEAR,0);    
		    }
		    else
		    if (gStep == bi.MAP_JUMP)
		    {
			setPengAni(0,PEN_JUMP_CLEAR,PEN_JUMP_CLEAR,0);
			setPengAni(1,PEN_JUMP_CLEAR,PEN_JUMP_CLEAR,0);    
		    }
		    else
		    if (gStep == bi.MAP_SWIM)
		    {
			setPengAni(0,PEN_SWIM_CLEAR,PEN_SWIM_CLEAR,0);
			setPengAni(1,PEN_SWIM_CLEAR,PEN_SWIM_CLEAR,0);   
		    }
		    delay--;
		    bi.soundPlay(0,bi.SND_MAP_END,false);
		}
		break;
	    case P_CONTINUE:
		drawGameContinue(g);
		break;
	    // For modes other than LIMSCR, SWIM and HARD, the score is put back to the value it had at
	    // the start of the round before saving. Returns 98.
	    case P_NEXT_MENU:
		if (bi.iMode != bi.MODE_LIMSCR)
		    if (bi.iMode != bi.MODE_SWIM)
			if (bi.iMode != bi.MODE_HARD)
			    bi.iPoint = pPoint;
		
		
		bi.saveInfo(bi.iMode);
		return 98;
	    // delay counts down from 6 while the round title is shown. At 0 the round is rebuilt
	    // without reloading data, the bubbles, life and score are reset for the mode, the state is
	    // saved, and 97 is returned.
	    case  P_NEXT_ROUND:
		drawRound(g);
		if (delay==0)
		{
		    setNextPlayStep(P_START,0);
		    bi.iKeyCount = 0;
		    freeImage(LOAD_ROUND);
		    loadImage(LOAD_START);
		    initGame();
		    init();
		    
		    if (gStep != bi.MAP_SWIM)
			if (bi.iMode == bi.MODE_LIMSCR)
			{
			    setLimInit();
			    setLimAniChar();
			}
			else
			    setAniChar();
		    
		    if (bi.iMode == bi.MODE_NORMAL || bi.iMode == bi.MODE_HARD)
		    {    
			setBubbleText(0,italkNum[0][bi.iStage][bi.iRound]);
			setBubbleText(1,italkNum[1][bi.iStage][bi.iRound]);
		    }
		    else
		    if (bi.iMode == bi.MODE_EASY)
		    {
			setBubbleText(0,ieasytalkNum[0][bi.iStage][bi.iRound]);
		    }
		    else
		    if (bi.iMode == bi.MODE_SWIM)
		    {
			setBubbleText(0,21);
			setBubbleText(1,22);
		    }
		    else
		    if (bi.iMode == bi.MODE_LIMSCR)
		    {
			setBubbleText(0,33);
			setBubbleText(1,34);
		    }
		    
		    // Replaying costs 100 points and does not go below 0: a pPoint of 250 gives 150, and
		    // 60 gives 0. This overwrites the zero set just above for LIMSCR and SWIM.
		    if (bi.iMode != bi.MODE_HARD)
		    {
			if (bi.iMode == bi.MODE_LIMSCR)
			{
			    bi.iLife = 1;
			    bi.iMaxCombo = 0;
			    bi.iPoint = 0;
			}
			else
			    if (bi.iMode == bi.MODE_SWIM)
			    {
				bi.iLife = 3;
				bi.iMaxCombo = 0;
				bi.iPoint = 0;
			    }
			    else
			    {
				bi.iMaxCombo = 0;
				bi.iLife = 10;
			    }
			bi.iPoint = pPoint-100;
			if (bi.iPoint < 0)bi.iPoint = 0;
			bi.saveInfo(bi.iMode);
		    }
		    else
		    {
			bi.iLife = 10;
			bi.iPoint = 0;
			bi.saveInfo(bi.iMode);
		    }
		    return 97;
		    
		}
		delay--;
		return -1;
	    case P_GAME_MENU:
		drawGameMenu(g);
		return -1;
	    case P_OPTION:
		bi.mPos = this.mPos;
		bi.drawOption(g);
		return -1;
	    case P_HELP:
		bi.mPos = this.mPos;
		bi.drawHelp(g);
		return -1;
	    // The god scene: mPos advances one per frame before the dialogue and after it, while keys
	    // advance it during the lines. When mPos passes the row length plus 19, play resumes and
	    // godTxtNum is recomputed from pCombo (a combo of 100 gives 1).
	    case P_GOD:
		if (mPos > 3)
		    drawPengGodBg(g);
		drawObj(g,nowAniScr,0);
		drawObj(g,nowAniScr,1);
		drawPenguin(g,nowAniScr,0);
		drawPenguin(g,nowAniScr,1);
		
		drawPengGod( g );
		
                if( this.mPos < 11 ||
		    this.mPos > strGod[this.godTxtNum].length + 10 )
                    this.mPos++;

                if( this.mPos > strGod[this.godTxtNum].length + 9 + 10 )  {
                    this.pstep = P_GAME;
                    
		    this.iCombo[0] = 0;
		    this.iCombo[1] = 0;
		    this.mPos = 0;
		    this.delay= 0;
		    setPengAni(0,PEN_SCR_WALK,PEN_SCR_WALK,0);
		    setPengAni(1,PEN_SCR_WALK,PEN_SCR_WALK,0);
		    freeImage( this.LOAD_GOD );
		    this.godTxtNum = (this.pCombo / 50) - 1;
                }
                
		break;
	}
	return 0;
    }
    
    private void drawUI(Graphics g)
    {
	// Horizontal offsets used to shape the life bar (10 slots) and power bar (6 slots).
	int iUiData[][] =
	{
	    {5,4,3,2,2,2,2,3,4,5},
	    {4,5,6,6,5,4},
	};
	
	int dn ;
	int digits[] = new int[6];
	int stx ;
	int i, j, k;
	
	// The score is centred on dn digits 9 pixels wide. For 3 digits and wc 120, drawing starts at
	// 120-13-5 = 102, from digits[dn-1] down to digits[0], followed by a mode-specific suffix
	// image.
	dn = bi.DivideNumber(bi.iPoint, digits);
	j = dn;
	stx =wc - dn * 9 / 2 - 5;
	k = stx;
	for (i=0;i<dn;i++)
	{
	    j--;
	    g.drawImage(imgUI[digits[j]],k,13,Graphics.BOTTOM | Graphics.LEFT);
	    k+=9;
	}
	
	if (bi.iMode == bi.MODE_NORMAL ||
	    bi.iMode == bi.MODE_HARD||
	    bi.iMode == bi.MODE_EASY)
   	    g.drawImage(imgUI[10],k+2,15,Graphics.BOTTOM | Graphics.LEFT);
	else
	{
	    g.drawImage(imgUI[15],k+2,15,Graphics.BOTTOM | Graphics.LEFT);
	}
	
	digits = null;
	g.drawImage(imgUI[11],2,h-44,Graphics.TOP | Graphics.LEFT);
	g.drawImage(bi.imgMark[7],w-48,h-16,Graphics.TOP | Graphics.LEFT);
	
	
	g.drawImage(bi.imgMark[1],w-220,h-16,Graphics.TOP | Graphics.LEFT);

	// White bars cover the empty part of the life gauge from the top, one 3-pixel step per missing
	// life: life 7 covers 3 slots.
	j = 0;
	i = 10-bi.iLife;
	k = h-44+11+2;
	g.setColor(0xffffff);
	for (j=0;j<i;j++)
	{
	    g.fillRect(2+iUiData[0][j],k,12,2);
	    k+=3;
	}
	
	g.drawImage(imgUI[12],w-22,h-44-4,Graphics.TOP | Graphics.LEFT);

	// Same masking for the power gauge, one 5-pixel step per missing point of pPower.
	i = 6-pPower;
	j = 0;
	k = h-44+11+1;
	for (j=0;j<i;j++)
	{
	    g.fillRect(w-22+iUiData[1][j],k,12,4);
	    k+=5;
	}
	
	// iGaugeFlash toggles every frame, so a full power gauge flashes cyan every other frame.
	if (iGaugeFlash == 0)
	    iGaugeFlash = 1;
	else
	if (iGaugeFlash == 1)
	    iGaugeFlash = 0;
	
	// A full gauge is redrawn in cyan on every other frame, so it flashes.
	if (pPower == 6 && iGaugeFlash == 0)
	{
	    k = h-44+11+1;
	    g.setColor(0x24ffff);
	    for (j=0;j<pPower;j++)
	    {
		g.fillRect(w-22+iUiData[1][j],k,12,4);
		k+=5;
	    }
	}
	
	// Progress marker for the story modes. It moves 0 to 104 pixels as nowAniScr falls: at half
	// the scroll length, i is 52.
	if (bi.iMode == bi.MODE_EASY || bi.iMode == bi.MODE_HARD || bi.iMode == bi.MODE_NORMAL)
	{
	    g.drawImage(imgUI[13],wc-60,h-3,Graphics.BOTTOM | Graphics.LEFT);
	    i=104-104*nowAniScr/(iTileHeightBg - bi.iLcdTileHeightCount);
	    g.drawImage(imgUI[14],wc-60+i,h-3,Graphics.BOTTOM | Graphics.LEFT);
	}
    }

    private void drawGameContinue( Graphics g_ )
    {
	// Yes/no prompt shown in P_CONTINUE; keyGame reads 1 and 2.
	bi.drawBox( g_, wc-60, hc - 60, 120, 120, false );
	g_.setColor(0xffffff);
	g_.drawString("要", wc, hc-40, Graphics.HCENTER|Graphics.TOP );
	g_.drawString("继续吗？", wc, hc-20, Graphics.HCENTER|Graphics.TOP );
	g_.drawString("1. 继续", wc, hc, Graphics.HCENTER|Graphics.TOP );
	g_.drawString("2. 返回", wc, hc+20, Graphics.HCENTER|Graphics.TOP );	
    }
    
    private void drawGameOver(Graphics g)
    {
	// Game-over frames indexed by delay: each row is (x, y, image) triples from the centre.
	// playGame stops after row 15, so the table must keep 16 rows.
	int iOverData[][] =
            {
		{0,10,3},
		{0,10,3},
		{0,10,3},
		{0,10,3},
		{0,-70,0, 0,-100,1},
		{0,-26,0, 0,-77,1},
		{0,-5,0, 0,-54,1},
		{0,-4,0, 0,14,1, 0,-9,2},
		{0,-4,0, 0,5,1, 0,-20,2},
		{0,-4,0, 0,16,1, 0,-10,2},
		{0,-4,0, 0,16,1, 0,-10,2},
		{0,-4,0, 0,16,1, 0,-10,2},
		{0,-4,0, 0,16,1, 0,-10,2},
		{0,-4,0, 0,16,1, 0,-10,2},
		{0,-4,0, 0,16,1, 0,-10,2},
		{0,-4,0, 0,16,1, 0,-10,2},
            };
        
	for (int i=0;i<iOverData[delay].length;i+=3)
        {
	    g.drawImage(imgOver[iOverData[delay][i+2]],wc+iOverData[delay][i],hc+iOverData[delay][i+1],Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
    
    

    /**
     * Reads the .ani file for map _nowmap. The header shorts are map type, width, height and
     * object image number. Scroll and jump maps keep only the centre columns of each row: width 14
     * on a 10-column screen skips 2, keeps 10 and skips 2. Swim maps read a second height and then
     * nine length-prefixed rows into iSwim. Any exception returns false.
     */
    private boolean loadAniMap(int _nowmap)
    {
	byte lbf[];
        InputStream is;
        DataSet ds;
        
	try
	{
	    System.gc();
	    
	    this.useAni = null;
	    is = this.getClass().getResourceAsStream("/data/"+_nowmap+".ani");
	    lbf = new byte[is.available()];
	    is.read(lbf);
	    is.close();
	    is = null;
            
	    ds = new DataSet(lbf);
	    ds.clear();
	
	    gStep = ds.readShort();
	    iTileWidthBg  = ds.readShort();
	    iTileHeightBg = ds.readShort();
            
	    iMapImageNum = ds.readShort();
	    
	    if (gStep != bi.MAP_SWIM)
	    {
		int iStopStartPosX = (iTileWidthBg - bi.iLcdTileWidthCount) / 2;
		int e = iStopStartPosX + bi.iLcdTileWidthCount;
		this.useAni = new short[iTileHeightBg][bi.iLcdTileWidthCount];

		for (int i=0;i<iTileHeightBg;i++)
		{
		    int j = 0;
		    for (j=0;j<iStopStartPosX;j++)
		    {
		        ds.readShort();
		    }
		                
		    int k = 0;
		    for (;j<e;j++)
		    {
			this.useAni[i][k] = ds.readShort();
			k++;
		    }
		    
		    for (;j<iTileWidthBg;j++)
		    {
			ds.readShort();	//dummy 
		    }
		}
	    }
	    else
	    {
		iTileHeightBg = ds.readShort();
		iSwim = new short[9][];
		
		for (int i=0;i<iSwim.length;i++)
		{
		    int _size = ds.readShort();
		    
		
		    iSwim[i] = new short[_size];
		    
		    for (int k=0;k<_size;k++)
		    {
			iSwim[i][k] = ds.readShort();
		    }
		}
	    }
	    
            
        }
        catch (Exception e)
	    {
		return false;
	    }
        lbf = null;
        ds = null;
	return true;
    }
    
    public void createPen(int _x,int _y,int _num,int _st)
    {
	// Bubble text tables, the same as in playGame, chosen here by mode when a penguin appears.
	byte italkNum[][][] = {
	    {{0,1,2,3,4},{5,7,9,11,13},{15,17,19,23},{3,8,11,13},
	{23,20,36,18},{5,7,8,10},{15,28,13,8},{25,19,3,20},
	{23,7,10,30},{15,24,18,10,23}},
	    {{0,1,2,3,4},{6,8,10,12,14},{16,18,20,24},{7,9,12,17},
	{24,19,37,8},{18,7,6,10},{24,27,14,10},{26,10,7,16},
	{24,8,19,29},{16,24,8,7,24}},
	};
	byte ieasytalkNum[][][] = {
	  {{35,1,2,3},{5,7,9,13},{15,17,19,23},{3,8,13},
	{23,20,18},{18,7},{15,28,8},{25,19,3,20},
	{23,7,30},{15,18,23}},  
	};
	
	// EASY mode plays with penguin 0 only.
	if (bi.iMode == bi.MODE_EASY)
	    if (_num == 1)return;
	    
	pX[_num] = _x;
	pY[_num] = _y;
	pSt[_num] = _st;
	pDir[_num] = _num;
	pMv[_num] = 0;
	pAct[_num] = 0;
	pBase[_num] = 0;
	pCount[_num] = 0;
	pEnPos[_num] = -1;
	pEnNum[_num] = -1;
	pTxtNum[_num] = -1;
	pTxtCount[_num] = 0;
	pNowCombo[_num] = 0;
	// Jump maps give the column in tiles; it is converted to a pixel x from the screen origin
	// bi.stx.
	if (gStep == bi.MAP_JUMP)
	    pX[_num] = bi.stx + pX[_num]*bi.TILE_SIZE_W;

	if (bi.iMode == bi.MODE_NORMAL ||
	    bi.iMode == bi.MODE_HARD)
	    setBubbleText(_num,italkNum[_num][bi.iStage][bi.iRound]);
	else
	if (bi.iMode == bi.MODE_EASY)
	{
	    setBubbleText(_num,ieasytalkNum[0][bi.iStage][bi.iRound]);
	}
	else
	if (bi.iMode == bi.MODE_SWIM)
	{
	    setBubbleText(_num,21+_num);
	}
	else
	if (bi.iMode == bi.MODE_LIMSCR)
	{
	    setBubbleText(_num,33+_num);
	}
    }
    
/**********************************************
 * createObj
 **********************************************/
    public void createObj(int _x,int _y,int _ani,int _st)
    {
	// Movement steps for moving stones of kinds 11 to 24 (row = kind - 11). move adds one entry
	// per frame times oMv and reverses direction at the end of a row.
	byte iJumpMoveData[][] =
	{
	    {0,0,1,3,6,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,6,3,1,0,0},
	    {0,0,1,3,6,7,7,7,7,7,7,7,7,7,7,7,7,7,7,6,3,1,0,0},
	    {0,0,1,3,6,7,7,7,7,7,7,7,7,7,7,7,7,6,3,1,0,0},
	    {0,0,2,4,6,9,9,9,9,9,9,9,9,9,9,9,6,3,1,0,0},
	    {0,0,1,3,6,9,9,9,9,9,9,9,9,9,9,6,3,1,0,0},
	    {0,0,2,4,6,9,9,9,9,9,9,9,9,7,6,4,2,0,0},
	    {0,2,4,7,7,7,7,7,7,4,2,0},
	    {0,2,4,7,7,7,7,7,7,4,2,0},
	    {0,2,6,9,9,9,9,6,2,0},
	    {0,2,6,9,9,9,9,6,2,0},
	    {0,2,3,5,5,5,5,5,5,3,2,0},
	    {0,2,3,5,5,5,5,5,5,3,2,0},
	    {0,2,4,7,7,7,7,4,2,0},
	    {0,2,4,7,7,7,7,4,2,0}
	   
	};
	
	// The first object in an empty list takes slot 0, the head, so initObj and initGame always
	// create a placeholder before any real object.
	if (gLast == -1) {
	    oPrev[0] = -1;
	    oNext[0] = -1;
	    oX[0] = _x;
	    oY[0] = _y;
	    oAni[0] = _ani;
	    oSt[0] = _st;
	    oAct[0] = 0;
	    ohX[0] = 0;
	    ohY[0] = 0;
	    oMv[0] = 0;
	    oMvNum[0] = 0;
	    gLast = 0;
	    oBase[0] = 0;

	} else {
	    int i = 0;
	    // oLnk of the tail holds the next free slot; -1 means all MAX_LINK slots are in use, and
	    // the object is dropped.
	    if(oLnk[gLast]  ==  -1){

		return;
	    } // end of if

	    i = oLnk[gLast] ;

	    oNext[gLast] = i;
	    oPrev[i] = gLast;
	    oX[i] = _x;
	    oY[i] = _y;
	    oAni[i] = _ani;
	    oSt[i] = _st;
	    oAct[i] = 0;
	    ohX[i] = 0;
	    ohY[i] = 0;
	    oBase[i] = 0;
	    oMvNum[i] = 0;
	    if  (gStep == bi.MAP_SCROLL)
	    {
	
	
		// HARD mode replaces kinds 1, 2, 4 and 5 with 20, 21, 22 and 19. EASY mode turns kinds 3,
		// 4 and 5 into kind 0.
		if ( bi.iMode == bi.MODE_HARD)
		{
		    if (oAni[i] == 1)
			oAni[i] = 20;
		    else
		    if (oAni[i] == 2)
			oAni[i] = 21;
		    else
		    if (oAni[i] == 4)
			oAni[i] = 22;
		    else
		    if (oAni[i] == 5)
			oAni[i] = 19;
		}
		else
		    if (bi.iMode == bi.MODE_EASY)
		    {
			if (oAni[i] == 3)
			    oAni[i] = 0;
			else
			    if (oAni[i] == 4)
				oAni[i] = 0;
			else
			    if (oAni[i] == 5)
				oAni[i] = 0;
		    }
		
		
		// During a bonus period after a god scene with godTxtNum above 0, new enemies appear
		// already transformed into items by setBonusTransform.
		if (godTxtNum > 0 && iBonusCount > 0)
		    setBonusTransform(i);
	    }
	    else
		if (gStep == bi.MAP_SWIM)
		{
		    // Kind 8 bobs vertically, turning at ohY. Kind 6 moves left from its start, kind 7
		    // starts at x 0 and moves right, and any other kind picks one of those two at random.
		    if ( oAni[i] == 8 )
		    {
			oMv[i] = 1;
			ohY[i] = hc + 54;
		    }
		    else
			if (oAni[i] == 6)
			{
			    oMv[i] = -1;
			}
		    else
			    if (oAni[i] == 7)
			    {
				oMv[i] = 1;
				oX[i] = 0;
			    }
		    else
		    {
			if (bi.getMRand(0,2) == 0)
			    oMv[i] = -1;
			else
			{
			    oMv[i] = 1;
			    oX[i] = 0;
			}
		    }
		}
	    else
		if (gStep == bi.MAP_JUMP)
		{
		    // Stones 7 and 8 start in state 2, 9 in state 0 with base 1, and 10 in state 1 with
		    // base 0.
		    oX[i] = bi.stx + oX[i]*bi.TILE_SIZE_W;
		
		    switch(oAni[i])
		    {
			case 7:
			case 8:
			    oSt[i] = 2;
			    oBase[i] = 2;
			    break;
			    
			case 9:
			    oSt[i] = 0;
			    oBase[i] = 1;
			    break;
			case 10:
			    oSt[i] = 1;
			    oBase[i] = 0;
			    break;
			case 11:case 12:case 13:case 14:case 15:case 16:
			    // Kinds 11 to 16 snap to a point on their path. Starting from wc-60, steps are
			    // added until the sum reaches the spawn x (or the row runs out), and the step
			    // index is kept in oMvNum so that motion continues from there.
			    int j = 0;
			    int x = oX[i];
			    int dx = wc-60;
			    dx += iJumpMoveData[oAni[i]-11][j];
			    // step along the movement path until reaching the spawn position
			    while (dx < x)
			    {
				j++;
				dx += iJumpMoveData[oAni[i]-11][j];
				if (j > iJumpMoveData[oAni[i]-11].length-2)break;
			    }
			    oX[i] = dx;
			    oMvNum[i] = j;
			    
			    oMv[i] = 1;
			    break;
			// Kinds 17 to 20 start moving right from the first step, and 21 to 24 start moving
			// left.
			case 17:case 18:case 19:case 20:
			    oMvNum[i] = 0;
			    oMv[i] = 1;
			    break;
			case 21:case 22:case 23:case 24:
			    oMvNum[i] = 0;
			    oMv[i] = -1;
			    break;
			default:
			    break;    
		    }
		}
	    
	    gLast = i;

	} // end of if else
    }

    public boolean bGo()
    {
	// True once life has run out.
	return (bi.iLife == 0);
    }
    
    /**
     * Unlinks object _on, returns its slot to the free chain and returns the object before it, from
     * which a walk by oPrev goes on. If no object exists it returns -1.
     */
    public int closeObj(int _on) 
    {
	if(gLast == -1){
	    return -1;
	}

	// Removing an item (kinds 0 to 5) finishes the capture armed by bItemEft. The penguin's effect
	// starts with this kind, except that kinds 3 to 5 become kind 1 when the penguin is already
	// invincible or the view is within 20 rows of the top.
	if (oAni[_on] < 6)
	    for (int i=0;i<2;i++)
	    {
		if (bItemEft[i])
		{
		    bItemEft[i] = false;
		    itemNum[i] = oAni[_on];
		    oItemStartCount[i] = 0;
		    if ((pSt[i] == PEN_SCR_UNBEATABLE || pSt[i] ==PEN_SCR_UNBEATABLE_START || pSt[i] == PEN_SCR_UNBEATABLE_END || nowAniScr < 20)&&
		    oAni[_on] > 2)
			itemNum[i] = 1;
		}
	    }
	// 현재 for문 돌고 있는 위치.
	int c = _on;
	// 이전 위치.
	int a = oPrev[c]            ;
	// 다음 위치.
	int b = oNext[c]            ;
	
	// Middle of the list: both neighbours are joined, and slot c is placed at the end of the free
	// chain at oLast.
	if(b != -1 &&                   a != -1){
	    oPrev[b]  = oPrev[c] ;
	    oNext[a]  = oNext[c] ;
	    oPrev[c]  = -1              ;
	    oNext[c]  = -1              ;
	} else if(b == -1){
	    oNext[a] = oNext[c]   ;
	    oPrev[c] = -1               ;
	    gLast = a               ;
	    return a ;
	} else {
	    return oPrev[c] ;
	}
	oLnk[oLast]   = oLnk[a];
	oLnk[a]       = oLnk[c]      ;
	oLnk[c]       = -1            ;
	oLast = c                     ;
	return a ;

    }
    
    private void closeAll()
    {
	// Walks from the tail to slot 1 and starts an explosion on every enemy and item kind. Each one
	// adds 1 to pCombo and, outside LIMSCR, 1 point.
	int i; 
	for (i=gLast;i>0;i=oPrev[i])
	{
	    switch(oAni[i])
	    {
		case 0: case 1: case 2: case 3: case 4: case 5:
		case 8: case 9: case 11: case 12: case 13: case 14:
		case 15: case 16: case 17: case 18: case 19: case 20:
		case 21: case 22:
		    
		    setAni(i,bi.OBJ_SBOOM1,bi.OBJ_SBOOM1);
		    pCombo++;
		    if (bi.iMode != bi.MODE_LIMSCR)
			setPoint(1);
		    break;
		default:
		    break;
	    }
	}
    }
    
    private void changeAniAll()
    {
	// Puts every kind from 8 to 22 except 10 into the OBJ_CHANGE_ITEM animation. The god scene
	// calls this five mPos steps before changeAll transforms them.
	int i;
	for (i=gLast;i>0;i=oPrev[i] )
	{
	    if (oAni[i] > 7 && oAni[i] < 23 && 
		oAni[i] !=10)
	    {
		oSt[i] = bi.OBJ_CHANGE_ITEM;
		oAct[i] = 0;
		oBase[i] = bi.OBJ_CHANGE_ITEM;
	    }
	}
    }
    
    private void changeAll()
    {
	int i;
	// Applies setBonusTransform to every object in the list.
	for (i=gLast;i>0;i=oPrev[i] )
	{
	    setBonusTransform( i);
	}
    }
    
/* ******************************************** */
    public int getGameStep()
    {
	return gStep;
    }
    
    public void setAni( int _num, int _ani, int _base)
    {
	// Restarts the animation at its first frame. _base is the state that drawObj switches to when
	// this animation ends.
	oSt   [_num] = _ani ;
	oAct  [_num] = 0    ;
	oBase   [_num] = _base ;
    }
/* ************************************************ */
    
    private void setItemEffect(int ani,int pen)
    {
	// Only items (kind below 6) arm a capture. If an earlier item effect of this penguin is still
	// running, its result is applied at once so that it is not lost.
	if (ani < 6)
	{
	    if (oItemStartCount[pen] > -1)
		setItemResult(itemNum[pen],pen);
	    bItemEft[pen] = true;
	}
    }
    
    /**
     * Flips iAttackNum between 0 and 1, so successive hits alternate between the ATTACK1 and
     * ATTACK2 animations.
     */
    private int setAttackDir()
    {
	if (iAttackNum == 0)
	    iAttackNum = 1;
	else
	if (iAttackNum == 1)
	    iAttackNum = 0;
	
	return iAttackNum;
    }
    
    /**
     * Refused while either penguin is invincible, in a combo, frozen or flying. With a full gauge
     * (6) it starts the combo timeline, plays the combo animation on the penguins present, adds 10
     * points and empties the gauge.
     */
    public void specialCombo()
    {
	switch(pSt[0])
	{
	    case PEN_SCR_UNBEATABLE:case PEN_SCR_UNBEATABLE_START:
	    case PEN_SCR_COMBO:case PEN_SCR_COMBO_START:
	    case PEN_SCR_NO:case PEN_SCR_FLY:case PEN_SCR_COMBO_END:
		return;
	    default : break;
	}
	switch(pSt[1])
	{
	    case PEN_SCR_UNBEATABLE:case PEN_SCR_UNBEATABLE_START:
	    case PEN_SCR_COMBO:case PEN_SCR_COMBO_START:
	    case PEN_SCR_NO:case PEN_SCR_FLY:case PEN_SCR_COMBO_END:
		return;
	    default : break;
	}
	
	if (pPower > 5)
	{
	    icomboCount = 0;
	    if (pSt[0] != PEN_NONE)
		setPengAni(0,PEN_SCR_COMBO_START,PEN_SCR_COMBO,0);
	    if (pSt[1] != PEN_NONE)
		setPengAni(1,PEN_SCR_COMBO_START,PEN_SCR_COMBO,0);
	    bi.soundPlay(bi.iSndType,bi.SND_BIG_HAMMER,false);
	    setPoint(10);
	    pPower = 0;
	}
    }

    /**************************************
     * setPengAni
     **************************************/
    private void setPengAni(int _num, int _ani, int _next,int _act ) 
    {
	// Ignores absent penguins, so callers can always address both.
	if (pSt[_num] != PEN_NONE)
	{
	    pSt   [_num] = _ani ;
	    pAct  [_num] = _act  ;
	    pBase   [_num] = _next ;
	}
    }
    
    /**
     * pCount counts down in drawPenguin, and reaching 1 ends the timed state; 40 frames is the
     * usual item length.
     */
    public void setCount(int _num, int _count)
    {
	pCount[_num] = _count;
    }
    
    /**
     * State 0 also matches a scroll jump whose frame offset is past 14, that is, from the fourth
     * 7-byte frame on.
     */
    public boolean bCompareState_(int _num, int _st)
    {
	if (_st == 0 && pSt[_num] == PEN_SCR_JUMP &&
	    pAct[_num] > 14)
	{
	    return true;
	}
	if (_st == pSt[_num])
	{
	    return true;
	}
	return false;
    }
/* **************************************** */

    private void setCombo(boolean bcom,int pen)
    {
	// A hit raises the shared combo and shows a 4-frame popup. Every fifth combo adds a point (not
	// in LIMSCR) and a power step, capped at 6. In NORMAL mode each multiple of 50 starts the god
	// scene, with godTxtNum capped at 5: a combo of 150 gives scene 2.
	if (bcom)
	{
	    pCombo++;
	    pNowCombo[pen] = pCombo;
	    iCombo[pen] = 4;
	    if (pCombo % 5 ==0)
	    {
		if (bi.iMode != bi.MODE_LIMSCR)
		    setPoint(1);
		
		if (pPower > 5)
		    pPower = 6;
		else
		    pPower++;
		
		if (pCombo % 10 == 0)
		{
		    if (bi.iMode == bi.MODE_NORMAL)
		    {
			if (pCombo % 50 == 0)
			{
			    pstep = P_GOD;
			    godTxtNum = (pCombo / 50) - 1;
			    if (godTxtNum > 5)godTxtNum = 5;
			    
			    setPengAni(0,PEN_SCR_GOD,PEN_SCR_GOD,0);
			    setPengAni(1,PEN_SCR_GOD,PEN_SCR_GOD,0);
			    loadImage(LOAD_GOD);
			    mPos = 0;
			    bi.soundPlay(bi.iSndType,bi.SND_GOD,true);
			}
		    }
		}
	    }
	} 
	else 
	{
	    // A miss records the best combo (which is the score in LIMSCR) and resets the chain.
	    if (bi.iMaxCombo < pCombo)
		bi.iMaxCombo = pCombo;
	    
	    if (bi.iMode == bi.MODE_LIMSCR)
		bi.iPoint = bi.iMaxCombo;
	    
	    pCombo = 0;
	    iCombo[pen] = 0;
	}
    }
    
    /**
     * Swap item: the penguins exchange positions, and bSwapped tracks the swapped state for the
     * swap back.
     */
    public void setChangePos()
    {
	// Exchanges both coordinates of the two penguins; calling it twice restores them.
	int tmp = pX[0];
	pX[0] = pX[1];
	pX[1] = tmp;
	
	tmp = pY[0];
	pY[0] = pY[1];
	pY[1] = tmp;
	bSwapped = !bSwapped;
    }
    

/* ***************************************************** */
    private void setTransform(int _num,int _ani)
    {
	// Turns the object into another kind and restarts it from state 0 with no offsets.
	oAni[_num] = _ani;
	oSt[_num] = 0;
	oAct[_num] = 0;
	ohX[_num] = 0;
	ohY[_num] = 0;
	oBase[_num] = 0;
    }
    
/* *************************************** */
    public void loadPenImage()
    {
	// Image count and file name depend on the map type: 71 images for scroll, 31 for jump and
	// swim. Exceptions are caught and ignored.
	System.gc();
	try
	{
	    this.imgPen =null;
	    int max = 0;
            	    if( gStep == bi.MAP_SCROLL )
		    {
			max = 71;
			this.imgPen =new Image[max];
			bi.load_Image( this.imgPen, "pen1", 0, max );
			}
            	    else if( gStep == bi.MAP_JUMP )
		    {
			max = 31;
			this.imgPen =new Image[max];
			bi.load_Image( this.imgPen, "pen2", 0, max );
			}
				else if( gStep == bi.MAP_SWIM )
		    {
			max = 31;
			this.imgPen =new Image[max];
			bi.load_Image( this.imgPen, "pen3", 0, max );
			}		
	    System.gc();
	}

	catch (Exception e)
	{
	}
    }
    
    /**
     * Bonus transformation into items: kinds 8 and 9 become 2, kinds 11 to 13 become 1, and kinds
     * 15 to 22 become 0. Kinds 10 and 14 are left unchanged.
     */
    private void setBonusTransform(int i)
    {
	
	if (oAni[i] > 7 && oAni[i] < 10)
	    setTransform(i,2);
	else
	if (oAni[i] > 10 && oAni[i] < 14)
	    setTransform(i,1);
	else
	if (oAni[i] > 14 && oAni[i] < 23)
	    setTransform(i,0);
    }
    
/* ********************************************* */
    
    private boolean setSwimEnemyState(int _pen,int _num)
    {
	  // Called when an object is within 14 pixels horizontally of a swimming penguin. A hit needs
	  // the penguin between 1 and 19 pixels above the object's y, except for kind 8, which hits
	  // when its y is less than the penguin's y plus 12. Items 0 and 5 are collected (5 also
	  // grants 30 frames of flight), kinds 6 and 7 cost a life, and kind 8 also knocks the penguin
	  // upward.
	  switch(oAni[_num])
	    {
		case 0:
		    if (pY[_pen] < oY[_num]
		    && pY[_pen] > oY[_num]-20)
		    {
			if (pSt[_pen] == PEN_SWIM_SWIM)
			{
			    setAni(_num,bi.OBJ_SBOOM2_,bi.OBJ_SBOOM2_);
			    
			    bItemEft[_pen] = true;
			    closeObj(_num);
			    
			    
			    break;
			}
		    }
		    break;
		case 5:
		    if (pY[_pen] < oY[_num]
		    && pY[_pen] > oY[_num]-20)
		    {
			if (pSt[_pen] == PEN_SWIM_SWIM)
			{
			    setAni(_num,bi.OBJ_SBOOM2_,bi.OBJ_SBOOM2_);
			    
			    bItemEft[_pen] = true;
			    closeObj(_num);
			    
			    
			    setCount(_pen,30);
			    setPengAni(_pen,PEN_SWIM_FLY,PEN_SWIM_FLY,0);
			    break;
			}
		    }
		    break;
		
		case 6:
		case 7:
		    if (pY[_pen] < oY[_num]
		    && pY[_pen] > oY[_num]-20)
		    {
			if (pSt[_pen] == PEN_SWIM_SWIM)
			{
			    setPengAni(_pen,PEN_SWIM_BOOM,PEN_SWIM_SWIM,0);
			    setLife(-1);
			    break;
			}
		    }
		    break;
		case 8:
		    if (oY[_num] < pY[_pen] + 12)
		    {
			if (pSt[_pen] == PEN_SWIM_SWIM)
			{
			    setPengAni(_pen,PEN_SWIM_SWIMBOOM,PEN_SWIM_SWIM,0);
			    setSwimPosY(_pen);
			    setLife(-1);
			    break;
			}
		    }
		default: break;
	    }    
	    return true;
    }
    
    /**
     * The first raise after sinking adds an extra 7 pixels. The step then shrinks toward the top:
     * a penguin at hc+30 rises 9, one at hc-80 rises 3, and at or above hc-90 it does not rise at
     * all.
     */
    public void setSwimPosY(int _num)
    {
	if (!bswimPos[_num])
	{
	    pY[_num] -= 7;
	    bswimPos[_num] = true;
	}
	
	if (pY[_num] >= hc - 90)
	if (pY[_num]  < hc - 75)
	    pY[_num] -= 3;
	else
	if (pY[_num]  < hc - 63)
	    pY[_num] -= 4;
	else
	if (pY[_num]  < hc - 9)
	    pY[_num] -= 6;
	else
	if (pY[_num]  < hc + 27)
	    pY[_num] -= 7;
	else
	    pY[_num] -= 9;
    }
    
    /**
     * The same climb as setSwimPosY with smaller steps (1 to 5 pixels).
     */
    public void setDoubleSwimPosY(int _num)
    {
	if (!bswimPos[_num])
	{
	    pY[_num] -= 7;
	    bswimPos[_num] = true;
	}
	
	if (pY[_num] >= hc - 90)
	if (pY[_num]  < hc - 75)
	    pY[_num] -= 1;
	else
	if (pY[_num]  < hc - 53)
	    pY[_num] -= 3;
	else
	if (pY[_num]  < hc - 9)
	    pY[_num] -= 3;
	else
	if (pY[_num]  < hc + 27)
	    pY[_num] -= 5;
	else
	    pY[_num] -= 5;
    }
    
    /**
     * Ignored while the penguin is busy. Otherwise the objects from 1 to 4 rows ahead and within
     * one column decide the move: attackable kinds give a long wind-up at 3 rows, a short wind-up
     * at 2 and an immediate swing at 1 or 4; switch kinds take their direction from oSt; kinds 8,
     * 9, 21 and 22 trigger a jump. If nothing returns, the penguin jumps.
     */
    public void nextAction(int _pen)
    {
	switch(pSt[_pen])
	{
	    case PEN_SCR_JUMP:case PEN_SCR_NO:
	    case PEN_SCR_COMBO:case PEN_SCR_LSTART_ATTACK1:
	    case PEN_SCR_LSTART_ATTACK2: case PEN_SCR_START_ATTACK1:
	    case PEN_SCR_START_ATTACK2:case PEN_SCR_ATTACK1:
	    case PEN_SCR_ATTACK2:
	    case PEN_NONE: 
	    case PEN_SCR_UNBEATABLE_START:
	    case PEN_SCR_UNBEATABLE:
	    case PEN_SCR_BOOM:
	    case PEN_SCR_COMBO_START:case PEN_SCR_COMBO_END:
	    case PEN_SCR_FLY:
	    case PEN_SCR_GOD:
	    case PEN_SCR_JUMP_END:
	    case PEN_SCR_UNKILL:
   
		return; 
	    
	    default:break;
	}
	int i = 0;
    
	for (i=gLast;i>0 ;i=oPrev[i] )
	{
	    if (pY[_pen] > oY[i] &&
	    pY[_pen] < oY[i] + 5)
	    {
		switch(oAni[i])
		{
		    case 0: case 1: case 2: case 3: case 4: case 5:
			if (pX[_pen] > oX[i] - 2 &&
			pX[_pen] < oX[i] + 2)
			{
			    if (pY[_pen] == oY[i] + 3)
			    {
				setPengAni( _pen,
				    PEN_SCR_LSTART_ATTACK1+iAttackNum,
				    PEN_SCR_ATTACK1+iAttackNum,0);
				bi.soundPlay(bi.iSndType,bi.SND_ITEM_ETC,false);
				setAttackDir();
				return;
			    }
			    else
				if (pY[_pen] == oY[i] + 2)
				{
				    setPengAni( _pen,
					PEN_SCR_START_ATTACK1+iAttackNum,
					PEN_SCR_ATTACK1+iAttackNum,0);
				bi.soundPlay(bi.iSndType,bi.SND_ITEM_ETC,false);
				    setAttackDir();
				return;
				    
				}
				else
				    if (pY[_pen] == oY[i] + 1)
				    {
					setPengAni( _pen,
					    PEN_SCR_ATTACK1+iAttackNum,
					    PEN_SCR_WALK,0);
				bi.soundPlay(bi.iSndType,bi.SND_ITEM_ETC,false);
					setAttackDir();
					return;
				    }
				    else
				if (pY[_pen] == oY[i] + 4)
				{
				    setPengAni( _pen,
					PEN_SCR_ATTACK1+iAttackNum,
					PEN_SCR_WALK,0);
				bi.soundPlay(bi.iSndType,bi.SND_ITEM_ETC,false);
				    setAttackDir();
				}
			}
			break;
	
		    case 7: case 23: case 27:
			if (pX[_pen] > oX[i] - 2 &&
			pX[_pen] < oX[i] + 2)
			{
			    if (pY[_pen] == oY[i] + 3)
			    {
				// The switch's current state oSt picks ATTACK1 or ATTACK2; kinds 24 to 26 subtract
				// it instead.
				setPengAni( _pen,
				    PEN_SCR_LSTART_ATTACK1+oSt[i],
				    PEN_SCR_ATTACK1,0);
				bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
				return;
			    }
			    else
				if (pY[_pen] == oY[i] + 2)
				{
				    setPengAni( _pen,
					PEN_SCR_START_ATTACK1+oSt[i],
					PEN_SCR_ATTACK1,0);
				bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
				    return;
				}
				else
				    if (pY[_pen] == oY[i] + 1)
				    {
					setPengAni( _pen,
					    PEN_SCR_ATTACK1+oSt[i],
					    PEN_SCR_WALK,0);
				bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
					return;
				    }
			}
			break;
		    case 24: case 25: case 26:
			    if (pX[_pen] > oX[i] - 2 &&
			    pX[_pen] < oX[i] + 2)
			    {
				if (pY[_pen] == oY[i] + 3)
				{
				    setPengAni( _pen,
					PEN_SCR_LSTART_ATTACK2-oSt[i],
					PEN_SCR_ATTACK2,0);
				bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
				    return;
				}
				else
				    if (pY[_pen] == oY[i] + 2)
				    {
					setPengAni( _pen,
					    PEN_SCR_START_ATTACK2-oSt[i],
					    PEN_SCR_ATTACK2,0);
				bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
					return;
				    }
				    else
					if (pY[_pen] == oY[i] + 1)
					{
					    setPengAni( _pen,
						PEN_SCR_ATTACK2-oSt[i],
						PEN_SCR_WALK,0);
				bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
					    return;
					}
			    }
			    break;
		    case 8: case 9: case 21: case 22:
			if (pX[_pen] > oX[i] - 2 &&
			pX[_pen] < oX[i] + 2)
			{
			    setPengAni( _pen,
				PEN_SCR_JUMP,
				PEN_SCR_WALK,0);
			bi.soundPlay(bi.iSndType,bi.SND_JUMP_PICO,false);
			    return;
			}
			break;
		    case 11: case 12: case 13: case 14: case 15: case 16:
		    case 17: case 18: case 19: case 20:
			if (pX[_pen] > oX[i] - 2 &&
			pX[_pen] < oX[i] + 2)
			{
			    if (pY[_pen] == oY[i] + 3)
			    {
				setPengAni( _pen,
				    PEN_SCR_LSTART_ATTACK1+iAttackNum,
				    PEN_SCR_ATTACK1+iAttackNum,0);
				bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
				setAttackDir();
				return;
			    }
			    else
				if (pY[_pen] == oY[i] + 2)
				{
				    setPengAni( _pen,
					PEN_SCR_START_ATTACK1+iAttackNum,
					PEN_SCR_ATTACK1+iAttackNum,0);
					bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
				    setAttackDir();
				    return;
				    
				}
				else
				    if (pY[_pen] == oY[i] + 1)
				    {
					setPengAni( _pen,
					    PEN_SCR_ATTACK1+iAttackNum,
					    PEN_SCR_WALK,0);
					bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
					setAttackDir();
					return;
				    }
				    else
				if (pY[_pen] == oY[i] + 4)
				{
				    setPengAni( _pen,
					PEN_SCR_ATTACK1+iAttackNum,
					PEN_SCR_WALK,0);
				    bi.soundPlay(bi.iSndType,bi.SND_HAMMER_PICO,false);
				    setAttackDir();
				}
			}
			
		     default: break;
		}
	    }
	}    
	setPengAni( _pen,
	    PEN_SCR_JUMP,
	    PEN_SCR_WALK,0);
				    bi.soundPlay(bi.iSndType,bi.SND_JUMP_PICO,false);
    }
    
    
    
    /**
     * Resolves contact when a penguin shares a row with object num. Items explode when struck.
     * Path arrows and switches redirect the penguin for 7 frames. Kind 8 must be jumped and kind 9
     * must be walked under. Kind 10 clears the round. Kinds 11 to 22 hurt a walking penguin but
     * give a combo hit to an attacking, flying or invincible one.
     */
    private void scrEnemyAction(int pen,int num)
    {
	if (pSt[pen] == PEN_NONE ||
	    pSt[pen] == PEN_SCR_NO)return;
	switch(oAni[num])
	{
	    case 0: case 1: case 2: case 3: case 4: case 5:
		if (
		pX[pen] == oX[num]
		&& oSt[num] == bi.OBJ_STAND)
		{
		    if (pSt[pen] == PEN_SCR_UNBEATABLE ||
			pSt[pen] == PEN_SCR_ATTACK1)
		    {
			setAni(num,bi.OBJ_SBOOM1,bi.OBJ_SBOOM1);
			setItemEffect(oAni[num],pen);
		    }
		    else
			if (pSt[pen] == PEN_SCR_ATTACK2)
		    {
			setAni(num,bi.OBJ_SBOOM2_,bi.OBJ_SBOOM2_);
			setItemEffect(oAni[num],pen);
		    }
		}
		break;
	    case 6:
		if (pX[pen] == oX[num])
		{
		    if (pen == 0)
		    {
			pDir[pen] = 1;
			// Kind 6 turns each penguin toward the other's default side: pen 0 goes to direction 1
			// and pen 1 to direction 0.
			iswitch[pen] = 7;
		    }
		    else if (pen == 1)
		    {
			pDir[pen] = 0;
			iswitch[pen] = 7;
		    }
		}
		break;
	    case 7: case 23: case 27:
		if (pX[pen] == oX[num])
		{
		    if (pSt[pen] == PEN_SCR_ATTACK1)
		    {
			setAni(num,1,1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_ATTACK2)
		    {
			setAni(num,0,0);
		    }
		    // After the strike flips the switch, the penguin follows its new state: state 0 gives
		    // direction 1 and state 1 gives direction 0.
		    pDir[pen] = (oSt[num]+1)%2;
		    iswitch[pen] = 7;
		}
		break;
	    case 8:
		if (pX[pen] > oX[num] - 2 &&
		pX[pen] < oX[num] + 2 &&
		oSt[num] == bi.OBJ_WALK)
		{
		    if (pSt[pen] == PEN_SCR_WALK ||
			pSt[pen] == PEN_SCR_JUMP_END)
		    {
			setPengAni(pen,PEN_SCR_BOOM,PEN_SCR_UNBEATABLE_WALK,0);
			bi.soundPlay(bi.iSndType,bi.SND_BOOM_PICO,false);
			setCombo(false,pen);
			setLife(-1);
			
			
		    }
		    else
			if (pSt[pen] == PEN_SCR_JUMP ||
			pSt[pen] == PEN_SCR_FLY)
		    {
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_UNBEATABLE_START ||
			pSt[pen] == PEN_SCR_UNBEATABLE)
		    {
			setAni(num,bi.OBJ_SBOOM1,bi.OBJ_SBOOM1);
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
				    
		    
		}
		break;
	    case 9:
		if (pX[pen] > oX[num] - 2 &&
		pX[pen] < oX[num] + 2 &&
		    oSt[num] == bi.OBJ_WALK)
		{
		    if (pSt[pen] == PEN_SCR_JUMP)
		    {
			setPengAni(pen,PEN_SCR_HEIGHT_BOOM,PEN_SCR_WALK,0);
			bi.soundPlay(bi.iSndType,bi.SND_BOOM_PICO,false);
			setCombo(false,pen);
			setLife(-1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_WALK ||
			pSt[pen] == PEN_SCR_FLY ||
			pSt[pen] == PEN_SCR_JUMP_END)
		    {
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_UNBEATABLE_START ||
			pSt[pen] == PEN_SCR_UNBEATABLE)
		    {
			setAni(num,bi.OBJ_SBOOM1,bi.OBJ_SBOOM1);
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
		    
		}
		break;
	    case 10:
		if (pstep != P_CLEAR)
		{
		    setNextPlayStep(P_CLEAR,9);
		    loadImage(LOAD_CLEAR);
		}
		break;
	    case 11: case 12: case 13: case 14: case 15: case 16:
	    case 17: case 18: case 19: case 20:
		if (pX[pen] == oX[num] &&
		    (oSt[num] == bi.OBJ_STAND ||
		    oSt[num] == bi.OBJ_WALK ||
		    oSt[num] == bi.OBJ_WALK_SPE))
		{
		    if (pSt[pen] == PEN_SCR_WALK ||
			pSt[pen] == PEN_SCR_JUMP_END)
		    {
			setPengAni(pen,
			PEN_SCR_BOOM,
			PEN_SCR_UNBEATABLE_WALK,
			0);
			bi.soundPlay(bi.iSndType,bi.SND_BOOM_PICO,false);
			setCombo(false,pen);
			setLife(-1);
			
			// Kinds 17 and 18 take a second life, and kinds 15 and 16 drain one step of power, not
			// going below 0.
			if (oAni[num] == 17 || oAni[num] == 18)
			{
			    setLife(-1);
			}
			else
			    if (oAni[num] == 15 || oAni[num] == 16)
			{
			    pPower--;
			    if (pPower < 0)
				pPower = 0;
			}
		    }
		    else
			if (pSt[pen] == PEN_SCR_FLY)
		    {
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_ATTACK1)
		    {
			setAni(num,bi.OBJ_SBOOM1,bi.OBJ_SBOOM1);
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_UNBEATABLE_START ||
			pSt[pen] == PEN_SCR_UNBEATABLE)
		    {
			setAni(num,bi.OBJ_SBOOM1,bi.OBJ_SBOOM1);
			bi.soundPlay(bi.iSndType,bi.SND_ENEMY_DIE,false);
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_ATTACK2)
		    {
			setAni(num,bi.OBJ_SBOOM2_,bi.OBJ_SBOOM2_);
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
		    
		}
		break;
	    case 21: case 22:
		if (pX[pen] == oX[num] &&
		    oSt[num] == bi.OBJ_STAND)
		{
		    if (pSt[pen] == PEN_SCR_WALK ||
			pSt[pen] == PEN_SCR_JUMP_END)
		    {
			setPengAni(pen,PEN_SCR_BOOM,PEN_SCR_UNBEATABLE_WALK,0);
			bi.soundPlay(bi.iSndType,bi.SND_BOOM_PICO,false);
			setCombo(false,pen);
			setLife(-1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_JUMP ||
			pSt[pen] == PEN_SCR_FLY)
		    {
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_UNBEATABLE_START ||
			pSt[pen] == PEN_SCR_UNBEATABLE)
		    {
			setAni(num,bi.OBJ_SBOOM1,bi.OBJ_SBOOM1);
			bi.soundPlay(bi.iSndType,bi.SND_ENEMY_DIE,false);
			setCombo(true,pen);
			if (bi.iMode != bi.MODE_LIMSCR)
			    setPoint(1);
		    }
		    
		    
		}
		break;
	    case 24: case 25: case 26:
		if (pX[pen] == oX[num])
		{
		    if (pSt[pen] == PEN_SCR_ATTACK2)
		    {
			setAni(num,1,1);
		    }
		    else
			if (pSt[pen] == PEN_SCR_ATTACK1)
		    {
			setAni(num,0,0);
		    }
		    // These switches send the penguin in the direction equal to their new state.
		    pDir[pen] = oSt[num];
		    iswitch[pen] = 7;
		}
		break;
	    case 28:
		if (pX[pen] == oX[num])
		{
		    pDir[pen] = 0;
		    iswitch[pen] = 7;
		}
		break;
	    case 29:
		if (pX[pen] == oX[num])
		{
		    pDir[pen] = 1;
		    iswitch[pen] = 7;
		}
		break;
	    default: break;
	}
    }
    
    /**
     * When a penguin is 7 rows behind, standing enemies start walking; kinds 8, 9 and 13 use the
     * special walk start first.
     */
    public void changeScrEnemyAction7(int num)
    {
	switch(oAni[num])
	{
	    case 8:case 9:case 13:
		if (oSt[num] == bi.OBJ_STAND)
		    setAni(num,bi.OBJ_WALK_SPE,bi.OBJ_WALK);
		break;
	    case 11: case 12: case 14: case 15: case 16: case 17:
	    case 18: case 19: case 20:
		if (oSt[num] == bi.OBJ_STAND)
		    setAni(num,bi.OBJ_WALK,bi.OBJ_WALK);
		break;
	    default: break;
	}
    }
    
    /**
     * At 5 rows, the goal (kind 10) shortens a timed penguin state to end on the next frame, and
     * the listed enemies stop to stand unless they are already exploding.
     */
    public void changeScrEnemyAction5(int pen,int num)
    {
	switch(oAni[num])
	{
	    case 10:
		if (pCount[pen] > 1)
		    pCount[pen] = 1;
		break;
	    case 11: case 12: case 14: case 15: case 16: case 17:
	    case 18: case 19:
		if (oSt[num] != bi.OBJ_SBOOM1 && 
		    oSt[num] != bi.OBJ_SBOOM2_)
		setAni(num,bi.OBJ_STAND,bi.OBJ_STAND);
		break;
	    default: break;
	}
    }
    
/* ***************************************************** */    
    public void move(int _nowscr)
    {
	// iJumpMoveData must stay identical to the table in createObj, because createObj fixes the
	// starting step that this table then continues.
	int i,j,n;
	byte iJumpMoveData[][] =
	{
	    {0,0,1,3,6,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,6,3,1,0,0},
	    {0,0,1,3,6,7,7,7,7,7,7,7,7,7,7,7,7,7,7,6,3,1,0,0},
	    {0,0,1,3,6,7,7,7,7,7,7,7,7,7,7,7,7,6,3,1,0,0},
	    {0,0,2,4,6,9,9,9,9,9,9,9,9,9,9,9,6,3,1,0,0},
	    {0,0,1,3,6,9,9,9,9,9,9,9,9,9,9,6,3,1,0,0},
	    {0,0,2,4,6,9,9,9,9,9,9,9,9,7,6,4,2,0,0},
	    {0,2,4,7,7,7,7,7,7,4,2,0},
	    {0,2,4,7,7,7,7,7,7,4,2,0},
	    {0,2,6,9,9,9,9,6,2,0},
	    {0,2,6,9,9,9,9,6,2,0},
	    {0,2,3,5,5,5,5,5,5,3,2,0},
	    {0,2,3,5,5,5,5,5,5,3,2,0},
	    {0,2,4,7,7,7,7,4,2,0},
	    {0,2,4,7,7,7,7,4,2,0},
	   
	};
	if (gStep == bi.MAP_SCROLL)
	{
	    // Each scroll frame moves both penguins one row forward along pMap. During a bonus period,
	    // scene 0 keeps the gauge full.
	    setNextPos(0);
	    setNextPos(1);
	    if (iBonusCount > 0)
	    {
		iBonusCount--;
		if (godTxtNum == 0)
		    pPower = 6;
	    }
	    
	    // Objects move by the dx and dy of their current frame. They are then checked against both
	    // penguins by row distance: 7 rows behind wakes them, 5 rows behind stops them, and the
	    // same row resolves contact.
	    for (i=oNext[0];i>0;i=oNext[i])
	    {
		oY[i] += iObj[oAni[i]][oSt[i]][oAct[i]+3];
		oX[i] += iObj[oAni[i]][oSt[i]][oAct[i]+2];
		
		if (pY[0] == (oY[i]+7) ||
		    pY[1] == (oY[i]+7))
		{
		    changeScrEnemyAction7(i);
		}
		else
		    if (pY[0] == (oY[i]+5) ||
		    pY[1] ==     (oY[i]+5))
		{
		    changeScrEnemyAction5(pY[0] == (oY[i]+5) ? 0 : 1,i);
		}
		if (pY[0] == oY[i])
		    scrEnemyAction(0,i);
		if (pY[1] == oY[i])
		    scrEnemyAction(1,i);
	    }
	    
	    // LIMSCR scores 1 point every 10 frames.
	    if (bi.iMode == bi.MODE_LIMSCR)
	    {
		load++;
		if (load > 9)
		{
		    load = 0;
		    setPoint(1);
		}
	    }
		
	}
	else
	if (gStep == bi.MAP_SWIM)
	{
	    for (i=0;i<2;i++)
	    {
		// Flying penguins are held at hc-18. Any other present penguin sinks 7 pixels unless delay
		// is above 1, and its raise bonus is re-armed. Only pen 0 rewrites delay.
		if (pSt[i] == PEN_SWIM_FLY)
		{
		    pY[i] = hc-18;
		}
		else
		if (pSt[i] != PEN_NONE)
	    
		    if (delay > 1)
		    {
			if (i == 0)
			    delay = 0;
		    }
		    else
		    {
			if (i == 0)
			{
			    delay = 1;
			}
			pY[i] += 7;
			bswimPos[i] = false;
		    }
	    }
	    // n is taken first, since a swim item that is collected is unlinked at once.
	    for (i=oNext[0];i>0;i=n)
	    {
		n = oNext[i];
		if (oAni[i] != 8)
		{
		    // Every lane object moves horizontally at the shared speed iSwim[0][4] in its own
		    // direction.
		    oX[i] += (iSwim[0][4] * oMv[i]);
		    for (j=0;j<2;j++)
		    {
			if (
			oX[i] > (pX[j] - 14)&&
			oX[i] < (pX[j] + 14))
			{
			    if (!setSwimEnemyState(j,i))break;
			}
		    }
		    
		}
		else
		    {
			// Kind 8 bobs 2 pixels per frame. When it passes its turning point, it takes a new
			// random point from the iSwim[8] range and reverses.
			if ((oY[i] * oMv[i]) > (ohY[i]*oMv[i]))
			{
			    ohY[i] =  hc + bi.getMRand(iSwim[8][0],iSwim[8][1]);
			    oMv[i] *= -1;
			}
			oY[i] += (oMv[i] * 2);
			
			for (j=0;j<2;j++)
			{
			    if (
			    oX[i] > (pX[j] - 14)&&
			    oX[i] < (pX[j] + 14))
			    {
				setSwimEnemyState(j,i);
			    }
			}
			
		    }
			
				
	    }
	    // Swim mode spawns new lane objects by scroll row and scores 1 point every 10 frames.
	    createSwimEnemy(_nowscr);
	    load++;
	    if (load > 9)
	    {
		load = 0;
		setPoint(1);
	    }
		
	}
	else
	if (gStep == bi.MAP_JUMP)
	{
	    // Moving stones (kinds 11 to 24) walk their step table and reverse at the end; stones of
	    // kind 10 and below and the finish stone 25 stay still.
	    for (i=oNext[0];i>0;i=oNext[i])
	    {
		if (oAni[i] <= 10 || oAni[i] == 25)continue;
		oX[i] += iJumpMoveData[oAni[i]-11][oMvNum[i]] * oMv[i];
		oMvNum[i]++;
		if (oMvNum[i] > iJumpMoveData[oAni[i]-11].length-1)
		{
		    oMvNum[i] = 0;
		    if (oMv[i] == 1)
			oMv[i]  = -1;
		    else
		    if (oMv[i] == -1)
			oMv[i] = 1;
		}
	    }
	    
	    // A penguin on a stone rides it at 15 pixels per standing position. On stones 7 to 10 it
	    // also bobs by the frame's y offset plus 21, and state 1 of such a stone throws it off.
	    for (i=0;i<2;i++)
	    {
		pMv[i] = 0;
		switch(pSt[i])
	    	{
		    case PEN_JUMP_WALK:
			if (pEnNum[i] != -1)
			{
			    
			    pX[i] = oX[pEnNum[i]] + pEnPos[i]*15;
			    if (oAni[pEnNum[i]] > 6 && 
				oAni[pEnNum[i]] < 11)
			    {
				pMv[i] = iObj[oAni[pEnNum[i]]]
				[oSt[pEnNum[i]]][oAct[pEnNum[i]]+1]+21;
				if (oSt[pEnNum[i]] == 1)
				setPengAni(i,PEN_JUMP_BOOM,PEN_JUMP_UNBEATABLE,0);
			    }
			}
			break;
			
		    case PEN_JUMP_UNBEATABLE:
			if (pEnNum[i] != -1)
			    pX[i] = oX[pEnNum[i]] + pEnPos[i]*15;
			
			break;
		}
	    }
	    
	    // Jump mode loses 1 point every 10 frames, never going below 0.
	    load++;
	    if (load > 9)
	    {
		load = 0;
		setPoint(-1);
	    }
	} 
    }
    
    /**
     * Moves the penguin one row up (pY-1). Pen direction 0 tries up-left, then straight up, then
     * up-right; direction 1 tries up-right first. If all three cells are -1 it stays put. The path
     * needs cells on both sides of pX for the indexes to stay in range.
     */
    private void setNextPos(int _num)
    {
	if (pSt[_num] == PEN_NONE)
	    return;
	if (pDir[_num] == 0)
	{
	    if (pMap[pY[_num]-1][pX[_num]-1] != -1)
	    {
		pY[_num]--;
		pX[_num]--;
	    }
	    else
		if (pMap[pY[_num]-1][pX[_num]] != -1)
		pY[_num]--;
	    else
		if (pMap[pY[_num]-1][pX[_num]+1] != -1)
	    {
		pY[_num]--;
		pX[_num]++;
	    }
	}
	else
	    if (pDir[_num] == 1)
	{
	    if (pMap[pY[_num]-1][pX[_num]+1] != -1)
	    {
		pY[_num]--;
		pX[_num]++;
	    }
	    else
		if (pMap[pY[_num]-1][pX[_num]] != -1)
		pY[_num]--;
	    else
		if (pMap[pY[_num]-1][pX[_num]-1] != -1)
	    {
		pY[_num]--;
		pX[_num]--;
	    }
	}
    }
    
    public void setEnPos(int _num,int _enum,int _enpos)
    {
	// Records the stone and standing position that a penguin occupies; -1 means none.
	pEnNum[_num] = _enum ;
	pEnPos[_num] = _enpos;
    }
    
    public void setJumpEnemyStep(int _num,int _set)
    {
	// Writes a value into the occupancy slot of the stone the penguin stands on, if it stands on
	// one.
	if (pEnNum[_num] != -1 && pEnPos[_num] != -1)
	oStep[pEnNum[_num]][pEnPos[_num]] = _set;
    }
    
    /**
     * Active lanes depend on the mode: HARD and SWIM use only lanes 6 and 7, and the other modes
     * use lanes 0, 5, 6 and 7. When the view passes a lane's spawn row, an object enters at the
     * right edge at slot height hc-62 plus 18 per slot, and the next spawn is placed in the
     * following band.
     */
    private void createSwimEnemy(int _nowscr)
    {
	for (int i=0;i<8;i++)
	{
	    if (bi.iMode == bi.MODE_HARD ||
		bi.iMode == bi.MODE_SWIM)
	    {
		if (i < 6)continue;
	    }
	    else
	    {
		if (i > 0 && i < 5)continue;
	    }
		

	    if (_nowscr < iswimPosX[i])
	    {
		iswimPosNow[i]++;
		createObj(w,hc-62+iswimPosY[i]*18,iSwim[i][0],0);
		if (i < 6)
		{
		    iswimPosY[i]= bi.getMRand(iSwim[i][2],iSwim[i][3]);			
		    iswimPosX[i] = iTileCountY -
		    ((iswimPosNow[i]*iswimPosSize[i]) + bi.getMRand(0,iswimPosSize[i]));
		}
		else
		{
		    iswimPosY[i]=iSwim[i][2];
		    iswimPosX[i] = iTileCountY - 
		    ((iswimPosNow[i]*iswimPosSize[i]) + bi.getMRand(0,iswimPosSize[i]));
		}
	    }
	}
    }
    
    /**
     * Jumping from the finish stone is refused, and 0 is returned. With two penguins, a penguin
     * may only jump when it is more than 3 rows below the top view row dy. The return value is the
     * larger pY, that is, the rearmost penguin.
     */
    public int setJumpPosY(int _num,int dy)
    {
	if (pEnNum[_num] != -1)
	if (oAni[pEnNum[_num]] == 25)
	    return 0;
	int tmp = 0;
	
	if (pSt[1] == PEN_NONE)
	{
	    if (pSt[_num] == PEN_JUMP_WALK ||
		pSt[_num] == PEN_JUMP_UNBEATABLE)
		setPengAni(_num,PEN_JUMP_JUMP,PEN_JUMP_WALK,0);
	    tmp = pY[0];
	}
	else
	{
	    if (pY[_num] - dy > 3)
	    {
		if (pSt[_num] == PEN_JUMP_WALK ||
		    pSt[_num] == PEN_JUMP_UNBEATABLE)
		    setPengAni(_num,PEN_JUMP_JUMP,PEN_JUMP_WALK,0);
	    }
	    tmp = pY[0];
	    if (tmp < pY[1])
		tmp =  pY[1];
	}
	return tmp;
    }

    public void setBubbleText(int num,int _tnum)
    {
	// Shows the text for 8 frames and starts again at its first page.
	pTxtNum[num] = _tnum;
	pTxtCount[num] = 8;
	iTxtCount = 0;
    }
    
    /**
     * Lands a finished jump 2 rows ahead, releasing the old position first. The target stone is
     * the object on the new row, or slot 1 if no object is on that row. A landing on the finish
     * stone takes position pen and may clear the round. Otherwise the position is chosen by x, and
     * the penguin falls back if every position is taken.
     */
    private void checkJumpNextPosition(int pen)
    {
	byte iStepSize[] = 
	{
	    1,1,1,1,1,1,3,3,3,3,3,2,3,4,2,3,4,2,3,2,3,2,3,2,3,3
	};
	pY[pen] -= 2;
	int iStoneNum = 1;
	int j = oNext[0];
	if (pEnNum[pen] != -1)
	    oStep[pEnNum[pen]][pEnPos[pen]] = -1;
	// check now enemy stones
	while(j>0)
	{
	    if (pY[pen] == oY[j])
	    {
		iStoneNum = j;
		break;
	    }
	    j = oNext[j];
	}
	
	if (oAni[iStoneNum] == 25)
	{
	    jumpEnd++;
	    pEnPos[pen] = pen;
	    pEnNum[pen] = iStoneNum;
	    oStep[iStoneNum][pen] = pen;
	    pX[pen] = oX[pEnNum[pen]] + pEnPos[pen]*10;
	    setPengAni(pen,PEN_JUMP_WALK,PEN_JUMP_WALK,0);
	    
	    if (jumpEnd == 2)
	    {
		setNextPlayStep(P_CLEAR,9);
		loadImage(LOAD_CLEAR);
		jumpEnd = 0;
	    }
	    else
	    {
		if (pSt[1] == PEN_NONE)
		{
		    setNextPlayStep(P_CLEAR,9);
		    loadImage(LOAD_CLEAR);
		    jumpEnd = 0;
		}
	    }
			   
	}
	else
	{
	    int iStonePos = -1;
	    // Position i covers x from oX+15i-5 up to oX+15i+10. With oX 100 and pX 118, position 0
	    // (95 to 109) misses and position 1 (110 to 124) is chosen. If it is taken, the first free
	    // position is used instead.
	    for (int i=0;i<iStepSize[oAni[iStoneNum]];i++)
	    {
		if (oX[iStoneNum] + i * 15 -5 <= pX[pen] && 
		oX[iStoneNum] + i * 15 +15-5 > pX[pen])
		{
		    iStonePos = i;
		    if (oStep[iStoneNum][iStonePos] != -1)
		    {
			j = 0;
			while (oStep[iStoneNum][j] != -1)
			{
			    j++;
			    if (j >= iStepSize[oAni[iStoneNum]])
			    {
				j = -1;
				break;
			    }
			}
			iStonePos = j;
		    }
		    
		    
		    break;
		}
	    }
	    if (iStonePos == -1)	// no free step, fall back
	    {
		setPengAni(pen,PEN_JUMP_BOOM,PEN_JUMP_UNBEATABLE,0);
		return;
	    }
	    
	    if (oAni[iStoneNum] == 6 || oAni[iStoneNum] == 7)
	    {
		oSt[iStoneNum] = 0;
	    }
	    
	    pEnPos[pen] = iStonePos;
	    pEnNum[pen] = iStoneNum;
	    oStep[iStoneNum][iStonePos] = pen;
	    pX[pen] = oX[pEnNum[pen]] + pEnPos[pen]*10;
	    setPengAni(pen,PEN_JUMP_WALK,PEN_JUMP_WALK,0);
	}
    }
    
    /**
     * A failed jump drops the penguin 2 rows back onto the first free position of the stone on
     * that row, gives it a short invincible state, and costs a life and a point.
     */
    private void checkJumpBackPosition(int pen)
    {
	byte iStepSize[] = 
	{
	    1,1,1,1,1,1,3,3,3,3,3,2,3,4,2,3,4,2,3,2,3,2,3,2,3,3
	};
		    
	
	pY[pen] += 2;
	if (pEnNum[pen] != -1)
	{
	    oStep[pEnNum[pen]][pEnPos[pen]] = -1;
	    int j = oNext[0];
	    // check now enemy stones
	    while(j>0)
	    {
		if (pY[pen] == oY[j])
		{
		    pEnNum[pen] = j;
		    break;
		}
		j = oNext[j];
	    }
	    
	    for (int i=0;i<iStepSize[oAni[pEnNum[pen]]];i++)
	    {
		if (oStep[pEnNum[pen]][i] == -1)
		{
		    if (oAni[pEnNum[pen]] == 6 || oAni[pEnNum[pen]] == 7)
		    {
			oSt[pEnNum[pen]] = 0;
		    }
		    
		    pEnPos[pen] = i;
		    oStep[pEnNum[pen]][pEnPos[pen]] = pen;
		    pX[pen] = oX[pEnNum[pen]] + pEnPos[pen]*15;		    
		    setPengAni(pen,PEN_JUMP_UNBEATABLE,PEN_JUMP_WALK,0);
		    break;
		}
	    }
	}
	else
	    setPengAni(pen,PEN_JUMP_UNBEATABLE,PEN_JUMP_WALK,0);
	    
	setLife(-1);
	setPoint(-1);
    }
    
    /**
     * Walks from the tail to slot 1. It converts each object to screen coordinates for the map
     * type, removes objects that have left the screen, and draws only those whose frame layer
     * equals isdraw. Because frames advance only on the pass that draws them, each object moves
     * one frame per game frame across the two passes.
     */
    public void drawObj(Graphics g, int dy,int isdraw)
    {
	int i;
	int aniy=0,anix=0;
	int tmpx;
	int tmpy;
	int ani;
	int sha,shax,shay;
	
	for(i = gLast; i > 0 ;)
	{
	    tmpx = 0;
	    tmpy = 0;
	    if (gStep == bi.MAP_SCROLL)
	    {
		tmpx = bi.stx + oX[i] * bi.TILE_SIZE_W;
		tmpy = (oY[i] - dy) * bi.TILE_SIZE_H - bi.sty;
	    }
	    else
		if (gStep == bi.MAP_JUMP)
	    {
		tmpx = oX[i];
		tmpy = (oY[i] - dy) * bi.TILE_SIZE_H - bi.sty;
	    }
	    else
	    {
		tmpx = oX[i];
		tmpy = oY[i] - bi.sty;
	    }
	    shax = tmpx +  iObj[oAni[i]][oSt[i]][oAct[i] + 5];
	    shay = tmpy +  iObj[oAni[i]][oSt[i]][oAct[i] + 6];
	    anix = tmpx +  iObj[oAni[i]][oSt[i]][oAct[i] + 0];
	    aniy = tmpy +  iObj[oAni[i]][oSt[i]][oAct[i] + 1];
	    ani  =     iObj[oAni[i]][oSt[i]][oAct[i] + 4];
	    sha  =     iObj[oAni[i]][oSt[i]][oAct[i] + 7];
	    if (gStep != bi.MAP_SWIM)
	    {
	    
		// Scroll and jump objects are removed once they fall 24 pixels below the screen; swim
		// objects are removed once they leave 12 pixels past either side.
		if (aniy > (h + 24))
		{
		    i = closeObj(i);
		    continue;
		}
	    }
	    else
	    {
		if (anix < -12 ||
		anix > (w + 12))
		{
		    i = closeObj(i);
		    continue;
		}
	    }
	    
	    if (iObj[oAni[i]][oSt[i]][oAct[i] + 8] == isdraw)
	    {
		g.drawImage(imgShadow[sha],shax,shay,  Graphics.TOP | Graphics.LEFT);
		g.drawImage(imgObj[ani],anix,aniy,  Graphics.TOP | Graphics.LEFT);
	    }
	    else
	    {
		i = oPrev[i];
		continue;
	    }
	    
	    // Steps to the next 9-byte frame. When the animation ends, explosions remove the object in
	    // scroll and swim modes, and other animations return to their base state.
	    if ((oAct[i] + 9) < iObj[oAni[i]][oSt[i]].length)
	    {
		oAct[i] += 9;
	    }
	    else
	    {
		if (gStep == bi.MAP_SCROLL)
		{
		    switch(oAni[i])
		    {
			case 0: case 1: case 2: case 3: case 4: case 5:
			case 8: case 9: case 11: case 12: case 13: case 14:
			case 15: case 16: case 17: case 18: case 19: case 20:
			case 21: case 22:
			    if (oSt[i] == bi.OBJ_SBOOM1 ||
			    oSt[i] == bi.OBJ_SBOOM2_)
			    {
				i = closeObj(i);
				continue;
			    }
			default : break;
		    }
		    setAni(i,oBase[i],oBase[i]);
		}
		else
		    if (gStep == bi.MAP_JUMP)
		{
		    if (oAni[i] == 9 ||
			oAni[i] == 10)
		    {
			setAni( i, oBase[i], oSt[i]);
		    }
		    else
			if (oAni[i] == 7 ||
			oAni[i] == 8)
		    {
			// Stones 7 and 8 go from state 0 to 1 and from state 1 to 2, and then stay in 2.
			if (oSt[i] == 0)
			    setAni(i,1,2);
			else
			    if (oSt[i] == 1)
				setAni(i,2,2);
			else
			    setAni(i,2,2);
			    
		    }
		    else
		    {
			setAni(i,oBase[i],oBase[i]);
		    }
		}
		else
		    if (gStep == bi.MAP_SWIM)
		{
		    if (oSt[i] == bi.OBJ_SBOOM1 ||
			oSt[i] == bi.OBJ_SBOOM2_)
		    {
			i = closeObj(i);
			continue;
		    }
		    setAni(i,oBase[i],oBase[i]);
		}
	    }
	    i = oPrev[i];
	}
    }
    
    private void drawItemEffect(Graphics g,int pen,int dx,int dy,int lcdy)
    {
	// Item effect frames, indexed [item kind][frame], as (x, y, image) triples around the penguin.
	// The number of rows per kind sets the effect's length. Kind 3 has 8 frames, of which the last
	// 4 are the swap, and kind 6 is the 4-frame swap back.
	int iItemData[][][] =
	{
	    {	/* score */
		{-18,-18,0,-6,-25,4,-16,-27,3,},
		{-15,-35,1,-5,-34,5,-16,-51,3,},
		{-12,-38,2,-4,-36,6,-16,-55,3,},
		{-5,-33,7,-16,-50,3,},
		{-6,-47,4,-16,-64,3},
	    },
	    {   /* life */
		{-18,-18,0,-8,-25,9,-16,-39,8,},
		{-15,-35,1,-8,-31,9,-16,-43,8,},
		{-12,-38,2,-8,-35,9,-16,-46,8,},
		{-8,-31,9,-16,-45,8,},
		{-8,-47,9,-16,-58,8},
	    },
	    {
		{-18,-18,0,-8,-25,11,-22,-39,10,},
		{-15,-35,1,-8,-31,11,-22,-43,10,},
		{-12,-38,2,-8,-35,11,-22,-46,10,},
		{-8,-31,11,-22,-45,10,},
		{-8,-47,11,-22,-58,10},
	    },
	    {
		{-18,-18,0,-7,-26,13,-22,-40,12,},
		{-15,-35,1,-7,-35,13,-22,-46,12,},
		{-12,-38,2,-7,-37,13,-22,-51,12,},
		{-7,-38,13,-22,-48,12},
		{0},
		{0},
		{0},
		{0},
	    },
	    {
		{-18,-18,0,-8,-27,17,-21,-42,16,},
		{-15,-35,1,-5,-35,18,-21,-51,16,},
		{-12,-38,2,-8,-39,17,-21,-53,16,},
		{-5,-35,18,-21,-51,16,},
		{-8,-42,17,-21,-60,16},
	    },
	    {
		{-18,-18,0,-12,-28,20,-11,-38,19,},
		{-15,-35,1,-12,-35,20,-11,-41,19,},
		{-12,-38,2,-12,-36,20,-11,-45,19,},
		{-12,-35,20,-11,-43,19,},
		{-12,-26,20,-11,-41,19},
	    },
	    {	/* empty */
		{0},{0},{0},{0},
	    },
	};
	
	if (oItemStartCount[pen] == -1)
	    return;
	
	int i = 0;
	int num = itemNum[pen];
	// Swaps draw the exchange over both penguins and freeze them in PEN_SCR_NO for 4 frames; the
	// last frame releases them to walk. Kind 3 starts this at frame 4, and kind 6 starts it at
	// once.
	if ((itemNum[pen] == 3 && oItemStartCount[pen] > 3) || 
	    itemNum[pen] == 6 && oItemStartCount[pen] > -1)
	{
	    int shax;
	    int shay;
	    int frame = oItemStartCount[pen];
	    if (itemNum[pen] == 3)
		frame -= 4;
	    
	    switch(frame)
	    {
		case 0:
		    shax = bi.stx + pX[0] * bi.TILE_SIZE_W;
		    shay = (pY[0] - lcdy) * bi.TILE_SIZE_H - bi.sty;
		    g.drawImage(imgItem[14],shax-17,shay-40,Graphics.TOP | Graphics.LEFT);
		    shax = bi.stx + pX[1] * bi.TILE_SIZE_W;
		    shay = (pY[1] - lcdy) * bi.TILE_SIZE_H - bi.sty;
		    g.drawImage(imgItem[15],shax-13,shay-40,Graphics.TOP | Graphics.LEFT);
		    
		    setPengAni(0,PEN_SCR_NO,PEN_SCR_NO,0);
		    setPengAni(1,PEN_SCR_NO,PEN_SCR_NO,0);
		    break;
		case 1:
		    shax = (pX[0]+pX[1]) * bi.TILE_SIZE_W / 2 + bi.stx;
		    shay = (pY[0] - lcdy) * bi.TILE_SIZE_H - bi.sty;
		    g.drawImage(imgItem[14],shax-15,shay-70,Graphics.TOP | Graphics.LEFT);
		    shax = bi.stx + pX[1] * bi.TILE_SIZE_W;
		    g.drawImage(imgItem[15],shax-15,shay-70,Graphics.TOP | Graphics.LEFT);
		    setPengAni(0,PEN_SCR_NO,PEN_SCR_NO,0);
		    setPengAni(1,PEN_SCR_NO,PEN_SCR_NO,0);

		    break;
		case 2:
		    shax = bi.stx + pX[0] * bi.TILE_SIZE_W;
		    shay = (pY[0] - lcdy) * bi.TILE_SIZE_H - bi.sty;
		    g.drawImage(imgItem[15],shax-17,shay-55,Graphics.TOP | Graphics.LEFT);
		    shax = bi.stx + pX[1] * bi.TILE_SIZE_W;
		    shay = (pY[1] - lcdy) * bi.TILE_SIZE_H - bi.sty;
		    g.drawImage(imgItem[14],shax-13,shay-55,Graphics.TOP | Graphics.LEFT);
		    setPengAni(0,PEN_SCR_NO,PEN_SCR_NO,0);
		    setPengAni(1,PEN_SCR_NO,PEN_SCR_NO,0);

		    break;
		case 3:
		    shax = bi.stx + pX[0] * bi.TILE_SIZE_W;
		    shay = (pY[0] - lcdy) * bi.TILE_SIZE_H - bi.sty;
		    g.drawImage(imgItem[15],shax-17,shay-40,Graphics.TOP | Graphics.LEFT);
		    shax = bi.stx + pX[1] * bi.TILE_SIZE_W;
		    shay = (pY[1] - lcdy) * bi.TILE_SIZE_H - bi.sty;
		    g.drawImage(imgItem[14],shax-13,shay-40,Graphics.TOP | Graphics.LEFT);
		    setPengAni(0,PEN_SCR_NO,PEN_SCR_WALK,0);
		    setPengAni(1,PEN_SCR_NO,PEN_SCR_WALK,0);
		    break;
	    }
	}
	else
	{
	    for (i=0;i<iItemData[num][oItemStartCount[pen]].length;i+=3)
	    {
		g.drawImage(imgItem[iItemData[num][oItemStartCount[pen]][i+2]],
		dx + iItemData[num][oItemStartCount[pen]][i],
		dy + iItemData[num][oItemStartCount[pen]][i+1]
		,Graphics.TOP | Graphics.LEFT);
	    }
	}
	// When the frame table ends, the item's result is applied and the effect slot is freed; kind
	// 0, for example, adds 10 points after 5 frames.
	oItemStartCount[pen]++;
	if (oItemStartCount[pen] >= iItemData[num].length)
	{
	    setItemResult(itemNum[pen],pen);
	    oItemStartCount[pen] = -1;
	}
    }
    
    private void setItemResult(int num,int pen)
    {
	// Item results: 0 gives 10 points, 1 gives 5 life, 2 gives 10 life, 3 swaps places for 40
	// frames, 4 makes this penguin invincible while freezing the other and cancelling its pending
	// item, 5 gives flight for 40 frames, and 6 swaps back.
	switch(num)
	{
	    case 0:
		setPoint(10);
		break;
	    case 1:
		setLife(5);
		break;
	    case 2:
		setLife(10);

		break;
	    case 3:
		setChangePos();
		setCount(pen,40);
		break;
	    case 4:
		setPengAni(pen,PEN_SCR_UNKILL,PEN_SCR_UNBEATABLE_START,0);
		int a = (pen+1)%2;
		if (pSt[a] != PEN_NONE)
		{
		    oItemStartCount[a] = -1;
		    bItemEft[a] = false;
		    setPengAni(a,PEN_SCR_UNKILL,PEN_SCR_NO,0);
		}
		setCount(pen,40);
		break;
	    case 5:
		if (gStep == bi.MAP_SCROLL)
		    setPengAni(pen,PEN_SCR_FLY,PEN_SCR_FLY,0); 
		else
		    if (gStep == bi.MAP_SWIM)
			setPengAni(pen,PEN_SWIM_FLY,PEN_SWIM_FLY,0); 
			
		setCount(pen,40);
		break;
	    case 6:
		setChangePos();
	    default : break;
	}
    }
    
    private void drawCombo(Graphics g,int pen,int dx,int dy)
    {
	// The popup rises one pixel per frame over its 4 frames and does not count down during the god
	// scene. Numbers are split into digits: 123 is drawn as 1, 2 and 3.
	if (iCombo[pen] < 1)return;
	
	int _num = pNowCombo[pen];
	if (pstep != P_GOD)
	    iCombo[pen] --;
	if (_num > 0)
	{
	    dy -= (4-iCombo[pen]);
	    g.drawImage(imgCombo[10],dx,dy-10,  Graphics.BOTTOM | Graphics.HCENTER);
	    if (_num < 10)
	    {
		g.drawImage(imgCombo[_num],dx,dy-20,  Graphics.BOTTOM | Graphics.HCENTER);
	    }
	    else if (_num < 100)
	    {
	    int tmp1 = _num / 10;
	    int tmp2 = _num % 10;
	    g.drawImage(imgCombo[tmp1],dx,dy-20,  Graphics.BOTTOM | Graphics.RIGHT);
	    g.drawImage(imgCombo[tmp2],dx,dy-20, Graphics.BOTTOM | Graphics.LEFT);
	    }
	    else
	    {
		int tmp1 = _num / 100;
		int tmp2 = (_num-tmp1*100) / 10;
		int tmp3 = _num % 10;
		
		g.drawImage(imgCombo[tmp1],dx-6,dy-20, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(imgCombo[tmp2],dx,dy-20,  Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(imgCombo[tmp3],dx+5,dy-20, Graphics.BOTTOM | Graphics.LEFT);
		
	    }
	}
    }
    
/* ***************************************************** */
    public void drawPenguin(Graphics g,int dy,int isdraw)
    {
	// Draws each present penguin whose frame layer matches isdraw, together with its shadow, item
	// effect, combo popup and bubble. It then runs its timers and advances its 7-byte frame. When
	// an animation ends, the next state is chosen by map type; in jump mode the end of a jump or
	// fall calls the landing checks.
	int i;
	int aniy=0,anix=0;
	int ani,sha,shax=0,shay=0;

	for (i=0;i<2;i++)
	{
	    if (pSt[i] == PEN_NONE ||
		iPeng[i][pSt[i]][pAct[i] + 6] != isdraw)continue;
	    int tmpx,tmpy;
	    if (gStep == bi.MAP_SCROLL)
	    {
		// The combo animation is drawn at the screen centre rather than at the penguin.
		if (pSt[i] == PEN_SCR_COMBO)
		{
		    tmpx = wc;
		    tmpy = hc;
		}
		else
		{
		    tmpx = bi.stx + pX[i] * bi.TILE_SIZE_W;
		    tmpy = (pY[i] - dy) * bi.TILE_SIZE_H - bi.sty;
		}
	    }
	    else
		if (gStep == bi.MAP_JUMP)
	    {
		tmpx = pX[i];
		tmpy = (pY[i] - dy) * bi.TILE_SIZE_H - bi.sty + pMv[i];
	    }
	    else
	    {
		tmpx = pX[i];
		tmpy = pY[i] - bi.sty;
		shax = anix + 10;
		shay = aniy;
	    }
	
	    shay = tmpy + iPeng[i][pSt[i]][pAct[i] + 4];
	    shax = tmpx + iPeng[i][pSt[i]][pAct[i] + 3];
	    aniy = tmpy + iPeng[i][pSt[i]][pAct[i] + 1];
	    anix = tmpx + iPeng[i][pSt[i]][pAct[i] + 0];
	    ani  =        iPeng[i][pSt[i]][pAct[i] + 2];
	    sha  =        iPeng[i][pSt[i]][pAct[i] + 5];
	    penDrawY = aniy;
	    g.drawImage(imgShadow[sha],shax,shay, Graphics.TOP | Graphics.LEFT);
	    g.drawImage(imgPen[ani],anix,aniy, Graphics.TOP | Graphics.LEFT);
		
	    drawItemEffect(g,i,shax,aniy+16,dy);
	    drawCombo(g,i,shax+8,aniy-13);
	    drawBubble(g,i,anix,aniy-5);
		    
	    // When the timer reaches 1, the timed state ends: a swapped pair starts the swap-back
	    // effect (kind 6), an invincible penguin also frees its partner, and swimmers return to
	    // swimming.
	    if (pCount[i] == 1)
	    {
		pCount[i] = 0;
		if (gStep == bi.MAP_SCROLL)
		{
		    if (bSwapped)
		    {
			oItemStartCount[i] = 0;
			itemNum[i] = 6;
		    }
		    if (pSt[i] == PEN_SCR_UNBEATABLE)
			setPengAni((i+1)%2,PEN_SCR_UNBEATABLE_WALK,PEN_SCR_WALK,0);
		    setPengAni(i,PEN_SCR_UNBEATABLE_WALK,PEN_SCR_WALK,0);		    
		}
		else
		    if (gStep == bi.MAP_SWIM)
		{
		    setPengAni(i,PEN_SWIM_UNKILL,PEN_SWIM_SWIM,0);
		}	    
	    }  
	    else
	    if (pCount[i] < 1)
	    {
		pCount[i] = 0;
	    }
	    else
		pCount[i]--;
	
	    // At 1 both penguins' directions are reset to their defaults.
	    if (iswitch[i] == 1)
	    {
		pDir[0] = 0;
		pDir[1] = 1;
		iswitch[i] = 0;
	    }
	    else
		if (iswitch[i] < 1)
		iswitch[i] = 0;
	    else
		iswitch[i]--;
	    
	    if (pAct[i] + 7 < iPeng[i][pSt[i]].length)
		pAct[i] += 7;
	    else
	    {
		if (gStep == bi.MAP_SWIM)
		{
		    setPengAni(i,pBase[i],pBase[i],0);
		}
		else
		    if (gStep == bi.MAP_SCROLL)
		{
		    // When the combo animation ends, penguin 0 starts the score item effect (10 points at
		    // its end), and penguin 1 shows the combo popup.
		    if (pSt[i] == PEN_SCR_COMBO)
		    {
			setPengAni(i,PEN_SCR_COMBO_END,PEN_SCR_WALK,0);
			itemNum[0] = 0;
			oItemStartCount[0] =  0;
			
			pNowCombo[1] = pCombo;
			iCombo[1] = 4;

		    }
		    else
			if (pSt[i] == PEN_SCR_COMBO_START)
		    {
			setPengAni(i,PEN_SCR_COMBO,PEN_SCR_COMBO_END,0);
		    }
		    else
			if (pSt[i] == PEN_SCR_COMBO_END)
		    {
			setPengAni(i,PEN_SCR_WALK,PEN_SCR_WALK,0);
			// Starts a god scene that was passed during the combo: pCombo has crossed a multiple
			// of 50 beyond godTxtNum.
			if (bi.iMode == bi.MODE_NORMAL && pCombo / 50 > 0 && godTxtNum < pCombo / 50 - 1)
			{
			    pstep = P_GOD;
			    godTxtNum = (pCombo / 50) - 1;
			    if (godTxtNum > 5)godTxtNum = 5;

			    setPengAni(0,PEN_SCR_GOD,PEN_SCR_GOD,0);
			    setPengAni(1,PEN_SCR_GOD,PEN_SCR_GOD,0);
			    loadImage(LOAD_GOD);
			    mPos = 0;
			    bi.soundPlay(bi.iSndType,bi.SND_GOD,true);
			}
		    }
		    else
			
			if (pSt[i] == PEN_SCR_UNBEATABLE_WALK)
		    {
			setPengAni(i,PEN_SCR_WALK,PEN_SCR_WALK,0);
		    }
		    else
			if (pSt[i] == PEN_SCR_JUMP)
		    {
			setPengAni(i,PEN_SCR_JUMP_END,PEN_SCR_WALK,0);
		    }
			
		    else
			if (pSt[i] == PEN_SCR_LSTART_ATTACK1 ||
			pSt[i] == PEN_SCR_START_ATTACK1)
		    {
			setPengAni(i,PEN_SCR_ATTACK1,PEN_SCR_WALK,0);
		    }
		    else
			if (pSt[i] == PEN_SCR_START_ATTACK2 ||
			pSt[i] == PEN_SCR_LSTART_ATTACK2)
		    {
			setPengAni(i,PEN_SCR_ATTACK2,PEN_SCR_WALK,0);
		    }
		    else
			if (pSt[i] == PEN_SCR_UNBEATABLE_START)
		    {
			setPengAni(i,PEN_SCR_UNBEATABLE,PEN_SCR_UNBEATABLE,0);
		    }
		    else
		    {
			setPengAni(i,pBase[i],pBase[i],0);
		    }
		}
		else if (gStep == bi.MAP_JUMP)
		{
		    switch(pSt[i])
		    {
			case PEN_JUMP_JUMP:
			    checkJumpNextPosition(i);
			    break;
			case PEN_JUMP_BOOM:
			    checkJumpBackPosition(i);
			    break;
			default:
			    setPengAni(i,pBase[i],pBase[i],0);
		    }
		}
	    }
	}
    }
    
    private void drawBubble(Graphics g, int num, int dx, int dy)
    {
	// In the first round of stages 0 and 1 (not HARD), after a bubble ends, a hand hint cycles
	// through 3 images, changing every second call, for 60 calls. Two hands are shown for SWIM and
	// LIMSCR on stage 0 and for NORMAL on stage 1.
	if ( bi.iMode != bi.MODE_HARD ) {
	    if (( (bi.iStage==0) || (bi.iStage==1) ) && bi.iRound==0 ) {
		if ( pTxtCount[num] < 0 && 0<nBoxDrawTime ) {
		    boolean bOneHand = true;
		    switch ( bi.iStage ) {
			case 0:
			    if ( bi.iMode == bi.MODE_SWIM || bi.iMode == bi.MODE_LIMSCR ) {
				bOneHand = false;				
			    }
			    break;
			case 1:
			    if ( bi.iMode == bi.MODE_NORMAL ) {
				bOneHand = false;				
			    }
		    }
	
		    if (nBoxDrawTime%2==0) {
			nHandFrame++;
			if ( nHandFrame == 60 ) {
			    nHandFrame = 0;
			}
		    }
		    
		    if ( bOneHand == true ) {
			g.drawImage( this.imgHandNum[nHandFrame%3], bi.wc-80, bi.hc, Graphics.BOTTOM | Graphics.HCENTER );
		    } else {
			g.drawImage( this.imgHandNum[nHandFrame%3], bi.wc-30-50, bi.hc, Graphics.BOTTOM | Graphics.HCENTER );
			g.drawImage( this.imgHandNum[3+nHandFrame%3], bi.wc+30+50, bi.hc, Graphics.BOTTOM | Graphics.HCENTER );
		    }
		    nBoxDrawTime--;
		}
	    }
	}

	// While a bubble is showing, the hint timer stays at 60 and pen 0's bubble is shifted 16
	// pixels right.
	if (pTxtCount[num] < 0)return;
	
	nBoxDrawTime = 60;
	pTxtCount[num]--;
	if (num == 0)dx+=16;
	bi.drawBubbleText(g,num,pTxtNum[num],dx,dy,iTxtCount);
    }
    
    private void setPoint(int _point)
    {
	// The score never goes below 0.
	bi.iPoint += _point;
	if (bi.iPoint < 0)
	    bi.iPoint = 0;
    }
    
    public void setLife(int _life)
    {
	// Life is capped at 10, and any overflow is turned into a single point: life 8 plus 5 gives
	// life 10 and 1 point.
	bi.iLife += _life;
	
	if (bi.iLife > 10)
	{
	    setPoint(1);
	    bi.iLife = 10;
	}
	if (bi.iLife < 0)bi.iLife = 0;
    }
    /* ************************************************************* */
    // Resource Loader
    
    private void loadPenData(int _ln)
    {
	// Reads the .pen file for map type _ln: for each of the two pens, a byte count of states, then
	// each state as a length byte followed by that many frame bytes. Exceptions are caught and
	// ignored.
	System.gc();
	try
	    {
		InputStream is;
		is = this.getClass().getResourceAsStream("/data/"+_ln+".pen");
		byte[] BI = new byte[is.available()];
		is.read(BI);
		is.close();
		is = null;
		
		DataSet ds = new DataSet(BI);
		ds.clear();
		
		this.iPeng = null;
		this.iPeng = new byte[2][][];
		int i,k,size1,size2;
		size1 = ds.readByte();
		iPeng[0]  = new byte[size1][];
		for( i = 0; i < size1; i++ )
		{
		    size2 = ds.readByte();
		    this.iPeng[0][i] = new byte[size2];
		    for( k = 0; k < size2; k++ )
		    {
			this.iPeng[0][i][k] = ds.readByte();
		    }
		}
		
		size1 = ds.readByte();
		this.iPeng[1]  = new byte[size1][];
		for( i = 0; i < size1; i++ )
		{
		    size2 = ds.readByte();
		    this.iPeng[1][i] = new byte[size2];
		    for( k = 0; k < size2; k++ )
		    {
			this.iPeng[1][i][k] = ds.readByte();
		    }
		}
		BI = null;
		is = null;
		ds = null;
	    }
	catch( Exception e )
	    {
	    }
	
    }
    
    /**
     * Reads the .dat file for map image _in: a short MAX_OBJ, a short kind count, then for each
     * kind a state count and for each state a byte length followed by the frame bytes. Exceptions
     * are caught and ignored.
     */
    private void loadObjData(int _in)
    {
	System.gc();
	try
	    {
		InputStream is;
		is = this.getClass().getResourceAsStream("/data/"+_in+".dat");
		byte[] BI = new byte[is.available()];
		is.read(BI);
		is.close();
		is = null;
		
		DataSet ds = new DataSet(BI);
		ds.clear();
	
		int i,k,t,size1,size2,size3;
		
		this.MAX_OBJ = ds.readShort();
		size1 = ds.readShort();
		
		this.iObj  = new byte[size1][][];
		for( i = 0; i < size1; i++ )
		{
		    size2 = ds.readShort();
		    this.iObj[i] = new byte[size2][];
		    for( k = 0; k < size2; k++ )
		    {
			size3 = ds.readShort();
			this.iObj[i][k] = new byte[size3];
			for( t = 0; t < this.iObj[i][k].length;t++)
			{
			    this.iObj[i][k][t] = ds.readByte();
			}
		    }
		}
		BI = null;
		is = null;
		ds = null;
	    }
	catch( Exception e )
	    {
	    }
    }
    
    /**
     * Releases one image group by the literal LOAD_* value: 3 round, 2 UI with combo and hand
     * images, 6 over, 5 god, 4 menu with the option and help images in bi, 8 start and 9 clear. It
     * then requests garbage collection.
     */
    private void freeImage(int fc)
    {
	
        if( fc == 3 ) {
            this.imgRound = null;
        } else if (fc == 2) {
            this.imgUI = null;
            this.imgCombo = null;
	    imgHandNum =null;
        } else if (fc == 6) {	   
            this.imgOver = null;
        } else {
	    if (fc == 5) {
		this.imgGod = null;
	    } else if( fc == 4 ) {
		
		this.imgMenu = null;
		bi.imgOption = null;
		bi.imgHelp   = null;
		bi.imgHelpNum = null;
	    } else if (fc == 8)
	    {
		this.imgStart = null;
	    } else if (fc == 9)
	    {
		this.imgSucces = null;
	    }
	}
	
	System.gc();
    }
    /* image load ---------------------------------- */
    private void loadImage(int lc)
    {
	// Allocates and loads one image group by selector. SWIM and LIMSCR use a single round title
	// image. Exceptions are caught and ignored, which leaves a partly filled array.
	try
	{
	    System.gc();
	    if (lc == LOAD_UI)
	    {
		this.imgUI = new Image[16];
		this.imgCombo = new Image[11];
		bi.load_Image(this.imgUI,"ui",0,16);
		bi.load_Image(this.imgCombo,"combo",0,11);
		this.imgHandNum = new Image[6];
		bi.load_Image(this.imgHandNum,"handNum",0,6);
	    }
	    else
		if (lc == LOAD_START)
	    {
		this.imgStart = new Image[4];
		bi.load_Image(this.imgStart,"start",0,4);
	    }
	    else
		if (lc == LOAD_ROUND)
	    {
		if (bi.iMode == bi.MODE_SWIM)
		{
		    this.imgRound = new Image[1];
		    this.imgRound[0] = Image.createImage("/image/round1.png");
		}
		else
		if (bi.iMode == bi.MODE_LIMSCR)
		{
		    this.imgRound = new Image[1];
		    this.imgRound[0] = Image.createImage("/image/round2.png");
		}
		else
		{
		    this.imgRound = new Image[12];
		    bi.load_Image(this.imgRound,"round",0,12);
		}
	    }
	    else
	    {
		if (lc ==LOAD_OVER)
		{
		    this.imgOver = new Image[4];
		    bi.load_Image(this.imgOver,"over",0,4);
		} else {
		    if (lc == this.LOAD_OPTION ) {
			this.imgMenu = new Image[9];
			bi.imgOption = new Image[22];
			bi.imgHelp = new Image[14];			
			bi.imgHelpNum = new Image[11];
			
			bi.load_Image( bi.imgHelpNum,"helpnum",0,11);			
			bi.load_Image( bi.imgHelp,"help",0,14);
			bi.load_Image( bi.imgOption,"optiontxt",0,22);
			bi.load_Image( this.imgMenu,"gamemenu",0,9);			
			
		    } else {
			if (lc == this.LOAD_GOD) {
			    this.imgGod = new Image[6+3];
			    bi.load_Image(this.imgGod,"god",0,9);
			} else if (lc == this.LOAD_EFFECT) {
			    this.imgEffect = new Image[5];
			    this.imgShadow = new Image[7];
			    bi.load_Image(this.imgEffect,"effect",0,5);
			    bi.load_Image(this.imgShadow,"obj9",0,7);
			} else if (lc == this.LOAD_ITEM) {
			    this.imgItem = new Image[21];
			    bi.load_Image(imgItem,"item",0,21);
			} else if (lc == this.LOAD_CLEAR) {
			    imgSucces = Image.createImage("/image/succes.png");	
			}
		    }
		}		  
	    }
	    System.gc();	      
	}
	catch (Exception e)
	{
	    
	}
    }
    
    
    /**
     * Drops the map data, the per-round images and the object images.
     */
    public void freePen()
    {
	this.imgObj = null;
	this.imgRound = null;
	this.imgEffect = null;
	this.iSwim = null;
	pMap = null;
	this.imgCombo = null;
	this.imgHandNum =null;
	this.imgUI= null;
	this.imgOver = null;
	this.useAni = null;
	imgItem = null;
	this.imgShadow = null;
	System.gc();
    }
    
    /**
     * Also drops the penguin images, object data and god images, and sets bFirst again.
     */
    public void freeMainGame()
    {
	this.imgGod = null;
	this.imgPen = null;
	this.imgEffect = null;
	this.imgRound = null;
	this.imgOver = null;
	this.iObj = null;
	this.useAni = null;
	this.pMap = null;
	this.bFirst = true;
	freePen();
	System.gc();
    }
    
    /**
     * Frees only the first 32 images, the enemy7 set that loadObjImage(0) reloads, and keeps the
     * map-specific images after them.
     */
    private void freeObjZero()
    {
	for( int i = 0; i < 32; i++ )
	this.imgObj[i] = null;	
    }
    
    /**
     * 0 reloads the enemy7 set into the existing array. Values 1 to 6 allocate a new array holding
     * enemy7 plus the set for that number; playGame passes iMapImageNum+1.
     */
    private void loadObjImage(int _in)
    {
	System.gc();
	try
	{    
	    if (_in == 0)
	    {
		bi.load_Image( this.imgObj, "enemy7", 0, 32);
		System.gc();
	    } else {
				
		if(( _in == 1 ) || ( _in == 4 ) ) {
		    this.imgObj =new Image[48];
		    bi.load_Image( this.imgObj, "enemy7", 0, 32);
		    bi.load_Image( this.imgObj, "enemy"+_in, 32, 47);
		    System.gc();
		} else if(( _in == 2 ) || ( _in == 5 ) ) {
		    this.imgObj =new Image[47];
		    bi.load_Image( this.imgObj, "enemy7", 0, 32);
		    bi.load_Image( this.imgObj, "enemy"+_in, 32, 41);
		    System.gc();
		 
		} else if(( _in == 3 ) || ( _in == 6 ) ) {
		    this.imgObj =new Image[47];
		    bi.load_Image( this.imgObj, "enemy7", 0, 32);
		    bi.load_Image( this.imgObj, "enemy"+_in, 32, 44);
		    System.gc();
		}
	    
	    }
	}
	catch (Exception e)
	{
	}
    }

    private void drawPengGodBg( Graphics g_ ) {
    	// Fifteen god-scene sprites, given as x offsets, y offsets and image indexes by column,
    	// drawn over a black screen.
    	int[][] iGodData =
            {
            	{-64,-25,19,-46,-15,17,42,-48,-56,-55,-46,17,42,18,52},
		{-73,-67,-88,-54,-48,-59,-51,-37,-30,-10,-16,-21,-30,-4,0},
		{4,4,1,1,3,4,2,4,2,3,4,1,3,4,3},
            }; 
    	g_.setColor( 0 );    	
    	g_.fillRect( 0, 0, w, h );
    	
    	int i = 0;
    	for(i = 0;i<15;i++) {
    	    g_.drawImage( imgGod[iGodData[2][i]],wc+iGodData[0][i],hc+iGodData[1][i],Graphics.TOP | Graphics.LEFT);
    	}

    }
    
    /**
     * mPos drives the scene: below 4 a small figure shows, values 4 to 7 and 23 to 25 show
     * transition frames, and 8 to 22 show the main figure. Lines appear from 11. At the row length
     * plus 11 the rewards are granted, and 5 steps later every object turns into an item. For
     * scene 0 (6 lines), the lines show at 11 to 16, the reward at 17 and the transform at 22.
     */
    private void drawPengGod( Graphics g_ ) {	
	if( this.mPos < 4 ) {
	    g_.drawImage( this.imgGod[5], wc-39, hc-59, Graphics.TOP | Graphics.LEFT  );
	} else {
	    if(( this.mPos == 4 ) || ( this.mPos == 25 ) ) {
		g_.drawImage( this.imgGod[6], wc, hc-20, Graphics.VCENTER | Graphics.HCENTER );		    
	    } else if(( this.mPos == 5 ) || ( this.mPos == 24 ) ) {
		g_.drawImage( this.imgGod[7], wc, hc-20, Graphics.VCENTER | Graphics.HCENTER );		    
	    } else if(( this.mPos == 6 ) || ( this.mPos == 23 ) ) {
		g_.drawImage( this.imgGod[6], wc, hc-20, Graphics.VCENTER | Graphics.HCENTER );
	    } else if ( this.mPos == 7) {
		g_.drawImage( this.imgGod[8], wc, hc-20, Graphics.VCENTER | Graphics.HCENTER );		
	    } else if(( this.mPos > 7 ) && ( this.mPos < 23 )) {
		g_.drawImage( this.imgGod[0], wc, hc-20, Graphics.VCENTER | Graphics.HCENTER );		    		
	    }
	    
	    if( this.mPos > 10 && this.mPos < strGod[this.godTxtNum].length + 11){		
		bi.drawBox( g_, wc - 90, h-27-25, 180, 32, false );
		
		g_.setColor( 0xffffff );
		g_.drawString( this.strGod[this.godTxtNum][this.mPos - 11], wc, h-22-25-2, Graphics.TOP | Graphics.HCENTER );	
		
		g_.drawImage( bi.imgMark[2], bi.wc, h-7, Graphics.BOTTOM | Graphics.HCENTER );
		g_.drawImage( bi.imgMark[3], bi.wc+65+30, h-7, Graphics.BOTTOM | Graphics.RIGHT );
	    } else if( this.mPos == this.strGod[this.godTxtNum].length + 11 ) {
		changeAniAll();
		
		// Rewards: a bonus period of 30 frames for scenes 0 to 2 and 40 for later scenes, full
		// life from scene 2, and full power for scene 0 and from scene 4.
		if (godTxtNum < 3)
		    iBonusCount = 30;
		else
		    iBonusCount = 40;
		
		if (this.godTxtNum > 1 ) {
		    bi.iLife = 10;
		    if ((this.godTxtNum > 3)) {
			this.pPower = 6;
		    }
		}
		if( godTxtNum == 0){
		    this.pPower = 6;
		}
	    } else if( this.mPos == this.strGod[this.godTxtNum].length + 16 ) {
		changeAll();
	    }
	}
    }

/**
* 메뉴 다음으로 넘어가도록 한다.
* @param next 다음 게임 단계 번호
*/
    private void nextMenu( int next ) {
	// Resets bi's key counter when the step changes.
	this.pstep = next;
	bi.iKeyCount = 0;
    }
/**
* Game Menu 를 그려준다.
*/
    private void drawGameMenu( Graphics g_ ) {	
	// Four menu rows 26 pixels apart. The cursor image and the highlighted label follow mPos.
	bi.drawBox( g_, wc-100, hc-100, 200, 200, true );
		
	int i = 0;
	for( i = 0; i < 4; i++ ) {
	    g_.drawImage( this.imgMenu[1+(i*2)], wc,hc-48+(i*26), Graphics.VCENTER | Graphics.HCENTER );			
	}
	
	g_.drawImage( this.imgMenu[0], wc-47, hc-49+(this.mPos*26), Graphics.VCENTER | Graphics.RIGHT );	    
	
	g_.drawImage( this.imgMenu[2+(this.mPos*2)], wc,hc-49+(this.mPos*26), Graphics.VCENTER | Graphics.HCENTER );			
	
    }
}
