/*
 * Builds a scrolling background from numbered tile images: loadMap reads a step mode and sizes
 * from /data/N.map and tile and object numbers from /data/N.obj, keeping only the centre columns
 * that fit bi.iLcdTileWidthCount. drawTileMap paints the tiles and objects into the 195x1500 image
 * bgImg and fills bgSideImg with a repeated side tile, then clears all but a few tile numbers and
 * drops the object grid. setMap runs these in that order and sets the start offset; moveMap and
 * drawMap then move and draw the images each frame, both switching on iMapStep.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// MAP 設定
public class Map{

	/**
	 * Sizes of the image caches indexed by tile or object number; a number of 100 or more in the
	 * data throws ArrayIndexOutOfBoundsException in drawTileMap.
	 */
	private final int MAX_MAP = 100;
	private final int MAX_OBJ = 100;
	public int iNowPosY;				// 現在のMAP位置（画像）
	private int iNowTilePosY;									// 現在のMAP位置（ﾀｲﾙ）
	/**
	 * iMapPrev holds the mode of the map loaded before, so drawMap can lay out a MAP_TALK screen
	 * the way that earlier mode did.
	 */
	private int iBgMapSizeY,iMapPrev=-1;					// 背景MAP全体サイズY
	private int iMapSizeX,iMapSizeY;					// MAPサイズ(単位：ﾉｰﾏﾙﾀｲﾙｻｲｽﾞ)
	private int iMapStep=0;
	/**
	 * Tile numbers that drawTileMap keeps in iMapData after painting; every other cell becomes -1,
	 * so getMap exposes only these.
	 */
	final private int MAP_WIN_ROAD=0;
	final private int MAP_SPR_ROAD=35;
	final private int MAP_SPR_ROAD2=55;
	final private int MAP_SPR_ROAD3=56;
	final private int MAP_DOWN_REPLAY =0;				// ＭＡＰの位置を下にずらしてやり直し
	final private int MAP_UP_REPLAY =2;					// ＭＡＰの位置を上にずらしてやり直し
	final private int MAP_ONCE=1;							// １回だけ画面中央で停止して再移動
	final private int MAP_STOP=3;							// 移動せず
	final private int MAP_TALK=4;

	private byte[][] iMapData;
	private byte[][] iObjData;
	private Image bgImg;
	
	private Basic bi;

	Graphics bg;
	public Map(Basic _bi){
		bi=_bi;
		bgImg = Image.createImage(195,1500);
		// Rounds bi.wc - 95 down to whole tiles and adds one tile: with bi.wc 120 and a tile width
		// of 30, (25/30+1)*30 = 30.
		int w=((bi.wc - 95)/bi.TILE_SIZE_W+1)*bi.TILE_SIZE_W;
		bgSideImg= Image.createImage(w,bi.h);
		// bg draws into bgImg and bsg into bgSideImg; both stay open for the life of the object.
		bg = bgImg.getGraphics();
		bsg= bgSideImg.getGraphics();
	}
	
	// ﾌｧｲﾙ読み込み
	private byte[] loadFile(String _fname) throws IOException {
		// Reads the whole resource in one read sized by available(); a missing file gives a null
		// stream, so available() throws and loadMap returns false.
		InputStream in = this.getClass().getResourceAsStream(_fname);
		byte[] fyomikomi = new byte[in.available()];
		in.read(fyomikomi);
		in.close();
		in = null;
		return fyomikomi;
	}

	public boolean setMap(Graphics g,int _nowmap) {
		// drawTileMap needs the grids loadMap fills and setInitMap needs iMapSizeY, so the order
		// is fixed. A failed load or a MAP_TALK map returns false before drawing, though iMapStep
		// and iMapPrev are already updated, which drawMap uses for MAP_TALK.
		if (!loadMap(_nowmap)) return false;
        drawTileMap(g);
        setInitMap();

        return true;
    }
	private Image[] map_srcimg;
	private Image[] obj_srcimg;
	private Image bgSideImg;
	Graphics bsg;
	private void drawTileMap(Graphics g) {
		int bgx=0,bgy=0;

		// Mapを作成
		map_srcimg = new Image[MAX_MAP];
		
		iBgMapSizeY = iMapSizeY * bi.TILE_SIZE_H;				// 背景MAP全体サイズY
		for(int i=0;i<iMapSizeY;i++) {
			bgx=0;
			for(int j=0;j<bi.iLcdTileWidthCount;j++) {
				if (iMapData[i][j] > -1) {
					// Each tile image loads once and is reused for later cells; a load failure is
					// swallowed and leaves null, which drawImage then rejects with
					// NullPointerException.
					if (map_srcimg[iMapData[i][j]] == null) {
						try{
							map_srcimg[iMapData[i][j]] = Image.createImage("/image/m/"+(iMapData[i][j])+".png");
						}catch(Exception e){}
					}
					bg.drawImage(map_srcimg[iMapData[i][j]], bgx, bgy, Graphics.TOP | Graphics.LEFT);
				}

				// The empty statement keeps the road tile numbers; every other cell, drawn or not,
				// is set to -1.
				if (iMapData[i][j]==MAP_WIN_ROAD||iMapData[i][j]==MAP_SPR_ROAD||iMapData[i][j]==MAP_SPR_ROAD2||iMapData[i][j]==MAP_SPR_ROAD3) ;
				else iMapData[i][j] = -1;
				bgx += bi.TILE_SIZE_W;
			}
			bgy += bi.TILE_SIZE_H;
		}
		
		// Takes the first of 16, 18, 26 and 57 that the map used, else 5. Example: a map using 18
		// and 26 gets 18, and because 18 is paired the loop below also loads 19.
		int mapnum=5;
		if(map_srcimg[16]!=null){
			mapnum=16;
		}else if(map_srcimg[18]!=null){
			mapnum=18;
		}else if(map_srcimg[26]!=null){
			mapnum=26;
		}else if(map_srcimg[57]!=null){
			mapnum=57;
		}else {
			mapnum=5;
		}
		// The fallback tile 5 and the tile paired with 16 or 18 need not be on the map: load them.
		for(int i=mapnum;i<=mapnum+(mapnum==16 || mapnum==18 ? 1 : 0);i++){
			if (map_srcimg[i] == null) {
				try{
					map_srcimg[i] = Image.createImage("/image/m/"+i+".png");
				}catch(Exception e){}
			}
		}
		
		// Fills bgSideImg down to bi.h. Paired tiles alternate, with mapnum+1 at bgx and mapnum
		// one tile width to its right, while bgx steps by a fixed 30.
		for(bgy=0;bgy<bi.h;bgy+=bi.TILE_SIZE_H){
			bgx = 0;
			if(mapnum==16 || mapnum==18){
				for(bgx=0;bgx<bi.wc-98;bgx+=30){
					bsg.drawImage(map_srcimg[mapnum+1], bgx, bgy, Graphics.TOP | Graphics.LEFT);
					bsg.drawImage(map_srcimg[mapnum],bgx+bi.TILE_SIZE_W, bgy, Graphics.TOP | Graphics.LEFT);
				}
			}else{
				for(bgx=0;bgx<bi.wc-98;bgx+=bi.TILE_SIZE_W){	
					bsg.drawImage(map_srcimg[mapnum], bgx, bgy, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// The tile cache is released before objects load, so the two caches are not held at once.
		map_srcimg=null;
		System.gc();
		obj_srcimg = new Image[MAX_OBJ];

		// ＯＢＪを上乗せ
		bgx=0;
		bgy=0;
		for(int i=0;i<iMapSizeY;i++) {
			// Objects are anchored BOTTOM|HCENTER at 8 plus the column times the tile width, and
			// at the row's top edge, so each object stands on the top of its own cell.
			bgx = 0+8;
			for(int j=0;j<bi.iLcdTileWidthCount;j++) {
				if (iObjData[i][j] > -1) {
					if (obj_srcimg[iObjData[i][j]] == null) {
						try{
							obj_srcimg[iObjData[i][j]] = Image.createImage("/image/o/" + (iObjData[i][j]) + ".png");
						}catch(Exception e){}
					}
					bg.drawImage(obj_srcimg[iObjData[i][j]], bgx, bgy, Graphics.BOTTOM | Graphics.HCENTER);
				}
				bgx += bi.TILE_SIZE_W;
			}
			bgy += bi.TILE_SIZE_H;
		}

		// 画像削除
		obj_srcimg = null;
		// With iObjData gone, drawTileMap can run only once per loadMap.
		iObjData=null;
		System.gc();
	}

    public void setInitMap() {

        // Example with 20 rows, 10 screen rows, tile height 30 and bi.h 300: iNowTilePosY = 9,
        // scrolling modes get 300 - 600 = -300 so the map bottom meets the screen bottom, and
        // MAP_STOP gets -(10/2)*30 = -150. Other modes leave iNowPosY unchanged.
        iNowTilePosY = iMapSizeY - bi.iLcdTileHeightCount -1;
        switch (iMapStep) {
            case MAP_DOWN_REPLAY:      // 崖
            case MAP_ONCE:      		// 一回停止
            case MAP_UP_REPLAY:
                iNowPosY = (bi.h) - (iMapSizeY * bi.TILE_SIZE_H);
                break;
            case MAP_STOP:     // 平面(中央で止まる)
                iNowPosY = -((iMapSizeY - bi.iLcdTileHeightCount) / 2) * bi.TILE_SIZE_H;
                break;
        }
    }

    private boolean loadMap(int _nowmap){
    	byte[] mapdata; DataSet ds;
    	byte[] objdata; DataSet objds;
    	try{
			mapdata = loadFile("/data/" + _nowmap + ".map");
			
			ds = new DataSet(mapdata); 
			ds.clear();
			
	    	
			iMapPrev=iMapStep;
			// The first short is the mode; a MAP_TALK map stops here, reads no .obj file and keeps
			// the previous grids.
			iMapStep = ds.readShort();
			if(iMapStep==MAP_TALK) return false;
			
			objdata = loadFile("/data/" + _nowmap + ".obj");
	  		objds = new DataSet(objdata); 
	  		objds.clear();
	    	
	      	int i;
	    	
	    	// This short only advances the cursor; the loop below reuses i.
	    	i = ds.readShort();
	    	iMapSizeX = ds.readShort();
	    	iMapSizeY = ds.readShort();
	    	
	    	// Keeps the centre columns: a 12-column map on 8 screen columns gives s = 2 and e =
	    	// 10, so columns 0-1 and 10-11 of each row are read from both files and dropped.
	    	int s=(iMapSizeX-bi.iLcdTileWidthCount)/2;
	    	int e=s+bi.iLcdTileWidthCount;
	    	iMapData = new byte[iMapSizeY][bi.iLcdTileWidthCount];
	    	iObjData = new byte[iMapSizeY][bi.iLcdTileWidthCount];
	    	for (i = 0; i < iMapSizeY; i++) {
	    		int j;
				int k=0;
	      		for (j=0;j<s;j++) {
	      			ds.readByte();
	      			objds.readByte();
	      		}
	      		for (;j<e;j++) {
	      			iMapData[i][(k++)]=ds.readByte();
	      			iObjData[i][(k-1)]=objds.readByte();
	      		}
	      		for (;j<iMapSizeX;j++) {
	      			ds.readByte();
	      			objds.readByte();
	      		}
	    	}
    	}catch(Exception e){
    		// Any failure, such as a missing file or data shorter than its sizes, returns false
    		// with the fields already set left as they are.
    		return false;
    	}
    	objdata=null;objds=null;ds=null;mapdata=null;
    	return true;
    }

    public void setMapStap(int step){
    	// Only the mode changes; the offsets keep the values setInitMap or moveMap gave them.
    	iMapStep=step;
    }
    
    public void drawMap(Graphics g) {
        // マップ表示
        switch (iMapStep) {
        case MAP_DOWN_REPLAY:      // 崖
        case MAP_UP_REPLAY:
        	g.drawImage(bgImg, bi.wc-98, iNowPosY-iBgMapSizeY, Graphics.TOP | Graphics.LEFT);
        	g.drawImage(bgImg, bi.wc-98, iNowPosY, Graphics.TOP | Graphics.LEFT);
        	g.drawImage(bgSideImg,bi.wc-98, 0, Graphics.TOP | Graphics.RIGHT);
        	g.drawImage(bgSideImg,bi.wc+97, 0, Graphics.TOP | Graphics.LEFT);
        	break;
        case MAP_TALK:
        	// A talk screen keeps the image of the map before it, so the layout follows iMapPrev.
        	switch(iMapPrev){
	        case MAP_DOWN_REPLAY:      // 崖
	        case MAP_UP_REPLAY:
	        	g.drawImage(bgImg, bi.wc-98,iNowPosY-iBgMapSizeY, Graphics.TOP | Graphics.LEFT);
	        	g.drawImage(bgImg, bi.wc-98,iNowPosY, Graphics.TOP | Graphics.LEFT);
	        	g.drawImage(bgSideImg,bi.wc-98, 0, Graphics.TOP | Graphics.RIGHT);
		    	g.drawImage(bgSideImg,bi.wc+97, 0, Graphics.TOP | Graphics.LEFT);
	        	break;
	        default:
	        	g.drawImage(bgImg, bi.wc-98, iNowPosY, Graphics.TOP | Graphics.LEFT);
	        	g.drawImage(bgSideImg,bi.wc-98, 0, Graphics.TOP | Graphics.RIGHT);
		    	g.drawImage(bgSideImg,bi.wc+97, 0, Graphics.TOP | Graphics.LEFT);
        	}
	        break;
        default:
            g.drawImage(bgImg, bi.wc-98, iNowPosY,  Graphics.TOP | Graphics.LEFT);
            g.drawImage(bgSideImg,bi.wc-98, 0, Graphics.TOP | Graphics.RIGHT);
	    	g.drawImage(bgSideImg,bi.wc+97, 0, Graphics.TOP | Graphics.LEFT);
            break;
        }
    }
    public void moveMap(int mv){
    	// MAP移動
    	switch(iMapStep){
    	case MAP_DOWN_REPLAY:
    	case MAP_UP_REPLAY:
    		// Shifts by mv rows and wraps once the offset passes the map height. Example: height
    		// 600, tile height 30, iNowPosY 590 and mv 1 give 620, which wraps to 20.
    		iNowTilePosY-=mv;
            iNowPosY += mv*bi.TILE_SIZE_H;
            if (iNowPosY > iBgMapSizeY) {                   			 // 戻り分計算
                iNowPosY -= iBgMapSizeY;
                iNowTilePosY = 0;
            }
            break;
    	case MAP_ONCE:
    		// The pixel offset follows the tile position, clamped at row 0, so scrolling stops
    		// with the map top at the screen top.
    		iNowTilePosY-=mv;
            if (iNowTilePosY < 0) iNowTilePosY = 0;   	// 停止
            iNowPosY = -iNowTilePosY*bi.TILE_SIZE_H;
            break;
    	default:
    		break;
    	}
    }
    public byte[][] getMap(){ 
    	// Returns the live grid, holding only road tile numbers and -1 after drawTileMap; after
    	// freeMap it returns null.
    	return iMapData;
    }
    public void freeMap(){ 
    	iMapData=null;
    }
}
