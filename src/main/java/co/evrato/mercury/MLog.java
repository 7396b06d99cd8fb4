/*
 * Sends tagged messages through one shared java.util.logging Logger, writing to the console, to a
 * rotating file, or to both. A Builder gathers the handlers and the formatter. init then builds a
 * fresh anonymous logger from them and detaches every handler from the logger it replaces. Calling
 * the Builder's file method closes the running logger's file handlers at once, so file logging
 * stops until the next init. Until the first init, d and e drop every message.
 */
package co.evrato.mercury;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class MLog {
    /**
     * Null until the first init, and replaced whole by each later init.
     */
    private static Logger logger;

    public static String getLogsFolderPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/logs";
    }

    public static void init(Builder builder) {
        Logger previousLogger = logger;

        logger = Logger.getAnonymousLogger();
        // Without this, records would also reach the root logger's handlers and could be printed
        // twice.
        logger.setUseParentHandlers(false);

        if (builder.consoleHandler != null) {
            // Calling format(null) on the Builder skips this, so each handler keeps its own
            // default formatter.
            if (builder.formatter != null) {
                builder.consoleHandler.setFormatter(builder.formatter);
            }
            logger.addHandler(builder.consoleHandler);
        }

        if (builder.fileHandler != null) {
            if (builder.formatter != null) {
                builder.fileHandler.setFormatter(builder.formatter);
            }
            logger.addHandler(builder.fileHandler);
        }

        // The same Builder can be passed to init twice, so the old logger may hold the very
        // handlers just attached; those are detached but not closed.
        if (previousLogger != null) {
            for (Handler handler : previousLogger.getHandlers()) {
                previousLogger.removeHandler(handler);
                if (handler != builder.consoleHandler && handler != builder.fileHandler) {
                    handler.close();
                }
            }
        }
    }

    public static void d(String tag, String message) {
        if (logger != null) {
            // The tag and message are joined by one space, and messages from d are logged at INFO
            // level.
            logger.info(tag + " " + message);
        }
    }

    public static void e(String tag, String message) {
        if (logger != null) {
            logger.severe(tag + " " + message);
        }
    }

    public static class SimpleFormatter extends Formatter {
        private Date date = new Date();
        private MessageFormat messageFormat;
        private Object args[] = new Object[1];
        private String lineSeparator = System.getProperty("line.separator");

        @Override
        public synchronized String format(LogRecord record) {
            StringBuffer sb = new StringBuffer();

            // The Date and args array are reused on every call; synchronized stops concurrent
            // calls from overwriting them mid-format.
            date.setTime(record.getMillis());
            args[0] = date;
            StringBuffer text = new StringBuffer();
            if (messageFormat == null) {
                // The pattern prints the record time as a short date, then the time, then a space,
                // in the default locale.
                messageFormat = new MessageFormat("{0,date,short} {0,time} ");
            }
            messageFormat.format(args, text, null);
            sb.append(text);

            // formatMessage fills in the record's parameters, so the text may differ from the raw
            // message.
            String message = formatMessage(record);
            sb.append(record.getLevel().getName());
            sb.append(" ");
            sb.append(message);
            sb.append(lineSeparator);

            if (record.getThrown() != null) {
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    record.getThrown().printStackTrace(pw);
                    pw.close();
                    sb.append(sw.toString());
                } catch (Exception ex) {
                }
            }
            return sb.toString();
        }
    }

    public static class Builder {
        private ConsoleHandler consoleHandler;
        private FileHandler fileHandler;
        /**
         * SimpleFormatter applies unless format replaces it.
         */
        private Formatter formatter = new SimpleFormatter();;

        public Builder() {
        }

        public Builder format(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder console() {
            consoleHandler = new ConsoleHandler();
            return this;
        }

        public Builder file(Context context) throws Exception {
            String directory = getLogsFolderPath(context);
            File directoryFile = new File(directory);
            // mkdirs creates the logs folder if it is absent, because FileHandler cannot open a
            // file in a folder that does not exist.
            directoryFile.mkdirs();

            // Each file is capped at 3*1024*1024 = 3,145,728 bytes and rotates over 3 files, and
            // an existing log is appended to rather than truncated.
            return file(directory + File.separator +  "log.txt", 3*1024*1024, 3, true);
        }

        public Builder file(String mask, int limit, int count, boolean append) throws Exception {
            // The running logger's file handler holds this mask's lock: it is closed first, or the
            // new handler falls back to another file name.
            if (logger != null) {
                for (Handler handler : logger.getHandlers()) {
                    if (handler instanceof FileHandler) {
                        logger.removeHandler(handler);
                        handler.close();
                    }
                }
            }
            // Only the Builder holds this handler until init attaches it.
            fileHandler = new FileHandler(mask, limit, count, append);
            return this;
        }
    }
}
