/*
 * Serves a live byte stream to local HTTP clients: a producer pushes byte slices with put and
 * putEOS into a byte-bounded queue, and each connected client streams the queue's contents through
 * its own reader cursor. The constructor binds a loopback server socket, creates a small thread
 * pool and starts an accept thread running run, which hands each connection to handle on the pool.
 * A client that reads too slowly loses evicted data and resumes at the oldest retained buffer.
 * stop aborts waiting readers unless end of stream was signalled, closes the socket to end the
 * accept loop and shuts the pool down.
 */
package com.melsatra.arplayer;

import android.text.TextUtils;

import com.melsatra.nativeutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The live http source.
 * It listens on a port and send received data to the clients.
 */

public class LiveHttpSource implements Runnable {

    private static final String TAG = "LiveHttpSource";

    /**
     * Slice of a caller-owned array: size bytes starting at offset; the array is referenced, not
     * copied.
     */
    private static class Buffer {
        byte[] buf;
        int offset;
        int size;
    }

    /**
     * Byte-bounded queue shared by the producer thread and all client readers; the link-editing
     * helpers are only called from the synchronized put, and notifyAll wakes readers blocked in
     * get.
     */
    private static class BufferQueue {

        static class BufferItem {
            Buffer buffer;
            BufferItem prev;
            BufferItem next;
            boolean removed;

            /**
             * Sentinel of a circular doubly linked list: an empty queue is a head whose next and
             * prev point to itself.
             */
            static BufferItem head() {
                BufferItem h = new BufferItem();
                h.next = h;
                h.prev = h;
                return h;
            }
        }

        private BufferItem mQueueHead = BufferItem.head();
        /**
         * Limit on the summed sizes of queued buffers, 2 << 20 = 2097152 bytes by default.
         */
        private int mMaxSize = 2 << 20;
        private int mNumBytes = 0;

        private boolean mEOS;
        private boolean mAbort;

        /**
         * Per-client cursor that starts at the head sentinel, so a new client first receives every
         * buffer still queued.
         */
        private class Reader {
            private BufferItem mCur = mQueueHead;
            private boolean mEnd;
            Buffer read() {
                // Once the end is reached the reader stays finished, even if more data arrives
                // later.
                if (mEnd) {
                    return null;
                }
                // A null next means the current item was evicted by put, so reading restarts from
                // the head.
                if (mCur.next == null) {
                    mCur = mQueueHead;
                }
                mCur = get(mCur);
                if (mCur == null) {
                    mEnd = true;
                    return null;
                }
                return mCur.buffer;
            }
        }

        BufferQueue() {
        }

        BufferQueue(int maxsize) {
            mMaxSize = maxsize;
        }

        private void addLast(Buffer newBuf) {
            BufferItem newItem = new BufferItem();
            BufferItem last = mQueueHead.prev;
            last.next = newItem;
            newItem.buffer = newBuf;
            newItem.next = mQueueHead;
            newItem.prev = last;
            mQueueHead.prev = newItem;
        }

        private BufferItem removeFirst() {
            BufferItem first = mQueueHead.next;
            if (first == mQueueHead) {
                return null;
            }
            mQueueHead.next = first.next;
            first.next.prev = mQueueHead;
            return first;
        }

        synchronized void abort() {
            mAbort = true;
            notifyAll();
        }

        @Override
        protected void finalize() throws Throwable {
            abort();
            super.finalize();
        }

        /**
         * get next BufferItem
         * @param item can NOT be null
         * @return next buffer, null if no more buffer
         */
        synchronized BufferItem get(BufferItem item) {
            // The reader's item or the one after it was evicted. Jump back to the head, skipping
            // the lost data.
            if (item.next == null || (item.next != mQueueHead && item.next.removed)) {
                Log.i(TAG, "read too slow");
                item = mQueueHead;
            }
            // Blocks until an item follows the cursor or end of stream or abort is flagged; an
            // interrupt is logged and the wait resumes.
            while (item.next == mQueueHead && !mEOS && !mAbort) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Abort takes precedence over any data still queued.
            if (mAbort) {
                Log.i(TAG, "Buffer queue aborted");
                return null;
            }
            // Only reached at end of stream with nothing after the cursor, so the reader finishes.
            if (item.next == mQueueHead) {
                return null;
            }
            return item.next;
        }

        Reader obtainReader() {
            return new Reader();
        }

        // called from producer thread
        synchronized void put(Buffer item) {
            // Evicts from the front until the new buffer fits; e.g. with 2000000 bytes queued as
            // two 1000000-byte items and a 200000-byte put, one item is dropped, leaving 1200000
            // bytes.
            while (mNumBytes + item.size > mMaxSize) {
                BufferItem first = removeFirst();
                // An empty queue stops eviction, so a buffer larger than the limit is still queued
                // on its own.
                if (first == null) {
                    break;
                }
                first.removed = true;
                // Clearing next lets a reader still holding this item see that it was evicted.
                first.next = null;
                first.prev = null;
                mNumBytes -= first.buffer.size;
            }
            addLast(item);
            mNumBytes += item.size;
            // Wakes readers waiting in get for new data.
            notifyAll();
        }

        // called from producer thread
        synchronized void putEOS() {
            mEOS = true;
            notifyAll();
        }
    }

    private BufferQueue mBufferQueue;

    private ServerSocket mServerSocket;
    /**
     * Stays -1 until a socket binds; checked after the port loop.
     */
    private int mPort = -1;

    private ThreadPoolExecutor mExecutor;

    /**
     * Zero leaves fps out of getAddress.
     */
    private double mFps = 0;
    private String mFormat;

    /**
     * Counters updated from pool threads and used only in log messages.
     */
    private volatile int mNumClients = 0;
    private volatile int mClientIndex = 0;
    private volatile boolean mIsRunning;
    /**
     * Set by putEOS; stop aborts the queue only when this is false, so after end of stream readers
     * can drain the remaining data.
     */
    private boolean mInputEOS;

    public LiveHttpSource() {
        IOException error = null;
        // Tries the fixed port 12300 first, then port 0 for any free port; the last bind error is
        // kept for the exception message.
        for (int port : new int[] {12300, 0}) {
            try {
                // Binds to loopback only, with a backlog of 1024.
                mServerSocket = new ServerSocket(port, 1024, InetAddress.getByName("127.0.0.1"));
                mPort = mServerSocket.getLocalPort();
            } catch (IOException e) {
                error = e;
                continue;
            }
            break;
        }
        if (mPort == -1) {
            throw new RuntimeException("Failed create server socket: " + error);
        }
        mBufferQueue = new BufferQueue();
        // One to five pool threads and a SynchronousQueue that holds no tasks, so a sixth
        // concurrent client is rejected in run.
        mExecutor = new ThreadPoolExecutor(1, 5, 0, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        mIsRunning = true;
        // The accept loop runs on its own thread from construction on.
        new Thread(this).start();
    }

    /**
     * Maps a route's extension to a Content-Type: null for an empty route and
     * application/octet-stream for anything unmatched.
     */
    private String detectMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.endsWith(".html")) {
            return "text/html";
        }
        if (path.endsWith(".js")) {
            return "application/javascript";
        }
        if (path.endsWith(".css")) {
            return "text/css";
        }
        return "application/octet-stream";
    }

    /**
     * Reads the request head and answers 500 when no GET line was found; otherwise it sends a 200
     * header and copies queue buffers to the socket until the reader ends or the client goes away.
     */
    private void handle(Socket socket, int clientIndex) throws IOException {
        BufferedReader input = null;
        PrintStream output = null;
        try {
            input = new BufferedReader(
                    new InputStreamReader(socket.getInputStream()));

            String route = null;

            // stop at the first GET request line or at the end of the headers
            for (String line = input.readLine(); !TextUtils.isEmpty(line); line = input.readLine()) {
                if (line.startsWith("GET /")) {
                    // For "GET /live.ts HTTP/1.0", start is 5, end is the index of the next space,
                    // and route becomes live.ts.
                    int start = line.indexOf('/') + 1;
                    int end = line.indexOf(' ', start);
                    route = line.substring(start, end);
                    break;
                }
            }

            output = new PrintStream(socket.getOutputStream());

            if (null == route) {
                writeServerError(output);
                return;
            }

            Log.i(TAG, "route: " + route);

            output.println("HTTP/1.0 200 OK");
            output.println("Content-Type: " + detectMimeType(route));
            output.println();
            output.flush();

            Buffer buf;
            // Each connection gets its own reader, so clients advance independently through the
            // shared queue.
            BufferQueue.Reader reader = mBufferQueue.obtainReader();

            while ((buf = reader.read()) != null) {
                output.write(buf.buf, buf.offset, buf.size);
                output.flush();
                // PrintStream swallows IOExceptions, so checkError is how a closed peer is
                // detected.
                if (output.checkError()) {
                    Log.i(TAG, "client " + clientIndex + " output peer closed");
                    break;
                }
            }
            output.flush();
            Log.i(TAG, "end");
        } finally {
            if (null != output) {
                output.close();
            }
            if (null != input) {
                input.close();
            }
        }
    }

    private void writeServerError(PrintStream output) {
        output.println("HTTP/1.0 500 Internal Server Error");
        output.flush();
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the source if the owner never called stop.
        if (mIsRunning) {
            stop();
        }
        super.finalize();
    }

    public String getAddress() {
        String address = "private://http://127.0.0.1:" + mPort + "/ live=yes";
        if (mFormat != null) {
            address += " format=" + mFormat;
        }
        if (mFps != 0) {
            address += " fps=" + mFps;
        }
        return address;
    }

    /**
     * Queues the slice without copying src, so the bytes of src stay shared with readers and later
     * changes alter what clients receive.
     */
    public void put(byte[] src, int offset, int size) {
        Buffer buf = new Buffer();
        buf.buf = src;
        buf.offset = offset;
        buf.size = size;
        mBufferQueue.put(buf);
    }

    /**
     * Signals end of stream; readers finish once they pass the last queued buffer.
     */
    public void putEOS() {
        mInputEOS = true;
        mBufferQueue.putEOS();
    }

    @Override
    public void run() {
        try {
            while (mIsRunning) {
                // Blocks until a client connects; closing the socket in stop makes this throw and
                // ends the loop.
                final Socket socket = mServerSocket.accept();
                try {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int clientIndex = ++mClientIndex;
                        ++mNumClients;
                        Log.i(TAG, "new client: " + clientIndex +
                                ", total: " + mNumClients);
                        try {
                            handle(socket, clientIndex);
                            socket.close();
                        } catch (SocketException ignore) {
                        } catch (IOException e) {
                            Log.e(TAG, "Web server error." + e);
                        }
                        Log.i(TAG, "client " + clientIndex + " end");
                        --mNumClients;
                    }
                });
                } catch (RejectedExecutionException e) {
                    // The pool is at its maximum and the handoff queue holds nothing, so the
                    // connection is closed unanswered.
                    Log.w(TAG, "too many clients, connection rejected");
                    try {
                        socket.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        } catch (IOException e) {
            // An accept failure after stop is expected and not logged.
            if (mIsRunning) {
                Log.e(TAG, "accept error: " + e);
                e.printStackTrace();
            }
        }
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setFps(double fps) {
        mFps = fps;
    }

    public void stop() {
        // Without end of stream, aborting wakes readers blocked in get and ends their streams.
        if (!mInputEOS) {
            Log.w(TAG, "stopping live http source, input not notified eos");
            mBufferQueue.abort();
        }
        try {
            // Cleared before closing the socket so the resulting accept exception counts as a
            // normal stop.
            mIsRunning = false;
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error closing the server socket." + e);
        }
        // shutdown rejects new tasks but lets running handlers finish.
        mExecutor.shutdown();
    }
}
