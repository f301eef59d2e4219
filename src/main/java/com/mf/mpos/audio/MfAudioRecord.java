/*
 * Captures mono 16-bit PCM at 44100 Hz on a background thread, or reads the same format from a
 * file when testfilename is set, and passes each block through the native decoder, whose output
 * bytes are appended to queueData. Blocks can also be kept in memory and written to a file when
 * recording stops, and pushed raw onto queueComm. startRecord and stopRecord coordinate with the
 * thread through status: 0 while starting, 1 once the source is open and the loop runs, 2 when the
 * thread has finished; stopRecord resets it to 0 for the next start. Decoder settings from
 * setDecodeFlag and setBpsBase are read when the thread starts, so they must be set before
 * startRecord.
 */
package com.mf.mpos.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.mf.audio.decode.NativeAudioDecode;
import com.mf.mpos.util.Misc;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MfAudioRecord {
    private static final String LOG_TAG = "mf.audio.record";

    private static int sampleRateInHz = 44100;//44100 
    private static int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static AudioRecordThread mAudiorecordthread=null;
    private static boolean isRecording = false;
    private static ArrayList<short[]> listSave = new ArrayList<short[]>();
    public static ConcurrentLinkedQueue<Byte> queueData = new ConcurrentLinkedQueue<Byte>();
    public static ConcurrentLinkedQueue<short[]> queueComm = new ConcurrentLinkedQueue<short[]>();
    private static boolean m_comm=false;
    private static boolean m_save=false;
    private static int status=0;
    
    public static int nfudu;
    public static String paramstr;
    public static int leadingnumber;
    public static int npacklen;

    public static int wavTotal=0;    
    public static int bit0Total=0;
    public static int bit1Total=0;
    public static int byteTotal=0;    
    public static int dataTotal=0;
    public static String dataStr=""; 
    private static int m_bpsBase=1;
    /**
     * Only the first entry is read: it minus one selects the native decode function, so the
     * default 1 selects 0.
     */
    private static int m_decodeFlag[]={1,0};

    // when set, audio is read from this file under the "audio" directory instead of the recorder
    static String testfilename=null;
    public static int audioSource=MediaRecorder.AudioSource.MIC;
        
    
    public static void setDecodeFlag(int[] flag)
    {
    	// The array is stored, not copied, so later writes to it, including the test-file override
    	// in run, are shared with the caller.
    	m_decodeFlag=flag;
    }
    public static void setBpsBase(int type){
    	m_bpsBase=type;
    	Log.w(LOG_TAG,"setBpsBase "+type);
    }
    public static int getBpsBase(){
    	return m_bpsBase;
    }
    public static void initParam(){   
    }
    public static void initTotal(){   
    }

    
    public static void startRecord(boolean save,boolean comm){
    	Log.i(LOG_TAG,"startRecord ");
        // Waits up to 100 x 100 ms for a previous session to be reset to status 0 by stopRecord,
        // then starts anyway.
        for(int ntry=100;status!=0&&ntry>0;ntry--){
        	Misc.Sleep(100);
        	Log.e(LOG_TAG,"startRecord wait status "+status);
        }
        m_save=save;
        m_comm=comm;
        isRecording=true;
        // Clears the header flag and any samples left from the previous session.
        recvheaderdata = false;
        listSave.clear();
        initParam();
        initTotal();
        byte bver[]=new byte[64];
   	 // Fills a 64-byte buffer with the native library version, read up to the first zero byte.
   	 NativeAudioDecode.lib_ver(bver);
   	 String ver=MfAudioMisc.BytesToStrByJni(bver);
   	Log.w(LOG_TAG,"lib ver:"+ver);
   	
        status=0;
        mAudiorecordthread=new AudioRecordThread();
        mAudiorecordthread.start();
        // Waits up to 10 s for the thread to reach status 1; on timeout it returns with recording
        // possibly not yet running.
        for(int ntry=100;status!=1&&ntry>0;ntry--){
        	Misc.Sleep(100);
        	Log.i(LOG_TAG,"startRecord wait status2 "+status);
        }
        
    }
    
    public static void stopRecord(){
    	if(isRecording){
    		isRecording = false;
    		// Waits up to 100 x 300 ms for the thread to end, so the kept blocks are complete
    		// before they are saved.
    		for(int ntry=100;status!=2&&ntry>0;ntry--){
    			Misc.Sleep(300);
            	Log.i(LOG_TAG,"stopRecord wait status "+status);
            }
            if(m_save){
            	saveData();
            	listSave.clear();
            }
            // Lets the next startRecord pass its first wait.
            status=0;
    	}
    } 
    

    public static void decode_mode_init(){
    	Log.w(LOG_TAG,"decode_mode_init "+getfunctype()+" "+m_bpsBase);
    	NativeAudioDecode.decode_mode_init(getfunctype(),m_bpsBase);
    }
    
    public static int decode_mode_proc(short[] wavBuff, int wavCount, byte[] dataBuff, int[] dataCount)
    {
    	int r=NativeAudioDecode.decode_mode_proc(getfunctype(),wavBuff, wavCount, dataBuff, dataCount);
    	return r;
    }        
    
    static int getfunctype(){
    	return m_decodeFlag[0]-1;
    }
    

    public static boolean recvheaderdata=false;
    
    public static void decodeF2FWave(short[] shortArrlist) {
    	decodeF2FWave1(shortArrlist);
    } 
    private static void decodeF2FWave1(short[] perWave) {

        byte[] dataBuff1 = new byte[4096];
        int[] dataCount1 = {0};
        int rc =decode_mode_proc(perWave, perWave.length, dataBuff1, dataCount1);
        // A return of 1 marks that the decoder has seen a header; recvheaderdata then stays set
        // until the next startRecord.
        if(rc == 1) {
        	recvheaderdata=true;
        }
        if (dataCount1[0] > 0) {
        	// Decoded bytes are queued one Byte at a time for the reader of queueData.
        	for(int i = 0; i < dataCount1[0]; i++)
        		queueData.add(dataBuff1[i]);
            Log.d(LOG_TAG, "recv data1:"+dataCount1[0]);
        }
    }     
    
    private static class AudioRecordThread extends Thread {//音频录制线程
        int bufSizeInByetes = 0;
        public AudioRecordThread(){
            // Ten times the recorder's minimum buffer size in bytes; run also uses this number as
            // a count of shorts.
            bufSizeInByetes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat) * 10;//缓冲区大小
        }
        
        AudioRecord createAudioRecord(){        	
        	AudioRecord ret=new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufSizeInByetes);
            Log.i(LOG_TAG,"mAudioRecord.getState() "+ret.getState());
            int trycount=10;
            // trycount-- tests before decrementing: from 10, the body re-creates the recorder
            // while trycount is 9 down to 1, so up to nine retries 500 ms apart, after which the
            // last instance is returned even if still uninitialized.
            while(ret.getState()==AudioRecord.STATE_UNINITIALIZED && trycount--> 0)
        	{
                if(trycount>0){
                	ret.release();
                	Misc.Sleep(500);
                	Log.e(LOG_TAG,"new AudioRecord  trycount="+trycount);
                	ret=new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufSizeInByetes);
                }
        	}
            return ret;
        }        
        
        public void run() {
            try {
            	status=0;
				if(testfilename != null) {
					// Test files are always decoded with decode flag 3 and bps base 1, which
					// decode_mode_init then reads.
					m_decodeFlag[0] = 3;
					m_bpsBase = 1;
				}
            	
                int mLen=bufSizeInByetes;
                {
                    FileInputStream fs=null;
                    // Initializes the native decoder before any samples are read.
                    decode_mode_init();
                    short[] rbuf = new short[mLen];
                    AudioRecord mAudioRecord=null;
                    if(testfilename==null)
                	{
                    	try{
    	                    mAudioRecord=createAudioRecord();
    	                    mAudioRecord.startRecording();
                    	}catch (Exception e) {
    						// A failed start is only printed; mAudioRecord may then be null or not
    						// recording.
    						e.printStackTrace();
						}                     	
                    }
                    else
                    {
                    	String filePath = MfAudioMisc.getSDPath("audio", testfilename);
                    	fs=new FileInputStream(filePath);
                    }
                    
                    // Set to 1 even when recorder start failed; the loop then ends on the read
                    // error.
                    status=1;
                    while (isRecording){
                    	int rlen=0;
                    	if(testfilename!=null){                    		
                    		byte[] b = new byte[mLen*2];
                        	int llen = fs.read(b, 0, mLen*2);
                        	// End of file ends the loop as if recording had been stopped.
                        	if(llen==-1)break;
                        	for(int i=0;i<llen;i+=2)
                        		rbuf[i/2]=(short) ((b[i+1]<<8)|(b[i+0]&0xff));
                        	rlen=llen/2;
                    	}
                    	else {
                    		rlen = mAudioRecord.read(rbuf, 0, mLen);
                    		// A negative read is an error code and ends the loop.
                    		if(rlen<0)break;
                    	}
                        if(rlen>0){
                        	// rbuf is reused on each pass, so each block is copied before being
                        	// queued, kept or decoded.
                        	short[] tmpBuf = new short[rlen];
                        	System.arraycopy(rbuf, 0, tmpBuf, 0, rlen);
                        	wavTotal+=rlen;
                            if(m_save)listSave.add(tmpBuf);
                            if(m_comm){
                            	queueComm.add(tmpBuf);
                            	// When more than 100 blocks are waiting, the whole queue is
                            	// dropped rather than trimmed.
                            	if(queueComm.size()>100)queueComm.clear();
                            }
                            decodeF2FWave(tmpBuf);
                        }
                    } 
                    if(testfilename==null){
	                    try {
	                    	// Only an initialized recorder is stopped, and the loop polls every
	                    	// 100 ms until it reports stopped before release.
	                    	if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED){
		                    	mAudioRecord.stop();
		                    	while(mAudioRecord.getRecordingState()!=AudioRecord.RECORDSTATE_STOPPED ){
		                    		Log.w(LOG_TAG," wait ! AudioRecord.RECORDSTATE_STOPPED ");
		                    		Misc.Sleep(100);
		                    	}
	                    	}
	                    	else
	                    		Log.w(LOG_TAG,"stop mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED");
	                    	mAudioRecord.release();
                        }catch (Exception e) {
    						e.printStackTrace();
    					}                     	
                    }
                	else{
                		fs.close();
                	}
            	}
                
            } catch (Throwable t) {
            	// Any error, including a test file that cannot be opened, is only logged, so
            	// status still reaches 2 and stopRecord does not wait out its full timeout.
            	String err=t.toString();
            	Log.e(LOG_TAG, err);
            }
            status=2;
        }
    }; 
    
    private static void saveData() {
        // 得到总大小
        int count = 0;
        // size is taken once so both passes cover the same blocks even if the list grows; the
        // check below only logs when it did.
        int size=listSave.size();
        for (int i = 0; i < size; i++) {
            short[] item = listSave.get(i);
            count += item.length;
        }
        byte[] data = new byte[count * 2];
        count = 0;
        if(size!=listSave.size())
        	Log.w(LOG_TAG, "save error");
        for (int i = 0; i < size; i++) {
            short[] item = listSave.get(i);
            for (int j = 0; j < item.length; j++) {
            	// Writes each sample little-endian, low byte first: 0x1234 becomes 34 12.
            	data[count + 1]=(byte) (item[j] >> 8 & 0xFF);
            	data[count]=(byte) (item[j] & 0xFF); 	
            	count+=2;
            }
        }
    	
        //保存
        String fileName = MfAudioMisc.get_date_time("yyyyMMddHHmmss") + "-" + paramstr;
        String filePath = MfAudioMisc.getSDPath("audio", fileName);
        MfAudioMisc.saveWaveFile(filePath, data, sampleRateInHz);
    } //save audio
    
    
}
