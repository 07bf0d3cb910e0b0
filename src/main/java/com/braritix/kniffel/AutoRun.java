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
        int version = 0;

        try
        {
            version = getPackageManager().getPackageInfo("com.braritix.kniffel", 0).versionCode;
        }
        catch (Exception exception) { }
        return version;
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
        int parsed = 0;
        String text = getVersionFilePath();
        int version = parsed;
        if (FileHelper.isFile2(text))
        {
            FileHelper file = new FileHelper();
            file.open(text, "r");
            text = file.readLine();
            file.close();
            version = parsed;
            try
            {
                parsed = Integer.parseInt(text);
                version = parsed;
            }
            catch (Exception exception)
            {
                return version;
            }
        }
        return version;
    }

    /**
     * Liest das Programm aus der Ressource program zeilenweise ein
     */
    private String[] readProgramLines()
    {
        String[] lines = null;
        ArrayList lineList = new ArrayList();
        try
        {
            InputStream input = getBaseContext().getResources().openRawResource(R.raw.program);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input), 8192);
            do
            {
                String line = reader.readLine();
                if (line == null)
                {
                    break;
                }
                lineList.add(line);
            } while (true);
            input.close();
            
            if (lineList.size() > 0)
            {
                lines = (String[]) lineList.toArray(new String[lineList.size()]);
            }
        }
        catch (Exception exception)
        {
            return null;
        }
        return lines;
    }

    private static boolean isExistingDirectory(String path)
    {
        try
        {
            if ((new File(path)).isDirectory())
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
        boolean newerVersion = false;
        super.onCreate(bundle);
        resources = getResources();
        int i = getInstalledVersionCode();
        int versionCode = i;
        // The new version is written only after a successful extraction, so a failed extraction is
        // retried on the next start.
        if (readStoredVersion() < i)
        {
            newerVersion = true;
        }
        upgradeNeeded = newerVersion;
        bundle = new Bundle();
        String baseDir = (new StringBuilder(String.valueOf(getFilesDir().getAbsolutePath()))).append("/").append("Kniffel").toString();
        i = 1;
        // i becomes a flag here: 1 means the base directory did not exist yet and the data must be
        // extracted.
        if (isExistingDirectory(baseDir))
        {
            i = 0;
        }
        String dataDir = baseDir;
        boolean ready = false;
        if (ensureDirectory(baseDir))
        {
            bundle.putString("base_dir_name", "Kniffel");
            ready = true;
            String dataPath = baseDir;
            // dataDirName is always null, so this branch never runs and s3 stays as the base
            // directory.
            if (dataDirName != null)
            {
                dataPath = (new StringBuilder(String.valueOf(baseDir))).append("/").append(dataDirName).toString();
                dataDir = dataPath;
                if (ensureDirectory(dataPath))
                {
                    bundle.putString("data_dir_name", dataDirName);
                    dataDir = dataPath;
                } else
                {
                    ready = false;
                }
            }
            if (ready && (i != 0 || upgradeNeeded))
            {
                // extractDataFile skips an existing data.zip, so an upgrade does not replace an
                // already extracted file.
                boolean extracted = extractDataFile((new StringBuilder(String.valueOf(dataDir))).append("/").append("data.zip").toString());
                ready = extracted;
                if (extracted)
                {
                    bundle.putString("data_zip_name", "data.zip");
                    ready = extracted;
                    if (upgradeNeeded)
                    {
                        FileHelper versionFile = new FileHelper();
                        versionFile.open(getVersionFilePath(), "w");
                        versionFile.writeLine(Integer.toString(versionCode));
                        versionFile.close();
                    }
                }
            }
        } else
        {
            ready = false;
        }
        
        if (ready)
        {
        	String[] icode = readProgramLines();
        	// With no program lines the activity stays open and is not finished.
        	if (icode == null) ready = false;
        	else {
                bundle.putStringArray("icode", icode);
                bundle.putBoolean("confirm_exit", false);
                bundle.putBoolean("use_internal_storage", true);
                Run.setAborted();                
                Intent runIntent = new Intent(this, Run.class);
                runIntent.putExtra("com.velritix.basic.EXECUTABLE", bundle);
                startActivity(runIntent);
        	}
        }
        // On failure the activity is left open; the storage error dialog closes it through its OK
        // button.
        if (ready)
        {
            finish();
        }
    }
    
    /**
     * Returns true for an existing directory or one created here; only the last path element is
     * created, not missing parents.
     */
    private boolean ensureDirectory(String path)
    {
        try
        {
            File file = new File(path);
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
    private static boolean extractDataFile(String path)
    {
        File file = new File(path);
        boolean exists = file.exists();
        boolean extracted = exists;
        if (!exists)
        {
        InputStream input = null;
        FileOutputStream output = null;
        try
        {
            input = resources.openRawResource(R.raw.data);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            // read returns -1 at the end of the stream; a 0 result would also stop the copy.
            for (int count = input.read(buffer); count > 0; count = input.read(buffer))
            {
                output.write(buffer, 0, count);
            }
    
            output.flush();
            // Syncs the data to storage before close so the file is complete on disk before it is
            // used.
            output.getFD().sync();
            output.close();
            input.close();
        }
        catch (Exception exception)
        {
        	// A partially written file is removed so that it is extracted again on the next call.
        	try { if (output != null) output.close(); } catch (Exception e) { }
        	try { if (input != null) input.close(); } catch (Exception e) { }
        	file.delete();
        	return false;
        }

        extracted = true;
        }
        return extracted;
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
