package com.melsatra.extradata;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.melsatra.extradata.ExtraDataSourceFactory.COM_MELSATRA_EXTRADATA_SOURCE_TYPE;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Random access to the bytes of a file, a content Uri or an asset, with a position that seek
 * sets and each read or write moves on. Files and Uris can be opened "rw"; assets and http urls
 * cannot be written, and an http url cannot be opened at all.
 */
public class ExtraDataFile {

    private final Context context;
    private final String url;
    private final COM_MELSATRA_EXTRADATA_SOURCE_TYPE type;

    private Closeable handle;
    private FileChannel readChannel;
    private FileChannel writeChannel;
    /**
     * An asset is a range of the package file: start is where it begins, size its length.
     */
    private long start;
    private long size = -1;
    private long position;

    public ExtraDataFile(Context context, String url, COM_MELSATRA_EXTRADATA_SOURCE_TYPE type) {
        this.context = context;
        this.url = url;
        this.type = type;
    }

    /**
     * @param mode "r" or "rw"
     */
    public void open(String mode) throws IOException {
        position = 0;
        switch (type) {
            case FILE: {
                RandomAccessFile file = new RandomAccessFile(url, mode);
                handle = file;
                readChannel = file.getChannel();
                writeChannel = readChannel;
                break;
            }
            case URI: {
                ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(url), mode);
                if (descriptor == null) {
                    throw new IOException("can't open " + url);
                }
                handle = descriptor;
                readChannel = new FileInputStream(descriptor.getFileDescriptor()).getChannel();
                if (mode.contains("w")) {
                    writeChannel = new FileOutputStream(descriptor.getFileDescriptor()).getChannel();
                }
                break;
            }
            case ASSERT: {
                // "asset://dir/a.insp" names the asset "dir/a.insp".
                String path = url.substring(url.indexOf("://") + 3);
                AssetFileDescriptor descriptor = context.getAssets().openFd(path);
                handle = descriptor;
                readChannel = descriptor.createInputStream().getChannel();
                start = descriptor.getStartOffset();
                size = descriptor.getLength();
                break;
            }
            default:
                throw new IOException("can't open " + url);
        }
    }

    public void close() throws IOException {
        if (handle != null) {
            handle.close();
            handle = null;
        }
    }

    public long length() throws IOException {
        return size >= 0 ? size : readChannel.size();
    }

    /**
     * Cuts the file to length bytes.
     */
    public void setLength(long length) throws IOException {
        writeChannel.truncate(length);
    }

    /**
     * A negative position throws, as a position worked out from a bad length can be.
     */
    public void seek(long position) throws IOException {
        if (position < 0) {
            throw new IOException("negative position " + position + " in " + url);
        }
        this.position = position;
    }

    /**
     * Fills buffer from the position, or throws EOFException at the end.
     */
    public void readFully(byte[] buffer) throws IOException {
        ByteBuffer target = ByteBuffer.wrap(buffer);
        while (target.hasRemaining()) {
            if (readChannel.read(target, start + position + target.position()) < 0) {
                throw new EOFException("end of " + url);
            }
        }
        position += buffer.length;
    }

    public void writeBytes(byte[] bytes) throws IOException {
        ByteBuffer source = ByteBuffer.wrap(bytes);
        while (source.hasRemaining()) {
            writeChannel.write(source, position + source.position());
        }
        position += bytes.length;
    }

    public void writeByte(int value) throws IOException {
        writeBytes(new byte[]{(byte) value});
    }

    /**
     * Writes one byte per char, as Utils' byte strings hold them.
     */
    public void writeString(String value) throws IOException {
        writeBytes(value.getBytes(StandardCharsets.ISO_8859_1));
    }
}
