/*
 * Writes messages to a file whose name holds the current time formatted with fileNamePattern,
 * opening a new file whenever the formatted value changes. The factory builds the first producer
 * with the value at creation. Each produce then reformats the time and, on a change, swaps the
 * stream and deletes this server's oldest files beyond maxHistory before writing. The writing
 * itself goes through FileProducer, which holds the file name, append flag, buffer size and
 * extension used here.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerException;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.message.producer.impl.FileProducer;
import com.ai.aif.log4x.util.FileUtils;
import com.ai.aif.log4x.util.RuntimeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 按日期滚动的文件生产者：写入fileDir/服务名.日期.log，日期变化时换到新文件，最多保留maxHistory个文件
 */
public class RollingFileProducer extends FileProducer {

    /**
     * Passed to AbstractProducer.getProducer together with a ProducerData holding the arguments.
     */
    private static final ProducerFactory FACTORY = new RollingFileProducerFactory();

    private final String fileDir;
    private final SimpleDateFormat dateFormat;
    /**
     * The formatted date of the open file, compared with each message's date under the produce
     * lock.
     */
    private String date;

    protected RollingFileProducer(String type, String fileName, OutputStream os, boolean append, boolean locking,
                                  int bufferSize, String fileDir, SimpleDateFormat dateFormat, String date) {
        super(type, fileName, os, append, locking, bufferSize);
        this.fileDir = fileDir;
        this.dateFormat = dateFormat;
        this.date = date;
    }

    /**
     * fileNamePattern is a SimpleDateFormat pattern such as yyyy-MM-dd.
     */
    public static RollingFileProducer getFileProducer(String type, String fileDir, boolean append, boolean locking,
                                                      boolean bufferedIo, int bufferSize, String fileNamePattern) {
        // As in FileProducer, locking needs the raw file stream.
        return (RollingFileProducer) AbstractProducer.getProducer(type, FACTORY,
                new ProducerData(fileDir, append, locking && !bufferedIo, bufferedIo, bufferSize, fileNamePattern));
    }

    @Override
    public synchronized void produce(Message message) {
        // The pattern sets how often files roll: yyyy-MM-dd changes daily, yyyy-MM-dd-HH hourly.
        String now = dateFormat.format(new Date(SysDate.currentTime()));
        if (!now.equals(date)) {
            date = now;
            fileName = fileName(fileDir, now);
            // Reopened with the same append flag and buffer size as the first file, so -1 keeps
            // the new file unbuffered.
            setOutputStream(open(fileName, isAppend, bufferSize));
            // Runs after opening, so the new file is already among those counted.
            purge();
        }
        super.produce(message);
    }

    /**
     * Deletes the oldest files of this server in fileDir until maxHistory remain.
     */
    private void purge() {
        // Only this server's files are candidates; files of other servers sharing fileDir are left
        // alone.
        final String prefix = RuntimeUtils.getCurrServerName() + ".";
        File[] files = new File(fileDir).listFiles();
        List<File> rolled = new ArrayList<File>();
        // listFiles returns null when fileDir is missing or unreadable; that counts as no files.
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            // The length check demands something between prefix and extension, so a file named
            // just prefix plus extension is never deleted.
            if (name.startsWith(prefix) && name.endsWith(fileExtension)
                    && name.length() > prefix.length() + fileExtension.length()) {
                rolled.add(file);
            }
        }
        // Oldest first by modification time, not by the date in the name.
        Collections.sort(rolled, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        // Deletes the first size - maxHistory files: with 7 matching files and maxHistory 5 the
        // two oldest go; with 5 or fewer, none.
        for (int i = 0; i < rolled.size() - Log4xManager.config().getMaxHistory(); i++) {
            // A failed delete is only logged, and the rest are still tried.
            if (!rolled.get(i).delete()) {
                Logger.warn("Unable to delete {}", rolled.get(i));
            }
        }
    }

    private static String fileName(String fileDir, String date) {
        // E.g. server DEFAULT gives fileDir, the separator, then DEFAULT, a dot, the formatted
        // date and fileExtension.
        return fileDir + FileUtils.SEPARATOR + RuntimeUtils.getCurrServerName() + "." + date + fileExtension;
    }

    /**
     * bufferSize -1 writes unbuffered.
     */
    private static OutputStream open(String fileName, boolean append, int bufferSize) {
        File parent = new File(fileName).getParentFile();
        // The mkdirs result isn't checked; a directory that can't be made shows up as the
        // FileOutputStream failure below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // FileNotFoundException is an IOException, so a missing or unwritable path ends in
            // ProducerException.
            OutputStream os = new FileOutputStream(fileName, append);
            return bufferSize != -1 ? new BufferedOutputStream(os, bufferSize) : os;
        } catch (IOException ex) {
            throw new ProducerException("Unable to open " + fileName, ex);
        }
    }

    /**
     * Carries getFileProducer's arguments to the factory.
     */
    private static class ProducerData {
        private final String fileDir;
        private final boolean append;
        private final boolean locking;
        private final boolean bufferedIO;
        private final int bufferSize;
        private final String fileNamePattern;

        ProducerData(String fileDir, boolean append, boolean locking, boolean bufferedIO, int bufferSize,
                     String fileNamePattern) {
            this.fileDir = fileDir;
            this.append = append;
            this.locking = locking;
            this.bufferedIO = bufferedIO;
            this.bufferSize = bufferSize;
            this.fileNamePattern = fileNamePattern;
        }
    }

    private static class RollingFileProducerFactory implements ProducerFactory<RollingFileProducer, ProducerData> {

        @Override
        public RollingFileProducer createProducer(String type, ProducerData data) {
            // The format object is kept by the producer and reused on every produce.
            SimpleDateFormat dateFormat = new SimpleDateFormat(data.fileNamePattern);
            String date = dateFormat.format(new Date(SysDate.currentTime()));
            String fileName = fileName(data.fileDir, date);
            try {
                // -1 marks unbuffered IO for both the first open and every rollover.
                int bufferSize = data.bufferedIO ? data.bufferSize : -1;
                return new RollingFileProducer(type, fileName, open(fileName, data.append, bufferSize), data.append,
                        data.locking, bufferSize, data.fileDir, dateFormat, date);
            } catch (ProducerException ex) {
                // An open failure is logged and yields a null producer instead of an exception.
                Logger.error("RollingFileProducer (" + type + ") " + ex);
                return null;
            }
        }
    }
}
