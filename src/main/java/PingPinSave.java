/*
 * Keeps options and progress slots in the record store "peng.s" as six records of MAX_SAVE bytes:
 * slot 0 holds options and slots 1 to 5 hold progress, with slot y at record id y+1. Each record
 * is packed and unpacked with DataSet in the field order that create and update write and getScore
 * and getMax read. A first byte of 0xff marks a slot never written: write fills an empty store
 * with six such records before saving, and exists and getScore treat them as missing.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public class PingPinSave{
    /**
     * The option record must hold three ints, two booleans and three length bytes, 17 bytes in
     * all, leaving 27 bytes for the string contents together.
     */
    private int MAX_SAVE = 44;
    Basic bi;
    PingPinSave(Basic _bi){
    	bi=_bi;
    }
    public boolean create(int y){
    	// Writes defaults into slot y only when exists reports it missing, then loads the slot
    	// into bi through getScore and returns its failure flag. The third int, read back as
    	// bi.iLife, defaults to 10 for slots 1 to 3 and 5 and to 1 for slot 4.
    	byte[] lbf;DataSet ds;
    	boolean fl=false;

    	try {
			if(!exists("peng.s",y)) {
      			lbf = new byte[MAX_SAVE];
      			ds=new DataSet(lbf);
      			switch(y){
      			case 0:	// OP
      	   			ds.clear();
      	   			ds.writeInt(3);
      	   			ds.writeInt(1);
      	   			ds.writeInt(0);
      	   			ds.writeBoolean(true);	//説明初プレイ
      	   			ds.writeBoolean(true);	//ランキング初プレイ
      	   			ds.writeString("蹦蹦跳跳");
      	   			ds.writeString("");
      	   			ds.writeString("");
      				break;
      			case 1:	// 1UP
      	   			ds.clear();
      	   			ds.writeInt(0);
      	   			ds.writeInt(0);
      	   			ds.writeInt(10);
      	   			ds.writeInt(0);
      	   			ds.writeInt(0);
      				break;
      			case 2:	// 2UP
      	   			ds.clear();
      	   			ds.writeInt(0);
      	   			ds.writeInt(0);
      	   			ds.writeInt(10);
      	   			ds.writeInt(0);
      	   			ds.writeInt(0);
      				break;
      			case 3:	// 3UP
      	   			ds.clear();
      	   			ds.writeInt(0);
      	   			ds.writeInt(0);
      	   			ds.writeInt(10);
      	   			ds.writeInt(0);
      	   			ds.writeInt(0);
      				break;
      			case 4:	// 4UP
      	   			ds.clear();
      	   			ds.writeInt(0);
      	   			ds.writeInt(0);
      	   			ds.writeInt(1);
      	   			ds.writeInt(0);
      	   			ds.writeInt(0);
      				break;
      			case 5:	// TR
      				ds.writeInt(0);
      	   			ds.writeInt(0);
					ds.writeInt(10);
		   			ds.writeInt(0);
		   			ds.writeInt(0);
					break;
      			}
      			write("peng",y,ds.getBytes());
      			ds=null;
			}
      	} catch(Exception e) {
      		
      	}
      	fl=getScore(y);
		return fl;
    }
    public void update(int y){
    	// Saves slot y from bi. Slots 2 to 4 keep fixed defaults and take only bi.iMaxPoint as the
    	// fifth int, and slot 5 stores zeros in the last two ints. Any exception, such as strings
    	// overflowing the buffer, is swallowed and nothing is written.
    	byte[] lbf;DataSet ds;
    	try {
      		lbf = new byte[MAX_SAVE];
      		ds=new DataSet(lbf);
			ds.clear();
      		switch(y){
      		case 0:	// OP
      			ds.writeInt(bi.iSndVol);
      			ds.writeInt(bi.iTheadSpd);
      			ds.writeInt(bi.iSndType);
      			ds.writeBoolean(bi.bFirst);	//説明初プレイ
      			ds.writeBoolean(bi.bFirstRank);	//ランキング初プレイ
      			ds.writeString(bi.ID);
      			ds.writeString(bi.teamName);
      			ds.writeString(bi.pass);
      			
      			break;
      		case 1:	// 1UP
      			ds.writeInt(bi.iStage);
      			ds.writeInt(bi.iRound);
      			ds.writeInt(bi.iLife);
      			ds.writeInt(bi.iPoint);
      			ds.writeInt(bi.iMaxPoint);
      			break;
      		case 2:	// 2UP
       			ds.writeInt(0);
      			ds.writeInt(0);
      			ds.writeInt(10);
      			ds.writeInt(0);
      			ds.writeInt(bi.iMaxPoint);
      			break;
      		case 3:	// 3UP
      			ds.writeInt(0);
      			ds.writeInt(0);
      			ds.writeInt(10);
      			ds.writeInt(0);
      			ds.writeInt(bi.iMaxPoint);
      			break;
      		case 4:	// 4UP
      			ds.writeInt(0);
      			ds.writeInt(0);
      			ds.writeInt(1);
      			ds.writeInt(0);
      			ds.writeInt(bi.iMaxPoint);
      			break;
      		case 5:	// TR
      			ds.writeInt(bi.iStage);
      			ds.writeInt(bi.iRound);
      			ds.writeInt(bi.iLife);
      			ds.writeInt(0);
      			ds.writeInt(0);
      			break;
      		}
      		write("peng",y,ds.getBytes());
      		ds=null;
      	} catch(Exception e) {
      		
      	}
    }
    public void write(String fileSel, int saveMode, byte[] byteArray) {
		try {
        	RecordStore rs = RecordStore.openRecordStore(fileSel+".s", true);
        	// A store with no records gets six marker records first, so setRecord(saveMode+1)
        	// always has a record to replace; exactly MAX_SAVE bytes of byteArray are stored and
        	// errors are swallowed.
        	if(rs.getNumRecords()<=0){
        		for(int i=0;i<6;i++){
	        		byte[] iSaveData = new byte[MAX_SAVE];
	        		iSaveData[0]=(byte)0xff;
	        		rs.addRecord(iSaveData,0, iSaveData.length);
	        	}
        	}
    		rs.setRecord(saveMode+1, byteArray, 0,MAX_SAVE);
    		rs.closeRecordStore();
    		rs=null;
    	}catch (Exception e) {}
    }
    public boolean getMax(){
    	// Fills bi.iNowScore and bi.iMaxScore at index y-1 for slots 1 to 4 from the fourth and
    	// fifth ints, skipping the first three; a missing slot gets zeros. Returns true only after
    	// an exception, which leaves later slots unread.
    	boolean fl=false;
    	try {
    		byte[] buf;
    		for(int y=1;y<5;y++){
    			if(!exists("peng.s",y)) {
    				bi.iNowScore[y-1]=0;
    				bi.iMaxScore[y-1]=0;
    			}else{
    				buf = new byte[MAX_SAVE];
        			RecordStore rs=RecordStore.openRecordStore("peng.s",false);
        			if (rs.getNumRecords() > 0) {
        				ByteArrayInputStream bais =new ByteArrayInputStream(rs.getRecord(y+1));
        				DataInputStream is = new DataInputStream(bais);
        				is.read(buf,0,MAX_SAVE);
        				is.close();
        				is=null;
        			}
        			rs.closeRecordStore();
        			rs=null;

        			DataSet ds = new DataSet(buf); 
	    			ds.clear();
	    			ds.readInt();
	      			ds.readInt();
	      			ds.readInt();
	      			bi.iNowScore[y-1]=ds.readInt();
	      			bi.iMaxScore[y-1]=ds.readInt();
	      			ds=null;
    			}
    		}
      	} catch(Exception e) {
      		fl=true;
      	}
      	return fl;
    }
    public boolean getScore(int y){
    	byte[] buf;
		try {
			buf = new byte[MAX_SAVE];
      		// Opening without create throws if the store does not exist, and that too returns
      		// true.
      		RecordStore rs=RecordStore.openRecordStore("peng.s",false);
      		if (rs.getNumRecords() > 0) {
      			ByteArrayInputStream bais =new ByteArrayInputStream(rs.getRecord(y+1));
      			DataInputStream is = new DataInputStream(bais);
      			is.read(buf,0,MAX_SAVE);
      			is.close();
      			is=null;
      		}
			rs.closeRecordStore();
	    	rs=null;
      		// an empty record (first byte 0xff) aborts the load through a division by zero
      		int sum=1;sum/=buf[0]+1;

    		DataSet ds = new DataSet(buf); 
	      	ds.clear();
      		// Slots 1 to 5 share one layout read into the current-game fields, so loading any slot
      		// overwrites bi.iStage, bi.iRound, bi.iLife, bi.iPoint and bi.iMaxPoint.
      		switch(y){
      		case 0:	//オプション
      			bi.iSndVol=ds.readInt();
      			bi.iTheadSpd=ds.readInt();
      			bi.iSndType=ds.readInt();
      			bi.bFirst=ds.readBoolean();
      			bi.bFirstRank=ds.readBoolean();
      			bi.ID=ds.readString();
      			bi.teamName=ds.readString();
      		    bi.pass=ds.readString();
				break;
      		case 1:		//スコア
      		case 2:
      		case 3:
      		case 4:
      		case 5:
      			bi.iStage =ds.readInt();
      			bi.iRound=ds.readInt();
      			bi.iLife=ds.readInt();
      			bi.iPoint=ds.readInt();
      			bi.iMaxPoint=ds.readInt();
				break;
			}
      		return false;
    	}catch (Exception e) {
    		return true;
		}
    }

  	public boolean exists(String fileName,int y) {
    	boolean isExists = true;
    	byte[] buf;
  		try {
  			// Opening with create=true makes a missing store empty, which is then reported as
  			// absent. An exception while reading leaves isExists true.
  			RecordStore rs = RecordStore.openRecordStore(fileName, true);
  			if (rs.getNumRecords() <= 0) {
  				isExists = false;
  			} else {
  				ByteArrayInputStream bais =new ByteArrayInputStream(rs.getRecord(y+1));
  				DataInputStream is = new DataInputStream(bais);
  				buf = new byte[MAX_SAVE];
  	    		is.read(buf,0,MAX_SAVE);
  	    		
  	    		if(buf[0]==(byte)0xff) isExists=false;
  	    		
  	    		is.close();
  	    		is=null;
  			}
  	    	rs.closeRecordStore();
  	    	rs=null;
  		} catch (Exception e) {}
    	return isExists;
  	}
}
