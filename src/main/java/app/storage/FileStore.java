/*
 * Keeps string keys mapped to byte arrays in one text file, one "key:value" line per entry with
 * CRLF endings. The key is stored as the Base64 of its bytes, and the value as Base64 prefixed by
 * a 16-character checksum. put and remove read every entry into a map under an exclusive file
 * lock, change the map and rewrite the file; get scans lines under a shared lock and returns the
 * first matching entry whose checksum verifies. Each operation takes the static threadLock before
 * the file lock and releases both in finally. I/O errors are logged through StorageLog, not thrown
 * to the caller.
 */
package app.storage;

import android.text.TextUtils;
import android.util.Base64;

import com.meizu.flyme.appstore.appmanager.util.MD5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class FileStore implements KeyValueStore {
    // A file lock is held per process, and a second one taken in the same process throws instead
    // of waiting: the threads of this process take turns here first.
    public static final ReentrantLock threadLock = new ReentrantLock();
    public String directory;
    public String fileName;
    public FileStore(String dir, String fileName) {
        this.directory = dir;
        this.fileName = fileName;
    }
    @Override
    public void put(String key, byte[] value) {
        FileChannel fileChannel =null;
        RandomAccessFile randomAccessFile = null;
        FileLock fileLock= null;
        FileWriter fileWriter = null;
        threadLock.lock();
        try {
            randomAccessFile = openFile("rw");
            fileChannel = randomAccessFile.getChannel();
            // Exclusive across processes: this blocks until other holders release, and it excludes
            // readers holding the shared lock taken in get.
            fileLock = fileChannel.lock();
            // The file was just opened, so reading starts at offset 0 and covers every line.
            Map<String,String> content = readEntries(randomAccessFile);
            // Base64 output never contains ':', so the separator stays unambiguous when lines are
            // split later.
            content.put(Base64.encodeToString(key.getBytes(), Base64.NO_WRAP), appendChecksum(Base64.encodeToString(value, Base64.NO_WRAP)));
            // FileWriter truncates the file and rewrites every entry through a second handle while
            // the lock on the first is held.
            fileWriter = new FileWriter(new File(directory, fileName));
            // HashMap iteration order is not fixed, so lines may come out in a different order
            // after each write.
            for (Map.Entry<String, String> entry : content.entrySet()) {
                fileWriter.write(entry.getKey() + ":" + entry.getValue() + "\r\n");
            }
        } catch (IOException e) {
            StorageLog.error("GlobalStorage","set "+key,e);
        }finally {
            if (fileWriter != null) try {
                fileWriter.close();
            } catch (IOException ignored) {}
            // The writer is closed first, so its buffered text is flushed before the lock is
            // released and other processes can read.
            closeQuietly(fileLock,fileChannel);
            threadLock.unlock();
        }
    }

    @Override
    public void remove(String key) {
        FileChannel fileChannel =null;
        RandomAccessFile randomAccessFile = null;
        FileLock fileLock= null;
        FileWriter fileWriter = null;
        threadLock.lock();
        try {
            randomAccessFile = openFile("rw");
            fileChannel = randomAccessFile.getChannel();
            fileLock = fileChannel.lock();
            Map<String,String> values = readEntries(randomAccessFile);
            // The key is encoded exactly as put stores it; otherwise it would never match a stored
            // line.
            values.remove(Base64.encodeToString(key.getBytes(),Base64.NO_WRAP));

            // Removing the last entry truncates the file through the locked handle instead of
            // opening a writer.
            if(values.size() > 0) {
                fileWriter = new FileWriter(new File(directory, fileName), false);
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    fileWriter.write(entry.getKey()+":"+entry.getValue()+"\r\n");
                }
            } else {
                // no entries left: empty the file
                randomAccessFile.setLength(0);
            }
        } catch (IOException e) {
            StorageLog.error("GlobalStorage","remove "+key,e);
        }finally {
            if (fileWriter != null) try {
                fileWriter.close();
            } catch (IOException ignored) {}
            closeQuietly(fileLock,fileChannel);
            threadLock.unlock();
        }
    }

    @Override
    public byte[] get(String key) {
        byte[] result = null;
        // A null or empty key returns null without touching the file or any lock.
        if(!TextUtils.isEmpty(key)) {
            RandomAccessFile r = null;
            FileChannel channel = null;
            FileLock lock = null;
            threadLock.lock();
            try {
                File file = new File(directory, fileName);
                // Returning here still runs finally: threadLock is unlocked, and closeQuietly
                // skips the lock and channel, which are still null.
                if(!file.exists()){
                    return null;
                }
                r = new RandomAccessFile(file, "r");
                channel = r.getChannel();
                // A shared lock over the whole range lets readers in other processes run together
                // but waits while a writer holds its exclusive lock.
                lock = channel.lock(0, Long.MAX_VALUE, true);
                String line;
                // The scan ends at end of file or at the first empty line.
                while (!TextUtils.isEmpty(line = r.readLine())) {
                    String[] strings = line.split(":");
                    if (strings.length == 2) {
                        if (Base64.encodeToString(key.getBytes(), Base64.NO_WRAP).equals(strings[0])) {
                            // An entry whose checksum fails is skipped and the scan goes on, so
                            // result stays null if no matching line verifies.
                            if (verifyChecksum(strings[1])) {
                                // Everything from index 16 onward is the Base64 payload that
                                // follows the checksum prefix.
                                result = Base64.decode(strings[1].substring(16,strings[1].length()), Base64.NO_WRAP);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                StorageLog.error("GlobalStorage", "get " + key, e);
            } finally {
                closeQuietly(lock,channel);
                threadLock.unlock();
            }
        }

        return result;
    }

    // Prefixes the value with 16 characters of its MD5 digest.
    public final String appendChecksum(String value) {
        String result = null;
        if(!TextUtils.isEmpty(value)){
            String code = MD5Util.toMd5(value.getBytes(), false);
            if(!TextUtils.isEmpty(code)){
                // substring(4,20) keeps 16 characters starting at index 4 of the digest, the same
                // slice verifyChecksum recomputes.
                result = code.substring(4,20) + value;
            }
        }
        if (result == null) {
            StorageLog.debug("GlobalStorage","appendMd5 failed "+value+" !!!");
        }
        return result;
    }

    /**
     * Recomputes the digest slice over everything after the first 16 characters and compares
     * case-insensitively; null values, or those of 16 characters or fewer, fail.
     */
    public final boolean verifyChecksum(String value) {
        if(value != null && value.length() > 16){
            String remoteCode = value.substring(0,16);
            String data = value.substring(16,value.length());
            String code = MD5Util.toMd5(data.getBytes(), false);
            if(!TextUtils.isEmpty(code)){
                String localCode = code.substring(4,20);
                if(remoteCode.equalsIgnoreCase(localCode)){
                    return true;
                }
            }
        }
        StorageLog.debug("GlobalStorage","checkMd5 failed "+value+" !!!");
        return false;
    }

    /**
     * The lock is released before its channel is closed, and each failure is ignored so the other
     * step still runs.
     */
    public final void closeQuietly(FileLock fileLock, FileChannel fileChannel) {
        if(fileLock != null){
            try {
                fileLock.release();
            } catch (IOException ignored) {}
        }
        if(fileChannel != null){
            try {
                fileChannel.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Only the parent folders are created here; "rw" mode then creates the file itself if it is
     * missing.
     */
    public final RandomAccessFile openFile(String mode) throws FileNotFoundException {
        File file = new File(directory, fileName);
        if(!file.exists()) {
            File folder = file.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }
        return new RandomAccessFile(new File(directory, fileName), mode);
    }

    /**
     * Reads from the file's current position up to end of file or the first empty line. Lines that
     * do not split into exactly two parts are dropped, and a repeated key keeps its last value.
     * Checksums are not checked here, so put and remove carry every entry over as stored.
     */
    public final Map<String, String> readEntries(RandomAccessFile randomAccessFile) throws IOException {
        Map<String,String> results = new HashMap<>();
        String line;
        while (!TextUtils.isEmpty(line = randomAccessFile.readLine())) {
            String[] strings = line.split(":");
            if(strings.length == 2) {
                results.put(strings[0], strings[1]);
            }
        }
        return results;
    }
}
