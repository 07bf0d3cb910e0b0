package com.velritix.basiccore;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
* Classe per l'accesso al file system
*/
public final class FileHelper
{
    /**
     * Default constructor.
     */
    public FileHelper()
    {
        super();
        file = null;
        reader = null;
        inputStream = null;
        outputStream = null;
        eof = false;
        lastError = 0;
    }

    /**
     * Rename a file.
     *
     * @param oldName Current filename.
     * @param newName New filename.
     * @return Error code, or always zero if successful.
     */
    public static int rename(
        final String oldName,
        final String newName)
    {
        // Null arguments are treated as a no-op and report success, not an error.
        if (oldName == null || newName == null)
        {
            return 0;
        }

        // convert to fully qualified filenames
        String oldName2 = FileHelper.normalizePath(oldName);
        final String newName2 = FileHelper.normalizePath(newName);

        // The target is checked first, so an existing target is reported even when the source is
        // also missing.
        if (isFile2(newName2) || isDirectory2(newName2))
        {
            return R.string.ERR_FILERENAMEEXISTS;
        }
        else if (!isFile2(oldName2) && !isDirectory2(oldName2))
        {
            return R.string.ERR_FILENOTFOUND;
        }

        try
        {
            // File.renameTo reports failure only through its return value, so a false result is
            // mapped to a rename error code.
            if (!new File(oldName2).renameTo(new File(newName2)))
            {
                return R.string.ERR_FILERENAME;
            }
        }
        catch (SecurityException e)
        {
            return R.string.ERR_FILERENAMESECURITY;
        }

        return 0;
    }

    /**
     * Copy file to new name.
     *
     * @param oldName Current filename.
     * @param newName New filename.
     * @return Error code, or always zero if successful.
     */
    public static int copy(
        final String oldName,
        final String newName)
    {
        // Null arguments are treated as a no-op and report success.
        if (oldName == null || newName == null)
        {
            return 0;
        }

        // convert to fully qualified filenames
        final String oldName2 = FileHelper.normalizePath(oldName);
        final String newName2 = FileHelper.normalizePath(newName);

        // Only regular files can be copied; a directory source is reported as not found.
        if (!isFile2(oldName2))
        {
            return R.string.ERR_FILENOTFOUND;
        }
        else if (isFile2(newName2))
        {
            return R.string.ERR_FILECOPYEXISTS;
        }

        return copyFile(new File(oldName2), new File(newName2));
    }

    /**
     * Try to copy file.
     *
     * @param inFile Input file.
     * @param outFile Output file.
     * @return Error code, or zero if successful.
     */
    private static int copyFile(
        final File inFile,
        final File outFile)
    {
        // Both streams are closed on every path, including when the output stream fails to open.
        try (final FileInputStream in = new FileInputStream(inFile);
             final FileOutputStream out = new FileOutputStream(outFile))
        {
            final byte[] buf = new byte[1024];
            int len;
            // FileInputStream.read returns -1 at end of stream; for a blocking file read, a zero
            // count does not occur with a non-empty buffer.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            in.close();
            out.flush();
            // The data is forced to the storage device before close, so a copy that returns zero
            // has reached the disk.
            out.getFD().sync();
            out.close();
        }
        catch (final Exception ex)
        {
            // Any failure, including a partial write, is reported with one error code, and a
            // partial target file is left in place.
            return R.string.ERR_FILECOPYERROR;
        }

        return 0;
    }

    /**
     * Normalize a complete path specification by converting double slashes into single slashes. For
     * example:
     * <blockquote>
     * <pre>/mnt//sdcard//examples</pre>
     * </blockquote>
     * is converted to:
     * <blockquote>
     * <pre>/mnt/sdcard/examples</pre>
     * </blockquote>
     *
     * @param sourcePath Original path specification.
     * @return Normalized path specification.
     */
    public static String normalizePath(
        final String sourcePath)
    {
        // check for null parameter
        if (sourcePath == null)
        {
            return "";
        }

        // normalize path separator
        String previous = sourcePath;
        // A single replace pass can leave doubled separators, so the loop repeats until nothing
        // changes. For example, "a////b" becomes "a//b" after one pass and "a/b" after the second.
        String collapsed = previous.replace("//", "/");
        while (!collapsed.equals(previous))
        {
            previous = collapsed;
            collapsed = previous.replace("//", "/");
        }

        return collapsed;
    }

    /**
     * Check if an existing file. This method verifies whether the given file is accessible, and if
     * it is, whether it is a file object or not.
     *
     * @param fname Specified pathname.
     * @return <code>true</code> if file.
     */
    public static boolean isFile2(
        final String fname)
    {
        if (fname == null)
        {
            return false;
        }

        // convert to fully qualified filenames
        final String fname2 = FileHelper.normalizePath(fname);

        final File file = new File(fname2);
        return file.isFile();
    }

   /**
     * Open an existing file as input or output.
     *
     * @param fname Filename or qualified pathname.
     * @param mode Open mode, values are:
     * <UL>
     * <LI>
     * r : open file for input
     * <LI>
     * w : open file for output in a new file
     * <LI>
     * w+ : open file for append, to end of file
     * </UL>
     * @return Zero if successful, or else the appropriate error code.
     */
    public final int open(
        final String fname,
        final String mode)
    {
        // check for null parameters
        if (fname == null || mode == null)
        {
            // Null arguments are a no-op that reports success, and the open state is left
            // unchanged.
            return 0;
        }

        // check if already open
        if (isOpen() || isWriteOpen())
        {
            return R.string.ERR_FILEALREADYOPEN;
        }

        // convert to fully qualified filenames
        final String fname2 = FileHelper.normalizePath(fname);

        if (mode.equalsIgnoreCase("r"))
        {
            try
            {
                file = new File(fname2);
                // A missing path or a directory is rejected before any reader is created.
                if (!file.isFile())
                {
                    return R.string.ERR_INVALIDFILENAMEREAD;
                }
                // Two independent handles are opened on the same file: the line reader serves
                // readChars and readLine, and the byte stream serves readBytes. Each handle keeps
                // its own position.
                reader = new LineBufferedReader(new FileReader(file));
                inputStream = new FileInputStream(file);
            }
            catch (final Exception ex)
            {
                // If the byte stream fails after the reader opened, the field values set here
                // remain and isOpen() reports true.
                return R.string.ERR_FILEOPENREAD;
            }
        }
        else if (mode.equalsIgnoreCase("w"))
        {
            try
            {
                file = new File(fname2);
                // Mode "w" truncates an existing file or creates a new one.
                outputStream = new FileOutputStream(file);
            }
            catch (final Exception ex)
            {
                return R.string.ERR_FILEOPENWRITE;
            }
        }
        else if (mode.equalsIgnoreCase("w+"))
        {
            try
            {
                file = new File(fname2);
                // Mode "w+" opens in append mode, so writes go to the end of any existing content.
                outputStream = new FileOutputStream(file, true);
            }
            catch (final Exception ex)
            {
                return R.string.ERR_FILEOPENAPPEND;
            }
        }
        else
        {
            return R.string.ERR_INVALIDFILEMODE;
        }

        // The end-of-file flag is cleared only after a successful open in any mode.
        eof = false;
        return 0;
    }

    /**
     * Flag set to <code>true</code> upon encountering the end of an opened file.
     */
    private boolean eof;

    /**
     * Last error occurred in the handled file.
     */
    public int lastError;

    /**
     * Current normalized filename.
     */
    private File file;

    /**
     * Current buffered reader.
     */
    private LineBufferedReader reader;

   /**
     * Current input stream.
     */
    private FileInputStream inputStream;

    /**
     * Current output stream.
     */
    private FileOutputStream outputStream;

    /**
     * Convert a given fully qualified pathname to the plain filename portion only.
     *
     * @param pathname Fully qualified pathname.
     * @return Extracted filename.
     */
    public static String getFileName(
        final String pathname)
    {
        if (pathname == null)
        {
            return "";
        }

        String s = pathname;

        int p = s.lastIndexOf('/');
        // When there is no slash, the whole string is returned. A trailing slash yields an empty
        // name.
        if (p >= 0 && p < s.length())
        {
            s = s.substring(p + 1);
        }

        return s;
    }

    /**
     * Search a file system for a matching filename, given the root of the search.
     *
     * @param root Starting path of search.
     * @param fname Filename to search.
     * @return The discovered pathname, or null.
     */
    public static String findFile(
        final String root,
        final String fname)
    {
        if (root == null || fname == null)
        {
            return null;
        }

        // Only the last path component of fname is used as the search key.
        final String name = FileHelper.getFileName(fname);

        final File dir = new File(root);
        return findFileByName(dir, name);
    }

    /**
     * Recursive search method used by {@link #findFile} to locate by filename.
     *
     * @param f Current file object to search.
     * @param name Plain filename to match.
     * @return Fully qualified pathname discovered, or null.
     */
    private static String findFileByName(
        final File f,
        final String name)
    {
        // The search is depth-first, and the first match in listFiles order is returned. That
        // order is not defined by File.listFiles.
        if (f.isDirectory())
        {
            final File[] entList = f.listFiles();
            // listFiles returns null for unreadable directories, and those are skipped silently.
            if (entList != null)
            {
                for (final File ent : entList)
                {
                    final String found = findFileByName(ent, name);
                    if (found != null)
                    {
                        return found;
                    }
                }
            }
        }

        // Matching ignores case, and directories never match even when their name equals the key.
        return f.isFile() && f.getName().equalsIgnoreCase(name) ? f.getAbsolutePath() : null;
    }

    /**
     * Return the directory portion of a given full qualified pathname.
     *
     * @param path Full qualified pathname.
     * @return Directory path string, or an empty string given an invalid parameter.
     */
    public static String getParent(
        final String path)
    {
        if (path == null)
        {
            return "";
        }

        String s = path;

        int p = s.lastIndexOf('/');
        // When there is no slash, the input is returned unchanged, not an empty string. "/a"
        // yields "".
        if (p >= 0 && p < s.length())
        {
            s = s.substring(0, p);
        }

        return s;
    }

    /**
     * Check if an existing directory. This method verifies whether the given file is accessible,
     * and if it is, whether it is a directory or not.
     *
     * @param fname Specified pathname.
     * @return <code>true</code> if directory.
     */
    public static boolean isDirectory2(
        final String fname)
    {
        if (fname == null)
        {
            return false;
        }

        // convert to fully qualified filenames
        final String fname2 = FileHelper.normalizePath(fname);

        final File file = new File(fname2);
        return file.isDirectory();
    }

    /**
     * Create a new directory.
     *
     * @param dirName Name of subdirectory to create.
     * @return Error code, or always zero if successful.
     */
    public static int makeDirectory(
        final String dirName)
    {
        // check for null parameter
        if (dirName == null)
        {
            return 0;
        }

        // convert to fully qualified filenames
        final String dirName2 = FileHelper.normalizePath(dirName);

        // create directory, and return error code if failed
        try
        {
            final File mkdir = new File(dirName2);
            // mkdir creates a single level only, and it fails when the parent is missing or the
            // directory already exists.
            if (!mkdir.mkdir())
            {
                return R.string.ERR_FILEMKDIRERROR;
            }
        }
        catch (SecurityException e)
        {
            return R.string.ERR_FILEMKDIRSECURITY;
        }

        return 0;
    }

    /**
     * Remove a directory together with all the files and subdirectories it contains.
     *
     * @param dirName Name of subdirectory to remove.
     * @return Error code, or zero if successful.
     */
    public static int deleteDirectory(
        final String dirName)
    {
        // check for null parameter
        if (dirName == null)
        {
            return 0;
        }

        // convert to fully qualified filenames
        final String dirName2 = FileHelper.normalizePath(dirName);

        // A regular file is refused here, so it cannot be deleted through this path.
        if (!isDirectory2(dirName2))
        {
            return R.string.ERR_FILENOTDIRECTORY;
        }

        // delete directory, and return error code if failed
        return deleteRecursive(new File(dirName2));
    }

    /**
     * Perform a recursive file and directory deletion operation. This routine called from
     * {@link #deleteDirectory}.
     *
     * @param fileOrDirectory Current parent directory to delete recursively.
     * @return Error code, or zero if successful.
     */
    private static int deleteRecursive(
        final File fileOrDirectory)
    {
        // recursively delete subdirectories and files, without following symbolic links
        if (fileOrDirectory.isDirectory() && !isSymlink(fileOrDirectory))
        {
            final File[] children = fileOrDirectory.listFiles();
            if (children != null)
            {
                for (final File child : children)
                {
                    // Children are deleted before their parent, because File.delete fails on a
                    // non-empty directory. The first failure stops the walk and leaves the
                    // remaining entries in place.
                    final int err = deleteRecursive(child);
                    if (err != 0)
                    {
                        return err;
                    }
                }
            }
        }

        // delete file or directory entry
        try
        {
            return fileOrDirectory.delete() ? 0 : R.string.ERR_FILEDIRECTORYNODELETE;
        }
        catch (final SecurityException ex)
        {
            return R.string.ERR_FILEDELDIRSECURITY;
        }
    }

    /**
     * Test whether a file system entry is a symbolic link.
     *
     * @param f File object to test.
     * @return <code>true</code> if a link, or if it cannot be determined.
     */
    private static boolean isSymlink(
        final File f)
    {
        try
        {
            final File parent = f.getParentFile();
            final File canon = parent == null ? f : new File(parent.getCanonicalFile(), f.getName());
            return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
        }
        catch (final IOException ex)
        {
            return true;
        }
    }

    /**
     * Delete a file.
     *
     * @param fname Name of file to remove.
     * @return Error code, or zero if successful.
     */
    public static int deleteFile(
        final String fname)
    {
        // check for null parameter
        if (fname == null)
        {
            return 0;
        }

        // convert to fully qualified filenames
        final String fname2 = FileHelper.normalizePath(fname);

        if (!isFile2(fname2))
        {
            return R.string.ERR_FILENOTFOUND;
        }

        // delete file, and return error code if failed
        try
        {
            // A false result from delete is reported as a deletion error.
            if (!new File(fname2).delete())
            {
                return R.string.ERR_FILEDIRECTORYNODELETE;
            }
        }
        catch (final SecurityException ex)
        {
            return R.string.ERR_FILEDELETESECURITY;
        }

        return 0;
    }

    /**
     * Close all currently opened file and close.
     *
     * @return Zero if successful, or else the appropriate error code.
     */
    public final int close()
    {
        // verify open first
        if (file != null)
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (final Exception ex)
                {
                    return R.string.ERR_FILECLOSE;
                }
                reader = null;
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (final Exception ex)
                {
                    return R.string.ERR_FILECLOSE;
                }
                inputStream = null;
            }
            if (outputStream != null)
            {
                try
                {
                    outputStream.flush();
                    // The output is synced to the device before close, matching copyFile.
                    outputStream.getFD().sync();
                    outputStream.close();
                }
                catch (final Exception ex)
                {
                    return R.string.ERR_FILECLOSE;
                }
                outputStream = null;
            }
            file = null;
        }

        // The flag is cleared even when no file was open.
        eof = false;
        return 0;
    }

    /**
     * If a file has been previously opened, read the specified number of characters from the file,
     * or until encountered the end of the file.
     *
     * @param n Number of characters to read.
     * @return String read, or an empty string upon error.
     */
    public final String readChars(
        final int n)
    {
        lastError = 0;
        if (!isOpen())
        {
            lastError = R.string.ERR_FILENOTREAD;
            return "";
        }

        String s = "";
        try
        {
            boolean done = false;
            StringBuilder sb = new StringBuilder();

            while (!done)
            {
                // The length is checked before each read, so n <= 0 reads nothing and returns "".
                if (sb.length() >= n)
                {
                    done = true;
                    continue;
                }

                final int ch = reader.read();
                if (ch < 0)
                {
                    eof = true;
                    done = true;
                    continue;
                }
                sb.append((char) ch);
            }

            // The end-of-file flag is also set when the reader reports that no data remains, so
            // isEof() turns true after the last characters are read, not one call later.
            if (reader.isDone())
            {
                eof = true;
            }

            if (sb.length() > 0)
            {
                s = sb.toString();
            }
        }
        catch (final IOException inex)
        {
            lastError = R.string.ERR_FILEREADING;
            return "";
        }

        return s;

    }

    /**
     * Same as {@link #readChars(int)} except bytes are directly read from the input stream.
     *
     * @param n Number of characters to read.
     * @return String read, or an empty string upon error.
     */
    public final String readBytes(
        final int n)
    {
        lastError = 0;
        if (!isOpen())
        {
            lastError = R.string.ERR_FILENOTREAD;
            return "";
        }

        String s = "";
        try
        {
            boolean done = false;
            StringBuilder sb = new StringBuilder();

            // Bytes are read one at a time, so the count n is exact and no extra bytes are taken
            // from the stream.
            final byte[] buf = new byte[1];

            while (!done)
            {
                if (sb.length() >= n)
                {
                    done = true;
                    continue;
                }

                final int b = inputStream.read(buf);
                if (b <= 0)
                {
                    eof = true;
                    done = true;
                    continue;
                }

                // Each byte widens with sign extension, so bytes 0x80 to 0xFF become chars U+FF80
                // to U+FFFF. writeBytes masks with 0xff on output, so these values return to the
                // original bytes.
                sb.append((char) buf[0]);
            }

            // available() is an estimate. Zero is taken as the end of the stream for a regular
            // file.
            if (inputStream.available() <= 0)
            {
                eof = true;
            }

            if (sb.length() > 0)
            {
                s = sb.toString();
            }
        }
        catch (final IOException inex)
        {
            lastError = R.string.ERR_FILEREADING;
            return "";
        }

        return s;

    }

    /**
     * If a file has been previously opened, read the file until encountered an end-of-line
     * sequence.
     *
     * @return String read (excluding end-of-line character sequence), or an empty string upon
     * error.
     */
    public final String readLine()
    {
        String s = "";
        lastError = 0;
        if (!isOpen())
        {
            lastError = R.string.ERR_FILENOTREAD;
            return "";
        }

        try
        {
            s = reader.readLine();
            // A null line means the reader has no more data, and it is returned as "" with the
            // end-of-file flag set.
            if (s == null)
            {
                eof = true;
                s = "";
            }
        }
        catch (final IOException inex)
        {
            lastError = R.string.ERR_FILEREADING;
            return "";
        }

        if (reader.isDone())
        {
            eof = true;
        }

        return s;
    }

    /**
     * Test whether the end of the input file has been reached.
     *
     * @return <code>true</code> if end of file encountered, or if no input file is open.
     */
    public final boolean isEof()
    {
        // The check uses the input handle only, so a file open only for writing still reports end
        // of file.
        return !isOpen() || eof;
    }

    /**
     * Test if a file has been opened for writing.
     *
     * @return <code>true</code> if an open file for writing.
     */
    private boolean isWriteOpen()
    {
        return file != null && outputStream != null;
    }

    /**
     * If a file has been previously opened for write, send directly a sequence of bytes to the
     * file.
     *
     * @param s Byte string to send.
     * @return Error code, or zero if successful.
     */
    public final int writeBytes(
        final String s)
    {
        if (s == null)
        {
            return 0;
        }

        if (!isWriteOpen())
        {
            return R.string.ERR_FILENOTWRITE;
        }

        try
        {
            final byte[] buf = new byte[1];
            for (int i = 0; i < s.length(); i++)
            {
                // Each char is truncated to its low byte, so this writes raw bytes rather than
                // encoded text.
                buf[0] = (byte) (s.charAt(i) & 0xff);
                outputStream.write(buf, 0, 1);
            }
        }
        catch (final IOException outex)
        {
            return R.string.ERR_FILEWRITING;
        }

        return 0;
    }

    /**
     * If a file has been previously opened for write, send directly a sequence of characters to
     * the file.
     *
     * @param s String to send.
     * @return Error code, or zero if successful..
     */
    public final int write(
        final String s)
    {
        if (s == null)
        {
            return 0;
        }

        if (!isWriteOpen())
        {
            return R.string.ERR_FILENOTWRITE;
        }

        try
        {
            // getBytes uses the platform default charset, unlike writeBytes.
            outputStream.write(s.getBytes());
        }
        catch (final IOException outex)
        {
            return R.string.ERR_FILEWRITING;
        }

        return 0;
    }

    /**
     * If file for writing has been previously opened, write a string to the output file
     * immediately followed by a two characters line-end sequence: CR (0x0D) and LF (0x0A).
     *
     * @param s String to write.
     * @return Error code, or zero if successful..
     */
    public final int writeLine(
        final String s)
    {
        if (s == null)
        {
            return 0;
        }

        if (!isWriteOpen())
        {
            return R.string.ERR_FILENOTWRITE;
        }

        try
        {
            outputStream.write(s.getBytes());
            // CR LF is always written, whatever the platform line separator is.
            outputStream.write("\r\n".getBytes());
        }
        catch (final IOException outex)
        {
            return R.string.ERR_FILEWRITING;
        }

        return 0;
    }

    /**
     * Test if an input file has been opened.
     *
     * @return <code>true</code> if open file.
     */
    public final boolean isOpen()
    {
        return file != null && reader != null;
    }

    /**
     * Get file size, in bytes. Both simple files and directories are allowed. If directory, the
     * total file size is computed by aggregation, at all recursive levels.
     *
     * @param fname The name of the file or directory.
     * @return The file size, in bytes.
     */
    public static long getSize(
        final String fname)
    {
        if (fname == null)
        {
            return 0;
        }

        // convert to fully qualified filenames
        final String fname2 = FileHelper.normalizePath(fname);

        if (isDirectory2(fname2))
        {
            return directorySize(new File(fname2));
        }

        return isFile2(fname2)
                   ? (new File(fname2)).length()
                   : 0;
    }

    /**
     * Aggregate sizes of directory and all contained files and subdirectories.
     *
     * @param f The directory file object.
     * @return Aggregated size.
     */
    private static long directorySize(
        final File f)
    {
        long size = 0;
        final File[] children = f.listFiles();
        if (children == null)
        {
            return size;
        }
        for (final File child : children)
        {
            // Entries that are neither files nor readable directories add zero, through the null
            // listFiles result.
            size += child.isFile() ? child.length() : directorySize(child);
        }
        return size;
    }

    /**
     * Get last modification timestamp, in milliseconds after January 1, 1970. The last modification
     * timestamp of a directory is the latest increase time of an internal file or subdirectory.
     *
     * @param fname The name of the file or directory.
     * @return timestamp, or zero if an invalid file name.
     */
    public static long lastModified(
        final String fname)
    {
        if (fname == null)
        {
            return 0;
        }

        // convert to fully qualified filenames
        final String fname2 = FileHelper.normalizePath(fname);

        final File f = new File(fname2);

        // A directory reports the latest time among itself and everything below it. Missing paths
        // return 0.
        return f.isDirectory() ? latestModified(f, f.lastModified()) : f.isFile() ? f.lastModified() : 0;
    }

    /**
     * Find the latest time last modified of all contained files and subdirectories of a specified
     * directory.
     *
     * @param f The directory object itself.
     * @param lastModified The minimum timestamp.
     * @return The latest timestamp discovered.
     */
    private static long latestModified(
        final File f,
        final long lastModified)
    {
        long last = lastModified;
        final File[] children = f.listFiles();
        if (children == null)
        {
            return last;
        }
        for (final File child : children)
        {
            // The running maximum is threaded through the recursion, so subdirectory entry times
            // are not compared and only the files beneath them count.
            last = (child.isFile()
                        ? (child.lastModified() > last ? child.lastModified() : last)
                        : latestModified(child, last));
        }
        return last;
    }

    /**
     * Set the last modification timestamp of a file system object. No  action if the file name is
     * invalid, or the object doesn't previously exist.
     *
     * @param fname Fully qualified pathname.
     * @param millis Milliseconds from January 1, 1970.
     * @return <code>true</code> if the timestamp was applied, <code>false</code> if the object
     * doesn't exist or an error occurred.
     */
    public static boolean setLastModified(
        final String fname,
        final long millis)
    {
        if (fname == null)
        {
            return false;
        }

        // convert to fully qualified filenames
        final String fname2 = FileHelper.normalizePath(fname);

        if (!isFile2(fname2) && !isDirectory2(fname2))
        {
            return false;
        }

        final File f = new File(fname2);

        try
        {
            // The boolean result of setLastModified is ignored, so true means only that the path
            // existed and no exception was thrown.
            f.setLastModified(millis);
            return true;
        }
        catch (final Exception ex)
        {
            return false;
        }
    }

    /**
     * Return the extension part of a filename. For example, "csv" if "123456.csv". Return an empty
     * string if the filename has no dot in it, or if the dot is at the last position.
     *
     * @param fname Filename.
     * @return Extension if found, or an empty string.
     */
    public static String getExtension(
        final String fname)
    {
        if (fname == null)
        {
            return "";
        }

        final int n = fname.lastIndexOf('.');
        // A dot at the last position yields "". A leading dot counts, so ".profile" yields
        // "profile", and a dot in a directory name also counts.
        return n < 0 || n >= fname.length() - 1 ? "" : fname.substring(n + 1);
    }

    /**
     * Return the plain filename without its extension. For example, "123456" if "/dir/123456.csv".
     *
     * @param fname Filename.
     * @return Base filename without extension, or an empty string if the filename is null.
     */
    public static String getBaseName(
        final String fname)
    {
        if (fname == null)
        {
            return "";
        }

        String name = getFileName(fname);

        final int n = name.lastIndexOf('.');
        // Only the last dot is removed, so "a.tar.gz" becomes "a.tar". A name with no dot is
        // returned whole.
        if (n >= 0 && n < name.length())
        {
            name = name.substring(0, n);
        }

        return name;
    }

    /**
     * Get an array of all mounted storage file paths. This includes the non-removable local storage
     * ("/mnt/sdcard") plus all detected removable storage devices.
     *
     * @return Array of storage device file paths.
     */
    public static String[] getStoragePaths()
    {
        final List<String> devMountList = new ArrayList<>(10);
        final List<String> vdMountList = new ArrayList<>(10);

        // This path is always seeded into both lists, so it survives the intersection below
        // whenever it is writable.
        devMountList.add("/mnt/sdcard");
        vdMountList.add("/mnt/sdcard");

        try
        {
            File mountFile = new File("/proc/mounts");
            if (mountFile.exists())
            {
                Scanner scan = new Scanner(mountFile);
                while (scan.hasNext())
                {
                    String line = scan.nextLine();
                    if (line.startsWith("/dev/block/vold/"))
                    {
                        String[] lineElements = line.split(" ");
                        // Entries in /proc/mounts are space separated, and the second field is the
                        // mount point.
                        String element = lineElements[1];
                        if (!element.equals("/mnt/sdcard"))
                        {
                            devMountList.add(element);
                        }
                    }
                }
                scan.close();
            }
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            File mountFile = new File("/system/etc/vold.fstab");
            if (mountFile.exists())
            {
                Scanner scan = new Scanner(mountFile);
                while (scan.hasNext())
                {
                    String line = scan.nextLine();
                    if (line.startsWith("dev_mount"))
                    {
                        String[] lineElements = line.split(" ");
                        // The third field of a dev_mount line is the mount point, and any ":"
                        // suffix is cut off.
                        String element = lineElements[2];
                        if (element.contains(":"))
                        {
                            element = element.substring(0, element.indexOf(":"));
                        }
                        if (!element.equals("/mnt/sdcard"))
                        {
                            vdMountList.add(element);
                        }
                    }
                }
                scan.close();
            }
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }

        // Only mount points found in both sources are kept. The index steps back after each
        // removal so that no element is skipped.
        for (int i = 0; i < devMountList.size(); i++)
        {
            String mount = devMountList.get(i);
            if (!vdMountList.contains(mount))
            {
                devMountList.remove(i);
                i--;
            }
        }
        vdMountList.clear();

        final List<String> directories = new ArrayList<>(10);
        final List<String> nameSizeHash = new ArrayList<>(10);

        for (String mount : devMountList)
        {
            File root = new File(mount);
            if (root.exists() && root.isDirectory() && root.canWrite())
            {
                File[] list = root.listFiles();
                String nameSize = "[";
                if (null != list)
                {
                    for (final File file : list)
                    {
                        // The directory fingerprint is built from entry name hashes and sizes.
                        // Mounts with identical fingerprints are treated as the same storage and
                        // listed once.
                        nameSize += file.getName().hashCode() + ":" + file.length() + ", ";
                    }
                }

                nameSize += "]";
                if (!nameSizeHash.contains(nameSize))
                {
                    nameSizeHash.add(nameSize);
                    directories.add(root.getAbsolutePath());
                }
            }
        }
        devMountList.clear();

        // If no candidate is writable, the platform external storage directory is the single
        // result.
        if (directories.isEmpty())
        {
            directories.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        return (String[]) directories.toArray(new String[directories.size()]);
    }

    /**
     * Return a list of filenames contained in a given directory.
     *
     * @param dir Fully qualified directory pathname.
     * @return List of contained filenames, or null if not a directory or no access rights.
     */
    public static String[] listFiles(
        final String dir)
    {
        if (dir == null)
        {
            return null;
        }

        // convert to fully qualified filenames
        final String dir2 = FileHelper.normalizePath(dir);

        if (!isDirectory2(dir2))
        {
            return null;
        }

        try
        {
            // File.list returns null on an I/O error, and that null is passed through.
            return new File(dir2).list();
        }
        catch (final SecurityException ex)
        {
            return null;
        }
    }
}
