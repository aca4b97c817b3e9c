/*
 * Gives one app-wide object for device queries and file tasks: creating and deleting directories,
 * reading and appending text files, listing external storage mount points from vold.fstab,
 * checking /proc/mounts, reporting ringer silence, and storing keychain pairs. Keychain calls pass
 * straight to the single XmlManager held in mFileManager, so FileInit (or SetFileName and
 * SetFilePath) must run before any of them, because that manager builds its file path from those
 * two values. SaveKeyChainItems is the exception: it appends a flat comma-joined text line through
 * WriteData instead of using the XML store. All callers share the one instance, so they also share
 * the manager's name and directory settings.
 */
package jp.co.renrero.DeviceInfoUtil;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;

import jp.co.renrero.XmlUtility.XmlManager;

/**
 * Singleton facade over file helpers and one shared XmlManager. Every method that takes a path
 * also replaces mCurFile.
 */
public class DeviceInfoUtility_2
{    
    private static String MSG_TAG = "DeviceInfoUtil";
    private File mCurFile;
    /**
     * Built eagerly when the class loads; with the constructor private, GetInstance hands every
     * caller this same object.
     */
    private static DeviceInfoUtility_2 mInstance = new DeviceInfoUtility_2();
    public static DeviceInfoUtility_2 GetInstance(){ return mInstance; }

    /**
     * Public and shared, so code that reaches it directly sees the same file name and directory
     * that FileInit sets.
     */
    public XmlManager mFileManager;
    private DeviceInfoUtility_2()
    {
        Log.d( MSG_TAG, ">Create DeviceInfoUtility Object." );
        mCurFile = null;
        mFileManager = new XmlManager();
    }

    /**
     * Returns true when the path already exists or when mkdir makes it; exists also counts a plain
     * file. mkdir creates only the last level, so the parent must already exist. A
     * SecurityException is printed and gives false.
     */
    public boolean CreateDir(String dirPath)
    {
        boolean isOk = false;
        mCurFile = new File( dirPath );
        try
        {
            isOk = mCurFile.exists();
            if( !mCurFile.exists() ){ isOk = mCurFile.mkdir(); }
        }
        catch( SecurityException e ){ e.printStackTrace(); }
        return isOk;
    }

    /**
     * File.delete removes a file or an empty directory, and returns false for a directory that
     * still has entries; a missing path logs and returns false.
     */
    public boolean DeleteDir(String dirPath )
    {
        boolean isOk = false;
        mCurFile = new File( dirPath );
        try
        {
            if( mCurFile.exists() ){ isOk = mCurFile.delete(); }
            else{ Log.d( MSG_TAG, "File is not found." ); }
        }
        catch( Exception e ) { e.printStackTrace(); }
        return isOk;
    }

    public void DeleteKeyChainItem(String key)
    {
        mFileManager.DeleteKeyChainItem(key);
    }

    /**
     * The keychain file becomes directory/fileName.xml, so ("keys", "/data/x") gives
     * /data/x/keys.xml.
     */
    public void FileInit(String fileName, String filePath)
    {
        mFileManager.SetFileName(fileName);
        mFileManager.SetFilePath(filePath);
    }

    public String GetExDirPath()
    {
        Log.d( MSG_TAG, ">CATION!!! : Always Return /mnt/sdcard" );
        mCurFile = Environment.getExternalStorageDirectory();
        return mCurFile.getPath();
    }

    /**
     * Reads /system/etc/vold.fstab and returns the mount point of each dev_mount or fuse_mount
     * line, in first-seen order with duplicates dropped. The result is never null: with no such
     * lines, or no file, it is a one-element array holding an empty string.
     */
    public String[] GetExStoragePaths(){
        Log.d( MSG_TAG, ">GetExStoragePaths() start." );
        List<String> pathList = new ArrayList<String>();
        Log.d( MSG_TAG, ">Check_0" );
        // Open the vold file and scan for volumes
        Scanner scanner = null;
        try {
            final File file = new File("/system/etc/vold.fstab");
            if(!file.exists()) {
                Log.w( MSG_TAG, ">File not found. This device don't support external Storage.");
            }
            else{
                FileInputStream inputStream = new FileInputStream(file);
                scanner = new Scanner(inputStream);
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
                        String[] lineElements = line.split(" ");
                        // Splitting on single spaces makes the third token the mount point:
                        // "dev_mount sdcard /mnt/sdcard auto" yields /mnt/sdcard.
                        String element = lineElements[2];
                        if (!pathList.contains(element)) {
                            pathList.add(element);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // The file existed a moment before, so a failure to open it here is rethrown unchecked
            // instead of returning the fallback result.
            throw new RuntimeException(e);
        } finally {
            // Closing the Scanner also closes the FileInputStream it reads from.
            if (scanner != null) {
                scanner.close();
            }
        }
        String[] result = null;
        int size = pathList.size();
        if ( size > 0 ) {
            result = new String[size];
            for (int i = 0; i < size; i++) {
                result[i] = pathList.get(i);
            }
        }
        if( result == null ) {
            Log.d( MSG_TAG, ">NULL Check." );
            result = new String[] { "" };
        }
        return result;
    }

    
    public String GetExStorageState(){ return Environment.getExternalStorageState();}

    public String GetKeyChainItem(String key)
    {
        return mFileManager.GetKeyChainItem(key);
    }

    /**
     * Vibrate counts as silent, the same as silent mode; normal and any other ringer value give
     * false.
     */
    public boolean IsSilentMode(Context context)
    {
        boolean isSilentMode = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();
        switch( mode )
        {
            case AudioManager.RINGER_MODE_NORMAL:
            break;
            case AudioManager.RINGER_MODE_SILENT:
                isSilentMode = true;
            break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isSilentMode = true;
            break;
            default:
            break;
        }
        return isSilentMode;
    }

    /**
     * Returns the file's lines joined with no separator, because readLine drops line endings, so a
     * file holding "a", a newline and "b" comes back as "ab". A missing or unreadable file returns
     * null.
     */
    public String ReadData(String path)
    {
        BufferedReader bufReader = null;
        String line = null;
        StringBuilder builder = null;
        String all = null;
        mCurFile = new File( path );
        try
        {
            bufReader = new BufferedReader(new FileReader(mCurFile));
            builder = new StringBuilder();
            while((line = bufReader.readLine()) != null){ builder.append(line); }
            bufReader.close();
            all = builder.toString();
        }
        catch( FileNotFoundException e ){ e.printStackTrace(); }
        catch( IOException e ){ e.printStackTrace(); }
        return all;
    }

    public void SaveKeyChainItems(String path,Dictionary<String,String>Items)
    {
        String strkey = null;
        String strValue = null;
        String strKeyChain = "";
        Enumeration<String> enu = Items.keys();
        Enumeration<String> elm = Items.elements();
        while( enu.hasMoreElements() )
        {
            strkey = enu.nextElement();
            strValue = elm.nextElement();
            // Items {a=1, b=2} produce "a:1,b:2,", and every pair ends with a comma. The string is
            // appended to the file at path.
            strKeyChain = strKeyChain + strkey + ":" + strValue + ",";
        }
        WriteData( path, strKeyChain );
    }

    public void SetFileName(String fileName) {
        mFileManager.SetFileName(fileName);
    }

    public void SetFilePath(String filePath) {
        mFileManager.SetFilePath(filePath);
    }

    public void SetKeyChainItem(String key,String Item)
    {
        mFileManager.SetKeyChainItem(key,Item);
    }

    /**
     * Opens in append mode, so each call adds data after any existing content instead of replacing
     * it; the text is encoded as UTF-8. Failures are printed, not thrown.
     */
    public void WriteData(String path, String data)
    {
        mCurFile = new File( path );
        try
        {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( mCurFile, true), "UTF-8"));
            writer.write( data );
            writer.close();
        }
        catch( FileNotFoundException e ){ e.printStackTrace(); }
        catch( UnsupportedEncodingException e ) { e.printStackTrace(); }
        catch( IOException e ){ e.printStackTrace(); }
    }
    
    
    /**
     * Reads /proc/mounts line by line and returns true at the first line that contains mountPoint
     * as a plain substring, so text in any column of that line counts as a match.
     */
    public boolean isMounted(String mountPoint)
    {
        boolean result = false;
        // Scan the mount table for the given mount point
        Scanner scanner = null;
        try {
            final File file = new File("/proc/mounts");
            
            scanner = new Scanner(new FileInputStream(file));
            result=false;
            while (scanner.hasNextLine()) {
               String line = scanner.nextLine();
               if( line.contains(mountPoint)){
                   result = true; 
                   break;
               }
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable /proc/mounts surfaces as an unchecked exception rather than
            // as false.
            throw new RuntimeException(e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return result;
    }


}
