package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerException;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.util.DataMask;
import com.ai.aif.log4x.util.FileUtils;
import com.ai.aif.log4x.util.RuntimeUtils;
import com.ai.aif.log4x.util.Strings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileProducer extends AbstractProducer {

    /**
     * Factory to construct FileProducer.
     */
    private static final ProducerFactory FACTORY = new FileProducerFactory();

    /**
     * The platform line separator encoded as UTF-8, written after every message.
     */
    private static final byte[] endOfLine = Strings.toUTF8Bytes(Strings.LINE_SEPARATOR);
    /**
     * Extension of log files
     */
    public static final String fileExtension = ".log";

    /**
     * The name of the file that this FileProducer is writing to.
     */
    protected String fileName;

    /**
     * The output stream which this FileProducer writes its output to.
     */
    protected volatile OutputStream os;

    /**
     * True if the contents of the stream are appended to the end of an existing file.
     */
    protected final boolean isAppend;

    /**
     * True if the content is locked for update.
     */
    protected final boolean isLocking;

    /**
     * True if the content is to be buffered; false if it is to be sent directly
     * to the file.
     */
    protected final boolean isBuffered;

    /**
     * The size of the file buffer, in bytes.
     */
    protected final int bufferSize;

    /**
     * True if the stream is to be flushed immediately; false if not.
     */
    protected boolean immediateFlush = false;

    /**
     * Create a new producer.
     *
     * @param type     The producer type.
     * @param fileName The name of the file.
     * @param os       The output stream.
     * @param append   true if the file should be appended to, false if it should be overwritten.
     * @param locking  true if file locking should be enabled.
     * @param bufferSize The buffer size, or -1 if the output is not buffered.
     */
    protected FileProducer(final String type, final String fileName, final OutputStream os, final boolean append,
                           final boolean locking, final int bufferSize) {
        super(type);
        this.fileName = fileName;
        this.os = os;
        this.isAppend = append;
        this.isLocking = locking;
        this.bufferSize = bufferSize;
        this.isBuffered = bufferSize != -1;
    }

    /**
     * Builds the file name as fileDir, a separator, the current server name and ".log". For
     * example, "/logs" with separator "/" and server "srv1" gives "/logs/srv1.log".
     */
    public static FileProducer getFileProducer(String type, String fileDir, boolean append,
                                               boolean locking, boolean bufferedIo, int bufferSize) {
        // locking is not supported together with buffered output
        if (locking && bufferedIo) {
            // Buffered output is wrapped in a BufferedOutputStream, and write() casts the stream
            // to FileOutputStream for locking. So locking is turned off whenever buffering is on.
            locking = false;
        }
        String fileName = fileDir + FileUtils.SEPARATOR + RuntimeUtils.getCurrServerName() + FileProducer.fileExtension;
        return (FileProducer) AbstractProducer.getProducer(type, FACTORY, new ProducerData(fileName, append, locking, bufferedIo, bufferSize));
    }

    /**
     * Actual write starts here. Sub-class may override.
     *
     * @param bytes The bytes to write to the file.
     * @param offset The offset within the byte array.
     * @param length The number of bytes to write.
     */
    protected synchronized void write(final byte[] bytes, final int offset, final int length) {
        // The exclusive lock spans the whole file (position 0 to Long.MAX_VALUE) and is held only
        // for this one write. The finally block releases it even if the write throws.
        if (this.isLocking) {
            // This cast holds only because locking is never combined with buffering, so the stream
            // here is the raw FileOutputStream.
            final FileChannel channel = ((FileOutputStream) getOutputStream()).getChannel();
            try {
                final FileLock lock = channel.lock(0, Long.MAX_VALUE, false);
                try {
                    writeToStream(bytes, offset, length);
                } finally {
                    lock.release();
                }
            } catch (final IOException ex) {
                // Only IOExceptions from lock() or release() reach this handler. A write failure
                // is already a ProducerException and passes through unchanged.
                throw new ProducerException("Unable to obtain lock on " + getName(), ex);
            }
        } else {
            writeToStream(bytes, offset, length);
        }
    }

    /**
     * Turns any IOException from the stream into an unchecked ProducerException.
     */
    private void writeToStream(byte[] bytes, int offset, int length) {
        try {
            os.write(bytes, offset, length);
        } catch (IOException ex) {
            final String msg = "Error writing to stream " + getName();
            throw new ProducerException(msg, ex);
        }
    }

    @Override
    public void releaseSub() {
        close();
    }

    /**
     * The producer counts as open while getCount() is positive.
     */
    public boolean isOpen() {
        return getCount() > 0;
    }

    /**
     * Returns the OutputStream used by subclasses to write to the file system.
     *
     * @return The OutputStream used by subclasses to write to the file system.
     */
    protected OutputStream getOutputStream() {
        return os;
    }

    /**
     * Allows subclasses to reset the OutputStream.
     *
     * @param os the new OutputStream. The current OutputStream, if any, is closed.
     */
    protected void setOutputStream(final OutputStream os) {
        // The old stream is closed before the reference is replaced, so it is never left open
        // after the swap.
        close();
        this.os = os;
    }

    /**
     * Convenience method for processing in subclasses. Writes the whole byte array to the stream.
     *
     * @param bytes A byte array to write to the stream.
     */
    protected void write(final byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    /**
     * Outputs the appropriate line separator to signal the end of the logging
     * event.
     */
    protected void writeEndOfLine() {
        write(endOfLine);
    }

    /**
     * <p>
     * Closes the output stream of the file.
     * </p>
     * <p>
     * If you override this method, be sure to call super.close().
     * </p>
     */
    protected synchronized void close() {
        // Reads the volatile field once, so the null check and close() act on the same stream.
        final OutputStream stream = this.os;
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (final IOException ex) {
            Logger.error("Unable to close stream " + getName() + ". " + ex);
        }
    }

    /**
     * Pushes buffered bytes to the file. A failure surfaces as a ProducerException.
     */
    public synchronized void flush() {
        try {
            os.flush();
        } catch (IOException ex) {
            final String msg = "Error flushing stream " + getName();
            throw new ProducerException(msg, ex);
        }
    }

    /**
     * Returns the name of the file this FileProducer is associated with.
     *
     * @return The name of the file this FileProducer is associated with.
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Returns true if data is appended to the file.
     *
     * @return true if data is appended to the file rather than overwriting it
     */
    public boolean isAppend() {
        return this.isAppend;
    }

    /**
     * Returns true if the file content is locked for update.
     *
     * @return true if the file is using file locking.
     */
    public boolean isLocking() {
        return this.isLocking;
    }

    /**
     * Returns true if the file content is buffered
     *
     * @return true if the file is using buffered I/O
     */
    public boolean isBuffered() {
        return this.isBuffered;
    }

    /**
     * Returns the buffer size
     *
     * @return the buffer size
     */
    public int getBufferSize() {
        return this.bufferSize;
    }

    /*
     * actual write
     */
    @Override
    protected void send(byte[] data) {
        // Each record is followed by the line separator, so the file holds one message per line.
        write(data);
        writeEndOfLine();
    }

    /**
     * Writes the value to the file; the key is ignored.
     *
     * @param key Ignored.
     * @param value The message bytes to write to the file.
     */
    @Override
    protected void send(byte[] key, byte[] value) {
        this.send(value);
    }

    /**
     * Immediately writes the message to the File.
     *
     * @param message The message.
     */
    @Override
    public void produce(Message message) {
        // Same order as the console producer: mask, stamp the send time, then write the message
        // and line separator in one write, so concurrent writers never split a line.
        DataMask.dataMasking(message);
        message.setSendTime(SysDate.currentTime());

        write(getBytes(message.toString() + Strings.LINE_SEPARATOR));
    }

    private static class ProducerData {
        private String fileName;
        private final boolean append;
        private final boolean locking;
        private final boolean bufferedIO;
        private final int bufferSize;

        public ProducerData(String fileName, boolean append,
                            boolean locking, boolean bufferedIO, int bufferSize) {
            this.fileName = fileName;
            this.append = append;
            this.locking = locking;
            this.bufferedIO = bufferedIO;
            this.bufferSize = bufferSize;
        }
    }

    private static class FileProducerFactory implements ProducerFactory<FileProducer, ProducerData> {

        @Override
        public FileProducer createProducer(String type, ProducerData data) {

            // Creates missing parent directories. A bare file name has no parent, so nothing is
            // created for it.
            final File file = new File(data.fileName);
            File parent = file.getParentFile();
            if (null != parent && !parent.exists()) {
                parent.mkdirs();
            }

            OutputStream os;
            try {
                os = new FileOutputStream(data.fileName, data.append);
                // Allow writes to proceed without having to wait for disk I/O.
                int actualSize = data.bufferSize;
                // bufferSize is used only for buffered output. Unbuffered producers record -1, as
                // the constructor documents.
                if (data.bufferedIO) {
                    os = new BufferedOutputStream(os, actualSize);
                } else {
                    actualSize = -1;
                }
                return new FileProducer(type, data.fileName, os, data.append, data.locking, actualSize);
            } catch (final FileNotFoundException ex) {
                Logger.error("FileProducer (" + type + ") " + ex);
                return null;
            }
        }
    }
}
