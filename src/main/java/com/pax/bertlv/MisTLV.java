/*
 * Encodes and decodes BER-style TLV records, each made of a one- or two-byte tag, a length field
 * and a value. The public constructor derives the length bytes from the value, and getEncoder
 * joins tag, length and value into one array. decoderTLV walks a byte buffer one record at a time.
 * It uses getLength to read each length field and builds instances through the private
 * constructor, which keeps the length bytes exactly as found. getTLVFromList then searches a
 * decoded list by tag.
 */
package com.pax.bertlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MisTLV {

    /**
     * If tag is null, every field keeps its initial value. If only Data is null, mLength and mData
     * stay null, and getEncoder later writes the tag followed by a single zero length byte.
     */
    public MisTLV(byte[] tag, byte[] Data){
        if(tag != null){
            mTag = tag;
            if(Data != null){
                //计算data长度
                byte[] length = getTLVLength(Data);
                mLength = length;
                mData = Data;
            }
        }
    }

    /**
     * decoderTLV uses this constructor so the length bytes stay exactly as read, including the
     * 0x83 form that getTLVLength never produces.
     */
    private MisTLV(byte[] tag,byte[] length,byte[] data){
        mTag = tag;
        mLength = length;
        mData = data;
    }



    /**
     * Picks one of three length forms. Below 128 it is one byte (100 gives 64). Below 256 it is
     * 0x81 plus one byte (200 gives 81 C8). Otherwise it is 0x82 plus two big-endian bytes (300
     * gives 82 01 2C).
     */
    private byte[] getTLVLength(byte[] Data) {
        int nLen = Data.length;


        byte[] byteLen;
        if(nLen < 0x80){
            byteLen = new byte[]{(byte)nLen};
        }else if(nLen < 0x100){
            byteLen = new byte[]{(byte)0x81,(byte)nLen};
        }else{
            byteLen = new byte[]{(byte)0x82,(byte)(nLen>>8),(byte)(nLen)};
        }
        return byteLen;
    }

    /**
     * 获取tlv 编码
     * @return
     */
    public byte[] getEncoder() {
        // Returns tag, then length, then value. Returns null if a write or the close throws
        // IOException.
        byte[] bs = null;
        ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
        try {
            byteoutputStream.write(mTag);
            if(mData == null){
                byteoutputStream.write(0);
            }else{
                byteoutputStream.write(mLength);
                byteoutputStream.write(mData);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            try {
                byteoutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bs;
        }

        try {
            byteoutputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return bs;
        }
        bs = byteoutputStream.toByteArray();
        return bs;
    }

    public static ArrayList<MisTLV> decoderTLV(byte[] encoderData)
            throws ArrayIndexOutOfBoundsException,
            IllegalArgumentException {
        ArrayList<MisTLV> listTLV = new ArrayList<MisTLV>();
        byte[] dataTemp = encoderData;
        // Null or empty input gives null rather than an empty list.
        if (dataTemp == null || dataTemp.length == 0)
            return null;
        while(true) {

            byte[] tag;
            // When the low five bits are all set, the tag is two bytes wide, so 9F 26 is read as
            // tag 9F26 and 5A as tag 5A.
            if( (dataTemp[0] & 0x1F) == 0x1F ){
                try{
                    tag = Arrays.copyOfRange(dataTemp,0, 2);
                }catch(final ArrayIndexOutOfBoundsException e)
                {
                    throw new ArrayIndexOutOfBoundsException(e.getMessage());
                }
                catch( final IllegalArgumentException e )
                {
                    throw new IllegalArgumentException(e.getMessage());
                }
            }else{
                try{
                    tag = Arrays.copyOfRange(dataTemp,0, 1);
                }catch(final ArrayIndexOutOfBoundsException e)
                {
                    throw new ArrayIndexOutOfBoundsException(e.getMessage());
                }
                catch( final IllegalArgumentException e )
                {
                    throw new IllegalArgumentException(e.getMessage());
                }
            }

            //解析长度
            int[] len = getLength(dataTemp);
            byte[] length;
            try{
                // len[0] is the number of length bytes and len[1] is the value length. Both are
                // counted from the start of dataTemp, so the length field begins right after the
                // tag.
                length = Arrays.copyOfRange(dataTemp, tag.length,tag.length+len[0]);
            }catch(final ArrayIndexOutOfBoundsException e)
            {
                throw new ArrayIndexOutOfBoundsException(e.getMessage());
            }
            catch( final IllegalArgumentException e )
            {
                throw new IllegalArgumentException(e.getMessage());
            }
            byte[] data;
            try{
                // If the declared value runs past the buffer, copyOfRange pads it with zeros. The
                // overrun then shows up below, because nTotal exceeds the bytes that remain.
                data = Arrays.copyOfRange(dataTemp, tag.length+len[0],tag.length+len[0]+len[1]);
            }catch(final ArrayIndexOutOfBoundsException e)
            {
                throw new ArrayIndexOutOfBoundsException(e.getMessage());
            }
            catch( final IllegalArgumentException e )
            {
                throw new IllegalArgumentException(e.getMessage());
            }

            MisTLV mistlv = new MisTLV(tag,length,data);

            listTLV.add(mistlv);

            // Example: for 9F 26 02 AB CD 5A 01 11, the first record gives nTotal 5 and leaves
            // three bytes. The second record uses exactly those three, so the loop stops.
            int nTotal = tag.length+length.length+data.length;
            if((dataTemp.length - nTotal) == 0)
                break;
            try {
                // Each pass slices off the record just consumed. A start index past the end throws
                // ArrayIndexOutOfBoundsException, and that is how truncated input ends the loop.
                dataTemp = Arrays.copyOfRange(dataTemp, nTotal, dataTemp.length);
            } catch (final ArrayIndexOutOfBoundsException e) {
                throw new ArrayIndexOutOfBoundsException(e.getMessage());
            } catch (final IllegalArgumentException e) {
                throw new IllegalArgumentException(e);
            }
        }

        return listTLV;
    }



    //获取list 中tag值
    public static MisTLV getTLVFromList(byte[] Tag, ArrayList<MisTLV> tlvList) {
        MisTLV misTLV = null;
        // The loop does not stop at a match, so with duplicate tags the last one wins. A null
        // result means no entry matched.
        for(int i = 0; i < tlvList.size(); i ++){
            if(Arrays.equals(Tag, tlvList.get(i).getTag())){
                misTLV = tlvList.get(i);
            }
        }

        return misTLV;
    }

    /**
     * 获取TLV长度解析
     * @param buffer
     * @return		结果，返回数组
     * 		数组[0],长度编码字节数
     * 		数组[1],data域字节数
     */
    private static int[] getLength(byte[] buffer){
        // Returns {number of length bytes counting the first, value length}. A first byte below
        // 0x80 is the length itself. 0x81 to 0x83 say how many big-endian bytes follow, so 82 01
        // 2C gives {3, 300}. Any other byte from 0x80 up gives {1, -1}, which makes the value
        // slice in decoderTLV throw IllegalArgumentException.
        int nRet[] = new int[2];
        int noffset = 0;
        int nPart = 0;

        // This repeats the tag-width test in decoderTLV, so the length offset lines up with the
        // tag copied there.
        if( (buffer[0] & 0x1F) == 0x1F ){
            noffset = 2;
        }else{
            noffset = 1;
        }

        nPart = buffer[noffset] & 0xff;
        noffset ++;

        int nCount = 0;
        int nLength = 0;
        if( nPart < 0x80 ){
            nLength =  nPart & 0x7f;
        }else{
            if( nPart == 0x81)			nCount = 1;
            else if( nPart == 0x82)		nCount = 2;
            else if( nPart == 0x83)		nCount = 3;
            else nLength = -1;
        }

        for(int n=0; n < nCount; n++){
            nLength = (nLength << 8);
            nPart = buffer[noffset] & 0xff;
            noffset ++;
            nLength |= nPart;
        }
        nRet[0] = nCount + 1;
        nRet[1] = nLength;
        return nRet;
    }

    /**
     * 获取Tag值
     * @return
     */
    public byte[] getTag(){
        return mTag;
    }

    /**
     * 获取长度值字节
     * @return
     */
    public byte[] getLength(){
        return mLength;
    }

    /**
     * 获取值字节
     * @return
     */
    public byte[] getData(){
        return mData;
    }

    /**
     * The initial two-byte array is kept only when the public constructor receives a null tag.
     */
    private byte[] mTag = new byte[2];
    private byte[] mLength;
    private byte[] mData;

}
