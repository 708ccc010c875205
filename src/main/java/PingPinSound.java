/*
 * Plays eight preloaded WAV effects and one MIDI track loaded at play time. play stops everything
 * through closep first, then sends numbers 0 to 5, 19 and 22 to effect players and loads any other
 * number as /sound/N.mid. vol, set by setVolums, is applied at each play and to a MIDI track
 * already loaded.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class PingPinSound
{
	private Player media = null;
	int vol;
	boolean loopFlag=false;

	public int musicNum;		/* 再生しているＭＩＤＩ番号 */
	public boolean restoreLoop;
	
	public PingPinSound(){
		loadSound();
	}
	
	// (サウンドエフェクトの数を変更した場合は初期化の数も変更する)
	Player[] mPlayer = new Player[8];
	/**
	 * Must match the length of mPlayer, since loadSound and closep loop up to it.
	 */
	int nwavNum = 8;

	void loadSound(){
		for(int i = 0 ; i<nwavNum ; i++){
			try {
				mPlayer[i] = Manager.createPlayer
					(getClass().getResourceAsStream("/sound/eff_"+i+".wav"), "audio/x-wav");
			}
			catch(Exception ee){
			}
		}
	}
	
	/**
	* ＭＩＤＩもしくはＷＡＶファイルを再生します。
	* 
	* @param x			音楽番号
	* @param bl		ループするかどうか
	*/
	public synchronized void play(int x, boolean bl) {
		// These keep the requested number and loop flag before any remapping, even when playback
		// then fails.
		musicNum = x; restoreLoop=bl;
		try{
			closep();
			if(x<=5 || x==19 || x==22){
				// 19 and 22 map onto effect players 6 and 7; effects always play once and ignore
				// bl, while MIDI loops without end (count -1) when bl is true.
				if(x==19) x=6;
				if(x==22) x=7;
				mPlayer[x].prefetch();

				VolumeControl w = (VolumeControl)
					mPlayer[x].getControl("VolumeControl");
				
				w.setLevel(vol);
				mPlayer[x].setLoopCount(1);
				mPlayer[x].start();
			}else{
				loopFlag=bl;
				media = Manager.createPlayer(getClass().getResourceAsStream
				("/sound/"+x+".mid"), "audio/midi");
				media.prefetch();
				VolumeControl w = (VolumeControl)media.getControl("VolumeControl");
				w.setLevel(vol);
				media.setLoopCount(loopFlag ? -1 : 1);
				media.start();
			}
		}catch(Exception e){
		}
	}

	/**
	* ＭＩＤＩを停止します。
	*/
	public synchronized void closep(){
		loopFlag=false;
		try {
    		if(media!=null){
				media.stop();
		        media.close();
				media=null;
    		}
    		for(int i=0;i<nwavNum;i++){
    			if(mPlayer[i]!=null) mPlayer[i].stop();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}

	// 音量を設定
	public synchronized void setVolums(int x) {
		// vol is kept even when no MIDI track exists, so the next play uses it.
		vol = x;
		try {
			if (media!=null) {
				media.prefetch();
				media.getState();
				VolumeControl w=(VolumeControl)media.getControl("VolumeControl");
				w.setLevel(x);
			}
		} catch(Exception e){
		} 
	}

	public int getMaxVolume(){
		return 100;
	}
}
