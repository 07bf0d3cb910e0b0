package com.braritix.kniffel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.velritix.basiccore.FileHelper;
import com.velritix.basiccore.Run;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AutoRun extends Activity
{

    private static final String dataDirName = null;
    private static Resources resources = null;
    private boolean upgradeNeeded;

    public AutoRun()
    {
        upgradeNeeded = false;
    }

    /**
     * Returns 0 when the package info cannot be read, which means no upgrade is ever detected.
     */
    private int getInstalledVersionCode()
    {
        int i = 0;

        try
        {
            i = getPackageManager().getPackageInfo("com.braritix.kniffel", 0).versionCode;
        }
        catch (Exception exception) { }
        return i;
    }

    private String getVersionFilePath()
    {
        return (new StringBuilder(String.valueOf(getFilesDir().getAbsolutePath()))).append("/version.dat").toString();
    }

    /**
     * Returns 0 when the version file is missing or its first line is not a number, so any real
     * version code counts as newer.
     */
    private int readStoredVersion()
    {
        int j = 0;
        String s = getVersionFilePath();
        int i = j;
        if (FileHelper.isFile2(s))
        {
            FileHelper filehelper = new FileHelper();
            filehelper.open(s, "r");
            s = filehelper.readLine();
            filehelper.close();
            i = j;
            try
            {
                j = Integer.parseInt(s);
                i = j;
            }
            catch (Exception exception)
            {
                return i;
            }
        }
        return i;
    }

    /**
     * Liest das Programm aus der Ressource program zeilenweise ein
     */
    private String[] readProgramLines()
    {
        String[] obj = null;
        ArrayList arraylist = new ArrayList();
        try
        {
            InputStream inputstream = getBaseContext().getResources().openRawResource(R.raw.program);
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream), 8192);
            do
            {
                String s = bufferedreader.readLine();
                if (s == null)
                {
                    break;
                }
                arraylist.add(s);
            } while (true);
            inputstream.close();
            
            if (arraylist.size() > 0)
            {
                obj = (String[]) arraylist.toArray(new String[arraylist.size()]);
            }
        }
        catch (Exception exception)
        {
            return null;
        }
        return obj;
    }

    private static boolean isExistingDirectory(String s)
    {
        try
        {
            if ((new File(s)).isDirectory())
            {
                return true;
            }
        }
        catch (Exception exception)
        {
            return false;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        boolean flag1 = false;
        super.onCreate(bundle);
        resources = getResources();
        int i = getInstalledVersionCode();
        int versionCode = i;
        // The new version is written only after a successful extraction, so a failed extraction is
        // retried on the next start.
        if (readStoredVersion() < i)
        {
            flag1 = true;
        }
        upgradeNeeded = flag1;
        bundle = new Bundle();
        String s2 = (new StringBuilder(String.valueOf(getFilesDir().getAbsolutePath()))).append("/").append("Kniffel").toString();
        i = 1;
        // i becomes a flag here: 1 means the base directory did not exist yet and the data must be
        // extracted.
        if (isExistingDirectory(s2))
        {
            i = 0;
        }
        String s3 = s2;
        boolean flag = false;
        if (ensureDirectory(s2))
        {
            bundle.putString("base_dir_name", "Kniffel");
            flag = true;
            String s = s2;
            // dataDirName is always null, so this branch never runs and s3 stays as the base
            // directory.
            if (dataDirName != null)
            {
                s = (new StringBuilder(String.valueOf(s2))).append("/").append(dataDirName).toString();
                s3 = s;
                if (ensureDirectory(s))
                {
                    bundle.putString("data_dir_name", dataDirName);
                    s3 = s;
                } else
                {
                    flag = false;
                }
            }
            if (flag && (i != 0 || upgradeNeeded))
            {
                // extractDataFile skips an existing data.zip, so an upgrade does not replace an
                // already extracted file.
                boolean flag3 = extractDataFile((new StringBuilder(String.valueOf(s3))).append("/").append("data.zip").toString());
                flag = flag3;
                if (flag3)
                {
                    bundle.putString("data_zip_name", "data.zip");
                    flag = flag3;
                    if (upgradeNeeded)
                    {
                        FileHelper filehelper = new FileHelper();
                        filehelper.open(getVersionFilePath(), "w");
                        filehelper.writeLine(Integer.toString(versionCode));
                        filehelper.close();
                    }
                }
            }
        } else
        {
            flag = false;
        }
        
        if (flag)
        {
        	String[] icode = readProgramLines();
        	// With no program lines the activity stays open and is not finished.
        	if (icode == null) flag = false;
        	else {
                bundle.putStringArray("icode", icode);
                bundle.putBoolean("confirm_exit", false);
                bundle.putBoolean("use_internal_storage", true);
                Run.setAborted();                
                Intent runintent = new Intent(this, Run.class);
                runintent.putExtra("com.velritix.basic.EXECUTABLE", bundle);
                startActivity(runintent);
        	}
        }
        // On failure the activity is left open; the storage error dialog closes it through its OK
        // button.
        if (flag)
        {
            finish();
        }
    }
    
    /**
     * Returns true for an existing directory or one created here; only the last path element is
     * created, not missing parents.
     */
    private boolean ensureDirectory(String s)
    {
        try
        {
            File file = new File(s);
            if (!file.isDirectory() && !file.mkdir())
            {
                showStorageError();
                return false;
            } else
            {
                return true;
            }
        }
        catch (Exception exception)
        {
            showStorageError();
            return false;
        }
    }
    
    /**
     * Kopiert die Ressource data in die angegebene Datei, falls diese noch nicht existiert
     */
    private static boolean extractDataFile(String s)
    {
        File file = new File(s);
        boolean flag = file.exists();
        boolean flag1 = flag;
        if (!flag)
        {
        InputStream inputstream = null;
        FileOutputStream fileoutputstream = null;
        try
        {
            inputstream = resources.openRawResource(R.raw.data);
            fileoutputstream = new FileOutputStream(file);
            byte abyte0[] = new byte[1024];
            // read returns -1 at the end of the stream; a 0 result would also stop the copy.
            for (int i = inputstream.read(abyte0); i > 0; i = inputstream.read(abyte0))
            {
                fileoutputstream.write(abyte0, 0, i);
            }
    
            fileoutputstream.flush();
            // Syncs the data to storage before close so the file is complete on disk before it is
            // used.
            fileoutputstream.getFD().sync();
            fileoutputstream.close();
            inputstream.close();
        }
        catch (Exception exception)
        {
        	// A partially written file is removed so that it is extracted again on the next call.
        	try { if (fileoutputstream != null) fileoutputstream.close(); } catch (Exception e) { }
        	try { if (inputstream != null) inputstream.close(); } catch (Exception e) { }
        	file.delete();
        	return false;
        }

        flag1 = true;
        }
        return flag1;
    }

    /**
     * The dialog cannot be cancelled; OK is the only way out, and it finishes the activity.
     */
    private void showStorageError()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(resources.getString(R.string.storage_problem));
        builder.setMessage(resources.getString(R.string.error_create_directory));
        builder.setPositiveButton(resources.getString(R.string.ok), new FinishOnDismissListener(this));
        builder.create().show();
    }
}
