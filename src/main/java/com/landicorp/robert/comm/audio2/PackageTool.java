/*
 * Splits outgoing byte arrays into numbered Packet2 packets and rebuilds incoming packets into
 * byte arrays, guarding both directions with XOR checksums. On the send side, feed cuts the input
 * into packetSize-byte pieces, numbers them from sequence and stores a block checksum on the final
 * packet; callers then read the packets back through getLength and nextPacket. On the receive
 * side, each addPackage call checks the parse result, type and code of a packet against sequence
 * and appends it to the packages list. takeData returns the joined payload once the list ends with
 * a packet whose end mode is 3. Both directions share the packages list and sequence, and open
 * resets them.
 */
package com.landicorp.robert.comm.audio2;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频协议打包工具
 */
public class PackageTool implements PacketParser, SampleStream, PackageAssembler {

    private static final String logTag = "I-PackageTool.txt";// 日志文件名

    /**
     * Holds the packets built by feed or collected by addPackage; feed empties it on every call,
     * and takeData empties it after returning a chained payload.
     */
    protected List<Packet2> packages = new ArrayList<Packet2>();//存放通信包的list集合
    /**
     * Used as the divisor in feed, so it must be positive; changing it affects only packets built
     * afterwards.
     */
    protected int packetSize = 256;//每包数据长度
    /**
     * On the send side this is the code of the next packet feed builds; on the receive side it is
     * the code of the last chained packet accepted. Being a short it wraps from 32767 to -32768,
     * and addPackage compares codes by short subtraction, so the wrap still counts as a step of 1.
     */
    protected short sequence = 0;//帧序号

    public PackageTool() {
    }

    /**
     * 设置数据长度
     *
     * @param packetSize
     */
    public PackageTool(int packetSize) {
        setTimeout(packetSize);
    }

    @Override
    public void setTimeout(int packetSize) {
        // Sets the payload length per packet that feed splits on.
        this.packetSize = packetSize;
    }

    @Override
    public int getPosition() {
        return packetSize;
    }

    @Override
    public void open() {
        // Starts a fresh exchange: any partly sent or partly received packets are dropped, and
        // numbering restarts at 0.
        packages.clear();//清空数据
        sequence = 0;//帧序号变为0
    }

    @Override
    public void writeSample(short sequence) {
        // Lets a caller set the next send code, or the receive reference that the next chained
        // packet must follow by 1.
        this.sequence = sequence;//写入帧序号
    }

    @Override
    public short readSample() {
        // read帧序号
        return sequence;
    }

    /**
     * XORs the first packet's type, both bytes of its code, both bytes of the summed data length
     * and every data byte of every packet. XOR order does not matter, so over the same packets
     * this equals what computeChainCheck gives. An empty list gives 0. Example: packets of 256 and
     * 88 bytes give len 344, folded in as high byte 1 and low byte 88.
     */
    protected byte computeBlockCheck(List<Packet2> packList) {
        byte check, lenL, lenH;
        int len;
        check = 0;
        if (packList.size() > 0) {
            short s = packList.get(0).getCode();
            // 异或校验：
            // 包类型 -> 帧序号低字节 -> 帧序号高字节 -> 数据长度低字节 -> 数据长度高字节 -> 数据 (分组异或校验码)
            check = 0;
            check ^= packList.get(0).getType();//包类型异或
            check ^= (byte) ((s >> 8) & 0xFF);//帧序号高字节异或
            check ^= (byte) (s & 0xFF);//帧序号低字节异或
            //数据长度计算
            len = 0;
            for (int i = 0; i < packList.size(); i++) {
                len += packList.get(i).getDataLength();
                check ^= Packet2.xorOf(packList.get(i).getData(), 0, packList.get(i).getData().length);//数据异或
            }
            lenH = (byte) ((len >> 8) & 0xFF);//数据长度高字节异或
            lenL = (byte) (len & 0xFF);//数据长度低字节异或
            check ^= lenH;
            check ^= lenL;
        }
        return check;
    }

    /**
     * 计算异或码
     *
     * @param packList
     * @param pack
     * @return
     */
    protected byte computeChainCheck(List<Packet2> packList, Packet2 pack) {
        // Checksum of a received chain ending in pack. It covers pack's data and type, the data of
        // every packet already held, the summed length, and the code of the first held packet, or
        // pack's own code when nothing is held. With nothing held it covers the same fields as
        // computePackageCheck.
        byte check, lenL, lenH;
        int len;
        len = pack.getDataLength();
        short s = pack.getCode();
        // 异或校验：
        // 包类型 -> 帧序号低字节 -> 帧序号高字节 -> 数据长度低字节 -> 数据长度高字节 -> 数据 (分组异或校验码)
        check = 0;
        check ^= Packet2.xorOf(pack.getData(), 0, pack.getData().length);//数据异或（分组）
        if (packList.size() > 0) {
            // The chain is keyed by the code of its first packet, as in computeBlockCheck, so the
            // sender's checksum on the last packet matches.
            s = packList.get(0).getCode();
            for (int i = 0; i < packList.size(); i++) {
                len += packList.get(i).getDataLength();//数据长度+
                check ^= Packet2.xorOf(packList.get(i).getData(), 0, packList.get(i).getData().length);//数据异或
            }
        }

        check ^= pack.getType();//包类型异或
        check ^= (byte) ((s >> 8) & 0xFF);//帧序号高字节异或
        check ^= (byte) (s & 0xFF);//帧序号低字节异或
        lenH = (byte) ((len >> 8) & 0xFF);//数据长度高字节异或
        lenL = (byte) (len & 0xFF);//数据长度低字节异或
        check ^= lenH;
        check ^= lenL;
        return check;
    }

    /**
     * 单包异或
     * @param pack
     * @return
     */
    protected byte computePackageCheck(Packet2 pack) {
        // Single-packet check over type, both code bytes, both length bytes and the first len data
        // bytes; addPackage uses it for type 65 and 78 packets, which are not chained.
        byte check, lenL, lenH;
        int len;
        len = pack.getDataLength();//获取数据长度
        short s = pack.getCode();//获取帧序号
        // 异或校验：
        // 包类型 -> 帧序号低字节 -> 帧序号高字节 -> 数据长度低字节 -> 数据长度高字节 -> 数据 (单包异或校验码)
        check = 0;
        check ^= pack.getType();//包类型异或
        check ^= (byte) ((s >> 8) & 0xFF);//帧序号高字节异或
        check ^= (byte) (s & 0xFF);//帧序号低字节异或
        lenH = (byte) ((len >> 8) & 0xFF);//数据长度高字节异或
        lenL = (byte) (len & 0xFF);//数据长度低字节异或
        check ^= lenH;
        check ^= lenL;
        check ^= Packet2.xorOf(pack.getData(), 0, len);//数据异或
        return check;
    }

    @Override
    public int feed(byte type, byte[] inBuf) {
        Packet2 p;
        byte check;
        byte[] packageBuf;
        int count;
        int lastpackageLen;
        int i;
        // Each call replaces earlier packets, so the block checksum covers only this input.
        packages.clear();
        if (inBuf != null) {
            // Ceiling division. With packetSize 256, 600 bytes give count 3 and a last length of
            // 88; 512 bytes give count 2 and, because the remainder is 0, a last length of 256. An
            // empty array gives count 0, adds no packets and returns 0.
            count = (inBuf.length + packetSize - 1) / packetSize;//总包数
            lastpackageLen = inBuf.length % packetSize;//最后一包的数据长度
            if (lastpackageLen == 0) {
                lastpackageLen = packetSize;//最后一包为整包长度
            }

            // Every packet but the last is full and carries end flag false; the loop leaves i at
            // count - 1, which is the slot index the last copy uses.
            for (i = 0; i < count - 1; i++) {
                packageBuf = new byte[packetSize];//前几包为整包长度
                System.arraycopy(inBuf, i * packetSize, packageBuf, 0,
                        packetSize);//给数据赋值
                p = new Packet2(packageBuf, type, sequence, false);//封包
                packages.add(p);//添加到队列
                sequence++;  // increase once
            }
            if (count > 0) {
                packageBuf = new byte[lastpackageLen];//最后一包的数据长度
                System.arraycopy(inBuf, i * packetSize, packageBuf, 0,
                        lastpackageLen);//最后一包copy
                p = new Packet2(packageBuf, type, sequence, true);//封装最后一包
                packages.add(p);
                sequence++;
                // Only the last packet gets the checksum, and it spans every packet just built,
                // matching what computeChainCheck recomputes on the receiving side.
                check = computeBlockCheck(packages);//整体异或
                packages.get(packages.size() - 1).setChecksum(check);//设置校验码（异或码）
            }
        } else {
            // ETX, check==0
            p = new Packet2(null, type, sequence, true);
            packages.add(p);
        }
        return packages.size();//返回包的数量
    }

    @Override
    public int getLength() {
        return packages.size();
    }

    @Override
    public Packet2 nextPacket(int pos) {
        // Positions at or past the end give null.
        return (pos < packages.size()) ? packages.get(pos) : null;
    }

    /**
     * 接收数据包，并且存放在packages队列中
     *
     * @param pack
     * @return
     */
    @Override
    public int addPackage(Packet2 pack) {
        byte checkVal;
        short diff;
        // Only parse results 0 and -10 are handled; any other value is returned unchanged and the
        // packet is not kept.
        int result = pack.getParseResult();
        if ((result == 0)
                || (-10 == result)) {
            // for the detection of stream suspending, just always let it go
            diff = (short) (pack.getCode() - sequence);
            // package type 0x50 resets the list
            if (pack.getType() == 80) {
                // Type 80 starts a new chain: the held packets are dropped and diff is forced to
                // 1, so this packet is never rejected as a repeat below, whatever its code.
                packages.clear();
                diff = 1;
            } else if ((pack.getType() == 65)
                    || (pack.getType() == 78)) {
                // for one-line packages, check it
                checkVal = computePackageCheck(pack);//单包异或码
                if (checkVal == pack.getChecksum()) {
                    packages.add(pack);
                    return 0;
                }
                // check byte error
                return -4;
            }
            // A diff of 0 means the code repeats the last accepted one and gives -11. Example with
            // sequence 5: code 6 continues the chain, code 9 drops the held packets and starts a
            // new chain at 9, and code 5 gives -11.
            if (diff != 0) {
                if (packages.size() > 0) {
                    // only if all matches are satisfied can it
                    // continue adding the packet
                    if ((short) (pack.getCode() - sequence) != 1) {
                        // start sequence msut be incontinuous
                        packages.clear();
                    }
                }
                // End mode 3 with result 0 closes a chain and must pass the chain check; end mode
                // 23 with result -10 appends a middle packet unchecked. Any other pairing throws
                // IllegalStateException. sequence moves only when the packet is kept, so after a
                // -4 the expected next code is unchanged.
                if (pack.getEndMode() == 3
                        && (result == 0)) {
                    checkVal = computeChainCheck(packages, pack);
                    if (checkVal == pack.getChecksum()) {
                        // record reference
                        sequence = pack.getCode();
                        packages.add(pack);
                        result = 0;
                    } else {
                        // check byte error
                        result = -4;
                    }
                } else if ((pack.getEndMode() == 23)
                        && (result == -10)) {
                    // record reference
                    sequence = pack.getCode();
                    packages.add(pack);
                    // stream suspended, more packages follow
                    result = -10;
                } else {
                    // impossible
                    throw new IllegalStateException(
                            "PackageTool:AddPack ETX state ["
                                    + pack.getEndMode()
                                    + "] or CommPackage state [" + result
                                    + "] is wrong.");
                }
            } else {
                // sequence error
                result = -11;
            }
        }

        return result;
    }

    @Override
    public int addPackage(byte[] inBuffer) {
        return addPackage(new Packet2(inBuffer));
    }

    @Override
    // Is this packages complete
    public boolean isComplete() {
        // This is the same test that takeData applies before it returns anything.
        return ((packages.size() > 0) && (packages.get(packages.size() - 1)
                .getEndMode() == 3));
    }

    @Override
    public byte[] takeData() {
        byte[] ret = null;
        int len;
        int count;
        // Returns null until the held list ends with an end-mode-3 packet.
        if ((packages.size() > 0)
                && (packages.get(packages.size() - 1).getEndMode() == 3))
        {
            byte type = packages.get(packages.size() - 1).getType();
            // For chained packets the result is sized as the first length times (n - 1) plus the
            // last length, on the premise that every packet but the last holds the first packet's
            // length; lengths 256, 256 and 88 give 600. After the copy the list is emptied.
            if ((65 != type)
                    && (78 != type)) {
                // it is finished, the last package is just short
                len = packages.get(0).getDataLength()
                        * (packages.size() - 1);
                len += packages.get(packages.size() - 1).getDataLength();
                count = 0;
                ret = new byte[len];
                for (int i = 0; i < packages.size(); i++) {
                    System.arraycopy(packages.get(i).getData(), 0, ret, count,
                            packages.get(i).getData().length);
                    count += packages.get(i).getData().length;
                }
                packages.clear();
            } else {
                // it is 0x41 or 0x4e special package type
                ret = packages.get(packages.size() - 1).getData();
                if (ret != null)
                    ret = ret.clone();
                packages.remove(packages.size() - 1);
            }
        }
        return ret;
    }

}
