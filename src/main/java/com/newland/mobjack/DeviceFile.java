/*
 * Presents a file on the device as a DeviceFileDirector, turning each file operation into one
 * request run on the DeviceChannel. The constructor opens the file with mode 1 and keeps the
 * returned handle. Read, position, seek and close then send that handle, while length asks by file
 * name. Each result is cast to the response type expected for its request.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.fileio.DeviceFileDirector;

import java.io.IOException;

public class DeviceFile implements DeviceFileDirector {

    /**
     * Stays -1 only until the constructor stores the handle from the open response.
     */
    int handler = -1;
    String name;
    DeviceChannel device;

    public DeviceFile(DeviceChannel device, String fileName) {
        this.device = device;
        this.name = fileName;

        TaskResult result = device.execute(new FileOpenRequest(fileName, 1));
        // Throws whenever an error is set; in any other case the result is cast to the open
        // response.
        if (result.getError() != null) {
            throw new RuntimeException(result.getError());
        }
        this.handler = ((FileOpenRequest.FileOpenResponse) result).getFileHandle();
    }
    
    
    @Override
    public void close() throws IOException {
        device.execute(new FileCloseRequest(handler));
    }

    @Override
    public int getHandler() {
        return handler;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPos() {
        FilePosRequest.FilePosResponse response = (FilePosRequest.FilePosResponse) device.execute(new FilePosRequest(handler));
        return response.getPosition();
    }

    @Override
    public int length() {
        // Queries by name rather than by handle, so it does not depend on the open handle.
        FileLengthRequest req = new FileLengthRequest(name);
        FileLengthRequest.FileLengthResponse response = (FileLengthRequest.FileLengthResponse) device.execute(req);
        return response.getLength();
    }

    @Override
    public int read(byte[] buffer) {
        // Asks for as many bytes as the buffer holds. The reply is copied to the start of the
        // buffer and its length returned, which may be fewer than requested. A reply longer than
        // the buffer makes arraycopy throw IndexOutOfBoundsException.
        FileReadRequest req = new FileReadRequest(handler, buffer.length);
        FileReadRequest.FileReadResponse response = (FileReadRequest.FileReadResponse) device.execute(req);
        byte[] bytes = response.getData();
        System.arraycopy(bytes, 0, buffer, 0, bytes.length);
        return bytes.length;
    }

    @Override
    public void setPos(int pos) {
        // Sends pos as the two-byte offset field together with seek mode 1.
        FileSeekRequest req = new FileSeekRequest(handler, pos, 1);
        device.execute(req);
    }

    @Override
    public void write(byte[] buffer) {
        // 写入未实现，不做任何操作
    }
}
