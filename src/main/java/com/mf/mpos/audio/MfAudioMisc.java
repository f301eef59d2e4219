/*
 * Static helpers for the audio code: hex dumps of sample and byte buffers to the log, writing and
 * reading capture files with an optional 44-byte WAV header, building storage paths, formatting
 * the current time, and bounded byte copies with byte-to-string conversion. init stores the
 * application's files directory, which getFilePath returns and getSDPath falls back to when
 * external storage is not mounted, so it must run before either. Errors are printed and swallowed
 * rather than thrown, so callers get null or empty results instead of exceptions.
 */
package com.mf.mpos.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MfAudioMisc {
    private static Context appctx;
    private static String m_app_data_path;

    /**
     * Each short is cast to a byte, so only its low eight bits are dumped: 0x1234 shows as 34. len
     * must not exceed buff.length.
     */
    public static void traceHex(String Tag, String tip, short[] buff, int len){
        byte []tmp=new byte[len];
        for(int i=0;i<len;i++) {
            tmp[i] = (byte) buff[i];
        }
        traceHex(Tag,tip,tmp,len);
    }
    
    public static String byte2asc(byte data){
		// Masking with 0xFF turns negative bytes positive before formatting, so -1 becomes FF and
		// 10 becomes 0A.
		int tmp=data&0xFF;
    	String str = Integer.toHexString(tmp).toUpperCase();
        if (str.length()==1) str="0"+str;
        return str;
    }
    
    public static void traceHex(String Tag, String tip, byte[] buff, int len){
    	String log="";
    	Log.d(Tag,tip);
    	for (int i = 0; i < len; i++){
    		int tmp = buff[i];
    		// Same correction as byte2asc: -1 becomes 255.
    		if(tmp < 0)tmp=256+tmp;
    		String str = Integer.toHexString(tmp).toUpperCase();
            if (tmp<16) str="0"+str;
            log+=str + " ";
            // Flushes a log line after every 16 bytes.
            if (i%16==15)
            {
            	Log.d(Tag,log);
            	log="";
            }
        }
    	// log is never null here, so the remainder is always logged, as an empty line when len is
    	// a multiple of 16.
    	if(log!=null)Log.d(Tag,log);
    }
    
    /**
     * Writes a 44-byte RIFF/WAVE header with every multi-byte field little-endian; totalDataLen is
     * the RIFF chunk size and totalAudioLen the data chunk size. Block align is fixed at 4 and
     * bits per sample at 16 whatever channels holds, and channels fills a single byte.
     */
    public static void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate) {
		byte[] wavHeader={'R', 'I', 'F', 'F',
				 (byte)(0xff &totalDataLen), (byte)((totalDataLen >> 8)&0xff), (byte)((totalDataLen >> 16)&0xff), (byte)((totalDataLen >> 24)&0xff),
				 'W', 'A', 'V', 'E',
				 'f', 'm', 't', ' ',//fmt chunk
				 16,0,0,0,          //16 for fmt chunk size
				 1,0,               //1 = PCM
				 (byte)channels,0,  //number of channels
				 (byte)(0xff & longSampleRate),//sample rate
				 (byte)((longSampleRate >> 8)&0xff),
				 (byte)((longSampleRate >> 16)&0xff),
				 (byte)((longSampleRate >> 24)&0xff),
				 (byte)(0xff & byteRate),//byte rate
				 (byte)((byteRate >> 8)&0xff),
				 (byte)((byteRate >> 16)&0xff),
				 (byte)((byteRate >> 24)&0xff),
				 (byte)(2*16/8),0,//block align
				 16,0,            //bits
				'd', 'a', 't', 'a',
				 (byte)(0xff & totalAudioLen),
				 (byte)((totalAudioLen >> 8)&0xff),
				 (byte)((totalAudioLen >> 16)&0xff),
				 (byte)((totalAudioLen >> 24)&0xff)};
	   try {
		out.write(wavHeader, 0, 44);
	   } catch (IOException e) {
		e.printStackTrace();
	   }
	}

	/**
	 * Reads the whole file into one array sized by available(), header bytes included; returns
	 * null if the file cannot be opened.
	 */
	public static byte[] loadWaveFile(String inFilename) {
		byte[] data = null;
		try {
			FileInputStream in = new FileInputStream(inFilename);
			int length=in.available();
			data = new byte[length];
			in.read(data);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}    
    
    public static void saveWaveFile(String outFilename,byte[] data,int sampleRateInHz) {
    	// With savewav false no header is written and the bytes go to outFilename plus .xnv,
    	// overwriting any earlier file; the header values below only matter when savewav is true.
    	boolean savewav=false;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = 1000;
        int channels = 1;
        long byteRate = 16 * longSampleRate * channels / 8;

        // Empty data returns before any file is created.
        if(data.length==0)return;
        String s_outFilename="";
        if(savewav)s_outFilename=outFilename+".wav";
        else s_outFilename=outFilename+".xnv";
        
        try {
            out = new FileOutputStream(s_outFilename,false);
            
            totalAudioLen = data.length;
            // The RIFF size counts everything after its own 8 bytes, 36 header bytes plus the
            // samples: 1000 data bytes give 1036.
            totalDataLen = totalAudioLen + 36;
            int i_w,i_r;
            i_w=i_r=0;
            if(data.length==0)i_w++;
            Log.w("MfAudioMisc", "saveWaveFile:"+s_outFilename+" "+data.length);
            if(savewav)WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);
            out.write(data);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }//save audio 

    public static void init(Context ctx){
    	appctx=ctx.getApplicationContext();
    	m_app_data_path = ctx.getFilesDir().getAbsolutePath() + "/";
    }
    public static String getFilePath(){
    	return m_app_data_path;
    }

    
    
    public static String getSDPath(String path ,String filename)
    {
		String sdDir = "";
		// Uses the external storage root when mounted, otherwise the directory set by init.
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();
		}else{
			sdDir = m_app_data_path;
		}
		if(path.length()>0)
			sdDir+= File.separator + path;
		File file=new File(sdDir);
		if(!file.exists()){
			// mkdir creates only the last level and a failure is only logged, so the returned path
			// may lie in a directory that does not exist; path audio and filename x give
			// root/audio/x.
			if(!file.mkdir())Log.v("MfAudioMisc", "file.mkdir error "+sdDir);
		}
		return sdDir+File.separator + filename;
    }

    public static String get_date_time(String flag) {
	    SimpleDateFormat dateformat;
	    Calendar cal;
	    Date da;
	    String str;
	    // flag is a SimpleDateFormat pattern applied to the current time in the default locale and
	    // time zone; yyyyMMddHHmmss gives 14 digits.
	    dateformat = new SimpleDateFormat(flag);
	    cal = Calendar.getInstance();
	    da = new Date(cal.getTimeInMillis());
	    str = dateformat.format(da);
	    return str;
    }    
    
	public static void Sleep(long ms) {
		try {
			// An interrupt is printed and swallowed, so the sleep just ends early and the thread's
			// interrupt flag stays cleared.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}    
	
	//if folder(/dirs/) is not exist,it will create the folder 
	public static boolean isFolderExists(String strFolder) {
	    boolean ret=true;
		File file = new File(strFolder);
		 
		if (file.exists()==false) {
		    // Returns true when the folder already existed or mkdir made it; parent folders are
		    // not created.
		    ret=file.mkdir();
		}
		return ret;
    }

	
		public static int memcpy(byte[] dst,byte[] src,int len){
			return memcpy(dst, 0, src, 0, len);
		}
		public static int memcpy(byte[] dst,final int des_i,byte[] src,final int src_i,int len){

			try{
					// Clamps len to the room left in dst and the bytes left in src, and returns
					// the count copied: dst of 10 with des_i 8 and len 5 copies 2.
					if(len>dst.length-des_i)len=dst.length-des_i;
					if(len>src.length-src_i)len=src.length-src_i;
					for(int i=0;i<len;i++)
							dst[i+des_i]=src[i+src_i];
			}
			catch (Exception e) {
				// Any exception, such as from a negative offset, is only printed and the clamped
				// len is still returned.
				e.printStackTrace();
			}
			return len;
		}
		
		@SuppressLint("DefaultLocale") 
		public static byte[] getByteArray(byte[] src,int off){
			return getByteArray(src,off,src.length-off);
		}
		public static byte[] getByteArray(byte[] src,int off,int size)
		{
			// If src has fewer than size bytes after off, the tail of dst stays zero: src of 4,
			// off 2, size 5 gives 2 copied bytes and 3 zeros.
			byte[] dst=new byte[size];
			memcpy(dst,0, src, off, size);
			return dst;
		}
		
		public static String BytesToStr(byte[] buff,int off,int len,String code){
			String data="";
				// Zero or negative len yields an empty string, as does an unsupported encoding
				// name.
				if(len>0){
					byte tmp[]=MfAudioMisc.getByteArray(buff,off,len);
					try {
						data=new String(tmp, code);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			return data;
		}
    	public static String BytesToStrByJni(byte[] buff){
    		int i;

    		// Treats buff as a zero-terminated C string: {0x41, 0x42, 0, ...} becomes AB; with no
    		// zero byte the whole array is decoded.
    		for(i=0;i<buff.length;i++) 
    		{
    			if(buff[i]==0)
    				break;    		
    		}
    		if(i>=buff.length) i=buff.length;
    		return MfAudioMisc.BytesToStr(buff, 0, i, "UTF8");
    	}    
    
}
