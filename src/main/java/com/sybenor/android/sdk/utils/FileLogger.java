/*
 * Queues timestamped log lines in memory and appends them to a file in the app's files directory
 * from background threads. logFlush writes whatever is still queued and then rotates the file: it
 * copies the file to a timestamped temp file, deletes and recreates the log file empty, and
 * uploads the temp file to S3 through TransferUtility with Cognito credentials. The temp file is
 * deleted once the upload completes. flushToFileBlocking and copyToS3 are both synchronized on the
 * instance, so a write and a rotation never interleave. While a rotation runs,
 * logRotationInProgress makes logMessage only queue, and those lines wait for the next flush.
 */
package com.sybenor.android.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.sybenor.android.sdk.TectonicSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

public class FileLogger
{
    private static String TAG = FileLogger.class.getSimpleName();

    /**
     * Fixed file aws.log under getFilesDir; each successful rotation replaces it with an empty
     * file of the same name.
     */
    private File logFile;
    private Context appContext;
    /**
     * Set to true by copyToS3 for the copy, delete and recreate steps and cleared in its finally
     * block, even when a step fails.
     */
    private boolean logRotationInProgress = false;

    private static final boolean DEBUG = TectonicSDK.DEBUG;

    /**
     * Messages are added on callers' threads and removed on flush threads; the Vector's
     * synchronized methods keep those calls from corrupting it, and removal from index 0 keeps the
     * lines in arrival order.
     */
    private Vector<String> queuedLogMessages = new Vector<String>();

    public FileLogger(Context applicationContext)
    {
        // Only the application context is kept, so the logger does not hold on to the context that
        // was passed in.
        this.appContext = applicationContext.getApplicationContext();

        File dir = appContext.getFilesDir();
        logFile = new File(dir + "/" + "aws.log");

        // Nothing is created here; the append-mode FileWriter in flushToFileBlocking creates the
        // file on the first write.
        if(!logFile.exists())
        {
            if(DEBUG) Log.v(TAG, "creating log file: " + logFile);
        }
    }

    public void logMessage(String message) {



        if(DEBUG) Log.v(TAG, "logMessage: " + message);

        // The timestamp is taken when the message is queued, not when it reaches the file, with
        // one-second resolution in the default time zone.
        Date now = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = formatter.format(now);
        queuedLogMessages.add(timeStr + ": " + message);

        // During a rotation the line stays queued and is written by the next logMessage or
        // logFlush.
        if(!logRotationInProgress) {
            flushToFile();
        }
    }

    /**
     * Flush and rotation run on one new thread in that order, so lines queued before the call end
     * up in the uploaded copy.
     */
    public void logFlush()
    {
        new Thread( new Runnable() {
            @Override
            public void run() {
                flushToFileBlocking();
                copyToS3();
            }
        }).start();
    }

    /**
     * Set by copyToS3 for the current rotation. Each rotation replaces it.
     */
    File tmpFile;
    /**
     * Each call starts its own thread; because the blocking method is synchronized, these threads
     * run one after another, and a later one may find the queue already empty.
     */
    private void flushToFile()
    {
        new Thread( new Runnable() {
            @Override
            public void run() {
                flushToFileBlocking();
            }
        }).start();
    }

    private synchronized void flushToFileBlocking()
    {
        // An empty queue returns before the file is opened, so the file is not touched.
        if(queuedLogMessages.size() == 0)
        {
            if(DEBUG) Log.v(TAG, "queuedLogMessages is empty");
            return;
        }

        if(DEBUG)
        {
            Log.v(TAG, "writing to log file: ");
            for(int i=0; i<queuedLogMessages.size(); i++)
            {
                String msg = queuedLogMessages.get(i);
                Log.v(TAG, "[" + i + "]: " + msg);
            }
        }

        FileWriter writer = null;
        try{
            writer = new FileWriter(logFile, true);
            // Each message is removed as it is written, with a leading newline, so the file starts
            // with a newline and holds one entry per line. If a write throws, the message just
            // removed is not re-queued, and the rest stay queued for a later flush.
            while(queuedLogMessages.size() > 0)
            {
                String msg = queuedLogMessages.remove(0);
                writer.write("\n" + msg);
            }
        }
        catch(Exception e)
        {
            Log.w(TAG, "Failed to write log to disk: " + e.getMessage(), e);
        }
        finally {
            if(writer!=null)
            {
                try {
                    writer.close();
                }
                catch(IOException io)
                {
                    Log.w(TAG, "Failed to close FileWriter: " + io.getMessage(), io);
                }

            }
        }
    }

    /**
     * Rotates the log and starts the upload; it returns early without uploading if any rotation
     * step fails.
     */
    private synchronized void copyToS3()
    {

        try{

            logRotationInProgress = true;
            Date now = new Date();
            // This filename-safe pattern gives names like log-<date>_HH-mm-ss.txt; two rotations
            // in the same second target the same temp file, and copy overwrites it.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String timeStr = formatter.format(now);
            tmpFile = new File(logFile.getParent() + "/" + "log-" + timeStr + ".txt");

            copy(logFile, tmpFile);

            // The content is already in tmpFile, so deleting and recreating leaves an empty log;
            // if deletion fails, the original file stays as it was and nothing is uploaded.
            boolean deleted = logFile.delete();
            if(!deleted) throw new Exception("Unable to delete log file");

            // If the empty file cannot be created, the saved content is copied back into logFile;
            // copy creates the file itself, and then the rotation is abandoned.
            boolean didCreate = logFile.createNewFile();
            if(!didCreate)
            {
                copy(tmpFile, logFile);
                throw new Exception("Unable to create new log file");
            }

            if(DEBUG) Log.d(TAG,"Log file cleared.");
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            return;
        }
        finally {
            logRotationInProgress = false;
        }

        // The listener captures this copy of the reference, so it deletes the file from this
        // rotation even if a later rotation changes the tmpFile field.
        final File uploadFile = tmpFile;
        try{
            int serviceID = TectonicSDK.getServiceID(appContext);

            //setup our amazon s3 client
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    appContext,    /* get the context for the application */
                    "YOUR_IDENTITY_POOL_ID",    /* Identity Pool ID */
                    Regions.EU_WEST_1           /* Region for your identity pool--US_EAST_1 or EU_WEST_1*/
            );

            AmazonS3Client sS3Client = new AmazonS3Client(credentialsProvider);

            TransferUtility transferUtility = new TransferUtility(sS3Client, appContext);

            //upload the file

            if(DEBUG) Log.v(TAG, "uploading file: " + tmpFile);
            // The key is the service ID, a slash and a random UUID, so each upload gets its own
            // object under that service's prefix.
            TransferObserver observer = transferUtility.upload(
                    "example-log-bucket",     /* The bucket to upload to */
                    serviceID + "/" + createUUID() + ".txt",    /* The key for the uploaded object */
                    tmpFile        /* The file where the data to upload exists */
            );

            observer.setTransferListener(new TransferListener(){
                @Override
                public void onStateChanged(int id, TransferState state) {

                    // Only COMPLETED deletes the temp file; other states are logged, and the file
                    // stays on disk.
                    if(state == TransferState.COMPLETED) {

                        if(DEBUG) Log.i(TAG, "upload complete, deleting tmp file: " + uploadFile);
                        boolean deleted = uploadFile.delete();
                        if(!deleted && DEBUG) Log.w(TAG, "unable to delete file: " + uploadFile);

                        if(DEBUG) Log.i(TAG, "Done.");
                    }
                    else if(DEBUG) Log.d(TAG,"upload state changed: " + state);
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // For example, 512 of 2048 bytes gives (int)(51200 / 2048) = 25 percent.
                    int percentage = (int) (bytesCurrent * 100.0F / bytesTotal);
                    if(DEBUG) Log.v(TAG,"upload progress: " + percentage + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                    Log.w(TAG, "Error uploading log: " + ex.getMessage(), ex);
                }
            });

        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private String createUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Checks that the source is a readable regular file and resolves the destination. It creates
     * missing parent directories, then streams the bytes in 4096-byte blocks. Every failed check
     * throws an IOException with a FileCopy message.
     */
    private static void copy(File from, File to) throws IOException
    {
        if(DEBUG) Log.v(TAG, "copy(from:" + from + ", to:" + to + ")");

        if(!from.exists())
        {
            throw new IOException("FileCopy: " + "no such source file: "
                    + from);
        }
        if(!from.isFile())
        {
            throw new IOException("FileCopy: " + "can't copy directory: "
                    + from);
        }
        if(!from.canRead())
        {
            throw new IOException("FileCopy: " + "source file is unreadable: "
                    + from);
        }

        // A directory destination means the file is copied into it under the source's name.
        if(to.isDirectory())
        {
            to = new File(to, from.getName());
        }

        if(to.exists())
        {
            if(!to.canWrite())
            {
                throw new IOException("FileCopy: "
                        + "destination file is unwriteable: " + to);
            }
        }
        else
        {
            String parent = to.getParent();
            if(parent == null)
            {
                throw new IOException("FileCopy: " + "No parent found");
            }
            File dir = new File(parent);
            if(!dir.exists())
            {
                // The result of mkdirs is not used; the exists check that follows decides success.
                dir.mkdirs();
                if(!dir.exists())
                {
                    throw new IOException(
                            "FileCopy: "
                                    + "destination directory doesn't exist and couldn't be created: "
                                    + parent);
                }
            }
            if(dir.isFile())
            {
                throw new IOException(
                        "FileCopy: "
                                + "destination is not a directory: "
                                + parent);
            }
            if(!dir.canWrite())
            {
                throw new IOException(
                        "FileCopy: "
                                + "destination directory is unwriteable: "
                                + parent);
            }
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            fis = new FileInputStream(from);
            // Opening the output stream truncates an existing destination, so the copy replaces
            // the file's content.
            fos = new FileOutputStream(to);
            byte[] buf = new byte[4096];

            while (true)
            {
                // read returns -1 at end of file; otherwise i bytes are written, which can be
                // fewer than 4096 on the last block.
                int i = fis.read(buf);
                if (i == -1)
                {
                    break;
                }

                fos.write(buf, 0, i);
            }
        }
        finally
        {
            // The streams are closed separately, and close failures are only logged, so one failed
            // close does not stop the other; exceptions from read or write still reach the caller.
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    Log.w(TAG, "Error closing from FileInputStream: " + e.getMessage(), e);
                }
            }

            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    Log.w(TAG, "Error closing to FileInputStream: " + e.getMessage(), e);
                }
            }
        }
    }
}
