/*
 * Shared helper object for the game: it holds the tuning constants, the score and settings state,
 * the screen geometry and the common UI images, and it draws the boxes, speech bubbles and the
 * help, info and option screens that other classes show. The constructor sets up the save object
 * first, then the screen sizes, the random source and the sound player, and loads the images last.
 * The draw methods read the geometry and images it fills. The save, sound and draw methods share
 * the settings and score fields, and mPos is the page or row index read by all three menu screens.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 公共类
public class Basic {
	// 基本尺寸
	final int TILE_SIZE_W = 15;
	final int TILE_SIZE_H = 15;
	/**
	 * Half sizes round up: (15 + 1) / 2 gives 8.
	 */
	final int TILE_HALF_SIZE_W = (TILE_SIZE_W + 1) / 2;
	final int TILE_HALF_SIZE_H = (TILE_SIZE_H + 1) / 2;

	// 地图处理类型
	final int MAP_SCROLL = 0;
	/**
	 * Map handling kinds take the values 0 to 4 in the order declared.
	 */
	final int MAP_JUMP = MAP_SCROLL+1;
	final int MAP_SWIM = MAP_JUMP+1;
	final int MAP_STOP = MAP_SWIM+1;
	final int MAP_EVENT = MAP_STOP+1;

	// DeBug
	final boolean DEBUG = false;
	
	// 皮皮静止&移动状态
	final int PEN_STOP_STAND = 0;
	/**
	 * Each value is one more than the one before, so the three stop states are 0, 1 and 2.
	 */
	final int PEN_STOP_JUMP = PEN_STOP_STAND+1;
	final int PEN_STOP_BOOM = PEN_STOP_JUMP+1;
	
	// 游戏音效
	final int SND_JUMP_PICO = 0;
	final int SND_ITEM_ETC = SND_JUMP_PICO+1;
	final int SND_BIG_HAMMER= SND_ITEM_ETC+1;
	final int SND_HAMMER_PICO = SND_BIG_HAMMER+1;
	final int SND_ENEMY_DIE = SND_HAMMER_PICO+1;
	final int SND_BOOM_PICO = SND_ENEMY_DIE+1;
	final int SND_BGM1 = SND_BOOM_PICO+1;
	final int SND_BGM2 = SND_BGM1+1;
	final int SND_BGM3 = SND_BGM2+1;
	final int SND_BGM4 = SND_BGM3+1;
	final int SND_POWER = SND_BGM4+1;
	final int SND_OVER = SND_POWER+1;
	final int SND_ENDING = SND_OVER+1;
	/**
	 * SND_ENDING is 12, so SND_STAGE is 13 and SND_ROUND is 14, and the ids from SND_GOD onward
	 * continue from 15.
	 */
	final int SND_ROUND = SND_ENDING+2;
	final int SND_STAGE = SND_ENDING+1;
	final int SND_GOD = SND_ROUND+1;
	final int SND_TALK = SND_GOD+1;
	final int SND_JUMP = SND_TALK+1;
	final int SND_SWIM = SND_JUMP+1;
	final int SND_MENU_SEL = SND_SWIM+1;
	final int SND_MAP_END = SND_MENU_SEL+1;
	final int SND_GAME_OVER = SND_MAP_END+1;
	final int SND_MENU_MOVE = SND_GAME_OVER+1;
	
	/**
	 * Object states run from 0 to 6. The up and down pair below starts at 1, not 0.
	 */
	final int OBJ_STAND = 0;
	final int OBJ_CHANGE_ITEM = OBJ_STAND+1;
	final int OBJ_SBOOM1 = OBJ_CHANGE_ITEM+1;
	final int OBJ_SBOOM2_ = OBJ_SBOOM1+1;
	final int OBJ_WALK = OBJ_SBOOM2_+1;
	final int OBJ_WALK_SPE = OBJ_WALK+1;
	final int OBJ_JUMP_ = OBJ_WALK_SPE+1;
	
	final int OBJ_UP_ = 1;
	final int OBJ_DOWN = OBJ_UP_+1;
	
	final int OBJ_JUMP_STAND = 0;
	final int OBJ_JUMP_DOWN = OBJ_JUMP_STAND+1;
	final int OBJ_JUMP_BOOM_STAND = OBJ_JUMP_DOWN+1;
	final int OBJ_JUMP_UP = OBJ_JUMP_BOOM_STAND+1;
	final int OBJ_JUMP_NOT_MOVE = OBJ_JUMP_UP+1;
	
	// 游戏模式
	final int MODE_NORMAL = 1;
	final int MODE_HARD = 2;
	final int MODE_SWIM = 3;
	final int MODE_LIMSCR = 4;
	final int MODE_EASY = 5;
	
	// 游戏基本信息
	int		iSndType;	// 开始音乐模式(0:OFF 1:ON)
	/**
	 * setVol treats this as a share of 5 of the player's maximum, and a value of 0 makes soundPlay
	 * and soundBgPlay return without playing.
	 */
	int		iSndVol;	// 音乐
	/**
	 * drawOption draws 4 - iTheadSpd bars for this value, so a smaller value shows more bars.
	 */
	int		iTheadSpd;	// 游戏速度
	int		iStage;		// 关卡
	int		iRound;		// 主题
	int		iPoint;		// 得分
	/**
	 * saveInfo raises this to iPoint before copying it into iMaxScore.
	 */
	int		iMaxPoint;	// 最大得分
	int		iMaxCombo;	// 最大COMBO数
	int		iLife;		// life
	boolean	bFirst;		// 使用规则说明 true
	int		iMode;		// 游戏模式
	boolean	bFirstRank;
	
	// 成绩显示
	int[] iMaxScore = new int[4];
	/**
	 * Both arrays are indexed by save slot minus one, so slots 1 to 4 use indexes 0 to 3.
	 */
	int[] iNowScore = new int[4];

	// 密码验证信息
	String ID, teamName, pass;

	// 随机数生成
	Random rnd;
	
	// 声音处理
	PingPinSound ngSnd;

	// 屏幕尺寸
	int w;
	int h;
	/**
	 * wc and hc are the screen centre, and almost every draw method places its elements relative
	 * to them.
	 */
	int wc;
	int hc;
	/**
	 * sty is the gap left below the last full tile row, and stx is a left offset from the centre.
	 */
	int sty, stx;

	// LCD块显示
	int iLcdTileWidthCount;
	/**
	 * Rows of tiles needed to cover the screen height, with one extra row for a partial tile.
	 */
	int iLcdTileHeightCount;
	int	iKeyCount;
	
	//文字信息
	String[][] str = {
			{"我是1键"},										//0
			{"当力量槽充满时", "按2键施放重锤"},					//1
			{"我要成为", "超级明星!"},							//2
			{"今天午饭", "吃什么呀?"},							//3
			{"是浮冰", "有的浮冰站在上面", "会漫漫滑落下去", "要小心呀！", "跑的慢会", "扣分的！"},	//4
			{"我是1键"},										//5
			{"我是3键"},										//6
			{"前进-前进-"},									//7
			{"干劲十足呀！"},									//8
			{"路途", "还很遥远"},								//9
			{"加油!", "加油!"},								//10
			{"皮瑶", "要小心呀！"},								//11
			{"管好你", "自己吧"},								//12
			{"累了吗？"},										//13
			{"还好啦!", "没关系的!"},							//14
			{"超级明星", "皮高闪亮登场!"},						//15
			{"病的不轻", "=。="},								//16
			{"什么时候", "可以吃饭"},							//17
			{"就是就是!"},										//18
			{"要走到", "什么时候"},								//19
			{"饿得都快", "跑不动了!"},							//20
			{"连击"},											//21
			{"走吧！"},											//22
			{"超级明星皮高!"},									//23
			{"..."},											//24
			{"还", "没出发吗？"},								//25
			{"快点", "开始"},									//26
			{"哈哈"},											//27
			{"～.～ "},										//28
			{"呵呵"},											//29
			{"好呀"},											//30
			{"铁笼子！", "到底怎么了"},							//31
			{"做好回", "南极的准备吧"},							//32
			{"一次"},											//33
			{"也不行！"},										//34
			{"进行游戏请按1键", "初学者", "只能用皮高 ","进行练习模式"},//35
			{"不带", "使诈的", "降低游戏", "速度吧？"},			//36
			{"连击", "连击", "快点", "按键"}						//37
	};
	
	
	// UI图显示
	private Image[] imgBasic;
	/**
	 * drawBubbleText uses imgBub[2] to imgBub[5] as bubble corners and imgBub[_num] as the tail.
	 * drawLoad draws imgBub[6].
	 */
	private Image[] imgBub;
	/**
	 * imgMark[5] doubles as the "more text" marker in bubbles and the right arrow on help pages.
	 */
	public Image[] imgMark;
	
	/**
	 * Messages for the small loading panel, chosen by the index given to drawLoad(g, index), so
	 * that index must be 0 to 7.
	 */
	String[] strload = {
			"载入中",
			"没意思了吗？",
			"请稍后",
			"～～",
			"看我多可爱",
			"蹦蹦跳跳",
			"企鹅，嘎嘎",
			"呀吼！"
	};
	
	// 存档处理
	PingPinSave pps;
	
	/**
	 * drawString measures every character with this font's width for one wide glyph, so each
	 * character counts as the same width.
	 */
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/**
	 * One-shot flag: drawBox draws an extra bar when it is set, then clears it, so it must be set
	 * again before each draw that needs the bar.
	 */
	public boolean bDrawBoxBar = false;
	
	// 选项、帮助图片
	public Image[] imgOption;
	/**
	 * loadImage does not fill imgOption, imgHelp or imgHelpNum, so they must be assigned before
	 * drawOption, drawHelp or drawInquiry runs.
	 */
	public Image[] imgHelp;
	public Image[] imgHelpNum;
	
	// 当前页/当前选项
	public int mPos;
	
	/**
	 * Sets everything up in a fixed order inside one try block: if a step throws, the later steps
	 * are skipped without notice. For example, a failing sound constructor leaves every image
	 * array unloaded.
	 */
	public Basic(int _w, int _h) {
		try {
			// 存储初始化
			pps = new PingPinSave(this);
			
			// 屏幕尺寸
			w = _w;
			h = _h;
			// Integer halves: a width of 176 gives wc = 88.
			wc = _w / 2;
			hc = _h / 2;
			
			// LCD显示限界
			iLcdTileWidthCount = 13;
			if(iLcdTileWidthCount > 33)
				iLcdTileWidthCount = 33;
			
			// Example: a height of 208 gives 208 / 15 + 1 = 14 rows.
			iLcdTileHeightCount = _h / TILE_SIZE_H + 1;
			
			// 屏幕底部间隔
			sty = TILE_SIZE_H - (_h % TILE_SIZE_H);
			
			// Example: with wc = 88, stx is -3.
			stx = wc - 91;
			
			// 随机数生成器
			rnd = new Random();
			
			// 声音初始化
			ngSnd = new PingPinSound();
			
			// 共享声音对象
			PingPinCanvas.ppSound = ngSnd;
			
			// 图片初始化
			loadImage();
			
		} catch (Exception e) { }
	}

	// 存档
	public boolean createInfo() {
		// Calls all three save routines every time, because each call is a separate if and none is
		// skipped. It returns true if any one of them returned true.
		boolean bcr = false;
		if (pps.create(0)) {
			bcr = true;
		}
		if (pps.create(1)) {
			bcr = true;
		}
		if (pps.getMax()) {
			bcr = true;
		}
		return bcr;
	}
	
	// 存档读取
	public void readInfo(int num) {
		// Sets iMode before asking the save object to create that slot. The result of create is
		// ignored here.
		iMode = num;
		pps.create(num);
	}
	
	// 存档保存
	public void saveInfo(int num) {
		// Scores are copied only for slot numbers 1 to 4. pps.update is called for every num,
		// including 0.
		if (0 != num && num < 5)
		{
			// The best score is raised to the current score first, so the stored maximum is never
			// below this run's score. For example, iMaxPoint 500 and iPoint 720 store 720 in both
			// arrays.
			if (iMaxPoint < iPoint)
			{
				iMaxPoint = iPoint;
			}
			iMaxScore[num - 1] = iMaxPoint;
			iNowScore[num - 1] = iPoint;
		}
		pps.update(num);
	}

	// 图片载入
	private void loadImage() {
		// Fills the three common image arrays from their packed resources. Any failure is
		// swallowed, which leaves some entries null.
		try {
			imgBasic = new Image[6];
			imgBub = new Image[7];
			imgMark = new Image[8];
			
			// 主文件
			load_Image(imgBasic, "basic", 0, 6);
			load_Image(imgBub, "bub", 0, 7);
			load_Image(imgMark, "mark", 0, 8);
			// Asks the VM to collect the byte buffers that load_Image has dropped.
			System.gc();
		} catch (Exception e) { }
	}
	
	// 背景显示（小）
	public void drawLoad(Graphics g, int index) {
		// Draws a fixed 80×20 green panel centred horizontally, just above screen centre, with the
		// chosen message centred inside it.
		g.setColor(0x216D52);
		g.fillRect(wc - 40, hc - 20, 80, 20);
		g.setColor(0xFFFFFF);
		g.drawString(strload[index], wc, hc - 18, Graphics.TOP | Graphics.HCENTER);
	}
	
	// 背景显示（大）
	public void drawLoad(Graphics g) {
		// Draws a 130×60 framed box around the centre with imgBub[6] in its lower half, and no
		// arrow marks because bdraw is false.
		drawBox(g, wc - 65, hc - 30, 130, 60, false);
		g.drawImage(imgBub[6], wc, hc + 5, Graphics.TOP | Graphics.HCENTER);
	}
	
	//显示对话框
	public void drawBubbleText(Graphics g, int _num, int txtnum, int _x, int _y, int txtcount)
	{
		// Bubble size comes from the longest line and at most two lines. The bubble is then kept
		// on screen, built from corner images and filled strips, and shows the two-line page
		// selected by txtcount.
		int dy = str[txtnum].length;
		int dx = 0;
		int tmp = 0;
		for (int i = 0; i < dy ; i++)
		{
			// Width is measured in bytes of the platform default encoding, not in characters, so
			// multi-byte characters widen the bubble.
			tmp = str[txtnum][i].getBytes().length;
			if (dx < tmp)
			{
				dx = tmp;
			}
		}
		// Only two lines are shown at a time. Longer entries are paged through txtcount.
		if (str[txtnum].length > 2)
		{
			dy = 2;
		}
		// Example: a longest line of 8 bytes gives dx = 134, and two lines give dy = 30.
		dx = dx * 17 - 2;
		dy = dy * 15;
		// For tail 1 the given x is the bubble's left edge, so it is moved to the right edge that
		// the rest of the code works from.
		if (1 == _num)
		{
			_x = _x + dx + 18;
		}
		// Clamps the right and bottom anchor so the whole bubble, including its 18 px side and 12
		// px top margins, stays inside the screen.
		if (_x - dx - 18 < 1)
		{
			_x = dx + 19;
		} else if (_x > w - 1) {
			_x = w - 1;
		}
		if (_y - dy - 12 < 1)
		{
			_y = dy + 13;
		} else if (_y > h - 1) {
			_y = h - 1;
		}
		// The corner images are placed at the four corners. The white strips drawn next fill the
		// sides and the centre between them.
		g.drawImage(imgBub[2], _x - 1, _y - 1, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(imgBub[3], _x - 1, _y - dy - 12, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(imgBub[4], _x - dx - 18, _y - 1, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(imgBub[5], _x - dx - 18, _y - dy - 12, Graphics.TOP | Graphics.LEFT);
		
		// The white fill must be drawn before the black 1 px edges, or it would cover them.
		g.setColor(0xffffff);
		g.fillRect(_x - dx - 18, _y - dy - 6, 6, dy);
		g.fillRect(_x - 6, _y - dy - 6, 6, dy);
		g.fillRect(_x - dx - 12, _y - dy - 12, dx + 6, 6);
		g.fillRect(_x - dx - 12, _y - 6, dx + 6, 6);
		g.fillRect(_x - dx - 12, _y - dy - 6, dx + 6, dy);
		
		g.setColor(0x000000);
		g.fillRect(_x - dx - 18, _y - dy - 6, 1, dy);
		g.fillRect(_x - 1, _y - dy - 6, 1, dy);
		g.fillRect(_x - dx - 12, _y - dy - 12, dx + 6, 1);
		g.fillRect(_x - dx - 12, _y - 1, dx + 6, 1);
		// dy / 14 gives 2 lines for dy = 30 and 1 line for dy = 15. Page txtcount starts at line
		// txtcount * 2.
		for (int i = 0; i < dy / 14; i ++)
		{
			g.drawString(str[txtnum][i + txtcount * 2], _x - dx - 9, _y - dy - 6 + i * 16 - 2, Graphics.TOP | Graphics.LEFT);
		}
		
		// The tail hangs under the bubble's horizontal middle, chosen by _num.
		g.drawImage(imgBub[_num], _x - dx / 2 - 12, _y - 1, Graphics.TOP | Graphics.LEFT);
		
		// The marker appears while later pages exist. For the six-line entry 4 there are 3 pages,
		// so it shows for txtcount 0 and 1 but not 2.
		if (txtcount < str[txtnum].length / 2 - 1)
		{
			g.drawImage(imgMark[5], _x - 8, _y - dy + 8, Graphics.BOTTOM | Graphics.LEFT);
		}
	}
	
	/******************************************************************************
		字符串输出函数（按固定字宽折行）
		g  			- 图形对象
		x、y 		- 输出起点（左上）
		startLine 	- 开始绘画行数
		lineCount 	- 最大可绘画行数（包含startLine行）
		lineWidth 	- 输出宽度
	*******************************************************************************/
	protected boolean drawString(Graphics g, String str, int x, int y, int startLine, int lineCount, int lineWidth)
	{
		int	prev	= 0;
		int	next 	= 0;
		int width 	= 0;
	
		while (true) {
			// At the end of the string the remaining segment is drawn at the current y, whatever
			// startLine is.
			if (next == str.length())
			{
				g.drawSubstring(str, prev, next - prev, x, y, Graphics.TOP | Graphics.LEFT);
				break;
			}
			
			// Example: with a width of 12 and lineWidth 100, 8 characters fit (96), and the 9th
			// would reach 108 and wrap.
			int charWidth = font.charWidth('高');
			
			if (width + charWidth > lineWidth)
			{
				// Lines still to be skipped are counted down without drawing and without moving y.
				if (startLine > 0)
					startLine--;
				else {
					g.drawSubstring(str, prev, next - prev, x, y, Graphics.TOP | Graphics.LEFT);
		
					lineCount--;
		
					if (lineCount == 0)
						return false;
		
					y += 17;
				}
				
				// Spaces at the start of the next line are skipped so wrapped lines do not begin
				// indented.
				while (str.charAt(next) == ' ')
					next++;
				
				prev  = next;
				width = 0;
			} else {
				width += charWidth;
				next++;
			}
		}
		
		return true;
	}
	
	// 图片处理
	public void load_Image(Image[] imgs, String resname, int begin, int end)
			throws java.io.IOException {
		// Reads a packed file in this layout: a 2-byte little-endian count, then that many 4-byte
		// little-endian lengths, then the image data back to back. Images are created from the
		// data in order into imgs[begin] up to imgs[end - 1].
		int ipt = 0;
		int size = 0;
		InputStream is = getClass().getResourceAsStream(
				"/image/" + resname + ".mpng");
		byte[] pack = new byte[is.available()];
		is.read(pack);
		is.close();
		// Example: header bytes 0x06 0x00 give a count of 6.
		int sizeLo = pack[ipt];
		ipt++;
		int sizeHi = pack[ipt];
		ipt++;
		size = (0xFF & sizeLo) | (sizeHi << 8);
		int[] sizeImg = new int[size];
		int i;
		for (i = 0; i < size; i++) {
			sizeLo = pack[ipt];
			ipt++;
			sizeHi = pack[ipt];
			ipt++;
			int highLo = pack[ipt];
			ipt++;
			int highHi = pack[ipt];
			ipt++;
			// Example: length bytes 0x10 0x02 0x00 0x00 give 0x0210 = 528 bytes for that image.
			int lowWord = (0xFF & sizeLo) | ((0xFF & sizeHi) << 8);
			int highWord = highLo | (highHi << 8);
			sizeImg[i] = lowWord | (highWord << 16);
		}
		int j = 0;
		// j counts up from the first length whatever begin is, while ipt advances past each
		// image's bytes to reach the next.
		for (i = begin; i < end; i++) {
			imgs[i] = Image
					.createImage(pack, ipt, sizeImg[j]);
			ipt += sizeImg[j];
			j++;
		}
		pack = null;
		is = null;
		sizeImg = null;
	}

	// 背景框显示
	public void drawBox(Graphics g, int sx, int sy, int dx, int dy,
			boolean bdraw) {
		// Builds a framed panel from colored bands on each edge, with the four corner images from
		// imgBasic on top. Heights such as dy - 26 draw nothing once dy is 26 or less.
		int ex, ey;

		ex = sx + dx;
		ey = sy + dy;

		g.setColor(0x216D52);
		// The inner green fill is drawn first so the border bands and corner images cover its
		// edges.
		g.fillRect(sx + 7, sy + 7, dx - 14, dy - 19);

		g.setColor(0x6B2400);
		g.fillRect(sx + 10, sy, dx - 22, 1);
		g.fillRect(sx + 10, ey - 3, dx - 22, 3);
		g.fillRect(sx, sy + 9, 1, dy - 26);
		g.fillRect(ex - 2, sy + 9, 2, dy - 26);
		

		g.setColor(0x946D00);
		g.fillRect(sx + 10, ey - 5, dx - 22, 2);
		g.fillRect(sx + 1, sy + 9, 1, dy - 26);

		g.setColor(0xDEB652);
		g.fillRect(sx + 10, sy + 1, dx - 22, 1);
		g.fillRect(sx + 10, ey - 8, dx - 22, 1);
		g.fillRect(ex - 4, sy + 9, 1, dy - 26);


		g.setColor(0xB59252);
		g.fillRect(sx + 10, sy + 2, dx - 22, 1);
		g.fillRect(sx + 10, ey - 7, dx - 22, 2);
		g.fillRect(sx + 2, sy + 9, 1, dy - 26);
		g.fillRect(ex - 3, sy + 9, 1, dy - 26);

		g.setColor(0x6B2400);
		g.fillRect(sx + 10, sy + 3, dx - 22, 1);
		g.fillRect(sx + 10, ey - 9, dx - 22, 1);
		g.fillRect(sx + 3, sy + 9, 1, dy - 26);
		g.fillRect(ex - 5, sy + 9, 1, dy - 26);

		g.setColor(0x214900);
		g.fillRect(sx + 10, sy + 4, dx - 22, 1);
		g.fillRect(sx + 10, ey - 12, dx - 22, 3);
		g.fillRect(sx + 4, sy + 9, 1, dy - 26);
		g.fillRect(ex - 7, sy + 9, 2, dy - 26);
		
		g.setColor(0x219252);
		g.fillRect(sx + 10, sy + 5, dx - 22, 2);
		g.fillRect(sx + 5, sy + 9, 2, dy - 26);
		
		g.setColor(0x6BDB52);
		g.fillRect(sx + 7, sy + 9, 1, dy - 28);
		
		g.drawImage(imgBasic[0], sx, sy, Graphics.TOP | Graphics.LEFT);
		g.drawImage(imgBasic[1], ex, sy, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(imgBasic[2], sx, ey, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(imgBasic[3], ex, ey, Graphics.BOTTOM | Graphics.RIGHT);
		
		// The two marks are placed from the screen centre, not from the box, so they line up only
		// with boxes centred the way the menus centre them.
		if(bdraw)
		{
			g.drawImage(imgMark[6], wc - 90, hc + 75, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgMark[0], wc + 90, hc + 75, Graphics.TOP | Graphics.RIGHT);
		}
		
		// The bar spans the box width minus 4 px per side and sits 30 px above the bottom edge.
		if(bDrawBoxBar)
		{
			g.setColor(0x6B2400);
			g.fillRect(sx + 4, ey - 30, ex - sx - 8, 24);
			bDrawBoxBar = false;
		}
		
	}

	public int getMRand(int min, int max) {
		// Shifting right by one clears the sign bit, so the result lies in min to max - 1. For
		// example, min 3 and max 7 give 3 + (value % 4). max must be greater than min, because
		// equal values divide by zero.
		return ((rnd.nextInt() >>> 1) % (max - min) + min);
	}

	public void soundPlay(int vol, int x, boolean loop) {
		try {
			// A vol argument of 1 always skips the sound, and so does a volume setting of 0.
			// Player exceptions are swallowed.
			if (vol == 1)
			{
				return;
			}
			if (iSndVol == 0) {
				return;
			} else {
		
				ngSnd.play(x, loop);
			}
		} catch (Exception e) {
		}
	}

	public void setVol() {
		// Example: iSndVol 3 and a maximum of 100 set 60. The player is then closed, so sound
		// starts again on the next play call.
		ngSnd.setVolums(ngSnd.getMaxVolume() * iSndVol / 5);
		ngSnd.closep();
	}
	
	public void soundStop() {
		try {
			ngSnd.closep();
		} catch (Exception e) {
		}
	}
	

	public void soundBgPlay(int x) {
		try {
			// Background music also needs iSndType to be on (non-zero), and it always loops.
			if(iSndType == 0)
				return;
			if (iSndVol == 0) {
				return;
			} else {
				ngSnd.play(x, true);
			}
		} catch (Exception e) {
		}
	}

	// 把数字按位拆分（低位在前），返回位数
	public int DivideNumber(int n, int[] digit) {
		// Stores the digits lowest first and returns how many there are. For example, 305 gives
		// digit = {5, 0, 3} and returns 3, and 0 gives {0} and returns 1. digit must have room for
		// every digit.
		int tmp;
		int a = 0, i;

		a = n;

		for (i = 0;; i++) {

			// A single remaining digit ends the loop. i is raised past it so the return value is a
			// count, not an index.
			if (a < 10) {
				digit[i] = a;
				i++;
				return i;
			}

			tmp = a % 10;
			a /= 10;
			digit[i] = tmp;

		}

	}

	/**
	 * @param g
	 * 帮助
	 */
	public void drawHelp(Graphics g)
	{
		// Draws the framed help box, then the text, underlines and icons for page mPos. Pages 0 to
		// 5 exist, and any other mPos shows only the box and footer.
		drawBox(g, wc - 100, hc - 100, 200, 200, true);
		
		g.setColor(0x219252);
		
		// Underlines are drawn in the darker green before each page switches to white for its
		// text.
		switch(mPos)
		{
		case 0:
			g.fillRect(wc - 71 + 15, hc - 18 + 2, 105, 1);
			g.fillRect(wc - 71 + 15, hc + 17 + 2, 105, 1);
			
			g.setColor(0xffffff);
			g.drawString("操作键", wc - 66 + 25 + 20, hc - 67, Graphics.TOP | Graphics.LEFT);
			g.drawString("和", wc - 47 + 15, hc - 34, Graphics.TOP | Graphics.LEFT);
			g.drawString("选择", wc - 4 + 20 + 5, hc - 34, Graphics.TOP | Graphics.LEFT);
			
			g.drawString("皮高操作键", wc - 49 + 20, hc + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString("皮瑶操作键", wc - 49 + 20, hc + 33, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgHelp[3], wc - 69 + 15, hc - 37, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgHelp[4], wc - 37 + 15 + 10, hc - 37, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgHelp[0], wc - 69 + 15, hc - 3, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgHelp[2], wc - 69 + 15, hc + 30, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:

			g.fillRect(wc - 36, hc - 49 + 4, 105, 1);
			g.fillRect(wc - 55, hc - 21 + 4, 105, 1);
			g.fillRect(wc - 55, hc + 7 + 4, 105, 1);
			g.fillRect(wc - 55, hc + 35 + 4, 105, 1);

			g.setColor(0xffffff);
			g.drawString("当力量槽满时，", wc - 33, hc - 64, Graphics.TOP | Graphics.LEFT);
			g.drawString("使用锤子，", wc - 52, hc - 36, Graphics.TOP | Graphics.LEFT);
			g.drawString("画面内", wc - 52, hc - 8, Graphics.TOP | Graphics.LEFT);
			g.drawString("所有障碍物", wc - 52, hc + 20, Graphics.TOP | Graphics.LEFT);
			g.drawString("都会消失", wc - 52, hc + 48, Graphics.TOP | Graphics.LEFT);

			g.drawImage(imgHelp[1], wc - 54, hc - 64, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.fillRect(wc - 49, hc - 1 + 4, 110, 1);
			g.fillRect(wc - 49, hc + 31 + 4, 110, 1);

			g.setColor(0xffffff);
			g.drawString("物  品", wc - 44 + 20, hc - 67, Graphics.TOP | Graphics.LEFT);
			g.drawString("当击中箱子时", wc - 30, hc - 39, Graphics.TOP | Graphics.LEFT);
			g.drawString("即可获得物品！", wc - 35, hc - 15, Graphics.TOP | Graphics.LEFT);
			g.drawString("获得奖励积分", wc - 34, hc + 14, Graphics.TOP | Graphics.LEFT);
			g.drawString("恢复生命", wc - 16, hc + 46, Graphics.TOP | Graphics.LEFT);

			g.drawImage(imgHelp[6], wc - 50, hc - 40, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgHelp[7], wc - 50, hc + 13, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgHelp[8], wc - 50, hc + 45, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgHelp[9], wc - 34, hc + 45, Graphics.TOP | Graphics.LEFT);

			break;
		case 3:
			g.fillRect(wc - 56, hc - 45, 125, 1);
			g.fillRect(wc - 56, hc + 25, 125, 1);

			g.setColor(0xffffff);
			g.drawString("无敌", wc - 38, hc - 67, Graphics.TOP | Graphics.LEFT);
			g.drawString("两个企鹅的位置", wc - 38, hc - 38, Graphics.TOP | Graphics.LEFT);
			g.drawString("在一定时间内", wc - 38, hc - 18, Graphics.TOP | Graphics.LEFT);
			g.drawString("互换", wc - 38, hc + 2, Graphics.TOP | Graphics.LEFT);
			g.drawString("在一定时间内", wc - 31, hc + 31, Graphics.TOP | Graphics.LEFT);
			g.drawString("在空中移动", wc - 32, hc + 51, Graphics.TOP | Graphics.LEFT);

			g.drawImage(imgHelp[10], wc - 57, hc - 69, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgHelp[11], wc - 57, hc - 36, Graphics.TOP | Graphics.LEFT);
			g.drawImage(imgHelp[12], wc - 57, hc + 29, Graphics.TOP | Graphics.LEFT);

			break;
		case 4:

			g.fillRect(wc - 30, hc - 41 + 4, 88, 1);
			g.fillRect(wc - 30, hc - 12 + 4, 88, 1);
			g.fillRect(wc - 30, hc + 17 + 4, 88, 1);

			g.setColor(0xffffff);
			g.drawString("在交叉路口", wc - 27, hc - 56, Graphics.TOP | Graphics.LEFT);
			g.drawString("利用遥控杆", wc - 27, hc - 27, Graphics.TOP | Graphics.LEFT);
			g.drawString("选择移动的", wc - 27, hc + 2, Graphics.TOP | Graphics.LEFT);
			g.drawString("方向", wc - 27, hc + 31, Graphics.TOP | Graphics.LEFT);

			g.drawImage(imgHelp[13], wc - 49, hc - 34, Graphics.TOP | Graphics.LEFT);
			break;
		case 5:

			g.fillRect(wc - 55, hc - 37 + 2, 122, 1);
			g.fillRect(wc - 55, hc - 17 + 2, 122, 1);
			g.fillRect(wc - 55, hc + 3 + 2, 122, 1);
			g.fillRect(wc - 55, hc + 23 + 2, 122, 1);
			g.fillRect(wc - 55, hc + 43 + 2, 122, 1);

			g.setColor(0xffffff);
			g.drawString("连击", wc - 49, hc - 77, Graphics.TOP | Graphics.LEFT);
			g.drawString("每5连击，", wc - 51, hc - 54, Graphics.TOP | Graphics.LEFT);
			g.drawString("锤子的能量", wc - 51, hc - 34, Graphics.TOP | Graphics.LEFT);
			g.drawString("槽会增加1格", wc - 51, hc - 14, Graphics.TOP | Graphics.LEFT);
			g.drawString("能量槽满了", wc - 51, hc + 6, Graphics.TOP | Graphics.LEFT);
			g.drawString("以后会出现特别", wc - 51, hc + 26, Graphics.TOP | Graphics.LEFT);
			g.drawString("的攻击方式。", wc - 51, hc + 46, Graphics.TOP | Graphics.LEFT);
			
			g.drawImage(imgHelp[5], wc - 3, hc - 80, Graphics.TOP | Graphics.LEFT);			
			break;
		}
		// The footer is told there are 6 help pages.
		drawHelp_Inq(g, 6);
	}
	/**
	 * @param g
	 * 共通显示
	 */
	private void drawHelp_Inq(Graphics g, int nNum)
	{
		// Draws the page counter at the top right of the box and the left and right arrows under
		// it. Page numbers are images from imgHelpNum indexed by number.
		int n_Y = hc - 94;
		int n_X = wc + 80;
		// Valid pages show imgHelpNum[mPos + 1] right-aligned, then imgHelpNum[10] and the total
		// imgHelpNum[nNum] to its right.
		if(mPos < nNum)
		{
			g.drawImage(imgHelpNum[mPos + 1], n_X, n_Y, Graphics.TOP | Graphics.RIGHT);
		}
		else
		{
			g.drawImage(imgHelpNum[1], n_X, n_Y, Graphics.TOP | Graphics.RIGHT);
			// When mPos is past the last page, imgHelpNum[1] is drawn and another digit is drawn
			// over it at the same point. For nNum 6 and mPos 6 that is (7) % 7 = 0.
			g.drawImage(imgHelpNum[(mPos + 1)%(nNum + 1)], n_X, n_Y, Graphics.TOP | Graphics.RIGHT);
		}
		g.drawImage(imgHelpNum[10], n_X, n_Y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(imgHelpNum[nNum], n_X + 7, n_Y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(imgMark[4], wc - 10, hc + 85, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(imgMark[5], wc + 10, hc + 85, Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	/**
	 * @param g
	 * 开发商信息
	 */
	public void drawInquiry(Graphics g)
	{
		// Draws one of three pages of centred text lines chosen by mPos, in the same framed box as
		// the help screen.
		drawBox(g, wc - 100, hc - 100, 200, 200, true);
		
		g.setColor(0xffffff);
		
		switch(mPos)
		{
		case 0:
			g.drawString("发行商", wc, hc - 50, Graphics.TOP | Graphics.HCENTER);
			g.drawString("示例发行方", wc, hc - 50 + 20, Graphics.TOP | Graphics.HCENTER);
			g.drawString("示例出版集团", wc, hc - 50 + 40, Graphics.TOP | Graphics.HCENTER);			
			g.drawString("网址：www.", wc, hc - 50 + 60, Graphics.TOP | Graphics.HCENTER);			
			g.drawString("publisher.example", wc, hc - 50 + 80, Graphics.TOP | Graphics.HCENTER);			
			break;
		case 1:
			g.drawString("开发商", wc, hc - 60, Graphics.TOP | Graphics.HCENTER);
			g.drawString("示例开发", wc, hc - 60 + 16, Graphics.TOP | Graphics.HCENTER);
			g.drawString("工作室", wc, hc - 60 + 32, Graphics.TOP | Graphics.HCENTER);
			g.drawString("团队", wc, hc - 60 + 48, Graphics.TOP | Graphics.HCENTER);
			g.drawString("[示例游戏", wc, hc - 60 + 64, Graphics.TOP | Graphics.HCENTER);
			g.drawString("制作组]", wc, hc - 60 + 80, Graphics.TOP | Graphics.HCENTER);
			break;
		case 2:
			g.drawString("网址：", wc, hc - 60, Graphics.TOP | Graphics.HCENTER);
			g.drawString("www.developer.example", wc, hc - 60 + 16, Graphics.TOP | Graphics.HCENTER);
			g.drawString("客服邮箱：", wc, hc - 60 + 32, Graphics.TOP | Graphics.HCENTER);
			g.drawString("support@developer.example", wc, hc - 60 + 48, Graphics.TOP | Graphics.HCENTER);
			g.drawString("客服电话：", wc, hc - 60 + 48 + 15, Graphics.TOP | Graphics.HCENTER);
			g.drawString("0000-00000000", wc, hc - 60 + 48 + 15 + 16, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		// The counter for this screen shows a total of 3 pages.
		drawHelp_Inq(g, 3);
	}
	
	/**
	 * @param g
	 * 选项
	 */
	public void drawOption(Graphics g)
	{
		
		// Draws the option panel: a title plate and three rows, each outlined by corner images
		// imgOption[9] to [12]. The row at mPos is highlighted and the current sound type, volume
		// and speed values are shown.
		drawBox(g, wc - 100, hc - 100, 200, 200, true);
		g.setColor(0x219252);
		g.fillRect(wc - 35, hc - 82 + 15, 72, 25);
		g.fillRect(wc - 80 , hc - 50 + 15, 160, 92);
		g.setColor(0x216D52);
		g.fillRect(wc - 54, hc - 50 + 15, 1, 123);
		g.fillRect(wc - 80, hc - 20 + 15, 160, 1);
		g.fillRect(wc - 80, hc + 11 + 15, 160, 1);
		// The rows are 31 px apart, and every row first gets its normal label imgOption[1 + i *
		// 2].
		for(int i = 0; i < 3; i ++)
		{
			g.fillRect(wc - 79, hc - 49 + i * 31 + 15, 24, 28);
			g.fillRect(wc - 52, hc - 49 + i * 31 + 15, 131, 28);
			g.drawImage(imgOption[10], wc - 80, hc - 50 + i * 31 + 15, Graphics.TOP | Graphics.LEFT);			
			g.drawImage(imgOption[9], wc - 56, hc - 50 + i * 31 + 15, Graphics.TOP | Graphics.LEFT);			
			g.drawImage(imgOption[11], wc - 80, hc - 22 + i * 31 + 15, Graphics.TOP | Graphics.LEFT);			
			g.drawImage(imgOption[12], wc - 56, hc - 22 + i * 31 + 15, Graphics.TOP | Graphics.LEFT);			
			g.drawImage(imgOption[10], wc - 53, hc - 50 + i * 31 + 15, Graphics.TOP | Graphics.LEFT);			
			g.drawImage(imgOption[9], wc + 78, hc - 50 + i * 31 + 15, Graphics.TOP | Graphics.LEFT);			
			g.drawImage(imgOption[11], wc - 53, hc - 22 + i * 31 + 15, Graphics.TOP | Graphics.LEFT);		
			g.drawImage(imgOption[12], wc + 78, hc - 22 + i * 31 + 15, Graphics.TOP | Graphics.LEFT);	
			g.drawImage(imgOption[1 + i * 2], wc - 47, hc - 35 + i * 31 + 15, Graphics.VCENTER | Graphics.LEFT);
		}
		
		g.drawImage(imgOption[10], wc - 35, hc - 82 + 15, Graphics.TOP | Graphics.LEFT);			
		g.drawImage(imgOption[9], wc + 35, hc - 82 + 15, Graphics.TOP | Graphics.LEFT);			
		g.drawImage(imgOption[11], wc - 35, hc - 59 + 15, Graphics.TOP | Graphics.LEFT);			
		g.drawImage(imgOption[12], wc + 35, hc - 59 + 15, Graphics.TOP | Graphics.LEFT);			
		g.drawImage(imgOption[0], wc, hc - 80 + 15, Graphics.TOP | Graphics.HCENTER);

		// The selected row's highlighted label imgOption[2 + mPos * 2] is drawn over its normal
		// label, and the cursor imgOption[21] is drawn beside it.
		g.drawImage(imgOption[2 + mPos*2], wc - 47, hc - 36 + mPos * 31 + 15, Graphics.VCENTER | Graphics.LEFT);
		g.drawImage(imgOption[21], wc - 75, hc - 35 + mPos * 31 + 15, Graphics.VCENTER | Graphics.LEFT);
		
		// 音乐种类
		for(int i = 0; i < 2; i ++)
		{
			g.drawImage(imgOption[13], wc + 8, hc - 41 + i * 31 + 15, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(imgOption[14], wc + 58, hc - 41 + i * 31 + 15, Graphics.TOP | Graphics.LEFT);
		}
		// iSndType picks the image, so 0 shows imgOption[15] and 1 shows imgOption[16].
		g.drawImage(imgOption[15+iSndType], wc + 31, hc - 43 + 15, Graphics.TOP | Graphics.HCENTER);
			
		// 音乐音量
		g.drawImage(imgOption[19], wc + 13, hc - 35 + 62 + 15, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(imgOption[20], wc + 50, hc - 35 + 62 + 15, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0xFFFFFF);
		// Bar i is 4 + 3i px tall and 8 px to the right of the last, with all bottoms at hc + 19.
		// For example, iSndVol 3 draws heights 4, 7 and 10.
		for(int i = 0; i < iSndVol; i ++)
		{
			g.fillRect(wc + 15 + i * 8, hc + 4 - (4 + i * 3) + 15, 4, 4 + i * 3);
		}
		if(iSndVol == 0)
		{
			g.drawImage(imgOption[17], wc + 31, hc + 4 + 15, Graphics.BOTTOM | Graphics.HCENTER);
		}

		// 游戏速度
		for(int i = 0; i < 4 - iTheadSpd; i ++)
		{
			// Same stepped bars for the speed row, with bottoms at hc + 47. For example, iTheadSpd
			// 1 draws 3 bars, and 4 or more draws none.
			g.fillRect(wc + 17 + i * 8, hc - 35 + 62 + 5 - (4 + i * 3) + 15, 4, 4 + i * 3);
		}
		
	}
}
